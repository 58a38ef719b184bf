package com.lorletix.svclib;

import android.content.pm.PackageManager;

/**
 * Checks a service package against the Home package's signing certificate.
 */
public class OVRPackageUtils {
    private static final String HOME_PACKAGE = "com.lorletix.home";

    // The service's package must be installed and signed with the same certificate as Home.
    public static boolean validateServiceSignature(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when the package is absent, so a missing service is told
        // apart from a mismatch.
        pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        return pm.checkSignatures(HOME_PACKAGE, packageName) == PackageManager.SIGNATURE_MATCH;
    }
}
