/*
 * Sends POST requests to the server and turns each reply into a JSONObject. The public send
 * methods format an endpoint from the server URL field; postJson wraps a JSON body in a
 * StringEntity, and postMultipart assembles a multipart byte body. Both hand off to postRequest,
 * which creates a fresh DefaultHttpClient per call, applies headers, reuses one cookie store
 * across calls and runs the request. While a request runs it is held in currentRequest under the
 * static lock, so abortRequest on another thread can cancel it; the finally block clears it again.
 */
package com.appsee;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

class HttpApiClient {
    /**
     * Static, so it is one monitor shared by every instance; it guards writes to currentRequest
     * and the whole body of abortRequest.
     */
    protected static final Object lock = new Object();
    /**
     * Sent as a header on every request by addHeaders; it stays as initialised until other code
     * assigns it.
     */
    protected static String userAgent = "";
    /**
     * The request in flight, or null when none; written only through setCurrentRequest so
     * abortRequest reads a consistent value under the lock.
     */
    HttpRequestBase currentRequest = null;
    /**
     * One store per instance, handed to every per-call client, so cookies persist between requests
     * made by the same HttpApiClient.
     */
    private BasicCookieStore cookieStore;

    public HttpApiClient() {
        cookieStore = new BasicCookieStore();
    }

    /**
     * timeoutMillis sets both the connect timeout and the socket read timeout. Caller headers are
     * applied with setHeader after the first fixed header, so a caller key with the same name
     * replaces it; addHeaders then uses addHeader, which appends rather than replaces.
     */
    private JSONObject postRequest(String uri, HashMap<String, String> headers, HttpEntity entity, int timeoutMillis) throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
        HttpConnectionParams.setSoTimeout(params, timeoutMillis);
        HttpPost request = new HttpPost(uri);
        request.setHeader(GestureTracker.unscramble(""), GestureTracker.unscramble(""));
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            request.setHeader(entry.getKey(), entry.getValue());
        }
        addHeaders(request);
        request.setEntity(entity);
        // BasicResponseHandler returns the body as a string and throws for a status of 300 or
        // higher, so error statuses surface as exceptions before any parsing.
        BasicResponseHandler responseHandler = new BasicResponseHandler();
        client.setCookieStore(cookieStore);
        // Published before execute so that abortRequest can reach the request while execute
        // blocks.
        setCurrentRequest(request);
        String response;
        try {
            response = client.execute(request, responseHandler);
        } catch (Exception e) {
            throw e;
        } catch (Throwable e) {
            throw new Exception(GestureTracker.unscramble(""), e);
        } finally {
            // Runs on success and failure alike: shuts down this call's connection manager and
            // resets currentRequest to null.
            releaseClient(null, client);
        }
        // Parsing runs after the client is released, so a JSON error never leaves a request marked
        // as current.
        return parseResponse(response);
    }

    /**
     * Adds the client id and session id from SettingsManager, the SDK version, a fixed value and
     * userAgent; they are read fresh on each request, so later changes apply to the next call.
     */
    private void addHeaders(HttpRequestBase request) {
        request.addHeader(GestureTracker.unscramble(""), SettingsManager.getInstance().getClientId());
        request.addHeader(GestureTracker.unscramble(""), SettingsManager.getInstance().getSessionId());
        request.addHeader(GestureTracker.unscramble(""), Appsee.sdkVersion);
        request.addHeader(GestureTracker.unscramble(""), GestureTracker.unscramble(""));
        request.addHeader(GestureTracker.unscramble(""), userAgent);
    }

    /**
     * Its only caller here passes null, which clears currentRequest after shutdown.
     */
    private void releaseClient(HttpRequestBase request, DefaultHttpClient client) {
        client.getConnectionManager().shutdown();
        setCurrentRequest(request);
    }

    private void setCurrentRequest(HttpRequestBase request) {
        synchronized (lock) {
            this.currentRequest = request;
        }
    }

    /**
     * Text that is not JSON throws JSONException; a JSON object that contains the checked key
     * throws IllegalArgumentException carrying that key's string, and any other object is returned
     * whole.
     */
    protected JSONObject parseResponse(String response) throws JSONException, IllegalArgumentException {
        JSONObject json = new JSONObject(response);
        String message = json.optString(GestureTracker.unscramble(""), null);
        if (message != null) throw new IllegalArgumentException(message);
        return json;
    }

    /**
     * The body is the JSON text, encoded with the charset named by the second StringEntity
     * argument.
     */
    protected JSONObject postJson(String endpoint, JSONObject requestJson, int timeoutMillis) throws Exception {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put(GestureTracker.unscramble(""), GestureTracker.unscramble(""));
        HttpEntity entity = new StringEntity(requestJson.toString(), GestureTracker.unscramble(""));
        return postRequest(endpoint, headers, entity, timeoutMillis);
    }

    /**
     * The boundary embeds a random UUID with every occurrence of one substring removed, so each
     * request gets its own boundary. dataLength, not data.length, decides how many bytes of data
     * are sent.
     */
    protected JSONObject postMultipart(String endpoint, byte[] data, int dataLength, String fileName, Map<String, String> params, int timeoutMillis) throws Exception {
        String boundary = String.format(GestureTracker.unscramble(""),
                UUID.randomUUID().toString().replace(GestureTracker.unscramble(""), ""));
        byte[] body = buildMultipartBody(data, dataLength, fileName, params, boundary);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put(GestureTracker.unscramble(""),
                String.format(GestureTracker.unscramble(""), boundary));
        HttpEntity entity = new ByteArrayEntity(body);
        return postRequest(endpoint, headers, entity, timeoutMillis);
    }

    /**
     * Formats the server URL into an endpoint and posts the payload as JSON with the caller's
     * timeout.
     */
    public JSONObject sendJson(JSONObject payload, int timeoutMillis) throws Exception {
        String endpoint = String.format(GestureTracker.unscramble(""), Appsee.serverUrl);
        return postJson(endpoint, payload, timeoutMillis);
    }

    /**
     * Sends the first length bytes of data as a file part named fileName, with sessionId, offset
     * and totalSize as text fields, offset and totalSize written as decimal strings. The timeout
     * is the upload timeout from SettingsManager, not a caller value.
     */
    public JSONObject sendBatch(byte[] data, int length, String sessionId, String fileName,
                                long offset, long totalSize) throws Exception {
        String endpoint = String.format(GestureTracker.unscramble(""), Appsee.serverUrl);
        Map<String, String> params = new HashMap<String, String>();
        params.put(GestureTracker.unscramble(""), sessionId);
        params.put(GestureTracker.unscramble(""), Long.toString(offset));
        params.put(GestureTracker.unscramble(""), Long.toString(totalSize));
        return postMultipart(endpoint, data, length, fileName, params,
                SettingsManager.getInstance().getUploadTimeout());
    }

    /**
     * Does nothing when no request is current or it is already aborted. Otherwise the abort runs
     * on a new thread that this method joins while still holding the lock, so setCurrentRequest on
     * other threads waits until it finishes; an interrupt during the join is logged and the method
     * returns.
     */
    public void abortRequest() {
        synchronized (lock) {
            if (currentRequest != null && !currentRequest.isAborted()) {
                Thread abortThread = new Thread(new AbortRunnable(this), GestureTracker.unscramble(""));
                try {
                    abortThread.start();
                    abortThread.join();
                } catch (InterruptedException e) {
                    ErrorLogger.logError(e, GestureTracker.unscramble(""));
                }
            }
        }
    }

    /**
     * Layout: one part per params entry, each opened by the boundary and holding key and value,
     * then a file part header naming fileName, the raw bytes, and a footer formatted with the
     * boundary. Example: a 100-byte header, dataLength 4000 and a 30-byte footer give a 4130-byte
     * array, data copied at offset 100 and footer at 4100. Field order follows the map's iteration
     * order.
     */
    protected byte[] buildMultipartBody(byte[] data, int dataLength, String fileName, Map<String, String> params, String boundary) {
        // 550 is only an initial capacity; the builder grows when the headers are longer.
        StringBuilder headerBuilder = new StringBuilder(550);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            headerBuilder.append(GestureTracker.unscramble("")).append(boundary)
                    .append(GestureTracker.unscramble("")).append(GestureTracker.unscramble(""))
                    .append(entry.getKey()).append(GestureTracker.unscramble("")).append(entry.getValue())
                    .append(GestureTracker.unscramble(""));
        }
        headerBuilder.append(GestureTracker.unscramble("")).append(boundary)
                .append(GestureTracker.unscramble("")).append(GestureTracker.unscramble(""))
                .append(fileName).append(GestureTracker.unscramble("")).append(GestureTracker.unscramble(""));
        String footer = String.format(GestureTracker.unscramble(""), boundary);
        byte[] headerBytes = StringUtils.toBytes(headerBuilder.toString());
        byte[] footerBytes = StringUtils.toBytes(footer);
        byte[] result = new byte[headerBytes.length + dataLength + footerBytes.length];
        System.arraycopy(headerBytes, 0, result, 0, headerBytes.length);
        // Throws IndexOutOfBoundsException when dataLength exceeds data.length.
        System.arraycopy(data, 0, result, headerBytes.length, dataLength);
        System.arraycopy(footerBytes, 0, result, headerBytes.length + dataLength, footerBytes.length);
        return result;
    }

    /**
     * Same flow as sendJson: an endpoint formatted from the server URL, then postJson with the
     * caller's timeout.
     */
    public JSONObject sendJsonPayload(JSONObject payload, int timeoutMillis) throws Exception {
        String endpoint = String.format(GestureTracker.unscramble(""), Appsee.serverUrl);
        return postJson(endpoint, payload, timeoutMillis);
    }
}
