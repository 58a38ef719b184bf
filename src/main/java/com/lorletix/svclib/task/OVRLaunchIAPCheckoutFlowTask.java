/*
 * Asks the service for a checkout Intent, attaches a ResultReceiver that later reports the
 * purchase outcome, then starts that Intent as an activity. The base task's execute runs
 * doInBackground and posts onPostExecute to mResultsHandler. The receiver's results are also
 * delivered on that handler.
 */
package com.lorletix.svclib.task;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.lorletix.aidl.OVRServiceInterface;
import com.lorletix.svclib.callback.OVREntitlementListCallback;
import com.lorletix.svclib.item.OVREntitlement;
import com.lorletix.svclib.util.OVRErrorCodes;
import com.lorletix.svclib.util.Util;

/**
 * An asynchronous task which when executed will prompt the Oculus SVC App to
 * present a UI to the user in which they may purchase an item.
 */
public class OVRLaunchIAPCheckoutFlowTask extends OVRAsyncTask<Intent> {
	private final String mItemSKU;
	private final Context mContext;
	
	public OVRLaunchIAPCheckoutFlowTask(Context context, Handler resultsHandler, String itemSKU, OVREntitlementListCallback callback) {
		super(callback, resultsHandler, null);
		mContext = context;
		mItemSKU = itemSKU;
	}

	@Override
	Intent doInBackground(OVRServiceInterface serviceInterface, Bundle args) throws RemoteException {
		// The outcome comes back through this receiver, not through the returned Intent; a null
		// bundle or one holding error_code goes to onError.
		ResultReceiver receiver = new ResultReceiver(mResultsHandler) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				if(Util.isServiceError(resultData)) {
					mCallback.onError(Util.getServiceErrorCode(resultData));
				} else {
					// extractPayloadList returns null if any entitlement cannot be built from its
					// bundle, so onSuccess may receive null.
					mCallback.onSuccess(Util.extractPayloadList(resultData, OVREntitlement.class));
				}
			}
			
		};
		// Create the intent and add the receiver to it.
		Intent intent = serviceInterface.getIAPCheckoutFlowIntent(mItemSKU, args);
		// Lets startActivity work when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("result_receiver", receiver);
		return intent;
	}

	@Override
	void onPostExecute(Intent result) {
		try {
			mContext.startActivity(result);
		} catch(ActivityNotFoundException e) {
			// No app handles the Intent, so the failure is reported to the callback as
			// STORE_INSTALLATION_ERROR.
			mResultsHandler.post(createNewExceptionRunnable(OVRErrorCodes.STORE_INSTALLATION_ERROR));
		}
	}

}
