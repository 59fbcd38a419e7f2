/*
 * A share ends in success, cancellation, or failure with a message.
 */
package com.rentetor.sdk.callback;

/**
 * The game's callback for DDianleSDK.facebookShare.
 */
public interface ShareCallback {
    void ShareSuc();

    void ShareCancel();

    void ShareFail(String msg);
}
