/*
 * Decides at startup whether an activity may keep running. The home package is exempt, and a
 * package whose own signature verifies skips the rest. Otherwise the service's availability is
 * checked: a missing service or a bad service signature fails at once. A verified service is bound
 * once, and its integer entitlement result is mapped to a failure detail. Every failure is logged
 * and goes through OVR.onLicenseFailed, which finishes the activity. An entitled result is only
 * logged.
 */
package com.lorletix.svclib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lorletix.aidl.OVRServiceInterface;
import com.lorletix.aidl.RemoteConstants;
import com.lorletix.appmanager.signature.VRPackageVerifier;

@SuppressLint({"BadMethodUse-android.util.Log.v", "BadMethodUse-android.util.Log.d", "BadMethodUse-android.util.Log.i", "BadMethodUse-android.util.Log.w", "BadMethodUse-android.util.Log.e"})
public class OVREntitlementChecker {
    private static final String TAG = OVREntitlementChecker.class.getSimpleName();

    // One-shot check that keeps the activity and its connection together, so done() unbinds the
    // same connection from the same activity.
    private static class Checker {
        private final Activity mActivity;
        private ServiceConnection mServiceConnection;

        public Checker(Activity activity) {
            this.mActivity = activity;
        }

        public void check() {
            this.mServiceConnection = new ServiceConnection() {
                public void onServiceDisconnected(ComponentName componentName) {
                    // Losing the service during the check counts as a connection failure.
                    OVREntitlementChecker.failure(Checker.this.mActivity, OVR.EntitlementFailureDetail.ENTITLEMENT_FAIL_DETAIL_SVC_CONNECTION);
                    Checker.this.done();
                }

                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    Log.d(OVREntitlementChecker.TAG, "Service connected!");
                    OVRServiceInterface serviceInterface = OVRServiceInterface.Stub.asInterface(iBinder);
                    try {
                        // The result is compared against EntitlementResult ordinals. For example,
                        // EXCEPTION (ordinal 0) or any unknown value reaches the else branch. The
                        // RemoteException it throws is caught below and reported as
                        // SVC_CONNECTION.
                        int result = serviceInterface.isAppEntitled();
                        if (result == RemoteConstants.EntitlementResult.NOT_VR_SIGNED.ordinal()) {
                            OVREntitlementChecker.failure(Checker.this.mActivity, OVR.EntitlementFailureDetail.ENTITLEMENT_FAIL_DETAIL_NOT_VR_SIGNED);
                        } else if (result == RemoteConstants.EntitlementResult.NOT_LOGGED_IN.ordinal()) {
                            OVREntitlementChecker.failure(Checker.this.mActivity, OVR.EntitlementFailureDetail.ENTITLEMENT_FAIL_DETAIL_NOT_LOGGED_IN);
                        } else if (result == RemoteConstants.EntitlementResult.ENTITLED.ordinal()) {
                            Log.d(OVREntitlementChecker.TAG, "Service reported user is entitled.");
                        } else if (result == RemoteConstants.EntitlementResult.NOT_ENTITLED.ordinal()) {
                            OVREntitlementChecker.failure(Checker.this.mActivity, OVR.EntitlementFailureDetail.ENTITLEMENT_FAIL_DETAIL_NOT_ENTITLED);
                        } else {
                            throw new RemoteException();
                        }
                    } catch (RemoteException e) {
                        OVREntitlementChecker.failure(Checker.this.mActivity, OVR.EntitlementFailureDetail.ENTITLEMENT_FAIL_DETAIL_SVC_CONNECTION);
                    } finally {
                        // The check is one-shot, so unbind whatever the outcome.
                        Checker.this.done();
                    }
                }
            };
            // A refused bind never produces a connection callback, so the failure is reported here
            // directly.
            if (!this.mActivity.bindService(OVR.getServiceIntent(), this.mServiceConnection, Context.BIND_AUTO_CREATE)) {
                failure(this.mActivity, OVR.EntitlementFailureDetail.ENTITLEMENT_FAIL_DETAIL_SVC_BIND);
            }
        }

        /**
         * unbindService throws IllegalArgumentException for a connection that is not registered.
         * That case is only logged, so cleanup never adds a second failure.
         */
        private void done() {
            try {
                this.mActivity.unbindService(this.mServiceConnection);
            } catch (IllegalArgumentException e) {
                Log.e(OVREntitlementChecker.TAG, "Cleanup unbinding service: service was not bound.", e);
            }
        }
    }

    public static void doAutomatedCheck(Activity activity) {
        if (!activity.getPackageName().equals("com.lorletix.home")) {
            try {
                // A verified package signature ends the check early. A NameNotFoundException here
                // does not fail the check; it falls through to the service check.
                if (new VRPackageVerifier().verifyOculusSigFromPackage(activity.getPackageManager(), activity.getPackageName())) {
                    Log.d(TAG, "Package oculussig verified, entitlement check was skipped.");
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Failure verifying oculussig, checking with service... ", e);
            }
            OVR.ServiceState serviceState = OVR.getServiceAvailability(activity.getPackageManager());
            if (serviceState == OVR.ServiceState.NOT_FOUND) {
                failure(activity, OVR.EntitlementFailureDetail.ENTITLEMENT_FAIL_DETAIL_SVC_NOT_FOUND);
            } else if (serviceState == OVR.ServiceState.SIGNATURE_INVALID) {
                failure(activity, OVR.EntitlementFailureDetail.ENTITLEMENT_FAIL_DETAIL_SVC_SIGNATURE);
            } else {
                // Only a SIGNATURE_VERIFIED service is bound, and the outcome arrives later on the
                // connection callbacks.
                new Checker(activity).check();
            }
        } else {
            Log.d(TAG, "Automated entitlement check was skipped for Home package.");
        }
    }

    // Every failure path goes through here, so each one is logged and then ends the activity via
    // OVR.onLicenseFailed.
    private static void failure(Activity activity, OVR.EntitlementFailureDetail detail) {
        Log.e(TAG, "Automated entitlement check failure: " + detail.toString());
        OVR.onLicenseFailed(activity, detail);
    }
}
