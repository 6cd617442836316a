/*
 * Acts as a window's Window.Callback and forwards each call to the callback from
 * owner.getCallback(), returning its result, or false or null when no callback is set. Key and
 * touch dispatch first hand the event to EventDispatcher.runDirect, and touch dispatch also
 * reports afterwards whether the event was consumed. Without a wrapped callback, key and touch
 * events fall back to the superDispatch methods of owner.getActivity(). Several methods check
 * Build.VERSION.SDK_INT before forwarding, and opening or closing a panel menu records or clears
 * the current menu in ActivityHolder.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

/**
 * Forwards all calls to the owner's original window callback and reports key and touch events.
 */
class WindowCallbackWrapper implements Window.Callback {
	/**
	 * getCallback is read on every call rather than cached, so a callback that owner changes later
	 * is used without rewrapping.
	 */
	final ActivityHolder owner;
	
	WindowCallbackWrapper(ActivityHolder owner) {
		this.owner = owner;
	}

	ActivityHolder getOwner() { return this.owner; }
	
	@Override
	@TargetApi(12)
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		boolean result = false;
		// Below API 12 the event is not forwarded and false reports it as unconsumed.
		if (Build.VERSION.SDK_INT >= 12) {
			Window.Callback cb = owner.getCallback();
			if (cb != null)
				result = cb.dispatchGenericMotionEvent(event);
		}
		return result;
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// The key event is handed to EventDispatcher before forwarding, so it is reported whether
		// or not the app consumes it.
		EventDispatcher.runDirect(new KeyEventTask(this, event));
		
		boolean result = false;
		Window.Callback cb = owner.getCallback();
		if (cb == null) {
			// With no wrapped callback, superDispatchKeyEvent on the object from
			// owner.getActivity() delivers the event; with neither callback nor activity, the
			// event counts as unconsumed.
			result = owner.getActivity() == null ? false : owner.getActivity().superDispatchKeyEvent(event);	
		} else {
				result = cb.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	@TargetApi(11)
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		boolean result = false;
		// Below API 11 shortcut events are not forwarded and count as unhandled.
		if (Build.VERSION.SDK_INT >= 11) {
			Window.Callback cb = owner.getCallback();
			if (cb != null) 
				result = cb.dispatchKeyShortcutEvent(event);
		}
		return result;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		boolean result = false;
		Window.Callback cb = owner.getCallback();
		if (cb == null) {
			result = false;
		} else {
			result = cb.dispatchPopulateAccessibilityEvent(event);
		}
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		// The touch is reported before forwarding so it is seen even if the app consumes it.
		EventDispatcher.runDirect(new TouchEventTask(this, event));
		
		boolean result = false;
		Window.Callback cb = owner.getCallback();
		if (cb == null) {
			// This early return also skips the after-dispatch report at the end of the method.
			if (owner.getActivity() == null)
				return false;
			result = owner.getActivity().superDispatchTouchEvent(event);	
		} else {
			result = cb.dispatchTouchEvent(event);
		}
		
		// Sent after forwarding so the report carries result, whether the app consumed the touch.
		EventDispatcher.runDirect(new TouchActionDispatcher(this, result, event));
		return result;
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		boolean result = false;
		Window.Callback cb = owner.getCallback();
		if (cb == null) {
			result = false;
		} else {
			result = cb.dispatchTrackballEvent(event);
		}
		return result;
	}

	@Override
	@TargetApi(11)
	public void onActionModeFinished(ActionMode mode) {
		// Below API 11 the notification is dropped.
		if (Build.VERSION.SDK_INT >= 11) {
			Window.Callback cb = owner.getCallback();
			if (cb != null) 
				cb.onActionModeFinished(mode);
		}
	}

	@Override
	@TargetApi(11)
	public void onActionModeStarted(ActionMode mode) {
		if (Build.VERSION.SDK_INT >= 11) {
			Window.Callback cb = owner.getCallback();
			if (cb != null) 
				cb.onActionModeStarted(mode);
		}
	}

	@Override
	public void onAttachedToWindow() {
		Window.Callback cb = owner.getCallback();
		if (cb != null) cb.onAttachedToWindow();
	}

	@Override
	public void onContentChanged() {
		Window.Callback cb = owner.getCallback();
		if (cb != null) cb.onContentChanged();
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		boolean result = false;
		Window.Callback cb = owner.getCallback();
		if (cb == null)
			result = false;
		else
			result = cb.onCreatePanelMenu(featureId, menu);
		return result;
	}

	@Override
	public View onCreatePanelView(int featureId) {
		// Stays null, meaning no custom panel view, when there is no wrapped callback.
		View result = null;
		Window.Callback cb = owner.getCallback();
		if (cb != null) result = cb.onCreatePanelView(featureId);
		
		return result;
	}

	@Override
	public void onDetachedFromWindow() {
		Window.Callback cb = owner.getCallback();
		if (cb != null) cb.onDetachedFromWindow();
		
		
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = false;
		Window.Callback cb = owner.getCallback();
		if (cb == null)
			result = false;
		else
			result = cb.onMenuItemSelected(featureId, item);
		
		return result;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		boolean result = false;
		
		Window.Callback cb = owner.getCallback();
		if (cb == null) {
			result = false;
		} else {
			result = cb.onMenuOpened(featureId, menu);
			// The menu is recorded only when a callback exists and after it has handled the call,
			// regardless of the value it returns.
			ActivityHolder.setCurrentMenu(this.owner, menu);
		}
		
		return result;
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		Window.Callback cb = owner.getCallback();
		if (cb != null) {
			cb.onPanelClosed(featureId, menu);
			// Clears the menu recorded by onMenuOpened; with no callback this is skipped, so an
			// earlier recorded menu remains set.
			ActivityHolder.setCurrentMenu(this.owner, null);
		}
	}

	@Override
	@TargetApi(26)
	public void onPointerCaptureChanged(boolean hasCapture) {
		// Below API 26 the notification is not forwarded.
		if (Build.VERSION.SDK_INT >= 26) {
			Window.Callback cb = owner.getCallback();
			if (cb != null)
				cb.onPointerCaptureChanged(hasCapture);
		}
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		boolean result = false;
		Window.Callback cb = owner.getCallback();
		if (cb == null)
			result = false;
		else
			result = cb.onPreparePanel(featureId, view, menu);
		
		return result;
	}

	@Override
	@TargetApi(24)
	public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
		// Below API 24 no shortcut groups are added to data.
		if (Build.VERSION.SDK_INT >= 24) {
			Window.Callback cb = owner.getCallback();
			if (cb != null) cb.onProvideKeyboardShortcuts(data, menu, deviceId);
		}
	}

	@Override
	public boolean onSearchRequested() {
		boolean result = false;
		Window.Callback cb = owner.getCallback();
		if (cb == null)
			result = false;
		else
			result = cb.onSearchRequested();
		
		return result;
	}

	@TargetApi(23)
	@Override
	public boolean onSearchRequested(SearchEvent searchEvent) {
		boolean result = false;
		// This overload has no SDK check and returns false when no callback is set.
		Window.Callback cb = owner.getCallback();
		if (cb == null) 
			result = false;
		else
			result = cb.onSearchRequested(searchEvent);
		
		return result;
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		Window.Callback cb = owner.getCallback();
		if (cb != null) cb.onWindowAttributesChanged(attrs);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Window.Callback cb = owner.getCallback();
		if (cb != null) cb.onWindowFocusChanged(hasFocus);
	}

	@Override
	@TargetApi(11)
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		ActionMode result = null;
		// Below API 11, or with no callback, null is returned and no action mode is started by the
		// wrapped callback.
		if (Build.VERSION.SDK_INT >= 11) {
	        Window.Callback cb = owner.getCallback();
	        if (cb == null) 
	        	result = null;
	        else
	        	result = cb.onWindowStartingActionMode(callback);
		}
        return result;
	}
	
	@TargetApi(23)
	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
		ActionMode result = null;
		// No SDK check here; null is returned when there is no wrapped callback.
		Window.Callback cb = owner.getCallback();
        if (cb == null) 
        	result = null;
        else
        	result = cb.onWindowStartingActionMode(callback, type);
        
        return result;
	}
}
