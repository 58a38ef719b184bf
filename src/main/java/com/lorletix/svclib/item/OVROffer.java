package com.lorletix.svclib.item;

import android.os.Bundle;

/**
 * An item the store offers, built from one payload Bundle.
 */
public class OVROffer {
	public final String sku;
	public final String name;
	public final String price;

	public OVROffer(Bundle bundle) {
		// Each field is null when the payload lacks that key.
		sku = bundle.getString("sku");
		name = bundle.getString("name");
		price = bundle.getString("price");
	}
}
