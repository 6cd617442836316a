/*
 * Tells whether the app was built with the GCM client library, by looking its class up through
 * the app's class loader. Apps without it register through Firebase instead.
 */
package com.eltenix.push.utils;

import android.content.Context;

public final class GcmChecker {
	private static final String GCM_CLASS = "com.google.android.gms.gcm.GoogleCloudMessaging";

	public static boolean isGcmAvailable(Context c) {
		try {
			Class.forName(GCM_CLASS, false, c.getClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
