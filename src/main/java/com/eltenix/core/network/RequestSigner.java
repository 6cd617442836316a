/*
 * Computes the s parameter of a signed Request: the MD5 hex of the parameters as k1=v1&k2=v2 in
 * key order with raw (not URL-encoded) values, followed by the POST body as UTF-8 text, if any,
 * and then the secret.
 */
package com.eltenix.core.network;

import com.eltenix.core.utils.encoding.Md5Hasher;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class RequestSigner {

    public static String sign(TreeMap<String, Object> params, byte[] postData, String secret) {
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, Object> parameter : params.entrySet()) {
            if (source.length() > 0) {
                source.append("&");
            }
            source.append(parameter.getKey()).append("=").append(parameter.getValue());
        }
        if (postData != null) {
            source.append(new String(postData, StandardCharsets.UTF_8));
        }
        return Md5Hasher.hash(source.append(secret).toString());
    }
}
