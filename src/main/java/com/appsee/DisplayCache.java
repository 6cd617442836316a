/*
 * Caches the display rotation and dimensions and reads them again only when at least 500 ms have
 * passed or a caller forces it. Each of the three timestamps tracks a different cached value.
 * refreshDimensions updates all of them, while refreshDimension and refreshRotation update only
 * part.
 */
package com.appsee;

import android.view.Display;

public class DisplayCache
{
	private static final int REFRESH_INTERVAL_MS = 500;

	/**
	 * Two entries: getDimension refreshes and returns only index 1, while refreshDimensions fills
	 * both through measureDisplayDimensions.
	 */
	private Dimension[] dimensions = new Dimension[2];
	private long lastDimensionsUpdate;
	private long lastDimensionsCheck;
	private DataEvent rotation;
	private long lastRotationCheck;

	DisplayCache()
	{
		dimensions[0] = new Dimension();
		dimensions[1] = new Dimension();
	}

	private void refreshDimension()
	{
		final Display d = DeviceInfo.getDisplay();

		rotation = DeviceInfo.getOrientation(d);

		DeviceInfo.readMetrics(dimensions[1], d, DeviceInfo.isLandscape(rotation));

		// lastDimensionsCheck is left alone, so a later getDimensions still refreshes both
		// entries.
		lastRotationCheck = lastDimensionsUpdate = DeviceInfo.getElapsedRealtime();
	}

	Dimension getDimension()
	{
         return getDimension(false);
    }

	Dimension getDimension(boolean forceCurrent)
	{
		// Example: if the last update was at 1000, a call at 1400 returns the cached value and a
		// call at 1501 reads the display again.
		if(forceCurrent || DeviceInfo.getElapsedRealtime() - lastDimensionsUpdate > REFRESH_INTERVAL_MS)
			refreshDimension();

		return dimensions[1];
	}

	public DataEvent getRotation()
	{
		return getRotation(false);
	}

	public DataEvent getRotation(boolean forceCurrent)
	{
		if(forceCurrent || DeviceInfo.getElapsedRealtime() - lastRotationCheck > REFRESH_INTERVAL_MS)
			refreshRotation();

		return rotation;
	}
	
	void refreshDimensions()
	{
		final Display d = DeviceInfo.getDisplay();

		rotation = DeviceInfo.getOrientation(d);

		DeviceInfo.measureDisplayDimensions(dimensions, d, rotation);

		// Refreshing everything also resets the rotation and single-dimension timers, so the other
		// getters use this reading for the next 500 ms.
		lastRotationCheck = lastDimensionsUpdate = lastDimensionsCheck = DeviceInfo.getElapsedRealtime();
	}

	boolean isLandscape(boolean forceCurrent)
	{
		return DeviceInfo.isLandscape(getRotation(forceCurrent));
	}

	Dimension[] getDimensions()
    {
         return getDimensions(false);
    }

    Dimension[] getDimensions(boolean forceCurrent)
	{
		if(forceCurrent || DeviceInfo.getElapsedRealtime() - lastDimensionsCheck > REFRESH_INTERVAL_MS)
			refreshDimensions();

		return dimensions;
	}

	void refreshRotation()
	{
		rotation = DeviceInfo.getOrientation(DeviceInfo.getDisplay());
		lastRotationCheck = DeviceInfo.getElapsedRealtime();
	}
}
