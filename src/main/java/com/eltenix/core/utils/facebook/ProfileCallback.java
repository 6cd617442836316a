/*
 * Receives the Graph API profile JSON produced by ProfileFetcher.
 */
package com.eltenix.core.utils.facebook;

import org.json.JSONObject;

public interface ProfileCallback {
    void onUserInfo(JSONObject object);
}
