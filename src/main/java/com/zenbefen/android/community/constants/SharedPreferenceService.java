/*
 * Single shared wrapper over the private "community_settings" preferences file. Strings can be
 * written and read back with a default; ints and booleans can only be written here.
 */
package com.zenbefen.android.community.constants;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The module's preferences file: player state, screen capture grant and similar settings.
 */
public class SharedPreferenceService {
    private static SharedPreferenceService mInstance;
    private final SharedPreferences mPreferences;

    private SharedPreferenceService(Context context) {
        // The application context is used so the long-lived instance holds on to no activity.
        mPreferences = context.getApplicationContext().getSharedPreferences("community_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferenceService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPreferenceService(context);
        }
        return mInstance;
    }

    /**
     * Returns defValue when the key is absent; a key stored as an int or boolean makes getString
     * throw ClassCastException.
     */
    public String get(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    /**
     * The put overloads share one key space, so writing an int under a key that held a string
     * replaces it with an int.
     */
    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
