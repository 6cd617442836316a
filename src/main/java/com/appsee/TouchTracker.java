/*
 * Turns raw MotionEvents into a list of timestamped touch records with global, rotated
 * coordinates. onTouch maps each Android pointer id to a short touch id (assignId on down, getId
 * otherwise), passes qualifying points to recordTouch, and through storeIds remembers which touch
 * ids an event carried, keyed by the event's hash code, before handing the event to
 * TouchCollector. Records are kept only while a session is started, and a move less than 120 ms
 * after a stored move is dropped. The record list is guarded by the instance lock and the id map
 * by its own lock.
 */
package com.appsee;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton tracker that keeps track of touches and movements for all the window roots.
 *
 * @hide
 */
class TouchTracker {

    /**
     * @hide
     */
    private final int minMoveIntervalMs = 120;

    /**
     * @hide
     */
    private final int maxAgeMs = 500;

    /**
     * @hide
     */
    private static TouchTracker instance;

    /**
     * @hide
     */
    private short nextId;

    /**
     * @hide
     */
    private short[] ids;

    /**
     * @hide
     */
    private final Map<Integer, short[]> idMap;

    /**
     * @hide
     */
    private List<EventRecord> records;

    /**
     * Ten slots cover Android pointer ids 0 to 9; slots start at 0, which callers treat as
     * untracked, and nextId starts at 0 so the first assigned id is 1.
     */
    private TouchTracker() {
        this.nextId = 0;
        this.ids = new short[10];
        this.idMap = new HashMap<Integer, short[]>();
        this.records = new ArrayList<EventRecord>();
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public synchronized static TouchTracker getInstance() {
        if (instance == null) {
            instance = new TouchTracker();
        }

        return instance;
    }

    /* assigns a new id to the given finger id slot */
    private short assignId(final int androidFingerId) {
        // Each down takes a fresh id from the running counter, e.g. after ids 1 and 2 a new finger
        // in slot 0 gets 3 even if that slot held 1; pointer ids of 10 or more return -1, which
        // onTouch treats as untracked.
        short result = -1;

        if (androidFingerId < this.ids.length) {
            this.nextId++;
            this.ids[androidFingerId] = this.nextId;
            result = this.nextId;
        }

        return result;
    }

    /* stores MotionEvent hash code against array of touch ids active during .onTouch() call */
    private void storeIds(final MotionEvent event, final short[] ids, final View rootTouched) throws Exception {
        // Keyed by event.hashCode() so code holding the same event can call getIds later; a later
        // event with the same hash overwrites the entry.
        synchronized (this.idMap) {
            this.idMap.put(event.hashCode(), ids);
        }

        TouchCollector.getInstance().onTouch(event, rootTouched);
    }

    /* saves event identified by touchId and coordinates */
    private void recordTouch(
            final short touchId,
            final short x,
            final short y,
            final TouchPhase eventType,
            final View rootTouched
    ) throws Exception {
        // Nothing is recorded unless a session is started and its elapsed time is known, that is,
        // not -1.
        if (SessionManager.getInstance().isStarted() && SessionManager.getInstance().getElapsedTime() != -1) {
            // Down and up register a view-tree scan callback; moves do not.
            if (eventType == TouchPhase.DOWN || eventType == TouchPhase.UP)
                ViewTree.getInstance().registerScanCallback();
			/* map coordinates */
            final Rect bounds = ViewUtils.getGlobalRect(rootTouched);
            // Shifts view-local coordinates by the root's global position, e.g. bounds.left 100
            // and x 20 give 120, before rotatePoint adjusts the point; results are truncated to
            // short.
            final short mappedX = (short) (bounds.left + x);
            final short mappedY = (short) (bounds.top + y);
            final Point point = ViewUtils.rotatePoint(new Point(mappedX, mappedY));

            // While the recorder runs but is paused, touches are logged and never stored.
            if (ScreenRecorder.getInstance().isRunning() && ScreenRecorder.getInstance().isPaused()) {
                AppseeLog.logWithLevel(1, DelayedTask.unscramble(""));
            } else {
                /* create record */
                final EventRecord record = new EventRecord(
                        touchId,
                        (short) point.x,
                        (short) point.y,
                        SessionManager.getInstance().getElapsedTime(),
                        eventType,
                        KeyboardVisibilityMonitor.getInstance().isVisible()
                );

                synchronized (this) {
                /* if previous record is MOVE too - compare times */
                    if (eventType == TouchPhase.MOVE) {
                        EventRecord previous = this.records.isEmpty()
                                ? null
                                : this.records.get(this.records.size() - 1);

                        // Compares with the last stored record whatever its touch id; a previous
                        // MOVE at 1000 ms and a new one at 1100 ms give a gap of 100, under 120,
                        // so the new one is dropped, while one at 1130 ms would be kept.
                        if (previous != null && previous.getEventType() == TouchPhase.MOVE) {
                            long gap = record.getTime() - previous.getTime();

                            if (gap < this.minMoveIntervalMs) {
                                return;
                            }
                        }
                    }

                    AppseeLog.logFormat(1, TimingStats.decode(""), touchId, mappedX, mappedY);

                    this.records.add(record);
                }
            }
        }
    }

    /**
     * Returns the live list itself, without taking the lock.
     */
    List<EventRecord> getRecords() {
        return this.records;
    }

    synchronized List<EventRecord> takeRecords(boolean reset) {
        // With reset, the caller receives the old list and the tracker starts a new one, so later
        // records never land in the returned list, and the id map is cleared; without reset the
        // live list is returned.
        final List<EventRecord> result = this.records;
        if (reset) {
            this.records = new ArrayList<EventRecord>();
            synchronized (this.idMap) {
                this.idMap.clear();
            }
        }
        return result;
    }

    /* purges all data */
    void clear() {
        // The two locks are taken one after the other, never nested, each matching the lock its
        // structure uses elsewhere.
        synchronized (this) {
            this.records.clear();
        }

        synchronized (this.idMap) {
            this.idMap.clear();
        }
    }

    void onTouch(final MotionEvent event, final View rootTouched) throws Exception {
        final TouchPhase type;
        final short touchId;
        short x, y;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // first pressed gesture has started
                type = TouchPhase.DOWN;

                // getActionIndex selects the pointer that changed; coordinates are truncated to
                // short.
                x = (short) event.getX(event.getActionIndex());
                y = (short) event.getY(event.getActionIndex());

                touchId = this.assignId(event.getPointerId(event.getActionIndex()));
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // secondary pressed gesture has started
                type = TouchPhase.DOWN;

                x = (short) event.getX(event.getActionIndex());
                y = (short) event.getY(event.getActionIndex());

                touchId = this.assignId(event.getPointerId(event.getActionIndex()));
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // movement has occurred
                type = TouchPhase.MOVE;

                // A move carries every active pointer, so each gets its own record; pointers with
                // no positive touch id are skipped but still appear, as 0 or -1, in the stored id
                // array.
                short touchIds[] = new short[event.getPointerCount()];
                short pointerTouchId = 0;
                for (int i = 0; i < event.getPointerCount(); i++) {
                    pointerTouchId = this.getId(event.getPointerId(i));
                    touchIds[i] = pointerTouchId;

                    if (pointerTouchId > 0) {
                        x = (short) event.getX(i);
                        y = (short) event.getY(i);

                        this.recordTouch(pointerTouchId, x, y, type, rootTouched);
                    }
                }

                this.storeIds(event, touchIds, rootTouched);
                // Returns here because per-pointer records and id storage are already done; the
                // shared tail below handles single-pointer events.
                return;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // secondary gesture has ended
                type = TouchPhase.UP;

                x = (short) event.getX(event.getActionIndex());
                y = (short) event.getY(event.getActionIndex());

                // Up reads the existing id without clearing the slot, which is overwritten only by
                // the next down for that pointer id.
                touchId = this.getId(event.getPointerId(event.getActionIndex()));
                break;
            }

            case MotionEvent.ACTION_UP: {
                // main gesture has ended
                type = TouchPhase.UP;

                x = (short) event.getX(event.getActionIndex());
                y = (short) event.getY(event.getActionIndex());

                touchId = this.getId(event.getPointerId(event.getActionIndex()));
                break;
            }

            default: {
                // Other actions, such as ACTION_CANCEL, get type MOVE and id 0, so the tail check
                // records nothing.
                type = TouchPhase.MOVE;
                x = 0;
                y = 0;
                touchId = 0;
            }
        }

        // Only a down or up with a positive id gets here, and its stored id array holds that
        // single id.
        if (type != TouchPhase.MOVE && touchId > 0) {
            this.recordTouch(touchId, x, y, type, rootTouched);
            this.storeIds(event, new short[]{touchId}, rootTouched);
        }
    }

    /* tells if the last recorded event is a recent move */
    boolean hasRecentMove() {
        synchronized (this) {
            final EventRecord last = this.records.isEmpty()
                    ? null
                    : this.records.get(this.records.size() - 1);

            if (last != null && last.getEventType() == TouchPhase.MOVE) {
                // A trailing MOVE counts as recent when it is at most 500 ms old, e.g. recorded at
                // 2000 with the session now at 2400 gives 400, so true; any other last record
                // gives false.
                return SessionManager.getInstance().getElapsedTime() - last.getTime() <= this.maxAgeMs;
            }

            return false;
        }
    }

    short[] getIds(int hashCode) {
        // Null when the event's hash code was never stored or the map was cleared by takeRecords
        // or clear.
        return this.idMap.containsKey(hashCode) ? this.idMap.get(hashCode) : null;
    }

    /**
     * @param androidId numeric id of finger raised by Android API
     */
    short getId(int androidId) {
        // Gives -1 for pointer ids past the ten slots and 0 for a slot never assigned.
        return androidId >= this.ids.length ? -1 : ids[androidId];
    }
}
