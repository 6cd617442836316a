/*
 * Runs the process-wide analytics client. initialize checks the keys and loads network settings
 * asynchronously. onInitialized then loads the stored users on the main thread, replays the queued
 * calls and starts a repeating send timer. Tracking calls made before isInitialized is true are
 * wrapped in Runnables in pendingTasks; after that they go to the user manager, which buffers
 * metrics. The buffer is flushed for a fast-send metric, when the event count reaches the limit,
 * or when the timer fires. Storages load once per initialize and are saved when a session ends and
 * on an uncaught exception.
 */
package com.eltenix.core.logic;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.AccrualType;
import com.eltenix.core.data.consts.ReferralProperty;
import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.ReferralMetric;
import com.eltenix.core.data.metrics.aggregated.currencyaccrual.CurrencyAccrualMetric;
import com.eltenix.core.data.metrics.aggregated.events.CustomEvent;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.data.metrics.aggregated.ingamepurchase.InGamePurchaseMetric;
import com.eltenix.core.data.metrics.aggregated.progression.ProgressionMetric;
import com.eltenix.core.data.metrics.aggregated.progression.ProgressionStatus;
import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;
import com.eltenix.core.data.metrics.aggregated.realpayment.RealPaymentMetric;
import com.eltenix.core.data.metrics.simple.SocialConnectMetric;
import com.eltenix.core.data.metrics.simple.SocialPostMetric;
import com.eltenix.core.data.metrics.simple.TutorialMetric;
import com.eltenix.core.logic.people.People;
import com.eltenix.core.logic.session.Session;
import com.eltenix.core.logic.session.SessionData;
import com.eltenix.core.network.NetworkStorageCallback;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.InstallMarker;
import com.eltenix.core.utils.OnStringBoolListener;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.push.PushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Process-wide entry point. Until isInitialized() is true, public calls are queued in pendingTasks
 * and replayed in order once the network storage and user manager have loaded.
 */
public final class SDKClient {

    public static final String TAG = SDKClient.class.getSimpleName();
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static SDKClient instance = null;
    /**
     * Created in initialize with the no-argument constructor, so it posts to the looper of the
     * thread that called initialize; it carries the send timer.
     */
    private Handler handler;
    private String secretKey;

    String applicationKey;
    Context context;

    /**
     * Starts as a default instance, so it is non-null even before initialize; onNetworkStorage
     * replaces it with the loaded settings.
     */
    NetworkStorage networkStorage = new NetworkStorage();
    /**
     * Null until loadStorages runs in onInitialized; once it is set, with the keys present,
     * isInitialized becomes true.
     */
    UserManager userManager;
    /**
     * Makes loadStorages load only once; initialize resets it to false.
     */
    private boolean storagesLoaded;

    /**
     * First non-null id given to setUserId before initialization; it becomes the active user
     * only when no users are stored yet.
     */
    String initialUserId = "";
    
    /**
     * Repeating send timer: each run flushes buffered metrics, then calls scheduleSend, which
     * posts this task again after the send interval.
     */
    private Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            if (networkStorage != null && userManager != null) {
                sendBufferedMetrics();
            }
            scheduleSend();
        }
    };

    private SDKClient() {}

    /**
     * Before initialization the request is only queued, so the timer starts when onInitialized
     * replays it or calls scheduleSend itself. Removing pending callbacks before posting keeps at
     * most one sendTask waiting, so repeated calls push the next send back instead of stacking
     * timers.
     */
    final void scheduleSend() {
        if (!this.isInitialized()) {
            this.pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    scheduleSend();
                }
            });
        } else if (this.handler != null) {
            this.handler.removeCallbacks(this.sendTask);
            this.handler.postDelayed(this.sendTask, this.networkStorage.getSendInterval());
        }
    }

    /**
     * Receives the loaded network settings from NetworkStorageLoader and drives the rest of
     * initialization.
     */
    private final NetworkStorageCallback networkListener = new NetworkStorageCallback() {

        final void postInitCallback() {
            // Posted to the main looper so that onInitialized, and the queued calls it replays,
            // run on the main thread whatever thread delivers the advertiser-id result.
            new Handler(SDKClient.this.context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onInitialized();
                }
            });
        }

        final void onInitialized() {
            // Must come first: every later step here reads userManager, which is null until this
            // loads it.
            loadStorages();
            // A fresh install has no stored users, so the id remembered by setUserId becomes the
            // active user.
            if (userManager.getUserCount() == 0) {
                userManager.setActiveUserId(initialUserId);
            } else {
                userManager.refreshUser();
            }
            userManager.clearProgression();
            userManager.updateAdvertiserId();
            // When no advertising id is known yet, the first id saved for the users is used.
            if (DeviceUtils.CurrentAdId == null)
                DeviceUtils.CurrentAdId = DeviceUtils.getSavedAdvertisingIds(userManager)[0];

            scheduleSend();

            // When ensureInstallMarker returns true, the user manager is marked ready, and
            // isFirstLaunch reports that flag.
            if (InstallMarker.ensureInstallMarker(context)) {
                SDKClient.this.userManager.setReady(true);
            }

            // Queued calls run after the user manager and send timer are ready, in the order
            // they were made.
            this.runPendingTasks();
            initPush();
            // Set only after the queue has run, so user switches replayed from it do not each start
            // a session; one is started at most once below instead.
            sessionStarted = true;
            if (!userManager.isSessionStarted()) {
                startUserSession();
            }

            CoreLog.i("ElteNix", "Init sdk with key " + applicationKey + " and version " + ElteNix.getSdkVersion());
        }

        // Runs the calls that were queued before the SDK finished initializing
        private void runPendingTasks() {
            // With storages loaded and network settings set, isInitialized holds, so each replayed
            // call takes its direct branch instead of queueing itself again; an entry is removed
            // only after it has run.
            Iterator<Runnable> it = SDKClient.this.pendingTasks.iterator();
            while (it.hasNext()) {
                Runnable runnable = it.next();
                runnable.run();
                it.remove();
            }
        }

        @Override
        public void onNetworkStorage(NetworkStorage networkStorage) {
            // Network storage alone does not make the client initialized; userManager stays null
            // until onInitialized loads it.
            SDKClient.this.networkStorage = networkStorage;
            // Initialization goes on only after the advertiser-id lookup answers; the listener
            // ignores the result and the status, so a failed lookup still finishes initialization.
            DeviceUtils.getAdvertiserID(context,
                    new OnStringBoolListener() {
                        @Override
                        public void onResult(String userData, boolean status) {
                            postInitCallback();
                        }
                    });
        }
    };

    /**
     * Synchronized with saveStorages, so a save never overlaps loading or migration; the flag
     * makes later calls, such as the one in startSessionTask, do nothing.
     */
    synchronized final void loadStorages() {
        if(!this.storagesLoaded)  {
            this.userManager = IOUtils.loadStorage(this.context, UserManager.class, "UsersStorages", true);
            migrateLegacyStorages();
            this.storagesLoaded = true;
        }
    }

    // Moves the single-user storages of the older format into the user manager
    private void migrateLegacyStorages() {
        // Runs only while the old single-user storage exists; the three old files are deleted at
        // the end, so the migration happens once.
        if (IOUtils.isStorageExist(this.context, UserData.TAG)) {
            UserData data = IOUtils.loadDataStorage(this.context);
            MetricsStorage storage = IOUtils.loadStorage(this.context, MetricsStorage.class, MetricsStorage.NAME, true);
            SessionData sessionData = IOUtils.loadStorage(this.context, SessionData.class, "com.eltenix.core.logic.session.b", true);
            // All three old records are filed under the user id stored in the old UserData, and
            // its level is copied into the metrics storage.
            String userId = data.getUserId();
            storage.setUserId(userId);
            storage.setLevel(data.getLevel(), null, false);
            sessionData.setUserId(userId);
            this.userManager.putUserData(userId, data);
            this.userManager.putMetricsStorage(userId, storage);
            this.userManager.putSessionData (userId, sessionData);
            // The old record's udid and user key become the manager-wide installation and session
            // ids.
            this.userManager.setInstallationId(data.getUdid());
            this.userManager.setSessionId(data.getUserKey());

            // Deletion comes after the copy into userManager; the migrated data reaches disk on
            // the next saveStorages.
            IOUtils.deleteStorage(this.context, UserData.TAG);
            IOUtils.deleteStorage(this.context, MetricsStorage.NAME);
            IOUtils.deleteStorage(this.context, "com.eltenix.core.logic.session.b");
        }
    }

    final void initPush() {
        // Registration failures are printed and swallowed, so they never stop initialization or
        // session start.
        try {
            PushClient.getInstance().register();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes nothing to disk; it starts, or resumes, the active user's session at the current
     * level. Persisting happens in saveStorages.
     */
    final void startUserSession() {
        this.userManager.startSession(this.userManager.getCurrentLevel());
    }

    /**
     * False until onInitialized has replayed the queue; while false, applyUserId switches users
     * without starting a session.
     */
    boolean sessionStarted = false;
    private void endUserSession() {
        if (this.userManager.hasActiveUser()) {
            this.userManager.endSession(this.userManager.getCurrentLevel());
        }
    }

    private void checkSendThreshold() {
        if (this.isInitialized()) {
            // Falls back to 10 events when there are no network settings; for example, with a
            // limit of 10, an event count of 10 triggers an immediate send.
            int threshold = this.networkStorage != null ? this.networkStorage.getEventsLimit() : 10;
            if (this.userManager.getEventCount() >= threshold) {
                this.sendBufferedMetrics();
            }
        }
    }
    
    /**
     * Reloads storages (nothing happens once they are loaded), registers push again and starts the
     * active user's session at its current level.
     */
    private Runnable startSessionTask = new Runnable() {
        @Override
        public void run() {
            loadStorages();
            initPush();
            startUserSession();
        }
    };
    
    /**
     * Ends the session before saving, so the closed session is what gets written to disk.
     */
    private Runnable endSessionTask = new Runnable() {
        @Override
        public void run() {
            endUserSession();
            saveStorages();
        }
    };
    
    private People activePlayer = new People();
    /**
     * Calls made before initialization, kept in call order; onInitialized replays the list and
     * empties it.
     */
    ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();

    /**
     * The outgoing user's session is ended before the active user changes.
     */
    private void applyUserId(String userId) {
        endUserSession();
        this.userManager.setActiveUserId(userId);
        // Until the queue replay has finished, no session is started here; onInitialized starts
        // one afterwards if needed.
        if (this.sessionStarted) {
            startUserSession();
        }
    }

    public static SDKClient getInstance() {
        if (SDKClient.instance == null) {
            SDKClient.instance = new SDKClient();
        }
        return SDKClient.instance;
    }

    private void sendBufferedMetrics() {
        // Checked again here because the send timer and checkSendThreshold also call it; the flush
        // goes to userManager along with the current network settings.
        if (this.isInitialized()) {
            this.userManager.sendMetrics(this.context, this.networkStorage);
        }
    }

    public void addMetric(final int level, final Metric metric) {
        // A queued call keeps the level passed at call time, whereas wrappers that read
        // getCurrentLevel read it only when they finally run.
        if (!this.isInitialized() && this.pendingTasks != null) {
            this.pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    addMetric(level, metric);
                }
            });
        } else {
            // A fast-send metric flushes the whole buffer at once; any other metric flushes only
            // when the event count reaches the threshold.
            this.userManager.addMetricForSession(metric, level);
            if (metric.isFastSend()) {
                this.sendBufferedMetrics();
            } else {
                this.checkSendThreshold();
            }
        }
    }

    /**
     * Null runnables are ignored; added tasks run during the replay inside onInitialized.
     */
    public void addToTasks(Runnable runnable) {
        if (this.pendingTasks != null && runnable != null) {
            this.pendingTasks.add(runnable);
        }
    }

    public void currencyAccrual(final int amount, final String currencyName, final AccrualType accrualType) {
        // A null currency name is dropped even before initialization, without being queued.
        if (currencyName != null) {
            if (!this.isInitialized()) {
                if (this.pendingTasks != null) {
                    this.pendingTasks.add(new Runnable() {
                        @Override
                        public void run() {
                            currencyAccrual(amount, currencyName, accrualType);
                        }
                    });
                }
            } else if (this.networkStorage != null && this.networkStorage.allowsMetric(new CurrencyAccrualMetric(0, ""))) {
                // Only Purchased goes to recordBought; every other type, null included, is
                // recorded as earned.
                if (accrualType == AccrualType.Purchased) {
                    this.userManager.recordBought(userManager.getCurrentLevel(), amount, currencyName);
                } else {
                    this.userManager.recordEarned(userManager.getCurrentLevel(), amount, currencyName);
                }

                CoreLog.i("ElteNix", "Metric Add: Currency accrual");
            }
        }
    }

    public void customEvent(final String eventName, final CustomEventParams eventParams) {
        // eventName is checked only in the initialized branch, so a queued call with a null name
        // is dropped at replay.
        if (!this.isInitialized()) {
            this.pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    customEvent(eventName, eventParams);
                }
            });
        } else if (eventName != null) {
            // The level is read when this runs, so a queued event gets the level set by calls
            // replayed before it.
            this.addMetric(userManager.getCurrentLevel(), new CustomEvent(eventName, eventParams));
        }
    }

    /**
     * Progression events go to userManager directly and skip the send threshold.
     */
    public void endProgressionEvent(final String eventId, final ProgressionEventParams eventParams) {
        if (!this.isInitialized()) {
            this.pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    endProgressionEvent(eventId, eventParams);
                }
            });
        } else if (eventId != null && eventParams != null) {
            // Pairs with startProgressionEvent, which adds the same kind of metric with Opened
            // status.
            ProgressionMetric progressionMetric = new ProgressionMetric(eventId, eventParams, ProgressionStatus.Closing);
            this.userManager.addMetric(progressionMetric);
        } else {
            CoreLog.i("ElteNix", "Event id and parameters can't be null");
        }
    }

    public void endSession() {
        CoreLog.d("ElteNix", "EndSession: " + isInitialized());

        // Unlike the tracking calls, ending a session is not queued: before initialization it is
        // only logged.
        if(isInitialized()) {
            this.endSessionTask.run();
        }
    }

    public People getActivePlayer() {
        return activePlayer;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public Context getContext() {
        return context;
    }

    public NetworkStorage getNetworkStorage() {
        return networkStorage;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public long getStartTime() {
        // Before initialization, and whenever no session state exists, the current time is
        // returned instead.
        if (!this.isInitialized()) {
            return DeviceUtils.getCurrentUnixTime();
        }

        Session session = userManager.getSessionState();
        return session != null ? session.getStartTime() : DeviceUtils.getCurrentUnixTime();
    }

    public String getUUID() {
        return com.eltenix.core.udid.UdidProvider.getUdid(this.context);
    }

    public String getUserId() {
        return !this.isInitialized() ? "" : (userManager != null ? userManager.getActiveUserId() : null);
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public void inGamePurchase(final String purchaseName, final String category, final int amount, final int singlePrice, final String currencyName) {
        // Calls with a null name, category or currency are dropped without being queued.
        if (purchaseName != null && category != null && currencyName != null) {
            if (!this.isInitialized()) {
                if (this.pendingTasks != null) {
                    this.pendingTasks.add(new Runnable() {
                        @Override
                        public void run() {
                            inGamePurchase(purchaseName, category, amount, singlePrice, currencyName);
                        }
                    });
                }
            } else {
                // Spend is recorded with the single price in that currency, then the purchase
                // metric is added at the same level.
                this.userManager.recordSpend(userManager.getCurrentLevel(), singlePrice, currencyName);
                this.addMetric(userManager.getCurrentLevel(), new InGamePurchaseMetric(purchaseName, category, amount, singlePrice, currencyName));
            }
        }
    }

    public void inGamePurchase(String purchaseName, String category, int amount, HashMap<String, Integer> prices) {
        // Only the first currency entry carries the purchase amount
        boolean firstItem = true;
        // Example: amount 3 with prices {gold: 5, gems: 2} gives the calls (3, 5, gold) and (0, 2,
        // gems); HashMap iteration order decides which currency gets the amount.
        for (Map.Entry<String, Integer> entry : prices.entrySet()) {
            inGamePurchase(purchaseName, category, firstItem ? amount : 0, entry.getValue(), entry.getKey());
            firstItem = false;
        }
    }

    public void initialize(Context context, String applicationKey, String secretKey) {
        // Repeated calls are ignored only once isInitialized is true; a second call made while
        // loading is still pending starts another load.
        if (!this.isInitialized()) {
            if (context == null) {
                throw new IllegalArgumentException("Context is null");
            } else if (applicationKey == null
                    || applicationKey.equals("")) {
                throw new IllegalArgumentException("Application key is null or empty");
            } else if (secretKey == null
                    || secretKey.equals("")) {
                throw new IllegalArgumentException("Secret key is null or empty");
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                Log.i("ElteNix", "Android API version < 10. SDK take off.");
            } else {
                this.applicationKey = applicationKey;
                this.secretKey = secretKey;
                this.context = context;
                // Reset so that the coming onInitialized loads storages again.
                this.storagesLoaded = false;
                // Needs a looper on the calling thread; the send timer posts to it.
                this.handler = new Handler();
                NetworkStorageLoader.load(context, this.networkListener);
                // Replaces the process default handler; the previous handler is still called after
                // the storages are saved.
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            }
        }
    }

    public boolean isFirstLaunch() {
        // Reports the ready flag that onInitialized may set; false while the user manager is not
        // loaded.
        return this.userManager != null && this.userManager.isReady();
    }

    /**
     * Needs both keys plus the network storage and user manager; the last two load asynchronously
     * after initialize.
     */
    public boolean isInitialized() {
        return this.applicationKey != null
                && this.secretKey != null
                && this.networkStorage != null
                && this.userManager != null;
    }

    public boolean isUserPaying() {
        return this.userManager != null && this.userManager.isPaying();
    }

    public void levelUp(final int level, final HashMap<String, Integer> rewards) {
        if (!this.isInitialized()) {
            if (this.pendingTasks != null) {
                this.pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        levelUp(level, rewards);
                    }
                });
            }
        } else {
            CoreLog.i("ElteNix", "LevelUp: " + level);
            // Unlike setCurrentLevel, this goes through applyLevel with rewards and then checks
            // the send threshold.
            this.userManager.applyLevel(level, rewards, true);
            this.checkSendThreshold();
        }
    }

    public void realPayment(final String transactionId, final float amount, final String currencyIso, final String paymentProvider) {
        if (!this.isInitialized()) {
            if (this.pendingTasks != null) {
                this.pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        realPayment(transactionId, amount, currencyIso, paymentProvider);
                    }
                });
            }
        } else if (transactionId != null
                && currencyIso != null
                && paymentProvider != null) {
            // The payment is dropped when a user already has this transaction id.
            if (this.userManager == null || this.userManager.checkAndAddTransaction(transactionId)) {
                CoreLog.i("ElteNix", "Transaction ID is duplicate or player has been marked as cheater");
            } else {
                this.addMetric(userManager.getCurrentLevel(), new RealPaymentMetric(currencyIso, transactionId, amount, paymentProvider));
            }
        }
    }

    public void referrer(final HashMap<ReferralProperty, String> data) {
        if (!this.isInitialized()) {
            if (this.pendingTasks != null) {
                this.pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        referrer(data);
                    }
                });
            }
        } else {
            // Referral is kept per user: the first call sets it, and later calls for the same user
            // are only logged.
            final UserData userData = this.userManager.getUserData();
            if (userData.getReferral() == null) {
                final ReferralMetric metric = new ReferralMetric(data);
                this.addMetric(userManager.getCurrentLevel(), metric);
                userData.setReferral(metric);
            } else {
                CoreLog.i("ElteNix", "Referral data of the current user is already sent");
            }
        }
    }

    public void replaceUserId(final String oldUserId, final String newUserId) {
        // Example: ("a", "a"), or any null or empty id, is rejected and only logged.
        if (oldUserId == null || oldUserId.length() == 0 || newUserId == null || newUserId.length() == 0 || oldUserId.equals(newUserId)) {
            CoreLog.i("ElteNix", "Parameters null or empty");
        } else if (DeviceUtils.CurrentAdId == null || !newUserId.equalsIgnoreCase(DeviceUtils.CurrentAdId)) {
            if (this.isInitialized()) {
                this.userManager.renameUser(oldUserId, newUserId);
            } else {
                // The queued rename calls userManager directly, so the checks above are not
                // repeated at replay.
                this.pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        userManager.renameUser(oldUserId, newUserId);
                    }
                });
            }
        }
    }

    /**
     * Synchronized with loadStorages; also runs from CrashHandler on an uncaught exception, on
     * whichever thread threw it.
     */
    public synchronized void saveStorages() {
        IOUtils.saveStorage(this.context, networkStorage, NetworkStorage.STORAGE_NAME, true);
        IOUtils.saveStorage(this.context, userManager, "UsersStorages", true);
        PushClient.getInstance().save(this.context);
    }

    public void sendBufferedEvents() {
        // Flushes only when events are buffered; does nothing before the user manager is loaded.
        if (this.userManager != null && this.userManager.getEventCount() > 0) {
            this.sendBufferedMetrics();
        }
    }

    public void setCurrentLevel(final int level) {
        if (!this.isInitialized()) {
            this.pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    setCurrentLevel(level);
                }
            });
        } else {
            // Changes the level without the rewards and threshold check that levelUp applies.
            this.userManager.changeLevel(level);
        }
    }

    public void setUserId(final String userId) {
        if (!this.isInitialized()) {
            // Only the first non-null id is remembered for onInitialized, but every call is
            // queued. Example: setUserId("a") then setUserId("b") before init; a fresh install
            // starts with "a", and the replay then switches to "a" and then "b", leaving "b"
            // active.
            if (initialUserId.isEmpty() && userId != null)
                initialUserId = userId;
            this.pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    setUserId(userId);
                }
            });
        } else if (userId != null) {
            // An id equal to the current advertising id, ignoring case, is ignored.
            if (DeviceUtils.CurrentAdId == null || !userId.equalsIgnoreCase(DeviceUtils.CurrentAdId))
                this.applyUserId(userId);
        }
    }

    public void socialNetworkConnect(final SocialNetwork socialNetwork) {
        if (!this.isInitialized()) {
            if (this.pendingTasks != null) {
                this.pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        socialNetworkConnect(socialNetwork);
                    }
                });
            }
        } else {
            // Social metrics go through addMetric, so they count toward the send threshold unless
            // they are fast-send.
            this.addMetric(userManager.getCurrentLevel(), new SocialConnectMetric(socialNetwork));
        }
    }

    public void socialNetworkPost(final SocialNetwork socialNetwork, final String message) {
        if (!this.isInitialized()) {
            if (this.pendingTasks != null) {
                this.pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        socialNetworkPost(socialNetwork, message);
                    }
                });
            }
        } else {
            this.addMetric(userManager.getCurrentLevel(), new SocialPostMetric(socialNetwork, message));
        }
    }

    public void startProgressionEvent(final String eventId, final ProgressionEventParams eventParams) {
        if (!this.isInitialized()) {
            this.pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    startProgressionEvent(eventId, eventParams);
                }
            });
        } else if (eventId != null && eventParams != null) {
            ProgressionMetric progressionMetric = new ProgressionMetric(eventId, eventParams, ProgressionStatus.Opened);
            // Goes straight to userManager, so no threshold check or fast-send flush follows.
            this.userManager.addMetric(progressionMetric);
            CoreLog.i("ElteNix", "Progression event  '" + eventId + "' is started");
        } else {
            CoreLog.i("ElteNix", "Event id and parameters can't be null");
        }
    }

    public void startSession() {
        CoreLog.d("ElteNix", "StartSession: " + isInitialized());

        // Not queued: before initialization the call is only logged, and onInitialized starts a
        // session on its own.
        if(isInitialized()) {
            this.startSessionTask.run();
        }
    }

    /**
     * A step for which hasTutorialStep is true is skipped; otherwise it is sent and recorded with
     * addTutorialStep so a repeat is skipped.
     */
    public void tutorialCompleted(final int step) {
        if (!this.isInitialized()) {
            if (this.pendingTasks != null) {
                this.pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        tutorialCompleted(step);
                    }
                });
            }
        } else if (this.userManager.hasTutorialStep(step)) {
            CoreLog.i("ElteNix", "This tutorial step already sent. Skipped...");
        } else {
            this.addMetric(userManager.getCurrentLevel(), new TutorialMetric(step));
            this.userManager.addTutorialStep(step);
        }
    }
}
