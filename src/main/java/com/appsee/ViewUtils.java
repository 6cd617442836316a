/*
 * Static helpers that inspect an Android view hierarchy: they hit-test a point to find the view
 * under it, search subtrees and ancestor chains for views that match class lists or filters, and
 * compute screen rectangles adjusted for the device rotation. The static initializer loads class
 * names for each ViewGroupType into classGroups, then merges those groups into the clickable,
 * focusable and list sets that most searches check through matchesAnyClassOrName. Several methods
 * read hidden framework fields or methods through Reflection; most of them catch failures and
 * return false, null or -1. The location arrays, visibleFrame and the two focus lists are static
 * scratch state that every call overwrites, and sortViewsByFocus hands out a live read-only view
 * of one of those lists.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class ViewUtils {
    static final String EMPTY = "";
    /**
     * Scratch buckets for sortViewsByFocus, cleared at the start of each call; focusedViews is
     * appended to the end of unfocusedViews.
     */
    private static final ArrayList<WeakReference<View>> focusedViews = new ArrayList<>();
    private static final ArrayList<WeakReference<View>> unfocusedViews = new ArrayList<>();
    /**
     * A read-only wrapper over unfocusedViews rather than a copy, so a list returned earlier
     * changes when sortViewsByFocus runs again.
     */
    private static final List<WeakReference<View>> unfocusedViewsReadOnly = Collections.unmodifiableList(unfocusedViews);
    /**
     * Entries may be Class objects or String class names, because matchesAnyClassOrName accepts
     * both; the static block fills these lists once.
     */
    private static List<Object> clickableClasses = new ArrayList();
    private static List<Object> scrollableClasses = new ArrayList();
    private static List<Object> focusableClasses = new ArrayList();
    private static HashMap<ViewGroupType, List<Object>> classGroups = new HashMap<>();
    private static List<Object> listClasses = new ArrayList();
    /**
     * Scratch rect filled by getWindowVisibleDisplayFrame in getWindowRect and
     * isWebViewLargeEnough; each call overwrites it.
     */
    private static final Rect visibleFrame = new Rect();
    private static ViewFilter2 animatingFilter = new AnimatingViewFilter();
    private static ViewFilter2 rippleFilter = new RippleViewFilter();
    private static ViewFilter2 shownFilter = new ShownViewFilter();
    private static ViewFilter2 checkedFilter = new CheckedViewFilter();
    /**
     * Output buffers for getLocationOnScreen and getLocationInWindow, reused so that each call
     * avoids an allocation.
     */
    private static final int[] screenLocation = new int[2];
    private static final int[] windowLocation = new int[2];
    /**
     * Key used by groupViewsByWindowType for views with no resolvable window; sortViewsByFocus
     * places views under this key in the focused group.
     */
    private static int defaultWindowType = 10000;

    /**
     * Reads a View field located by type and name, then a field inside that object, and returns
     * true only when that inner value equals Boolean.TRUE; null views, API levels below 14 and
     * reflection failures (which are logged) all yield false.
     */
    static boolean isChecked(View view) {
        boolean result = false;
        if (view != null && Build.VERSION.SDK_INT >= 14) {
            try {
                Object viewDelegateState = Reflection.getFieldByTypeAndName(view, View.class, FieldNames.decodeString(""));
                if (viewDelegateState != null) {
                    result = Boolean.TRUE.equals(Reflection.getFieldByName(viewDelegateState, TextDecoder.unscramble("")));
                }
            } catch (Exception e) {
                ErrorHandler.logError(e, FieldNames.decodeString(""));
            }
        }
        return result;
    }

    /**
     * Depth-first search of each list entry in order; returns the first shown view that
     * checkedFilter accepts.
     */
    static View findFirstChecked(List<View> views) {
        return findFirstMatchingView(views, checkedFilter);
    }

    /**
     * Builds a one-line description from the class name, id, hash code, global rect, the shown,
     * clickable, enabled and animating flags, and for a TextView its formatted text; returns EMPTY
     * for null and null if any step throws.
     */
    static String describeView(View view) {
        if (view == null) {
            return EMPTY;
        }
        String text = null;
        try {
            if (view instanceof TextView) {
                // The text is wrapped by a format string and two substrings are replaced before it
                // is embedded in the description.
                text = String.format(TextDecoder.unscramble(""), ((TextView) view).getText().toString()).replace(FieldNames.decodeString(""), TextDecoder.unscramble("")).replace(FieldNames.decodeString(""), TextDecoder.unscramble(""));
            }
            return String.format(Locale.US, FieldNames.decodeString(""), view.getClass().getName(), Integer.valueOf(view.getId()), Integer.valueOf(view.hashCode()), formatRect(getGlobalRect(view)), Boolean.valueOf(view.isShown()), Boolean.valueOf(view.isClickable()), Boolean.valueOf(view.isEnabled()), Boolean.valueOf(isAnimating(view)), text == null ? EMPTY : TextDecoder.unscramble("") + text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when the view is an instance of, or has the exact class name of, any focusableClasses
     * entry.
     */
    static boolean isKnownWidget(View view) {
        return matchesAnyClassOrName(focusableClasses, view);
    }

    // Returns the 1-based position of the view among the sorted matches, or -1.
    private static int indexOfViewInList(View child, View rootView, List<Object> types) {
        int position = -1;
        // Collects every matching view under rootView, including rootView itself, then sorts them
        // with ViewPositionComparator so the index depends on that order and not on tree order.
        List<View> views = findAllInList(rootView, types);
        int size = views.size();
        Collections.sort(views, new ViewPositionComparator());
        for (int i = 0; i < size; i++) {
            View view = views.get(i);
            // A match is either the child itself or a view that contains it, so a child nested
            // inside a matching container gets the position of the first such container in sorted
            // order.
            if (child == view || hasAncestorOrSelf(child, view)) {
                position = i + 1;
                break;
            }
        }
        return position;
    }

    /**
     * Counts the views of the class that are currently shown, with the ancestor included if it
     * matches; returns 0 when there are none.
     */
    static int countShownOfClass(View ancestor, Class<?> clazz) {
        List<View> views = findAllOfClass(ancestor, clazz);
        int result = 0;
        if (views != null && !views.isEmpty()) {
            int count = 0;
            for (View view : views) {
                if (view.isShown()) {
                    count++;
                }
            }
            result = count;
        }
        return result;
    }

    /**
     * Checks direct children only, by reference; returns -1 for a null argument or when the view
     * is not an immediate child.
     */
    static int indexOfChild(ViewGroup parent, View child) {
        if (parent == null || child == null) {
            return -1;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            if (parent.getChildAt(i) == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Converts an absolute window y into one relative to the list's top in window coordinates,
     * then passes it to a hidden one-argument method; for example absoluteTop 500 with the list at
     * top 200 passes 300. Returns -1 after logging if the call fails.
     */
    static int getRowPosition(AbsListView listView, int absoluteTop) {
        int position;
        try {
            position = ((Integer) Reflection.invokeMethodByArgs(listView, FieldNames.decodeString(""), 1, new Object[]{Integer.valueOf(absoluteTop - getWindowLocationRect(listView).top)})).intValue();
        } catch (Exception e) {
            ErrorHandler.logErrorFormat(e, TextDecoder.unscramble(""), new Object[0]);
            position = -1;
        }
        return position;
    }

    /**
     * A BitmapDrawable returns its own bitmap. Any other drawable is first resolved to its current
     * state with getCurrent, then drawn at its bounds size into a new ARGB_8888 bitmap that the
     * caller owns. Returns null when the drawable is null or its bounds are empty.
     */
    static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (!(drawable instanceof BitmapDrawable)) {
            drawable = drawable.getCurrent();
        }
        if (drawable == null) {
            return null;
        }
        Rect bounds = drawable.getBounds();
        if (!(drawable instanceof BitmapDrawable) && bounds.width() > 0 && bounds.height() > 0) {
            int width = bounds.width();
            int height = bounds.height();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (!(width == bounds.width() && height == bounds.height())) {
                canvas.scale((float) width / bounds.width(), (float) height / bounds.height());
            }
            drawable.draw(canvas);
            return bitmap;
        } else if (!(drawable instanceof BitmapDrawable)) {
            return null;
        } else {
            return ((BitmapDrawable) drawable).getBitmap();
        }
    }

    /**
     * Maps a point from the current rotation into the unrotated frame, using the cached screen
     * size; for example, at 90 degrees with width 1080, (100, 200) becomes (880, 100). At
     * ROTATION_0 the same Point instance is returned.
     */
    static Point rotatePoint(Point original) {
        Dimension res = DeviceInfo.getCache().getScreenSize(true);
        Rotation rot = DeviceInfo.getCache().getRotation();
        Point rotated = original;
        if (rot != Rotation.ROTATION_0) {
            if (rot == Rotation.ROTATION_180) {
                rotated = new Point(res.getWidth() - original.x, res.getHeight() - original.y);
            } else if (rot == Rotation.ROTATION_90) {
                rotated = new Point(res.getWidth() - original.y, original.x);
            } else if (rot == Rotation.ROTATION_270) {
                rotated = new Point(original.y, res.getHeight() - original.x);
            }
        }
        return rotated;
    }

    static Rect getDisplayRect() {
        return rotateRect(DeviceInfo.getCache().getDisplayBounds(true));
    }

    /**
     * Returns null for null or empty rects (width or height under 1), so callers must handle null.
     * At 180 degrees on a 1080x1920 screen, (0,0,100,50) becomes (980,1870,1080,1920). At
     * ROTATION_0 the input object itself is returned.
     */
    static Rect rotateRect(Rect original) {
        if (original == null) {
            return null;
        }
        if (original.width() < 1 || original.height() < 1) {
            return null;
        }
        Rect rotated = original;
        Dimension res = DeviceInfo.getCache().getScreenSize(true);
        Rotation rot = DeviceInfo.getCache().getRotation();
        if (rot != Rotation.ROTATION_0) {
            if (rot == Rotation.ROTATION_180) {
                rotated = new Rect(res.getWidth() - original.right, res.getHeight() - original.bottom, res.getWidth() - original.left, res.getHeight() - original.top);
            } else if (rot == Rotation.ROTATION_90) {
                rotated = new Rect(res.getWidth() - original.bottom, original.left, res.getWidth() - original.top, original.right);
            } else if (rot == Rotation.ROTATION_270) {
                rotated = new Rect(original.top, res.getHeight() - original.right, original.bottom, res.getHeight() - original.left);
            }
        }
        return rotated;
    }

    /**
     * getGlobalVisibleRect yields the visible part in root coordinates; offsetting by the root's
     * screen location turns it into screen coordinates. A null view gives an empty rect.
     */
    static Rect getGlobalRect(View view) {
        Rect globalOffset = new Rect();
        if (view != null) {
            view.getGlobalVisibleRect(globalOffset);
            view.getRootView().getLocationOnScreen(screenLocation);
            globalOffset.offset(screenLocation[0], screenLocation[1]);
        }
        return globalOffset;
    }

    @TargetApi(11)
    static Rect getWindowRect(ActivityHolder holder) throws Exception {
        Rect size;
        Window window = holder.getWindow();
        View view = holder.getView();
        boolean noLayoutLimits = window != null && window.getAttributes() != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0;
        Rect result = null;
        if (!ViewTree.getInstance().isInMultiWindow()) {
            if (!noLayoutLimits && !(Build.VERSION.SDK_INT >= 16 && view != null && (view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0)) {
                result = rotateRect(DeviceInfo.getCache().getVisibleBounds());
            } else {
                Dimension full = DeviceInfo.getCache().getFullScreenSize();
                result = new Rect(0, 0, full.getWidth(), full.getHeight());
            }
        } else {
            if (noLayoutLimits) {
                size = getGlobalRect(view);
            } else {
                view.getWindowVisibleDisplayFrame(visibleFrame);
                size = visibleFrame;
            }
            result = rotateRect(size);
        }
        return result;
    }

    private static Rect getRectForRotation(Dimension[] deviceSize) {
        Dimension full = deviceSize[0];
        Dimension real = deviceSize[1];
        Rotation rot = DeviceInfo.getCache().getRotation();
        switch (rot) {
            case ROTATION_0:
                return new Rect(0, 0, full.getWidth(), full.getHeight());
            case ROTATION_180:
                return new Rect(real.getWidth() - full.getWidth(), real.getHeight() - full.getHeight(), real.getWidth(), real.getHeight());
            case ROTATION_90:
                if (DeviceInfo.isTablet()) {
                    return new Rect(real.getWidth() - full.getWidth(), real.getHeight() - full.getHeight(), real.getWidth(), real.getHeight());
                }
                return new Rect(0, 0, full.getWidth(), full.getHeight());
            case ROTATION_270:
                if (DeviceInfo.isTablet()) {
                    return new Rect(0, 0, full.getWidth(), full.getHeight());
                }
                return new Rect(0, real.getHeight() - full.getHeight(), real.getWidth(), real.getHeight());
            default:
                return new Rect(0, 0, full.getWidth(), full.getHeight());
        }
    }

    /**
     * Calls a no-argument method on the view reflectively and casts the result; returns null for a
     * null view or a null result, and reflection exceptions propagate to the caller.
     */
    static MenuItem getMenuItem(View view) throws Exception {
        Object result;
        if (view == null || (result = Reflection.invokeMethodByTypes(view, TextDecoder.unscramble(""), null, new Object[0])) == null) {
            return null;
        }
        return (MenuItem) result;
    }

    /**
     * Takes the coordinates of the pointer at the action index and truncates them to short, so
     * values beyond the short range wrap. It then shifts them by the root's global origin, turning
     * root-relative event coordinates into screen coordinates like those that getGlobalRect
     * produces.
     */
    static View findViewAtEvent(MotionEvent event, View root) {
        short originalX = (short) ((int) event.getX(event.getActionIndex()));
        short originalY = (short) ((int) event.getY(event.getActionIndex()));
        Rect rootRect = getGlobalRect(root);
        return findViewAt(root, (short) (originalX + rootRect.left), (short) (originalY + rootRect.top));
    }

    /**
     * Walks up the parents until it finds a view that is shown, enabled and clickable at once;
     * returns the view itself if it already qualifies, or null once the chain leaves View parents.
     */
    static View findClickableAncestor(View view) {
        if (view == null) {
            return null;
        }
        if (!view.isShown() || !view.isEnabled() || !view.isClickable()) {
            ViewParent parent = view.getParent();
            if (parent == null || !(parent instanceof View)) {
                return null;
            }
            return findClickableAncestor((View) parent);
        }
        return view;
    }

    /**
     * False only when the list is both at the top and at the bottom; a null or empty list counts
     * as both, so it cannot scroll.
     */
    static boolean canScroll(AbsListView list) {
        boolean top = isScrolledToTop(list);
        boolean bottom = isScrolledToBottom(list);
        return (top && bottom) ? false : true;
    }

    /**
     * Unless the ignore-opt-out setting is on, first finds the deepest enabled clickable view
     * under the point, then the deepest view of any kind inside that one. If no clickable view is
     * hit, or the setting is on, the whole tree is searched without the clickable requirement.
     */
    private static View findViewAt(View view, int x, int y) {
        if (!SettingsManager.getInstance().isIgnoreOptOut()) {
            View result = findViewAtPoint(view, x, y, false);
            if (result != null) {
                return findViewAtPoint(result, x, y, true);
            }
        }
        return findViewAtPoint(view, x, y, true);
    }

    // Deepest shown view under the point; unless includeNonClickable is set, only enabled clickable views qualify.
    private static View findViewAtPoint(View view, int x, int y, boolean includeNonClickable) {
        if (view == null || !view.isShown()) {
            return null;
        }
        // The rect is in screen coordinates, so x and y must be screen coordinates too; the hit
        // test includes the right and bottom edges.
        Rect gRect = getGlobalRect(view);
        if (!containsPoint(gRect, x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            int count = g.getChildCount();
            // Children are tried from last to first, because later children draw on top of earlier
            // ones; the first hit wins.
            for (int i = count - 1; i >= 0; i--) {
                View child = g.getChildAt(i);
                View result = findViewAtPoint(child, x, y, includeNonClickable);
                if (result != null) {
                    return result;
                }
            }
        }
        // A view is returned only after none of its children matched, so the deepest qualifying
        // view wins over its parents.
        if (includeNonClickable || (view.isEnabled() && view.isClickable())) {
            return view;
        }
        return null;
    }

    /**
     * Pre-order depth-first search in which hidden views prune their whole subtree; an accepted
     * view is returned without searching its children, so the outermost match is found.
     */
    private static View findMatchingView(View view, ViewFilter2 filter) {
        View result;
        if (view == null || !view.isShown()) {
            return null;
        }
        if (filter.accept(view)) {
            result = view;
        } else {
            result = null;
            if (view instanceof ViewGroup) {
                ViewGroup p = (ViewGroup) view;
                int count = p.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = p.getChildAt(i);
                    result = findMatchingView(child, filter);
                    if (result != null) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the nearest ancestor, the view itself included, that is an instance of the class;
     * null when none is found.
     */
    static View findAncestorOfClass(View view, Class<?> clazz) {
        List<Object> clazzes = new ArrayList<>(1);
        clazzes.add(clazz);
        return findAncestorInList(view, clazzes);
    }

    private static View findAncestorInList(View view, List<Object> classNames) {
        if (view == null) {
            return null;
        }
        if (matchesAnyClassOrName(classNames, view)) {
            return view;
        }
        ViewParent parent = view.getParent();
        if (parent == null || !(parent instanceof View)) {
            return null;
        }
        return findAncestorInList((View) parent, classNames);
    }

    /**
     * Unlike findAncestorInList it keeps walking to the root and carries the latest match, so it
     * returns the outermost matching ancestor, or defaultView when nothing matches.
     */
    private static View findAncestorInListWithDefault(View current, List<Object> classNames, View defaultView) {
        if (current == null) {
            return defaultView;
        }
        View result = matchesAnyClassOrName(classNames, current) ? current : defaultView;
        ViewParent parent = current.getParent();
        if (parent == null || !(parent instanceof View)) {
            return result;
        }
        return findAncestorInListWithDefault((View) parent, classNames, result);
    }

    /**
     * Returns the direct child of parent whose subtree holds the descendant, or the descendant
     * itself if it is a direct child; null when it is not under parent.
     */
    static View findChildContaining(ViewGroup parent, View descendant) {
        if (parent == null || descendant == null) {
            return null;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (hasAncestorOrSelf(descendant, child)) {
                return child;
            }
        }
        return null;
    }

    static View findFirstAnimating(List<View> views) {
        return findFirstMatchingView(views, animatingFilter);
    }

    /**
     * Searches each list entry in order with findMatchingView and stops at the first non-null
     * result; an empty list returns null.
     */
    private static View findFirstMatchingView(List<View> views, ViewFilter2 filter) {
        View result = null;
        int count = views.size();
        int i = 0;
        while (true) {
            if (i >= count) {
                break;
            }
            result = findMatchingView(views.get(i), filter);
            if (result != null) {
                break;
            }
            i++;
        }
        return result;
    }

    /**
     * Returns the first ImageView in pre-order, including the view itself, that is shown and has a
     * non-zero width and height; otherwise null.
     */
    static ImageView findVisibleImageView(View view) throws Exception {
        List<View> imageViews = findAllOfClass(view, ImageView.class);
        if (!imageViews.isEmpty()) {
            for (View imageView : imageViews) {
                ImageView image = (ImageView) imageView;
                if (image.isShown() && image.getWidth() > 0 && image.getHeight() > 0) {
                    return image;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the MissingClass sentinel instead of null when a class is absent, so initClassGroups
     * can drop it; each miss is logged at level 1.
     */
    private static Class<?> loadClassOrDefault(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log2.logWithLevel(1, FieldNames.decodeString("") + className);
            return MissingClass.class;
        }
    }

    /**
     * On API 24 and up, one specific runtime class is read through a different field name than
     * other views; reflection exceptions propagate.
     */
    static Object getRootObject(View view) throws Exception {
        if (Build.VERSION.SDK_INT >= 24 && view.getClass().getName().equals("")) {
            return Reflection.getFieldByName(view, FieldNames.decodeString(""));
        }
        return Reflection.getFieldByName(view, TextDecoder.unscramble(""));
    }

    /**
     * Uses Locale.US so the four integers print with ASCII digits whatever the device locale.
     */
    private static String formatRect(Rect rect) {
        return String.format(Locale.US, FieldNames.decodeString(""), Integer.valueOf(rect.left), Integer.valueOf(rect.top), Integer.valueOf(rect.right), Integer.valueOf(rect.bottom));
    }

    static String describeHierarchy(View view) {
        return describeHierarchy(view, true, focusableClasses);
    }

    /**
     * Recursive dump in which each level adds one more indent unit. A separator is appended after
     * every view, and when logDetails is set each view's line is also sent to logcat before that
     * separator. A null view contributes EMPTY.
     */
    private static String dumpView(View view, String indent, boolean logDetails) {
        if (view == null) {
            return EMPTY;
        }
        StringBuilder sb = new StringBuilder(indent + describeView(view));
        if (logDetails) {
            Log.d(EMPTY, sb.toString());
        }
        sb.append(FieldNames.decodeString(""));
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            int count = g.getChildCount();
            for (int i = 0; i < count; i++) {
                sb.append(dumpView(g.getChildAt(i), indent + TextDecoder.unscramble(""), logDetails));
            }
        }
        return sb.toString();
    }

    /**
     * Without withContainerIndex the result is only the view's 1-based index among the matching
     * views in the whole window. With it, the index is computed over the types plus the collection
     * and scrollable classes, then extended with an index relative to the enclosing list row or
     * collection.
     */
    static String describeHierarchy(View view, boolean withContainerIndex, List<Object> types) {
        if (!withContainerIndex) {
            return String.valueOf(indexOfViewInList(view, view.getRootView(), types));
        }
        // The capacity is only a starting size; the list grows to hold every class of the three
        // groups and scrollableClasses.
        List<Object> allTypes = new ArrayList<>(2);
        allTypes.addAll(classGroups.get(ViewGroupType.SCROLLING_COLLECTIONS));
        allTypes.addAll(classGroups.get(ViewGroupType.COLLECTIONS));
        allTypes.addAll(scrollableClasses);
        List<Object> allTypes2 = new ArrayList<>(types);
        allTypes2.addAll(allTypes);
        int indexInList2 = indexOfViewInList(view, view.getRootView(), allTypes2);
        String result = String.valueOf(indexInList2);
        // Inside an AbsListView, the second index is taken within the row that holds the view
        // rather than across the whole list, and only one segment is added.
        AbsListView list = (AbsListView) findAncestorOfClass(view, AbsListView.class);
        if (list != null) {
            Log2.logWithLevel(1, TextDecoder.unscramble(""));
            View listChild = findChildContaining(list, view);
            if (listChild != null) {
                int indexInList = indexOfViewInList(view, listChild, types);
                result = String.format(Locale.US, FieldNames.decodeString(""), result, Integer.valueOf(indexInList));
            }
        } else {
            // Outside a list, every collection type that has an ancestor of the view appends its
            // own segment in the order of allTypes, so the result can hold several segments.
            for (Object type : allTypes) {
                Class<?> clazz = (Class<?>) type;
                View collection = findAncestorOfClass(view, clazz);
                if (collection != null) {
                    Log2.logFormat(1, TextDecoder.unscramble(""), clazz.getName());
                    int indexInCollection = indexOfViewInList(view, collection, types);
                    result = String.format(Locale.US, FieldNames.decodeString(""), result, Integer.valueOf(indexInCollection));
                }
            }
        }
        return result;
    }

    /**
     * Only shown views are grouped. Each view is keyed by the window type of its root holder, or
     * by defaultWindowType when it has no holder or window. Every element must be a View, or the
     * cast throws.
     */
    private static HashMap<Integer, List<View>> groupViewsByWindowType(Object[] views) {
        HashMap<Integer, List<View>> result = new HashMap<>();
        for (Object obj : views) {
            View view = (View) obj;
            if (view.isShown()) {
                ActivityHolder root = ViewTree.getInstance().findRootForView(view);
                int key = defaultWindowType;
                if (root != null && root.getWindow() != null) {
                    key = root.getWindow().getAttributes().type;
                }
                if (!result.containsKey(Integer.valueOf(key))) {
                    result.put(Integer.valueOf(key), new ArrayList());
                }
                result.get(Integer.valueOf(key)).add(view);
            }
        }
        return result;
    }

    /**
     * Unmodifiable but live: it reflects any later change to focusableClasses.
     */
    static List<Object> getFocusableClassList() {
        return Collections.unmodifiableList(focusableClasses);
    }

    static List<View> findViewsInListClasses(View root) {
        return findAllInList(root, listClasses);
    }

    /**
     * Collects in pre-order with the view itself included; a view that matches is added once, and
     * subclasses of clazz match.
     */
    static <T extends View> List<T> findAllOfClass(View view, Class<?> clazz) {
        List<Object> clazzes = new ArrayList<>(1);
        List<T> matches = new ArrayList<>();
        clazzes.add(clazz);
        collectMatching(view, clazzes, matches);
        return matches;
    }

    /**
     * Matches on the exact runtime class name without regard to case, so subclasses of a named
     * class are not found.
     */
    public static <T extends View> List<T> findAllWithNames(View view, List<String> names) {
        List<T> matches = new ArrayList<>();
        collectByNames(view, names, matches);
        return matches;
    }

    private static List<Class<?>> collectChildClasses(ViewGroup container) {
        List<Class<?>> clazzes = new ArrayList<>();
        if (container != null) {
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = container.getChildAt(i);
                if (!clazzes.contains(child.getClass())) {
                    clazzes.add(child.getClass());
                }
            }
        }
        return clazzes;
    }

    /**
     * Keeps the first occurrence of each class and its order; for example (A, B, A) yields [A, B].
     */
    static List<Object> distinctClasses(Class<?>... classes) {
        List<Object> distinct = new ArrayList<>(classes.length);
        for (Class<?> clazz : classes) {
            if (!distinct.contains(clazz)) {
                distinct.add(clazz);
            }
        }
        return distinct;
    }

    // Orders root views by window type; within that, views with focus (or of the default type) come last.
    static List<WeakReference<View>> sortViewsByFocus(Object[] roots) {
        // Returns null for null or empty input. Window types are sorted in ascending numeric
        // order. For example, A in type 1 without focus, B in type 2 with focus, and C without a
        // window give focused [B, C] and unfocused [A], so the result is [A, B, C].
        if (roots == null || roots.length == 0) {
            return null;
        }
        unfocusedViews.clear();
        focusedViews.clear();
        HashMap<Integer, List<View>> windowGroups = groupViewsByWindowType(roots);
        Object[] windows = windowGroups.keySet().toArray(new Integer[0]);
        Arrays.sort(windows);
        for (Object obj : windows) {
            List<View> groupedViews = windowGroups.get(obj);
            for (View v : groupedViews) {
                if (v.hasWindowFocus() || ((Integer) obj).equals(Integer.valueOf(defaultWindowType))) {
                    focusedViews.add(new WeakReference<>(v));
                } else {
                    unfocusedViews.add(new WeakReference<>(v));
                }
            }
        }
        // Focused views go after all unfocused ones across every window type, not just within
        // their own type.
        unfocusedViews.addAll(focusedViews);
        return unfocusedViewsReadOnly;
    }

    static {
        try {
            scrollableClasses.add(AbsListView.class);
            scrollableClasses.add(ScrollView.class);
            clickableClasses.add(AbsListView.class);
            clickableClasses.add(SeekBar.class);
            clickableClasses.add(Button.class);
            clickableClasses.add(ImageButton.class);
            clickableClasses.add(EditText.class);
            clickableClasses.add(TabWidget.class);
            initClassGroups();
            clickableClasses.addAll(classGroups.get(ViewGroupType.LISTS));
            clickableClasses.addAll(classGroups.get(ViewGroupType.LIST_CONTAINERS));
            clickableClasses.addAll(classGroups.get(ViewGroupType.COLLECTIONS));
            clickableClasses.addAll(classGroups.get(ViewGroupType.BUTTONS));
            clickableClasses.addAll(classGroups.get(ViewGroupType.TOGGLES));
            clickableClasses.addAll(classGroups.get(ViewGroupType.CONTROLS));
            clickableClasses.addAll(classGroups.get(ViewGroupType.TABS));
            clickableClasses.addAll(classGroups.get(ViewGroupType.CHECKABLES));
            focusableClasses.add(Button.class);
            focusableClasses.add(ImageButton.class);
            focusableClasses.addAll(classGroups.get(ViewGroupType.LISTS));
            focusableClasses.addAll(classGroups.get(ViewGroupType.TOGGLES));
            focusableClasses.addAll(classGroups.get(ViewGroupType.CONTROLS));
            focusableClasses.addAll(classGroups.get(ViewGroupType.BUTTONS));
            focusableClasses.addAll(classGroups.get(ViewGroupType.TABS));
            listClasses.addAll(classGroups.get(ViewGroupType.LISTS));
            listClasses.addAll(classGroups.get(ViewGroupType.LIST_CONTAINERS));
        } catch (Exception e) {
            ErrorHandler.logError(e, TextDecoder.unscramble(""));
        }
    }

    /**
     * Resolves each group's class names and keeps only the classes that load. Every group in the
     * map receives a list, possibly empty, so classGroups.get is non-null for these nine groups. A
     * group that is already present is left unchanged.
     */
    private static void initClassGroups() {
        HashMap<ViewGroupType, String[]> groupNames = new HashMap<>();
        groupNames.put(ViewGroupType.BUTTONS, new String[]{FieldNames.decodeString(""), TextDecoder.unscramble(""), FieldNames.decodeString("")});
        groupNames.put(ViewGroupType.CONTROLS, new String[]{TextDecoder.unscramble(""), FieldNames.decodeString(""), TextDecoder.unscramble("")});
        groupNames.put(ViewGroupType.TOGGLES, new String[]{FieldNames.decodeString("")});
        groupNames.put(ViewGroupType.COLLECTIONS, new String[]{TextDecoder.unscramble("")});
        groupNames.put(ViewGroupType.LISTS, new String[]{FieldNames.decodeString(""), TextDecoder.unscramble(""), FieldNames.decodeString("")});
        groupNames.put(ViewGroupType.LIST_CONTAINERS, new String[]{TextDecoder.unscramble(""), FieldNames.decodeString(""), TextDecoder.unscramble(""), FieldNames.decodeString(""), TextDecoder.unscramble("")});
        groupNames.put(ViewGroupType.SCROLLING_COLLECTIONS, new String[]{FieldNames.decodeString(""), TextDecoder.unscramble(""), FieldNames.decodeString("")});
        groupNames.put(ViewGroupType.TABS, new String[]{TextDecoder.unscramble(""), FieldNames.decodeString("")});
        groupNames.put(ViewGroupType.CHECKABLES, new String[]{TextDecoder.unscramble("")});
        Iterator<ViewGroupType> it = groupNames.keySet().iterator();
        while (it.hasNext()) {
            ViewGroupType group = it.next();
            if (!classGroups.containsKey(group)) {
                List<Object> classes = new ArrayList<>();
                String[] names = groupNames.get(group);
                for (String name : names) {
                    Class<?> type = loadClassOrDefault(name);
                    if (type != null && type != MissingClass.class) {
                        classes.add(type);
                    }
                }
                classGroups.put(group, classes);
            }
        }
    }

    /**
     * Same traversal as collectMatching, but only String names are compared, against the exact
     * class name.
     */
    private static <T extends View> void collectByNames(View view, List<String> names, List<T> matches) {
        if (view != null) {
            if (!matches.contains(view) && matchesAnyName(names, view)) {
                matches.add((T) view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) view;
                int count = g.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = g.getChildAt(i);
                    collectByNames(child, names, matches);
                }
            }
        }
    }

    /**
     * The dump is always built, and sent to logcat when logDetails is set; it is written to the
     * log file only when writeToFile is true.
     */
    static void logView(View view, boolean writeToFile, boolean logDetails) {
        String dump = dumpView(view, EMPTY, logDetails);
        if (writeToFile) {
            FileUtils.writeLog(dump);
        }
    }

    /**
     * Rejects empty or inverted rects, then tests with every edge included; for example
     * (0,0,100,50) contains (100,50).
     */
    private static boolean containsPoint(Rect r, int x, int y) {
        return r.left < r.right && r.top < r.bottom && r.left <= x && x <= r.right && r.top <= y && y <= r.bottom;
    }

    /**
     * Requires a drawable that is non-null and visible, with positive bounds width and height.
     */
    static boolean isDrawableVisible(Drawable d) {
        return (d == null || !d.isVisible() || d.getBounds().width() <= 0 || d.getBounds().height() <= 0) ? false : true;
    }

    /**
     * True only while an attached animation has started and not yet ended; a pending or finished
     * animation counts as not animating.
     */
    static boolean isAnimating(View view) {
        if (view == null) {
            return false;
        }
        Animation a = view.getAnimation();
        return a != null && a.hasStarted() && !a.hasEnded();
    }

    @TargetApi(11)
    private static boolean isVisibleAtPoint(View view, int x, int y) {
        View rootView = view.getRootView();
        View top = findViewAt(rootView, x, y);
        return (Build.VERSION.SDK_INT >= 11 && top != null && top.getAlpha() < 1.0f) || top == view;
    }

    /**
     * At the bottom when the last adapter item is visible and the last child's bottom lies inside
     * the bottom padding; a null or empty list counts as at the bottom.
     */
    private static boolean isScrolledToBottom(AbsListView listView) {
        if (listView == null || listView.getCount() == 0) {
            return true;
        }
        return listView.getLastVisiblePosition() == listView.getCount() + (-1) && listView.getChildAt(listView.getChildCount() + (-1)).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    /**
     * At the top when the first item is visible and the first child's top lies at or below the top
     * padding; a null or empty list counts as at the top.
     */
    private static boolean isScrolledToTop(AbsListView listView) {
        if (listView == null || listView.getCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    /**
     * Depth-first search comparing with equals, with the ancestor itself included; stops at the
     * first hit.
     */
    static boolean containsView(View ancestor, View descendant) {
        if (ancestor == null) {
            return false;
        }
        if (ancestor.equals(descendant)) {
            return true;
        }
        if (ancestor instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) ancestor;
            int count = g.getChildCount();
            for (int i = 0; i < count; i++) {
                if (containsView(g.getChildAt(i), descendant)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * True when any view of the class in the subtree, root included, is shown with a non-zero
     * width and height.
     */
    static boolean hasVisibleOfClass(View root, Class<?> clazz) {
        List<View> views = findAllOfClass(root, clazz);
        if (views == null || views.isEmpty()) {
            return false;
        }
        for (View view : views) {
            if (view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
                return true;
            }
        }
        return false;
    }

    // True when no other matching view in the hierarchy shares the view's id.
    static boolean isIdUnique(View view, List<Object> types) {
        if (view == null) {
            return false;
        }
        // Only views that match the types are compared, and the view skips itself through equals.
        // Two views that both lack an id share View.NO_ID, so either one counts as not unique.
        List<View> views = findAllInList(view.getRootView(), types);
        for (View candidate : views) {
            if (!view.equals(candidate) && candidate != null && view.getId() == candidate.getId()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts an AlertDialog or a callback whose class name equals one specific name, ignoring
     * case.
     */
    static boolean isDialogCallback(Window.Callback callback) {
        return callback != null && ((callback instanceof AlertDialog) || callback.getClass().getName().equalsIgnoreCase(TextDecoder.unscramble("")));
    }

    /**
     * Compares the web view's pixel area with a settings ratio of its window's visible frame. For
     * example, a 1080x1920 frame with ratio 0.5 needs at least 1,036,800 pixels, so a 1080x1000
     * web view passes. Hidden or null web views fail.
     */
    static boolean isWebViewLargeEnough(WebView webview) {
        if (webview == null || !webview.isShown()) {
            return false;
        }
        webview.getRootView().getWindowVisibleDisplayFrame(visibleFrame);
        return webview.getWidth() * webview.getHeight() >= visibleFrame.width() * visibleFrame.height() * SettingsManager.getInstance().getWebViewMinAreaRatio();
    }

    static boolean isInGroup(ViewGroupType group, View view) {
        return matchesAnyClassOrName(classGroups.get(group), view);
    }

    /**
     * Class entries match by isInstance, so subclasses count; String entries must equal the
     * runtime class name, ignoring case. Entries of any other type are ignored.
     */
    private static boolean matchesAnyClassOrName(List<Object> elements, View view) {
        for (Object element : elements) {
            if (element instanceof Class) {
                if (((Class) element).isInstance(view)) {
                    return true;
                }
            } else if ((element instanceof String) && element.toString().equalsIgnoreCase(view.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesAnyName(List<String> classNames, View view) {
        for (String name : classNames) {
            if (name.equalsIgnoreCase(view.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs API 21 and a RippleDrawable background. It is active when one hidden field is non-null
     * or another is TRUE; otherwise a count field decides. On API 23 and up any state whose probed
     * method returns false makes it active, and below 23 a positive count does. Missing fields
     * throw inside the try, and every exception leaves the result false.
     */
    static boolean isRippleActive(View view) {
        boolean rippleDrawable = false;
        if (view != null && Build.VERSION.SDK_INT >= 21) {
            Drawable bg = view.getBackground();
            if (bg != null && (bg instanceof RippleDrawable)) {
                try {
                    rippleDrawable = Reflection.getFieldByName(bg, FieldNames.decodeString("")) != null || Boolean.TRUE.equals(Reflection.getFieldByName(bg, TextDecoder.unscramble("")));
                    if (!rippleDrawable) {
                        Integer stateCount = (Integer) Reflection.getFieldByName(bg, FieldNames.decodeString(""));
                        if (stateCount == null) {
                            TextDecoder.unscramble("");
                            Log2.logWithLevel(2, FieldNames.decodeString(""));
                            throw new IllegalStateException(TextDecoder.unscramble(""));
                        } else if (Build.VERSION.SDK_INT >= 23) {
                            if (stateCount.intValue() > 0) {
                                Object[] states = (Object[]) Reflection.getFieldByName(bg, FieldNames.decodeString(""));
                                if (states == null) {
                                    TextDecoder.unscramble("");
                                    Log2.logWithLevel(2, FieldNames.decodeString(""));
                                    throw new IllegalStateException(TextDecoder.unscramble(""));
                                }
                                for (int i = 0; i < stateCount.intValue(); i++) {
                                    if (!((Boolean) Reflection.invokeMethodByTypes(states[i], FieldNames.decodeString(""), null, new Object[0])).booleanValue()) {
                                        return true;
                                    }
                                }
                            }
                        } else {
                            return stateCount.intValue() > 0;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return rippleDrawable;
    }

    /**
     * Returns the first shown view, searching each list entry in order, that rippleFilter accepts.
     */
    static View findFirstWithActiveRipple(List<View> views) {
        return findFirstMatchingView(views, rippleFilter);
    }

    /**
     * Probes four points inset by one pixel from the corners of the global rect; for example
     * (10,20,110,70) probes (11,21), (109,21), (11,69) and (109,69). Views under 2 pixels in
     * either size fail at once.
     */
    static boolean hasVisibleCorner(View view) {
        Rect globalRect = getGlobalRect(view);
        return view.getWidth() >= 2 && view.getHeight() >= 2 && (isVisibleAtPoint(view, globalRect.left + 1, globalRect.top + 1) || isVisibleAtPoint(view, globalRect.right - 1, globalRect.top + 1) || isVisibleAtPoint(view, globalRect.left + 1, globalRect.bottom - 1) || isVisibleAtPoint(view, globalRect.right - 1, globalRect.bottom - 1));
    }

    /**
     * Unlike getGlobalRect this gives window coordinates: the origin comes from
     * getLocationInWindow and the size from the visible rect.
     */
    private static Rect getWindowLocationRect(View view) {
        Rect globalOffset = new Rect();
        if (view != null) {
            view.getGlobalVisibleRect(globalOffset);
            view.getLocationInWindow(windowLocation);
            globalOffset.set(windowLocation[0], windowLocation[1], windowLocation[0] + globalOffset.width(), windowLocation[1] + globalOffset.height());
        }
        return globalOffset;
    }

    /**
     * Returns the outermost ancestor, or the view itself, that is a ListView-like or ScrollView
     * instance; null when there is none.
     */
    static View findOutermostScrollable(View view) {
        return findAncestorInListWithDefault(view, scrollableClasses, null);
    }

    /**
     * Returns the first element that is shown and has a non-zero size; null for a null or empty
     * list.
     */
    static <T extends View> T findFirstShown(List<T> views) {
        if (views == null || views.isEmpty()) {
            return null;
        }
        for (Object obj : views) {
            T view = (T) obj;
            if (view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
                return view;
            }
        }
        return null;
    }

    /**
     * Only a LinearLayout is searched, for the framework message id; blank or absent text gives
     * null.
     */
    static String getMessageText(View alertDialog) {
        TextView dialogMessageTextView;
        if (alertDialog == null || !(alertDialog instanceof LinearLayout) || (dialogMessageTextView = (TextView) alertDialog.findViewById(android.R.id.message)) == null || StringUtils.isNullOrBlank(dialogMessageTextView.getText())) {
            return null;
        }
        return dialogMessageTextView.getText().toString();
    }

    static <T extends View> List<T> findAllInList(View view, List<Object> classNames) {
        List<T> matches = new ArrayList<>();
        collectMatching(view, classNames, matches);
        return matches;
    }

    /**
     * Pre-order traversal that includes the starting view; the contains check keeps each view to
     * one entry.
     */
    private static <T> void collectMatching(View view, List<Object> classNames, List<T> matches) {
        if (view != null) {
            if (!matches.contains(view) && matchesAnyClassOrName(classNames, view)) {
                matches.add((T) view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) view;
                int count = g.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = g.getChildAt(i);
                    collectMatching(child, classNames, matches);
                }
            }
        }
    }

    static boolean isInListClasses(View view) {
        return matchesAnyClassOrName(listClasses, view);
    }

    /**
     * Walks from the view through its View parents comparing with equals; false once a non-View
     * parent or the top is reached.
     */
    private static boolean hasAncestorOrSelf(View view, View ancestor) {
        View current = view;
        while (view != null) {
            if (current.equals(ancestor)) {
                return true;
            }
            ViewParent parent = current.getParent();
            if (parent != null && (parent instanceof View)) {
                current = (View) parent;
            } else {
                return false;
            }
        }
        return false;
    }

    static boolean isIdUniqueAmongClass(View view, Class<?> clazz) {
        return isIdUnique(view, distinctClasses(clazz));
    }

    /**
     * Only views in the CHECKABLES group are probed, by calling a zero-argument method that
     * returns an int; a non-zero result means checked, and any failure gives false.
     */
    static boolean isCheckedItem(View item) {
        boolean result = false;
        if (item != null && isInGroup(ViewGroupType.CHECKABLES, item)) {
            try {
                result = ((Integer) Reflection.invokeMethodByArgs(item, TextDecoder.unscramble(""), 0, new Object[0])).intValue() != 0;
                return result;
            } catch (Exception e) {
                return result;
            }
        }
        return false;
    }

    /**
     * Matches by class membership in clickableClasses only, whereas findClickableAncestor checks
     * the shown, enabled and clickable flags.
     */
    static View findClickableClassAncestor(View view) {
        if (view == null) {
            return null;
        }
        return findAncestorInList(view, clickableClasses);
    }

    static View findFirstWithShownFilter(List<View> views) {
        return findFirstMatchingView(views, shownFilter);
    }

    /**
     * Returns the text of the first TextView in pre-order that has non-blank text, is shown and
     * has a non-zero size.
     */
    static String getFirstTextContent(View view) {
        List<View> textViews = findAllOfClass(view, TextView.class);
        if (textViews.isEmpty()) {
            return null;
        }
        for (View textView : textViews) {
            TextView t = (TextView) textView;
            if (!StringUtils.isNullOrBlank(t.getText()) && t.isShown() && t.getWidth() > 0 && t.getHeight() > 0) {
                return t.getText().toString();
            }
        }
        return null;
    }

    /**
     * Includes the root itself and stops at the first instance found in depth-first order.
     */
    static boolean hasDescendantOfClass(View root, Class<?> clazz) {
        if (root == null) {
            return false;
        }
        if (clazz.isInstance(root)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            int count = g.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = g.getChildAt(i);
                if (hasDescendantOfClass(child, clazz)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
