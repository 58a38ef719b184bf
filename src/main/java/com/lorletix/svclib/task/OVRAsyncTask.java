package com.lorletix.svclib.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.lorletix.aidl.OVRServiceInterface;
import com.lorletix.svclib.callback.OVRCallback;
import com.lorletix.svclib.util.OVRErrorCodes;
import com.lorletix.svclib.util.Util;

/**
 * OVRAsyncTask represents an asynchronous operation. This class must be subclassed
 * to be used and operates similarly to the Android AsyncTask. This task can
 * be executed using the execute method.
 * 
 * @param <T> The type of the result of the operation.
 */
public abstract class OVRAsyncTask<T> {
	/**
	 * Log tag taken from the simple class name, so entries read "OVRAsyncTask".
	 */
	private final static String TAG = OVRAsyncTask.class.getSimpleName();
	
    protected final OVRCallback mCallback;
    protected final Handler mResultsHandler;
    protected final String mType;

    /**
     * The callback is required because every result and error path reports through it; the handler
     * is not checked here, so a null handler fails only when execute posts.
     */
    public OVRAsyncTask(OVRCallback cb, Handler resultsHandler, String type) {
    	if(cb == null) throw new IllegalArgumentException("The callback cannot be null.");
        mCallback = cb;
        mResultsHandler = resultsHandler;
        mType = type;
    }
    
    public OVRCallback getCallback() {
    	return mCallback;
    }

	/**
	 * Runs doInBackground on the calling thread; only onPostExecute and error reporting are moved
	 * onto the results handler. Declared final so every task gets the same dispatch.
	 */
	public final void execute(OVRServiceInterface serviceInterface) {
		if(serviceInterface == null) throw new IllegalArgumentException("The ServiceInterface must not be null");
		try {
			// Each call gets a fresh args bundle carrying the SDK version.
			final T result = doInBackground(serviceInterface, Util.generateArgsBundle());
			mResultsHandler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute(result);
				}
			});
		} catch (RemoteException e) {
			Log.e(TAG, "Error calling doInBackground()", e);
			// A RemoteException always reaches the caller as UNKNOWN_ERROR on the handler thread;
			// other exceptions are not caught and propagate to the caller of execute.
			mResultsHandler.post(createNewExceptionRunnable(OVRErrorCodes.UNKNOWN_ERROR));
		}
	}
	
    /**
     * The actual operation to run.
     * @param serviceInterface The interface to the Oculus SVC App.
     * 
     * @return The result of the operation.
     * @throws RemoteException If an error occurs during communication between the clients and the SVC Service.
     */
    abstract T doInBackground(OVRServiceInterface serviceInterface, Bundle args) throws RemoteException;

    /**
     * OnPostExecute is run after the operation completes. This method is run
     * through the results handler given to the task.
     * 
     * @param result The result of the operation.
     */
    abstract void onPostExecute(T result);
	
	/**
	 * Wraps onError in a Runnable so errors are delivered on the results handler, the same thread
	 * as success results.
	 */
	protected Runnable createNewExceptionRunnable(final int errorCode) {
		return new Runnable() {
			@Override
			public void run() {
				mCallback.onError(errorCode);
			}
		};
	}
}
