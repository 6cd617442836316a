/*
 * On execute, hands one touch event to processTouchEvent of the window callback wrapper's owner.
 */
package com.appsee;

import android.view.MotionEvent;

class TouchEventTask implements ExecutableTask {
    TouchEventTask(WindowCallbackWrapper handler, MotionEvent event){
        this.handler = handler;
        this.event = event;
    }

    final WindowCallbackWrapper handler;
    final MotionEvent event;

    @Override
    public void execute() throws Exception {
        handler.owner.processTouchEvent(event);
    }
}
