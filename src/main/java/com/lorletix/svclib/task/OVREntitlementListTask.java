/*
 * Fetches the user's entitlements of one type from the bound store service through
 * getIAPEntitlements, passing the task's type and args. It then turns the returned Bundle into an
 * answer for an OVREntitlementListCallback: an error code when the Bundle is a service error,
 * otherwise an array of OVREntitlement built from its payload.
 */
package com.lorletix.svclib.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.lorletix.aidl.OVRServiceInterface;
import com.lorletix.svclib.callback.OVREntitlementListCallback;
import com.lorletix.svclib.item.OVREntitlement;
import com.lorletix.svclib.util.Util;

/**
 * An asynchronous task which when executed will ask the SVC Service for the user's entitlements of
 * one type.
 */
public class OVREntitlementListTask extends OVRAsyncTask<Bundle> {

	public OVREntitlementListTask(Handler resultsHandler, String type, OVREntitlementListCallback callback) {
		// The base class keeps the type as mType, which doInBackground hands to the service.
		super(callback, resultsHandler, type);
	}

	@Override
	Bundle doInBackground(OVRServiceInterface serviceInterface, Bundle args) throws RemoteException {
		return serviceInterface.getIAPEntitlements(mType, args);
	}

	@Override
	@SuppressWarnings("unchecked")
	void onPostExecute(Bundle result) {
		// A service error Bundle goes to onError with its code, and its payload is never read.
		if(Util.isServiceError(result)) {
			mCallback.onError(Util.getServiceErrorCode(result));
		} else {
			mCallback.onSuccess(Util.extractPayloadList(result, OVREntitlement.class));
		}
	}
}
