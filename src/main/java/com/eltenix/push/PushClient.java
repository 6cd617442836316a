/*
 * Singleton that registers the device for pushes and processes push clicks. Registering, once
 * SDKClient holds a context, fetches that context and loads the PushStorage, applying any pending
 * icons. When Play Services is available, it either reports a saved token or asks Firebase for
 * one. Clicks arrive through handleMessage or handleIntent and are stored in PushStorage. They are
 * then drained through handlePush, which skips repeats, informs or queues for the listener, runs
 * the tapped action, sends a click metric and saves the storage. setListener later replays the
 * token and the queued pushes.
 */
package com.eltenix.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.push.utils.GcmChecker;
import com.eltenix.push.utils.PushPreferences;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.data.metrics.PushClickMetric;
import com.eltenix.push.data.metrics.PushTokenMetric;
import com.eltenix.push.logic.DTDRegistrationIntentService;
import com.eltenix.push.logic.PushStorage;
import com.eltenix.push.logic.notification.ActionButton;
import com.eltenix.push.logic.notification.ActionType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.LinkedList;
import java.util.Map;

public class PushClient {

	/**
	 * Holds pushes handled while no listener was set. Entries are added at the front and removed
	 * from the back, so they replay oldest first; the button list stays in step, with null where
	 * no button matched.
	 */
	private LinkedList<PushMessage> queuedMessages = new LinkedList<PushMessage>();
	private LinkedList<ActionButton> queuedActionButtons = new LinkedList<ActionButton>();
	private PushStorage pushStorage;
	private PushListener listener;
	private String registrationToken;
	private static PushClient instance = null;
	
	/**
	 * Icon ids given before pushStorage exists; 0 means none is pending.
	 */
	private int pendingSmallIcon;
	private int pendingLargeIcon;
	private boolean registered;
	
	public static PushClient getInstance() {
		if (instance == null) {
			instance = new PushClient();
		}
		return instance;
	}
	
	private PushClient() {
		register();
	}

	/**
	 * Registers once, as soon as SDKClient holds a context: on creation, or from SDKClient.initPush
	 * for a client created before the SDK was initialized.
	 */
	public void register() {
		// Getting the context also loads pushStorage through restoreState when a context is
		// available.
		Context c = getContext();
		
		if(c != null && !registered) {
			registered = true;
			CoreLog.d("PushClient", "checkPlayServices: " + checkPlayServices(c));
			if(checkPlayServices(c)) {
				registerPush(c);
			}
		}
	}

	private ActionButton findActionButton(PushMessage message, String buttonId) {
		// A null id, or an id matching no action, returns null, and the message's own action is
		// then used.
		if (buttonId != null)
			for (ActionButton ab : message.getActions()) {
				if (ab.getId().equals(buttonId)) {
					return ab;
				}
			}
		return null;
	}

	private void trackPushClick(Context c, int pushId, String buttonId) {
		addMetric(new PushClickMetric(pushId, buttonId));
		SDKClient.getInstance().sendBufferedEvents();
	}
	
	/**
	 * A null type does nothing. Any exception from starting the activity is printed and swallowed,
	 * so a push with an unusable action still has its click tracked.
	 */
	private void performAction(Context c, ActionType a, String actionString) {
		if (a != null) {
    		try {
	    		switch (a) {
	    		case URL:
	    			openUrl(c, actionString);
	    			break;
	    		case SHARE:
	    			shareText(c, actionString);
	    			break;
	    		default:
	    			break;
	    		}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
	}
	
    private void openUrl(Context c, String urlString) {
    	if (urlString != null) {
    		// A value without an http or https scheme is treated as plain http.
    		if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
    			urlString = "http://" + urlString;
    		}
    		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
    		// NEW_TASK lets startActivity work from a non-Activity context such as the application
    		// context.
    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	c.startActivity(i);
    	}
	}
    
    private void handlePush (Context c, String buttonId, PushMessage message) {
		if (c != null) {
			if (pushStorage == null) {
				// Loads the storage lazily when handlePush runs before any restoreState.
				pushStorage = IOUtils.loadStorage(c, PushStorage.class, PushStorage.NAME, false);
			}
	    	int pushId = message.getSystemId();
	    	ActionButton ab = findActionButton(message, buttonId);
	    	// A push id already recorded is skipped unless the message came from the API, so API
	    	// pushes are handled every time; the storage is still saved below.
	    	if (pushStorage.isPushIdExist(pushId) && !message.isApiSource()) {
	    		CoreLog.i(CoreLog.TAG, "You have already clicked on this push. Skipped...");
	    	} else {
	    		if (listener != null) {
	    			Map<String, String> customData = message.getData();
	    			listener.onPushNotificationsReceived(customData);
	    			// Hidden pushes deliver only their data: they get no opened callback and no
	    			// action.
	    			if (!message.isHidden()) {
	    				listener.onPushNotificationOpened(message, ab);
	    			}
	    		} else {
	    			queuedMessages.addFirst(message);
	    			queuedActionButtons.addFirst(ab);
	    		}
	    		
	    		if (!message.isHidden()) {
	    			if (ab != null) {
	    				// A matched button's action overrides the message's default action.
	    				performAction(c, ab.getActionType(), ab.getActionString());
	    			} else {
	    				performAction(c, message.getActionType(), message.getActionString());
	    			}
	    		}
	    		trackPushClick(c, pushId, buttonId);
	    		// Recording the id here is what makes a later push with the same id skip.
	    		pushStorage.addPushId(pushId);
	    	}
	    	IOUtils.saveStorage(c, pushStorage, PushStorage.NAME, false);
		}
	}
    

	private void restoreState(Context c) {
		// Always reloads from disk, replacing any in-memory storage. Pending icons are then
		// reapplied through the setters, which now write into the loaded storage, and are cleared.
		this.pushStorage = IOUtils.loadStorage(c, PushStorage.class, PushStorage.NAME, false);
		if (pendingSmallIcon != 0) {
			setSmallIcon(pendingSmallIcon);
			pendingSmallIcon = 0;
		}
		if (pendingLargeIcon != 0) {
			setLargeIcon(pendingLargeIcon);
			pendingLargeIcon = 0;
		}
	}
	
	private void shareText(Context c, String shareText) {
		if(shareText != null) {
			Intent share = new Intent();
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_TEXT, shareText);
			share.setType("text/plain");
			c.startActivity(share);
		}
	}
	
	private Context getContext() {
		Context result = null;
		
		try {
			result = SDKClient.getInstance().getContext();
			// Storage is loaded only once here, and later calls reuse it. Any exception yields
			// null, so callers skip their work.
			if(result != null && pushStorage == null) {
				restoreState(result);
			}
		} catch(Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	private void registerPush(Context c) {
		registrationToken = PushPreferences.getToken(c);
			
		// An empty saved token means none has been obtained yet; otherwise the saved token is
		// queued as a metric right away.
		if (registrationToken.isEmpty()) {
			registerWithFirebase(c);
		}
		else {
			addMetric(new PushTokenMetric(registrationToken));
			// A listener set before registration hears the saved token here.
			if (listener != null) {
				listener.onRegisteredForPushNotifications(registrationToken);
			}
		}
	}
	
	/**
	 * Saves the token and keeps it as registrationToken, which the listener is then given, before
	 * queuing its metric; on the first launch it also flushes SDKClient's buffered events. Both
	 * token sources end here: the Firebase path below and DTDRegistrationIntentService.
	 */
	public void onTokenReceived(Context c, String token) {
		PushPreferences.saveToken(c, token);
		registrationToken = token;
		addMetric(new PushTokenMetric(token));

		if(SDKClient.getInstance().isFirstLaunch()) {
            SDKClient.getInstance().sendBufferedEvents();
		}
	}
	
	private void registerWithFirebase(Context c) {
		CoreLog.d("PushClient", "isGCM services: " + GcmChecker.isGcmAvailable(c));
		// When GcmChecker reports GCM, DTDRegistrationIntentService obtains the token. Otherwise
		// the token is read from FirebaseInstanceId here, and any failure is reported to the
		// listener.
		if (GcmChecker.isGcmAvailable(c)) {
			Intent i = new Intent(c, DTDRegistrationIntentService.class);
			c.startService(i);
		} else {
			try {
				String token = FirebaseInstanceId.getInstance().getToken();
				if (token != null) {
					onTokenReceived(c, token);
				}
				if (listener != null) {
					listener.onRegisteredForPushNotifications(registrationToken);
				}
			} catch (Exception e) {
				CoreLog.e(CoreLog.TAG, e.getMessage());
				if (listener != null) {
					listener.onFailedToRegisteredForPushNotifications(e.getMessage());
				}
			}
		}
	}
	
    private boolean checkPlayServices(Context c) {
    	boolean result = false;
    	try {
	         int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(c);
	         // Any non-success code means pushes are not registered; the code is only logged.
	         if (resultCode != ConnectionResult.SUCCESS) {
	             CoreLog.i(CoreLog.TAG, "This device is not supported. Code: " + resultCode);
	         } else {
	        	 result = true;
	         }
    	} catch (Exception e) {
    		CoreLog.e(CoreLog.TAG, "Google play services not available");
    	} catch (Error e) {
    		e.printStackTrace();
    	} 
         return result;
     }
    
	@SuppressWarnings("UnusedDeclaration")
    void setSmallIcon(int id){
    	// Before the storage loads, the id is parked and applied later by restoreState.
    	if (pushStorage != null) {
    		pushStorage.setSmallIcon(id);
    	} else {
    		pendingSmallIcon = id;
    	}
    }
    
    void setLargeIcon(int id){
    	if (pushStorage != null) {
    		pushStorage.setLargeIcon(id);
    	} else {
    		pendingLargeIcon = id;
    	}
    }

	public void save(Context c) {
		IOUtils.saveStorage(c, pushStorage, PushStorage.NAME, false);
	}
    
    void handleIntent(Intent intent) {
    	Context c = getContext();
    	if (c != null) {
    		// The extras are removed after reading, so a second call with the same Intent does not
    		// add the push again.
    		PushMessage message = (PushMessage) intent.getSerializableExtra("com.eltenix.android.MESSAGE_BUNDLE");
	    	String buttonId = intent.getStringExtra("com.eltenix.android.BUTTON_ID");
	    	intent.removeExtra("com.eltenix.android.MESSAGE_BUNDLE");
	    	intent.removeExtra("com.eltenix.android.BUTTON_ID");
	    	if (message != null) {
	    		pushStorage.pushMessage(message);
	    		pushStorage.pushActionId(buttonId);
	    	}
	    	// Drains every stored notification, including ones that handleMessage saved before the
	    	// SDK was initialized.
	    	while(pushStorage.hasStoredNotifications()) {
	    		PushMessage push = pushStorage.popMessage();
	    		String buttonIdentifier = pushStorage.popActionId();
	    		handlePush(c, buttonIdentifier, push);
	    	}
    	}
    }

    void setListener(PushListener listener) {
    	if (listener != null) {
    		this.listener = listener;
    		// The token is reported once and then cleared, so a later listener does not receive it
    		// again.
    		if (registrationToken != null && registrationToken.length() > 0) {
    			this.listener.onRegisteredForPushNotifications(registrationToken);
    			registrationToken = null;
    		}
    		while (queuedMessages.size() > 0) {
    			// removeLast pairs with addFirst in handlePush, so the oldest queued push is
    			// replayed first.
    			PushMessage message = queuedMessages.removeLast();
    			ActionButton ab = queuedActionButtons.removeLast();
    			Map<String, String> customData = message.getData();
    			this.listener.onPushNotificationsReceived(customData);
    			if (!message.isHidden()) {
    				listener.onPushNotificationOpened(message, ab);
    			}
    		}
    	}
    }

	public void setRegistrationToken(String token) {
		this.registrationToken = token;
	}

	public boolean handleMessage(Context c, PushMessage message, String buttonId) {
		boolean isInitialized = SDKClient.getInstance().isInitialized();
		// Loads the storage from disk when none is loaded yet, so this works even if the singleton
		// had no context when it was constructed.
		if (pushStorage == null) {
			restoreState(c);
		}
    	pushStorage.pushMessage(message);
    	pushStorage.pushActionId(buttonId);
    	// Before SDK initialization the push stays in the storage, where handleIntent will later
    	// drain it; the return value tells the caller which case happened.
    	if (isInitialized) {
    		String buttonIdentifier = pushStorage.popActionId();
    		PushMessage push = pushStorage.popMessage();
    		handlePush(c, buttonIdentifier, push);
    	}
    	save(c);
    	return isInitialized;
	}

	public PushListener getListener() {
		return listener;
	}

	/**
	 * Adds a push metric to SDKClient at the user's current level. Before initialization there is
	 * no level yet, so the call is queued there and runs again once SDKClient is initialized.
	 */
	private static void addMetric(final Metric metric) {
		final SDKClient sdk = SDKClient.getInstance();
		if (sdk.isInitialized()) {
			sdk.addMetric(sdk.getUserManager().getCurrentLevel(), metric);
		} else {
			sdk.addToTasks(new Runnable() {
				@Override
				public void run() {
					addMetric(metric);
				}
			});
		}
	}
}
