package com.appsee;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton class. Stores and operates with navigation data
 */
class ScreenTracker 
{
	private List<RecordedEvent> screens = new ArrayList<RecordedEvent>();
	private List<EventPayload> events = new ArrayList<EventPayload>();
	private static ScreenTracker instance;
	
	private ScreenTracker() { }
	
	/**
	 * Singleton creator.
	 * @return singleton instance of ScreenTracker
	 */
	public synchronized static ScreenTracker getInstance() {
		if (instance == null) 
			instance = new ScreenTracker();
		return instance;
	}
	
	/**
	 * Returns true for start and resume actions.
	 * @param action ActionMode2 type to check
	 * @return return code as boolean.
	 */
	private boolean shouldTrack(ActionMode2 action) {
		return action == ActionMode2.START || action == ActionMode2.RESUME;
	}
	
	/**
	 * Returns actual screen, which is tracked. Actual means last had been added.
	 * @return return tracked screen object
	 */
	public RecordedEvent getCurrentScreen() {
		RecordedEvent result = null;
		synchronized (this) {
			if (!this.screens.isEmpty()) {
				result = this.screens.get(this.screens.size() - 1);
			}
		}
		return result;
	}
	
	/**
	 * Clears all recorded data in this object
	 */
	public void clearAll() {
		synchronized (this) { this.screens.clear(); this.events.clear(); }
	}
	
	public void addEvent(final EventPayload event, String from) {
		synchronized (this) { events.add(event); }
    	AppseeLog.logFormat(1, ViewRect.unscramble(""), event.getLabel());	
	}
	
	/**
	 * Method for adding new action if it need to be tracked.</br>
	 * Method tries not to add the same event again.</br>
	 * Also method lets the screen detection delegate rename or ignore the screen.
	 * @param screenName - name of the screen to track
	 * @param action need to be add
	 */
	public void trackScreen(String screenName, final ActionMode2 action, boolean fromAction) throws Exception {
		
		if (screenName == null)
			screenName = "";
		
		long sessionTime = SessionManager.getInstance().getElapsedTime();
		long sessionAge = SessionManager.getInstance().getSessionAge();
		
		/*
		 * If we are tracking activity, convert activity name to screen name
		 */
		if (fromAction && shouldTrack(action)) {
			final AppseeScreenDetectedInfo screenInfo = new AppseeScreenDetectedInfo(screenName);

			EventDispatcher.dispatch(new ScreenDetectedNotifier(this, screenInfo), false);

			if (StringUtils.isBlank(screenInfo.getScreenName())) {
				AppseeLog.logWithLevel(1, ActivityMonitor.decode(""));
				return;		//abort processing because we are ignoring this event
			}
			
			if (!screenName.equals(screenInfo.getScreenName())) { 
				screenName = screenInfo.getScreenName();
				fromAction = false;
			}
		}
		
		RecordedEvent lastRecordedEvent = getCurrentScreen();
		//Check if we need to add screen
		if (lastRecordedEvent != null && StringUtils.equalsIgnoreCaseTrimmed(lastRecordedEvent.getName(), screenName)) {
			AppseeLog.logFormat(1, ViewRect.unscramble(""), screenName);
			return;
		}
		
		RecordedEvent ev = new RecordedEvent(screenName, sessionTime, fromAction, action);
		//Negative time is reset to zero; screens not from an action also get the session age
		if (ev.getTime() < 0) {
			ev.setTime(0);
			if (!fromAction)
				ev.setSessionAge(sessionAge);
		}
	
		if (lastRecordedEvent != null) {
			if (lastRecordedEvent.getTime() == ev.getTime() && lastRecordedEvent.getTime() != 0 && !shouldTrack(lastRecordedEvent.getType())) {
				AppseeLog.logWithLevel(1, ActivityMonitor.decode(""));
				synchronized (this) { this.screens.remove(lastRecordedEvent); }
	
			}
		}
			
		AppseeLog.logFormat(1, ViewRect.unscramble(""), screenName, action.toString(), Long.valueOf(ev.getTime()));
		synchronized (this) { this.screens.add(ev); }
		SettingsManager.getInstance().applyGroupOverrides(screenName);
	}
	
	/**
	 * Method to get result of recorded screens and events
	 * @param clear structures or not
	 * @return array of events
	 */
	public synchronized Object[] detachLists(boolean clear) {
		Object[] result = new Object[] { this.screens, this.events };
		
		if (clear) {
			this.screens = new ArrayList<RecordedEvent>();
			this.events = new ArrayList<EventPayload>();
		}
		return result;
	}
}
