/*
 * Contract for a frame encoder: readiness check, configuration of size, bit rate, frame rate and
 * output path, timestamped frames, then finish.
 */
package com.appsee;

interface FrameEncoder
{
	boolean isReady();
	void configure(int width, int height, int bitRate, int frameRate, String outputPath, boolean debug) throws Exception;
	void encodeFrame(FrameBuffer frame, long time) throws Exception;
	void finish() throws Exception;
}
