/*
 * Gives the ODIN-1 identifier: the lowercase hex SHA-1 of the device's ANDROID_ID, or null when
 * the device has none.
 */
package com.eltenix.core.udid;

import android.content.Context;

import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.encoding.Md5Hasher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Odin1Provider {

    public static String getOdin1(Context context) {
        String androidId = DeviceUtils.getAndroidID(context);
        if (androidId == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return Md5Hasher.toHexString(digest.digest(androidId.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
