package com.lorletix.svclib.callback;

import com.lorletix.svclib.item.OVREntitlement;

/**
 * Receives the entitlements of an IAP entitlement request or of a checkout.
 */
public abstract class OVREntitlementListCallback extends OVRCallback<OVREntitlement[]> {
}
