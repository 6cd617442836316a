/*
 * Runs one HTTP Request on an AsyncTask worker thread and hands the Response to an OnRequestSend
 * listener from onPostExecute, which runs on the main thread. doInBackground first checks the
 * INTERNET permission through SDKClient's context. performRequest then opens an HttpURLConnection,
 * sends the gzipped body for POST, reads the whole reply as text and, if asked, captures the
 * redirect target. Failures become a Response with code 0 and an empty message instead of an
 * exception.
 */
package com.eltenix.core.network;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.log.CoreLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Class CoreAsyncTask.
 */
public class CoreAsyncTask extends AsyncTask<Request, Object, Response> {

    /** Logs tag. */
	public static final String TAG = CoreAsyncTask.class.getSimpleName();
	
	private OnRequestSend listener;
	
	/**
	 * Instantiates a new core async task.
	 *
	 * @param listener the listener
	 */
	public CoreAsyncTask(OnRequestSend listener) {
		super();

		this.listener = listener;
	}

	/**
	 * Receive a string answer.
	 *
	 * @param inputStream the input stream
	 * @return the string
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static String readStream(InputStream inputStream) throws IOException {

		final int bufferSize = 32 * 1024;

		byte buffer[] = new byte[bufferSize];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int l;

		do {
			// Reads in 32 KB chunks until read yields no bytes; the collected bytes are decoded
			// with the platform default charset.
			l = inputStream.read(buffer);
			if (l > 0) output.write(buffer, 0, l);
		} while(l > 0);

		return new String(output.toByteArray());
	}
	
	/**
	 * Do request.
	 *
	 * @param request the request
	 * @return the response
	 */
	private Response performRequest(Request request) {
		HttpURLConnection connection = null;
		
		try {
			URL url = new URL(request.getFullUrl());
			connection = (HttpURLConnection)url.openConnection();
			// Redirects are not followed, so a 3xx reply comes back as it is and its Location
			// header can be read further down.
			connection.setInstanceFollowRedirects(false);
			connection.setConnectTimeout(10000);
			CoreLog.d("ElteNix", "URL: " + url.toString());
			
			// A POST without a body is sent like a GET. The log shows the raw body, while the
			// connection receives the gzipped bytes from getZippedPostData.
			if (request.getHttpMethod() == HttpMethod.POST && request.getPostData() != null) {	// send POST data
				CoreLog.d("ElteNix", "POST: " + new String(request.getPostData()));
				
				connection.setDoOutput(true);
				OutputStream outputStream = connection.getOutputStream();
	            outputStream.write(request.getZippedPostData());
	            outputStream.flush();
	            outputStream.close();
			}
			
			CoreLog.d("ElteNix", "Code: " + connection.getResponseCode());
			// HttpURLConnection.getInputStream throws for error status codes, so such replies land
			// in the catch and come back as code 0.
			String content = readStream(connection.getInputStream());
			CoreLog.d("ElteNix", "Response: " + content);
			
			Response response = new Response(
					connection.getResponseCode(), 
					content
					);
			
			if(request.isWaitRedirect()) {
				response.setRedirectUrl(connection.getHeaderField("Location"));
			}
			return response;
			
		} catch (Exception ex) {
		    ex.printStackTrace();
			CoreLog.e("ElteNix", ex.toString());
			return new Response(0, "");
		} 
		finally {
			if (connection != null) {connection.disconnect();}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Response doInBackground(Request... data) {
		
		final Request request = data[0];

		// The permission is checked before the request itself, so even a null request yields code
		// 0 when INTERNET is not granted.
		if (SDKClient.getInstance().getContext()
				 	 .checkCallingOrSelfPermission(Manifest.permission.INTERNET) 
		 				 != PackageManager.PERMISSION_GRANTED) {
			CoreLog.e("ElteNix", "Permission denied (missing INTERNET permission?)");
			return new Response(0, "");
		}
				
		if (request != null) {			
			return performRequest(request);
		}
		
		// A null request that passes the permission check gives a null result, and the listener
		// receives that null.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	@Override
	protected void onPostExecute(Response result) {
		
		super.onPostExecute(result);
		if (listener != null) listener.OnSend(result);
	}
}
