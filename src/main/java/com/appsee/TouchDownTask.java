/*
 * Acts only on ACTION_DOWN events. If the wrapper's view is still available, the event goes first
 * to the holder's queue and then to TouchCollector as TOUCH_DOWN.
 */
package com.appsee;

import android.view.MotionEvent;
import android.view.View;

class TouchDownTask implements ExecutableTask {
    TouchDownTask(TouchDelegateWrapper owner, MotionEvent event){
        this.owner = owner;
        this.event = event;
    }

    final TouchDelegateWrapper owner;
    final MotionEvent event;

    @Override
    public void execute() throws Exception {
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View view = owner.viewRef.get();
            if (view != null) {
                owner.holder.postEventToQueue(event, view);
                TouchCollector.getInstance().post(EventType.TOUCH_DOWN, event, null, view);
            }
        }
    }
}
