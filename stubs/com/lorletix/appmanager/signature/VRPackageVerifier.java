package com.lorletix.appmanager.signature;

import android.content.pm.PackageManager;

/**
 * Stand-in for the maker's package-signature verifier library. No maker signature can be verified
 * here: it looks the package up and always answers false, so the entitlement check goes on to the
 * store service.
 */
public class VRPackageVerifier {
    public boolean verifyOculusSigFromPackage(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException {
        pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        return false;
    }
}
