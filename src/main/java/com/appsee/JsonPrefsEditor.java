/*
 * SharedPreferences.Editor that writes straight into the owning PreferencesStore's cache map
 * instead of staging edits, so each put, remove or clear is visible in the cache at once, before
 * any commit. apply and commit both serialize the whole cache as one JSON object to
 * PreferencesStore.FILE_NAME on the calling thread; they differ only in whether the success result
 * is returned.
 */
package com.appsee;

import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Set;

import org.json.JSONObject;

class JsonPrefsEditor implements SharedPreferences.Editor {

    /**
     * @hide
     */
    final PreferencesStore store;

    JsonPrefsEditor(
        final PreferencesStore store) {
        this.store = store;
    }

    /**
     * The cache lock is held while the JSON is built, so other code synchronizing on the cache
     * cannot change it mid-serialization; an IOException is logged and reported as false.
     */
    private boolean saveToFile() {
        boolean result = true;
        try {
            synchronized (this.store.cache) {
                FileUtils.writeFile(PreferencesStore.FILE_NAME, StringUtils.toBytes((new JSONObject(this.store.cache)).toString()));
            }
        } catch (IOException exc) {
            result = false;
            ErrorLogger.logError(exc, ReportSender.xorDecode(""));
        }
        return result;
    }

    public void apply() {
        this.saveToFile();
    }

    public SharedPreferences.Editor clear() {
        // Empties the shared cache immediately, not at commit time.
        this.store.cache.clear();
        return this;
    }

    public boolean commit() {
        return this.saveToFile();
    }

    public SharedPreferences.Editor putBoolean(final String key, final boolean value) {
        this.store.cache.put(key, value);
        return this;
    }

    public SharedPreferences.Editor putFloat(final String key, final float value) {
        this.store.cache.put(key, value);
        return this;
    }

    public SharedPreferences.Editor putInt(final String key, final int value) {
        this.store.cache.put(key, value);
        return this;
    }

    public SharedPreferences.Editor putLong(final String key, final long value) {
        this.store.cache.put(key, value);
        return this;
    }

    public SharedPreferences.Editor putString(final String key, final String value) {
        // A null value deletes the key, as SharedPreferences does for null strings and sets.
        if (value == null)
            this.remove(key);
        else this.store.cache.put(key, value);

        return this;
    }

    public SharedPreferences.Editor putStringSet(final String key, final Set<String> value) {
        if (value == null)
            this.remove(key);
        else this.store.cache.put(key, value);

        return this;
    }

    public SharedPreferences.Editor remove(final String key) {
        this.store.cache.remove(key);
        return this;
    }

}
