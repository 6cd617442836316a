/*
 * Records one play session: start and end times in whole seconds, start and end levels, start and
 * end events, and an accumulated pause delay. A session is created open and marked finished by
 * close. addDelay can stretch it when it is resumed. toMetric then turns a finished session into a
 * GameSessionMetric, and getPlayTime subtracts the pauses from the wall-clock span.
 */
package com.eltenix.core.logic.session;

import com.eltenix.core.data.consts.EndSessionEvent;
import com.eltenix.core.data.consts.StartSessionEvent;
import com.eltenix.core.data.metrics.simple.GameSessionMetric;
import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;

/**
 * Data of a single session.
 */
public class Session implements Serializable {

	/** Unique number of version for serialization. */
	private static final long serialVersionUID = 1L;
	
	/** The time of session start. */
	private long startTime;
	
	/** The time of session finish. */
	private long endTime;
	
	/** Level, that was start for the session. */
	private int startLevel;
	
	/** Level, that was finish for the session. */
	private int endLevel;
	
	/** The delay after session in seconds. */
	private long delay;
	
	/** Condition, that was start session. */
	private StartSessionEvent startSessionEvent;
	
	/** Condition, that was lose the session. */
	private EndSessionEvent endSessionEvent;
	
	/**
	 * Instantiates a new session data.
	 *
	 * @param level the level 
	 */
	public Session(int level) {
		// Times come in seconds from DeviceUtils.getCurrentUnixTime. endTime and endSessionEvent
		// keep their defaults of 0 and null until close runs, and toMetric relies on that to
		// recognise an open session.
		startTime = DeviceUtils.getCurrentUnixTime();
		startLevel = level;
		startSessionEvent = StartSessionEvent.New;
		delay = 0L;
	}
	
	/**
	 * Gets the time of session start.
	 *
	 * @return the session start time
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Close the session.
	 *
	 * @param level the end level
	 */
	public void close(int level) {
		// Calling close again overwrites the end time, level and event, so the last call wins.
		endTime = DeviceUtils.getCurrentUnixTime();
		endLevel = level;
		endSessionEvent = EndSessionEvent.Closed;
	}
	
	/**
	 * Adds the delay.
	 *
	 * @param delay the delay
	 */
	public void addDelay(long delay) {
		// Delays add up across resumes: gaps of 15 and 10 seconds give a delay of 25.
		this.delay += delay;
	}

	/**
	 * Gets the end time.
	 *
	 * @return the end time
	 */
	public long getEndTime() {
		return endTime;
	}

	/**
	 * Gets the end level.
	 *
	 * @return the end level
	 */
	public int getEndLevel() {
		return endLevel;
	}
	
	/**
	 * To metric.
	 *
	 * @return the session metric, or null if the session is not closed
	 */
	public GameSessionMetric toMetric() {
		// A null end event means close was never called, so no metric is built.
		if (endSessionEvent == null) return null;
		
		return new GameSessionMetric(
				startTime,
				startSessionEvent,
				endTime,
				endSessionEvent,
				delay
				);
	}

	/**
	 * Gets the delay.
	 *
	 * @return the delay
	 */
	public long getDelay() {
		return delay;
	}

	/**
	 * Gets play time.
	 *
	 * @return the play time
	 */
	public long getPlayTime() {
		// Example: start 100, end 400 and delay 50 give 250 seconds. On a session that was never
		// closed, endTime is 0, so the result is negative.
		return endTime - startTime - delay;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "SessionData{" +
				"startTime=" + startTime +
				", endTime=" + endTime +
				", startLevel=" + startLevel +
				", endLevel=" + endLevel +
				", delay=" + delay +
				", startSessionEvent=" + startSessionEvent +
				", endSessionEvent=" + endSessionEvent +
				'}';
	}
}
