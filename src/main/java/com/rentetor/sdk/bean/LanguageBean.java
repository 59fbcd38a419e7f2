/*
 * Keeps the parsed text table in one static JSONObject. Until initLangeageBean succeeds, or when
 * its JSON fails to parse, the table stays as it was (initially an empty object), and lookups then
 * return the key itself.
 */
package com.rentetor.sdk.bean;

import com.rentetor.sdk.DDianleSDK;

import org.json.JSONObject;

/**
 * The SDK's texts, from assets/globalizationLang.json: an object per locale code of
 * DDianleSDK.localeLanguage, each mapping a key to its text.
 */
public class LanguageBean {
    private static JSONObject languages = new JSONObject();

    public static void initLangeageBean(String json) {
        try {
            languages = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text for the SDK's locale, else for locale "1", else the key itself.
     */
    public static String getLanguage(String key) {
        JSONObject texts = languages.optJSONObject(DDianleSDK.getInstance().localeLanguage);
        // The fallback is per key, so a locale that has some texts still borrows its missing ones
        // from "1".
        if (texts == null || !texts.has(key)) {
            texts = languages.optJSONObject("1");
        }
        return texts == null ? key : texts.optString(key, key);
    }
}
