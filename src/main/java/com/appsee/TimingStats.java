/*
 * Accumulates a count of timed intervals and their total milliseconds, for logging the count and
 * average. Callers pair start and stop. A stop with no start is ignored, and a second start before
 * stop restarts the interval. The static decode helper is independent of the timing state.
 */
package com.appsee;

class TimingStats
{
	private String name;
	private int count;
	private long startTime;
	private double totalMillis;
	
	public TimingStats(String name)
	{
		this.name = name;
	}

	// XORs characters from the end of the string, alternating between two keys
	public static String decode(String hc) {
	    int sz = hc.length();
	    char[] chars = new char[sz];
	    int i = sz - 1;
	    while (i >= 0) {
	      chars[i] = (char) (hc.charAt(i) ^ 'G');
	      i -= 1;
	      if (i < 0) {
	        break;
	      }

	      chars[i] = (char) (hc.charAt(i) ^ ':');
	      i -= 1;
	    }

	    return new String(chars);
	  }

	public void reset()
	{			
		// startTime is left alone, so an interval already in progress is still counted by the next
		// stop.
		this.count = 0;
		this.totalMillis = 0;
	}
	
	public int getCount()
	{
		return count;
	}
	
	public void start()
	{			
		this.startTime = System.nanoTime();
	}		
	
	public int getAverageMillis()
	{
		// Returns -1 when nothing was recorded; otherwise truncates, so 10 ms over 3 runs gives 3.
		return this.count == 0 ? -1 : (int)(totalMillis / count);
	}
	
	public void logStats()
	{			
		AppseeLog.logFormat(1, TapDetector.unscramble(""), name, this.count, this.getAverageMillis());
	}
	
	public void stop()
	{
		// Zero marks no interval in progress, and it is reset after each stop, so a duplicate stop
		// counts once; elapsed time is truncated to whole milliseconds, so 1.9 ms adds 1.
		if (startTime != 0)
		{
			final long elapsedNanos = System.nanoTime() - startTime;
			final long elapsedMillis = elapsedNanos / 1000000;
			
			startTime = 0;
			totalMillis = totalMillis + elapsedMillis;			
			count++;
		}			
	}
}
