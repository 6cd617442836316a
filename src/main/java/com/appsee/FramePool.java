/*
 * Manages a set of reusable frames of one size: allFrames owns every frame created, and
 * availableFrames holds the frames that are free to hand out. Callers take frames with
 * acquireFrame and return them with releaseFrame, which clears each frame to black first.
 * configure reuses the pool for a new count and size and rebuilds the frames only when the size
 * changes; close stops handing frames out until the next configure.
 */
package com.appsee;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

class FramePool {
    private int width;
    private int height;
    private int frameCount;
    private final List<Frame> availableFrames = new ArrayList();
    private final List<Frame> allFrames = new ArrayList();
    private boolean closed = false;

    private synchronized void addFrame(int width, int height) {
        Frame frame = new Frame(width, height);
        this.availableFrames.add(frame);
        this.allFrames.add(frame);
        // frameCount tracks the size of allFrames, and close compares it with availableFrames to
        // detect frames still held by callers.
        this.frameCount++;
    }

    private synchronized void init(int count, int width, int height) {
        this.frameCount = 0;
        this.closed = false;
        this.width = width;
        this.height = height;
        for (int i = 0; i < count; i++) {
            addFrame(this.width, this.height);
        }
    }

    void addExtraFrame() {
        addFrame(this.width, this.height);
    }

    private synchronized void releaseAll() {
        close();
        for (int i = 0; i < this.allFrames.size(); i++) {
            this.allFrames.get(i).close();
        }
        // After this the pool is empty and closed until init rebuilds it.
        this.allFrames.clear();
        this.frameCount = 0;
    }

    synchronized Frame acquireFrame() throws Exception {
        if (this.closed) {
            Log2.logWithLevel(2, ParamKeys.unscramble(""));
            return null;
        } else if (this.availableFrames.isEmpty()) {
            Log2.logWithLevel(2, FieldNames.decodeString(""));
            return null;
        } else {
            // Frames are handed out from the front of the list; null, not an exception, signals a
            // closed or exhausted pool.
            return this.availableFrames.remove(0);
        }
    }

    synchronized void close() {
        // A mismatch means some frames are still held by callers when the pool closes; it is only
        // logged.
        if (this.frameCount != this.availableFrames.size() && !this.closed) {
            Log2.logWithLevel(1, FieldNames.decodeString(""));
        }
        this.availableFrames.clear();
        this.closed = true;
    }

    synchronized void configure(int count, int width, int height) {
        if (width != this.width || height != this.height) {
            Log2.logWithLevel(1, ParamKeys.unscramble(""));
            releaseAll();
            init(count, width, height);
            return;
        }
        // For the same size, every existing frame becomes free again, including any frame a caller
        // has not released.
        this.availableFrames.clear();
        this.closed = false;
        this.availableFrames.addAll(this.allFrames);
        if (count != this.frameCount) {
            if (count > this.frameCount) {
                int missing = count - this.frameCount;
                Log2.logFormat(1, FieldNames.decodeString(""), missing);
                for (int i = 0; i < missing; i++) {
                    addFrame(this.width, this.height);
                }
                return;
            }
            int surplus = this.frameCount - count;
            Log2.logFormat(1, ParamKeys.unscramble(""), surplus);
            while (surplus > 0) {
                // availableFrames now lists allFrames in order, so this trims from the front: with
                // 5 frames and a count of 3, a surplus of 2 removes the frame at index 1 and then
                // the one at index 0.
                Frame frame = this.availableFrames.get(surplus - 1);
                this.availableFrames.remove(frame);
                this.allFrames.remove(frame);
                frame.close();
                surplus--;
                this.frameCount--;
            }
        }
    }

    synchronized void releaseFrame(Frame frame) {
        if (frame == null || this.closed) {
            return;
        }
        frame.getCanvas().drawColor(Color.BLACK);
        frame.reset();
        // This check keeps a frame that is released twice from being listed twice.
        if (!this.availableFrames.contains(frame)) {
            this.availableFrames.add(frame);
        }
    }

    FramePool(int count, int width, int height) {
        init(count, width, height);
    }

    // XORs characters from the end of the string, alternating between ':' and 'G'.
    public static String xorDecode(String text) {
        int length = text.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            // Pairs are taken from the end, so the first character is XORed with ':' when the
            // length is odd and with 'G' when it is even.
            chars[i] = (char) (text.charAt(i) ^ ':');
            int j = i - 1;
            if (j < 0) {
                break;
            }
            chars[j] = (char) (text.charAt(j) ^ 'G');
            i = j - 1;
        }
        return new String(chars);
    }
}
