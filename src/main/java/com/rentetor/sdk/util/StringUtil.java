/*
 * Reads a whole asset file as UTF-8 text.
 */
package com.rentetor.sdk.util;

import android.content.Context;

import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StringUtil {

    /**
     * The text of the asset, or "" when it can't be read.
     */
    public static String getAssetConfigs(Context context, String name) {
        // try-with-resources closes the stream on both the success path and the failure path.
        try (InputStream in = context.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a missing asset, is logged with the asset's name, so an empty
            // result can be traced in the log.
            UniuSDkLoger.e("StringUtil", "asset " + name + ": " + e);
            return "";
        }
    }
}
