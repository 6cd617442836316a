/*
 * The id a user is known by and the Unix time the user was first seen (0 for the anonymous user).
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.MetricConsts;

public final class UserInfo extends Metric {
    private static final long serialVersionUID = 1L;

    public UserInfo(Context context, String userId, long firstSeen) {
        super("User Info", MetricConsts.UserInfo);
        addParameter("userId", userId);
        addParameter("firstSeen", firstSeen);
    }
}
