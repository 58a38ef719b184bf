package com.lorletix.svclib.callback;

import com.lorletix.svclib.item.OVROffer;

/**
 * Receives the offers of an IAP offer request.
 */
public abstract class OVROfferListCallback extends OVRCallback<OVROffer[]> {
}
