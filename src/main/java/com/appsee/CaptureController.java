/*
 * Picks a frame encoder for the running Android API level, configures it, feeds it frames and
 * finishes it. start must come first: it selects the mode and creates the encoder, and it fails
 * unless an encoder exists and AppseeNativeExtensions supports the mode. submit, isCapturing and
 * stop then work on that encoder, and stop drops it so that a later start creates a fresh one.
 */
package com.appsee;

import java.security.InvalidParameterException;
import java.util.List;

class CaptureController {

	// Decodes an obfuscated string literal
	public static String decodeString(String str) {
		// Walks backwards from the last character, XORing it with 0x63 and the one before it with
		// 0x75, alternating; for a three-character input, indexes 2 and 0 use 0x63 and index 1
		// uses 0x75.
		int arrayLength = str.length();
		char[] c = new char[arrayLength];
		int i = arrayLength - 1;
		while (i >= 0) {
			c[i] = (char) (str.charAt(i) ^ 0x63);
			if (--i < 0) {
				break;
			}
			c[i] = (char) (str.charAt(i) ^ 0x75);
			i--;
		}
		return new String(c);
	}

	static List<String> getSupportedFormats() {
		// Below API 16 no encoder list is available, and callers get null instead of a list.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			return VideoEncoder.listEncoderNames();
		} else {
			return null;
		}
	}

	private FrameEncoder capturer;
	private LogLevel mode = LogLevel.NONE;
	private boolean started = false;

	private void chooseCaptureMode() {
		// Below API 9, and on API 11 to 13, mode keeps its previous value (NONE at first) and no
		// capturer is created here, so start throws while capturer is null.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			if (android.os.Build.VERSION.SDK_INT >= 9 && android.os.Build.VERSION.SDK_INT < 11) {
				mode = LogLevel.NATIVE;
			} else if (android.os.Build.VERSION.SDK_INT >= 11 && android.os.Build.VERSION.SDK_INT < 14) {
				// The mode is left as it is on API levels 11 to 13
			} else if (android.os.Build.VERSION.SDK_INT >= 14 && android.os.Build.VERSION.SDK_INT < 16) {
				mode = LogLevel.NATIVE;
			} else if (android.os.Build.VERSION.SDK_INT >= 16 && android.os.Build.VERSION.SDK_INT < 18) {
				mode = LogLevel.VIDEO_ENCODER;
			} else {
				// From API 18 the choice cascades: SyncVideoEncoder by default,
				// MediaCodecVideoEncoder from API 21 when sync is off, and VideoEncoder whenever
				// the rule list is non-empty, which overrides both; for example, API 23 with sync
				// off and no rules gives MEDIA_CODEC.
				mode = LogLevel.VIDEO_ENCODER2;
				if (android.os.Build.VERSION.SDK_INT >= 21
						&& !SettingsManager.getInstance().isSyncEnabled()) {
					mode = LogLevel.MEDIA_CODEC;
				}

				List<NumberedText> rules = SettingsManager.getInstance().getRuleList();
				if (rules != null && !rules.isEmpty()) {
					mode = LogLevel.VIDEO_ENCODER;

				}
			}

			AppseeLog.logFormat(1, FrameBuffer.decodeString(""),
					mode.toString());
			switch (mode) {
				case NATIVE:
					capturer = new NativeVideoRecorder();
					break;

				case VIDEO_ENCODER:
					capturer = new VideoEncoder();
					break;

				case VIDEO_ENCODER2:
					capturer = new SyncVideoEncoder();
					break;

				case MEDIA_CODEC:
					capturer = new MediaCodecVideoEncoder();
					break;

				default:
					break;
			}
		}
	}

	public void start(int width, int height, int bitRate, int frameRate, String outputPath, boolean debug)
			throws Exception {
		chooseCaptureMode();

		boolean supported = AppseeNativeExtensions.isSupported(mode);
		if (capturer != null && supported) {
			started = true;
			capturer.configure(width, height, bitRate, frameRate, outputPath, debug);
			AppseeLog.captureLogcatIfEnabled();
		} else {
			throw new Exception(FrameBuffer.decodeString(""));
		}
	}

	void submit(FrameBuffer fb, long time) throws Exception {
		if (capturer != null) {
			if (fb == null) {
				throw new InvalidParameterException(
						DelayedTask.unscramble(""));
			} else if (time < 0) {
				throw new InvalidParameterException(FrameBuffer.decodeString(""));
			} else {
				// The buffer is held for the encode and released in finally even if encodeFrame
				// throws; a time of zero is accepted, and only negative times are rejected.
				fb.acquire();
				try {
					capturer.encodeFrame(fb, time);
				} finally {
					fb.release();
				}
			}
		} else {
			throw new Exception(FrameBuffer.decodeString(""));
		}
	}

	/**
	 * Throws only when there is no capturer and start never got past its checks; after stop it
	 * returns false, and otherwise it asks the encoder.
	 */
	public boolean isCapturing() throws Exception {
		boolean isReady = false;
		if (capturer == null) {
			if (!started) {
				throw new Exception(DelayedTask.unscramble(""));
			}
		} else {
			isReady = capturer.isReady();
		}
		return isReady;
	}

	public void stop() throws Exception {
		if (capturer == null) {
			throw new Exception(DelayedTask.unscramble(""));
		}
		// Clearing the field after finish makes a second stop throw and makes isCapturing return
		// false.
		capturer.finish();
		capturer = null;
	}
}
