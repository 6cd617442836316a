/*
 * Tracks whether the soft keyboard is on screen, through a lazily created singleton. Two sources
 * feed it: proxies that wrap the original objects held in fields of the InputMethodManager, and
 * checkKeyboardState, which measures each root view's visible frame against the display size. Both
 * paths end in setKeyboardVisible. It updates the locked visibility flag and, when a shown
 * keyboard is due for display, posts a delayed FullscreenUpdater on the main thread. It notifies
 * the listener only on real changes. A 500 ms debounce stops measurements from overriding a recent
 * change.
 */
package com.appsee;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;

class KeyboardVisibilityMonitor
{
	private static final String TAG = "";
	private static final String EVENT_TAG = "";
	private static final String LOG_TAG = "";
	private static final String VIEW_TAG = "";
	private static final String KEY_PREFIX = "";
	// Delay before the posted visibility update runs.
	static final long POST_DELAY_MS = 1000;
	// A measured keyboard state change is applied only if the last change is older than this many ms.
	private static final long DEBOUNCE_DELAY_MS = 500;
	// The last time a keyboard visibility change was requested.
	private long lastChangeTime;
	/**
	 * These hold the interfaces the two proxies implement and are looked up by the constructor; if
	 * a lookup fails, the error is logged and the array not yet assigned is left as it was.
	 */
	private static Class<?>[] inputMethodClasses;
	private static Class<?>[] windowCallbackClasses;
	private static KeyboardVisibilityMonitor instance;
	/**
	 * Called from setKeyboardVisible, under the lock, only when the visible flag actually flips.
	 */
	KeyboardStateListener listener;
	/**
	 * Set only when a shown keyboard has a display update posted, and cleared whenever the
	 * keyboard is hidden or a show is not due; while it is true, checkKeyboardState stops
	 * measuring.
	 */
	boolean keyboardShowing;
	InputMethodManager inputMethodManager;
	private WindowManager windowManager;
	/**
	 * The detected keyboard state, read and written only under lock.
	 */
	private boolean keyboardVisible;
	private final Object lock;
	/**
	 * These scratch objects are reused by every checkKeyboardState pass instead of being allocated
	 * per root.
	 */
	private DisplayMetrics displayMetrics;
	private Rect visibleFrame;

	private KeyboardVisibilityMonitor()
	{
		lastChangeTime = 0;
		listener = null;
		keyboardShowing = false;

		inputMethodManager = (InputMethodManager) ApplicationHolder.getApplication().getSystemService(FrameBuffer.decodeString(""));
		windowManager = (WindowManager) ApplicationHolder.getApplication().getSystemService(ViewOcclusionTracker.decodeString(""));

		lock = new Object();
		displayMetrics = new DisplayMetrics();
		visibleFrame = new Rect();

		try
		{
			windowCallbackClasses = new Class<?>[] { Class.forName("") };
			inputMethodClasses = new Class<?>[] { Class.forName("") };
		}
		catch (ClassNotFoundException e)
		{
			ErrorLogger.logError(e, FrameBuffer.decodeString(""));
		}
		
	}

	/**
	 * Synchronized so concurrent first calls build only one instance.
	 */
	public static synchronized KeyboardVisibilityMonitor getInstance()
	{
		if (instance == null) instance = new KeyboardVisibilityMonitor();

		return instance;
	}

	/*
	 * A decision tree governing when to change the keyboard visibility flag.
	 */
	private void dispatchEvent(String event, Object[] args) throws Exception
	{
		// Two event names mark the keyboard shown and two others mark it hidden. One name hides a
		// visible keyboard, but only when args[1] carries a back-key release. The last name starts
		// session recording, and unmatched names do nothing. Every change made here passes
		// immediate=false.
		if (event.equals(FrameBuffer.decodeString(""))
				|| event.equals(ViewOcclusionTracker.decodeString("")))
			setKeyboardVisible(true, FrameBuffer.decodeString(""), false);
		else if ((event.equals(ViewOcclusionTracker.decodeString("")))
						|| (event.equals(FrameBuffer.decodeString("")))) setKeyboardVisible(false, ViewOcclusionTracker.decodeString(""), false);
		else if (event.equals(FrameBuffer.decodeString("")))
		{
			// Both the length check and the type check are needed before the cast; a key press, or
			// any key other than back, is ignored.
			if (args != null && args.length >= 2 && args[1] instanceof KeyEvent)
			{
				final KeyEvent e = (KeyEvent) args[1];
				if (e.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& e.getAction() == KeyEvent.ACTION_UP)
				{
					if (isVisible()) setKeyboardVisible(false, ViewOcclusionTracker.decodeString(""), false);
				}
			}
		}
		else if (event.equals(FrameBuffer.decodeString("")))
			InteractionRecorder.getInstance().recordSessionStart();
	}

	private void setKeyboardVisible(boolean visible, String extraInfo, boolean immediate) throws Exception
	{
		// The timestamp is taken before the multi-window check, so even a dropped show request
		// restarts the debounce window that checkKeyboardState uses.
		lastChangeTime = DeviceInfo.getElapsedRealtime();
		// In multi-window mode shows are dropped, but hides still go through.
		if (visible && ViewTree.getInstance().isInMultiWindow()) return;
		synchronized(lock)
		{
			AppseeLog.logFormat(1, 
					ViewOcclusionTracker.decodeString(""),
					visible,
					extraInfo);
			
			// wasVisible is kept so the listener hears only of real transitions; repeating the
			// same state updates keyboardShowing silently.
			boolean wasVisible = keyboardVisible;
			keyboardVisible = visible;
	
			// For a shown keyboard, immediate is inverted before it goes to the shouldShowNow
			// query.
			if (keyboardVisible)
				scheduleVisibility(DeviceInfo.getCache().shouldShowNow(!immediate), immediate);
			else
				keyboardShowing = false;
	
			if (listener != null && visible != wasVisible)
			{
				listener.onStateChangedWithExtra(visible, keyboardShowing);
			}
		}
	}

	private void scheduleVisibility(boolean show, boolean immediate)
	{
		// isVisible takes the lock again, which Java monitors allow when this is reached from
		// setKeyboardVisible. keyboardShowing is set before the one-second delayed post to the
		// main looper.
		if (show && isVisible())
		{
			keyboardShowing = true;
			new Handler(Looper.getMainLooper()).postDelayed(new FullscreenUpdater(this, immediate), POST_DELAY_MS);
		}
		else
			keyboardShowing = false;
	}

	private void installProxy(Class<?>[] interfaces, String originalClassName,
			String originalFieldName) throws Exception
	{
		Context context = ApplicationHolder.getApplication();
		
		// Replace the named field of the InputMethodManager with a proxy wrapping its current value.
		Object originalObject = Reflection.getFieldByName(inputMethodManager, originalFieldName);
		
		// Only a value whose class is exactly the named class is wrapped; null, or any other class
		// including a subclass, leaves the field as is.
		if (originalObject != null && originalObject.getClass().equals(Class.forName(originalClassName)))
		{
			Object proxy = Proxy.newProxyInstance(context.getClassLoader(),
					interfaces, new ReflectiveProxyHandler(this, originalObject));
			
			Reflection.setFieldValue(inputMethodManager, originalFieldName, proxy);
		}
	}

	void checkKeyboardState() throws Exception
	{
		// Nothing runs unless a session is started and both settings are on.
		if (!SessionManager.getInstance().isStarted() || !SettingsManager.getInstance().isRecordVideo() || !SettingsManager.getInstance().isBugReports()) return;
		
		installProxy(windowCallbackClasses, "", ViewOcclusionTracker.decodeString(""));
		installProxy(inputMethodClasses, "", FrameBuffer.decodeString(""));
		
		// Measuring is skipped while a display update is pending, and in multi-window mode, where
		// shows would be dropped anyway.
		if (keyboardShowing || ViewTree.getInstance().isInMultiWindow()) return;
		
		List<ActivityHolder> activities = ViewTree.getInstance().getRoots();
		if (activities == null || activities.isEmpty()) return;
		
		boolean shown = false;
		long kbHeight = 0;
		
		int i = 0;
		while(i < activities.size())
		{
			ActivityHolder h = activities.get(i);
			// A root with no activity or no view aborts the whole pass, not just that root, so no
			// state change is made.
			if (h.getActivity() == null) return;
			
			View v = h.getView();
			if (v == null) return;

			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			v.getWindowVisibleDisplayFrame(visibleFrame);
			// Only frames spanning the full display width count. shown becomes true if any root's
			// gap below its frame exceeds the upload-ratio share of the screen height: with a
			// height of 1920, a bottom of 1100 and a ratio of 0.25, the gap of 820 beats 480.
			// kbHeight keeps the last nonzero gap and only feeds the log text.
			if (visibleFrame.width() == displayMetrics.widthPixels)
			{
				shown |= (Math.abs(displayMetrics.heightPixels - visibleFrame.bottom) > displayMetrics.heightPixels
								* SettingsManager.getInstance().getUploadRatio());
				if (visibleFrame.bottom != displayMetrics.heightPixels)
					kbHeight = Math.abs(displayMetrics.heightPixels - visibleFrame.bottom);
			}
			++i;
		}

		long sinceLastChange = DeviceInfo.getElapsedRealtime() - lastChangeTime;

		// Applied only when the measurement disagrees with the flag and the last change is more
		// than 500 ms old; immediate=true means shouldShowNow receives false.
		if (isVisible() != shown && sinceLastChange > DEBOUNCE_DELAY_MS)
		{
			setKeyboardVisible(shown, String.format(Locale.US, ViewOcclusionTracker.decodeString(""), kbHeight), true);
		}
	}

	void setListener(KeyboardStateListener listener)
	{
		this.listener = listener;
	}

	void onRotationChanged(Rotation rotation)
	{
		// Portrait orientations request a show, which still needs a visible keyboard; landscape
		// clears keyboardShowing. This call runs outside the lock.
		scheduleVisibility(rotation == Rotation.PORTRAIT
				|| rotation == Rotation.REVERSE_PORTRAIT, true);
	}

	boolean isVisible()
	{
		synchronized(lock)
		{
			return keyboardVisible;
		}
	}

	boolean isShowing()
	{
		synchronized(lock)
		{
			return keyboardShowing;
		}
	}
}
