/*
 * Three game hooks: init finished, a user signed in, and the user logged out.
 */
package com.rentetor.sdk.callback;

import com.rentetor.sdk.bean.UserInfoModel;

/**
 * The game's callback, handed to DDianleSDK.init.
 */
public interface LoginCallback {
    void InitSuc();

    /**
     * A user signed in, from the login window or by auto login.
     */
    void LoginSuc(UserInfoModel userInfo);

    void logout();
}
