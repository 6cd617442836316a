/*
 * Encodes bitmap frames into an MP4 file with an Android MediaCodec encoder that reads from an
 * input Surface. configure must run first: it stores the size, rates and path, clears the counters
 * and starts the codec. Each encodeFrame draws one bitmap onto the surface, records the caller's
 * time under the next frame index, then drains finished output without waiting. drainEncoder
 * writes the n-th encoded sample into a MediaMuxer with the n-th recorded time. finish signals end
 * of input, drains until the end-of-stream buffer arrives, and releases the codec, the muxer and
 * the surface.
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

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class SyncVideoEncoder implements FrameEncoder
{
	private MediaCodec codec;
	private MediaFormat format;
	private Surface inputSurface;
	private MediaMuxer muxer;
	private int width;
	private int height;
	private int bitRate;
	private int frameRate;
	private String outputPath;
	private boolean debug;
	private ByteBuffer[] outputBuffers;
	private MediaCodec.BufferInfo bufferInfo;
	private int trackIndex;
	private TimingStats frameTimer = CounterRegistry.getInstance().getCounter(ErrorLogger.decodeString(""));
	private TimingStats drawTimer = CounterRegistry.getInstance().getCounter(TimingStats.decode(""));
	private TimingStats drainTimer = CounterRegistry.getInstance().getCounter(ErrorLogger.decodeString(""));
	/**
	 * Counts the encoded samples taken so far; its value is the index looked up in timestamps.
	 */
	private long sampleCount;
	private Rect bounds;
	/**
	 * Counts the frames posted to the surface; it gives the keys for timestamps.
	 */
	private long frameIndex;

	/**
	 * Maps a frame index to the caller's time. An entry is removed once its sample is written, so
	 * the entries left at finish are frames that produced no written sample.
	 */
	private HashMap<Long, Long> timestamps = new HashMap<Long, Long>();

	/**
	 * Polls with timeout 0. With endOfStream false it returns at the first TRY_AGAIN_LATER; with
	 * true it keeps polling until a buffer flagged as end of stream arrives.
	 */
	private void drainEncoder(boolean endOfStream) throws Exception
	{
		int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 0);

		if (debug)
		{
			AppseeLog.logFormat(1, TimingStats.decode(""), encoderStatus);
		}

		while (true)
		{
			if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER)
			{
				// no output available yet
				if (!endOfStream)
				{
					break;
				}
			}
			else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
			{
				startMuxer();
			}
			else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
			{
				outputBuffers = codec.getOutputBuffers();
			}
			else if (encoderStatus >= 0)
			{
				// duplicate gives this buffer its own position and limit, so realigning them
				// leaves the codec's buffer untouched.
				ByteBuffer encodedData = outputBuffers[encoderStatus].duplicate();

				if (encodedData.position() != bufferInfo.offset)
				{
					AppseeLog.logWithLevel(1, ErrorLogger.decodeString(""));

					((Buffer) encodedData).position(bufferInfo.offset);
					((Buffer) encodedData).limit(bufferInfo.offset + bufferInfo.size);
				}

				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
				{
					if (debug)
					{
						AppseeLog.logWithLevel(1, TimingStats.decode(""));
					}
					// Size 0 keeps the codec config buffer out of the muxer's samples.
					bufferInfo.size = 0;
				}
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
				{
					if (debug)
					{
						AppseeLog.logWithLevel(1, ErrorLogger.decodeString(""));
					}

					bufferInfo.size = 0;
				}

				if (bufferInfo.size != 0)
				{
					if (muxer == null)
					{
						AppseeLog.logWithLevel(1, TimingStats.decode(""));
						startMuxer();
					}

					// Samples are matched to frames by order. For example, if frames 0, 1 and 2
					// were posted at times 100, 200 and 300, the first written sample takes index
					// 0 and the time 100.
					long sampleIndex = sampleCount++;

					if (timestamps.containsKey(sampleIndex))
					{
						long timestamp = timestamps.get(sampleIndex);

						if (debug)
						{
							AppseeLog.logFormat(1, ErrorLogger.decodeString(""), timestamp);
						}

						bufferInfo.presentationTimeUs = timestamp;

						muxer.writeSampleData(trackIndex, encodedData, bufferInfo);

						timestamps.remove(sampleIndex);
					}
					else
					{
						AppseeLog.logFormat(1, TimingStats.decode(""), sampleCount - 1);
					}

				}

				// Every dequeued buffer goes back to the codec, whether it was written or not.
				codec.releaseOutputBuffer(encoderStatus, false);

				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
				{
					break;
				}
			}

			encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 0);

			if (debug)
			{
				AppseeLog.logFormat(1, ErrorLogger.decodeString(""), encoderStatus);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void configureCodec() throws Exception
	{
		format = MediaFormat.createVideoFormat("", width, height);
		format.setInteger(ErrorLogger.decodeString(""),
				MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(TimingStats.decode(""), bitRate);
		format.setInteger(ErrorLogger.decodeString(""), frameRate);
		format.setInteger(TimingStats.decode(""), 1);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// Two frame intervals in microseconds: a frameRate of 15 gives 66666 * 2 = 133332. A
			// frameRate of 0 throws ArithmeticException.
			format.setInteger(ErrorLogger.decodeString(""), (1000000 / frameRate) * 2);
		}

		codec = MediaCodec.createEncoderByType("");

		if (codec == null)
		{
			throw new Exception(TimingStats.decode(""));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !SettingsManager.getInstance().isEnableCrash())
		{
			codec.reset();
		}

		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

		// MediaCodec requires createInputSurface to run after configure and before start.
		inputSurface = codec.createInputSurface();

		codec.start();
		// drainEncoder indexes this array with the status returned for each output buffer.
		outputBuffers = codec.getOutputBuffers();
	}

	/**
	 * Called when the output format changes, or on the first real sample if no muxer exists yet.
	 * An existing muxer is stopped and released first, and the new track index is kept for
	 * writeSampleData.
	 */
	private void startMuxer() throws Exception
	{
		if (muxer != null)
		{
			AppseeLog.logWithLevel(2, ErrorLogger.decodeString(""));

			muxer.stop();
			muxer.release();
			muxer = null;
		}

		AppseeLog.logFormat(1, TimingStats.decode(""), outputPath, codec
				.getOutputFormat().toString());

		muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		trackIndex = muxer.addTrack(codec.getOutputFormat());
		muxer.start();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void finish() throws Exception
	{
		drawTimer.logStats();
		drainTimer.logStats();
		frameTimer.logStats();

		try
		{
			if (codec != null)
			{
				AppseeLog.logWithLevel(1, ErrorLogger.decodeString(""));

				// Ending input and then draining with true writes all pending output before the
				// codec stops.
				codec.signalEndOfInputStream();
				drainEncoder(true);

				AppseeLog.logFormat(1, TimingStats.decode(""), timestamps.size());

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !SettingsManager.getInstance().isEnableCrash())
				{
					codec.reset();
				}

				codec.stop();
			}
		}
		finally
		{
			// The finally block releases everything even if draining throws, then clears the
			// fields so that the next configure starts fresh.
			if (codec != null)
			{
				codec.release();
			}

			if (muxer != null)
			{
				muxer.stop();
				muxer.release();
			}

			if (inputSurface != null)
			{
				inputSurface.release();
			}

			outputBuffers = null;
			codec = null;
			format = null;
			inputSurface = null;
			muxer = null;
			bufferInfo = null;
		}
	}

	@Override
	public boolean isReady()
	{
		return false;
	}

	@Override
	public void configure(int width, int height, int bitRate, int frameRate, String outputPath, boolean debug) throws Exception
	{
		AppseeLog.logWithLevel(1, TimingStats.decode(""));

		this.width = width;
		this.height = height;
		// lockCanvas uses this rectangle, which covers the whole frame.
		bounds = new Rect(0, 0, this.width, this.height);
		this.bitRate = bitRate;
		this.frameRate = frameRate;
		this.outputPath = outputPath;
		this.debug = debug;
		bufferInfo = new MediaCodec.BufferInfo();

		// Resetting both counters makes frame indices and sample indices line up again for the new
		// file.
		timestamps.clear();
		sampleCount = 0;
		frameIndex = 0;
		configureCodec();
	}

	@Override
	public void encodeFrame(FrameBuffer frame, long time) throws Exception
	{
		Canvas canvas = null;

		frameTimer.start();

		if (debug)
		{
			AppseeLog.logWithLevel(1, ErrorLogger.decodeString(""));
		}

		// When the surface is not valid, the frame is dropped and no timestamp is recorded.
		if (inputSurface.isValid())
		{
			try
			{
				canvas = inputSurface.lockCanvas(bounds);

				if (debug)
				{
					AppseeLog.logWithLevel(1, TimingStats.decode(""));
				}

				drawTimer.start();
				// The black fill keeps areas that the bitmap doesn't cover from showing the
				// previous frame.
				canvas.drawColor(Color.BLACK); // Cleaning bitmap
				canvas.drawBitmap(frame.getBitmap(), 0, 0, null);
				drawTimer.stop();
			}
			finally
			{
				// Runs in finally so that the index advances even if drawing throws, which keeps
				// frame and sample counts in step.
				timestamps.put(frameIndex++, time);

				inputSurface.unlockCanvasAndPost(canvas);
			}

			if (debug)
			{
				AppseeLog.logWithLevel(1, ErrorLogger.decodeString(""));
			}

			drainTimer.start();
			// A non-blocking drain takes whatever output is ready without stalling the caller.
			drainEncoder(false);
			drainTimer.stop();

			frameTimer.stop();
		}
	}
}
