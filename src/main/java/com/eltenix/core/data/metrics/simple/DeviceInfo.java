/*
 * Facts about the device sent when a user is set: its name, maker and model, the OS version, the
 * screen size in pixels, dpi and inches, and the time zone offset in seconds.
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.MetricConsts;
import com.eltenix.core.utils.DeviceUtils;

public final class DeviceInfo extends Metric {
    private static final long serialVersionUID = 1L;

    public DeviceInfo(Context context) {
        super("Device Info", MetricConsts.DeviceInfo);
        Point resolution = DeviceUtils.getScreenResolutionSorted(context);
        addParameter("deviceName", DeviceUtils.getDeviceName());
        addParameter("manufacturer", DeviceUtils.getManufacturer());
        addParameter("model", DeviceUtils.getModel());
        addParameter("osVersion", Build.VERSION.RELEASE);
        addParameter("screenWidth", resolution.x);
        addParameter("screenHeight", resolution.y);
        addParameter("screenDpi", DeviceUtils.getScreenDpi(context));
        addParameter("screenInches", DeviceUtils.getScreenInches(context));
        addParameter("timeZoneOffset", DeviceUtils.getTimeZoneOffset());
    }
}
