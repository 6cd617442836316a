package com.eltenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.eltenix.backend.AnalyticsBackend;
import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.NetworkConsts;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.InstallMarker;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.core.utils.log.LogLevel;
import com.eltenix.push.PushClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared analytics test helper, used as a rule in Robolectric tests:
 * {@code @Rule public final AnalyticsHost host = new AnalyticsHost();}
 * <p>
 * Before each test it grants the permissions the manifest requests, resets the SDK's static state
 * and starts the backend stand-in ({@link #backend}) with {@code NetworkConsts.MAIN_SERVER} pointed
 * at it; after the test it stops every backend it started and resets the SDK again.
 * {@link #init} calls {@code ElteNix.init(app, KEY, userId)} and waits until the SDK is initialized;
 * {@link #nextPostWith} waits for the next post carrying events of a metric code and
 * {@link #events} reads them from a post. {@link #resetSdk} forgets the SDK's in-memory state as a
 * new process would (files stay), so calling {@link #init} again is an app restart.
 */
public class AnalyticsHost extends ExternalResource {

    public static final String KEY = "test-app-key";
    private static final int STEP_MS = 10;
    private static final int TIMEOUT_MS = 10000;

    public Application app;
    public AnalyticsBackend backend;
    private final List<AnalyticsBackend> backends = new ArrayList<AnalyticsBackend>();
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        resetSdk();
        startBackend();
    }

    @Override
    protected void after() {
        for (AnalyticsBackend started : backends) {
            started.stop();
        }
        resetSdk();
    }

    /** Starts another backend, makes it {@link #backend} and points MAIN_SERVER at it. */
    public AnalyticsBackend startBackend() throws IOException {
        backend = AnalyticsBackend.start(KEY);
        backends.add(backend);
        NetworkConsts.MAIN_SERVER = backend.getUrl();
        return backend;
    }

    /** ElteNix.init with the backend's key, then waits until the SDK reports initialized. */
    public void init(String userId) {
        ElteNix.init(app, KEY, userId);
        waitUntil(() -> SDKClient.getInstance().isInitialized());
    }

    /**
     * Clears the SDK singletons and other static state, as a new process would have them. The
     * requests still under way finish first, so their callbacks do not reach the next SDK.
     */
    public void resetSdk() {
        settle();
        clearStatic(SDKClient.class, "instance");
        clearStatic(PushClient.class, "instance");
        clearStatic(InstallMarker.class, "installId");
        DeviceUtils.CurrentAdId = null;
        CoreLog.setLogLevel(LogLevel.No);
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** Waits for the next post to {@link #backend} that has events of the code; earlier ones are skipped. */
    public AnalyticsBackend.Post nextPostWith(String metricCode) throws InterruptedException {
        for (int i = 0; i < TIMEOUT_MS / STEP_MS; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AnalyticsBackend.Post post = backend.nextPost(STEP_MS);
            if (post != null && events(post, metricCode).length() > 0) {
                return post;
            }
        }
        throw new AssertionError("No post with " + metricCode + " events");
    }

    /** The events of the code in a post, from all its level buckets. */
    public static JSONArray events(AnalyticsBackend.Post post, String metricCode) {
        JSONArray result = new JSONArray();
        for (Iterator<String> levels = post.body.keys(); levels.hasNext(); ) {
            JSONObject events = post.body.optJSONObject(levels.next()).optJSONObject("events");
            JSONArray list = events == null ? null : events.optJSONArray(metricCode);
            for (int i = 0; list != null && i < list.length(); i++) {
                result.put(list.opt(i));
            }
        }
        return result;
    }

    /** Idles the main looper and sleeps until the condition holds; fails after a timeout. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < TIMEOUT_MS / STEP_MS; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Condition not met in " + TIMEOUT_MS + " ms");
    }

    /**
     * Waits until the AsyncTask work queued so far (requests, the advertising id lookup) has run
     * and the main looper has handled what it posted, again while that queues more.
     */
    public static void settle() {
        Looper main = Looper.getMainLooper();
        do {
            shadowOf(main).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            try {
                if (!done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    throw new AssertionError("AsyncTask work not done in " + TIMEOUT_MS + " ms");
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!shadowOf(main).isIdle());
    }

    private static void clearStatic(Class<?> type, String field) {
        try {
            Field declared = type.getDeclaredField(field);
            declared.setAccessible(true);
            declared.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
