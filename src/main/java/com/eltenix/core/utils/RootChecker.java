/*
 * Checks heuristically whether the device is rooted. Any one of three signs is enough: build tags
 * that contain "test-keys", a Superuser.apk file under /system/app, or a non-null result from
 * SuBinaryChecker. isRooted evaluates them left to right and stops at the first true.
 */
package com.eltenix.core.utils;

import android.os.Build;

import java.io.File;

public class RootChecker {
    private static String TAG = RootChecker.class.getName() ;

    public boolean isRooted() {
        return hasTestKeys() || hasSuperuserApk() || hasSuBinary();
    }

    public boolean hasTestKeys() {
        final String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    public boolean hasSuperuserApk() {
        boolean result = false;

        // Any exception while checking the file, such as a SecurityException, counts as the file
        // being absent.
        try{
        File f = new File("/system/app/Superuser.apk");
        result = f.exists();
        } catch (Exception e) {
        }

        return result;
    }

    public boolean hasSuBinary() { 
        SuBinaryChecker sucb = new SuBinaryChecker() ;
        String su_results = sucb.execute(SuBinaryChecker.CheckType.check_su_binary) ;
        // Any non-null result, even an empty string, counts as root.
        if (su_results == null)
        {
            return false ;
        }
        return true ;
    }

}
