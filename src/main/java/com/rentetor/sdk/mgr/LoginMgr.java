/*
 * Drives every sign-in through one path: post() sends the request while a loading dialog shows. On
 * success, loginSuccess updates the DDianleSDK singleton, the saved preferences, the login window
 * and the float button, then calls the game's LoginSuc. Otherwise refused shows a toast and
 * reopens the login window. autoLogin and UniuMainPopWindow.OtherLogin both feed post(), and
 * replies arrive on the main thread, so the UI calls here run there.
 */
package com.rentetor.sdk.mgr;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.floatwindow.FloatWindowManager;
import com.rentetor.sdk.helper.LoginHelper;
import com.rentetor.sdk.util.LoadingDialog;
import com.rentetor.sdk.util.LogicUtil;
import com.rentetor.sdk.util.SharedPreferencesUtil;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Signs users in through the SDK server.
 */
public class LoginMgr {
    private static LoginMgr instance;
    private final Gson gson = new Gson();

    public static synchronized LoginMgr getInstance() {
        if (instance == null) {
            instance = new LoginMgr();
        }
        return instance;
    }

    /**
     * Signs the saved user in again; when the server refuses, shows the login window.
     */
    public void autoLogin(final Context context) {
        // When the saved value parses to no user, saved is null and the first getter throws. The
        // catch below then shows the login window.
        UserInfoModel saved = gson.fromJson(SharedPreferencesUtil.getValue(context, "userInfo"), UserInfoModel.class);
        try {
            JSONObject body = new JSONObject();
            body.put("UId", saved.getUId());
            body.put("Token", saved.getToken());
            body.put("UserType", saved.getUserType());
            body.put("AppId", DDianleSDK.getInstance().getConfig().getAppId());
            post(context, "Login/AutoLogin", body);
        } catch (Exception e) {
            e.printStackTrace();
            LogicUtil.viewMainLogin();
        }
    }

    /**
     * POSTs a sign-in to path; Code 0 signs its user in, any other answer shows the login window
     * with the refusal's text.
     */
    public void post(final Context context, String path, JSONObject body) {
        // The dialog is hidden on both the error path and the reply path; onCompleted does
        // nothing.
        LoadingDialog.show(context);
        new LoginHelper().UniuPost(path, body, new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.hideLoading();
                refused(context, "network_error");
            }

            @Override
            public void onNext(Object result) {
                LoadingDialog.hideLoading();
                UniuSDkLoger.e("LoginMgr", "sign-in:" + result);
                try {
                    JSONObject reply = new JSONObject(result.toString());
                    // Anything else goes to refused with the auth-fail text: a non-zero Code, a
                    // missing Code or Data, or text that does not parse.
                    if (reply.getInt("Code") == 0) {
                        loginSuccess(context, gson.fromJson(reply.getJSONObject("Data").toString(), UserInfoModel.class));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refused(context, "usersys_auth_fail");
            }
        });
    }

    private void refused(Context context, String msgKey) {
        Toast.makeText(context, LanguageBean.getLanguage(msgKey), Toast.LENGTH_SHORT).show();
        // Reopens the login window only when it is absent or hidden, leaving an open window in
        // place.
        if (DDianleSDK.getInstance().MainpopupWindow == null || !DDianleSDK.getInstance().MainpopupWindow.isShowing()) {
            LogicUtil.viewMainLogin();
        }
    }

    /**
     * Sets the user, saves it for auto login, closes the login window, shows the float window and
     * tells the game.
     */
    private void loginSuccess(Context context, UserInfoModel user) {
        DDianleSDK sdk = DDianleSDK.getInstance();
        sdk.setUserInfo(user);
        // These fields are set before the window closes and before the game hears LoginSuc, so the
        // game's callback sees the new state.
        sdk.isLogined = true;
        sdk.currentUserType = user.getUserType();
        // Clears the switch mark that the float button's tap sets.
        sdk.clickSwitch = false;
        SharedPreferencesUtil.saveValue(context, "userInfo", gson.toJson(user));
        SharedPreferencesUtil.saveValue(context, "autoLoginChecked", "true");
        if (sdk.MainpopupWindow != null) {
            sdk.MainpopupWindow.dismiss();
        }
        if (LogicUtil.manager != null && !FloatWindowManager.isHide) {
            LogicUtil.manager.show();
        }
        sdk.mLoginCallback.LoginSuc(user);
    }
}
