/*
 * Returns one identifier kept in a private file named store_for_udid. It reads the app's own file
 * first, then the same relative path under each installed app's data directory, and makes a random
 * UUID only when both fail. The result is written back to the app's own file, so later calls take
 * the first branch.
 */
package com.eltenix.core.udid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.eltenix.core.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class UdidProvider {

	public final static String TAG = UdidProvider.class.getSimpleName();

	public static String getUdid(Context context) {
		String udid = loadFromFile(context, "store_for_udid");
		if (udid == null) {
			udid = searchOtherAppsFile(context, "store_for_udid");
			if (udid == null) {
				udid = UUID.randomUUID().toString();
			}

			// The value is saved even when it was copied from another app, so the next call finds
			// it locally.
			IOUtils.saveString(context, "store_for_udid", udid);
		}
		return udid;
	}

	// Loading string from private storage
	private static String loadFromFile(Context ctx, String fileName) {
		File fileStreamPath = ctx.getFileStreamPath(fileName);
		if (fileStreamPath.exists()) {
			return IOUtils.loadString(fileStreamPath);
		}
		return null;
	}

	// Looking in other apps to take udid from existing storages
	private static String searchOtherAppsFile(Context context, String fileName) {
		File fileStreamPath = context.getFileStreamPath(fileName);

		try {
			ApplicationInfo currentApp = null;
			PackageManager pm = context.getPackageManager();
			try {
				currentApp = pm.getApplicationInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

			String absolutePath = fileStreamPath.getCanonicalPath();
			if (currentApp == null || !absolutePath.startsWith(currentApp.dataDir)) {
				return null;
			}

			// Example: with dataDir D and canonical path D/files/store_for_udid, relativePath is
			// /files/store_for_udid, which is appended to each app's dataDir.
			String relativePath = absolutePath.substring(currentApp.dataDir.length());

			List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(0);
			for (ApplicationInfo info : applicationInfos) {
				File fi = new File(info.dataDir, relativePath);
				if (fi.exists()) {
					// the file found is read in the finally block
					fileStreamPath = fi;
					break;
				}
			}
			// The return in the finally block always replaces this null, even after an
			// IOException. It reads the matched file, or the app's own path if nothing matched.
			return null;
		} catch (IOException ioe) {
            ioe.printStackTrace();
			return null;
		} finally {
			if (fileStreamPath.exists()) {
				return IOUtils.loadString(fileStreamPath);
			}
			return null;
		}
	}

}
