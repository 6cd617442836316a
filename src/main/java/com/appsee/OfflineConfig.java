/*
 * Chooses a configuration to use from saved local data or a bundled encrypted file, and updates
 * that saved data when the server sends new settings. resolveConfiguration reads the saved policy
 * and returns a locally saved configuration or one decrypted from the bundled file, each accepted
 * only when its meta block matches the running SDK version, version name, version code and package
 * name. applyConfiguration processes a received configuration: it settles tracked offline sessions
 * on disk, records the valid fallback hash, clears saved sessions and cache once transmitted, and
 * stores or clears the local configuration according to the new policy. Preferences holds the
 * state these paths share.
 */
package com.appsee;

import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class OfflineConfig {
    static final String EMPTY = "";
    /**
     * Key read from the server configuration and compared by loadStoredConfig against the recorded
     * valid fallback hash.
     */
    private static final String HASH_KEY = "OfflineConfigurationHash";
    private static final String POLICY_KEY = "OfflineConfigurationPolicy";
    /**
     * Key whose value becomes the valid fallback hash that later gates loadStoredConfig.
     */
    private static final String SERVER_HASH_KEY = "ServerValidHash";
    /**
     * Key of an object that maps each session token to its state, processed by
     * trackOfflineSessions.
     */
    private static final String SESSIONS_KEY = "TrackedOfflineSessions";
    private static final String CONFIG_KEY = "configuration";
    private static final String META_KEY = "meta";
    /**
     * Key of an object merged over the configuration before it is saved locally, and then removed
     * from it.
     */
    private static final String OVERRIDE_KEY = "OfflineOverride";

    /**
     * Returns null when no configuration can be used, and a missing saved policy counts as
     * SERVER_FIRST. OFFLINE_ONLY returns null when the local configuration is absent or its meta
     * does not match; OFFLINE_FIRST goes on to the bundled file in both cases. DISABLED reaches
     * default and returns null. apiKey is written into whichever configuration is returned.
     */
    static PendingEvent resolveConfiguration(String apiKey, JSONObject serverConfig) throws Exception {
        ConfigPolicy policy = Preferences.getOfflineConfigPolicy();
        if (policy == null) policy = ConfigPolicy.SERVER_FIRST;

        switch (policy) {
            case OFFLINE_ONLY:
            case OFFLINE_FIRST:
                Log2.logWithLevel(0, KeyNames.decode(EMPTY));
                JSONObject offlineConfig = Preferences.getOfflineConfig();
                if (offlineConfig == null && policy == ConfigPolicy.OFFLINE_ONLY) {
                    Log2.logWithLevel(0, VideoEncoder.decodeString(EMPTY));
                    return null;
                } else if (offlineConfig != null) {
                    if (matchesAppInfo(offlineConfig)) {
                        // The local configuration is returned with apiKey added and is tagged
                        // Local as its source.
                        return new PendingEvent(offlineConfig.getJSONObject(CONFIG_KEY).put(VideoEncoder.decodeString(EMPTY), EMPTY.concat(apiKey)), ConfigSource.Local);
                    } else if (policy == ConfigPolicy.OFFLINE_ONLY) {
                        Log2.logWithLevel(0, KeyNames.decode(EMPTY));
                        return null;
                    }

                }
                // Without a usable local configuration, fall back to the stored server configuration
            case SERVER_FIRST:
                // serverConfig must be non-null here; optString gives an empty string when the
                // hash key is absent.
                JSONObject storedConfig = loadStoredConfig(serverConfig.optString(HASH_KEY));
                if (storedConfig == null) {
                    return null;
                } else {
                    JSONObject config = storedConfig.getJSONObject(CONFIG_KEY);
                    // Unlike the Local path, this path also writes the client id, and the source
                    // is tagged ServerSubstituted.
                    config.put(VideoEncoder.decodeString(EMPTY), SettingsManager.getInstance().getClientId());
                    config.put(VideoEncoder.decodeString(EMPTY), EMPTY.concat(apiKey));
                    return new PendingEvent(config, ConfigSource.ServerSubstituted);
                }
            default:
                Log2.logWithLevel(0, KeyNames.decode(EMPTY));
                return null;
        }
    }

    /**
     * Returns EMPTY when the bundled file cannot be read, null when it is read but cannot be
     * decrypted or hashed, and otherwise a decoded prefix joined to StringUtils.hashPrefixHex of
     * the decrypted text.
     */
    static String readStoredHash() {
        byte[] data;
        try {
            data = FileUtils.readBundledFile();
        } catch (IOException e) {
            return EMPTY;
        }
        try {
            return VideoEncoder.decodeString(EMPTY).concat(StringUtils.hashPrefixHex(decryptStored(data), 32));
        } catch (Exception e) {
            ErrorHandler.logError(e, KeyNames.decode(EMPTY));
            return null;
        }
    }

    private static String decryptStored(byte[] data) throws Exception {
        // The file holds unwrapped Base64 text; it is decoded, AES-decrypted with
        // HttpRequestSender.encryptionKey, then turned into a String with the charset named by the
        // decoded label.
        byte[] decryptedConfig = AesDecryptor.decrypt(Base64.decode(data, Base64.NO_WRAP), HttpRequestSender.encryptionKey);
        return new String(decryptedConfig, KeyNames.decode(EMPTY));
    }

    /**
     * Returns null when the file is missing, decrypts to an object with no keys, conflicts with a
     * recorded valid hash, or has meta that does not match the app; decryption and JSON errors
     * propagate instead.
     */
    private static JSONObject loadStoredConfig(String receivedHash) throws Exception {
        Log2.logWithLevel(0, KeyNames.decode(EMPTY));

        byte[] data;
        try {
            data = FileUtils.readBundledFile();
        } catch (IOException e) {
            Log2.logWithLevel(0, VideoEncoder.decodeString(EMPTY));
            return null;
        }

        JSONObject result = new JSONObject(decryptStored(data));
        if (result.names() == null || result.names().length() == 0) {
            Log2.logWithLevel(0, KeyNames.decode(EMPTY));
            return null;
        }

        String validHash = Preferences.getValidFallbackHash();
        // When no valid hash has been recorded, any receivedHash is accepted.
        if (validHash != null && !validHash.equals(receivedHash)) {
            Log2.logWithLevel(0, VideoEncoder.decodeString(EMPTY));
            return null;
        }
        if (!matchesAppInfo(result)) {
            Log2.logWithLevel(0, KeyNames.decode(EMPTY));
            return null;
        }

        return result;
    }

    /**
     * Wraps the configuration with a meta block of SDK version, package name, version name and
     * version code, which matchesAppInfo compares with the running app before reuse. The saved
     * copy leaves out the listed keys.
     */
    private static JSONObject buildPayload(JSONObject config) throws JSONException, PackageManager.NameNotFoundException {
        JSONObject meta = new JSONObject();
        meta.put(VideoEncoder.decodeString(EMPTY), Appsee.sdkVersion);
        meta.put(KeyNames.decode(EMPTY), DeviceInfo.getPackageName());
        meta.put(VideoEncoder.decodeString(EMPTY), DeviceInfo.getVersionName());
        meta.put(KeyNames.decode(EMPTY), DeviceInfo.getVersionCode());
        JSONObject dataToEncrypt = JsonUtils.copyExcept(config, EMPTY, EMPTY, EMPTY, VideoEncoder.decodeString(EMPTY), KeyNames.decode(EMPTY));

        JSONObject payload = new JSONObject();
        payload.put(META_KEY, meta);
        payload.put(CONFIG_KEY, dataToEncrypt);
        return payload;
    }

    /**
     * For each token, a closed session has its working files deleted unless a second flag is set
     * and is then renamed to the name in its entry; an open session has its working files deleted
     * with true. A missing field throws JSONException, which stops the remaining tokens.
     */
    private static void trackOfflineSessions(JSONObject offlineSessions) throws JSONException {
        for (final Iterator<String> iterator = offlineSessions.keys(); iterator.hasNext(); ) {
            String tokenKey = iterator.next();
            JSONObject sessionConfig = offlineSessions.getJSONObject(tokenKey);
            Log2.logFormat(1, KeyNames.decode(EMPTY), tokenKey, sessionConfig.toString());
            String logDirPrefix = EMPTY.concat(tokenKey);
            boolean isClosed = sessionConfig.getBoolean(VideoEncoder.decodeString(EMPTY));
            if (isClosed) {
                if (!sessionConfig.getBoolean(KeyNames.decode(EMPTY))) {
                    FileUtils.deleteWorkingFiles(logDirPrefix, false);
                }
                FileUtils.renameMatching(logDirPrefix, sessionConfig.getString(VideoEncoder.decodeString(EMPTY)));
            } else {
                FileUtils.deleteWorkingFiles(logDirPrefix, true);
            }
        }
    }

    /**
     * Copies the configuration without two keys, records source as its enum ordinal and appends it
     * to the saved offline sessions, so reordering ConfigSource constants would change what stored
     * ordinals mean.
     */
    static void saveConfiguration(JSONObject offlineConfig, ConfigSource source) throws JSONException {
        JSONObject data = JsonUtils.copyExcept(offlineConfig, KeyNames.decode(EMPTY), EMPTY);
        data.put(VideoEncoder.decodeString(EMPTY), source.ordinal());
        Preferences.addOfflineSession(data);
    }

    /**
     * Any error is caught and logged together with transmitted and the configuration text, so
     * steps done before the failure stay applied.
     */
    static void applyConfiguration(boolean transmitted, JSONObject config) {
        try {
            if (config.has(SESSIONS_KEY))
                trackOfflineSessions(config.getJSONObject(SESSIONS_KEY));

            if (config.has(SERVER_HASH_KEY))
                Preferences.setValidFallbackHash(config.getString(SERVER_HASH_KEY));

            // Comes after session tracking, so session files are renamed or deleted before the
            // cache is cleared.
            if (transmitted) {
                Preferences.clearOfflineSessions();
                FileUtils.clearCache();
            }

            if (config.has(POLICY_KEY)) {
                // The policy is stored as an ordinal; a value outside the enum range throws
                // ArrayIndexOutOfBoundsException, which the catch logs, and no policy is saved.
                ConfigPolicy policy = ConfigPolicy.values()[config.getInt(POLICY_KEY)];
                if (config.has(OVERRIDE_KEY)) {
                    // Override entries replace the received values before the configuration is
                    // saved.
                    config = JsonUtils.merge(config, config.getJSONObject(OVERRIDE_KEY));
                    config.remove(OVERRIDE_KEY);
                }
                switch (policy) {
                    case OFFLINE_ONLY:
                    case OFFLINE_FIRST:
                        Preferences.setOfflineConfig(buildPayload(config));
                        break;
                    case SERVER_FIRST:
                    case DISABLED:
                        Preferences.clearOfflineConfig();
                }
                // Saved for every branch, including SERVER_FIRST and DISABLED, which
                // resolveConfiguration then handles through its fallback or default branch.
                Preferences.setOfflineConfigPolicy(policy);
            }
        } catch (Exception e) {
            ErrorHandler.logErrorFormat(e, VideoEncoder.decodeString(EMPTY), transmitted, config.toString());
        }
    }

    /**
     * All four meta values must match exactly. A missing field or other error gives false: a
     * package lookup failure is logged at level 2, and other errors are reported to ErrorHandler.
     */
    private static boolean matchesAppInfo(JSONObject offlineObj) {
        try {
            JSONObject meta = offlineObj.getJSONObject(META_KEY);
            String storedSdkVersion = meta.getString(KeyNames.decode(EMPTY));
            String storedVersionName = meta.getString(VideoEncoder.decodeString(EMPTY));
            String storedVersionCode = meta.getString(KeyNames.decode(EMPTY));
            String storedPackageName = meta.getString(VideoEncoder.decodeString(EMPTY));

            if (!storedSdkVersion.equals(Appsee.sdkVersion)) return false;
            if (!storedVersionName.equals(DeviceInfo.getVersionName())) return false;
            if (!storedVersionCode.equals(String.valueOf(DeviceInfo.getVersionCode()))) return false;
            if (!storedPackageName.equals(DeviceInfo.getPackageName())) return false;
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log2.logWithLevel(2, KeyNames.decode(EMPTY));
        } catch (Exception e) {
            ErrorHandler.logError(e, VideoEncoder.decodeString(EMPTY));
        }
        return false;
    }
}
