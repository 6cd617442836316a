/*
 * Persists SDK state in Android SharedPreferences under fixed keys: client and user IDs, the
 * opt-out flag, the offline config and its policy, queued offline sessions, metadata errors,
 * upload policies and prefixed metadata entries. getPreferences picks the store on every call.
 * From API 21 it first runs a one-time migration and then uses PreferencesStore once migration has
 * succeeded; otherwise it uses the legacy store named prefsName. Most accessors hold the shared
 * lock, and JSON values are kept as strings and rewritten whole inside one lock hold.
 */
package com.appsee;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Preferences {
	private static final String offlineConfigKey = "Appsee_OfflineConfig";
	private static final String offlineConfigPolicyKey = "Appsee_OfflineConfigPolicy";
	private static final String metadataErrorsKey = "Appsee_MetadataErrors";
	private static final String isOptOutKey = "Appsee_IsOptOut";
	private static final String offlineSessionsKey = "Appsee_OfflineSessions";
	private static final String clientIdKey = "Appsee_ClientId";
	private static final String userIdKey = "Appsee_UserId";
	private static final String validFallbackHashKey = "Appsee_ValidFallbackHash";
	private static final String uploadPoliciesKey = "Appsee_UploadPolicies";

	static final String prefsName = "Appsee";

	/**
	 * Shared by the accessors so that read-modify-write sequences on the stored JSON strings do
	 * not interleave; migration synchronizes on the class instead.
	 */
	private static final Object lock = new Object();

	/**
	 * Stays false until migration succeeds or the new store already holds data; while it is false,
	 * each getPreferences call retries migration and then uses the legacy store.
	 */
	private static boolean migrated = false;

	// Copies the old preferences into the new store once, then clears the old ones
	private static synchronized void migratePreferences() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && !migrated) {
			SharedPreferences target = PreferencesStore.getInstance();
			// A non-empty target counts as already migrated, so nothing is copied and the legacy
			// store is left as it is.
			if (!target.getAll().isEmpty()) {
				migrated = true;
			} else {
				AppseeLog.logWithLevel(2, ViewCache.decodeString(""));
				SharedPreferences source = ApplicationHolder.getApplication().getSharedPreferences(prefsName,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = target.edit();
				String typeName = null;
				String key = null;
				try {
					Map<String, ?> entries = source.getAll();
					for (Map.Entry<String, ?> entry : entries.entrySet()) {
						// Only String, Boolean and Integer values are copied, and null values are
						// skipped. Any other type throws, which skips the commit, logs the key and
						// type being handled, and leaves migrated false.
						if (entry.getValue() == null) {
							continue;
						}

						key = entry.getKey();
						typeName = entry.getValue().getClass().getName();
						if (entry.getValue() instanceof String) {
							editor.putString(entry.getKey(), entry.getValue().toString());
						} else if (entry.getValue() instanceof Boolean) {
							editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
						} else if (entry.getValue() instanceof Integer) {
							editor.putInt(entry.getKey(), (Integer) entry.getValue());
						} else {
							throw new UnsupportedOperationException(ViewCache.decodeString(""));
						}
					}

					editor.commit();
					migrated = true;
				} catch (Exception ex) {
					ErrorLogger.logErrorFormat(ex, ViewCache.decodeString(""), key, typeName);
				}

				// The legacy store is cleared in its own try after the copy attempt, whatever that
				// attempt's outcome.
				try {
					source.edit().clear().commit();
				} catch (Exception ex) {
					ErrorLogger.logError(ex, ViewCache.decodeString(""));
				}
				AppseeLog.logWithLevel(2, ViewCache.decodeString(""));
			}
		}
	}

	static void saveClientId() {
		synchronized (lock) {
			getPreferences().edit().putString(clientIdKey, SettingsManager.getInstance().getClientId()).commit();
		}
	}

	static void restoreClientId() throws JSONException {
		// Only fills a missing client ID; the stored value, or a fixed default when none was
		// saved, is pushed into SettingsManager.
		if (SettingsManager.getInstance().getClientId() == null) {
			synchronized (lock) {
				SharedPreferences prefs = getPreferences();
				SettingsManager.getInstance().setClientId(prefs.getString(clientIdKey, ViewCache.decodeString("")));
			}
		}
	}

	private static SharedPreferences getPreferences() {
		// Below API 21, or while migrated is still false after the attempt, reads and writes go to
		// the legacy store named prefsName.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			migratePreferences();
			if (migrated) {
				return PreferencesStore.getInstance();
			}
		}

		return ApplicationHolder.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	static ConfigPolicy getOfflineConfigPolicy() {
		synchronized (lock) {
			SharedPreferences prefs = getPreferences();
			// The contains check keeps the -1 default from reaching values(). A stored ordinal
			// such as 1 maps to the second ConfigPolicy constant, so reordering that enum changes
			// what saved values mean.
			if (prefs.contains(offlineConfigPolicyKey)) {
				int policyAsInt = prefs.getInt(offlineConfigPolicyKey, -1);
				return ConfigPolicy.values()[policyAsInt];
			}

			return null;
		}
	}

	static Object getOfflineSessions() throws JSONException {
		synchronized (lock) {
			SharedPreferences prefs = getPreferences();
			// Returns the parsed array of queued sessions, or null when none were saved; malformed
			// JSON surfaces as a JSONException.
			String str = prefs.getString(offlineSessionsKey, null);
			if (str != null) {
				return new JSONArray(str);
			} else {
				return null;
			}
		}
	}

	static String getValidFallbackHash() {
		String result;
		synchronized (lock) {
			SharedPreferences prefs = getPreferences();
			result = prefs.getString(validFallbackHashKey, null);
		}

		return result;
	}

	private static ArrayList<Map<String, Object>> getMetadataErrorList() throws JSONException {
		// Takes no lock of its own: addMetadataError calls it while holding lock, and
		// getMetadataErrors takes the same reentrant lock again. Each element must be a
		// JSONObject, or the cast fails.
		JSONArray arr = getMetadataErrors();
		ArrayList<Map<String, Object>> list = null;
		if (arr == null) {
			list = null;
		} else {
			list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < arr.length(); i++) {
				list.add(JsonUtils.toMap((JSONObject) arr.get(i)));
			}
		}
		return list;
	}

	static HashMap<String, CacheEntry> getMetadataWithPrefix(String prefix) {
		checkInitialized();
		synchronized (lock) {
			Map<String, ?> allPreferences = getPreferences().getAll();
			HashMap<String, CacheEntry> found = new HashMap<String, CacheEntry>();
			// Scans every stored key, and an empty prefix matches them all. Each match is parsed
			// into a CacheEntry by SessionKeyStore.parseKey, given the string form of the stored
			// value, and returned under its full key.
			for (String key : allPreferences.keySet()) {
				if (key.startsWith(prefix)) {
					CacheEntry actualEntry = SessionKeyStore.parseKey(key);
					actualEntry.setValue(allPreferences.get(key).toString());
					found.put(key, actualEntry);
				}
			}

			return found;
		}
	}

	static JSONArray getMetadataErrors() throws JSONException {
		synchronized (lock) {
			SharedPreferences prefs = getPreferences();
			// Returns null when the key is absent, including after clearMetadataErrors.
			if (!prefs.contains(metadataErrorsKey)) {
				return null;
			}
			return new JSONArray(prefs.getString(metadataErrorsKey, ViewCache.decodeString("")));
		}
	}

	static JSONObject getOfflineConfig() {
		synchronized (lock) {
			SharedPreferences prefs = getPreferences();
			String str = prefs.getString(offlineConfigKey, null);
			if (str != null) {
				// Stored config that fails to parse is logged and treated as absent, so callers
				// get null rather than an exception.
				try {
					return new JSONObject(str);
				} catch (JSONException e) {
					ErrorLogger.logError(e, ViewCache.decodeString(""));
				}
			}

			return null;
		}
	}

	private static void checkInitialized() {
		// Methods that call this throw RuntimeException, before any storage access, when
		// ApplicationHolder cannot supply an application.
		if (!ApplicationHolder.tryInitApplication()) {
			throw new RuntimeException(ViewCache.decodeString(""));
		}
	}

	static void setOfflineConfigPolicy(ConfigPolicy configPolicy) {
		synchronized (lock) {
			SharedPreferences prefs = getPreferences();
			prefs.edit().putInt(offlineConfigPolicyKey, configPolicy.ordinal()).commit();
		}
	}

	static void removeUploadPolicy(String policy) throws JSONException {
		synchronized (lock) {
			SharedPreferences prefs = getPreferences();
			String str = prefs.getString(uploadPoliciesKey, null);
			// When nothing is stored this does nothing; otherwise the policy key is removed, even
			// if it is absent, and the whole object is written back.
			if (str != null) {
				JSONObject obj = new JSONObject(str);
				obj.remove(policy);

				prefs.edit().putString(uploadPoliciesKey, obj.toString()).commit();

				AppseeLog.logFormat(1, ViewCache.decodeString(""),
						policy);
			}
		}
	}

	static void setUploadPolicy(String policy, SettingsStore mode) throws JSONException {
		synchronized (lock) {
			SharedPreferences prefs = getPreferences();
			String str = prefs.getString(uploadPoliciesKey, null);
			JSONObject obj;
			// Upload policies live in one JSON object that maps each policy name to a
			// SettingsStore ordinal; the first call creates it, and a repeated name overwrites its
			// earlier value.
			if (str == null) {
				obj = new JSONObject();
			} else {
				obj = new JSONObject(str);
			}

			obj.put(policy, mode.ordinal());

			prefs.edit().putString(uploadPoliciesKey, obj.toString()).commit();

			AppseeLog.logFormat(1, ViewCache.decodeString(""),
					obj.toString());
		}
	}

	static void putOrRemoveString(String key, String value) {
		checkInitialized();
		synchronized (lock) {
			SharedPreferences.Editor editor = getPreferences().edit();
			// A blank value deletes the key instead of storing it, so later reads see the key as
			// absent.
			if (StringUtils.isBlank(value)) {
				editor.remove(key);
			} else {
				editor.putString(key, value);
			}

			editor.commit();
		}
	}

	static void addMetadataError(HashMap<String, Object> error) throws JSONException {
		synchronized (lock) {
			ArrayList<Map<String, Object>> errors = getMetadataErrorList();
			// The whole list is rebuilt with the new error appended and written back as one JSON
			// array in a single commit.
			if (errors == null) {
				errors = new ArrayList<Map<String, Object>>();
			}
			errors.add(error);
			SharedPreferences prefs = getPreferences();
			AppseeLog.logWithLevel(1, ViewCache.decodeString(""));
			prefs.edit().remove(metadataErrorsKey).putString(metadataErrorsKey, new JSONArray(errors).toString()).commit();
		}
	}

	static void setOfflineConfig(final JSONObject config) {
		// A null config is ignored, so it cannot erase a stored one; clearOfflineConfig does that.
		if (config == null) {
			return;
		}
		synchronized (lock) {
			SharedPreferences prefs = getPreferences();
			prefs.edit().putString(offlineConfigKey, config.toString()).commit();
		}
	}

	static boolean isOptOut() {
		checkInitialized();
		synchronized (lock) {
			SharedPreferences prefs = getPreferences();
			// Defaults to false when the flag was never set.
			return prefs.getBoolean(isOptOutKey, false);
		}
	}

	static boolean isUploadPolicyEnabled(String policy) {
		synchronized (lock) {
			boolean retval = false;

			SharedPreferences prefs = getPreferences();
			String str = prefs.getString(uploadPoliciesKey, null);
			// A missing object, a malformed one or a missing policy all read as disabled. Only a
			// stored value equal to the ordinal of SettingsStore.ENABLED returns true: an object
			// holding that ordinal under "upload" yields true for "upload" and false for any other
			// name.
			if (str != null) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(str);
				} catch (JSONException e) {
					ErrorLogger.logErrorFormat(e, ViewCache.decodeString(""), new Object[] {});
					return retval;
				}
				retval = (obj.optInt(policy, SettingsStore.DISABLED.ordinal()) == SettingsStore.ENABLED.ordinal());
			}

			return retval;
		}
	}

	static boolean setOptOut(boolean optOut) {
		checkInitialized();
		synchronized (lock) {
			// Returns the result of commit, which is false when the write to storage failed.
			return getPreferences().edit().putBoolean(isOptOutKey, optOut).commit();
		}
	}

	static void saveUserId() {
		synchronized (lock) {
			getPreferences().edit().putString(userIdKey, Environment.getInstance().getLabel()).commit();
		}
	}

	static void clearOfflineSessions() {
		synchronized (lock) {
			SharedPreferences prefs = getPreferences();
			if (prefs.contains(offlineSessionsKey)) {
				prefs.edit().remove(offlineSessionsKey).commit();
				AppseeLog.logWithLevel(1, ViewCache.decodeString(""));
			}
		}
	}

	static void restoreUserId() {
		synchronized (lock) {
			SharedPreferences prefs = getPreferences();
			String userId = prefs.getString(userIdKey, null);
			// A blank or missing saved ID leaves the Environment label unchanged.
			if (!StringUtils.isBlank(userId)) {
				Environment.getInstance().setLabel(userId);
			}
		}
	}

	static void setValidFallbackHash(String fallbackHash) {
		synchronized (lock) {
			getPreferences().edit().putString(validFallbackHashKey, fallbackHash).commit();
		}
	}

	static void addOfflineSession(JSONObject sessionData) throws JSONException {
		synchronized (lock) {
			SharedPreferences prefs = getPreferences();
			// Appends to the stored session array, starting a new one when none exists, and writes
			// the full array back within the same lock hold.
			String sessionsJson = prefs.getString(offlineSessionsKey, null);

			JSONArray items;
			if (sessionsJson == null) {
				items = new JSONArray();
			} else {
				items = new JSONArray(sessionsJson);
			}

			items.put(sessionData);
			prefs.edit().putString(offlineSessionsKey, items.toString()).commit();

			AppseeLog.logFormat(1, ViewCache.decodeString(""),
					items.toString());
		}
	}

	static void clearMetadataErrors() {
		SharedPreferences prefs = getPreferences();
		AppseeLog.logWithLevel(1, ViewCache.decodeString(""));
		prefs.edit().remove(metadataErrorsKey).commit();
	}

	static void clearOfflineConfig() {
		synchronized (lock) {
			SharedPreferences prefs = getPreferences();
			prefs.edit().remove(offlineConfigKey).commit();
		}
	}
}
