package com.lorletix.svclib.callback;

/**
 * The @OVRCallback is an abstract for the callback parameter of a Service Request.
 * A callback specifies both success and error callback methods to asynchronously receive
 * a Service Request result or handle any errors.
 * 
 * To handle errors, simultaneously implement the onError callback method.
 * 
 *
 * @param <T>	Callback result type
 */
public abstract class OVRCallback<T> {

	/**
	 * Override onSuccess to specify a success callback that will be invoked
	 * if the request is successful. The return type of this request is passed
	 * into the method. 
	 */
	public abstract void onSuccess(T result);
	
	/**
	 * Override onError to specify an error callback that will be invoked
	 * in the event of a failure during the request.
	 * 
	 * Error codes included with this callback are defined in the OVRErrorCodes class.
	 * 
	 * @param errorCode The error code
	 */
	public abstract void onError(int errorCode);
}
