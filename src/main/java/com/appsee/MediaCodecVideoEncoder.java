/*
 * Encodes bitmaps into an MP4 file through a MediaCodec encoder fed by an input Surface. configure
 * stores the size, bit rate, frame rate and path, resets the counters, then starts a LoggingThread
 * and waits on it. prepareEncoder builds and starts the codec with a CodecCallback, and startMuxer
 * opens a MediaMuxer for a given output format. encodeFrame draws each bitmap onto the surface and
 * maps a running frame index to the caller's timestamp. finish signals end of input and waits on
 * eosLatch before stopping everything, while release tears down the same objects, marks the
 * encoder released and deletes the output path.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class MediaCodecVideoEncoder implements FrameEncoder
{
	private static final String TAG = "";
	/**
	 * On the first failure after this many consecutive canvas-lock failures, the encoder is
	 * released.
	 */
	private static final int MAX_RETRY_COUNT = 5;

	private int width, height, bitRate;
	private long frameIndex, failedFrames;
	
	//Surface Encoding
	MediaCodec codec;
	private Surface inputSurface;

	//Output to MP4
	private String outputPath;
	MediaMuxer muxer;
	/**
	 * The track returned by addTrack for the current muxer, replaced each time startMuxer runs.
	 */
	int trackIndex;

	private int frameRate;
	
	private LoggingThread drainThread;
	boolean debug;
	private Rect cropRect;

	private TimingStats renderTimer = Registry.getInstance().getCounter(ViewStateTracker.unscramble(""));
	private TimingStats lockTimer = Registry.getInstance().getCounter(DelayedTask.unscramble(""));
	TimingStats encodeTimer = Registry.getInstance().getCounter(ViewStateTracker.unscramble(""));
	
	/**
	 * Created once the codec has started; finish waits on it for up to ten seconds after
	 * signalling end of input.
	 */
	CountDownLatch eosLatch;
	private CodecCallback codecCallback;
	/**
	 * Maps each frame index to the timestamp passed to encodeFrame; indexes count every attempt on
	 * a valid surface, including failed locks, and configure clears the map.
	 */
	HashMap<Long, Long> frameTimestamps = new HashMap<>();
	long duration;
	/**
	 * Once release sets this, encodeFrame and finish do nothing.
	 */
	boolean released = false;
	
	final void startMuxer(MediaFormat format) throws IOException
	{
		// An existing muxer is stopped and released first, so each call starts a fresh file at
		// outputPath; MediaMuxer needs its tracks added before start.
		if (muxer != null)
		{
			AppseeLog.logWithLevel(2, ViewStateTracker.unscramble(""));
			muxer.stop();
			muxer.release();
			muxer = null;
		}
		AppseeLog.logFormat(1, DelayedTask.unscramble(""), outputPath, format.toString());
		muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		trackIndex = muxer.addTrack(format);
		muxer.start();
	}
	
	final void prepareEncoder() throws Exception
	{
		try
		{
			MediaFormat format = MediaFormat.createVideoFormat("", width, height);
			format.setInteger(ViewStateTracker.unscramble(""), MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			format.setInteger(DelayedTask.unscramble(""), bitRate);
			format.setInteger(ViewStateTracker.unscramble(""), frameRate);
			format.setInteger(DelayedTask.unscramble(""), 1);
			// The value set here is twice the frame interval in microseconds: at 10 fps, (1000000
			// / 10) * 2 = 200000. A frame rate of zero throws ArithmeticException.
			format.setInteger(ViewStateTracker.unscramble(""), ((1000000 / frameRate) * 2));

			codec = MediaCodec.createEncoderByType("");
			
			if (codec == null) throw new Exception(DelayedTask.unscramble(""));

			// When the setting is off, the new codec is reset before its callback is set.
			if (!SettingsManager.getInstance().isEnableCrash()) codec.reset();
		
			codecCallback = new CodecCallback(this);
			codec.setCallback(codecCallback);
			// MediaCodec needs the callback set before configure, and the input surface created
			// between configure and start.
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			
			inputSurface = codec.createInputSurface();

			codec.start();
			
			eosLatch = new CountDownLatch(1);
		}
		catch (LinkageError le)
		{
			// A LinkageError is not propagated as is but handed to ErrorLogger.throwError.
			ErrorLogger.throwError(ViewStateTracker.unscramble(""));
		}
	}

	final void release()
	{
		// released is set first so encodeFrame and finish stop touching the objects being torn
		// down. Each step has its own try, so one failure does not skip the rest; unlike finish,
		// this also deletes outputPath.
		released = true;
		try
		{
			if (codec != null)
			{
				if (!SettingsManager.getInstance().isEnableCrash()) codec.reset();
				codec.stop();
				codec.release();
				codecCallback = null;
			}
		}
		catch (Exception e) { }
		try
		{
			if (muxer != null)
			{
				muxer.stop();
				muxer.release();
			}
		}
		catch (Exception e) { }
		try
		{
			if (inputSurface != null) inputSurface.release();
		}
		catch (Exception e)	{ }
		try
		{
			if (drainThread != null)
			{
				drainThread.shutdown(); 
				drainThread = null;
			}
		}
		catch (Exception e)	{ }
		codec = null;
		inputSurface = null;
		muxer = null;
		try { FileUtils.deleteRecursively(new File(outputPath)); }
		catch (Exception e) { }
	}
	
	@Override
	public void finish() throws Exception
	{
		// A released encoder skips everything here, including the timer stats.
		if(!released)
		{
			lockTimer.logStats();
			encodeTimer.logStats();
			renderTimer.logStats();

			if (codec != null)
			{
				AppseeLog.logWithLevel(1, DelayedTask.unscramble(""));
				codec.signalEndOfInputStream();
				
				// A timeout is only logged, and teardown continues.
				if (!eosLatch.await(10, TimeUnit.SECONDS))
					AppseeLog.log(2, ViewStateTracker.unscramble(""));

				AppseeLog.logFormat(1, DelayedTask.unscramble(""), frameTimestamps.size());
				// With the setting off, the callback is flushed and the codec reset before stop.
				if (!SettingsManager.getInstance().isEnableCrash()) 
				{
					codecCallback.flush();
					codec.reset();
				}
				codec.stop();
				codec.release();
				codecCallback = null;
			}
			if (muxer != null) 
			{
				muxer.stop();
				muxer.release();
			}
			if (inputSurface != null) inputSurface.release();
			if (drainThread != null)
			{
				drainThread.shutdown();
				drainThread = null;
			}
			codec = null;
			inputSurface = null;
			muxer = null;
		}
	}
	
	@Override
	public void configure(int width, int height, int bitRate, int frameRate, String outputPath, boolean debug) throws Exception 
	{
		AppseeLog.logWithLevel(1, ViewStateTracker.unscramble(""));
		// Below API 21 this throws before changing any state.
		if (Build.VERSION.SDK_INT < 21) throw new InvalidObjectException(DelayedTask.unscramble("")); 
		
		this.width = width; 
		this.height = height;
		// The crop rect covers the whole frame and bounds the software canvas lock.
		cropRect = new Rect(0, 0, this.width, this.height);
		this.bitRate = bitRate;
		this.frameRate = frameRate;
		this.outputPath = outputPath;
		this.debug = debug;
		
		frameTimestamps.clear();
		failedFrames = 0;
		duration = 0;
		frameIndex = 0;

		// A new drain thread starts on each configure; finish and release shut it down.
		drainThread = new LoggingThread(this);
		drainThread.start();
		
		drainThread.executeAndWait();
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void encodeFrame(FrameBuffer buffer, long timestamp) throws Exception
    {
		if (!released)
		{
			renderTimer.start();
			
			if (debug) AppseeLog.logWithLevel(1, ViewStateTracker.unscramble(""));
			
			Canvas canvas = null;
			// While the surface is invalid nothing is drawn or timestamped, and the frame index
			// does not advance.
			if (inputSurface.isValid())
			{
				try
				{	
					// A hardware canvas needs API 23 and the setting; otherwise a software canvas
					// limited to cropRect is locked.
					boolean useHardwareScreenshotting = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SettingsManager.getInstance().isHardwareScreenshots();

					if(useHardwareScreenshotting)
						canvas = inputSurface.lockHardwareCanvas();
					else
						canvas = inputSurface.lockCanvas(cropRect);
					
					if (debug) AppseeLog.logFormat(1, DelayedTask.unscramble(""), useHardwareScreenshotting ? ViewStateTracker.unscramble("") : DelayedTask.unscramble(""));
					lockTimer.start();
					// Black is painted first so areas the bitmap does not cover show black instead
					// of earlier content.
					canvas.drawColor(Color.BLACK);
					canvas.drawBitmap(buffer.getBitmap(), 0, 0, null);
					lockTimer.stop();
				} 
				finally
				{
					// Record the frame's timestamp and post the canvas; release the encoder after repeated lock failures.
					frameTimestamps.put(frameIndex++, timestamp);
					// failedFrames is compared before it is incremented, so the sixth consecutive
					// null canvas releases the encoder, and any successful post resets the count.
					// If locking throws, the timestamp is still recorded, then the exception
					// propagates and renderTimer.stop is skipped.
					if (canvas != null)
					{
						inputSurface.unlockCanvasAndPost(canvas);
						failedFrames = 0;
					}
					else
					{
						AppseeLog.logFormat(2, DelayedTask.unscramble(""), failedFrames);
						if (failedFrames++ >= MAX_RETRY_COUNT) release();
					}
				}
	
	
				renderTimer.stop();
			}
		}
    }
	
	@Override
	public boolean isReady()
	{
		// Reports false in every case.
		return false;
	} 
}
