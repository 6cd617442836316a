/*
 * Produces the lowercase hexadecimal MD5 digest of a string's UTF-8 bytes, which is 32 characters
 * for every input.
 */
package com.eltenix.core.utils.encoding;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {

    public static String hash(String source){
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(source.getBytes("UTF-8"));

            return toHexString(messageDigest.digest());
        }catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // Reached only if MD5 or UTF-8 is unavailable; a fixed string is returned instead of
        // throwing.
        return "cfcd208495d565ef66e7dff9f98764da";// fallback hash
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();

        for (int i=0; i<bytes.length; i++) {
            int val = bytes[i];
            // Masking to 0..255 makes a negative byte shift to a nibble of 0..15; for example,
            // byte 0xAB gives high 10 and low 11, written "ab".
            val &= 0xff;
            int nibble = val >>> 4;
            int low = bytes[i] & 0xF;
            int j=0;
            // writes the high nibble, then the low nibble
            while(true){
                if (nibble>=0&&nibble<=9){
                    hexString.append((char)('0'+nibble));
                }else{
                    hexString.append((char)('a'+nibble-10));
                }
                nibble=low;
                if (j>=1)break;
                j++;
            }
        }
        return hexString.toString();
    }



}
