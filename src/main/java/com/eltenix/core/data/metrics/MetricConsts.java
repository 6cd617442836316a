/*
 * Two-letter codes passed as the code of Metric subclasses, such as the People and Referral
 * events. fastSendMetrics groups the codes for which Metric.isFastSend returns true. Every other
 * code returns false, including the two banner codes declared after the array.
 */
package com.eltenix.core.data.metrics;

public class MetricConsts {
    public static final String Install = "it";
    public static final String Referral = "rf";

    public static final String UserInfo = "ui";
    public static final String SocialConnect = "sc";
    public static final String SocialPost = "sp";
    public static final String People = "pl";
    public static final String FacebookInfo = "fb";
    public static final String ApplicationsList = "al";

    public static final String DeviceInfo = "di";
    public static final String Location = "cr";
    public static final String Cheater = "ch";

    public static final String GameSession = "gs";
    public static final String RealPayment = "rp";
    public static final String InGamePurchase = "ip";
    public static final String CurrencyAccrual = "ca";
    public static final String ProgressionEvent = "pe";
    public static final String CustomEvent = "ce";
    public static final String Tutorial = "tr";

    public static final String SelfInfo = "si";
    public static final String ApplicationInfo = "ai";
    public static final String Gender = "gr";
    public static final String Age = "ag";

    public static final String PushToken = "pt";
    public static final String PushReceived = "pr";
    public static final String PushOpened = "po";

    /**
     * Each entry is matched with equals against a metric's code, so order here has no effect.
     * Adding a code to this array is enough to make isFastSend return true for metrics with that
     * code.
     */
    public static final String[] fastSendMetrics = new String[]{
            MetricConsts.RealPayment,
            MetricConsts.GameSession,
            MetricConsts.PushOpened,
            MetricConsts.PushReceived,
            MetricConsts.PushToken
    };

    public static final String BannerClick = "bc";
    public static final String BannerShow = "bs";
}
