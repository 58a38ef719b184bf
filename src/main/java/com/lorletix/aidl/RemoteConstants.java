/*
 * Holds bundle keys and entitlement result codes shared with a remote service.
 */
package com.lorletix.aidl;

public class RemoteConstants {
    public static final String BUNDLE_KEY_ERROR_CODE = "error_code";
    public static final String BUNDLE_KEY_PAYLOAD = "payload";

    /**
     * The service sends these as ordinal() values, so reordering the constants changes what each
     * code means.
     */
    public static enum EntitlementResult {
        EXCEPTION,
        ENTITLED,
        NOT_ENTITLED,
        NOT_LOGGED_IN,
        NOT_VR_SIGNED;
    }
}
