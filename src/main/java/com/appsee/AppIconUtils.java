package com.appsee;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Retrieves app icon drawables.
 */
class AppIconUtils
{
	/**
	 * Retrieves icon drawable.
	 */
	public static Drawable getAppIcon()
	{
		Context applicationContext = ApplicationHolder.getApplication();
		return applicationContext.getApplicationInfo().loadIcon(applicationContext.getPackageManager());
	}

	/**
	 * Decodes a string by XOR-ing every character with 6.
	 */
	public static String decode(String s)
	{
		char[] chars = new char[s.length()];
		for (int i = chars.length - 1; i >= 0; i--)
		{
			chars[i] = (char) (s.charAt(i) ^ 6);
		}
		return new String(chars);
	}
	
	/**
	 * Retrieves the default <code>sym_def_app_icon</code> at the launcher large icon density.
	 * If drawable can't be retrieved, <code>null</code> will be returned.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	private static Drawable getDefaultIcon() 
	{
		Context applicationContext = ApplicationHolder.getApplication();
		Drawable drawable = null;	
	    try 
	    {		    	
	    	int density = ((ActivityManager) applicationContext.getSystemService(TwoPointerGestureDetector.decodeString(""))).getLauncherLargeIconDensity();	    		
	    	drawable = Resources.getSystem().getDrawableForDensity(android.R.mipmap.sym_def_app_icon, density);	    			
	    } 
	    catch (Resources.NotFoundException ex) 
	    {
	    	ErrorLogger.logError(ex, TimingStats.decode(""));
	    	drawable = null;
	    }
    	
	    return drawable;
	}	
}
