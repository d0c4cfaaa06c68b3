/*
 * Static helpers that store and read boolean settings by key in one private SharedPreferences file
 * named "settings", plus a check for an active network.
 */
package com.renbetec.internetspeedmeter.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class s_SecurePreferences {
    private static final String PREFERENCES = "settings";

    public static void savePreferences(Context context, String key, boolean value) {
        // apply() writes to disk in the background, but a later getBooleanPreference sees the new
        // value at once.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPreference(Context context, String key) {
        // A key that was never saved reads as false.
        return getPreferences(context).getBoolean(key, false);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // The result is false when there is no active network, and true while a network is still
        // connecting.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
