/*
 * HTTP client on HttpURLConnection that posts JSON or multipart bodies and parses replies with the
 * inherited parseResponse. Both post methods mark the sender busy, build headers and a body, and
 * funnel into post. post opens the connection, adds default and cookie headers, writes the body,
 * reads the response and stores returned cookies. The lock-guarded fields connection, busy and
 * abortRequested coordinate with abortRequest. An abort during a registered connection disconnects
 * it on a helper thread, while an abort before registration is remembered and thrown at the next
 * setConnection.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class HttpRequestSender extends HttpApiClient
{
	/**
	 * Non-null only between registration in post and closeConnection; abortRequest reads it under
	 * the lock to choose between disconnecting and flagging.
	 */
	HttpURLConnection connection = null;
	
	/**
	 * Lives as long as the sender; each request resends every stored cookie, with no filtering by
	 * URL.
	 */
	private CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	/**
	 * Set by abortRequest when a post is busy but has no connection yet; consumed and cleared by
	 * the next setConnection.
	 */
	private boolean abortRequested = false;
	/**
	 * True from the start of postJson or postMultipart until they return; setConnection(null) also
	 * clears it.
	 */
	private boolean busy = false;
	
	/**
	 * addRequestProperty appends rather than replaces, so these values sit alongside any caller
	 * header of the same name.
	 */
	private void addDefaultHeaders(HttpURLConnection connection)
	{
		connection.addRequestProperty(ViewOcclusionTracker.decodeString(""), SettingsManager.getInstance().getClientId());															
		connection.addRequestProperty(AppIconUtils.unscramble(""), SettingsManager.getInstance().getSessionId());														
		connection.addRequestProperty(ViewOcclusionTracker.decodeString(""), Appsee.sdkVersion);					
		connection.addRequestProperty(AppIconUtils.unscramble(""), ViewOcclusionTracker.decodeString(""));
		connection.addRequestProperty(AppIconUtils.unscramble(""), userAgent);
	}
	
	/**
	 * Reaches private fields by reflection and calls a method on the inner object with the single
	 * argument false; for protocols matching the checked prefix it first unwraps a delegate field.
	 * Failures are only logged, so the request still goes ahead.
	 */
	private void prepareConnection(HttpURLConnection connection)
	{
		try
		{												
			Object httpConnection = connection;
			
			if (connection.getURL().getProtocol().startsWith(ViewOcclusionTracker.decodeString("")))
			{
				httpConnection = Reflection.getFieldByName(connection,AppIconUtils.unscramble(""));
			}
					
			if (httpConnection == null)
			{
				throw new NullPointerException(ViewOcclusionTracker.decodeString(""));
			}
			
			Object http= Reflection.getFieldByName(httpConnection,AppIconUtils.unscramble(""));
			
			if (http == null)
			{
				throw new NullPointerException(ViewOcclusionTracker.decodeString(""));
			}
			
			Reflection.invokeMethodByArgs(http, AppIconUtils.unscramble(""), 1, new Object[] { false });
		}
		catch (Exception e)
		{
			ErrorLogger.logError(e, ViewOcclusionTracker.decodeString(""));
		}							
	}
	
	private void setConnection(HttpURLConnection connection) throws Exception
	{
		synchronized (lock)
		{									
			// Reading and clearing the flag together makes a pending abort fire once; it fires
			// whether a connection is being registered or cleared, so either point fails the
			// caller's post.
			boolean abortRequested = this.abortRequested;
			
			this.abortRequested = false;
						
			if (abortRequested)
			{
				throw new Exception(ViewOcclusionTracker.decodeString(""));
			}
			
			this.connection = connection;
			
			// Clearing the connection also ends the busy state, so a later abortRequest does
			// nothing.
			if (connection == null)
			{
				this.busy = false;
			}
		}			
	}
	
	private void setBusy(boolean isBusy)
	{
		synchronized (lock)
		{
			busy = isBusy;
		}			
	}
	
	/**
	 * Disconnects before clearing the field; if an abort was pending, setConnection throws after
	 * the socket is already closed.
	 */
	private void closeConnection(HttpURLConnection connection) throws Exception
	{
		connection.disconnect();
		setConnection(null);
	}
	
	private JSONObject post(String url, HashMap<String, String> headers, byte[] body, int timeoutMs) throws Exception
	{
		// Every step up to getOutputStream runs before the connection is registered, so an abort
		// in that window is only flagged and surfaces at setConnection.
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();

		prepareConnection(connection);								
		
		connection.setReadTimeout(timeoutMs);
		connection.setConnectTimeout(timeoutMs);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setRequestMethod(ViewOcclusionTracker.decodeString(""));
		connection.setRequestProperty(AppIconUtils.unscramble(""), ViewOcclusionTracker.decodeString(""));
		
		for (Map.Entry<String, String> header : headers.entrySet())
		{
			connection.setRequestProperty(header.getKey(), header.getValue());
		}			
		
		addDefaultHeaders(connection);
		
		List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
		
		if (cookies.size() > 0)
		{				
			List<String> cookieStrings = new ArrayList<String>(cookies.size());

			for (HttpCookie cookie : cookies)
			{
				cookieStrings.add(cookie.toString());
			}

			connection.setRequestProperty(AppIconUtils.unscramble(""), TextUtils.join(ViewOcclusionTracker.decodeString(""), cookieStrings));
		}			
		
		OutputStream postStream = connection.getOutputStream();
		
		// Registered only after the output stream is open; from here abortRequest can disconnect
		// the socket mid-write or mid-read.
		setConnection(connection);
				
		postStream.write(body);
		postStream.flush();
		postStream.close();						
		
		int responseCode = connection.getResponseCode();
		// Codes below 200 or at 400 and above are read from the error stream, others from the
		// input stream; for example 404 reads the error body and 302 the normal one.
		String responseBody = StringUtils.readAll(responseCode < HttpURLConnection.HTTP_OK || responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
				? connection.getErrorStream() : connection.getInputStream());

		List<String> setCookieHeaders = connection.getHeaderFields().get(AppIconUtils.unscramble(""));
		
		if (setCookieHeaders != null)
		{
			for (String setCookieHeader : setCookieHeaders)
			{
				try
				{
					// Only the first cookie parsed from each header is stored; a malformed header
					// is logged and skipped without failing the request.
					cookieManager.getCookieStore().add(new URI(url), HttpCookie.parse(setCookieHeader).get(0));
				}
				catch (Exception e)
				{
					ErrorLogger.logErrorFormat(e, ViewOcclusionTracker.decodeString(""));
				}
			}
		}
		
		closeConnection(connection);
		
		// Any code but 200, including other 2xx codes, is logged, yet the body is still parsed and
		// returned.
		if (responseCode != HttpURLConnection.HTTP_OK)
		{
			AppseeLog.logFormat(1, AppIconUtils.unscramble(""), responseCode);
		}
		
		return parseResponse(responseBody);
	}

	HttpRequestSender()
	{
		// Construction fails with UnsupportedOperationException on releases below Android M.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			throw new UnsupportedOperationException(AppIconUtils.unscramble(""));
		}				
	}
	
	/**
	 * Sends the JSON text with one extra header; busy is cleared in finally even when post throws.
	 */
	@Override
	protected JSONObject postJson(String url, JSONObject json, int timeoutMs) throws Exception
	{
		try
		{						
			setBusy(true);
					
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put(ViewOcclusionTracker.decodeString(""), AppIconUtils.unscramble(""));
			
			return post(url, headers, StringUtils.toBytes(json.toString()), timeoutMs);
		}			
		finally
		{
			setBusy(false);
		}
	}

	@Override
	protected JSONObject postMultipart(String url, byte[] data, int dataLength, String fileName, Map<String, String> params, int timeoutMs) throws Exception
	{
		try
		{						
			setBusy(true);
						
			// The boundary comes from a random UUID with some characters removed, so each request
			// gets a fresh one, and the same value goes into both the body and the header.
			String boundary = String.format(ViewOcclusionTracker.decodeString(""), UUID.randomUUID().toString().replace(AppIconUtils.unscramble(""), ""));
			byte[] body = buildMultipartBody(data, dataLength, fileName, params, boundary);									
			
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put(ViewOcclusionTracker.decodeString(""), String.format(AppIconUtils.unscramble(""), boundary));
		
			return post(url, headers, body, timeoutMs);
		}			
		finally
		{
			setBusy(false);
		}
	}

	/**
	 * Holds the lock while a helper thread runs DisconnectTask and is joined, so setConnection
	 * cannot swap the connection mid-abort. When nothing is registered but a post is busy, it only
	 * sets the flag; when idle it does nothing. An interrupt while waiting is logged and the abort
	 * is not retried.
	 */
	@Override
	public void abortRequest()
	{			
		synchronized (lock)
		{
			if (connection != null)
			{					
				Thread abortThread = new Thread(new DisconnectTask(this), ViewOcclusionTracker.decodeString(""));
				
				try
				{
					abortThread.start();
					abortThread.join();
				}
				catch (InterruptedException e)
				{
					ErrorLogger.logError(e, AppIconUtils.unscramble(""));
				}
			}
			else if (busy)
			{
				abortRequested = true;
			}
		}
	}	
}
