/*
 * Builds Retrofit clients whose single endpoint POSTs a body to any path and returns the raw reply
 * as a string through the scalars converter. Requests run on the io scheduler, and post() moves
 * delivery to the main looper. The two clients are cached in static fields on first use. The
 * Instance methods always rebuild and replace them, so calling one again picks up a changed url.
 */
package com.rentetor.sdk.application;

import android.os.Handler;
import android.os.Looper;

import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.util.SharedPreferencesUtil;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The SDK's Retrofit clients: one for the SDK server, one for the bill server.
 */
public class UniuApplication {
    public interface UniuApi {
        @POST
        Observable<String> post(@Url String path, @Body RequestBody body);
    }

    /**
     * A Scheduler backed by a main-looper Handler, so subscribers run on the UI thread and may
     * touch views.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Handler(Looper.getMainLooper())::post);
    private static UniuApi sdkServer;
    private static UniuApi billServer;

    /**
     * Builds the client for Constant.ForeignSdkServerUrl.
     */
    public static UniuApi SDKServerRetrofitInstance() {
        sdkServer = create(Constant.ForeignSdkServerUrl);
        return sdkServer;
    }

    /**
     * Builds the client for the url that SetBillServer saved.
     */
    public static UniuApi BillServerRetrofitInstance() {
        // The url is read from shared preferences only while the client is built. getBillServer
        // keeps using it even after a new one is saved, until this method runs again.
        billServer = create(SharedPreferencesUtil.getValue(DDianleSDK.getInstance().getContext(), "AndroidBillServer"));
        return billServer;
    }

    public static UniuApi getSdkServer() {
        return sdkServer == null ? SDKServerRetrofitInstance() : sdkServer;
    }

    public static UniuApi getBillServer() {
        return billServer == null ? BillServerRetrofitInstance() : billServer;
    }

    private static UniuApi create(String url) {
        // Retrofit throws IllegalArgumentException here when url is not an http(s) url, or when it
        // has a path that does not end in '/'.
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(UniuApi.class);
    }

    /**
     * POSTs body as JSON to path of server; the subscriber hears the reply on the main thread.
     */
    public static void post(UniuApi server, String path, JSONObject body, Subscriber<Object> subscriber) {
        server.post(path, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .observeOn(MAIN_THREAD)
                .subscribe(subscriber);
    }
}
