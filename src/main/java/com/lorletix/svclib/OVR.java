/*
 * Static entry point to a bound background service. initialize creates one shared
 * OVRServiceManager and starts binding in the background. The IAP calls check that a manager
 * exists and then hand off to it. getServiceAvailability checks whether the service component
 * resolves and whether its package signature validates. onLicenseFailed sends the user to a home
 * activity with the failure detail and finishes the caller. loadProfileAsync fills the shared
 * sProfile on a new thread, and the profile getters read from it.
 */
package com.lorletix.svclib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.lorletix.svclib.callback.OVREntitlementListCallback;
import com.lorletix.svclib.callback.OVROfferListCallback;

import java.util.List;

@SuppressLint({"BadMethodUse-android.util.Log.v", "BadMethodUse-android.util.Log.d", "BadMethodUse-android.util.Log.i", "BadMethodUse-android.util.Log.w", "BadMethodUse-android.util.Log.e"})
public class OVR {
    private static final String EXTRA_HOME_ENTITLEMENT_FAIL_DETAIL = "extra_home_entitlement_fail_detail";
    private static final String EXTRA_HOME_ENTITLEMENT_FAIL_PACKAGE = "extra_home_entitlement_fail_package";
    private static final String SERVICE_COMPONENT = "com.lorletix.horizon.service.OVRService";
    private static final String SERVICE_PACKAGE = "com.lorletix.horizon";
    private static final String TAG = OVR.class.getSimpleName();
    // Null until a loadProfileAsync run succeeds, and each profile getter returns null while it is
    // null.
    public static OVRProfile sProfile = null;
    // Null before initialize and after disconnect, which is the state assertIsInitialized rejects.
    private static OVRServiceManager sServiceManager = null;

    public enum EntitlementFailureDetail {
        ENTITLEMENT_FAIL_DETAIL_SVC_BIND,
        ENTITLEMENT_FAIL_DETAIL_NOT_ENTITLED,
        ENTITLEMENT_FAIL_DETAIL_NOT_LOGGED_IN,
        ENTITLEMENT_FAIL_DETAIL_SVC_NOT_FOUND,
        ENTITLEMENT_FAIL_DETAIL_SVC_SIGNATURE,
        ENTITLEMENT_FAIL_DETAIL_NOT_VR_SIGNED,
        ENTITLEMENT_FAIL_DETAIL_SVC_CONNECTION
    }

    public enum ServiceState {
        NOT_FOUND,
        SIGNATURE_INVALID,
        SIGNATURE_VERIFIED
    }

    // Later calls do nothing while a manager exists, so only the first context is used. After
    // disconnect, the next call creates a fresh manager and starts a new bind.
    public static void initialize(Context context) {
        if (sServiceManager == null) {
            sServiceManager = new OVRServiceManager(context);
            sServiceManager.connectInBackground();
        }
    }

    private static void assertIsInitialized() {
        if (sServiceManager == null) {
            throw new IllegalStateException("You must call initialize() before you can request data.");
        }
    }

    // After this, any IAP call throws IllegalStateException until initialize runs again.
    public static void disconnect() {
        if (sServiceManager != null) {
            sServiceManager.disconnect();
            sServiceManager = null;
        }
    }

    public static OVRServiceManager getServiceManager() {
        return sServiceManager;
    }

    public static void getIAPOffers(String type, OVROfferListCallback callback) {
        assertIsInitialized();
        sServiceManager.getIAPOffers(type, callback);
    }

    public static void getIAPEntitlements(String type, OVREntitlementListCallback callback) {
        assertIsInitialized();
        sServiceManager.getIAPEntitlements(type, callback);
    }

    public static void launchIAPCheckoutFlow(String itemSKU, OVREntitlementListCallback callback) {
        assertIsInitialized();
        sServiceManager.launchIAPCheckoutFlow(itemSKU, callback);
    }

    public static ServiceState getServiceAvailability(PackageManager pm) {
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(getServiceIntent(), 0);
        Log.d(TAG, "isServiceAvailable matched: " + resolveInfos.size());
        // Exactly one resolved service is required. Zero matches and two or more matches both fall
        // through to NOT_FOUND without a signature check.
        if (resolveInfos.size() == 1) {
            try {
                if (OVRPackageUtils.validateServiceSignature(pm, SERVICE_PACKAGE)) {
                    return ServiceState.SIGNATURE_VERIFIED;
                }
                return ServiceState.SIGNATURE_INVALID;
            } catch (PackageManager.NameNotFoundException nnf) {
                // If the package cannot be found at signature lookup, it is reported the same as
                // having no service.
                Log.e(TAG, "Impossible error, package not found: com.lorletix.horizon", nnf);
                return ServiceState.NOT_FOUND;
            }
        }
        return ServiceState.NOT_FOUND;
    }

    // Explicit component intent used to resolve the service here and to bind it in
    // OVREntitlementChecker and OVRServiceManager.
    protected static Intent getServiceIntent() {
        Intent svcIntent = new Intent();
        svcIntent.setComponent(new ComponentName(SERVICE_PACKAGE, SERVICE_COMPONENT));
        return svcIntent;
    }

    @SuppressLint({"BadMethodUse-android.content.Context.startActivity"})
    public static void onLicenseFailed(Activity activity, EntitlementFailureDetail failureDetail) {
        Log.d("OVR", "OVR.onLicenseFailed()");
        // Starts the home activity with the failing package name and the detail's constant name,
        // such as ENTITLEMENT_FAIL_DETAIL_NOT_ENTITLED. It then finishes the calling activity.
        ComponentName cn = new ComponentName("com.lorletix.home", "com.lorletix.home.HomeActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.putExtra(EXTRA_HOME_ENTITLEMENT_FAIL_PACKAGE, activity.getPackageName());
        intent.putExtra(EXTRA_HOME_ENTITLEMENT_FAIL_DETAIL, failureDetail.toString());
        activity.startActivity(intent);
        activity.finish();
    }

    @SuppressLint({"BadMethodUse-java.lang.Thread.start"})
    public static void loadProfileAsync(final Context context, final OnCompleteListener listener) {
        // Both listener methods run on this new thread, not on the main thread. If the OVRProfile
        // constructor throws, sProfile keeps its old value and onFailure runs. If onSuccess itself
        // throws, onFailure runs as well.
        new Thread(new Runnable() {
            public void run() {
                try {
                    OVR.sProfile = new OVRProfile(context);
                    listener.onSuccess();
                } catch (Exception e) {
                    listener.onFailure();
                }
            }
        }).start();
    }

    public static String getProfileID() {
        return sProfile == null ? null : sProfile.id;
    }

    public static String getProfileName() {
        return sProfile == null ? null : sProfile.name;
    }

    public static String getProfileLocale() {
        return sProfile == null ? null : sProfile.locale;
    }
}
