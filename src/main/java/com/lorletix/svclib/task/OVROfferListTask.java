/*
 * Fetches the store's offers of one type through getIAPOffers and answers an OVROfferListCallback.
 * The answer is either the error code of a service error Bundle or an OVROffer for each payload
 * Bundle.
 */
package com.lorletix.svclib.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.lorletix.aidl.OVRServiceInterface;
import com.lorletix.svclib.callback.OVROfferListCallback;
import com.lorletix.svclib.item.OVROffer;
import com.lorletix.svclib.util.Util;

/**
 * An asynchronous task which when executed will ask the SVC Service for its offers of one type.
 */
public class OVROfferListTask extends OVRAsyncTask<Bundle> {

	public OVROfferListTask(Handler resultsHandler, String type, OVROfferListCallback callback) {
		super(callback, resultsHandler, type);
	}

	@Override
	Bundle doInBackground(OVRServiceInterface serviceInterface, Bundle args) throws RemoteException {
		return serviceInterface.getIAPOffers(mType, args);
	}

	@Override
	@SuppressWarnings("unchecked")
	void onPostExecute(Bundle result) {
		if(Util.isServiceError(result)) {
			mCallback.onError(Util.getServiceErrorCode(result));
		} else {
			// Offers keep the payload's order. A catalogue of gem, sub and coin, asked for
			// consumable, gives gem then coin.
			mCallback.onSuccess(Util.extractPayloadList(result, OVROffer.class));
		}
	}
}
