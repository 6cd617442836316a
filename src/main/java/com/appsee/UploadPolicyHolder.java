package com.appsee;

class UploadPolicyHolder {
    final static String policyName = "VideoUploadPolicy";

    SettingsStore settings;
    UploadResult config;

    UploadPolicyHolder(final UploadResult configStore, final SettingsStore settingsStore) {
        config = configStore;
        settings = settingsStore;
    }
}
