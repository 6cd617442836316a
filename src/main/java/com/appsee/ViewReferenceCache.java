/*
 * Holds a copy of a ViewOcclusionTracker's visible and hidden view lists and its tracked and
 * untracked id sets, taken each time refresh runs. The lists and sets are this object's own, so
 * later changes to the tracker's collections do not show here until the next refresh, though the
 * WeakReference objects inside are shared with the tracker.
 */
package com.appsee;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * @hide
 */
class ViewReferenceCache {

    /**
     * @hide
     */
    final ViewOcclusionTracker tracker;

    /**
     * Starts empty; the contents reflect the tracker only after the first refresh.
     */
    ViewReferenceCache(ViewOcclusionTracker tracker) {
        this.tracker = tracker;
        this.visibleViews = new ArrayList<>();
        this.hiddenViews = new ArrayList<>();
        this.visibleIds = new HashSet<>();
        this.hiddenIds = new HashSet<>();
    }

    /**
     * @hide
     */
    List<WeakReference<View>> visibleViews;

    /**
     * @hide
     */
    List<WeakReference<View>> hiddenViews;

    /**
     * @hide
     */
    HashSet<Integer> visibleIds;

    /**
     * @hide
     */
    HashSet<Integer> hiddenIds;

    /**
     * Replaces the target's contents with the source's references in the same order.
     */
    private void copyViews(List<WeakReference<View>> source, List<WeakReference<View>> target) {
        target.clear();
        int index = 0;
        while (index < source.size()) {
            target.add(source.get(index++));
        }
    }

    /**
     * @hide
     */
    void refresh() {
        this.copyViews(tracker.visibleViews, this.visibleViews);
        this.copyViews(tracker.hiddenViews, this.hiddenViews);

        this.visibleIds.clear();
        this.visibleIds.addAll(tracker.trackedViewIds);

        this.hiddenIds.clear();
        this.hiddenIds.addAll(tracker.untrackedViewIds);
    }
}
