/*
 * Fetches the push token when the app registers through GCM; PushClient starts it when GcmChecker
 * finds the GCM library. The token is fetched on the service's worker thread and then handed on
 * the main thread, where SDKClient is used: PushClient.onTokenReceived saves it, keeps it for a
 * listener set later, adds its metric and flushes buffered events on the first launch, and the
 * listener hears it.
 */
package com.eltenix.push.logic;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.push.PushClient;
import com.eltenix.push.PushListener;
import com.google.firebase.iid.FirebaseInstanceId;

public class DTDRegistrationIntentService extends IntentService {

	public DTDRegistrationIntentService() {
		super("DTDRegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final Context c = getApplicationContext();
		String token = null;
		String error = null;
		try {
			token = FirebaseInstanceId.getInstance().getToken();
		} catch (Exception e) {
			CoreLog.e(CoreLog.TAG, e.getMessage());
			error = e.getMessage();
		}
		final String receivedToken = token;
		final String failure = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PushClient client = PushClient.getInstance();
				PushListener listener = client.getListener();
				if (receivedToken != null) {
					client.onTokenReceived(c, receivedToken);
					if (listener != null) {
						listener.onRegisteredForPushNotifications(receivedToken);
					}
				} else if (failure != null && listener != null) {
					listener.onFailedToRegisteredForPushNotifications(failure);
				}
			}
		});
	}
}
