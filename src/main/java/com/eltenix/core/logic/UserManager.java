/*
 * Keeps per-user analytics state in three maps keyed by the same user id: profile data (UserData),
 * queued metrics (MetricsStorage) and session data (SessionData). The activeUserId field picks
 * which entries the recording, level and session methods read and write. Entries under the empty
 * key are used until a real id arrives, and setActiveUserId then moves them under that id.
 * sendMetrics swaps in a fresh metrics storage and sends what the old one collected. Most public
 * methods look up entries for activeUserId without a null check, so setActiveUserId,
 * getCurrentLevel or ensureUser must create them first.
 */
package com.eltenix.core.logic;

import android.content.Context;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.Gender;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.people.PeopleMetric;
import com.eltenix.core.data.metrics.aggregated.progression.ProgressionMetric;
import com.eltenix.core.data.metrics.simple.ApplicationInfo;
import com.eltenix.core.data.metrics.simple.DeviceInfo;
import com.eltenix.core.data.metrics.simple.UserInfo;
import com.eltenix.core.logic.session.Session;
import com.eltenix.core.logic.session.SessionData;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.facebook.AgeCalculator;
import com.eltenix.core.utils.facebook.ProfileCallback;
import com.eltenix.core.utils.facebook.ProfileFetcher;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UserManager implements Serializable {
	private static final long serialVersionUID = 5L;

	/**
	 * Transient, so it is false after deserialization until setReady is called again.
	 */
	private transient boolean ready;

	/**
	 * Keys are the ids callers pass in; an entry's own userId can differ, since an empty key gets
	 * a resolved advertiser or device id.
	 */
	private HashMap<String, UserData> userDataMap;
	private HashMap<String, MetricsStorage> metricsStorages;
	private HashMap<String, SessionData> sessionDataMap;

	private String activeUserId;

	private String sessionId;
	private String installationId;

	public UserManager() {
		userDataMap = new HashMap<String, UserData>();
		metricsStorages = new HashMap<String, MetricsStorage>();
		sessionDataMap = new HashMap<String, SessionData>();

		if (userDataMap == null) {
			userDataMap = new HashMap<String, UserData>();
		}

		if (metricsStorages == null) {
			metricsStorages = new HashMap<String, MetricsStorage>();
		}

		if (sessionDataMap == null) {
			sessionDataMap = new HashMap<String, SessionData>();
		}
	}

	/**
	 * Creates only the entries that are missing, so calling it again for a known user keeps its
	 * existing data.
	 */
	private void ensureUser(String userId) {

		if (userDataMap.get(userId) == null)
			createUserData(userId);
		if (metricsStorages.get(userId) == null)
			createMetricsStorage(userId);
		if (sessionDataMap.get(userId) == null)
			createSessionData(userId);
	}

	/**
	 * Moves all three empty-key entries under newUserId and expects each of them to exist. The
	 * previous resolved id is kept as advertiser or previous id so later metrics tie the anonymous
	 * history to the new id.
	 */
	private void renameDefaultUser(String newUserId) {
		UserData userData = userDataMap.get("");
		MetricsStorage storage = metricsStorages.get("");
		SessionData sData = sessionDataMap.get("");

		// The old id must be read before the setUserId calls below overwrite it.
		userData.setAdvertiserId(userData.getUserId());
		storage.setPrevUserId(userData.getUserId());
		sData.setPrevUserId(userData.getUserId());
		
		userData.setUserId(newUserId);
		storage.setUserId(newUserId);
		sData.setUserId(newUserId);

		userDataMap.remove("");
		metricsStorages.remove("");
		sessionDataMap.remove("");

		userDataMap.put(newUserId, userData);
		metricsStorages.put(newUserId, storage);
		sessionDataMap.put(newUserId, sData);
	}

	/**
	 * Stores under the raw key but gives the entry the resolved id, so key "" gets an entry
	 * carrying the advertiser or device id.
	 */
	private void createUserData(String userId) {
		UserData data = new UserData();
		data.setUserId(resolveUserId(userId));
		userDataMap.put(userId, data);
	}

	private void createMetricsStorage(String userId) {
		MetricsStorage metricsStorage = new MetricsStorage();
		metricsStorage.setUserId(resolveUserId(userId));
		metricsStorages.put(userId, metricsStorage);
	}

	private void createSessionData(String userId) {
		SessionData sData = new SessionData();
		
		sData.setUserId(resolveUserId(userId));
		
		sessionDataMap.put(userId, sData);
	}

	// Falls back to the advertiser id, then to the device id, when no user id is given.
	private String resolveUserId(String userId) {
		// Null and empty are treated alike; a non-empty id is returned unchanged.
		String uid = userId;
		if (uid == null || uid.length() == 0) 
			uid = DeviceUtils.getAdvertiserID();

		if (uid == null || uid.length() == 0) 
			uid = DeviceUtils.getDeviceId(SDKClient.getInstance().getContext());
		
        return uid;
	}

	private void loadProfileData() {
		// The result arrives in a callback and is applied to ElteNix.getActivePlayer(), not
		// directly to the maps here.
		ProfileFetcher.getInstance().fetchUserInfo(new ProfileCallback() {

			@Override
			public void onUserInfo(JSONObject data) {
				
				// optString yields an empty string rather than null for a missing key, so a
				// missing gender becomes Gender.Unknown and a missing birthday fails in parse and
				// is only printed.
				String gender = data.optString("gender");
				String birthday = data.optString("birthday");
				
				if (gender != null) {
                    Gender userGender =
                            gender.equals("male") ?
                                    Gender.Male
                                    :
                                    gender.equals("female") ?
                                            Gender.Female
                                            :
                                            Gender.Unknown;
                                
                    ElteNix.getActivePlayer().setGender(userGender);
				}
				
				if (birthday != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
					Date d;
					try {
						// Backslashes are stripped first, so an escaped value like 03\/15\/1990
						// parses as 03/15/1990 before the age is computed.
						d = sdf.parse(birthday.replace("\\", ""));
						ElteNix.getActivePlayer().setAge(new AgeCalculator().getAgeInYears(d));
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				
			}
		});
	}

	/**
	 * Queues application, device and user info at the current level, stamps the session start and
	 * flushes buffered events.
	 */
	private void sendUserInfo() {
		Context context = SDKClient.getInstance().getContext();

		addMetricForSession(new ApplicationInfo(context), getCurrentLevel());
		addMetricForSession(new DeviceInfo(context), getCurrentLevel());
		if (activeUserId.equals("")) {

            // The anonymous user is reported under the current advertiser id, or the device id
            // when none is known, with time 0.
            String adId = DeviceUtils.CurrentAdId == null ? DeviceUtils.getDeviceId(context) : DeviceUtils.CurrentAdId;

			addMetricForSession(new UserInfo(context, adId, 0L), getCurrentLevel());
		} else {
			addMetricForSession(
					new UserInfo(context, activeUserId,
							userDataMap.get(activeUserId).getTime()), getCurrentLevel());
		}

		setSessionTimestamp(DeviceUtils.getCurrentUnixTime());
		SDKClient.getInstance().sendBufferedEvents();
	}

	/**
	 * Puts a fresh storage in place for the active user and returns the old one for sending. The
	 * new one inherits end-level resources so the next batch starts from the same resource state.
	 */
	private MetricsStorage rotateMetricsStorage() {
		MetricsStorage currentMetricsStorage = metricsStorages.get(activeUserId);
		MetricsStorage newMetricsStorage = new MetricsStorage(getCurrentLevel());
		UserData user = getUserData();
		metricsStorages.put(activeUserId, newMetricsStorage);

		// currentMetricsStorage was read before the put above replaced it in the map.
		newMetricsStorage.copyEndLevelResources(getCurrentLevel(), currentMetricsStorage);
		newMetricsStorage.setUserId(user.getUserId());
		newMetricsStorage.setPrevUserId(user.getAdvertiserId());
		
		String oldUserId = currentMetricsStorage.getUserId();
		String resolvedUserId = resolveUserId(activeUserId);
		
        currentMetricsStorage.setUserId(resolvedUserId);
        // The previous id is set only when the id actually changed, e.g. old id is the device id
        // and resolution now yields an advertiser id.
        if (!oldUserId.equals(resolvedUserId))
        	currentMetricsStorage.setPrevUserId(oldUserId);

		return currentMetricsStorage;
	}

	/**
	 * Acts only for the anonymous user, and only once an advertiser id is known and differs,
	 * ignoring case, from the stored id. It then switches all three entries to it, keeps the old
	 * id as previous or advertiser id and reports the change.
	 */
	public void updateAdvertiserId() {
		if (activeUserId.equals("")) {
			UserData userData = getUserData();
			MetricsStorage metricsStorage = getMetricsStorage();
			
			SessionData sData = getSessionData();
			String oldUserId = userData.getUserId();
			String adId = DeviceUtils.CurrentAdId;

			if (adId != null && oldUserId != null && !oldUserId.equalsIgnoreCase(adId)) {
				userData.setUserId(adId);
				sData.setUserId(adId);
				
				metricsStorage.setUserId(adId);

				sData.setPrevUserId(oldUserId);
				userData.setAdvertiserId(oldUserId);
				metricsStorage.setPrevUserId(oldUserId);

				addMetricForSession(new UserInfo(SDKClient.getInstance().getContext(), adId, userData.getTime()), userData.getLevel());
				SDKClient.getInstance().sendBufferedEvents();
			}
		}
	}

	/**
	 * Creates the user's entries lazily if no session data exists yet.
	 */
	public void startSession(int level) {
		SessionData data = sessionDataMap.get(activeUserId);
		if (data == null) {
			ensureUser(activeUserId);
			data = sessionDataMap.get(activeUserId);
		}
		data.startSession(level);
	}

	public void recordSpend(int level, int amount, String currency) {
		metricsStorages.get(activeUserId).upSpend(level, amount, currency);
	}

	/**
	 * Updates both the profile level and the storage level; resources and overwrite are passed
	 * through to the storage.
	 */
	public void applyLevel(int level, HashMap<String, Integer> resources, boolean overwrite) {
		userDataMap.get(activeUserId).setLevel(level);
		metricsStorages.get(activeUserId).setLevel(level, resources, overwrite);
	}

	public void setSessionTimestamp(long timestamp) {
		userDataMap.get(activeUserId).setSessionStart(timestamp);
	}

	/**
	 * Does nothing when no events are pending.
	 */
	public void sendMetrics(Context context, NetworkStorage storage) {
		if (getEventCount() > 0) {
			UserData userdata = getUserData();
			// Rotation comes first so metrics recorded during sending go to the fresh storage.
			// People changes are then added to the old storage before all pending storages are
			// sent.
			MetricsStorage currentStorage = rotateMetricsStorage();
			
			PeopleMetric peopleMetric = getUserData().getPeople().buildChangesMetric();
			
			if (peopleMetric != null)
				currentStorage.addMetric(getCurrentLevel(), peopleMetric, userdata.getProgressionNames());
			
			userdata.addMetric(currentStorage);
			MetricSender.send(context, storage, userdata.takeMetrics());
		}
		
	}

	/**
	 * The first branch runs when no user is active yet or when a different non-null id arrives;
	 * ids are compared ignoring case, so "Bob" after "bob" only refreshes.
	 */
	public void setActiveUserId(String userId) {
		if (activeUserId == null || (!activeUserId.equalsIgnoreCase(userId) && userId != null)) {
			activeUserId = userId;
			// Anonymous data moves to the new id only when that id has no entry yet; otherwise the
			// empty-key entry is left as it is.
			if (userDataMap.get("") != null && userDataMap.get(userId) == null) {
				renameDefaultUser(userId);
			}
			ensureUser(userId);
			CoreLog.i("ElteNix", "Set active userId to " + userId);
			
			UserData uData = userDataMap.get(activeUserId);

			// First-seen time is stamped only for real ids, so the anonymous user keeps 0,
			// matching what sendUserInfo reports for it.
			if (uData.getTime() == 0 && !activeUserId.equals(""))
				uData.setTime(DeviceUtils.getCurrentUnixTime());

			updateAdvertiserId();

			sendUserInfo();
		} else {
			updateAdvertiserId();
			refreshUser();
		}
	}

	/**
	 * A null key becomes "". A missing entry id is filled with the resolved id, and for a real id
	 * a missing previous id is filled with the advertiser or device id.
	 */
	public void putMetricsStorage(String userId, MetricsStorage storage) {
		String uid = userId;
		
		if (uid == null) 
			uid = "";
		
		if (storage.getUserId() == null || storage.getUserId().length() == 0)
    		storage.setUserId(resolveUserId(uid));

		if (uid.length() > 0) {
        	if (storage.getPrevUserId() == null || storage.getPrevUserId().length() == 0)
        		storage.setPrevUserId(resolveUserId(null));
        }

		metricsStorages.put(uid, storage);
	}

	public void putUserData(String userId, UserData uData) {
		String uid = userId;
		
		if (uid == null) 
			uid = "";
		
		if (uData.getUserId() == null || uData.getUserId().length() == 0)
			uData.setUserId(resolveUserId(uid));

		if (uid.length() > 0) {
			if (uData.getAdvertiserId() == null || uData.getAdvertiserId().length() == 0)
				uData.setAdvertiserId(resolveUserId(null));
        }
		
        userDataMap.put(uid, uData);
	}

	public void putSessionData(String userId, SessionData sData) {
		String uid = userId;
		
		if (uid == null) 
			uid = "";
		
		if (sData.getUserId() == null || sData.getUserId().length() == 0)
			sData.setUserId(resolveUserId(uid));

		if (uid.length() > 0) {
			if (sData.getPrevUserId() == null || sData.getPrevUserId().length() == 0)
				sData.setPrevUserId(resolveUserId(null));
		}
		
		sessionDataMap.put(uid, sData);
	}

	/**
	 * Moves whichever of the three entries exist, each keeping its former id as previous or
	 * advertiser id. The active id follows the rename. A user info metric is sent only if profile
	 * data existed.
	 */
	public void renameUser(String oldId, String newId) {
		UserData userData = userDataMap.get(oldId);
		MetricsStorage metrics = metricsStorages.get(oldId);
		SessionData sData = sessionDataMap.get(oldId);

		if (userData != null) {
			userDataMap.remove(oldId);
			userDataMap.put(newId, userData);

			userData.setAdvertiserId(userData.getUserId());
			userData.setUserId(newId);
			if (userData.getTime() == 0)
				userData.setTime(DeviceUtils.getCurrentUnixTime());
		}

		if (metrics != null) {
			metricsStorages.remove(oldId);
			metricsStorages.put(newId, metrics);

			metrics.setPrevUserId(metrics.getUserId());
			metrics.setUserId(newId);
		}

		if (sData != null) {
			sessionDataMap.remove(oldId);
			sessionDataMap.put(newId, sData);

			sData.setPrevUserId(sData.getUserId());
			sData.setUserId(newId);
		}

		if (oldId.equals(activeUserId))
			activeUserId = newId;

		if (userData != null) {
			SDKClient sdk = SDKClient.getInstance();
			addMetricForSession(new UserInfo(sdk.getContext(), newId,
					userData.getTime()), userDataMap.get(newId).getLevel());
			sdk.sendBufferedEvents();

			CoreLog.i("ElteNix", "User '" + oldId + "' renamed to '" + newId + "'");
		}
	}

	/**
	 * Appends to the active user's pending storages, which sendMetrics later takes along with the
	 * rotated one.
	 */
	public void addStorages(ArrayList<MetricsStorage> storages) {
		UserData data = getUserData();
		data.addMetrics(storages);
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean addMetric(Metric metric) {
		return addMetricForSession(metric, getCurrentLevel());
	}

	/**
	 * The level is passed straight to MetricsStorage.addMetric; callers in this class pass the
	 * current level.
	 */
	public boolean addMetricForSession(Metric metric, int level) {
		
		UserData userData = userDataMap.get(activeUserId);
		boolean returnValue = false;
		
		// Progression metrics are first queued in the profile and the whole taken queue is stored;
		// other metrics are stored with the current progression names.
		if (metric instanceof ProgressionMetric) {
			userData.addProgression((ProgressionMetric) metric);
			returnValue = metricsStorages.get(activeUserId).addMetric(level, userData.takeProgression());
		} else {
			returnValue = metricsStorages.get(activeUserId).addMetric(level, metric, userData.getProgressionNames());
		}
		
		return returnValue;
	}

	public void refreshUser() {
		sendUserInfo();
		loadProfileData();
	}

	public void endSession(int level) {
		sessionDataMap.get(activeUserId).endSession(level);
	}

	public void recordEarned(int level, int amount, String currency) {
		metricsStorages.get(activeUserId).upEarned(level, amount, currency);
	}

	/**
	 * Checks users in map order and stops at the first whose UserData.checkAndAddTransaction
	 * returns true, so later users are not consulted.
	 */
	public boolean checkAndAddTransaction(String transactionId) {
		for (UserData userData : userDataMap.values()) {
			if (userData.checkAndAddTransaction(transactionId)) {
				return true;
			}
		}
		return false;
	}

	public void recordBought(int level, int amount, String currency) {
		metricsStorages.get(activeUserId).upBought(level, amount, currency);
	}

	public void setInstallationId(String installationId) {
		this.installationId = installationId;
	}

	public boolean isPaying() {
		return userDataMap.get(activeUserId).hasTransactions();
	}

	public boolean hasTutorialStep(int step) {
		return userDataMap.get(activeUserId).hasTutorial(step);
	}

	public String getActiveUserId() {
		return activeUserId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void addTutorialStep(int step) {
		userDataMap.get(activeUserId).addTutorial(step);
	}

	public Session getSessionState() {
		SessionData sData = sessionDataMap.get(activeUserId);
		return sData.getCurrentSession();
	}

	/**
	 * Ensures entries before use; the storage level changes with no resources and without
	 * overwrite.
	 */
	public void changeLevel(int newLevel) {
		ensureUser(activeUserId);
		userDataMap.get(activeUserId).setLevel(newLevel);
		metricsStorages.get(activeUserId).setLevel(newLevel, null, false);
		CoreLog.i("ElteNix", "Set level " + newLevel + " on user '" + activeUserId + "'");
	}

	/**
	 * Has side effects: a null active id becomes "" and missing entries are created, so
	 * hasActiveUser is true afterwards.
	 */
	public int getCurrentLevel() {
		if (activeUserId == null) 
			activeUserId = "";
		
		if (userDataMap.get(activeUserId) == null) 
			ensureUser(activeUserId);
		
		final UserData userData = userDataMap.get(activeUserId);
		return userData.getLevel();
	}

	/**
	 * Counts stored metrics, pending people changes and queued progression together. It is 0 when
	 * no user is active.
	 */
	public int getEventCount() {
		int count = 0;
		if (activeUserId != null) {
			final UserData userData = userDataMap.get(activeUserId);
			count = metricsStorages.get(activeUserId).size() + userData.getPeopleChangeCount() + userData.progressionSize();
		}
		return count;
	}

	public String getInstallationId() {
		return installationId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public boolean hasActiveUser() {
		return activeUserId != null;
	}

	/**
	 * Unlike ensureUser, these three getters create bare entries without setting any id.
	 */
	public UserData getUserData() {
		UserData userData = userDataMap.get(activeUserId);
		if (userData == null) {
			userDataMap.put(activeUserId, userData = new UserData());
		}
		return userData;
	}

	public MetricsStorage getMetricsStorage() {
		MetricsStorage storage = metricsStorages.get(activeUserId);
		if (storage == null) {
			metricsStorages.put(activeUserId, storage = new MetricsStorage());
		}
		return storage;
	}

	public SessionData getSessionData() {
		SessionData sessionData = sessionDataMap.get(activeUserId);
		if (sessionData == null) {
			sessionDataMap.put(activeUserId, sessionData = new SessionData());
		}
		return sessionData;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Reports 0 until a user is active, even if restored entries are already present.
	 */
	public int getUserCount() {
		return activeUserId == null ? 0 : userDataMap.size();
	}

	/**
	 * False when the active user has no session data yet.
	 */
	public boolean isSessionStarted() {
		SessionData sessionData = sessionDataMap.get(activeUserId);
		return sessionData != null && sessionData.hasOpenSessions();
	}

	public void clearProgression() {
		userDataMap.get(activeUserId).clearProgression();
	}

	@Override
	public String toString() {
		// Lists only profile data entries, not metrics or session data.
		final StringBuilder builder = new StringBuilder();
		builder.append("ActiveUserId: ").append(activeUserId);
		for (Map.Entry<String, UserData> entry : userDataMap.entrySet()) {
			builder.append("\n\tDataStorage: ");
			builder.append("\n\t\t").append(entry.getValue().toString());
		}
		return builder.toString();
	}
}
