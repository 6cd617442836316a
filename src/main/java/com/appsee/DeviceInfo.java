/*
 * Static helpers that report build, package, locale, memory, network and display facts about the
 * running device. Most values are read on first use and cached in static fields, with null or a
 * zero density marking an unread value. Display sizes come from two readings, the Display metrics
 * and the real size, with width and height swapped when the rotation is landscape. isTablet and
 * displayDimensionsDiffer read the DisplayCache once and keep the answer.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo {
    private static String osRelease;
    private static String versionName;
    private static int versionCode;
    private static String packageName;
    private static String locale;
    private static final DisplayCache displayCache;
    /**
     * These two buffers are shared by every display read, so each result is copied into a
     * Dimension before the buffer is filled again.
     */
    private static final Point reusablePoint;
    private static final DisplayMetrics reusableMetrics;
    private static String manufacturer;
    /**
     * Each checked flag records that its paired answer has been computed, so the first call
     * decides it for the life of the process.
     */
    private static boolean tabletChecked;
    private static boolean dimensionsChecked;
    private static boolean tablet;
    private static boolean dimensionsDiffer;
    /**
     * Zero marks the density as not yet loaded; loadDensity fills it and densityDpi together.
     */
    private static float density;
    private static int densityDpi;

    static {
        DeviceInfo.density = 0.0f;
        DeviceInfo.densityDpi = 0;
        displayCache = new DisplayCache();
        reusablePoint = new Point();
        reusableMetrics = new DisplayMetrics();
    }

    /**
     * A tablet needs both dimensions of at least 600 dp. For example, 1200x1920 px at density 2.0
     * is 600x960 dp and counts as a tablet, while 1080x1920 at 3.0 is 360x640 dp and does not. The
     * flag is set before measuring, so if getDimensions throws, the answer stays false and is not
     * retried.
     */
    static synchronized boolean isTablet() {
        if (!DeviceInfo.tabletChecked) {
            DeviceInfo.tabletChecked = true;
            final Dimension d = getCache().getDimensions(true);
            DeviceInfo.tablet = (toDp(d.getWidth()) >= 600.0f && toDp(d.getHeight()) >= 600.0f);
        }
        return DeviceInfo.tablet;
    }

    public static String getManufacturer() {
        if (DeviceInfo.manufacturer == null) {
            DeviceInfo.manufacturer = Build.MANUFACTURER;
        }
        return DeviceInfo.manufacturer;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The SDK level is logged only on the first call, when the release string is cached.
     */
    public static String getOsVersion() {
        if (DeviceInfo.osRelease == null) {
            DeviceInfo.osRelease = Build.VERSION.RELEASE;
            Log2.logFormat(1, ParamKeys.unscramble(""), Build.VERSION.SDK_INT);
        }
        return DeviceInfo.osRelease;
    }

    public static String getVersionName() throws PackageManager.NameNotFoundException {
        loadPackageInfo();
        return DeviceInfo.versionName;
    }

    /**
     * A blank name is cached as the empty string so it is not fetched again.
     */
    public static String getPackageName() {
        if (DeviceInfo.packageName == null) {
            DeviceInfo.packageName = ApplicationHolder.getApplication().getPackageName();
            if (StringUtils.isBlank(DeviceInfo.packageName)) {
                DeviceInfo.packageName = "";
            }
        }
        return DeviceInfo.packageName;
    }

    public static int getVersionCode() throws PackageManager.NameNotFoundException {
        loadPackageInfo();
        return DeviceInfo.versionCode;
    }

    public static String getBuildIncremental() {
        return Build.VERSION.INCREMENTAL;
    }

    /**
     * Milliseconds since boot, counting deep sleep, so wall-clock changes do not affect it.
     */
    static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * versionName doubles as the loaded marker for both fields, so getVersionName and
     * getVersionCode share one package lookup. A blank name becomes the empty string for the same
     * reason. NameNotFoundException, thrown by the lookup or for a null result, reaches the caller
     * and leaves nothing cached.
     */
    private static void loadPackageInfo() throws PackageManager.NameNotFoundException {
        if (DeviceInfo.versionName == null) {
            final Context context = ApplicationHolder.getApplication();
            final PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pinfo == null) {
                throw new PackageManager.NameNotFoundException(ParamKeys.unscramble(""));
            }
            DeviceInfo.versionName = pinfo.versionName;
            DeviceInfo.versionCode = pinfo.versionCode;
            if (StringUtils.isBlank(DeviceInfo.versionName)) {
                DeviceInfo.versionName = "";
            }
        }
    }

    private static void loadDensity() {
        if (DeviceInfo.density == 0.0f) {
            DeviceInfo.density = ApplicationHolder.getApplication().getResources().getDisplayMetrics().density;
            DeviceInfo.densityDpi = ApplicationHolder.getApplication().getResources().getDisplayMetrics().densityDpi;
        }
    }

    /**
     * Measures use of the heap the runtime has currently claimed, not of its maximum. For example,
     * totalMemory of 64 MB with 16 MB free gives (1 - 0.25) * 100 = 75. Any exception leaves -1.
     */
    static float getUsedMemoryPercent() {
        float percentMemUse = -1.0f;
        try {
            final Runtime info = Runtime.getRuntime();
            final float totalMemory = info.totalMemory();
            final float freeMemory = info.freeMemory();
            percentMemUse = (1.0f - freeMemory / totalMemory) * 100.0f;
        } catch (Exception ex) {
        }
        return percentMemUse;
    }

    public static float getFontScale() {
        return ApplicationHolder.getApplication().getResources().getConfiguration().fontScale;
    }

    static DisplayCache getCache() {
        return DeviceInfo.displayCache;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Divides by the cached density, so 1080 px at density 3.0 is 360 dp.
     */
    static float toDp(final float pixels) {
        loadDensity();
        return pixels / DeviceInfo.density;
    }

    private static void readMetrics(final Dimension retMetrics, final Display display, final boolean swapWH) {
        display.getMetrics(DeviceInfo.reusableMetrics);
        retMetrics.setWidthHeight(DeviceInfo.reusableMetrics.widthPixels, DeviceInfo.reusableMetrics.heightPixels);
        // On API 11 and 12 only, the pixel size of a resource dimension is subtracted from the
        // height. The second resource is tried only when the first is missing or has zero size.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1) {
            final Resources resources = ApplicationHolder.getApplication().getResources();
            final int statusBarHeightResourceId = resources.getIdentifier(TwoPointerGestureDetector.decodeString(""), ParamKeys.unscramble(""), TwoPointerGestureDetector.decodeString(""));
            if (statusBarHeightResourceId > 0 && resources.getDimensionPixelSize(statusBarHeightResourceId) > 0) {
                retMetrics.setHeight(retMetrics.getHeight() - resources.getDimensionPixelSize(statusBarHeightResourceId));
            } else {
                final int androidFunctionBarResId = resources.getIdentifier(ParamKeys.unscramble(""), TwoPointerGestureDetector.decodeString(""), ParamKeys.unscramble(""));
                if (androidFunctionBarResId > 0 && resources.getDimensionPixelSize(androidFunctionBarResId) > 0) {
                    retMetrics.setHeight(retMetrics.getHeight() - resources.getDimensionPixelSize(androidFunctionBarResId));
                }
            }
        }
        // In landscape the values are exchanged, so a 1920x1080 reading is stored as 1080x1920.
        if (swapWH) {
            retMetrics.setWidthHeight(retMetrics.getHeight(), retMetrics.getWidth());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void readRealSize(final Dimension retSize, final Display display, final boolean swapWH) {
        // API 17 and later read the full size directly. API 12 to 16 call two Display methods by
        // reflection and store 0x0 if either call fails. Older releases use getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(DeviceInfo.reusablePoint);
            retSize.setWidthHeight(DeviceInfo.reusablePoint.x, DeviceInfo.reusablePoint.y);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                final Method getWidthMethod = Display.class.getMethod(TwoPointerGestureDetector.decodeString(""));
                final Method getHeightMethod = Display.class.getMethod(ParamKeys.unscramble(""));
                final int width = (Integer) getWidthMethod.invoke(display);
                final int height = (Integer) getHeightMethod.invoke(display);
                retSize.setWidthHeight(width, height);
            } catch (Exception ex) {
                retSize.setWidthHeight(0, 0);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            try {
                final Method getWidthMethod = Display.class.getMethod(TwoPointerGestureDetector.decodeString(""));
                final Method getHeightMethod = Display.class.getMethod(ParamKeys.unscramble(""));
                final int width = (Integer) getWidthMethod.invoke(display);
                final int height = (Integer) getHeightMethod.invoke(display);
                retSize.setWidthHeight(width, height);
            } catch (Exception ex) {
                retSize.setWidthHeight(0, 0);
            }
        } else {
            retSize.setWidthHeight(display.getWidth(), display.getHeight());
        }
        // Swapped the same way as in readMetrics; a 0x0 failure stays 0x0.
        if (swapWH) {
            retSize.setWidthHeight(retSize.getHeight(), retSize.getWidth());
        }
    }

    /**
     * Index 0 always receives the metrics size and index 1 the real size, so the array needs at
     * least two entries, and both readings use the same landscape decision.
     */
    private static void updateDimensions(final Dimension[] itemsToFill, final Display display, final Rotation rotation) {
        final boolean isLandscape = isLandscape(rotation);
        readMetrics(itemsToFill[0], display, isLandscape);
        readRealSize(itemsToFill[1], display, isLandscape);
    }

    private static void measureDisplayDimensions(final Dimension[] itemsToFill, final Display display, final Rotation rotation) {
        updateDimensions(itemsToFill, display, rotation);
        // Measure again, at most three more times, while either ratio is above 1
        for (int i = 3; i-- > 0 && (itemsToFill[0].getRatio() > 1.0 || itemsToFill[1].getRatio() > 1.0); updateDimensions(itemsToFill, display, rotation)) {
            Log2.log(1, TwoPointerGestureDetector.decodeString(""));
            // Each retry logs, waits 100 ms, then re-measures both entries. An interrupt only cuts
            // the wait short and is not rethrown.
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Compares the two entries of the cache's pair once and keeps the result; as in isTablet, the
     * flag is set before the lookup.
     */
    public static synchronized boolean displayDimensionsDiffer() {
        if (!DeviceInfo.dimensionsChecked) {
            DeviceInfo.dimensionsChecked = true;
            final DisplayCache cache = getCache();
            final Dimension[] dimensionPair = cache.getDimensionPair(true);
            DeviceInfo.dimensionsDiffer = !dimensionPair[0].equals(dimensionPair[1]);
        }
        return DeviceInfo.dimensionsDiffer;
    }

    static Display getDisplay() {
        WindowManager windowManager = null;
        // When background use is allowed, the top activity's window manager is preferred. If there
        // is none, or the lookup throws, the application's service cast to WindowManager is used
        // instead.
        if (SettingsManager.getInstance().isAllowBackground()) {
            try {
                final ActivityHolder currentRoot = ViewTree.getInstance().getTopRoot();
                if (currentRoot != null && currentRoot.getActivity() != null) {
                    windowManager = currentRoot.getActivity().getWindowManager();
                }
            } catch (Exception e) {
                ErrorHandler.logError(e, TwoPointerGestureDetector.decodeString(""));
            }
        }
        if (windowManager == null) {
            windowManager = (WindowManager) ApplicationHolder.getApplication().getSystemService(ParamKeys.unscramble(""));
        }
        return windowManager.getDefaultDisplay();
    }

    static Rotation getOrientation(final Display display) {
        Rotation rotation = Rotation.UNKNOWN;
        boolean landscape = false;
        // Landscape means width greater than height. The values come from getWidth and getHeight
        // while gesture recording is on, and otherwise from the real size, where a failed 0x0 read
        // counts as portrait.
        if (SettingsManager.getInstance().isGestureRecording()) {
            landscape = (display.getWidth() > display.getHeight());
        } else {
            final Dimension dim = new Dimension();
            readRealSize(dim, display, false);
            landscape = (dim.getWidth() > dim.getHeight());
        }
        // The rotation then picks the variant. A device whose natural screen is portrait reads as
        // landscape at ROTATION_90 and gives LANDSCAPE. One whose natural screen is landscape
        // reads as portrait at ROTATION_90 and gives REVERSE_PORTRAIT. Any other rotation value
        // leaves UNKNOWN.
        switch (display.getRotation()) {
            case Surface.ROTATION_0: {
                rotation = (landscape ? Rotation.LANDSCAPE : Rotation.PORTRAIT);
                break;
            }
            case Surface.ROTATION_90: {
                rotation = (landscape ? Rotation.LANDSCAPE : Rotation.REVERSE_PORTRAIT);
                break;
            }
            case Surface.ROTATION_180: {
                rotation = (landscape ? Rotation.REVERSE_LANDSCAPE : Rotation.REVERSE_PORTRAIT);
                break;
            }
            case Surface.ROTATION_270: {
                rotation = (landscape ? Rotation.REVERSE_LANDSCAPE : Rotation.PORTRAIT);
                break;
            }
        }
        return rotation;
    }

    public static ConnectionType getConnectionType() {
        final Context context = ApplicationHolder.getApplication();
        // Without the permission the network is not queried and the type is UNKNOWN.
        if (context.checkCallingOrSelfPermission(TwoPointerGestureDetector.decodeString("")) != PackageManager.PERMISSION_GRANTED) {
            return ConnectionType.UNKNOWN;
        }
        ConnectionType ret = ConnectionType.UNKNOWN;
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ParamKeys.unscramble(""));
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network means NONE.
        if (netInfo == null) {
            ret = ConnectionType.NONE;
        } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_WIMAX || netInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH || (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && netInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {
            ret = ConnectionType.WIFI;
        } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE || netInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN || netInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI) {
            ret = ConnectionType.CELLULAR;
        }
        // A network that exists but is not connected is NONE whatever its type, overriding the
        // choices above.
        if (netInfo != null && !netInfo.isConnected()) {
            ret = ConnectionType.NONE;
        }
        return ret;
    }

    private static boolean isLandscape(final Rotation rotation) {
        return rotation == Rotation.LANDSCAPE || rotation == Rotation.REVERSE_LANDSCAPE;
    }

    /**
     * Codes 3, 5, 6, 8, 9 and 10 are always supported, 12 from API 9, 13 and 14 from API 11, and
     * 15 from API 13. Every other code, including 11, is not.
     */
    private static boolean isFeatureSupported(final int feature) {
        boolean isSupported = false;
        switch (feature) {
            case 1:
            case 2:
            case 4:
            case 7: {
                break;
            }
            case 3: {
                isSupported = true;
                break;
            }
            // A switch matches cases regardless of their order, so codes 5 to 10 reach their own
            // cases even though they follow default.
            default: {
                if (Build.VERSION.SDK_INT >= 8 && feature == 11) {
                    break;
                }
                if (Build.VERSION.SDK_INT >= 9 && feature == 12) {
                    isSupported = true;
                    break;
                }
                if (Build.VERSION.SDK_INT >= 11 && feature == 14) {
                    isSupported = true;
                    break;
                }
                if (Build.VERSION.SDK_INT >= 11 && feature == 13) {
                    isSupported = true;
                    break;
                }
                if (Build.VERSION.SDK_INT >= 13 && feature == 15) {
                    isSupported = true;
                    break;
                }
                break;
            }
            case 5: {
                isSupported = true;
                break;
            }
            case 6: {
                isSupported = true;
                break;
            }
            case 8: {
                isSupported = true;
                break;
            }
            case 9:
            case 10: {
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }

    @TargetApi(Build.VERSION_CODES.M)
    static JSONObject getDeviceInfo() throws JSONException {
        final JSONObject returnInfo = new JSONObject();
        // Build fields are added one by one under encoded key names. Any exception stops the
        // filling and returns the object built so far.
        try {
            returnInfo.put(TwoPointerGestureDetector.decodeString(""), Build.VERSION.CODENAME);
            // The security patch, base OS and preview SDK fields exist only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                returnInfo.put(ParamKeys.unscramble(""), Build.VERSION.SECURITY_PATCH);
                returnInfo.put(TwoPointerGestureDetector.decodeString(""), Build.VERSION.BASE_OS);
                returnInfo.put(ParamKeys.unscramble(""), Build.VERSION.PREVIEW_SDK_INT);
            }
            returnInfo.put(TwoPointerGestureDetector.decodeString(""), Build.BOARD);
            returnInfo.put(ParamKeys.unscramble(""), Build.BOOTLOADER);
            returnInfo.put(TwoPointerGestureDetector.decodeString(""), Build.BRAND);
            returnInfo.put(ParamKeys.unscramble(""), Build.CPU_ABI);
            returnInfo.put(TwoPointerGestureDetector.decodeString(""), Build.CPU_ABI2);
            returnInfo.put(ParamKeys.unscramble(""), Build.DEVICE);
            returnInfo.put(TwoPointerGestureDetector.decodeString(""), Build.DISPLAY);
            returnInfo.put(ParamKeys.unscramble(""), Build.FINGERPRINT);
            returnInfo.put(TwoPointerGestureDetector.decodeString(""), Build.HOST);
            returnInfo.put(ParamKeys.unscramble(""), Build.HARDWARE);
            returnInfo.put(TwoPointerGestureDetector.decodeString(""), Build.ID);
            returnInfo.put(ParamKeys.unscramble(""), Build.PRODUCT);
            String cp = null;
            // getRadioVersion replaces the RADIO constant from API 14.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cp = Build.getRadioVersion();
            } else {
                cp = Build.RADIO;
            }
            returnInfo.put(TwoPointerGestureDetector.decodeString(""), cp);
            returnInfo.put(ParamKeys.unscramble(""), Build.TAGS);
            returnInfo.put(TwoPointerGestureDetector.decodeString(""), Build.TIME);
            returnInfo.put(ParamKeys.unscramble(""), Build.TYPE);
            returnInfo.put(TwoPointerGestureDetector.decodeString(""), Build.USER);
            returnInfo.put(ParamKeys.unscramble(""), TwoPointerGestureDetector.decodeString(""));
            // The serial is added from API 9 and the supported ABI list from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                returnInfo.put(ParamKeys.unscramble(""), Build.SERIAL);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final JSONArray abiArray = new JSONArray();
                for (final String abi : Build.SUPPORTED_ABIS) {
                    abiArray.put(abi);
                }
                returnInfo.put(TwoPointerGestureDetector.decodeString(""), abiArray);
            }
        } catch (Exception ex) {
        }
        return returnInfo;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static boolean hasPermanentMenuKey() {
        // Releases before API 14 are reported as always having a menu key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return ViewConfiguration.get(ApplicationHolder.getApplication()).hasPermanentMenuKey();
        }
        return true;
    }

    static int getDensityDpi() {
        loadDensity();
        return DeviceInfo.densityDpi;
    }

    public static String getLocale() {
        // Formatted from language and country once, so later changes to the configuration's locale
        // are not picked up.
        if (DeviceInfo.locale == null) {
            final Configuration config = ApplicationHolder.getApplication().getResources().getConfiguration();
            final Locale lc = config.locale;
            DeviceInfo.locale = String.format(TwoPointerGestureDetector.decodeString(""), lc.getLanguage(), lc.getCountry());
        }
        return DeviceInfo.locale;
    }
}
