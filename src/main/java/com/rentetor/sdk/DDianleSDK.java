/*
 * Provides one shared entry point through which a game initializes, logs in and out, pays, shares
 * and shows or hides a floating window. init stores the host Activity and callback, reads the app
 * id and key from manifest metadata, loads language strings, reports InitSuc and then starts
 * getSDKApi. That asynchronous request fills static maps in Constant that Pay later reads to turn
 * a game product id into a Google product id. Most public methods return early until init has run,
 * and UI work is posted to the stored Activity's UI thread.
 */
package com.rentetor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentetor.multisdklibrary.sdk.utils.SDKUtils;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.application.UniuApplication;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.UniuConfigBean;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.callback.LoginCallback;
import com.rentetor.sdk.callback.PayTdCallback;
import com.rentetor.sdk.callback.ShareCallback;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.floatwindow.FloatWindowManager;
import com.rentetor.sdk.helper.LoginHelper;
import com.rentetor.sdk.mgr.LoginMgr;
import com.rentetor.sdk.page.UniuMainPopWindow;
import com.rentetor.sdk.thrid.facebook.FacebookSDK;
import com.rentetor.sdk.thrid.facebook.FacebookShare;
import com.rentetor.sdk.thrid.google.GooglePay;
import com.rentetor.sdk.thrid.google.GoogleSubscribeBean;
import com.rentetor.sdk.thrid.google.GoogleSubscribePay;
import com.rentetor.sdk.util.LoadingDialog;
import com.rentetor.sdk.util.LogicUtil;
import com.rentetor.sdk.util.SharedPreferencesUtil;
import com.rentetor.sdk.util.StringUtil;
import com.rentetor.sdk.util.okhttp.HandleResultListener;
import com.rentetor.sdk.util.okhttp.OkHttpUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;

public class DDianleSDK {
    public static String TAG = "DDianleSDK";
    /**
     * The Activity passed to init; it is used for toasts, preferences, metadata and UI-thread
     * posting, and stays null until init runs.
     */
    private Activity mContext;
    private UserInfoModel userInfo;
    public LoginCallback mLoginCallback;
    private Gson mGson;
    public static DDianleSDK mInstance = null;
    public UniuMainPopWindow MainpopupWindow;
    public boolean dismissFloatCircle = false;
    /**
     * Defaults to "1" and is replaced only when login receives a non-empty value.
     */
    public String localeLanguage = "1";
    /**
     * Created with the instance, so getConfig never returns null even before init; it holds the
     * app id, key and the pid of the last Pay call.
     */
    private UniuConfigBean mConfig = new UniuConfigBean();
    public boolean clickSwitch = false;
    /**
     * Set to true only by init; login, logout and the float window methods do nothing while it is
     * false.
     */
    private boolean inited = false;
    /**
     * logout fires the game's logout callback only while this is true, then clears it, so that
     * callback fires once per login.
     */
    public boolean isLogined = false;
    public boolean fbUserWantCheck = false;
    public int currentUserType = 1;
    /**
     * An empty value means the server url comes from the remote config; a non-empty value
     * overrides it.
     */
    private String gametoapi = "";
    /**
     * Filled from the googleLogin field of the remote config by getSDKApi.
     */
    private boolean isgoogle = false;

    /**
     * Returns false whenever gametoapi is empty, even if the remote config set googleLogin to
     * true, so Google login needs a prior non-empty setUserSystem call.
     */
    public boolean getIsGoogle() {
        if (this.gametoapi.isEmpty()) {
            return false;
        }
        return this.isgoogle;
    }

    /**
     * Lazy singleton: the first call creates the instance and every later call returns that same
     * object; synchronized so concurrent first calls cannot create two.
     */
    public static synchronized DDianleSDK getInstance() {
        if (mInstance == null) {
            mInstance = new DDianleSDK();
        }
        return mInstance;
    }

    /**
     * Context and callback are stored before InitSuc fires. mGson is created before getSDKApi
     * because its response handler uses it. InitSuc is called before the remote config arrives, so
     * the pay maps may still be null when the game receives it.
     */
    public void init(Activity context, LoginCallback callBack) {
        this.mContext = context;
        this.mLoginCallback = callBack;
        this.mConfig.setAppId(SDKUtils.getMetaData(context, "uniuappid"));
        this.mConfig.setAppKey(SDKUtils.getMetaData(context, "uniuappkey"));
        this.inited = true;
        this.mGson = new Gson();
        // Must run before any LanguageBean.getLanguage lookup, such as those in onActivityResult
        // and DeleteSDKAccount.
        LanguageBean.initLangeageBean(StringUtil.getAssetConfigs(context, "globalizationLang.json"));
        this.mLoginCallback.InitSuc();
        fbEvent(1);
        UniuSDkLoger.e(TAG, "init----------");
        // Asynchronous; setUserSystem triggers it again, so the config can be loaded twice.
        getSDKApi();
    }

    /**
     * Ignored before init. A null or empty locale keeps the previous value. The float window is
     * set up before choosing between auto login and the main login view.
     */
    public void login(String localeLanguage) {
        if (!this.inited) {
            return;
        }
        if (localeLanguage != null && !localeLanguage.isEmpty()) {
            this.localeLanguage = localeLanguage;
            UniuSDkLoger.e(TAG, "begin login,locale->" + localeLanguage);
        }
        LogicUtil.initFloatWindow(this.mContext);
        try {
            if (LogicUtil.checkAutoLogin(this.mContext)) {
                UniuSDkLoger.e(TAG, "bcheckAutoLogin");
                LoginMgr.getInstance().autoLogin(this.mContext);
            } else {
                UniuSDkLoger.e(TAG, "login");
                LogicUtil.viewMainLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UniuSDkLoger.e(TAG, "Exception");
        }
    }

    /**
     * A non-empty url takes effect at once and is applied again when the refetched config arrives.
     * An empty string clears the override, so the next config response restores the server url
     * from the config.
     */
    public void setUserSystem(String gametoapi) {
        UniuSDkLoger.e(TAG, gametoapi);
        this.gametoapi = gametoapi;
        if (!gametoapi.isEmpty()) {
            Constant.ForeignSdkServerUrl = this.gametoapi;
        }
        // When the url contains this marker, the app id read from metadata is replaced with a
        // fixed value, which later login and sign-in requests then use.
        if (this.gametoapi.contains("in-user-sys.example")) {
            this.mConfig.setAppId("114");
        }
        getSDKApi();
    }

    /**
     * The pid is stored in the config before routing. The product id is looked up first in the
     * one-time product map, then in the subscription list. Example: product "p1" mapped to "g1"
     * gets google product id "g1" and goes to GooglePay. If the product is in neither, no purchase
     * starts.
     */
    public void Pay(OrderInfo orderInfo, int pid, PayTdCallback callback) {
        if (!this.inited) {
            UniuSDkLoger.e(TAG, "begin uniu pay");
        } else if (this.mContext == null) {
            UniuSDkLoger.e(TAG, "pay fail,activity is null");
        } else {
            UniuSDkLoger.e(TAG, "start uniu pay");
            this.mConfig.setmPid(pid);
            if (Constant.getgooglePayMap() != null) {
                if (Constant.getgooglePayMap().containsKey(orderInfo.getProductId())) {
                    orderInfo.setGoogleProductId(Constant.getgooglePayMap().get(orderInfo.getProductId()));
                    GooglePay.getInstance().pay(this.mContext, orderInfo, callback);
                } else if (Constant.getgoogleSubscribePayList() != null) {
                    for (GoogleSubscribeBean googleSubscribeBean : Constant.getgoogleSubscribePayList()) {
                        if (googleSubscribeBean.getProductid().equals(orderInfo.getProductId())) {
                            orderInfo.setGoogleProductId(googleSubscribeBean.getGoogleid());
                            GoogleSubscribePay.getInstance().pay(this.mContext, orderInfo, callback);
                        }
                    }
                }
            } else {
                // A null map means the remote config has not loaded or failed to parse, so the
                // user is asked to retry later.
                UniuSDkLoger.e(TAG, "getgooglePayMap() is null");
                Toast.makeText(this.mContext, "No product list was obtained. Please try again later", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Dismisses the float window and clears the manager, so showFloatWindow does nothing until
     * LogicUtil.manager is set again. Auto login is turned off in preferences, and user info is
     * cleared before the Facebook logout starts.
     */
    public void logout() {
        if (!this.inited) {
            return;
        }
        if (LogicUtil.manager != null) {
            LogicUtil.manager.dismiss();
            FloatWindowManager.isHide = false;
            LogicUtil.manager = null;
        }
        SharedPreferencesUtil.saveValue(this.mContext, "autoLoginChecked", "false");
        this.fbUserWantCheck = true;
        setUserInfo(null);
        // Facebook logout runs off the UI thread; the game callback is delivered back on it
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Exceptions from the Facebook logout are caught, so the UI-thread callback is
                // still posted.
                try {
                    UniuSDkLoger.e(TAG, "Facebook logging out in background thread...");
                    FacebookSDK.logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The isLogined check keeps the game from receiving a logout when nobody
                        // was logged in, such as when DeleteSDKAccount runs with no user.
                        if (mLoginCallback != null && isLogined) {
                            mLoginCallback.logout();
                            isLogined = false;
                        }
                        UniuSDkLoger.e(TAG, "Logout completed.");
                    }
                });
            }
        }).start();
    }

    public void facebookShare(short type, String path, ShareCallback callback) {
        // Only type 3 shares a video; 1, 2 and any other value share an image.
        switch (type) {
            case 1:
                FacebookShare.getInstance().shareImage(this.mContext, path, callback);
                return;
            case 2:
                FacebookShare.getInstance().shareImage(this.mContext, path, callback);
                return;
            case 3:
                FacebookShare.getInstance().shareVideo(this.mContext, path, callback);
                return;
            default:
                FacebookShare.getInstance().shareImage(this.mContext, path, callback);
                return;
        }
    }

    public void hideFloatWindow() {
        if (!this.inited) {
            return;
        }
        this.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no manager exists. isHide is set before the dismiss.
                if (LogicUtil.manager != null) {
                    FloatWindowManager.isHide = true;
                    LogicUtil.manager.dismiss();
                    dismissFloatCircle = false;
                }
            }
        });
    }

    public void showFloatWindow() {
        if (!this.inited) {
            return;
        }
        this.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears isHide before showing so the hidden state matches what is on screen.
                if (LogicUtil.manager != null) {
                    FloatWindowManager.isHide = false;
                    LogicUtil.manager.show();
                }
            }
        });
    }

    public FloatWindowManager getFloatWindowManager() {
        if (mInstance == null) {
            return null;
        }
        // When no shared manager exists, a new one is built on every call and is not stored in
        // LogicUtil.manager.
        return LogicUtil.manager == null ? new FloatWindowManager(this.mContext) : LogicUtil.manager;
    }

    public Context getContext() {
        return this.mContext;
    }

    public UniuConfigBean getConfig() {
        return this.mConfig;
    }

    public UserInfoModel getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(UserInfoModel userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Unlike logout, this only dismisses the window and leaves the manager and isHide unchanged.
     */
    public void onDestory() {
        if (mInstance == null) {
            return;
        }
        if (LogicUtil.manager != null) {
            LogicUtil.manager.dismiss();
        }
    }

    /**
     * The popup is kept in MainpopupWindow so onActivityResult can pass the Google sign-in result
     * to it; nothing is shown when init has not supplied an Activity.
     */
    public void showLogin() {
        if (this.mContext != null) {
            this.MainpopupWindow = new UniuMainPopWindow(this.mContext);
            View rootViewLog = this.mContext.getWindow().getDecorView().findViewById(android.R.id.content);
            // The popup covers the content view.
            this.MainpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.MainpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.MainpopupWindow.showAtLocation(rootViewLog, Gravity.BOTTOM, 0, 0);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Every result is first offered to FacebookShare; after that, non-Google requests go
            // to FacebookSDK as well.
            FacebookShare.getInstance().onActivityResult(requestCode, resultCode, data);
            if (requestCode == UniuMainPopWindow.GOOGLE_SIGN_IN_REQUEST) {
                // The localized failure text is shown both when data is null and when the sign-in
                // reports isSuc false.
                String msg = LanguageBean.getLanguage("usersys_auth_fail");
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle.getBoolean("isSuc")) {
                        Map<String, String> map = new HashMap<>();
                        map.put("UId", data.getExtras().getString("id"));
                        map.put("AccessToken", data.getExtras().getString("accessToken"));
                        // The app id comes from the config, so the setUserSystem override applies
                        // here as well.
                        map.put("AppId", getInstance().getConfig().getAppId());
                        map.put("UserType", "5");
                        map.put("Email", data.getExtras().getString("userEmail"));
                        // This call depends on showLogin having set MainpopupWindow; any exception
                        // here is caught and only printed.
                        this.MainpopupWindow.OtherLogin(map);
                    } else {
                        Toast.makeText(this.mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this.mContext, msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                FacebookSDK.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fbEventDouble(int eventId, double value) {
        FacebookSDK.fbEventDouble(eventId, value);
    }

    public void fbEvent(int eventId) {
        FacebookSDK.fbEvent(eventId);
    }

    /**
     * An empty url is ignored. The url is saved under "AndroidBillServer" before the bill server
     * Retrofit instance is rebuilt.
     */
    public void SetBillServer(String serverUrl) {
        if (!serverUrl.isEmpty()) {
            SharedPreferencesUtil.saveValue(this.mContext, "AndroidBillServer", serverUrl);
            UniuApplication.BillServerRetrofitInstance();
        }
    }

    public String GetBillServer() {
        UniuSDkLoger.e(TAG, "GetBillServer" + SDKUtils.getMetaData(this.mContext, "uniuftp"));
        // This reads the "uniuftp" manifest metadata, not the value stored by SetBillServer.
        return SDKUtils.getMetaData(this.mContext, "uniuftp");
    }

    public void DeleteSDKAccount() {
        // With no user there is nothing to delete on the server, so only a local logout runs.
        if (this.userInfo == null) {
            logout();
            return;
        }
        try {
            LoadingDialog.show(this.mContext);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UId", this.userInfo.getUId());
            jsonObject.put("Token", this.userInfo.getToken());
            jsonObject.put("UserType", this.userInfo.getUserType());
            UniuSDkLoger.e(TAG, "DeleteSDKAccount:" + this.userInfo.getUId());
            // Sends UId, Token and UserType to the remove-user endpoint; the loading dialog is
            // hidden on error, on any response, and when building the request throws.
            new LoginHelper().UniuPost("Security/removeuser", jsonObject, new Subscriber<Object>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    LoadingDialog.hideLoading();
                    String error_msg = LanguageBean.getLanguage("network_error");
                    Toast.makeText(mContext, error_msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(Object result) {
                    LoadingDialog.hideLoading();
                    UniuSDkLoger.e(TAG, "DeleteSDKAccount:" + result.toString());
                    try {
                        // Logs out only for Code 0. Example: {"Code":0} logs out, while {"Code":3}
                        // or a body without Code leaves the user logged in without any message.
                        if (result.toString().contains("Code") && new JSONObject(result.toString()).getInt("Code") == 0) {
                            logout();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LoadingDialog.hideLoading();
            e.printStackTrace();
        }
    }

    public void SetFloatwindow(String show) {
        if (show.isEmpty()) {
            return;
        }
        // "0" shows and "1" hides; any other non-empty value is ignored.
        if (show.equals("0")) {
            showFloatWindow();
        } else if (show.equals("1")) {
            hideFloatWindow();
        }
    }

    // Loads the remote SDK config: server url, Google login flag and product id maps
    public void getSDKApi() {
        // Sends a GET with no parameters; onStart and onFinish do nothing, and all work happens in
        // onSuccess.
        OkHttpUtil.getInstance().doGet(this.mContext, Constant.GETSDKAPI, null, new HandleResultListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    UniuSDkLoger.e(TAG, "response:" + result);
                    // The whole body is URL-decoded once, and the pay, amount and subscription
                    // fields are each decoded again because they hold encoded JSON array strings.
                    String json = URLDecoder.decode(result, "utf-8");
                    JSONObject object = new JSONObject(json);
                    // A non-empty gametoapi from setUserSystem wins over the url in the config.
                    if (gametoapi.isEmpty()) {
                        Constant.ForeignSdkServerUrl = object.getString("androidserverapi");
                    } else {
                        Constant.ForeignSdkServerUrl = gametoapi;
                    }
                    // The raw text is checked for the key before reading, so a config without
                    // googleLogin resets the flag to false instead of throwing.
                    if (json.contains("googleLogin")) {
                        isgoogle = object.getBoolean("googleLogin");
                    } else {
                        isgoogle = false;
                    }
                    // facebookPath, googlePayMap and googleAmountMap are required; if one is
                    // missing, getString throws and the Constant maps keep their previous values,
                    // or stay null on the first load.
                    Constant.facebookPath = object.getString("facebookPath");
                    String payMap = URLDecoder.decode(object.getString("googlePayMap"), "utf-8");
                    String payamountMap = URLDecoder.decode(object.getString("googleAmountMap"), "utf-8");
                    UniuSDkLoger.e("Application", "payMap:" + payMap);
                    UniuSDkLoger.e("Application", "payamountMap:" + payamountMap);
                    UniuSDkLoger.e("Application", "payamountMap:" + Constant.facebookPath);
                    JSONArray payArray = new JSONArray(payMap);
                    JSONArray amountArray = new JSONArray(payamountMap);
                    // Both maps are replaced, so a reload drops old entries; for duplicate ids the
                    // later array item overwrites the earlier one.
                    Constant.googlePayMap = new HashMap<>();
                    Constant.googleAmountMap = new HashMap<>();
                    for (int i = 0; i < payArray.length(); i++) {
                        JSONObject payItem = payArray.getJSONObject(i);
                        String uniuid = payItem.getString("uniugoodsid");
                        String googleid = payItem.getString("googleid");
                        Constant.googlePayMap.put(uniuid, googleid);
                    }
                    // Keyed by Google product id, with the amount kept as a string.
                    for (int i = 0; i < amountArray.length(); i++) {
                        JSONObject amountItem = amountArray.getJSONObject(i);
                        String googleid = amountItem.getString("googleid");
                        String googleamount = amountItem.getString("googleamount");
                        Constant.googleAmountMap.put(googleid, googleamount);
                    }
                    // Rebuilt only after ForeignSdkServerUrl has been set above.
                    UniuApplication.SDKServerRetrofitInstance();
                    UniuSDkLoger.e("Application", "googlePayMap:" + Constant.googlePayMap.toString());
                    UniuSDkLoger.e("Application", "googleAmountMap:" + Constant.googleAmountMap.toString());
                    // The subscription list is optional; when the key is absent, any list from an
                    // earlier load is kept.
                    if (json.contains("googleSubscribeList")) {
                        String subscribe = URLDecoder.decode(object.getString("googleSubscribeList"), "utf-8");
                        JSONArray subscribeArray = new JSONArray(subscribe);
                        Constant.googleSubscribePayList = new ArrayList<>();
                        for (int i = 0; i < subscribeArray.length(); i++) {
                            JSONObject subscribeItem = subscribeArray.getJSONObject(i);
                            GoogleSubscribeBean googleSubscribeBean = new GoogleSubscribeBean();
                            googleSubscribeBean.setProductid(subscribeItem.getString("productid"));
                            googleSubscribeBean.setGoogleid(subscribeItem.getString("googleid"));
                            googleSubscribeBean.setAmount(subscribeItem.getString("amount"));
                            Constant.googleSubscribePayList.add(googleSubscribeBean);
                        }
                        UniuSDkLoger.e("Application", "googleSubscribePayList:" + mGson.toJson(Constant.googleSubscribePayList));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "ftpsdkapi文件解析失敗！！！！！");
                }
            }

            @Override
            public void onFailure(int code, Object obj) {
                // Only logs; on a first failed load the pay map stays null, so Pay shows its retry
                // toast.
                Log.e(TAG, "没有请求到ftpsdkapi文件！！！！！");
            }
        });
    }
}
