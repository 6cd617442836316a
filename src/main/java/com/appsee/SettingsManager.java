/*
 * Holds the configuration the server sends as one shared instance and turns it into typed fields
 * that the getters expose. The constructor runs applyConfig on an empty JSON object, so every
 * field starts at the default named there. updateConfig then stores the raw JSON, makes a working
 * copy, builds per-group lookup lists, endpoints and rules, and applies the values.
 * applyGroupOverrides, which updateConfig calls with the current screen's name, writes the values
 * of keys tagged with a group over their base keys and applies them again. Both paths hold the
 * same lock, so config, cachedSettings and overriddenKeys change together.
 */
package com.appsee;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds the configuration data sent by the server.
 * You can use its property values to determine the current app configuration.
 */
class SettingsManager {
    static final String nameSeparator = "";
    static final String keySeparator = "";
    static final String valueSeparator = "";
    static final String defaultSuffix = "";
    private static final String logTag = "";

    /**
     * Created lazily by getInstance and kept at class level, so every caller shares the same
     * settings.
     */
    private static SettingsManager instance;

    private SdkMode uploadMode;
    private int rectStableDelay;
    private String currentSessionId;
    private boolean bugReports;
    private boolean reportErrors;
    private boolean recordScreens;
    private boolean recordVideo;
    private boolean recordGestures;
    private boolean recordLocation;
    private boolean optInPush;
    private int themeColor;
    private boolean useCompression;
    private boolean encryptUploads;
    private boolean logUploads;
    private boolean secureUpload;
    private boolean anonymousMode;
    private boolean autoSend;
    private boolean recordAudio;
    private boolean promptOnStart;
    private boolean dropOnFailure;
    private boolean networkCheck;
    private boolean uploadOnWifi;
    private boolean dataCollection;
    private boolean sessionTracking;
    private boolean privacyMode;
    private boolean trackNetwork;
    private boolean compressLogs;
    private boolean stripPii;
    private int videoBitrateKbps;
    private int maxEvents;
    private int videoWidth;
    private double uploadRatio;
    private boolean replayEnabled;
    private boolean rotateLogs;
    private boolean debugLogs;
    private boolean gpsEnabled;
    private boolean cellularUpload;
    private boolean orderFilesDescending;
    private int retryCount;
    private boolean logEnabled;
    private int maxRetriesPerEvent;
    private boolean retryFailed;
    private boolean debugMode;
    private boolean sendAnalytics;
    private boolean strictMode;
    private int sampleInterval;
    private int uploadTimeout;
    private double webViewMinAreaRatio;
    private int unresponsiveThreshold;
    private int uploadRetries;
    private int uploadRetryDelaySeconds;
    private String clientId;
    private boolean ignoreOptOut;
    private boolean autoStart;
    private boolean offline;
    private long uploadChunkSize;
    private int thumbnailSize;
    private boolean compressEvents;
    private boolean compressUploads;
    private boolean hardwareScreenshots;
    private boolean disableSdk;
    private boolean gestureRecording;
    private boolean screenRecording;
    private boolean recordUploadErrors;
    private boolean syncEnabled;
    private boolean enableCrash;
    private boolean cacheEnabled;
    private boolean allowBackground;
    private double videoFrameRate;
    private int imageQuality;
    private int maxSessionLength;
    private boolean recordTouches;
    private int maxVideoSize;
    private int videoHeight;
    private boolean uploadOnStart;
    private boolean fastMode;
    private boolean orderFilesBySize;
    /**
     * Rebuilt from the config's long bit mask on each applyConfig; a missing key gives the mask 0.
     */
    private EnumSet<FlagSet> flags;
    /**
     * 100 * 1024 gives 102400 bytes.
     */
    private final int maxFileSize = 100 * 1024;
    /**
     * Written only through setSessionId and kept apart from currentSessionId, which applyConfig
     * reads from the config.
     */
    private String sessionId;
    /**
     * Guards config, cachedSettings and overriddenKeys. Java monitors are reentrant, so
     * updateConfig can call applyGroupOverrides while it already holds this lock.
     */
    private final Object lock = new Object();
    /**
     * Raw server JSON from the latest updateConfig. It is null until the first update, and until
     * then applyGroupOverrides does nothing.
     */
    private volatile JSONObject config;
    /**
     * Working copy of config with the active group's overrides written over the base keys;
     * applyGroupOverrides passes it to applyConfig.
     */
    private volatile JSONObject cachedSettings;
    /**
     * Base keys that cachedSettings currently takes from a group override. The next
     * applyGroupOverrides uses them to restore the raw value or drop the key.
     */
    private final ArrayList<String> overriddenKeys = new ArrayList<String>();
    private List<NumberedText> ruleList;
    /**
     * Maps a group tag to a map from entry type to its values. Each value is either the string
     * from the config or a Class that addEntry resolved.
     */
    private final HashMap<String, HashMap<String, List<Object>>> groups = new HashMap<String, HashMap<String, List<Object>>>();
    /**
     * Points at the inner map of the selected group. It is null when no group is stored under the
     * default tag.
     */
    private volatile HashMap<String, List<Object>> activeCache;
    private final TimingStats groupOverrideStats = CounterRegistry.getInstance().getCounter(FramePool.xorDecode(""));
    /**
     * Null until the first updateConfig runs loadEndpoints, because the constructor doesn't load
     * endpoints.
     */
    private List<ConfigEntry> endpoints;

    private SettingsManager() {
        // Applying an empty object sets each field to its default from applyConfig. A
        // JSONException here is only logged, and the instance is still returned.
        try {
            applyConfig(new JSONObject());
        } catch (JSONException e) {
            ErrorHandler.logError(null, ViewOcclusionTracker.decodeString(""));
        }
    }

    /**
     * Synchronized so that two threads making the first call at once can't create two instances.
     */
    public static synchronized SettingsManager getInstance() {

        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    /**
     * Returns the live list for a section's tag and type, creating the tag map and the list on
     * first use so addEntry can append directly. The tag is the second piece of the split section
     * name when the name contains the marker, and the default tag otherwise.
     */
    private List<Object> getOrCreateBucket(String group, String key) {
        String tag = "";
        if (group.contains(ViewOcclusionTracker.decodeString("")))
            tag = group.split(FramePool.xorDecode(""))[1];
        if (!groups.containsKey(tag))
            groups.put(tag, new HashMap<String, List<Object>>());
        if (!groups.get(tag).containsKey(key))
            groups.get(tag).put(key, new ArrayList<Object>());
        return groups.get(tag).get(key);
    }

    /**
     * Rebuilds groups from config. Each key with the group prefix holds an array of strings; each
     * string is split into a type and a name and passed to addEntry with the key as its section. A
     * failure inside one key's array is logged and skips the rest of that key's items, but later
     * keys still load. Must run after config is set and before selectGroup, which reads the
     * result.
     */
    private void loadGroups() throws JSONException {
        SdkLog.logWithLevel(0, ViewOcclusionTracker.decodeString(""));
        groups.clear();
        Iterator<String> iterator = config.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.startsWith(FramePool.xorDecode(""))) {
                try {
                    ArrayList<String> names = JsonUtils.toList(config.getJSONArray(key));
                    for (String item : names) {
                        String[] tokens = item.split(ViewOcclusionTracker.decodeString(""));
                        // A string without the separator splits into one element, so tokens[1]
                        // throws and the catch below ends this key's items.
                        addEntry(key, tokens[0], tokens[1]);
                    }
                } catch (Exception e) {
                    ErrorHandler.logErrorFormat(e, FramePool.xorDecode(""));
                }
            }
        }

        // Starts with the default group active so getGroupValues works before any override call;
        // this is null when no default group exists. The copy below stores the same List objects,
        // so a group and the default group share every list the group inherited.
        activeCache = groups.get("");
        // Copy the default group's entries into every other group that lacks them
        if (groups.containsKey(""))
            for (String key : groups.keySet())
                if (!key.equalsIgnoreCase(""))
                    for (Map.Entry<String, List<Object>> entry : groups.get("").entrySet())
                        if (!groups.get(key).containsKey(entry.getKey()))
                            groups.get(key).put(entry.getKey(), entry.getValue());
        SdkLog.logWithLevel(0, ViewOcclusionTracker.decodeString(""));
    }

    /**
     * For the types tested here, the name is loaded as a class. If the class can't be found, the
     * string is logged and stored unchanged, so one bucket may hold both Class objects and
     * strings.
     */
    private void addEntry(String section, String type, String name) {
        Object data = name;
        if (type.equals("") || type.equals("") || type.equals(""))
            try {
                data = Class.forName(name);
            } catch (ClassNotFoundException e) {
                SdkLog.logFormat(1, ViewOcclusionTracker.decodeString(""), name, type, section);
            }
        getOrCreateBucket(section, type).add(data);
    }

    /**
     * Copies each setting from json into its field, using the second argument when the key is
     * absent; org.json's opt calls also fall back to it when a value can't be converted. The
     * constructor passes an empty object, updateConfig passes the raw config and
     * applyGroupOverrides passes cachedSettings. Every field is rewritten on each call, including
     * autoStart and offline even after they were set from outside.
     */
    private void applyConfig(JSONObject json) throws JSONException {
        // 5 * 1000 gives 5000.
        setUnresponsiveThreshold(json.optInt(FramePool.xorDecode(""), 5 * 1000));
        setRectStableDelay(json.optInt(ViewOcclusionTracker.decodeString(""), 2000));
        setPromptOnStart(json.optBoolean(FramePool.xorDecode(""), false));
        // 100 * 1024 gives 102400.
        setUploadChunkSize(json.optLong(ViewOcclusionTracker.decodeString(""), 100 * 1024));
        // The number picks an SdkMode by ordinal, and the default 1 picks the second constant. A
        // value outside the enum's range throws ArrayIndexOutOfBoundsException, which is not a
        // JSONException and passes out of updateConfig or applyGroupOverrides.
        setUploadMode(SdkMode.values()[json.optInt(FramePool.xorDecode(""), 1)]);
        setFlags(json.optLong(ViewOcclusionTracker.decodeString(""), 0));
        setReplayEnabled(json.optBoolean(FramePool.xorDecode(""), true));
        setRecordVideo(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setAnonymousMode(json.optBoolean(FramePool.xorDecode(""), false));
        setCompressEvents(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setUploadOnWifi(json.optBoolean(FramePool.xorDecode(""), true));
        setSecureUpload(json.optBoolean(ViewOcclusionTracker.decodeString(""), true));
        setLogEnabled(json.optBoolean(FramePool.xorDecode(""), false));
        setSyncEnabled(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setEnableCrash(json.optBoolean(FramePool.xorDecode(""), false));
        setRecordGestures(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setUseCompression(json.optBoolean(FramePool.xorDecode(""), false));
        setUploadOnStart(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setRecordTouches(json.optBoolean(FramePool.xorDecode(""), false));
        setRotateLogs(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setTrackNetwork(json.optBoolean(FramePool.xorDecode(""), false));
        setDropOnFailure(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setRecordScreens(json.optBoolean(FramePool.xorDecode(""), false));
        setBugReports(json.optBoolean(ViewOcclusionTracker.decodeString(""), true));
        setSendAnalytics(json.optBoolean(FramePool.xorDecode(""), true));
        setAutoSend(json.optBoolean(ViewOcclusionTracker.decodeString(""), true));
        // 50 * 1024 * 1024 gives 52428800.
        setThumbnailSize(json.optInt(FramePool.xorDecode(""), 50 * 1024 * 1024));
        setImageQuality(json.optInt(ViewOcclusionTracker.decodeString(""), 0));
        setMaxVideoSize(json.optInt(FramePool.xorDecode(""), 0));
        setMaxEvents(json.optInt(ViewOcclusionTracker.decodeString(""), 1000));
        setUploadRatio(json.optDouble(FramePool.xorDecode(""), 0.25));
        setIgnoreOptOut(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setMaxSessionLength(json.optInt(FramePool.xorDecode(""), 2000));
        setUploadTimeout(json.optInt(ViewOcclusionTracker.decodeString(""), 60000));
        setAutoStart(json.optBoolean(FramePool.xorDecode(""), false));
        setGpsEnabled(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setOffline(json.optBoolean(FramePool.xorDecode(""), false));
        setRecordAudio(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setCurrentSessionId(json.optString(FramePool.xorDecode(""), ""));
        setLogUploads(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setFastMode(json.optBoolean(FramePool.xorDecode(""), false));
        setPrivacyMode(json.optBoolean(ViewOcclusionTracker.decodeString(""), true));
        setNetworkCheck(json.optBoolean(FramePool.xorDecode(""), false));
        setRetryFailed(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setEncryptUploads(json.optBoolean(FramePool.xorDecode(""), true));
        setCellularUpload(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setReportErrors(json.optBoolean(FramePool.xorDecode(""), false));
        setDebugMode(json.optBoolean(ViewOcclusionTracker.decodeString(""), true));
        setRecordLocation(json.optBoolean(FramePool.xorDecode(""), false));
        setDebugLogs(json.optBoolean(ViewOcclusionTracker.decodeString(""), true));
        setUploadRetries(json.optInt(FramePool.xorDecode(""), 3));
        setUploadRetryDelaySeconds(json.optInt(ViewOcclusionTracker.decodeString(""), 0));
        setOptInPush(json.optBoolean(FramePool.xorDecode(""), false));
        setCompressUploads(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setCompressLogs(json.optBoolean(FramePool.xorDecode(""), true));
        setAllowBackground(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setHardwareScreenshots(json.optBoolean(FramePool.xorDecode(""), false));
        setSessionTracking(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setScreenRecording(json.optBoolean(FramePool.xorDecode(""), true));
        setDisableSdk(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setDataCollection(json.optBoolean(FramePool.xorDecode(""), false));
        setVideoBitrateKbps(json.optInt(ViewOcclusionTracker.decodeString(""), 0));
        setVideoFrameRate(json.optDouble(FramePool.xorDecode(""), 0));
        setVideoHeight(json.optInt(ViewOcclusionTracker.decodeString(""), 0));
        setVideoWidth(json.optInt(FramePool.xorDecode(""), 0));
        setSampleInterval(json.optInt(ViewOcclusionTracker.decodeString(""), 1000));
        setWebViewMinAreaRatio(json.optDouble(FramePool.xorDecode(""), 0.7));
        setOrderFilesBySize(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setOrderFilesDescending(json.optBoolean(FramePool.xorDecode(""), true));
        setStripPii(json.optBoolean(ViewOcclusionTracker.decodeString(""), true));
        setStrictMode(json.optBoolean(FramePool.xorDecode(""), false));
        setRetryCount(json.optInt(ViewOcclusionTracker.decodeString(""), 5));
        setMaxRetriesPerEvent(json.optInt(FramePool.xorDecode(""), 0));
        // 0x191919 has no alpha byte; getOpaqueColor adds a full one.
        setThemeColor(json.optInt(ViewOcclusionTracker.decodeString(""), 0x191919));
        setGestureRecording(json.optBoolean(FramePool.xorDecode(""), true));
        setCacheEnabled(json.optBoolean(ViewOcclusionTracker.decodeString(""), false));
        setRecordUploadErrors(json.optBoolean(FramePool.xorDecode(""), false));
    }

    /**
     * A blank name, or one with no loaded entries, falls back to the default group. If that group
     * is missing too, activeCache becomes null and getGroupValues returns null.
     */
    private void selectGroup(String group) {
        if (TextUtil.isBlank(group) || !groups.containsKey(group))
            group = "";
        activeCache = groups.get(group);
        SdkLog.logFormat(1, ViewOcclusionTracker.decodeString(""), group);
    }

    /**
     * Puts the group overrides into the config cache.
     *
     * @param group The group whose overrides apply.
     */
    void applyGroupOverrides(String group) throws JSONException {
        synchronized (lock) {
            // Before the first updateConfig there is nothing to override, so the call does
            // nothing.
            if (config != null) {
                SdkLog.logFormat(1, FramePool.xorDecode(""), group);
                groupOverrideStats.start();
                selectGroup(group);
                // Records whether earlier overrides exist, because undoing them requires applying
                // the settings again even if this group adds none.
                boolean isDirty = !overriddenKeys.isEmpty();
                // Clear the old overrides
                for (String key : overriddenKeys) {
                    // Restores the raw value, or drops the key when only the override created it,
                    // so the previous group's values don't stay in cachedSettings.
                    if (config.has(key))
                        cachedSettings.put(key, config.get(key));
                    else
                        cachedSettings.remove(key);
                }
                overriddenKeys.clear();
                // Cache the new overrides
                String suffix = String.format(ViewOcclusionTracker.decodeString(""), group);
                for (Iterator<String> it = config.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (key.endsWith(suffix)) {
                        // Splitting keeps only the leading base name, and the override's value is
                        // stored under that name.
                        String baseKey = key.split(FramePool.xorDecode(""))[0];
                        SdkLog.logFormat(1, ViewOcclusionTracker.decodeString(""), baseKey, group);
                        overriddenKeys.add(baseKey);
                        cachedSettings.put(baseKey, config.get(key));
                    }
                }
                // Skips applying the settings again when neither the old group nor the new one had
                // overrides. For example, moving from a group with two overridden keys to a group
                // with none still applies them again, to restore the raw values.
                if (isDirty || !overriddenKeys.isEmpty())
                    applyConfig(cachedSettings);
                // The timer runs only when config exists; updateConfig logs and resets it.
                groupOverrideStats.stop();
            }
        }
    }

    /**
     * Returns the selected group's live list for that type. It returns null when no group is
     * active or the type has no entry.
     */
    List<Object> getGroupValues(String name) {
        return this.activeCache != null ? this.activeCache.get(name) : null;
    }

    /**
     * Returns a new empty list before rules are loaded; after that it returns the internal list
     * itself, not a copy.
     */
    List<NumberedText> getRuleList() {
        return this.ruleList == null ? new ArrayList<NumberedText>() : this.ruleList;
    }

    /**
     * Replaces ruleList with one entry per key of the rules object, pairing the key text with its
     * integer. The list is reset before the null check, so a config without rules clears earlier
     * ones. A value that isn't an integer makes getInt throw a JSONException out of updateConfig.
     */
    private void loadRules() throws JSONException {
        JSONObject rules = this.config.optJSONObject(FramePool.xorDecode(""));
        this.ruleList = new ArrayList<NumberedText>();
        if (rules == null)
            return;
        for (Iterator<String> it = rules.keys(); it.hasNext(); ) {
            NumberedText rule = new NumberedText();
            rule.text = it.next();
            rule.number = rules.getInt(rule.text);
            this.ruleList.add(rule);
        }
    }

    /**
     * Updates the configration with the given JSON.
     *
     * @param json The JSON response sent by the server.
     * @throws JSONException if a parsing error occurs.
     */
    void updateConfig(JSONObject json) throws Exception {
        // A missing client id is logged but doesn't stop the update, and the previous id stays.
        if (!json.has(FramePool.xorDecode("")))
            ErrorHandler.logErrorMessage(ViewOcclusionTracker.decodeString(""));
        else {
            // The field is set first so that Preferences.saveClientId can store the new value.
            setClientId(json.getString(FramePool.xorDecode("")));
            Preferences.saveClientId();
        }
        synchronized (lock) {
            // The steps below run under the lock so that applyGroupOverrides never sees a new
            // config together with old groups or an old cache.
            this.config = json;
            // A separate copy lets overrides be written into cachedSettings and later undone from
            // config.
            cachedSettings = JsonUtils.copy(json);
            // The old override keys referred to the previous cache, which was just replaced.
            overriddenKeys.clear();
            // Groups load before the override step because applyGroupOverrides calls selectGroup,
            // which reads them.
            loadGroups();
            loadEndpoints();
            loadRules();
            // Base values are applied first; the current screen's overrides, if there are any,
            // then go on top.
            applyConfig(config);
            // When no screen is known yet, only the base values apply.
            Screen current = ScreenTracker.getInstance().getCurrentScreen();
            if (current != null)
                applyGroupOverrides(current.getName());
        }
        // Reads the new config's array; optJSONArray passes null when the key is missing.
        ClassAvailabilityCache.getInstance().load(config.optJSONArray(ViewOcclusionTracker.decodeString("")));
        // Reports the override timings gathered during this update, then resets them so that each
        // update reports only its own.
        groupOverrideStats.logStats();
        groupOverrideStats.reset();
    }

    /**
     * 0.25 unless the config or a group override gives another value.
     */
    double getUploadRatio() {
        return uploadRatio;
    }

    /**
     * Replaces the list with one ConfigEntry per object in the array and skips entries that aren't
     * objects. Missing string fields get optString's fallback, and a missing array passes null.
     */
    private void loadEndpoints() throws JSONException {
        JSONArray endpoints = this.config.optJSONArray(FramePool.xorDecode(""));
        this.endpoints = new ArrayList<ConfigEntry>();
        if (endpoints == null)
            return;
        for (int i = 0; i < endpoints.length(); i++) {
            JSONObject endpoint = endpoints.optJSONObject(i);
            if (endpoint != null)
                this.endpoints.add(new ConfigEntry(
                        endpoint.optString(ViewOcclusionTracker.decodeString("")),
                        endpoint.optString(FramePool.xorDecode("")),
                        endpoint.optJSONArray(ViewOcclusionTracker.decodeString(""))
                ));
        }
    }

    /**
     * applyConfig never reads this value, so group overrides leave it unchanged; updateConfig
     * persists it after setting it.
     */
    void setClientId(String clientId) throws JSONException {
        this.clientId = clientId;
    }

    /**
     * Only setSessionId writes this value, which is kept apart from currentSessionId.
     */
    String getSessionId() {
        return this.sessionId;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns the set itself; each applyConfig replaces it with a new set.
     */
    EnumSet<FlagSet> getFlags() {
        return this.flags;
    }

    /**
     * The second SdkMode constant unless the config sets another ordinal.
     */
    SdkMode getUploadMode() {
        return this.uploadMode;
    }

    /**
     * True by default.
     */
    boolean isDebugMode() {
        return this.debugMode;
    }

    /**
     * 5000 by default.
     */
    int getUnresponsiveThreshold() {
        return unresponsiveThreshold;
    }

    boolean isOptInPush() {
        return optInPush;
    }

    /**
     * 102400 by default.
     */
    long getUploadChunkSize() {
        return uploadChunkSize;
    }

    boolean isPromptOnStart() {
        return promptOnStart;
    }

    boolean isAllowBackground() {
        return allowBackground;
    }

    /**
     * The next applyConfig overwrites this with the config value, or with false when the key is
     * missing.
     */
    void setOffline(boolean offline) throws JSONException {
        this.offline = offline;
    }

    /**
     * Read from the config by applyConfig, unlike getSessionId.
     */
    public String getCurrentSessionId() {
        return this.currentSessionId;
    }

    int getImageQuality() {
        return imageQuality;
    }

    double getWebViewMinAreaRatio() {
        return webViewMinAreaRatio;
    }

    boolean isEncryptUploads() {
        return encryptUploads;
    }

    boolean isRetryFailed() {
        return retryFailed;
    }

    boolean isRecordGestures() {
        return recordGestures;
    }

    /**
     * Autoboxed from the primitive field, so it is never null.
     */
    Boolean isCompressLogs() {
        return compressLogs;
    }

    boolean isBugReports() {
        return bugReports;
    }

    /**
     * 5 by default.
     */
    int getRetryCount() {
        return retryCount;
    }

    boolean isGestureRecording() {
        return gestureRecording;
    }

    boolean isAnonymousMode() {
        return anonymousMode;
    }

    boolean isEnableCrash() {
        return enableCrash;
    }

    boolean isGpsEnabled() {
        return gpsEnabled;
    }

    boolean isCellularUpload() {
        return cellularUpload;
    }

    boolean isRecordTouches() {
        return recordTouches;
    }

    boolean isDataCollection() {
        return dataCollection;
    }

    int getMaxVideoSize() {
        return maxVideoSize;
    }

    boolean isIgnoreOptOut() {
        return ignoreOptOut;
    }

    boolean isLogUploads() {
        return logUploads;
    }

    int getRectStableDelay() {
        return rectStableDelay;
    }

    boolean isPrivacyMode() {
        return privacyMode;
    }

    String getClientId() {
        return clientId;
    }

    boolean isRecordAudio() {
        return recordAudio;
    }

    boolean isCompressEvents() {
        return compressEvents;
    }

    boolean isAutoSend() {
        return autoSend;
    }

    /**
     * 3 by default.
     */
    int getUploadRetries() {
        return uploadRetries;
    }

    boolean isFastMode() {
        return fastMode;
    }

    double getVideoFrameRate() {
        return videoFrameRate;
    }

    boolean isHardwareScreenshots() {
        return hardwareScreenshots;
    }

    boolean isDebugLogs() {
        return debugLogs;
    }

    boolean isUseCompression() {
        return useCompression;
    }

    boolean isReportErrors() {
        return reportErrors;
    }

    boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Builds a random UUID string, removes every occurrence of the marker string, logs the result
     * and returns it; each call gives a new value.
     */
    String generateUuid() {
        String uuid = UUID.randomUUID().toString().replace(ViewOcclusionTracker.decodeString(""), "");
        SdkLog.logFormat(2, FramePool.xorDecode(""), uuid);
        return uuid;
    }

    boolean isCompressUploads() {
        return compressUploads;
    }

    boolean isRotateLogs() {
        return rotateLogs;
    }

    int getUploadTimeout() {
        // A configured 0 becomes 60000 and 30000 stays 30000; negative values pass through
        // unchanged.
        return uploadTimeout != 0 ? uploadTimeout : 60 * 1000; // Make sure its not zero!;
    }

    /**
     * 52428800 by default.
     */
    int getThumbnailSize() {
        return thumbnailSize;
    }

    boolean isRecordLocation() {
        return recordLocation;
    }

    boolean isDisableSdk() {
        return disableSdk;
    }

    boolean isSyncEnabled() {
        return syncEnabled;
    }

    /**
     * Null before the first updateConfig; after that it returns the internal list, not a copy.
     */
    List<ConfigEntry> getEndpoints() {
        return endpoints;
    }

    /**
     * 1000 by default.
     */
    int getMaxEvents() {
        return maxEvents;
    }

    boolean isNetworkCheck() {
        return networkCheck;
    }

    boolean isReplayEnabled() {
        return replayEnabled;
    }

    int getVideoWidth() {
        return videoWidth;
    }

    /**
     * ORing with 0xff << 24 sets the top byte to 0xff whatever the field holds, so the default
     * 0x191919 gives 0xFF191919.
     */
    int getOpaqueColor() {
        return 0xff << 24 | this.themeColor;
    }

    boolean isSecureUpload() {
        return secureUpload;
    }

    /**
     * 1000 by default.
     */
    int getSampleInterval() {
        return sampleInterval;
    }

    boolean isSessionTracking() {
        return sessionTracking;
    }

    boolean isStrictMode() {
        return strictMode;
    }

    boolean isTrackNetwork() {
        return trackNetwork;
    }

    boolean isAutoStart() {
        return autoStart;
    }

    boolean isOffline() {
        return offline;
    }

    boolean isRecordVideo() {
        return recordVideo;
    }

    boolean isRecordUploadErrors() {
        return recordUploadErrors;
    }

    /**
     * 2000 by default.
     */
    int getMaxSessionLength() {
        return maxSessionLength;
    }

    boolean isDropOnFailure() {
        return dropOnFailure;
    }

    boolean isUploadOnWifi() {
        return uploadOnWifi;
    }

    boolean isUploadOnStart() {
        return uploadOnStart;
    }

    boolean isOrderFilesBySize() {
        return orderFilesBySize;
    }

    boolean isRecordScreens() {
        return recordScreens;
    }

    boolean isScreenRecording() {
        return screenRecording;
    }

    boolean isOrderFilesDescending() {
        return orderFilesDescending;
    }

    int getMaxRetriesPerEvent() {
        return maxRetriesPerEvent;
    }

    boolean isStripPii() {
        return stripPii;
    }

    int getVideoHeight() {
        return videoHeight;
    }

    int getUploadRetryDelaySeconds() {
        return uploadRetryDelaySeconds;
    }

    boolean isSendAnalytics() {
        return sendAnalytics;
    }

    int getVideoBitrateKbps() {
        return videoBitrateKbps;
    }

    boolean isCacheEnabled() {
        return cacheEnabled;
    }

    private void setRectStableDelay(int value) {
        this.rectStableDelay = value;
    }

    private void setLogEnabled(boolean value) {
        this.logEnabled = value;
    }

    private void setMaxRetriesPerEvent(int value) {
        this.maxRetriesPerEvent = value;
    }

    private void setOptInPush(boolean value) {
        this.optInPush = value;
    }

    private void setUnresponsiveThreshold(int value) {
        this.unresponsiveThreshold = value;
    }

    private void setCompressEvents(boolean value) {
        this.compressEvents = value;
    }

    private void setVideoBitrateKbps(int value) {
        this.videoBitrateKbps = value;
    }

    private void setDebugLogs(boolean value) {
        this.debugLogs = value;
    }

    private void setMaxVideoSize(int value) {
        this.maxVideoSize = value;
    }

    private void setGestureRecording(boolean value) {
        this.gestureRecording = value;
    }

    private void setScreenRecording(boolean value) {
        this.screenRecording = value;
    }

    private void setSampleInterval(int value) {
        this.sampleInterval = value;
    }

    private void setPrivacyMode(boolean value) {
        this.privacyMode = value;
    }

    private void setUploadRatio(double value) {
        this.uploadRatio = value;
    }

    private void setThemeColor(int value) {
        this.themeColor = value;
    }

    /**
     * FlagSet.fromBits runs on every apply and gives a new set each time.
     */
    private void setFlags(long value) {
        this.flags = FlagSet.fromBits(value);
    }

    private void setUploadMode(SdkMode value) {
        this.uploadMode = value;
    }

    private void setGpsEnabled(boolean value) {
        this.gpsEnabled = value;
    }

    private void setThumbnailSize(int value) {
        this.thumbnailSize = value;
    }

    private void setRecordScreens(boolean value) {
        this.recordScreens = value;
    }

    private void setMaxEvents(int value) {
        this.maxEvents = value;
    }

    private void setRecordGestures(boolean value) {
        this.recordGestures = value;
    }

    private void setMaxSessionLength(int value) {
        this.maxSessionLength = value;
    }

    private void setDebugMode(boolean value) {
        this.debugMode = value;
    }

    private void setVideoFrameRate(double value) {
        this.videoFrameRate = value;
    }

    private void setImageQuality(int value) {
        this.imageQuality = value;
    }

    private void setUploadChunkSize(long value) {
        this.uploadChunkSize = value;
    }

    private void setCurrentSessionId(String value) {
        this.currentSessionId = value;
    }

    private void setSecureUpload(boolean value) {
        this.secureUpload = value;
    }

    private void setOrderFilesDescending(boolean value) {
        this.orderFilesDescending = value;
    }

    private void setDataCollection(boolean value) {
        this.dataCollection = value;
    }

    private void setIgnoreOptOut(boolean value) {
        this.ignoreOptOut = value;
    }

    private void setSessionTracking(boolean value) {
        this.sessionTracking = value;
    }

    private void setRecordVideo(boolean value) {
        this.recordVideo = value;
    }

    private void setNetworkCheck(boolean value) {
        this.networkCheck = value;
    }

    private void setCellularUpload(boolean value) {
        this.cellularUpload = value;
    }

    private void setSyncEnabled(boolean value) {
        this.syncEnabled = value;
    }

    private void setRecordAudio(boolean value) {
        this.recordAudio = value;
    }

    private void setDropOnFailure(boolean value) {
        this.dropOnFailure = value;
    }

    private void setCacheEnabled(boolean value) {
        this.cacheEnabled = value;
    }

    private void setLogUploads(boolean value) {
        this.logUploads = value;
    }

    private void setRetryFailed(boolean value) {
        this.retryFailed = value;
    }

    private void setUploadRetries(int value) {
        this.uploadRetries = value;
    }

    private void setRotateLogs(boolean value) {
        this.rotateLogs = value;
    }

    private void setUploadRetryDelaySeconds(int value) {
        this.uploadRetryDelaySeconds = value;
    }

    private void setAllowBackground(boolean value) {
        this.allowBackground = value;
    }

    private void setHardwareScreenshots(boolean value) {
        this.hardwareScreenshots = value;
    }

    private void setStrictMode(boolean value) {
        this.strictMode = value;
    }

    private void setRetryCount(int value) {
        this.retryCount = value;
    }

    private void setCompressLogs(boolean value) {
        this.compressLogs = value;
    }

    private void setRecordTouches(boolean value) {
        this.recordTouches = value;
    }

    private void setStripPii(boolean value) {
        this.stripPii = value;
    }

    private void setRecordLocation(boolean value) {
        this.recordLocation = value;
    }

    private void setUploadOnStart(boolean value) {
        this.uploadOnStart = value;
    }

    private void setUseCompression(boolean value) {
        this.useCompression = value;
    }

    private void setUploadTimeout(int value) {
        this.uploadTimeout = value;
    }

    private void setEncryptUploads(boolean value) {
        this.encryptUploads = value;
    }

    private void setVideoWidth(int value) {
        this.videoWidth = value;
    }

    private void setReplayEnabled(boolean value) {
        this.replayEnabled = value;
    }

    private void setDisableSdk(boolean value) {
        this.disableSdk = value;
    }

    private void setWebViewMinAreaRatio(double value) {
        this.webViewMinAreaRatio = value;
    }

    private void setVideoHeight(int value) {
        this.videoHeight = value;
    }

    private void setPromptOnStart(boolean value) {
        this.promptOnStart = value;
    }

    private void setTrackNetwork(boolean value) {
        this.trackNetwork = value;
    }

    private void setBugReports(boolean value) {
        this.bugReports = value;
    }

    private void setFastMode(boolean value) {
        this.fastMode = value;
    }

    private void setRecordUploadErrors(boolean value) {
        this.recordUploadErrors = value;
    }

    private void setCompressUploads(boolean value) {
        this.compressUploads = value;
    }

    private void setAnonymousMode(boolean value) {
        this.anonymousMode = value;
    }

    private void setReportErrors(boolean value) {
        this.reportErrors = value;
    }

    private void setEnableCrash(boolean value) {
        this.enableCrash = value;
    }

    private void setSendAnalytics(boolean value) {
        this.sendAnalytics = value;
    }

    private void setAutoSend(boolean value) {
        this.autoSend = value;
    }

    private void setUploadOnWifi(boolean value) {
        this.uploadOnWifi = value;
    }

    /**
     * The next applyConfig overwrites this with the config value, or with false when the key is
     * missing.
     */
    void setAutoStart(boolean autoStart) throws JSONException {
        this.autoStart = autoStart;
    }

    private void setOrderFilesBySize(boolean value) {
        this.orderFilesBySize = value;
    }
}
