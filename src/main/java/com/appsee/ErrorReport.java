/*
 * Captures an error event together with a stack snapshot of every live thread, and serializes it
 * to JSON. Both constructors funnel into init, which stores the message, detail, throwable and
 * fatal flag, then records each thread's frames as ThrowableRecord entries, trimming the building
 * thread's stack to the frames below the first CrashHandler or Diagnostics call. toJson later
 * writes the fields, the throwable with its cause chain via throwableToJson and frameToJson, and
 * every thread record. The thread snapshot is taken once, at construction; the setters change only
 * the message, detail and throwable.
 */
package com.appsee;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ob.appsee.ObTester;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ErrorReport implements JsonSource {

    private String message;

    private String detail;

    private Throwable throwable;

    private List<ThrowableRecord> threads;

    private boolean fatal;

    /**
     * Builds a non-crash report whose message is the string from FrameBuffer.decodeString followed
     * by the event id, so id 42 ends the message with "42"; it has no detail or throwable, and no
     * thread is flagged as the crashing one.
     */
    public ErrorReport(final int eventId, final boolean isFatal) {
        StringBuilder sb = new StringBuilder();
        sb.insert(0, FrameBuffer.decodeString(""));
        sb.append(eventId);
        init(sb.toString(), null, null, false, isFatal);
    }

    /**
     * Uses the exception's class name as the message and its own message as the detail; the fatal
     * flag is whatever EventDispatcher.isMainThread() returns on the thread building the report.
     */
    public ErrorReport(final Throwable throwable) {
        init(
                throwable.getClass().getName(),
                throwable.getMessage(),
                throwable,
                true,
                EventDispatcher.isMainThread()
        );
    }

    /**
     * Class and method are always written; then either a native marker, or, when the file name is
     * not blank, the file name plus the line number if it is zero or more, since negative line
     * numbers mean the line is unknown.
     */
    JSONObject frameToJson(final StackTraceElement frame) throws org.json.JSONException {
        final JSONObject result = new JSONObject();
        result.put(FrameBuffer.decodeString(""), frame.getClassName());
        result.put(FrameBuffer.decodeString(""), frame.getMethodName());

        if (frame.isNativeMethod()) {
            result.put(FrameBuffer.decodeString(""), true);
        } else if (!StringUtils.isBlank(frame.getFileName())) {
            result.put(FrameBuffer.decodeString(""), frame.getFileName());
            if (frame.getLineNumber() >= 0) {
                result.put(FrameBuffer.decodeString(""), frame.getLineNumber());
            }
        }

        return result;
    }

    private JSONObject throwableToJson(final Throwable throwable) throws org.json.JSONException {
        final JSONObject result = new JSONObject();
        final JSONArray frames = new JSONArray();
        final StackTraceElement[] stack = throwable.getStackTrace();
        for (StackTraceElement element : stack) {
            frames.put(this.frameToJson(element));
        }
        result.put(FrameBuffer.decodeString(""), frames);
        result.put(FrameBuffer.decodeString(""), throwable.getMessage());
        result.put(FrameBuffer.decodeString(""), throwable.getClass().getName());

        // Recursing nests each cause inside the object of the throwable it caused, stopping at the
        // first throwable with no cause.
        final Throwable cause = throwable.getCause();
        if (cause != null) {
            result.put(FrameBuffer.decodeString(""), this.throwableToJson(cause));
        }
        return result;
    }

    /* initializes all the instance properties */
    private void init(final String message,
                      final String detail, final Throwable throwable, final boolean isCrashReport,
                      boolean isFatal) {
        this.message = message;
        this.detail = detail;
        this.throwable = throwable;
        this.threads = new ArrayList<>();
        this.fatal = isFatal;
        // Stacks are captured here, once; thread activity after construction is not reflected in
        // the report.
        final Map<Thread, StackTraceElement[]> stackTracesMap = Thread.getAllStackTraces();
        try {
            // The main looper thread is added when the snapshot lacks it; any failure in this step
            // is logged and the report continues without it.
            Thread main = Looper.getMainLooper().getThread();
            if (!stackTracesMap.containsKey(main)) {
                stackTracesMap.put(main, main.getStackTrace());
            }
        } catch (final Throwable e) {
            /* just in case */
            ErrorLogger.logError(e, FrameBuffer.decodeString(""));
        }

        /* process and put each stack trace */
        for (Thread thread : stackTracesMap.keySet()) {
            final boolean isCurrent = thread.equals(Thread.currentThread());

            StackTraceElement[] frames = stackTracesMap.get(thread);
            // Only the thread building the report is trimmed, because its top frames are the calls
            // that are constructing this report.
            frames = isCurrent ? this.filterStack(frames) : frames;

            // The crash flag is true only for a throwable-based report, and then only on the
            // thread that built it.
            this.threads.add(
                    new ThrowableRecord(
                            this,
                            thread.getId(),
                            thread.getName(),
                            isCrashReport && isCurrent,
                            frames
                    )
            );
        }
    }

    /* removes all the calls related to this utility so the stack looks like it was generated in client code */
    private StackTraceElement[] filterStack(StackTraceElement[] stack) {
        if (stack != null) {
            List<StackTraceElement> frames = new ArrayList<>();

            /* keep frames from the end until a call from CrashHandler or Diagnostics */
            int index = stack.length - 1;
            // Walks from the outermost frame inward, e.g. [getStackTrace, init, ErrorReport,
            // Diagnostics.report, app.foo, app.main] collects main then foo and stops at the
            // Diagnostics frame.
            while (index >= 0 && !stack[index].getClassName().equals(CrashHandler.class.getName()) && !stack[index].getClassName().equals(Diagnostics.class.getName())) {
                frames.add(stack[index]);
                index--;
            }

            // Frames were gathered outermost first, so reversing restores innermost-first order,
            // giving [app.foo, app.main] in the example; when no marker class is found, the whole
            // stack is kept.
            Collections.reverse(frames);
            stack = frames.toArray(new StackTraceElement[frames.size()]);
        }
        return stack;
    }

    /**
     * @return the detail
     */
    public final String getDetail() {
        return detail;
    }

    /**
     * @return the throwable
     */
    public final Throwable getThrowable() {
        return throwable;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(FrameBuffer.decodeString(""), this.message);
        result.put(FrameBuffer.decodeString(""), this.detail);
        // org.json's put removes the key when the value is null, so a report with no throwable,
        // message or detail simply lacks that key.
        result.put(FrameBuffer.decodeString(""), this.throwable == null ? null : this.throwableToJson(this.throwable));
        result.put(FrameBuffer.decodeString(""), ObTester.test());
        result.put(FrameBuffer.decodeString(""), fatal);

        JSONArray threads = new JSONArray();
        for (ThrowableRecord thread : this.threads) {
            threads.put(thread.toJson());
        }
        result.put(FrameBuffer.decodeString(""), threads);

        return result;
    }

    /**
     * @param detail the detail to set
     */
    public final void setDetail(final String detail) {
        this.detail = detail;
    }

    /**
     * @param throwable the throwable to set
     */
    public final void setThrowable(final Throwable throwable) {
        // Replacing the throwable changes only what toJson writes; the thread records and their
        // crash flags keep the state computed in init.
        this.throwable = throwable;
    }

    /**
     * @return the fatal
     */
    public final boolean isFatal() {
        return fatal;
    }

    /**
     * @return the message
     */
    public final String getMessage() {
        return message;
    }

    /**
     * @param message the message to set
     */
    public final void setMessage(final String message) {
        this.message = message;
    }
}
