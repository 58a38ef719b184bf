package com.lorletix.horizon.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.lorletix.aidl.OVRServiceInterface;
import com.lorletix.aidl.RemoteConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the store app's service com.lorletix.horizon/com.lorletix.horizon.service.OVRService.
 * Its licence answer always refuses. Its offers come from a catalogue that the caller's set-up fills;
 * its entitlements are the skus that a paid checkout granted, none at first. A checkout is answered
 * by the checkout stand-in, com.lorletix.horizon.CheckoutActivity, which asks this store whether it
 * is paid; only a test's own call sets it paid.
 */
public class OVRService extends Service {
    /** The running store, which the checkout stand-in asks. */
    public static OVRService sStore;
    private final List<Bundle> mCatalogue = new CopyOnWriteArrayList<>();
    private final List<String> mOwned = new CopyOnWriteArrayList<>();
    private volatile boolean mPaid;

    @Override
    public void onCreate() {
        super.onCreate();
        sStore = this;
    }

    public void addOffer(String type, String sku, String name, String price) {
        Bundle offer = new Bundle();
        offer.putString("type", type);
        offer.putString("sku", sku);
        offer.putString("name", name);
        offer.putString("price", price);
        mCatalogue.add(offer);
    }

    /** For tests only. */
    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    /** Grants the sku and answers true when the store is paid; answers false otherwise. */
    public boolean checkout(String sku) {
        if (!mPaid) {
            return false;
        }
        mOwned.add(sku);
        return true;
    }

    /** A payload result with one entitlement Bundle a sku. */
    public static Bundle entitlements(List<String> skus) {
        List<Bundle> items = new ArrayList<>();
        for (String sku : skus) {
            Bundle item = new Bundle();
            item.putString("sku", sku);
            items.add(item);
        }
        return payload(items);
    }

    private static Bundle payload(List<Bundle> items) {
        Bundle result = new Bundle();
        result.putParcelableArray(RemoteConstants.BUNDLE_KEY_PAYLOAD, items.toArray(new Bundle[0]));
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new OVRServiceInterface.Stub() {
            @Override
            public int isAppEntitled() {
                return RemoteConstants.EntitlementResult.NOT_ENTITLED.ordinal();
            }

            @Override
            public Bundle getIAPOffers(String type, Bundle args) {
                List<Bundle> offers = new ArrayList<>();
                for (Bundle offer : mCatalogue) {
                    if (offer.getString("type").equals(type)) {
                        offers.add(offer);
                    }
                }
                return payload(offers);
            }

            // A checkout names no type, so every granted sku is listed.
            @Override
            public Bundle getIAPEntitlements(String type, Bundle args) {
                return entitlements(mOwned);
            }

            @Override
            public Intent getIAPCheckoutFlowIntent(String itemSKU, Bundle args) {
                return new Intent()
                        .setComponent(new ComponentName("com.lorletix.horizon", "com.lorletix.horizon.CheckoutActivity"))
                        .putExtra("sku", itemSKU);
            }
        };
    }
}
