/*
 * Checks what MainActivity's licence check does for each answer. On every refusal the app starts
 * Home's HomeActivity, passing its own package and a detail string that names the reason, and
 * finishes. On an entitled answer it starts nothing and stays open. launch runs one app life and
 * returns the started intent. launchAnswering swaps in a binder whose isAppEntitled returns a
 * chosen int, so each outcome can be reached.
 */
package jp.co.renranix.submarine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.lorletix.aidl.OVRServiceInterface;
import com.lorletix.aidl.RemoteConstants.EntitlementResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static final String DETAIL = "extra_home_entitlement_fail_detail";

    /** Launches the app and answers the intent it started (null for none); asserts it finishes just when it started one. */
    private static Intent launch() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app.get()).getNextStartedActivity();
        // A refused licence must both start an intent and finish; an entitled one must do neither.
        assertEquals(started != null, app.get().isFinishing());
        app.destroy();
        return started;
    }

    @Test
    public void refusedLicenceHandsOverToHome() {
        Device.setUp(Device.HOME_SIGNATURE);
        Intent home = launch();
        assertEquals(new ComponentName("com.lorletix.home", "com.lorletix.home.HomeActivity"), home.getComponent());
        assertEquals("jp.co.renranix.submarine", home.getStringExtra("extra_home_entitlement_fail_package"));
        assertEquals("ENTITLEMENT_FAIL_DETAIL_NOT_ENTITLED", home.getStringExtra(DETAIL));
    }

    @Test
    public void storeMissingOrSignedOtherwiseFailsBeforeBinding() {
        // Without Device.setUp the store package is not installed, so the refusal names the
        // missing service.
        assertEquals("ENTITLEMENT_FAIL_DETAIL_SVC_NOT_FOUND", launch().getStringExtra(DETAIL));
        Device.setUp(new Signature("0e0f"));
        // The store is installed, but its certificate no longer matches Home's.
        assertEquals("ENTITLEMENT_FAIL_DETAIL_SVC_SIGNATURE", launch().getStringExtra(DETAIL));
        // No service connection is left bound after either of these refusals.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void eachServiceAnswerMapsToItsOutcome() {
        Device.setUp(Device.HOME_SIGNATURE);
        // Each int is the ordinal of an EntitlementResult, answered by isAppEntitled.
        assertEquals("ENTITLEMENT_FAIL_DETAIL_NOT_LOGGED_IN", launchAnswering(EntitlementResult.NOT_LOGGED_IN.ordinal()).getStringExtra(DETAIL));
        assertEquals("ENTITLEMENT_FAIL_DETAIL_NOT_VR_SIGNED", launchAnswering(EntitlementResult.NOT_VR_SIGNED.ordinal()).getStringExtra(DETAIL));
        // 99 matches no EntitlementResult and is reported as a connection failure.
        assertEquals("ENTITLEMENT_FAIL_DETAIL_SVC_CONNECTION", launchAnswering(99).getStringExtra(DETAIL));
        // Only ENTITLED starts nothing, so launch returns null.
        assertNull(launchAnswering(EntitlementResult.ENTITLED.ordinal()));
    }

    private static Intent launchAnswering(final int entitlement) {
        IBinder store = new OVRServiceInterface.Stub() {
            @Override
            public int isAppEntitled() {
                return entitlement;
            }

            @Override
            public Bundle getIAPOffers(String type, Bundle args) {
                return null;
            }

            @Override
            public Bundle getIAPEntitlements(String type, Bundle args) {
                return null;
            }

            @Override
            public Intent getIAPCheckoutFlowIntent(String itemSKU, Bundle args) {
                return null;
            }
        };
        // Replaces the binder that Device.setUp registered for the store service, so the next bind
        // gets this one; only isAppEntitled's answer matters to these launches.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(Device.STORE_SERVICE, store);
        return launch();
    }
}
