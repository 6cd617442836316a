/*
 * Wraps two URL encoders: URLEncoder's form encoding, and a byte-level percent encoder that keeps
 * printable ASCII readable except for a fixed set of reserved characters.
 */
package com.eltenix.core.utils.encoding;

import com.eltenix.core.utils.log.CoreLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {
    
    public static String encode(String url, String charset) throws UnsupportedEncodingException{
        // This is form encoding, so a space becomes "+", unlike in percentEncode.
        return URLEncoder.encode(url, charset);
    }

    /**
     * Method encode string for special symbols</br>
     *
     * @param input - parameter for encoding
     * @param charset - charset
     * @return the encoded string, or the input if the charset is not supported
     */
    public static String encodeQuietly(String input, String charset){
        try {
            // Only an unsupported charset is caught here; a null input or null charset still
            // throws.
            return percentEncode(input, charset);
        } catch (UnsupportedEncodingException e) {
            CoreLog.e(CoreLog.TAG, "", e);
            return input;
        }
    }

    /**
     * Percent-encodes every byte that is not printable ASCII and every byte
     * that is one of ", %, <, >, [, \, ], ^, `, {, |, }.
     *
     * @param input - parameter for encoding
     * @param enc - charset
     * @return percent-encoded string
     * @exception  UnsupportedEncodingException
     *             if the named encoding is not supported
     */
    public static String percentEncode(String input, String enc) throws UnsupportedEncodingException {
        byte[] bytes = input.getBytes(enc);
        StringBuilder sb = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so a byte of -61 becomes 195 before it is compared against
            // code points.
            int c = bytes[i] < 0 ? bytes[i] + 256 : bytes[i];
            if (c > 32 && c < 127 // exclude unprintable chars
                    && c != 34 && c != 37 && c != 60 && c != 62 && c != 32 // exclude ", %, <, >, SP
                    && c != 91 && c != 92 && c != 93 && c != 94 // exclude [, \, ], ^
                    && c != 96 // exclude `
                    && c != 123 && c != 124 && c != 125 // exclude {, |, }
            ) {
                sb.append( (char) c ); // keep character
            } else {
                // Writes two uppercase hex digits per byte: a space gives "%20", and "é" in UTF-8
                // is bytes 195 and 169, giving "%C3%A9".
                sb.append( String.format("%%%02X", c) ); // percent encode all other characters
            }
        }
        return sb.toString();
    }

}
