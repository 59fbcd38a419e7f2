/*
 * A read-only view of user fields that Gson fills by reflection, using the capitalised field names
 * such as "UId" and "Token" as JSON keys.
 */
package com.rentetor.sdk.bean;

/**
 * The signed-in user as the SDK server gives it; saved as JSON for auto login.
 */
public class UserInfoModel {
    private String UId;
    private String Token;
    private int UserType;
    private String Email;

    public String getUId() {
        return UId;
    }

    public String getToken() {
        return Token;
    }

    public int getUserType() {
        return UserType;
    }
}
