/*
 * Produces a short diagnostic video using the configured size, bitrate and frame rate. It draws
 * four colored vertical stripes into one frame, submits that frame to a VideoEncoder repeatedly,
 * and redraws it with the reverse color order at set indexes. The output path is formatted with
 * the current session id, and the file is deleted if anything fails. One shared instance is used,
 * and startRecording returns at once while its recording flag is set.
 */
package com.appsee;

import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;

class FrameRecorder {
    private boolean recording;
    private final int[] primaryColors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
    private final int[] alternateColors = {Color.WHITE, Color.BLUE, Color.GREEN, Color.RED};
    private static FrameRecorder instance;
    static final String EMPTY = "";

    public static synchronized FrameRecorder getInstance() {
        if (instance == null) {
            instance = new FrameRecorder();
        }
        return instance;
    }

    private FrameRecorder() {
    }

    // Fills the frame with four vertical stripes, one per color.
    private void drawStripes(Frame frame, Dimension dimension, Paint paint, int[] colors) {
        // The edges fall at a quarter, a half and three quarters of the width, truncated: a width
        // of 1080 gives 270, 540 and 810, and the last stripe runs to the full width.
        int firstEdge = (int) (dimension.getWidth() * 0.25f);
        int secondEdge = (int) (dimension.getWidth() * 0.5f);
        int thirdEdge = (int) (dimension.getWidth() * 0.75f);
        frame.getCanvas().drawColor(Color.BLACK);
        paint.setColor(colors[0]);
        frame.getCanvas().drawRect(0.0f, 0.0f, firstEdge, dimension.getHeight(), paint);
        paint.setColor(colors[1]);
        frame.getCanvas().drawRect(firstEdge, 0.0f, secondEdge, dimension.getHeight(), paint);
        paint.setColor(colors[2]);
        frame.getCanvas().drawRect(secondEdge, 0.0f, thirdEdge, dimension.getHeight(), paint);
        paint.setColor(colors[3]);
        frame.getCanvas().drawRect(thirdEdge, 0.0f, dimension.getWidth(), dimension.getHeight(), paint);
    }

    // Encodes a short test clip whose stripe colors switch every second.
    void startRecording() throws Exception {
        if (this.recording) {
            return;
        }
        this.recording = true;
        File file = FileUtils.getFileIn(String.format(GestureTracker.unscramble(""), "", SettingsManager.getInstance().getCurrentSessionId(), ""));
        try {
            try {
                Dimension dimension = new Dimension(SettingsManager.getInstance().getVideoWidth(), SettingsManager.getInstance().getVideoHeight());
                // The Kbps setting is scaled by 1024, so 512 becomes 524288.
                int bitRate = SettingsManager.getInstance().getVideoBitrateKbps() * 1024;
                // The frame rate is truncated to an int; it sets both the loop length and the
                // timestamp step.
                int fps = (int) SettingsManager.getInstance().getVideoFrameRate();
                long elapsedRealtime = DeviceInfo.getElapsedRealtime();
                Log2.logFormat(1, TextDecoder.unscramble(""), dimension.getWidth(), dimension.getHeight(), fps, file.getAbsolutePath());
                VideoEncoder videoEncoder = new VideoEncoder();
                videoEncoder.start(dimension.getWidth(), dimension.getHeight(), bitRate, fps, file.getAbsolutePath(), SettingsManager.getInstance().getFlags().contains(FlagSet.ENCODER_OPTION));
                Frame frame = new Frame(dimension.getWidth(), dimension.getHeight());
                // This finally block stops the encoder and releases the frame even when a submit
                // throws, before the outer catch deletes the file.
                try {
                    Paint paint = new Paint();
                    paint.setStrokeWidth(0.0f);
                    drawStripes(frame, dimension, paint, this.primaryColors);
                    long timestamp = 0L;
                    // The bound is inclusive, so fps * 4 + 1 frames are submitted: at 30 fps that
                    // is 121 frames, with alternate colors for indexes 30 to 59 and 90 to 120 and
                    // primary colors elsewhere.
                    for (int frameIndex = 0; frameIndex <= fps * 4; frameIndex++) {
                        if (frameIndex == fps || frameIndex == fps * 3) {
                            drawStripes(frame, dimension, paint, this.alternateColors);
                        }
                        if (frameIndex == fps * 2) {
                            drawStripes(frame, dimension, paint, this.primaryColors);
                        }
                        Log2.logFormat(1, GestureTracker.unscramble(""), frameIndex, timestamp);
                        videoEncoder.submit(frame, timestamp);
                        // The step uses integer division: at 30 fps each frame advances by 33333,
                        // so the last of the 121 frames carries 3999960.
                        timestamp += 1000000 / fps;
                    }
                    Log2.logWithLevel(1, TextDecoder.unscramble(""));
                } finally {
                    videoEncoder.stop();
                    frame.close();
                }
                Log2.logFormat(1, GestureTracker.unscramble(""), DeviceInfo.getElapsedRealtime() - elapsedRealtime);
            } catch (Exception ex) {
                ErrorHandler.logError(ex, TextDecoder.unscramble(""));
                FileUtils.deleteRecursively(file);
            }
        } finally {
            // The flag is reset in finally so that a failed run does not leave later calls
            // returning at once.
            this.recording = false;
        }
    }

    static boolean startsWithBlank(String s) {
        return s.startsWith("");
    }
}
