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
    final boolean synthetic;

    /**
     * @hide
     */
    final MotionEvent event;

    TouchActionDispatcher(final WindowCallbackWrapper source, final boolean synthetic, final MotionEvent event) {
        this.source = source;
        this.synthetic = synthetic;
        this.event = event;
    }

    @Override
    public void execute() throws Exception {
        if (!this.synthetic && this.event.getActionMasked() == MotionEvent.ACTION_UP) {
            TouchCollector.getInstance().onTouchUp(this.event);
        }
    }
}
