package com.lorletix.svclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.lorletix.horizon.CheckoutActivity;
import com.lorletix.horizon.service.OVRService;
import com.lorletix.svclib.callback.OVREntitlementListCallback;
import com.lorletix.svclib.callback.OVROfferListCallback;
import com.lorletix.svclib.item.OVREntitlement;
import com.lorletix.svclib.item.OVROffer;
import com.lorletix.svclib.util.OVRErrorCodes;

import jp.co.renranix.submarine.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** What a callback was answered, and whether on the main thread. */
    private static final class Answer {
        /**
         * Exactly one of result and error is set by a callback, and await polls both.
         */
        Object result;
        Integer error;
        boolean onMainThread;

        void set(Object result, Integer error) {
            this.result = result;
            this.error = error;
            // Recorded when the answer arrives, so await can assert that the callback ran on the
            // main looper's thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        /** Idles the main looper, where the binding and the answer arrive, until answered. */
        Answer await() throws InterruptedException {
            // Polls for at most 500 rounds of 10 ms, about five seconds, and stops early once
            // either field is set.
            for (int i = 0; i < 500 && result == null && error == null; i++) {
                // Idling runs posted work, such as the service binding and the delivery of the
                // answer.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // On a timeout onMainThread is still false, so a missing answer also fails here.
            assertTrue("answered on the main thread", onMainThread);
            return this;
        }
    }

    private static OVROfferListCallback offers(final Answer answer) {
        return new OVROfferListCallback() {
            public void onSuccess(OVROffer[] result) {
                answer.set(result, null);
            }

            public void onError(int errorCode) {
                answer.set(null, errorCode);
            }
        };
    }

    private static OVREntitlementListCallback entitlements(final Answer answer) {
        return new OVREntitlementListCallback() {
            public void onSuccess(OVREntitlement[] result) {
                answer.set(result, null);
            }

            public void onError(int errorCode) {
                answer.set(null, errorCode);
            }
        };
    }

    private OVREntitlement[] owned() throws InterruptedException {
        Answer answer = new Answer();
        OVR.getIAPEntitlements("durable", entitlements(answer));
        return (OVREntitlement[]) answer.await().result;
    }

    /** Starts a checkout, then runs the store's checkout screen on the intent it started. */
    private Answer checkout(String sku) throws InterruptedException {
        Answer answer = new Answer();
        OVR.launchIAPCheckoutFlow(sku, entitlements(answer));
        // The started activity appears only after the binding and the checkout request have run on
        // the main looper, so the loop idles and polls for it.
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(new ComponentName("com.lorletix.horizon", CheckoutActivity.class.getName()), started.getComponent());
        assertNotNull(started.getParcelableExtra("result_receiver"));
        Robolectric.buildActivity(CheckoutActivity.class, started).create();
        return answer.await();
    }

    @After
    public void tearDown() {
        // Unbinds after each test so no connection carries over into the next one.
        OVR.disconnect();
    }

    @Test
    public void offersOfTheAskedType() throws InterruptedException {
        OVRService store = Device.setUp(Device.HOME_SIGNATURE);
        store.addOffer("consumable", "gem", "Gem", "0.99");
        store.addOffer("durable", "sub", "Submarine", "4.99");
        store.addOffer("consumable", "coin", "Coin", "0.49");
        OVR.initialize(app);
        Answer answer = new Answer();
        OVR.getIAPOffers("consumable", offers(answer));
        OVROffer[] result = (OVROffer[]) answer.await().result;
        // Two of the three offers are consumable, and they must come back in catalogue order, gem
        // before coin.
        assertEquals(2, result.length);
        assertEquals("gem Gem 0.99", result[0].sku + " " + result[0].name + " " + result[0].price);
        assertEquals("coin Coin 0.49", result[1].sku + " " + result[1].name + " " + result[1].price);
    }

    @Test
    public void checkoutAnswersUnpaidUntilPaidThenGrantsTheSku() throws InterruptedException {
        OVRService store = Device.setUp(Device.HOME_SIGNATURE);
        OVR.initialize(app);
        // No paid checkout has happened yet, so the store lists no entitlements.
        assertEquals(0, owned().length);
        assertEquals(Integer.valueOf(OVRErrorCodes.AUTHENTICATION_ERROR), checkout("sub").error);
        store.setPaid(true);
        // Once the store is paid, the checkout's payload carries the sku, and the next line checks
        // that the store now lists it as owned.
        assertEquals("sub", ((OVREntitlement[]) checkout("sub").result)[0].sku);
        assertEquals("sub", owned()[0].sku);
    }

    @Test
    public void storeMissingOrSignedOtherwiseAnswersInstallationError() throws InterruptedException {
        // Device.setUp has not run, so neither the store package nor its service is installed.
        OVR.initialize(app);
        Answer missing = new Answer();
        OVR.getIAPOffers("consumable", offers(missing));
        assertEquals(Integer.valueOf(OVRErrorCodes.STORE_INSTALLATION_ERROR), missing.await().error);
        OVR.disconnect();
        // The store is installed, but its certificate differs from Home's, which
        // OVRPackageUtils.validateServiceSignature compares.
        Device.setUp(new Signature("0e0f"));
        OVR.initialize(app);
        Answer otherwiseSigned = new Answer();
        OVR.getIAPEntitlements("durable", entitlements(otherwiseSigned));
        assertEquals(Integer.valueOf(OVRErrorCodes.STORE_INSTALLATION_ERROR), otherwiseSigned.await().error);
    }

    @Test
    public void requestsNeedInitializeAndReconnectAfterDisconnect() throws InterruptedException {
        // Before initialize, each of the three requests throws IllegalStateException at the call
        // itself.
        assertThrows(IllegalStateException.class, () -> OVR.getIAPOffers("consumable", offers(new Answer())));
        assertThrows(IllegalStateException.class, () -> OVR.getIAPEntitlements("durable", entitlements(new Answer())));
        assertThrows(IllegalStateException.class, () -> OVR.launchIAPCheckoutFlow("sub", entitlements(new Answer())));
        Device.setUp(Device.HOME_SIGNATURE);
        OVR.initialize(app);
        assertEquals(0, owned().length);
        OVR.disconnect();
        // disconnect must have unbound the one connection that initialize bound.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // A second initialize after a disconnect binds again, and requests answer as before.
        OVR.initialize(app);
        assertEquals(0, owned().length);
    }
}
