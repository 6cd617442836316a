/*
 * Mutable pair of an upload result and its policy settings store, plus a fixed policy name.
 */
package com.appsee;

class UploadPolicyHolder {
    final static String policyName = "VideoUploadPolicy";

    SettingsStore policy;
    UploadResult status;

    UploadPolicyHolder(final UploadResult status, final SettingsStore policy) {
        this.status = status;
        this.policy = policy;
    }
}
