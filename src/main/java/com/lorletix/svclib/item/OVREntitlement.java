package com.lorletix.svclib.item;

import android.os.Bundle;

/**
 * An item the user owns, built from one payload Bundle.
 */
public class OVREntitlement {
	public final String sku;

	public OVREntitlement(Bundle bundle) {
		// The sku is null when the payload has no "sku" key.
		sku = bundle.getString("sku");
	}
}
