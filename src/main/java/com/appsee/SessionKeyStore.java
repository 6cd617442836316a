/*
 * Keeps one process-wide map of named keys and values, copying persistent ones into Preferences
 * under the Appsee_3p prefix. obtainKey creates a random value once per name, storeEntry sets or
 * removes a given value, and loadEntries, swapEntries and clearAll refill the map from
 * Preferences. Every map access holds the instance lock.
 */
package com.appsee;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

class SessionKeyStore {

    private static SessionKeyStore instance;
    private static final String PREFIX = "Appsee_3p";

    public static SessionKeyStore getInstance() {
        synchronized (SessionKeyStore.class) {
            if (SessionKeyStore.instance == null) {
                SessionKeyStore.instance = new SessionKeyStore();
            }
        }
        return instance;
    }

    private SessionKeyStore() {
        this.entries = new HashMap<>();
    }

    private HashMap<String, CacheEntry> entries;

    /**
     * Reverses buildKey. It skips the prefix plus one separator character and keeps the text
     * before the last separator as the value. Characters 1 and 3 of the remaining suffix give the
     * enabled and persistent flags, where '1' means true.
     */
    static CacheEntry parseKey ( String keyname){
        CacheEntry ret = new CacheEntry();
        String tmp = keyname.substring(PREFIX.length() + 1);
        int underscorePos = tmp.lastIndexOf(KeyStrings.unscramble(""));
        ret.setValue(tmp.substring(0, underscorePos));
        String value = tmp.substring(underscorePos + 1);
        ret.setEnabled(value.charAt(1) == '1');
        ret.setPersistent(value.charAt(3) == '1');
        return ret;
    }

    private static String buildKey ( String key, boolean enabled,boolean persistent){
        return String.format(Locale.US, KeyStrings.unscramble(""), PREFIX, key, enabled ? 1 : 0, persistent ? 1 : 0);
    }

    /**
     * Names are trimmed and lower-cased, so " UserId " and "userid" share one entry. A blank name
     * logs at level 3 and returns null.
     */
    String obtainKey( String key,  boolean persistent) {
        if (StringUtils.isBlank(key)) {
            AppseeLog.logWithLevel(3, KeyStrings.unscramble(""));
            return null;
        }

        key = key.trim().toLowerCase();
        synchronized (this) {
            // Generated keys are built with enabled false and storeEntry uses true, so the two
            // never share an internal key.
            String internalKey = buildKey(key, false, persistent);
            if (!entries.containsKey(internalKey)) {
                String keyval = UUID.randomUUID().toString().replace(KeyStrings.unscramble(""), "");
                entries.put(internalKey, new CacheEntry(key, keyval, false, persistent));
                if (persistent)
                    Preferences.putOrRemoveString(internalKey, keyval);
            }
            return entries.get(internalKey).getValue();
        }
    }

    /**
     * Always returns the current map. Only with persistentOnly does the store switch to a new map
     * refilled from Preferences; otherwise caller and store keep sharing one map.
     */
    synchronized HashMap<String, CacheEntry> swapEntries ( boolean persistentOnly){
        HashMap<String, CacheEntry> ret;
        ret = entries;
        if(persistentOnly) {
            entries = new HashMap<>();
            loadEntries();
        }
        return ret;
    }

    void loadEntries() {

        synchronized (this) {
			entries.putAll(Preferences.getMetadataWithPrefix(PREFIX));
        }
    }

    void storeEntry ( String keyname, String keyval, boolean persistent){
        if (StringUtils.isBlank(keyname)) {
            AppseeLog.logWithLevel(3, KeyStrings.unscramble(""));
            return;
        }
        keyname = keyname.trim().toLowerCase();
        synchronized (this) {
            String internalKey = buildKey(keyname, true, persistent);
            if (StringUtils.isBlank(keyval))
                entries.remove(internalKey);
            else
                entries.put(internalKey, new CacheEntry(keyname, keyval, true, persistent));
            if (persistent) {
                Preferences.putOrRemoveString(internalKey, keyval);
            }
        }
    }

    void clearAll() {

        synchronized (this) {
            entries.clear();
            loadEntries();
        }
    }


}
