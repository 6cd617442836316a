/*
 * Records user interactions with views as timestamped events in one shared list. Most touches
 * enter through recordTouch, which picks a handler by view kind. Each handler derives a value
 * (text, toggle state, list row or an image hash), a hierarchy description and bounds, then
 * reaches addEvent. addEvent drops events unless a session is started and has a valid elapsed
 * time, and appends under the instance lock. Images are reduced to a 72-byte hash made from a tiny
 * grayscale render plus a transparency mask. takeEvents hands the list to a consumer and can swap
 * in an empty one.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class InteractionRecorder {

  /**
   * Lazily created by getInstance; all recording goes through this one object so every event lands
   * in the same list.
   */
  private static InteractionRecorder instance;
  private static final int DEBOUNCE_MS = 4000; // skip input events that follow a previous input event within this time
  /**
   * Ordered oldest to newest, so the last element is the most recent event; every read and write
   * synchronizes on this instance, and takeEvents may replace the list object.
   */
  private List<ElementEvent> events = new ArrayList<>();
  
  private InteractionRecorder(){}
  
  /**
   * Scales the whole source into a new ARGB_8888 bitmap of exactly scaleSize, so an image of any
   * size becomes, for example, 8x8 pixels.
   */
  private static Bitmap renderBitmap(final Bitmap source, final Dimension scaleSize, final boolean grayscale){
    Bitmap target = Bitmap.createBitmap(scaleSize.getWidth(), scaleSize.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(target);
    // DENSITY_NONE stops the canvas from applying density scaling, so the destination rectangle
    // alone decides the output size.
    canvas.setDensity(Bitmap.DENSITY_NONE);
    
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);
    if(grayscale){
      // grayscale on a white background
      ColorMatrix colorMatrix = new ColorMatrix();
      colorMatrix.setSaturation(0);
      paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
      // The white fill comes before the draw, so transparent source pixels read as white in the
      // grayscale result instead of as zero.
      canvas.drawColor(Color.WHITE);
    }
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    paint.setDither(true);
    canvas.drawBitmap(source, new Rect(0,0, source.getWidth(), source.getHeight()), new Rect(0,0, scaleSize.getWidth(), scaleSize.getHeight()), paint);
    return target;
  }
  
  /**
   * Synchronized so concurrent first calls cannot create two recorders with separate event lists.
   */
  public synchronized static InteractionRecorder getInstance(){
    if(instance == null){
      instance = new InteractionRecorder();
    }
    return instance;
  } 
  
  /**
   * Hashes the drawable and returns the hash formatted as a string, or null when there is no
   * drawable or no hash. As a side effect it saves the drawable as an icon when the current screen
   * has a matching configured entry.
   */
  private String encodeDrawable(final Drawable drawable) throws Exception {
    if(drawable != null){
      byte[] hash = computeDrawableHash(drawable);
      if(hash != null){
        String hashString = Base64.encodeToString(hash, Base64.DEFAULT);
        AppseeLog.logFormat(1, ActivityMonitor.unscramble(""),hashString);

        RecordedEvent currentScreen = ScreenTracker.getInstance().getCurrentScreen();
        if(currentScreen != null){
          List<ConfigEntry> endpoints = SettingsManager.getInstance().getEndpoints();
          for(ConfigEntry configEntry : endpoints){
            // Screen names are matched case-insensitively, and only entries for the current screen
            // are checked.
            if(! currentScreen.getName().equalsIgnoreCase(configEntry.getName())){
              continue;
            }
            // The icon is saved once for each matching entry whose values list this exact Base64
            // hash, with the file name built from the session id and the entry label.
            if(configEntry.getValues().contains(hashString)){
              FileUtils.saveIcon(String.format(Locale.US, ViewRect.unscramble(""), SettingsManager.getInstance().getCurrentSessionId(), configEntry.getLabel(), "png"), drawable);
            }
          }
        }
        
        return String.format(ActivityMonitor.unscramble(""), hashString);
      }
    }
    return null;
  }
  
  /**
   * Used when no other value was found. A visible compound drawable of a TextView wins, in the
   * order getCompoundDrawables returns them (left, top, right, bottom). Otherwise the view
   * background is used, and null is returned when neither is visible.
   */
  private String encodeViewDrawable(final View view) throws Exception {
    // might contain image as an icon
    if(view instanceof TextView){
      Drawable[] compoundDrawables = ((TextView) view).getCompoundDrawables();
      for(Drawable compoundDrawable : compoundDrawables){
        if(ViewUtils.isDrawableVisible(compoundDrawable)){
          return encodeDrawable(compoundDrawable);
        }
      }
    }
    Drawable background = view.getBackground();
    if(ViewUtils.isDrawableVisible(background)){
      return encodeDrawable(background);
    }
    return null;
  }
  
  /**
   * Returns null for a null view, so callers can pass the result of a search that found nothing.
   */
  private String encodeImageView(final ImageView imageView) throws Exception {
    if(imageView == null){
      return null;
    }
    return encodeDrawable(imageView.getDrawable());
  }

  /**
   * Builds one event for a known widget. The type is TOGGLE for checkboxes and switches and CLICK
   * otherwise, and the value depends on the widget kind, falling back to the view's own drawables
   * when blank.
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private void recordViewEvent(View v, final EventCallback callback) throws Exception {
    EventType evType = null;
    boolean withContainerIndex =  false;
    String value = null;
    String hierarchy = ViewUtils.describeHierarchy(v);
    boolean duplicateId = ViewUtils.hasDuplicateId(v, ViewUtils.getFocusableClassList());
    Rect viewBounds = ViewUtils.getGlobalRect(v);
    // inside a list, bounds are made relative to the list
    AbsListView listView = (AbsListView) ViewUtils.findAncestorOfClass(v, AbsListView.class);
    if(listView != null){
      Rect listBounds = ViewUtils.getGlobalRect(listView);
      AppseeLog.logWithLevel(1, ViewRect.unscramble(""));
      // offsetTo keeps width and height and only moves the origin; a view at (100,300) inside a
      // list at (0,200) ends up at (100,100).
      viewBounds.offsetTo(viewBounds.left - listBounds.left, viewBounds.top - listBounds.top);
    }
    
    // Order matters because these classes overlap; for example ImageButton is an ImageView, so it
    // must be tested before the image group.
    if(v instanceof CheckBox){
      evType = EventType.TOGGLE;
      CheckBox box = (CheckBox) v;
      // Records the opposite of the current checked state, so an unchecked box yields "true".
      value = Boolean.toString(!box.isChecked());
      hierarchy = ViewUtils.describeHierarchy(v, withContainerIndex, ViewUtils.distinctClasses(CheckBox.class));
    } else if(v instanceof RadioButton){
      evType = EventType.CLICK;
      RadioButton box = (RadioButton) v;
      value = box.getText().toString();
    } else if(v instanceof ToggleButton){
      evType = EventType.CLICK;
      ToggleButton box = (ToggleButton) v;
      value = box.getText().toString();
    } else if(android.os.Build.VERSION.SDK_INT > 14 && v instanceof Switch){
      evType = EventType.TOGGLE;
      Switch box = (Switch) v;
      value = Boolean.toString(!box.isChecked());
      hierarchy = ViewUtils.describeHierarchy(v, withContainerIndex, ViewUtils.distinctClasses(Switch.class));
    } else if(v instanceof ImageButton){
      evType = EventType.CLICK;
      ImageButton imgBtn = (ImageButton) v;
      value = encodeDrawable(imgBtn.getDrawable());
    } else if(ViewUtils.isInGroup(ViewGroupType.IMAGE, v)){
      evType = EventType.CLICK;
      ImageView imgView = (ImageView) v;
      value = encodeDrawable(imgView.getDrawable());
    } else if(ViewUtils.isInGroup(ViewGroupType.MENU, v)){
      evType = EventType.CLICK;
      MenuItem item = ViewUtils.getMenuItem(v);
      if(item != null && ! StringUtils.isNullOrBlank(item.getTitle())){
        value = item.getTitle().toString();
      } else if(item != null){
        value = encodeDrawable(item.getIcon());
      } else{
        value = "";
      }
    } else if(ViewUtils.isInGroup(ViewGroupType.IMAGE_GROUP, v)){
      evType = EventType.CLICK;
      List<ImageView> views = ViewUtils.findAllOfClass(v, ImageView.class);
      // With exactly two image views the second one's drawable is hashed; any other count gives an
      // empty value, which triggers the drawable fallback below.
      value = views.size() == 2 ? encodeDrawable(views.get(1).getDrawable()) : "";
    } else if(ViewUtils.isInGroup(ViewGroupType.IMAGE_CONTAINER, v)){
      evType = EventType.CLICK;
      ImageView imgView = ViewUtils.findVisibleImageView(v);
      value = encodeImageView(imgView);
      value = StringUtils.isBlank(value) ? ActivityMonitor.unscramble("") : value;
    } else if(ViewUtils.isInGroup(ViewGroupType.TEXT, v)){
      evType = EventType.CLICK;
      value = getViewText(v);
    } else {
      evType = EventType.CLICK;
      Button btn = (Button) v;
      value = btn.getText().toString();
    }
    
    // Catches every branch that produced no text or hash, including a null hash from
    // encodeDrawable.
    if(StringUtils.isBlank(value)){
      value = encodeViewDrawable(v);
    }

    addEvent(evType, value, hierarchy, callback, v.getId(), duplicateId, viewBounds);
  }
  
  // 64 grayscale bytes followed by an 8-byte transparency bit mask
  private static byte[] computeDrawableHash(final Drawable drawable) throws Exception {
    if(drawable == null){
      return null;
    }

    // A drawable that yields no bitmap or a zero-sized one cannot be hashed, so this throws
    // instead of returning a partial hash.
    Bitmap original = ViewUtils.drawableToBitmap(drawable);
    if(original == null || original.getWidth() == 0 || original.getHeight() == 0){
      throw new Exception(ActivityMonitor.unscramble(""));
    }
    
    // Picks whichever 64-pixel grid has the closer aspect ratio; a 300x100 image (ratio 3.0) is
    // nearer to 16x4 than to 8x8, so wide icons keep more horizontal detail.
    double ratio = (double) original.getWidth() / original.getHeight();
    Dimension[] areas = {new Dimension(8,8), new Dimension(16, 4)};
    Dimension smallOptimum = Math.abs(ratio - areas[0].getRatio()) < Math.abs(ratio - areas[1].getRatio()) ? areas[0] : areas[1];
    
    Bitmap smallGray = renderBitmap(original, smallOptimum, true);
    // Both grids have 64 pixels, so bytes 0 to 63 hold one gray level per pixel and bytes 64 to 71
    // hold 64 mask bits.
    byte[] result = new byte[72];
    for(int y = 0; y < smallGray.getHeight(); y++){
      for(int x = 0; x < smallGray.getWidth(); x++){
        int pixel = smallGray.getPixel(x, y);
        int bit = y*smallGray.getWidth()+x;
        // After desaturation the red, green and blue channels are equal, so red alone gives the
        // gray level.
        result[bit] = (byte) Color.red(pixel);
      }
    }
    
    // The mask is taken from a render without the white background, because the grayscale render
    // has no transparent pixels left.
    Bitmap colored = renderBitmap(original, smallOptimum, false);
    for(int y = 0; y<colored.getHeight(); y++){
      for(int x = 0; x<colored.getWidth(); x++){
        int pixel = colored.getPixel(x, y);
        if(Color.alpha(pixel) == 0){
          int bit = y*colored.getWidth()+x;
          // Bits are packed most significant first; pixel 10 sets bit 5 (value 0x20) of byte 65.
          result[bit/8+64] |= 1 << (7-bit%8);
        }
      }
    }
    return result;
  }
  
  /**
   * Prefers the first text content found under the view and falls back to hashing a visible
   * ImageView, returning null if neither exists.
   */
  private String getViewText(final View v) throws Exception {
    String value = ViewUtils.getFirstTextContent(v);
    if(StringUtils.isBlank(value)){
      value = encodeImageView(ViewUtils.findVisibleImageView(v));
    }
    return value;
  }
  
  /**
   * Scans from the newest event backwards, so it returns the most recent event of that type, or
   * null.
   */
  ElementEvent findEvent(final EventType type){
    synchronized (this) {
      for(int i = events.size()-1; i>=0; i--){
        ElementEvent ev = events.get(i);
        if(ev != null && ev.getType() == type){
          return ev;
        }
      }
    }
    return null;
  }
  
  /**
   * With removeAll true the caller gets the old list to itself and recording continues into a
   * fresh one. With false the caller gets the live list, which later events still modify.
   */
  synchronized List<ElementEvent> takeEvents(final boolean removeAll){
    List<ElementEvent> result = events;
    if(removeAll){
      events = new ArrayList<>();    
    }
    return result;
  }

  void recordSessionStart(){
    if(! SessionManager.getInstance().isStarted()){
      return;
    }
    if(! SettingsManager.getInstance().isRecordVideo()){
      return;
    }
    synchronized (this) {
      // Prevents two session-start events in a row, for example when a start is reported again
      // before any other event.
      if(!events.isEmpty()){
        ElementEvent lastEvent = events.get(events.size()-1);
        if(lastEvent != null && lastEvent.getType() == EventType.SESSION_START){
          return;
        }
      }
    }
    recordEvent(EventType.SESSION_START, null, ActivityMonitor.unscramble(""), null);
  }

  /**
   * Only SeekBars are recorded, with their current progress as the value and no callback extras.
   */
  void recordSeekBar(final View v){
    if(v instanceof SeekBar){
      SeekBar seek = (SeekBar) v;
      String hierarchy = ViewUtils.describeHierarchy(v, false, ViewUtils.distinctClasses(SeekBar.class));
      addEvent(EventType.SEEKBAR, Integer.toString(seek.getProgress()), hierarchy, null, v.getId(), !ViewUtils.isIdUniqueAmongClass(v, SeekBar.class), ViewUtils.getGlobalRect(v));
    }
  }

  /**
   * Ignored unless a session is started and recording is enabled. The instanceof order sends lists
   * and tab widgets to their own handlers before the generic group check could claim them.
   */
  void recordTouch(View v, final View target, final EventCallback callback, final MotionEvent ev) throws Exception {
    if(v == null){
      return;
    }
    if(! SessionManager.getInstance().isStarted()){
      return;
    }
    if(! SettingsManager.getInstance().isRecordVideo()){
      return;
    }
    if(v instanceof AbsListView){
      AbsListView listView = (AbsListView) v;
      recordListTouch(listView, ev, callback);
    } else if(v instanceof TabWidget){
      TabWidget tabWidget = (TabWidget) v;
      recordTabSelect(tabWidget, target, callback);
    } else if(ViewUtils.isInGroup(ViewGroupType.GROUP, v)){
      ViewGroup group = (ViewGroup) v;
      recordGroupTouch(group, target, callback);
    } else if (ViewUtils.isKnownWidget(v)){
      recordViewEvent(v, callback);
    } else if(v instanceof SeekBar){
      // not recorded
    } else if (v instanceof EditText){
      boolean withContainerIndex = false;
      // Uniqueness is checked on the touched target while the hierarchy and bounds come from v.
      boolean isUnique = ViewUtils.isIdUniqueAmongClass(target, EditText.class);
      String hierarchy = ViewUtils.describeHierarchy(v, withContainerIndex, ViewUtils.distinctClasses(EditText.class));
      addEvent(EventType.EDIT_TEXT, null, hierarchy, callback, v.getId(), !isUnique, ViewUtils.getGlobalRect(v));
    }
  }

  /**
   * Records only touches whose target is an EditText or ImageView; other targets inside a group
   * produce no event.
   */
  void recordGroupTouch(ViewGroup group, View target, final EventCallback callback) throws Exception {
    if(group == null || target == null){
      return;
    }
    if(target instanceof EditText || target instanceof ImageView){
      boolean withContainerIndex = true;
      // Adding ImageView makes images count when the target's position in the hierarchy is
      // described.
      List<Class> clazzes = new ArrayList<>(ViewUtils.getFocusableClassList()); // for including images in hierarchy
      clazzes.add(ImageView.class);
      String hierarchy = ViewUtils.describeHierarchy(target, withContainerIndex, clazzes);
      String value = getViewText(target);
      if(StringUtils.isBlank(value)){
        List<ImageView> imgs = ViewUtils.findAllOfClass(group, ImageView.class);
        // Used only when the target gave no text or hash and the group holds more than two image
        // views, in which case the second one is hashed.
        value = imgs.size() > 2 ? encodeDrawable(imgs.get(1).getDrawable()) : value;
      }
      addEvent(EventType.CLICK, value, hierarchy, callback, target.getId(), !ViewUtils.isIdUniqueAmongClass(target, target.getClass()), ViewUtils.getGlobalRect(target));
    }
  }

  void recordListTouch(AbsListView view, MotionEvent ev, final EventCallback callback){
    // Uses the pointer that caused this action, so in a multi-touch event the row comes from the
    // finger that just went down or up.
    short y = (short) ev.getY(ev.getActionIndex());
    int position = ViewUtils.getRowPosition(view, y);
    // A negative position means no row is under the touch, so the callback is told the recording
    // failed and no event is added.
    if(position < 0){
      callback.complete(false);
    } else {
      String value = String.format(Locale.US, ViewRect.unscramble(""), position);
      String hierarchy = ViewUtils.describeHierarchy(view, /*withContainerIndex*/false, ViewUtils.distinctClasses(AbsListView.class));
      recordEvent(EventType.LIST_TOUCH, value, hierarchy, callback);
    }
  }

  /**
   * Describes the tab under the touch by its text or image, and appends its child index to the
   * widget's hierarchy when the index is found.
   */
  void recordTabSelect(TabWidget tabWidget, View target, EventCallback callback) throws Exception {
    View child = ViewUtils.findChildContaining(tabWidget, target);
    String value = getViewText(child);
    String hierarchy = ViewUtils.describeHierarchy(tabWidget, /*withContainerIndex*/false, ViewUtils.distinctClasses(TabWidget.class));
    int index = ViewUtils.indexOfChild(tabWidget, child);
    if(index != -1){
      hierarchy = String.format(Locale.US, ViewRect.unscramble(""), hierarchy, index);
    }
    addEvent(EventType.CLICK, value, hierarchy, callback, child.getId(), !ViewUtils.isIdUniqueAmongClass(child, child.getClass()), ViewUtils.getGlobalRect(child));
  }
  
  /**
   * Records an event that is not tied to a view: no view id (so addEvent sets none), no duplicate
   * flag and no bounds.
   */
  void recordEvent(EventType etype, String value, String hierarchy, EventCallback callback){
    final int viewId = -1;
    boolean duplicateId = false;
    final Rect rect = null;
    addEvent(etype, value, hierarchy, callback, viewId, duplicateId, rect);
  }

  void addEvent(final EventType etype, final String value, String hierarchy, EventCallback callback, final int viewId, final boolean duplicateId, Rect rect){
    if(! SessionManager.getInstance().isStarted()){
      return;
    }
    // An elapsed time of -1 means no valid session clock, and an event without a timestamp is
    // dropped.
    if(SessionManager.getInstance().getElapsedTime() == -1){
      return;
    }
    // Consecutive gesture starts, or consecutive gesture ends, collapse into one; alternating ones
    // are all kept.
    if(etype == EventType.GESTURE_START || etype == EventType.GESTURE_END){
      synchronized (this) {
        if(!events.isEmpty()){
          ElementEvent lastEvent = events.get(events.size()-1);
          if(lastEvent.getType() == etype){
            return;
          }
        }
      }
    }
    
    // The timestamp is the session's elapsed time at the moment of recording, and the bounds pass
    // through ViewUtils.rotateRect before storage.
    ElementEvent ev = new ElementEvent(etype, value, hierarchy, SessionManager.getInstance().getElapsedTime(), ViewUtils.rotateRect(rect));
    // Ids of zero or below, including the -1 from recordEvent, leave the event without a view id
    // or duplicate flag.
    if(viewId > 0){
      ev.setViewId(String.valueOf(viewId));
      ev.setDuplicateId(duplicateId);
    }
    // A null callback, as in recordSeekBar and recordInput, leaves the event without extras.
    if(callback != null){
      ev.setExtras(callback.getExtras());    
    }
    AppseeLog.logFormat(1, ViewRect.unscramble(""), etype.toString(), value, hierarchy, ev.getTime());
    synchronized (this) {
      events.add(ev);
    }
  }
  
  void recordInput(final String input){
    if(! SessionManager.getInstance().isStarted()){
      return;
    }
    if(! SettingsManager.getInstance().isRecordVideo()){
      return;
    }
    
    // Only checks against the newest event; an input separated from the last input by any other
    // event is always recorded.
    synchronized (this) {
      if(!events.isEmpty()){
        ElementEvent lastEvent = events.get(events.size()-1);
        if(lastEvent != null && lastEvent.getType() == EventType.INPUT){
          // With DEBOUNCE_MS at 4000, an input at 13500 after one at 10000 is skipped, while one
          // at 14001 is recorded.
          if(SessionManager.getInstance().getElapsedTime() - lastEvent.getTime() <= DEBOUNCE_MS){
            return;
          }
        }
      }
    }
    
    recordEvent(EventType.INPUT, input, null, null);
  }
  
  /**
   * Empties the current list in place, so a list handed out by takeEvents(false) is emptied too.
   */
  void clearEvents(){
    synchronized (this) {
      events.clear();    
    }
  }
}
