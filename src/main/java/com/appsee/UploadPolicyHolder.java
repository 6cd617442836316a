package com.appsee;

class UploadPolicyHolder {
    final static String policyName = "VideoUploadPolicy";

    SettingsStore settings;
    ConfigStore config;

    UploadPolicyHolder(final ConfigStore configStore, final SettingsStore settingsStore) {
        config = configStore;
        settings = settingsStore;
    }
}
