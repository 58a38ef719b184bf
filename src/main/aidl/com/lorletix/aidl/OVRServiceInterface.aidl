package com.lorletix.aidl;

import android.content.Intent;
import android.os.Bundle;

// The store service's contract. A result Bundle holds either RemoteConstants.BUNDLE_KEY_PAYLOAD (an
// array of Bundles, one an item) or RemoteConstants.BUNDLE_KEY_ERROR_CODE (an int).
interface OVRServiceInterface {
    // A RemoteConstants.EntitlementResult ordinal.
    int isAppEntitled();

    Bundle getIAPOffers(String type, in Bundle args);

    Bundle getIAPEntitlements(String type, in Bundle args);

    Intent getIAPCheckoutFlowIntent(String itemSKU, in Bundle args);
}
