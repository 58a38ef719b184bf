package com.lorletix.horizon;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.lorletix.aidl.RemoteConstants;
import com.lorletix.horizon.service.OVRService;
import com.lorletix.svclib.util.OVRErrorCodes;

import java.util.Collections;

/**
 * Stand-in for the store's checkout screen, started by the intent of
 * OVRService.getIAPCheckoutFlowIntent. It answers through the "result_receiver" extra: unpaid
 * (AUTHENTICATION_ERROR) unless a test has set the store paid, in which case the store grants the sku
 * and the answer carries it as the payload.
 */
public class CheckoutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra("sku");
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        Bundle result;
        if (OVRService.sStore.checkout(sku)) {
            result = OVRService.entitlements(Collections.singletonList(sku));
        } else {
            result = new Bundle();
            result.putInt(RemoteConstants.BUNDLE_KEY_ERROR_CODE, OVRErrorCodes.AUTHENTICATION_ERROR);
        }
        receiver.send(0, result);
        finish();
    }
}
