/*
 * Touch delegate that records each touch it receives and then passes the event on to the view's
 * previous delegate. It holds the view only through a weak reference.
 */
package com.appsee;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.lang.ref.WeakReference;

class TouchDelegateWrapper extends TouchDelegate
{
	WeakReference<View> viewRef;

	private TouchDelegate originalDelegate;
	final ActivityHolder holder;

	TouchDelegateWrapper(ActivityHolder holder, View view)
	{
		// An empty Rect gives the base delegate no hit area; with no view, the holder's content
		// view becomes the delegate view, and viewRef and originalDelegate stay null.
		super(new Rect(), view == null ? holder.getContentView() : view);

		this.holder = holder;

		if(view != null)
		{
			viewRef = new WeakReference<View>(view);
			originalDelegate = view.getTouchDelegate();
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent motionEvent)
	{
		EventDispatcher.runDirect(new TouchDownTask(this, motionEvent));
		// The touch is recorded first. The result then comes from the replaced delegate, or is
		// false when there was none.
		return originalDelegate != null ? originalDelegate.onTouchEvent(motionEvent) : false;
	}
}
