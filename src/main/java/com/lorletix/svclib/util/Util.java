package com.lorletix.svclib.util;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

/**
 * This class contains miscellaneous utility functions.
 */
public class Util {
	private static final String TAG = Util.class.getName();
	/**
	 * Sent as "sdk_version" in every request args bundle.
	 */
	private static final int CURRENT_SDK_VERSION = 0;

	/**
	 * Generates a Bundle holding the SDK version, passed along with requests to the SVC Service.
	 */
	public static Bundle generateArgsBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("sdk_version", CURRENT_SDK_VERSION);
		return bundle;
	}
	
	/**
	 * Converts an array of Parcelables into a specified subtype.
	 * 
	 * @param arr The array to cast.
	 * @return The casted array.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Parcelable> T[] castParcelableArray(Class<T> classType, Parcelable[] arr) {
		// Throws ClassCastException if any element is not a T, and NullPointerException if arr is
		// null.
		T castArr[] = (T[]) Array.newInstance(classType, arr.length); 
		for(int i=0; i<arr.length; i++) {
			castArr[i] = (T)arr[i];
		}
		return castArr;
	}
	
	/**
	 * Extracts the payload list from the specified bundle.
	 *
	 * @return The casted array, or null if the elements could not be constructed.
	 */
	public static <T> T[] extractPayloadList(Bundle resultBundle, Class<T> classType) {
		// A missing "payload" array makes castParcelableArray throw; that happens before the try,
		// so it is not turned into a null return.
		final Bundle bundleElts[] = Util.castParcelableArray(Bundle.class, resultBundle.getParcelableArray("payload"));
		@SuppressWarnings("unchecked")
		final T castArray[] = (T[]) Array.newInstance(classType, bundleElts.length);
		try {
			// Every payload type needs a public constructor taking a single Bundle.
			final Constructor<T> constructor = classType.getConstructor(Bundle.class);
			for(int i=0; i<bundleElts.length; i++) {
				castArray[i] = constructor.newInstance(bundleElts[i]);
			}	
		} catch(Exception e) {
			Log.e(TAG, "Error while extracting the payload list from bundle", e);
			// All-or-nothing: one failed element discards the whole list.
			return null;
		}
		return castArray;
	}
	
	/**
	 * Determines if the results bundle contained an error or not.
	 * 
	 * @return true if the bundle contains an error.
	 */
	public static boolean isServiceError(Bundle resultData) {
		return resultData == null || resultData.containsKey("error_code");
	}
	
	/**
	 * Extracts the error code from the result bundle. Returns @OVRErrorCodes.UNKNOWN_ERROR 
	 * if no error code is found or if the bundle is null.
	 */
	public static int getServiceErrorCode(Bundle resultData) {
		// A missing key or null bundle both give UNKNOWN_ERROR, e.g. an empty bundle yields 1.
		return resultData != null ? resultData.getInt("error_code", OVRErrorCodes.UNKNOWN_ERROR) : OVRErrorCodes.UNKNOWN_ERROR;
	}
}
