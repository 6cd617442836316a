/*
 * Singleton that samples the app on a background executor to record spans where the app was
 * unresponsive and to trigger periodic session uploads. start() schedules a SampleTask at the
 * configured sample interval, and each run calls track() and then maybeSend(); stop() shuts the
 * executor down. track() keeps spans in timeSpans keyed by their start time and guards them with
 * the map's own monitor, while the executor field is guarded by lock. takeTimeSpans and toJson
 * hand the spans to the session code, and reset clears them.
 */
package com.appsee;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

class ActivityTimer
{
	// ActivityTimer is singleton
	//
	private static ActivityTimer instance = null;
	/**
	 * Guards the executor in start and stop, separate from the timeSpans monitor that the sampling
	 * thread holds in track.
	 */
	private static final Object lock = new Object();

	private ScheduledThreadPoolExecutor executor = null;
	/**
	 * Session-elapsed start of the span that is currently open, and its key in timeSpans; 0 means
	 * no span is open.
	 */
	private long actionStartTime = 0;
	/**
	 * Realtime of the last send started by maybeSend; because it starts at 0, the first send
	 * happens as soon as realtime reaches the configured gap.
	 */
	private long lastSendTime = 0;
	private final HashMap<Long, TimeSpan> timeSpans = new HashMap<Long, TimeSpan>();

	private ActivityTimer()
	{
	}

	public static synchronized ActivityTimer getInstance()
	{
		if(instance == null)
			instance = new ActivityTimer();

		return instance;
	}

	/**
	 * Locks the map it is given, so passing the live map from takeTimeSpans(false) shares the lock
	 * that track uses while writing.
	 */
	public static JSONArray toJson(HashMap<Long, TimeSpan> spans) throws JSONException
	{
		final JSONArray speedGraph = new JSONArray();

		synchronized(spans)
		{
			for(Map.Entry<Long, TimeSpan> item : spans.entrySet())
				speedGraph.put(item.getValue().toJson());
		}

		return speedGraph;
	}

	private boolean canSend()
	{
		return SessionManager.getInstance().isStarted() && SettingsManager.getInstance().getMaxEvents() > 0;
	}

	private boolean isTimingEnabled()
	{
		return SessionManager.getInstance().isStarted() && SettingsManager.getInstance().getUnresponsiveThreshold() > 0;
	}

	/**
	 * With clear false the live map itself is returned, not a copy. With clear true the copy and
	 * the clear happen under one lock, so no span added by track can fall between them.
	 */
	public HashMap<Long, TimeSpan> takeTimeSpans(boolean clear)
	{
		HashMap<Long, TimeSpan> spans = timeSpans;

		if(clear)
		{
			synchronized(timeSpans)
			{
				spans = new HashMap<Long, TimeSpan>(timeSpans);
				timeSpans.clear();
			}
		}

		return spans;
	}

	final boolean isActive()
	{
		return canSend() || isTimingEnabled();
	}

	final void track()
	{
		try
		{
			if(isTimingEnabled())
			{
				if(SessionManager.getInstance().getElapsedTime() > SettingsManager.getInstance().getUnresponsiveThreshold())
				{
					synchronized(timeSpans)
					{
						// Updates the open span in place. Example: with threshold 2000 and a span
						// opened at 8000, a sample at elapsed 10500 gives timeDiff 2500, which
						// becomes the span's last time. The span stays open while the view tree
						// reports a scan due and closes on the first sample where it does not.
						if(actionStartTime > 0)
						{
							final long currentSessionTime = SessionManager.getInstance().getElapsedTime();
							final long timeDiff = currentSessionTime - actionStartTime;

							TimeSpan s = null;

							if(timeSpans.containsKey(actionStartTime))
								s = timeSpans.get(actionStartTime);
							else
								s = new TimeSpan(actionStartTime, timeDiff);

							s.setLastTime(timeDiff);
							timeSpans.put(actionStartTime, s);

							if(!ViewTree.getInstance().isScanDue())
							{
								actionStartTime = 0;

								AppseeLog.logFormat(1, ViewRect.unscramble(""), timeDiff);
							}
						}
						else
						{
							// Start a new span that reaches back by the unresponsive threshold
							//
							if(ViewTree.getInstance().isScanDue())
							{
								// The span is back-dated by the threshold. Example: elapsed 10000
								// and threshold 2000 open a span keyed 8000 with an initial length
								// of 2000.
								actionStartTime = SessionManager.getInstance().getElapsedTime() - SettingsManager.getInstance().getUnresponsiveThreshold();

								timeSpans.put(actionStartTime, new TimeSpan(actionStartTime, SettingsManager.getInstance().getUnresponsiveThreshold()));

								AppseeLog.logWithLevel(1, JsonUtils.decodeString(""));
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			ErrorLogger.logError(ex, ViewRect.unscramble(""));
		}
	}

	final void maybeSend()
	{
		try
		{
			if(canSend())
			{
				// Here the getMaxEvents value is the minimum gap between sends, in
				// getElapsedRealtime units. Example: with a gap of 30000 and a last send at
				// 100000, no send happens until realtime reaches 130000.
				if(DeviceInfo.getElapsedRealtime() - lastSendTime >= SettingsManager.getInstance().getMaxEvents())
				{
					lastSendTime = DeviceInfo.getElapsedRealtime();

					SessionManager.getInstance().sendSessionData(false);
				}
			}
		}
		catch(Exception ex)
		{
			ErrorLogger.logError(ex, JsonUtils.decodeString(""));
		}
	}

	public void reset()
	{
		synchronized(timeSpans)
		{
			timeSpans.clear();
			actionStartTime = 0;
		}
	}

	public void stop()
	{
		synchronized(lock)
		{
			if(executor != null)
			{
				try
				{
					AppseeLog.logWithLevel(1, JsonUtils.decodeString(""));

					// shutdownNow interrupts a sample that is running. The wait is capped at five
					// seconds, and a warning is logged if the thread has not finished by then.
					executor.shutdownNow();

					if(!executor.awaitTermination(5, TimeUnit.SECONDS))
						AppseeLog.log(3, ViewRect.unscramble(""));

					executor = null;
				}
				catch(Exception ex)
				{
					ErrorLogger.logError(ex, JsonUtils.decodeString(""));
				}
			}
		}
	}

	public void start()
	{
		synchronized(lock)
		{
			if(isActive())
			{
				final int ms = SettingsManager.getInstance().getSampleInterval();

				AppseeLog.logFormat(1, ViewRect.unscramble(""), ms);

				// One thread with a fixed delay, so the interval runs from the end of one sample
				// to the start of the next and samples never overlap.
				executor = new ScheduledThreadPoolExecutor(1);
				executor.scheduleWithFixedDelay(new SampleTask(this), ms, ms, TimeUnit.MILLISECONDS);
			}
		}
	}
}
