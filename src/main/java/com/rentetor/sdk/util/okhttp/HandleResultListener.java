/*
 * Callbacks for one OkHttpUtil GET, in this order: onStart on the caller's thread, then either
 * onSuccess or onFailure, then onFinish.
 */
package com.rentetor.sdk.util.okhttp;

/**
 * Hears an OkHttpUtil request, on the main thread.
 */
public interface HandleResultListener {
    void onStart();

    void onSuccess(String result);

    /**
     * code is the HTTP status, or -1 when no answer came; obj is the body or the exception.
     */
    void onFailure(int code, Object obj);

    void onFinish();
}
