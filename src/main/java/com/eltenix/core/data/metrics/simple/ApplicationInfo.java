/*
 * Facts about the host app sent when a user is set: its package, its version name and the SDK
 * version.
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.MetricConsts;
import com.eltenix.core.utils.AppUtils;

public final class ApplicationInfo extends Metric {
    private static final long serialVersionUID = 1L;

    public ApplicationInfo(Context context) {
        super("Application Info", MetricConsts.ApplicationInfo);
        addParameter("package", context.getPackageName());
        addParameter("appVersion", AppUtils.getAppVersion(context));
        addParameter("sdkVersion", ElteNix.getSdkVersion());
    }
}
