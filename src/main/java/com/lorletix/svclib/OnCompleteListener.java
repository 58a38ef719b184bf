/*
 * Completion callbacks for OVR.loadProfileAsync, called on its worker thread.
 */
package com.lorletix.svclib;

public interface OnCompleteListener {
    void onFailure();

    void onSuccess();
}
