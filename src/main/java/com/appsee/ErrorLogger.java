/*
 * Reports errors and warnings to the SDK log and, when the upload mode is not NONE, also appends
 * them to the log file through FileUtils. throwError logs and then throws, and the error methods
 * all funnel into logErrorDetail.
 */
package com.appsee;

import android.util.Log;

class ErrorLogger {

	// Decodes an obfuscated string literal
	public static String decodeString(String str) {
		// Same backward alternating XOR as the other decoders here, with 0x34 on the last
		// character and 0x70 on the one before it.
		int arrayLength = str.length();
		char[] c = new char[arrayLength];
		int i = arrayLength - 1;
		while (i >= 0) {
			c[i] = (char) (str.charAt(i) ^ 0x34);
			if (--i < 0) {
				break;
			}
			c[i] = (char) (str.charAt(i) ^ 0x70);
			i--;
		}
		return new String(c);
	}

	static void throwError(String message) throws Exception {
		logError(null, message);
		throw new Exception(String.format(ViewRect.unscramble(""),
				message));
	}

	public static void logError(Throwable e, String description) {
		logErrorDetail(e, description, true);
	}

	static void logErrorDetail(Throwable e, String description, boolean logToFile) {
		// A missing description falls back to the throwable's message, or to an empty string; a
		// throwable also adds its stack trace to the text.
		if (description == null) {
			description = e.getMessage() == null ? "" : e.getMessage();
		}
		if (e != null) {
			description = String.format(
					FramePool.xorDecode(""),
					description, Log.getStackTraceString(e));
		}
		AppseeLog.log(2, description);
		if (logToFile) {
			if (SettingsManager.getInstance().getUploadMode() != SdkMode.NONE) {
				FileUtils.writeLog(String.format(ViewRect.unscramble(""), description));
			}
		}
	}

	public static void logErrorFormat(Throwable e, String descriptionFormat, Object... args) {
		String description = String.format(descriptionFormat, args);
		logErrorDetail(e, description, true);
	}

	static void logWarning(String description) {
		AppseeLog.logWithLevel(2, description);
		if (SettingsManager.getInstance().getUploadMode() != SdkMode.NONE) {
			FileUtils.writeLog(String.format(FramePool.xorDecode(""), description));
		}
	}
}
