/*
 * Records video through native encoding calls, then muxes the result with jcodec. configure turns
 * the occlusion rules into parallel name and type arrays. It hands these, the size, the rates and
 * a session-specific H.264 path to the native configure call. encodeFrame counts frames, keeps
 * each timestamp and passes the bitmap on. finish ends the native stream, then muxes the raw H.264
 * file into the MP4 path with the kept timestamps and deletes the raw file. encodeFrame and finish
 * throw unless configure has succeeded.
 */
package com.appsee;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.AVCMP4Mux;

class NativeVideoRecorder implements FrameEncoder
{
	private boolean nativeReady, recording, debugMode;
	private int videoHeight, bitRate, videoWidth, frameRate, frameCount;
	private List<Long> timestamps;
	private String mp4Path, h264Path;
	private TimingStats timer;
	
	public NativeVideoRecorder()
	{
		timer = Registry.getInstance().getCounter(TimestampKeys.decodeString(""));
		frameCount = 0;
		timestamps = new ArrayList<>();
	}
	private void muxToMp4() throws Exception
	{
		File h264File = FileUtils.getFileIn(h264Path);
		AVCMP4Mux muxer = new AVCMP4Mux();
		// Timestamps go to the muxer in the order frames were encoded; the raw file is deleted
		// only if muxing returns normally.
		muxer.muxH264File(h264File, mp4Path, timestamps);
		
		FileUtils.deleteRecursively(h264File);
	}

	@Override
	public void finish() throws Exception
	{
		timer.logStats();
		
		if (!nativeReady)
			throw new Exception(TimestampKeys.decodeString(""));
		
		AppseeLog.logFormat(1, ReportSender.xorDecode(""), frameCount);
		// A failed native finish is only logged at first: the mux still runs, and the error is
		// thrown after it.
		boolean nativeFinished = AppseeNativeExtensions.nativeFinish();
		
		if (!nativeFinished)
			AppseeLog.logWithLevel(1, TimestampKeys.decodeString(""));
		
		AppseeLog.logWithLevel(1, ReportSender.xorDecode(""));
		
		try
		{
			// isReady reports true only during this mux, and the finally block clears it even when
			// muxing throws.
			recording = true;
			TimingStats fileTiming = Registry.getInstance().getCounter(TimestampKeys.decodeString(""));
			fileTiming.start();
			muxToMp4();
			fileTiming.stop();
			fileTiming.logStats();
		}
		finally
		{
			recording = false;
		}

		if (!nativeFinished)
			throw new Exception(ReportSender.xorDecode(""));
	}

	@Override
	public void configure(int width, int height, int bitRate, int frameRate, String outputPath, boolean debug) throws Exception
	{
		videoWidth = width;
		videoHeight = height;
		this.bitRate = bitRate;
		this.frameRate = frameRate;
		mp4Path = outputPath;
		// The raw stream path includes the current session id.
		h264Path = String.format(ReportSender.xorDecode(""), SettingsManager.getInstance().getCurrentSessionId(), "");
		debugMode = debug;
		
		timestamps.clear();
		frameCount = 0;
		
		AppseeLog.logWithLevel(1, TimestampKeys.decodeString(""));
		
		List<NumberedText> rules = SettingsManager.getInstance().getRuleList();
		// Rule i's text and number share index i in the two arrays; an empty rule list gives empty
		// arrays.
		String[] occludedViewNames = new String[rules.size()];
		int[] occludedViewTypes = new int[rules.size()];
		int r = 0;
		for(NumberedText rule : rules)
		{
			occludedViewNames[r] = rule.text;
			occludedViewTypes[r] = rule.number;
			r++;
		}
		
		// Native verbose logging is on when the log level is 1 or lower.
		nativeReady = AppseeNativeExtensions.nativeConfigure(FileUtils.getFileIn(h264Path).getAbsolutePath(),
				videoWidth, videoHeight, frameRate, bitRate,
				occludedViewNames, occludedViewTypes,
				SettingsManager.getInstance().isDisableSdk(), 
				AppseeLog.getLevel() <= 1,
				debugMode);

		if (!nativeReady)
			throw new Exception(ReportSender.xorDecode(""));
	}

    @Override
    public void encodeFrame(FrameBuffer buffer, long timestamp) throws Exception
    {
    	if(!nativeReady)
    		throw new Exception(TimestampKeys.decodeString(""));
    	
    	timer.start();

    	if (debugMode) AppseeLog.logWithLevel(1, ReportSender.xorDecode(""));

		// The count and timestamp are recorded before the native call, so a call that throws still
		// leaves its timestamp in the list and leaves the timer running.
		++frameCount;
		timestamps.add(timestamp);
		
		AppseeNativeExtensions.nativeEncodeFrame(videoWidth, videoHeight, buffer.getBitmap(), timestamp, debugMode);
		
		timer.stop();
    }
    
    @Override
    public boolean isReady()
    {
    	return recording;
    }
}
