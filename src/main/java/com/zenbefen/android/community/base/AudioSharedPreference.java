/*
 * Keeps one shared wrapper around the private "community_audio" preferences file, reached through
 * getInstance, and lets callers write strings and ints or wipe the file; each write goes through
 * apply, so it returns before the value reaches disk.
 */
package com.zenbefen.android.community.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences file holding the state of the audio player (url, name, time, progress, state).
 */
public class AudioSharedPreference {
	private static AudioSharedPreference mInstance;
	private final SharedPreferences mPreferences;

	private AudioSharedPreference(Context context) {
		// The application context is used so that the long-lived instance holds on to no activity.
		mPreferences = context.getApplicationContext().getSharedPreferences("community_audio", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that two first calls cannot build two instances; only the context of the
	 * very first call is ever used.
	 */
	public static synchronized AudioSharedPreference getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AudioSharedPreference(context);
		}
		return mInstance;
	}

	public void putString(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	public void putInt(String key, int value) {
		mPreferences.edit().putInt(key, value).apply();
	}

	public void clear() {
		mPreferences.edit().clear().apply();
	}
}
