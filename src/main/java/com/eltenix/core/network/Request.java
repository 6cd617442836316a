/*
 * Describes one outgoing HTTP call: a base URL, GET or POST, an optional body, query parameters
 * held in a TreeMap, and flags for signing and redirect capture. CoreAsyncTask reads it through
 * getFullUrl, getHttpMethod, getZippedPostData and isWaitRedirect. getFullUrl writes the query in
 * sorted key order. When signing is on and SDKClient has a secret key, it appends an s parameter
 * computed by RequestSigner over the same parameters and body. Supplying a body switches the
 * method to POST.
 */
package com.eltenix.core.network;

import com.eltenix.core.data.consts.RequestParams;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.encoding.UrlEncoder;
import com.eltenix.core.utils.log.CoreLog;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

/**
 * Keeps information about request.
 */
public class Request {

    /**
     * Logs tag.
     */
    public static final String TAG = Request.class.getSimpleName();

    /**
     * Base URL.
     */
    private String url;

    /**
     * HTTP Method type.
     */
    private HttpMethod httpMethod;

    /**
     * Array of parameters for add the URL.
     */
    private TreeMap<String, Object> parameters;

    /**
     * The data for POST request.
     */
    private byte[] postData;

    /**
     * Flag a request signing.
     */
    private boolean signed = false;

    /**
     * Flag is waiting redirect.
     */
    private boolean waitRedirect = false;

    /**
     * Instantiates a new request.
     * 
     * @param url
     *            the URL
     */
    public Request(String url) {
        this.httpMethod = HttpMethod.GET;
        this.url = url;
        this.parameters = new TreeMap<>();
    }

    /**
     * Instantiates a new request.
     *
     * @param url
     *            the URL
     * @param postData
     *            the post data
     */
    public Request(String url, byte[] postData) {
        this.httpMethod = HttpMethod.POST;
        this.url = url;
        this.postData = postData;
        this.parameters = new TreeMap<>();
    }

    /**
     * Adds the parameter in the request.
     * 
     * @param key
     *            the key
     * @param value
     *            the value
     */
    public void addParameter(String key, Object value) {
        // Null keys or values are ignored rather than stored; a repeated key replaces the earlier
        // value.
        if (key != null && value != null) {
            parameters.put(key, value);
        }
    }

    /**
     * Copies the parameters of another request into this one.
     * 
     * @param request
     *            the request to copy the parameters from
     */
    public void copyParametersFromRequest(Request request) {
        // Values from the other request overwrite keys with the same name here; keys that only
        // this request has are kept.
        for (Map.Entry<String, Object> parameter : request.parameters.entrySet()) {
            parameters.put(parameter.getKey(), parameter.getValue());
        }
    }

    /**
     * Gets the full URL.
     * 
     * @return the full URL
     */
    public String getFullUrl() {

        StringBuilder builder = new StringBuilder();
        // Keys are written as they are and only values go through UrlEncoder. Each pair ends with
        // an ampersand so the signature can follow directly. If encoding throws, the pairs written
        // so far are kept.
        if (parameters.size() > 0) {
            builder.append("?");
            try {
                for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                    builder.append(parameter.getKey()).append("=")
                            .append(parameter.getValue() == null ? "" : UrlEncoder.encode(parameter.getValue().toString(), "UTF-8")).append("&");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Signed example: parameters a=1 and b=2 produce ?a=1&b=2&s= followed by the signature.
        // With no parameters the tail is ?s= and the signature.
        if (signed && SDKClient.getInstance().getSecretKey() != null) {
            String apiSecret = SDKClient.getInstance().getSecretKey();

            if (builder.length() == 0) {
                builder.append("?");
            }
            builder.append(RequestParams.SECRET).append("=")
                    .append(RequestSigner.sign(parameters, postData, apiSecret));
        } else {
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }

        // Unsigned example: base api with a=1 and b=2 gives api/?a=1&b=2, and with no parameters
        // the base URL is returned unchanged.
        return builder.length() == 0 ? url : url + "/" + builder.toString();
    }

    /**
     * Gets the http method.
     * 
     * @return the http method
     */
    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /**
     * Gets the post data.
     *
     * @return the post data
     */
    public byte[] getPostData() {
        return postData;
    }

    /**
     * Gets the url.
     * 
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Gets the gzipped post data.
     *
     * @return the gzipped post data, or the raw data if compression fails
     */
    public byte[] getZippedPostData() {
        // Starts from the raw body so a compression failure still sends uncompressed bytes. A null
        // body makes write throw, which is caught, and null is returned.
        byte[] zippedBytes = postData;
        
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            GZIPOutputStream zipStream = new GZIPOutputStream(byteStream);
            
            zipStream.write(postData);
            zipStream.flush();
            zipStream.close();
            
            zippedBytes = byteStream.toByteArray();
            
            byteStream.close();
        } catch(Exception e) {
            CoreLog.e("ElteNix", "", e);
        }

        return zippedBytes;
    }

    /**
     * Checks if is need signed.
     * 
     * @return true, if is need signed
     */
    public boolean isNeedSigned() {
        return signed;
    }

    /**
     * Checks if is waiting redirect.
     * 
     * @return true, if is waiting redirect
     */
    public boolean isWaitRedirect() {
        return waitRedirect;
    }

    /**
     * Sets the need redirect.
     * 
     * @param needRedirect
     *            the new need redirect value
     */
    public void setNeedRedirect(boolean needRedirect) {
        waitRedirect = needRedirect;
    }

    /**
     * Sets the need signed.
     * 
     * @param needSigned
     *            the new need signed value
     */
    public void setNeedSigned(boolean needSigned) {
        this.signed = needSigned;
    }

    /**
     * Sets the post data.
     * 
     * @param data
     *            the new post data
     */
    public void setPostData(byte[] data) {
        // Null data still switches the method to POST, but CoreAsyncTask then sends no body.
        httpMethod = HttpMethod.POST;
        postData = data;
    }
}
