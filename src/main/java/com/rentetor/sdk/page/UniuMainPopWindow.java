/*
 * Inflates the login layout by resource name, labels its buttons from LanguageBean, and hands each
 * tap to a provider. Facebook goes through FacebookSDK.login and Google through an activity
 * started for a result. Both results return via the host activity's onActivityResult, and the
 * Facebook path ends in OtherLogin, which posts through LoginMgr.
 */
package com.rentetor.sdk.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.signin.GoogleSignInActivity;
import com.rentetor.ResourceUtil;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.mgr.LoginMgr;
import com.rentetor.sdk.thrid.facebook.FacebookSDK;

import org.json.JSONObject;

import java.util.Map;

/**
 * The login window: Facebook login, and Google login when DDianleSDK.getIsGoogle().
 */
public class UniuMainPopWindow extends PopupWindow {
    /**
     * The Google sign-in's result comes back through DDianleSDK.onActivityResult with this code.
     */
    public static final int GOOGLE_SIGN_IN_REQUEST = 3;
    private final Activity mContext;

    public UniuMainPopWindow(Context context) {
        super(context);
        // The cast requires an Activity, and any other Context throws ClassCastException here;
        // login and startActivityForResult both need an Activity.
        mContext = (Activity) context;
        View view = View.inflate(context, ResourceUtil.getLayoutId(context, "uniu_login_window"), null);
        TextView facebook = view.findViewById(ResourceUtil.getId(context, "uniu_facebook_login"));
        facebook.setText(LanguageBean.getLanguage("facebook_login"));
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookSDK.login(mContext);
            }
        });
        TextView google = view.findViewById(ResourceUtil.getId(context, "uniu_google_login"));
        google.setText(LanguageBean.getLanguage("google_login"));
        // GONE hides the button so it takes no space when Google login is off.
        google.setVisibility(DDianleSDK.getInstance().getIsGoogle() ? View.VISIBLE : View.GONE);
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivityForResult(new Intent(mContext, GoogleSignInActivity.class), GOOGLE_SIGN_IN_REQUEST);
            }
        });
        setContentView(view);
    }

    /**
     * Posts an outside sign-in (UId, AccessToken, AppId, UserType, Email) to the SDK server.
     */
    public void OtherLogin(Map<String, String> map) {
        // new JSONObject(map) sends every value as a string, so UserType goes as "1", not 1.
        LoginMgr.getInstance().post(mContext, "Login/OtherLogin", new JSONObject(map));
    }
}
