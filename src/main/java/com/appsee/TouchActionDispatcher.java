/*
 * Deferred task that forwards a touch event to TouchCollector's onTouchUp only when the event was
 * not handled and its masked action is ACTION_UP; every other combination is ignored.
 */
package com.appsee;

import android.view.MotionEvent;

/**
 * @hide
 */
class TouchActionDispatcher implements ExecutableTask {

    /**
     * @hide
     */
    final WindowCallbackWrapper source;

    /**
     * @hide
     */
    final boolean handled;

    /**
     * @hide
     */
    final MotionEvent event;

    TouchActionDispatcher(final WindowCallbackWrapper source, final boolean handled, final MotionEvent event) {
        this.source = source;
        this.handled = handled;
        this.event = event;
    }

    @Override
    public void execute() throws Exception {
        if (!this.handled && this.event.getActionMasked() == MotionEvent.ACTION_UP) {
            TouchCollector.getInstance().onTouchUp(this.event);
        }
    }
}
