/*
 * Reads and writes string settings in the app's private SharedPreferences file "config". putString
 * uses apply, which writes to disk in the background, but later getString calls in the same
 * process already see the new value.
 */
package cn.com.torvivex.conghuamobileoffcing.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class Pref_utils {

    private static final String PREF_NAME = "config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
