/*
 * Static helpers that read device facts: identifiers, the advertising id, screen size and density,
 * model names, time and time zone. The advertising id is fetched on an AsyncTask and cached in the
 * static CurrentAdId and CurrentAdStatus fields, which the no-argument getAdvertiserID reads back.
 * getDeviceIDs combines that fetch with ids saved in SDKClient's UserManager, stored as
 * colon-joined pairs in its installation and session ids. From these it chooses which id pair to
 * report and updates what is saved.
 */
package com.eltenix.core.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.eltenix.core.udid.UdidProvider;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.UserManager;
import com.eltenix.core.utils.log.CoreLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;
import java.util.TimeZone;

/**
 * The Class DeviceUtils.
 */
public class DeviceUtils {

	/** Logs tag. */
	public final static String TAG = DeviceUtils.class.getSimpleName();

	/**
	 * Capitalizes first letter of specified string.
	 *
	 * @param value the value to modify
	 * @return capitalized string
	 */
	private static String capitalizeFirst(String value) {
		// Null or empty input gives an empty string instead of throwing.
		if (value == null || value.length() == 0) return "";

		char firstLetter = value.charAt(0);

		// Only the first character changes: acme X1 becomes Acme X1, and a value that already
		// starts in upper case is returned untouched.
		if (Character.isUpperCase(firstLetter)) {
			return value;
		}
		
		return Character.toUpperCase(firstLetter) + value.substring(1);
	}

    /**
     * Variables for save state AdvertiserId
     */
    public static String CurrentAdId = null;
    /**
     * Both fields are written on the AsyncTask worker in requestAdvertisingId, and CurrentAdStatus
     * holds the limit-ad-tracking flag. A failed fetch leaves the previous values in place.
     */
    public static boolean CurrentAdStatus = false;
	
	/**
	 * Request advertising identifier.
	 *
	 * @param context the Context
	 * @param listener the listener
	 */
	private static void requestAdvertisingId(final Context context, final OnStringBoolListener listener) {
		// Below API 14 the listener gets null and false at once; with a null listener nothing
		// happens.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			try
			{
				// Looking the class up by name turns a missing Google Play Services library into
				// the ClassNotFoundException handled below, which reports null and false.
				Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                new AsyncTask<Void, Integer, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {
                        String adId = null;
                        // A cached id is reused only when a listener is present; a null listener
                        // always triggers a fresh fetch that just updates the cache.
                        if ( CurrentAdId == null || listener == null) {
                            try {
                                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                                boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                                adId = adInfo.getId();

                                CurrentAdId = adId;
                                CurrentAdStatus = isLAT;

                                // The listener runs on the AsyncTask worker thread, not the main
                                // thread, so callbacks from here must not touch views directly.
                                if (listener != null) listener.onResult(adId, isLAT);
                            } catch(Exception ex) {
                                CoreLog.e("ElteNix", "Error while get AdvertiserID : " + ex.getMessage());
                                if (listener != null) listener.onResult(null, false);
                            } catch (Error e) {
                                // Catching Error as well as Exception keeps failures such as
                                // NoClassDefFoundError inside the worker; the listener still gets
                                // null and false.
                                CoreLog.e("ElteNix", "Error while get AdvertiserID");
                                if (listener != null) listener.onResult(null, false);
                            }
                        } else {
                            listener.onResult(CurrentAdId,CurrentAdStatus);
                        }

                        return adId;
                    }
                }.execute();
			}
			catch(ClassNotFoundException ex) 
			{
                CoreLog.e("ElteNix", "AdvertisingIdClient class not found. Please connect Google Play Services to your project.");
				if (listener != null) listener.onResult(null, false);
			}
		} else if (listener != null) listener.onResult(null, false);
	}
	
	/**
	 * Gets the advertiser id.
	 *
	 * @return the last received advertising id
	 */
	public static String getAdvertiserID(){
		return CurrentAdId;
	}

    /**
	 * Gets the advertiser id.
	 *
	 * @param context the Context
	 * @param listener receives the advertising id and the limit ad tracking flag
	 */
	public static void getAdvertiserID(Context context, OnStringBoolListener listener) {
		requestAdvertisingId(context, listener);
	}

	/**
	 * Gets the android id.
	 *
	 * @param context the Context
	 * @return the android id
	 */
	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Gets the current unix time.
	 *
	 * @return the current unix time
	 */
	public static long getCurrentUnixTime() {
		// Whole seconds since the epoch; the division truncates, so 12999 ms gives 12.
		return System.currentTimeMillis() / 1000L;
	}

	/**
	 * Gets the device ids.
     *
	 * @param context the Context
	 * @param listener the listener
	 */
	public static void getDeviceIDs(final Context context, final OnStringPairListener listener) {
		// With a null listener nothing is read or fetched.
		if (listener != null) {
            String savedAdId = null;
            String savedAdIdExtra = null;
            String savedDeviceId = null;
            String savedDeviceIdExtra = null;

            final UserManager usersManager = SDKClient.getInstance().getUserManager();
			final String udid = UdidProvider.getUdid(context);
            if (usersManager != null) {
                // A saved installation id A:B gives advertising id A with extra B, and a saved
                // session id C:D gives device id C with extra D. Without a UserManager all four
                // stay null.
                String[] adIds = getSavedAdvertisingIds(usersManager);
                savedAdId = adIds[0];
                savedAdIdExtra = adIds[1];

                String[] deviceIds = getSavedDeviceIds(usersManager);
                savedDeviceId = deviceIds[0];
                savedDeviceIdExtra = deviceIds[1];
            }

            final String savedAdIdF = savedAdId;
            final String savedAdIdExtraF = savedAdIdExtra;

            final String savedDeviceIdF = savedDeviceId;
            final String savedDeviceIdExtraF = savedDeviceIdExtra;

            getAdvertiserID(context, new OnStringBoolListener() {
                @Override
                public void onResult(String advertisingID, boolean isLimitAdTrackingEnabled) {

                    // A saved advertising id takes priority and is reconciled with the current
                    // one. If ad tracking is now limited, the saved id is reported instead of the
                    // current one.
                    if (savedAdIdF != null) {
                        resolveAndSend(advertisingID, savedAdIdF, savedAdIdExtraF, listener, true, isLimitAdTrackingEnabled);
                        return;
                    }

                    // On a first run with a usable id, that id becomes the installation id and is
                    // reported with the UDID as the second value.
                    if (advertisingID != null && isLimitAdTrackingEnabled == false) {
                        if (usersManager != null) {
                            usersManager.setInstallationId(advertisingID);
                        }
                        listener.onResult(advertisingID, udid);
                        return;
                    }

                    // No usable advertising id: the UDID is reconciled with the saved device id if
                    // there is one. Otherwise it is saved as the session id and reported alone.
                    if (savedDeviceIdF != null) {
                        resolveAndSend(udid, savedDeviceIdF, savedDeviceIdExtraF, listener, false, isLimitAdTrackingEnabled);
                        return;
                    }
                    if (usersManager !=null) usersManager.setSessionId(udid);
                    listener.onResult(udid, null);
                }

                // Reconciles the current id with the saved id and its extra, reports through the
                // listener, and saves the pair currentId:savedId when the two differ.
                // isAdvertisingId is true on the advertising-id path and false on the UDID path, and it
                // picks which UserManager field is written.
                private void resolveAndSend(String currentId, String savedId, String savedIdExtra, OnStringPairListener listener, boolean isAdvertisingId, boolean isLimitAdTrackingEnabled) {
                    // If all three are null the listener is never called.
                    if (currentId == null && savedId == null && savedIdExtra == null) return;

                    // first check IDFA and its extra
                    if (savedId == null && savedIdExtra != null) {
                        savedId = savedIdExtra;
                    }

                    // fall back to the saved id when there is no current one or ad tracking is limited
                    if (currentId == null || (isAdvertisingId && isLimitAdTrackingEnabled)) {
                        // After this step currentId is non-null, because the all-null case has already
                        // returned and savedId falls back to the extra.
                        currentId = savedId;
                    }

                    // Example: saved A:B with current A reports (A, B), and saved A alone on the
                    // advertising path reports (A, UDID). Current C against saved A stores C:A and
                    // reports (C, A). The next run then sees saved C with extra A and reports (C,
                    // A) again.
                    if (currentId.equals(savedId)) // send the current id and the saved extra, if it exists
                    {
                        if (savedIdExtra != null) {
                            listener.onResult(currentId, savedIdExtra);
                        } else {
                            listener.onResult(currentId, isAdvertisingId ? udid : null);
                        }
                    } else { // send the current id and the saved id
                        String delimiter = ":";
                        String idPair = currentId + delimiter + savedId;

                        if (usersManager !=null) {
                            if (isAdvertisingId) {
                                usersManager.setInstallationId(idPair);
                            } else {
                                usersManager.setSessionId(idPair);
                            }
                        }
                        listener.onResult(currentId, savedId);
                    }
                }
                });
        }
    }

    /**
     * Gets UDID device identifier.
     *
	 * @param context the Context
     * @return the device id
     */
    public static String getDeviceId(Context context) {
        return UdidProvider.getUdid(context);
    }

    /**
     * Gets the device name.
     *
     * @return the device name
     */
    public static String getDeviceName() {
        String manufacturer = getManufacturer();
        String model = getModel();

        // The check is case-sensitive: manufacturer acme with model acme X1 gives Acme X1, but
        // model Acme X1 gives Acme Acme X1.
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        }

        return capitalizeFirst(manufacturer) + " " + model;
    }

	/**
	 * Gets the device orientation.
	 *
	 * @param context the Context
	 * @return the device orientation
	 */
	public static int getDeviceOrientation(Context context) {
		return  context.getResources().getConfiguration().orientation;
	}

	/**
	 * Gets the manufacturer.
	 *
	 * @return the manufacturer
	 */
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * Gets the model.
	 *
	 * @return the model
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * Gets the real screen resolution.
	 *
	 * @param context the Context
	 * @return the real screen resolution
	 */
	public static Point getRealScreenResolution(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		DisplayMetrics realMetrics = new DisplayMetrics();
		display.getMetrics(realMetrics);

		return new Point(realMetrics.widthPixels, realMetrics.heightPixels);
	}

	/**
	 * Gets the saved advertising ids.
	 *
	 * @return the advertising ids
	 */
	public static String[] getSavedAdvertisingIds(UserManager usersManager) {
		String installationId = usersManager.getInstallationId();

		if (installationId != null) {
			// String.split drops trailing empty strings, so A: yields A with a null extra, and
			// anything after a second colon is ignored.
			String[] ids = installationId.split(":");
			return new String[] {
					ids.length > 0 ? ids[0] : null,
					ids.length > 1 ? ids[1] : null
			};
		}

		return new String[] { null, null };
	}

    /**
     * Gets the saved device ids.
     *
     * @return the device ids
     */
    public static String[] getSavedDeviceIds(UserManager usersManager) {
        // Same split as getSavedAdvertisingIds, applied to the session id; the second element is
        // returned as the extra.
        String extra = null;
        String deviceId = null;
        String sessionId = usersManager.getSessionId();
        if (sessionId != null) {
            String delimiter = ":";
            String[] ids = sessionId.split(delimiter);
            if(ids.length>0)
                deviceId = ids[0];
            if(ids.length>1)
                extra = ids[1];
        }

        return new String[]{deviceId, extra};
    }

	/**
	 * Gets the scaled density.
	 *
	 * @param context the Context
	 * @return the scaled density
	 */
	public static float getScaledDensity(Context context) {
		return context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Gets the screen density dpi.
	 *
	 * @param context the Context
	 * @return the screen density dpi
	 */
	public static int getScreenDpi(Context context) {
		// density is relative to 160 dpi, so 2.75 gives 440; the cast drops any fraction.
		return (int)(context.getResources().getDisplayMetrics().density * 160);
	}

	/**
	 * Gets the screen size in inches.
     *
	 * @param context the Context
	 * @return the screen size in inches
	 */
	public static double getScreenInches(Context context) {
		Point resolution = getScreenResolution(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		// Width and height are turned into inches with the per-axis dpi, then the diagonal is
		// taken. For example, 1080 by 1920 at 440 dpi is about 2.45 by 4.36 inches, giving about
		// 5.007 before MathUtils.roundTo with 2.
		double x = (double)resolution.x / (double)metrics.xdpi;
		double y = (double)resolution.y / (double)metrics.ydpi;

		return MathUtils.roundTo(Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)), 2);
	}

    /**
     * Gets the current screen resolution.
     *
     * @param context the Context
     * @return the screen resolution
     */
    @SuppressWarnings("deprecation")
    public static Point getScreenResolution(Context context) {
    	WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point dimensions = null;

        // getRealSize exists from API 17 and reports the full display without subtracting system
        // decorations; older versions use getRealScreenResolution instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dimensions = new Point();
            display.getRealSize(dimensions);
        } else {
        	dimensions = getRealScreenResolution(context);
        }

        return dimensions;
    }
    
    /**
     * Gets the current screen resolution sorted by long side.
     *
     * @param context the Context
     * @return the screen resolution
     */
    @SuppressWarnings("deprecation")
    public static Point getScreenResolutionSorted(Context context) {
    	Point dimensions = getScreenResolution(context);
        // Puts the long side in x whatever the orientation, so 1080 by 1920 and 1920 by 1080 both
        // give 1920 by 1080.
        return new Point( Math.max(dimensions.x, dimensions.y), Math.min(dimensions.x, dimensions.y));
    }

	/**
	 * Gets the serial id.
	 *
	 * @return the serial id
	 */
	public static String getSerialId() {
		return Build.SERIAL;
	}

	/**
	 * Gets the time zone offset.
	 *
	 * @return the time zone offset
	 */
	public static int getTimeZoneOffset() {
		// Offset at the current instant in seconds, so daylight saving is included; UTC+3 gives
		// 10800.
		return TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
	}

}
