/*
 * Keeps the push registration token in the app's SharedPreferences. getToken never returns null:
 * an empty string means no token has been saved yet.
 */
package com.eltenix.push.utils;

import android.content.Context;

public final class PushPreferences {
	private static final String PREFERENCES = "com.eltenix.push";
	private static final String TOKEN_KEY = "registrationToken";

	public static String getToken(Context c) {
		return c.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(TOKEN_KEY, "");
	}

	public static void saveToken(Context c, String token) {
		c.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(TOKEN_KEY, token).apply();
	}
}
