package com.appsee;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CounterRegistry
{
	// CounterRegistry is singleton
	//
	private static CounterRegistry instance = null;

	private HashMap<String, TimingStats> counters = new HashMap<String, TimingStats>();

	// Private constructor prevents instantiation from other classes
	private CounterRegistry()
	{
	}

	public static synchronized CounterRegistry getInstance()
	{
		if(instance == null)
			instance = new CounterRegistry();

		return instance;
	}
	
	public static JSONObject toJson(HashMap<String, TimingStats> counters) throws JSONException
	{
		final JSONObject ret = new JSONObject();
		
		for(final Map.Entry<String, TimingStats> item : counters.entrySet())
		{
			final int avg = item.getValue().getAverageMillis();
			
			// Check for stats not taken any values
			//
			if(avg >= 0)
				ret.put(item.getKey(), avg);
		}

		return ret;
	}
	
	public TimingStats getCounter(String key)
	{
		synchronized(this)
		{
			// Try to find counter in map, if not exists, then create new and return it
			//
			TimingStats result = counters.get(key);

			if(result == null)
			{
				result = new TimingStats(key);
				counters.put(key, result);
			}

			return result;
		}
	}
	
	public synchronized HashMap<String, TimingStats> takeCounters(boolean emptyStorage)
	{
		final HashMap<String, TimingStats> timings = counters;

		if(emptyStorage)
		{
			synchronized(counters)
			{
				counters = new HashMap<String, TimingStats>();
			}
		}

		return timings;
	}
	
	public synchronized void reset()
	{
		synchronized(counters)
		{
			counters.clear();
		}
	}
}
