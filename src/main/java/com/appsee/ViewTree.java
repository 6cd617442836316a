package com.appsee;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ViewTree implements ViewVisitor {

    private final static int INTERVAL_MS = 200;

    private ViewTreeListener listener = null;
    private ArrayList<Class<?>> viewTypes = null;
    private ArrayList<Class<?>> ignoredViewTypes = null;
    private WeakReference<LinearLayout> rootLayout = null;
    private int failCount = 0;
    private long rectStableSince;
    private final Rect lastRect = new Rect();
    private boolean rectReported = false;
    private boolean multiWindow = false;

    private static ViewTree instance;
    private int lastSystemUiVisibility;
    private int lastWindowFlags;
    private Object windowManager;
    private WeakReference<TouchRouter> topRoot = null;
    final ArrayList<TouchRouter> roots;

    private volatile boolean started = false;
    private volatile long lastCheckTime = 0;
    private volatile Section updateTiming; // times a whole update pass
    private Section refreshTiming;
    private Section rootTiming;
    Section scanTiming;
    final ArrayList<Object> views;
    private boolean scanComplete = false;

    private final ExecutableTask scanCallback;
    private DelayedTask timer;
    private Rotation lastRotation = Rotation.DEFAULT;
    final Object lock = new Object();

    private ViewTree() {

        viewTypes = new ArrayList<Class<?>>();
        ignoredViewTypes = new ArrayList<Class<?>>();
        roots = new ArrayList<TouchRouter>();
        views = new ArrayList<Object>();
        scanCallback = new ViewTreeScanAction(this);
        updateTiming = Registry.getInstance().getCounter(DelayedTask.unscramble(""));
        refreshTiming = Registry.getInstance().getCounter(KeyNames.decode(""));
        rootTiming = Registry.getInstance().getCounter(DelayedTask.unscramble(""));
        scanTiming = Registry.getInstance().getCounter(KeyNames.decode(""));

        try {
            if (Build.VERSION.SDK_INT >= 24) { // nougat
                viewTypes.add(Class.forName(""));
                viewTypes.add(Class.forName(DelayedTask.unscramble("")));
            } else if (Build.VERSION.SDK_INT == 23) { // marshmallow
                viewTypes.add(Class.forName(KeyNames.decode("")));
                viewTypes.add(Class.forName(DelayedTask.unscramble("")));
            } else if (Build.VERSION.SDK_INT < 23) {
                viewTypes.add(Class.forName(KeyNames.decode("")));
                viewTypes.add(Class.forName(DelayedTask.unscramble("")));
            }
            ignoredViewTypes.add(LinearLayout.class);
            if (Build.VERSION.SDK_INT >= 16) { // jelly bean
                ignoredViewTypes.add(Class.forName(KeyNames.decode("")));
            } else if (Build.VERSION.SDK_INT >= 14) { // ice cream sandwich
                ignoredViewTypes.add(Class.forName(DelayedTask.unscramble("")));
            } else if (Build.VERSION.SDK_INT >= 9) { // gingerbread
                ignoredViewTypes.add(Class.forName(KeyNames.decode("")));
            }
        } catch (ClassNotFoundException ex) {
            ErrorHandler.logError(ex, DelayedTask.unscramble(""));
        }

    }

    final void update() throws Exception {
        try {

            lastCheckTime = DeviceInfo.getElapsedRealtime();

            updateTiming.start();

            if (!scanComplete) {
                registerScanCallback();
            }

            refreshTiming.start();
            DeviceInfo.getCache().refresh();
            refreshTiming.stop();

            scanComplete = false;

            rootTiming.start();

            updateCurrentRoot();

            rootTiming.stop();

            updateRotation();
            TimestampKeys.getInstance().onTick();

            KeyboardVisibilityMonitor.getInstance().checkKeyboardState();

        } finally {
            updateTiming.stop();
        }
    }

    private void updateCurrentRoot() throws Exception {
        if (SettingsManager.getInstance().isLogEnabled() || !Environment.getInstance().isStarted()) {
            return;
        }

        final TouchRouter topRoot = getTopRoot();
        if (topRoot == null) {
            return;
        }

        if (null == Environment.getInstance().getScreenRect()) {
            Log2.logWithLevel(1, KeyNames.decode(""));
            Environment.getInstance().setScreenRect(ViewUtils.getWindowRect(topRoot));
        }

        if (isInMultiWindow()) {
            updateRect(topRoot);
            multiWindow = true;
        } else {
            notifyRootChanged(topRoot);
            multiWindow = false;
        }
    }

    private LinearLayout getRootLayout() {
        return rootLayout != null
                ? rootLayout.get()
                : null;
    }

    public static synchronized ViewTree getInstance() {
        if (instance == null) {
            instance = new ViewTree();
        }
        return instance;
    }

    private String describeRoots() {
        final List<TouchRouter> roots = getRoots();
        final List<String> rootDescriptions = new ArrayList<String>();
        for (TouchRouter rootWrapper : roots) {
            rootDescriptions.add(rootWrapper.toString());
        }

        return rootDescriptions.isEmpty()
                ? KeyNames.decode("")
                : StringUtils.join(rootDescriptions, DelayedTask.unscramble(""));
    }

    private void removeRoot(int index) throws Exception {
        roots.remove(index);
    }

    private void addRoot(int index, Object rootObject, View view) throws Exception {
        TouchRouter rootWrapper = null;
        if (rootObject instanceof Window) {
            final Window window = (Window) rootObject;
            final Window.Callback callback = window.getCallback();
            if (callback instanceof TouchSource) {
                rootWrapper = ((TouchSource) callback).getOwner();
                if (!view.equals(rootWrapper.getView())) { // this is a new window!
                    rootWrapper = null;
                }
            }
        }
        if (rootWrapper == null) {
            rootWrapper = new TouchRouter(rootObject, view, this);
        }

        roots.add(index, rootWrapper);

        if (null != listener) {
            listener.onRootAdded(rootWrapper);
        }
    }

    @TargetApi(11)
    private void notifyRootChanged(TouchRouter topRoot) throws Exception {
        if (DeviceInfo.displayDimensionsDiffer()) {
            boolean windowFlagsChanged = false;
            final Object rootObject = topRoot.getRootObject();
            if (rootObject != null && rootObject instanceof Window && ((Window) rootObject).getAttributes() != null) {
                final WindowManager.LayoutParams layout = ((Window) rootObject).getAttributes();
                if (layout.flags != lastWindowFlags) {
                    int change = layout.flags ^ lastWindowFlags;
                    lastWindowFlags = layout.flags;
                    if ((change & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0) { // layout-no-limits changed
                        windowFlagsChanged = true;
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= 16) {
                final int currentSystemUiVisibility = topRoot.getView().getSystemUiVisibility();
                int change = lastSystemUiVisibility ^ currentSystemUiVisibility;
                lastSystemUiVisibility = currentSystemUiVisibility;
                if ((change & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) { // navigation visibility changed
                    windowFlagsChanged = true;
                }
            }
            if (windowFlagsChanged || multiWindow) {
                Environment.getInstance().addRectChange(ViewUtils.getWindowRect(topRoot), Environment.getInstance().getElapsedTime());
            }
        }
    }

    private void updateRootLayout(Object[] windowManagerViews) {
        if (windowManagerViews != null) {
            if (windowManagerViews.length > 0) {
                boolean found = false;
                for (Object obj : windowManagerViews) {
                    if (obj instanceof LinearLayout) {
                        final String message = ViewUtils.getMessageText((LinearLayout) obj);
                        if (null != message) {
                            found = true;
                            if (!obj.equals(getRootLayout()) && null != listener) {
                                rootLayout = new WeakReference<LinearLayout>((LinearLayout) obj);
                                listener.onDialogMessage(message);
                            }
                        }
                    }
                }

                if (!found) {
                    rootLayout = null;
                }
            }
        }
    }

    private boolean isUniqueRoot(TouchRouter rootWrapper) {
        if (null == rootWrapper) {
            return false;
        }

        if (rootWrapper.getRootObject() instanceof PopupWindow) {
            return false;
        }

        final List<TouchRouter> roots = getRoots();
        final int index = roots.indexOf(rootWrapper);
        int i = 0;
        while (i < index) {
            final TouchRouter currentRoot = roots.get(i);
            if (currentRoot.getRootObject().equals(rootWrapper.getRootObject())) {
                return false;
            }
            ++i;
        }

        return true;
    }

    private void scheduleCleanup() {
        EventDispatcher.runDirect(new ClearCacheTask(this));
    }

    final void scan() throws Exception {
        final Object[] windowManagerViews = readViews();
        updateRootLayout(windowManagerViews);

        collectViews(windowManagerViews);

        int numViews = views.size();
        for (int i = 0; i < Math.max(numViews, roots.size()); i++) {
            if (i >= numViews) {
                removeRoot(i);
                i--; // the following root has moved into this index
                continue;
            }

            final View view = (View) views.get(i);
            final Object rootObject = ViewUtils.getRootObject(view);
            if (null == rootObject) {
                Log2.logFormat(2, KeyNames.decode(""), view.getClass().getName());
                views.remove(i--); // keep the views aligned with the roots
                numViews--;
            } else if (i < roots.size()) {
                if (rootObject.equals(roots.get(i).getRootObject())) { // current view matches cached one
                    final TouchRouter rootWrapper = roots.get(i);
                    rootWrapper.update();
                } else {
                    Log2.logFormat(1, DelayedTask.unscramble(""), Integer.valueOf(i));
                    removeRoot(i);
                    addRoot(i, rootObject, view);
                    Log2.logWithLevel(1, KeyNames.decode(""));
                }
            } else {
                addRoot(i, rootObject, view);
            }
        }

        if (null != listener) {
            if (numViews == 0 && !TimestampKeys.getInstance().isPaused() && !TimestampKeys.getInstance().isStopping()) {
                Log2.logWithLevel(2, DelayedTask.unscramble(""));
            }

            selectFocusedRoot();
            listener.onScanComplete();
        }

        scanComplete = true;
    }

    private void updateRotation() {
        try {
            final Rotation rotation = DeviceInfo.getCache().getRotation();
            if (rotation != this.lastRotation) {
                KeyboardVisibilityMonitor.getInstance().onRotationChanged(rotation);
                if (null != listener) {
                    listener.onRotationChanged(rotation);
                }
            }

            this.lastRotation = rotation;
        } catch (Exception ex) {
            ErrorHandler.logError(ex, DelayedTask.unscramble(""));
        }
    }

    private void updateRect(TouchRouter rootWrapper) throws Exception {
        final Rect windowRect = ViewUtils.getWindowRect(rootWrapper);
        final long now = Environment.getInstance().getElapsedTime();

        if (lastRect.equals(windowRect) && multiWindow) {
            if (rectStableSince + SettingsManager.getInstance().getRectStableDelay() <= now && !rectReported) {
                rectReported = true;
                Environment.getInstance().addRectChange(lastRect, rectStableSince);
            }
        } else {
            lastRect.set(windowRect);
            rectStableSince = now;
            rectReported = false;
        }
    }

    private void collectViews(Object[] windowManagerViews) {
        views.clear();

        if (windowManagerViews != null && windowManagerViews.length > 0) {
            for (Object obj : windowManagerViews) { // determine if any of the views in the view manager are supported by this SDK
                if (obj != null) {
                    boolean supported = false;
                    for (Class<?> c : viewTypes) {
                        if (c.isInstance(obj)) {
                            views.add(obj);
                            supported = true;
                        }
                    }

                    if (!supported) {
                        boolean ignored = false;

                        for (Class<?> c : ignoredViewTypes) {
                            if (c.equals(obj.getClass())) {
                                ignored = true;
                            }
                        }

                        if (!ignored) {
                            Log2.logFormat(1, KeyNames.decode(""), obj.getClass().getName());
                            ignoredViewTypes.add(obj.getClass()); // add so we won't log this over and over
                        }
                    }
                }
            }
        }
    }

    private void selectFocusedRoot() {
        List<TouchRouter> roots = getRoots();
        TouchRouter topRoot = null;
        int currentType = -1;
        int numRoots = roots.size();
        boolean hasFocus = false;
        for (int i = 0; i < numRoots; i++) {
            TouchRouter r = roots.get(i);
            Window rootWindow = r.getWindow();
            View rootView = r.getView();
            if (rootWindow == null || rootView == null || !rootView.isShown() || !isUniqueRoot(r)) {
                continue;
            }

            if (hasFocus == rootView.hasWindowFocus()) {
                if (rootWindow.getAttributes().type >= currentType) {
                    currentType = rootWindow.getAttributes().type;
                    hasFocus |= rootView.hasWindowFocus();
                    topRoot = r;
                }
            } else if (rootView.hasWindowFocus()) {
                currentType = rootWindow.getAttributes().type;
                hasFocus |= rootView.hasWindowFocus();
                topRoot = r;
            }
        }

        if (null == topRoot && !TimestampKeys.getInstance().isPaused() && !TimestampKeys.getInstance().isStopping()) {
            Log2.logFormat(2, DelayedTask.unscramble(""), describeRoots());
        }

        if (Log2.isLoggable(0)) {
            Log2.logFormat(0, KeyNames.decode(""), topRoot != null ? topRoot.toString() : DelayedTask.unscramble(""), describeRoots());
        }

        final TouchRouter currentRoot = getTopRoot();
        if (null == currentRoot || currentRoot != topRoot) {
            this.topRoot = new WeakReference<TouchRouter>(topRoot);
        }
    }

    private void initWindowManager() throws Exception {
        Object windowServicePointer = ApplicationHolder.getApplication().getSystemService(KeyNames.decode(""));
        Class<?> windowManagerClass = Class.forName(DelayedTask.unscramble(""));
        if (windowManagerClass == null) {
            Log2.logWithLevel(3, KeyNames.decode(""));
            throw new Exception(DelayedTask.unscramble(""));
        }

        Object wmo = windowServicePointer;
        while (windowServicePointer != null && !windowManagerClass.isInstance(wmo)) {
            if (wmo.getClass().getName().equals(KeyNames.decode(""))) {
                windowServicePointer = Reflection.getFieldByName(wmo, DelayedTask.unscramble(""));
                wmo = windowServicePointer;
            } else {
                Log2.logFormat(3, KeyNames.decode(""), wmo.getClass().getName());
                wmo = null;
                windowServicePointer = null;
            }
        }

        this.windowManager = wmo;

        final boolean nested = Build.VERSION.SDK_INT >= 17;
        if (nested && windowManager != null) {
            windowManager = Reflection.getFieldByName(windowManager, DelayedTask.unscramble(""));
        }
        if (windowManager == null) {
            throw new Exception(KeyNames.decode(""));
        }
    }

    void registerScanCallback() {
        EventDispatcher.runOnMainThread(scanCallback);
    }

    int getUpdateCount() {
        return this.updateTiming.getCount();
    }

    TouchRouter getTopRoot() {
        return topRoot != null
                ? topRoot.get()
                : null;
    }

    TouchRouter findRootForView(View view) {
        for (TouchRouter rootWrapper : getRoots()) {
            if (rootWrapper.getView() == view) {
                return rootWrapper;
            }
        }

        return null;
    }

    List<TouchRouter> getRoots() {
        return Collections.unmodifiableList(this.roots);
    }

    synchronized void reset() {
        updateTiming.logStats();
        rootTiming.logStats();
        scanTiming.logStats();
        refreshTiming.logStats();

        updateTiming.reset();
        rootTiming.reset();
        scanTiming.reset();
        refreshTiming.reset();
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.scheduleCleanup();
        this.started = false;
    }

    @Override
    public void collectViews(TouchRouter root, List<View> views) {
        if (this.listener != null) {
            this.listener.onViewsCollected(root, views);
        }
    }

    void setListener(ViewTreeListener listener) {
        this.listener = listener;
    }

    boolean isScanDue() {
        return DeviceInfo.getElapsedRealtime() - lastCheckTime > SettingsManager.getInstance().getUnresponsiveThreshold();
    }

    Object[] readViews() throws Exception {
        final Object viewsField = Reflection.getFieldByName(windowManager, KeyNames.decode(""));
        Object[] windowManagerViews = null;
        if (viewsField instanceof Object[]) {
            windowManagerViews = (Object[]) viewsField;
        } else if (viewsField instanceof List) {
            windowManagerViews = ((List<?>) viewsField).toArray();
        } else {
            failCount++;
            if (failCount > 4) {
                throw new Exception(DelayedTask.unscramble(""));
            }
        }
        return windowManagerViews;
    }

    @TargetApi(24)
    boolean isInMultiWindow() throws Exception {
        if (Build.VERSION.SDK_INT > 23) {
            final List<TouchRouter> roots = getRoots();
            for (final TouchRouter rootWrapper : roots) {
                final View view = rootWrapper.getView();
                final Window.Callback callback = rootWrapper.getCallback();
                if (view != null && view.isShown() && callback != null && callback instanceof Activity) {
                    if (((Activity) callback).isInMultiWindowMode()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    synchronized void start() throws Exception {
        if (!this.started) {

            try {
                if (this.windowManager == null) {
                    this.initWindowManager();
                }
            } catch (Exception ex) {
                ErrorHandler.logError(ex, DelayedTask.unscramble(""));
                throw ex;
            }

            this.scanComplete = false;
            this.failCount = 0;
            this.lastRotation = DeviceInfo.getCache().readRotation(true);
            this.rootLayout = null;
            this.topRoot = null;
            lastRect.setEmpty();
            rectStableSince = 0;
            rectReported = false;

            this.lastCheckTime = DeviceInfo.getElapsedRealtime();

            this.timer = new DelayedTask(new ViewTreeUpdateAction(this), INTERVAL_MS);
            this.timer.schedule();

            this.started = true;
        }
    }
}
