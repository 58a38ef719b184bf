package com.lorletix.svclib.util;

/**
 * Codes passed to OVRCallback.onError. They start at 1; a service-supplied error_code is passed
 * through unchanged, so other values can appear.
 */
public final class OVRErrorCodes {
	/**
	 * An unknown error has occurred.
	 */
	public final static int UNKNOWN_ERROR = 1;
	/**
	 * The requester is not authorized to perform the action.
	 */
	public final static int AUTHENTICATION_ERROR = 2;
	/**
	 * A network error has occurred.
	 */
	public final static int NETWORK_ERROR = 3;
	
	/**
	 * The store is not installed.
	 */
	public final static int STORE_INSTALLATION_ERROR = 4;
}
