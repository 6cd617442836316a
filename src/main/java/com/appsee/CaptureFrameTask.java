/*
 * Task that captures one recorder frame while timing it with the overlay timer; the finally block
 * stops the timer even when capture throws.
 */
package com.appsee;

class CaptureFrameTask implements ExecutableTask {
    final ScreenRecorder recorder;

    CaptureFrameTask(final ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void execute() throws Exception {
        try {
            recorder.overlayTimer.start();
            recorder.captureFrame();
        } finally {
            recorder.overlayTimer.stop();
        }
    }
}
