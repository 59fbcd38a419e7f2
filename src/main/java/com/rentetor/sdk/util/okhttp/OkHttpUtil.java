/*
 * Runs GET requests asynchronously on one shared OkHttp client and reports them through a
 * HandleResultListener. doGet resolves the url, adds the query parameters and enqueues the call.
 * OkHttp's callback thread hands the outcome to deliver, which posts it to the main looper. As a
 * result, onSuccess or onFailure and then onFinish run on the main thread.
 */
package com.rentetor.sdk.util.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rentetor.multisdklibrary.sdk.utils.SDKUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtil {
    private static OkHttpUtil instance;
    /**
     * One client serves every request, so its connection pool and threads are reused.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }

    /**
     * GETs url with params as its query. A url that is not absolute names a file on the file
     * server of the meta-data uniuftp.
     */
    public void doGet(Context context, String url, Map<String, String> params, final HandleResultListener listener) {
        listener.onStart();
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            // HttpUrl.parse gives null for anything that is not an absolute http or https url. A
            // name such as cfg/a.json is therefore appended to the uniuftp meta-data value and
            // parsed again.
            httpUrl = HttpUrl.parse(SDKUtils.getMetaData(context, "uniuftp") + url);
        }
        if (httpUrl == null) {
            // This failure is reported at once on the caller's thread, with a message string in
            // place of a body.
            listener.onFailure(-1, "bad url: " + url);
            listener.onFinish();
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // addQueryParameter encodes each key and value.
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, -1, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it.
                String body = response.body().string();
                // Any 2xx status becomes 0, the success marker in deliver; other statuses keep
                // their code, so a 404 reaches onFailure as 404 with the error body.
                deliver(listener, response.isSuccessful() ? 0 : response.code(), body);
            }
        });
    }

    private void deliver(final HandleResultListener listener, final int code, final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 0 can't clash with a real HTTP status, and -1 marks a transport error that
                // carries the IOException.
                if (code == 0) {
                    listener.onSuccess((String) result);
                } else {
                    listener.onFailure(code, result);
                }
                listener.onFinish();
            }
        });
    }
}
