/*
 * Reads and writes Android SharedPreferences. A whole named store is read out as one JSON object
 * text, or filled with string entries. Counters are kept as longs in the app's own store, which is
 * named after the package. Every write uses apply, so it reaches disk in the background.
 */
package com.talvotra.callkitrtc;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONObject;

public class RaOnUtility {
    /**
     * The app's own counters (NOTICOUNT), apart from the page's store.
     */
    private static SharedPreferences appPreferences(Context context) {
        // The store name is the package name followed by "_preferences", e.g.
        // "com.example.app_preferences".
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Every entry of the named store as one JSON object text, e.g. {"version":"2.0.4","use":"Y"}.
     */
    public static String getPreferences(Context context, String name) {
        // getAll returns entries of every stored type, so numbers and booleans stay unquoted in
        // the JSON text, and an empty store gives "{}".
        return new JSONObject(context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll()).toString();
    }

    public static void setPreferences(Context context, String name, Map<String, String> map) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        // Only the given keys are written; keys already in the store that are absent from the map
        // keep their values.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public static int getPreferenceInt(Context context, String key) {
        // A missing key reads as 0, and the cast keeps only the low 32 bits of the stored long.
        return (int) appPreferences(context).getLong(key, 0);
    }

    public static void savePreferenceLong(Context context, String key, long value) {
        appPreferences(context).edit().putLong(key, value).apply();
    }
}
