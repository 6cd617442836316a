/*
 * Static entry point that an app calls for analytics. Every method except setLogLevel,
 * getSdkVersion and getOdin1 forwards straight to the SDKClient.getInstance() singleton, so this
 * class keeps no state: all session, user and event state lives in that shared instance. Overloads
 * only fill in defaults, such as a null resources map or null event parameters, before delegating.
 * getOdin1 takes the context held by SDKClient and passes it to Odin1Provider, and setLogLevel
 * goes to CoreLog.
 */
package com.eltenix.core;

import android.content.Context;

import com.eltenix.core.udid.Odin1Provider;
import com.eltenix.core.data.consts.AccrualType;
import com.eltenix.core.data.consts.ReferralProperty;
import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.people.People;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.core.utils.log.LogLevel;

import java.util.HashMap;

/**
 * Main interface
 */
public final class ElteNix {

	/**
	 * Initialisation of analytic system
	 *
	 * @param context
	 *            current application context
	 * @param secretKey
	 *            initialization key
     * @param userId
     *            set the specified userId as current
	 */
	public static void init(final Context context, final String secretKey, final String userId) {
		// The one key serves as both application key and signing secret. The user id is taken
		// only after initialize has accepted the context and key, so a refused call leaves none
		// behind; it still becomes the active user once initialization completes.
		SDKClient.getInstance().initialize(context, secretKey, secretKey);
		SDKClient.getInstance().setUserId(userId);
	}

	/**
	 * 
	 * @return active player
	 */
	public static People getActivePlayer() {
		// Returns the People object held by SDKClient as it is, so calls made on it act on the
		// shared player state.
		return SDKClient.getInstance().getActivePlayer();
	}

	/**
	 * Method that switch to use specified user as current
	 * 
	 * @param userId
	 *            ID of the user
	 */
	public static void setUserId(final String userId) {
		// Forwards to SDKClient.setUserId, and getUserId reads the value back through the matching
		// SDKClient.getUserId.
		SDKClient.getInstance().setUserId(userId);
	}
	
	/**
	 * Method that switch to use specified user as current;
	 * in case old UserId exist it replace stat from old userid to new 
	 * 
	 * @param oldId
	 *            ID of the old user
     * @param newId
     *            ID of the new user
	 */
	public static void replaceUserId(final String oldId, final String newId) {
		// Both ids go to SDKClient.replaceUserId in the same order, old first and then new.
		SDKClient.getInstance().replaceUserId(oldId, newId);
	}

	/**
	 * Return current UserId
	 * 
	 */
	public static String getUserId() {
		return SDKClient.getInstance().getUserId();
	}

	/**
	 * Return UUID
	 * 
	 */
	public static String getUUID() {
		// This is separate from getUserId: it reads SDKClient.getUUID, not the user id set by
		// setUserId or init.
		return SDKClient.getInstance().getUUID();
	}


	/**
	 * Method that open session
	 * 
	 * Call it in application onStart when there is no UI otherwise in Activity
	 * onResume
	 */
	public static void startSession() {
		SDKClient.getInstance().startSession();
	}

	/**
	 * Method that close session
	 * 
	 * Call it in application onStop when there is no UI otherwise in Activity
	 * onPause
	 */
	public static void endSession() {
		SDKClient.getInstance().endSession();
	}

	/**
	 * Set level for active player
	 * 
	 * @param level
	 *            current player's level
	 */
	public static void setCurrentLevel(final int level) {
		SDKClient.getInstance().setCurrentLevel(level);
	}

	/**
	 * Method send sending count of player level achievements
	 * 
	 * @param levelNumber
	 *            Level reached
	 */
	public static void levelUp(final int levelNumber) {
		// The one-argument overload sends a null resources map, so SDKClient.levelUp has to accept
		// null for the balance.
		SDKClient.getInstance().levelUp(levelNumber, null);
	}

	/**
	 * Method send sending count of player level achievements and balance
	 * 
	 * @param levelNumber
	 *            Level reached
	 * @param resources
	 *            players' hard and soft currency
	 */
	public static void levelUp(final int levelNumber,
			final HashMap<String, Integer> resources) {
		SDKClient.getInstance().levelUp(levelNumber, resources);
	}

	/**
	 * Method forwarding of events of tutorial completion
	 * 
	 * @param achievement
	 *            tutorial step
	 */
	public static void tutorialCompleted(final int achievement) {
		// The int is forwarded as it is, so the TutorialState values -1 for start, -2 for finish
		// and 0 for skipped reach SDKClient through this same call.
		SDKClient.getInstance().tutorialCompleted(achievement);
	}

	/**
	 * Posts in the feeds of users of various social networks.
	 * 
	 * @param social
	 *          Social network.Current list contains these value:
	 *          FaceBook,Vk,Twitter,GooglePlus,Pinterest,Qzone,Reddit,Renren
	 *          Tumblr
	 * @param message
	 *            Social network post
	 */
	public static void socialNetworkPost(final SocialNetwork social,
			final String message) {
		// The value is a SocialNetwork object, which SocialNetwork.Custom can also create, so it
		// is not limited to the networks named in the Javadoc.
		SDKClient.getInstance().socialNetworkPost(social, message);
	}

	/**
	 * Adds an in-game resources
	 * 
	 * @param resourceName
	 *            Resource name
	 * @param resourcesAmount
	 *            Number of added resources of certain type
	 */
	public static void currencyAccrual(final String resourceName,
			final int resourcesAmount, final AccrualType accuralType) {

		// SDKClient takes the amount before the name, the reverse of this method's parameter
		// order, so the two are swapped here; keep this in mind when changing either signature.
		SDKClient.getInstance().currencyAccrual(resourcesAmount, resourceName,
				accuralType);
	}

	/**
	 * Adds an information about purchase for real money
	 * 
	 * @param cost
	 *            purchase amount
	 * @param currencyName
	 *            currency of purchase
	 */

	public static void realPayment(final String purchaseID, float cost,
			final String currencyName, final String orderID) {
		// purchaseID and orderID stay in first and last position, the same order as this method's
		// parameters.
		SDKClient.getInstance().realPayment(purchaseID, cost, currencyName,
				orderID);
	}

	/**
	 * Set information about social connect
	 * 
	 * @param social
	 *            social network
	 */
	public static void socialNetworkConnect(final SocialNetwork social) {
		SDKClient.getInstance().socialNetworkConnect(social);
	}

	/**
	 * Adds an information about in-game purchases
	 * 
	 * @param placement
	 *            place of puchase
	 * @param itemName
	 *            purchase item
	 * @param itemsAmount
	 *            number of purchase items
	 * @param resourses
	 *            set of resources
	 */
	public static void inAppPurchase(final String placement,
			final String itemName, final int itemsAmount,
			final HashMap<String, Integer> resourses) {
		// This overload records a purchase paid with a map of resource name to amount. Both
		// overloads reach SDKClient.inGamePurchase and differ only in their argument lists.
		SDKClient.getInstance().inGamePurchase(placement, itemName,
				itemsAmount, resourses);
	}

	/**
	 * Adds an information about in-game purchases
	 * 
	 * @param placement
	 *            place of puchase
	 * @param itemName
	 *            purchase item
	 * @param itemsAmount
	 *            number of purchase items
	 * @param price
	 *            price of purchase items
	 * @param currencyName
	 *            currency of purchase
	 */
	public static void inAppPurchase(final String placement,
			final String itemName, final int itemsAmount, final int price,
			final String currencyName) {
		// Here the price is one int in a single named currency instead of a resource map.
		SDKClient.getInstance().inGamePurchase(placement, itemName,
				itemsAmount, price, currencyName);
	}

	/**
	 * Adds an information about referral source of the installation
	 *
	 * @param properties
	 *            source of install
	 */
	public static void referrer(final HashMap<ReferralProperty, String> properties) {
		// Keys are ReferralProperty objects, which compare by property name, so a custom key with
		// the same name as a predefined one maps to the same entry.
		SDKClient.getInstance().referrer(properties);
	}

	/**
	 * Set custom event name
	 * 
	 * @param eventName
	 *            name of the event
	 */
	public static void customEvent(final String eventName) {
		// Delegates with null parameters, so both customEvent overloads share one SDKClient
		// method.
		SDKClient.getInstance().customEvent(eventName, null);
	}

	/**
	 * Set custom event with params
	 * 
	 * @param eventName
	 *            name of the event
	 * @param eventParams
	 *            additional parameters
	 */
	public static void customEvent(final String eventName,
			final CustomEventParams eventParams) {
		SDKClient.getInstance().customEvent(eventName, eventParams);
	}

	/**
	 * Method send sending of events when tracking progression
	 * 
	 * @param eventName
	 *            name of the event
	 * @param params
	 *            additional parameters
	 */
	public static void startProgressionEvent(final String eventName,
			final ProgressionEventParams params) {
		SDKClient.getInstance().startProgressionEvent(eventName, params);
	}

	/**
	 * Method send sending of events when tracking progression
	 * 
	 * @param eventName
	 *            name of the event
	 * @param params
	 *            additional parameters
	 */
	public static void endProgressionEvent(final String eventName,
			final ProgressionEventParams params) {
		// Mirrors startProgressionEvent but calls SDKClient.endProgressionEvent, passing the
		// parameter object through untouched.
		SDKClient.getInstance().endProgressionEvent(eventName, params);
	}

	/**
	 * Current sdk version
	 * 
	 * @return sdk version
	 */
	public static String getSdkVersion() {
		// This is a fixed literal, and SdkInfoParams puts it under sdkVersion, so changing it
		// changes what that payload reports.
		return "1.9.2";
	}

	/**
	 * Set log level
	 *
	 * @param logLevel level of logging
	 */
	public static void setLogLevel(LogLevel logLevel) {
		// Goes to the static CoreLog rather than SDKClient, so the level applies to all logging
		// that goes through CoreLog.
		CoreLog.setLogLevel(logLevel);
	}

	/**
	 * Send events saved in buffer to server 
	 */
	public static void sendBufferedEvents() {
		// This only triggers the send; how events were buffered is handled inside SDKClient.
		SDKClient.getInstance().sendBufferedEvents();
	}


	/**
	 * Get Odin1 value
	 *
	 * @return Odin value
	 */
	public static String getOdin1() {
		// No Context parameter is taken here; the result depends on whatever context the SDKClient
		// singleton holds.
		return Odin1Provider.getOdin1(SDKClient.getInstance().getContext());
	}
}
