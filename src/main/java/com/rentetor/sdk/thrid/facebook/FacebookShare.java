/*
 * Starts a Facebook share of an existing file and reports how it ends to a ShareCallback. The
 * callback is held only between a successful start and the matching activity result, then dropped.
 */
package com.rentetor.sdk.thrid.facebook;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.facebook.FacebookClient;
import com.rentetor.sdk.callback.ShareCallback;

import java.io.File;

/**
 * Shares a file of the app to Facebook through the app's FileProvider.
 */
public class FacebookShare {
    private static FacebookShare instance;
    private ShareCallback callback;

    public static synchronized FacebookShare getInstance() {
        if (instance == null) {
            instance = new FacebookShare();
        }
        return instance;
    }

    public void shareImage(Activity activity, String path, ShareCallback callback) {
        share(activity, path, "image/*", callback);
    }

    public void shareVideo(Activity activity, String path, ShareCallback callback) {
        share(activity, path, "video/*", callback);
    }

    private void share(Activity activity, String path, String type, ShareCallback callback) {
        File file = new File(path);
        // isFile() rejects missing paths and directories before any Uri is built.
        if (!file.isFile()) {
            callback.ShareFail("no file " + path);
            return;
        }
        try {
            // The authority must match a FileProvider declared as <package>.fileprovider, and the
            // file must lie in its configured roots. Otherwise getUriForFile throws
            // IllegalArgumentException, which is reported as a failure.
            FacebookClient.share(activity, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), type);
            // The callback is stored only after the share starts, so a start that throws never
            // leaves a stale callback.
            this.callback = callback;
        } catch (Exception e) {
            callback.ShareFail(e.toString());
        }
    }

    /**
     * The share dialog's result tells the callback: done or cancelled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookClient.SHARE_REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            callback.ShareSuc();
        } else {
            callback.ShareCancel();
        }
        // Cleared so that a late or repeated result cannot fire the callback a second time.
        callback = null;
    }
}
