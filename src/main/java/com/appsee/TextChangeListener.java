/*
 * Records a TEXT_CHANGED interaction each time an edit completes. The before and during callbacks
 * do nothing, so exactly one event is recorded per change.
 */
package com.appsee;

import android.text.Editable;
import android.text.TextWatcher;

class TextChangeListener implements TextWatcher {
    final ActivityHolder activityRecord;

    TextChangeListener(final ActivityHolder activityRecord) {
        this.activityRecord = activityRecord;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Failures are logged here instead of thrown, so a recording error does not propagate into
        // the text field's editing call.
        try {
            InteractionRecorder.getInstance().recordEvent(EventType.TEXT_CHANGED, null, ViewOcclusionTracker.decodeString(""), null);
        } catch (Exception e) {
            ErrorHandler.logError(e, VideoEncoder.decodeString(""));
        }
    }
}
