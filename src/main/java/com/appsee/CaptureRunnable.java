/*
 * Starts the recorder's video encoder on the current thread, releases a latch once that startup
 * has succeeded or failed, then runs the recorder's loop and clears its thread field when the loop
 * returns.
 */
package com.appsee;

import java.util.concurrent.CountDownLatch;

class CaptureRunnable implements Runnable {
    final CountDownLatch latch;
    final ScreenRecorder recorder;

    CaptureRunnable(ScreenRecorder screenRecorder, CountDownLatch countDownLatch) {
        this.recorder = screenRecorder;
        this.latch = countDownLatch;
    }

    @Override
    public void run() {
        try {
            this.recorder.encoder = new VideoEncoder();
            this.recorder.encoder.start(this.recorder.screenSize.getWidth(), this.recorder.screenSize.getHeight(), this.recorder.bitrate, this.recorder.frameRate, this.recorder.outputPath, SettingsManager.getInstance().getFlags().contains(FlagSet.ENCODER_OPTION));
        } catch (Exception ex) {
            // The partial output is deleted and the error stored before the latch counts down, so
            // a thread released by the latch can see the error.
            this.recorder.deleteOutput();
            this.recorder.error = ex;
            this.recorder.thread = null;
            return;
        } finally {
            this.latch.countDown();
        }
        this.recorder.runLoop();
        this.recorder.thread = null;
    }
}
