/*
 * Fetches configuration and uploads recorded files, as a single shared instance. send() builds a
 * device and app report, posts it for configuration and, when that request fails, falls back to an
 * offline configuration before applying the result and starting a session. start() builds a queue
 * of stored files by filtering, deduplicating and sorting them, then uploads each file in chunks
 * with retries, deleting it once it is settled and storing any upload policy the server returns.
 * The transport object doubles as the lock that serializes every request. pendingFiles is shared
 * with stop(), and the running flag keeps two upload passes from overlapping.
 */
package com.appsee;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReportSender
{
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still produce one
	 * instance.
	 */
	private static ReportSender instance;

	/**
	 * True while an upload pass runs; read and written only through the synchronized setRunning
	 * and isRunning, and send() refuses to run while it is set.
	 */
	private boolean running = false;
	/**
	 * Volatile because stop() sets it from another thread while the retry loop in processFile
	 * reads it between attempts.
	 */
	private volatile boolean stopped = false;
	/**
	 * Chosen by API level in the constructor; its monitor also serializes the requests made by
	 * send, sendEvent and uploadInChunks.
	 */
	private final HttpApiClient transport;

	/**
	 * Upload queue guarded by its own monitor; stop() empties it so that sendAll ends after the
	 * file in progress.
	 */
	private final List<File> pendingFiles = new ArrayList<>();

	private final static int TIMEOUT_MS = 60 * 1000;

	private static final String EMPTY_STRING_A = "";
	private static final String EMPTY_STRING_G = "";
	private static final String EMPTY_STRING_H = "";
	private static final String EMPTY_STRING_K = "";

	private ReportSender()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// API 23 and above get the HttpRequestSender variant of the transport; older releases
			// use the base client.
			transport = new HttpRequestSender();
		}
		else
		{
			transport = new HttpApiClient();
		}
	}

	public static synchronized ReportSender getInstance()
	{
		if (instance == null)
		{
			instance = new ReportSender();
		}

		return instance;
	}

	// Reverses the alternating XOR (0x57 / 0x41) applied from the end of the string
	public static String decode(String encoded)
	{
		// The output keeps the input length. The walk starts at the last index with 0x57 and
		// alternates keys going backwards, so for length 4 the keys at indices 3, 2, 1, 0 are
		// 0x57, 0x41, 0x57, 0x41.
		int length = encoded.length();
		char[] chars = new char[length];
		int i = length - 1;
		while (i >= 0)
		{
			chars[i] = (char) (encoded.charAt(i) ^ 0x57);
			i--;
			// Odd lengths run out after a 0x57 step, so the loop stops here rather than reading
			// index -1.
			if (i < 0)
			{
				break;
			}

			chars[i] = (char) (encoded.charAt(i) ^ 0x41);
			i--;
		}

		return new String(chars);
	}

	void send()
	{
		PendingEvent cfgEvent;
		JSONObject cfg = null;

		// A configuration request is skipped entirely while an upload pass holds the running flag.
		if (isRunning())
		{
			ErrorLogger.logWarning(VideoEncoder.decodeString(""));
			return;
		}

		// Stays true unless the live request throws; it then becomes the flag passed to
		// applyConfiguration.
		boolean useCache = true;
		int timeout = TIMEOUT_MS;
		// A fresh id per request; it goes into the report and is also handed to
		// resolveConfiguration.
		String eventUuid = SettingsManager.getInstance().generateUuid();
		JSONObject report = new JSONObject();

		try
		{
			// Holding the transport lock keeps chunk uploads from interleaving with the report
			// request.
			synchronized (transport)
			{
				fillReport(report, eventUuid);

				try
				{
					// A failure to resolve the offline configuration is logged and handled as if
					// none existed.
					cfgEvent = OfflineConfig.resolveConfiguration(eventUuid, report);
				}
				catch (Exception e)
				{
					ErrorLogger.logError(e, FramePool.xorDecode(""));
					cfgEvent = null;
				}

				// The offline configuration may override the default 60-second timeout for the
				// request below.
				if (cfgEvent != null && cfgEvent.json.has(VideoEncoder.decodeString("")))
				{
					timeout = cfgEvent.json.getInt(FramePool.xorDecode(""));
				}

				try
				{
					JSONObject response;
					try
					{
						response = transport.sendJsonPayload(report, timeout);
					}
					catch (IOException | IllegalArgumentException | JSONException e)
					{
						// Only a failed request falls back to the offline configuration
						useCache = false;
						throw e;
					}

					// A successful response clears the stored metadata errors, which fillReport
					// had just included in the report.
					Preferences.clearMetadataErrors();
					AppseeLog.logFormat(1, VideoEncoder.decodeString(""), response.toString());
					cfg = response;
				}
				catch (IOException e)
				{
					// Each failure type falls back the same way: the offline configuration if one
					// was resolved, otherwise cfg stays null.
					ErrorLogger.logError(e, FramePool.xorDecode(""));
					if (cfgEvent != null)
					{
						cfg = cfgEvent.json;
					}
				}
				catch (IllegalArgumentException e)
				{
					ErrorLogger.logError(e, VideoEncoder.decodeString(""));
					if (cfgEvent != null)
					{
						cfg = cfgEvent.json;
					}
				}
				catch (JSONException e)
				{
					ErrorLogger.logError(e, FramePool.xorDecode(""));
					if (cfgEvent != null)
					{
						cfg = cfgEvent.json;
					}
				}

				// With neither a response nor an offline configuration, reportError stores the
				// report for later and stops the session.
				if (cfg == null)
				{
					reportError(report, null);
					return;
				}
			}

			// cfgEvent is non-null here, because a failed request leaves cfg null without it and
			// that case has already returned.
			if (!useCache)
			{
				OfflineConfig.saveConfiguration(report, cfgEvent.sink);
			}

			// The configuration is stored before it is applied, and the session starts only after
			// both steps.
			SettingsManager.getInstance().updateConfig(cfg);
			OfflineConfig.applyConfiguration(useCache, cfg);

			SessionCallbacks.getInstance().startSession();
		}
		catch (Exception e)
		{
			// Any other exception also lands here, including one from fillReport or from reading
			// the timeout at 115.
			reportError(report, e);
		}
	}

	public void start(boolean checkSize)
	{
		// setRunning acts as a compare-and-set, so a second start while a pass is active just logs
		// and returns.
		if (!setRunning(true))
		{
			AppseeLog.logWithLevel(1, FramePool.xorDecode(""));
			return;
		}

		// Cleared so that an earlier stop() does not cut short the retries of this pass.
		stopped = false;
		// The queue is rebuilt, then drained on the calling thread, which blocks until the pass
		// ends.
		refreshPendingList();
		sendAll(checkSize);
	}

	void stop()
	{
		AppseeLog.logWithLevel(1, VideoEncoder.decodeString(""));
		if (!isRunning())
		{
			AppseeLog.logWithLevel(1, FramePool.xorDecode(""));
			return;
		}

		// Emptying the queue makes sendAll exit after its current file; stopped and abortRequest
		// end any retries and the request in flight.
		synchronized (pendingFiles)
		{
			pendingFiles.clear();
		}

		stopped = true;
		transport.abortRequest();
	}

	void sendEvent(String eventId) throws Exception
	{
		JSONObject report = new JSONObject();
		report.put("", eventId);

		synchronized (transport)
		{
			transport.sendJson(report, TIMEOUT_MS);
		}
	}

	/**
	 * Returns true only when the value actually changes: start(true) twice gives true, then false.
	 */
	private synchronized boolean setRunning(boolean value)
	{
		if (running != value)
		{
			running = value;
			return true;
		}

		return false;
	}

	private synchronized boolean isRunning()
	{
		return running;
	}

	private void refreshPendingList()
	{
		List<File> files = FileUtils.listFiles(null);
		// Order matters: current-session files are dropped first, then invalid ones, and
		// renameAndDedupe may rename or delete files on disk.
		removeCurrentSession(files);
		removeInvalid(files);
		renameAndDedupe(files);

		Collections.sort(files, new FileNameComparator(this));

		// Capacity is estimated at 50 characters per file name for the log line.
		StringBuilder sb = new StringBuilder(files.size() * 50);
		for (File f : files)
		{
			sb.append(f.getName());
			sb.append(VideoEncoder.decodeString(""));
		}

		AppseeLog.logFormat(1, FramePool.xorDecode(""), sb.toString());

		// The queue is replaced under its lock, so sendAll never sees a half-filled list.
		synchronized (pendingFiles)
		{
			pendingFiles.clear();
			pendingFiles.addAll(files);
		}
	}

	private void sendAll(boolean checkSize)
	{
		while (true)
		{
			File nextFile;
			synchronized (pendingFiles)
			{
				// The file is taken under the lock but uploaded outside it, so stop() can clear
				// the queue meanwhile.
				if (pendingFiles.isEmpty())
				{
					break;
				}

				nextFile = pendingFiles.remove(0);
			}

			// Earlier iterations can delete queued files, for example when handleResult deletes a
			// whole session.
			if (!nextFile.exists())
			{
				AppseeLog.logFormat(1, VideoEncoder.decodeString(""), nextFile.getName());
				continue;
			}

			String extension = StringUtils.getSuffix(nextFile.getName(), false);

			// A file with priority 0 is deleted rather than skipped, so it is not queued again on
			// the next pass.
			if (!isKnownType(extension))
			{
				AppseeLog.logFormat(1, FramePool.xorDecode(""), nextFile.getName());
				FileUtils.deleteRecursively(nextFile);
				continue;
			}

			if (StringUtils.extensionEquals(nextFile.getName(), "") && SessionManager.getInstance().isValidateFiles())
			{
				if (!isValidJson(nextFile))
				{
					AppseeLog.logFormat(1, VideoEncoder.decodeString(""), nextFile.getName());
					FileUtils.deleteRecursively(nextFile);
					continue;
				}
			}

			try
			{
				String appsessionId = getFileKey(nextFile.getName());
				if (!canProcess(nextFile, appsessionId, checkSize))
				{
					continue;
				}

				UploadPolicyHolder result = processFile(nextFile, appsessionId);
				// Only files passing isPendingUpload go on to the retry check and policy handling.
				if (!isPendingUpload(nextFile))
				{
					continue;
				}

				// With debug logs on, a file still at RETRY after all its retries ends the whole
				// pass.
				if (SettingsManager.getInstance().isDebugLogs() && result.status == UploadResult.RETRY)
				{
					AppseeLog.logWithLevel(2, FramePool.xorDecode(""));
					break;
				}

				handleResult(result.policy, appsessionId);
			}
			catch (Exception e)
			{
				// A failure on one file is logged and the loop moves on to the next.
				ErrorLogger.logErrorFormat(e, VideoEncoder.decodeString(""));
			}
		}

		// Clearing the flag lets a later start() begin a new pass.
		setRunning(false);
		AppseeLog.logWithLevel(2, FramePool.xorDecode(""));
	}

	private boolean canProcess(File file, String appsessionId, boolean checkSize)
	{
		boolean result = true;

		// A file with no session key cannot be uploaded and is skipped.
		if (appsessionId == null)
		{
			AppseeLog.logWithLevel(1, VideoEncoder.decodeString(""));
			result = false;
		}
		else if (checkSize && isSendable(file.getName()))
		{
			if (!SettingsManager.getInstance().isCompressUploads())
			{
				AppseeLog.logWithLevel(2, FramePool.xorDecode(""));
				result = false;
			}
		}

		return result;
	}

	private UploadPolicyHolder processFile(File nextFile, String appsessionId) throws IOException
	{
		UploadPolicyHolder result;
		AppseeLog.logFormat(2, FramePool.xorDecode(""), nextFile.getName());

		File uploadFile;
		// Only log-type files are compressed, and only when log compression is enabled.
		if (SettingsManager.getInstance().isCompressLogs() && isLogType(StringUtils.getSuffix(nextFile.getName(), false)))
		{
			AppseeLog.logWithLevel(1, VideoEncoder.decodeString(""));
			uploadFile = FileUtils.compressFile(nextFile);
			// A null result from compression means the original file is sent.
			if (uploadFile == null)
			{
				uploadFile = nextFile;
			}

			// A tiny archive is treated as a failed compression; the original file is sent instead
			if (uploadFile != null && uploadFile.exists() && uploadFile.getName().endsWith("zip") && uploadFile.length() <= 8)
			{
				try
				{
					FileUtils.deleteRecursively(uploadFile);
					uploadFile = nextFile;
				}
				catch (Exception e)
				{
					uploadFile = nextFile;
				}
			}
		}
		else
		{
			uploadFile = nextFile;
		}

		// One attempt plus up to getUploadRetries retries: with 3 retries a file gets at most 4
		// attempts, fewer if stop() sets stopped.
		result = uploadInChunks(uploadFile, appsessionId);
		for (int i = 1; result.status == UploadResult.RETRY && i <= SettingsManager.getInstance().getUploadRetries() && !stopped; i++)
		{
			AppseeLog.logWithLevel(1, FramePool.xorDecode(""));

			if (SettingsManager.getInstance().getUploadRetryDelaySeconds() > 0)
			{
				AppseeLog.logFormat(1, VideoEncoder.decodeString(""), SettingsManager.getInstance().getUploadRetryDelaySeconds());
				try
				{
					// The delay is in seconds, converted to milliseconds; an interrupted sleep is
					// logged and the retry goes ahead.
					Thread.sleep(SettingsManager.getInstance().getUploadRetryDelaySeconds() * 1000);
				}
				catch (InterruptedException e)
				{
					ErrorLogger.logError(e, FramePool.xorDecode(""));
				}
			}

			result = uploadInChunks(uploadFile, appsessionId);
		}

		// RETRY leaves the file on disk for a later pass; FAILED and SUCCESS both delete it.
		if (result.status == UploadResult.FAILED || result.status == UploadResult.SUCCESS)
		{
			FileUtils.deleteRecursively(nextFile);

			try
			{
				if (isZip(nextFile.getName()))
				{
					Preferences.removeUploadPolicy(appsessionId);
				}
			}
			catch (JSONException e)
			{
				ErrorLogger.logErrorFormat(e, VideoEncoder.decodeString(""));
			}
		}

		// A compressed copy is temporary and is deleted whatever the outcome.
		if (uploadFile != null && !nextFile.getName().equals(uploadFile.getName()))
		{
			FileUtils.deleteRecursively(uploadFile);
		}

		return result;
	}

	private UploadPolicyHolder uploadInChunks(File nextFile, String appsessionId) throws IOException
	{
		long currentOffset = 0;
		long totalSize = nextFile.length();

		JSONObject response = null;

		// RETRY is the default for every early return, unless a server flag has turned it into
		// FAILED.
		UploadPolicyHolder result = new UploadPolicyHolder(UploadResult.RETRY, null);

		// Chunks go through a shared buffer, and each read's byte count drives the loop; if the
		// first read returns 0 or less, the result is SUCCESS with no policy.
		int read = FileUtils.readChunk(nextFile, 0, FileUtils.getSharedBuffer());

		boolean disabled = false;
		while (read > 0)
		{
			// Under these conditions nothing is sent and RETRY is returned.
			if (isSendable(nextFile.getName()) && DeviceInfo.getConnectionType() != ConnectionType.NONE && Preferences.isUploadPolicyEnabled(appsessionId))
			{
				AppseeLog.logWithLevel(2, FramePool.xorDecode(""));
				return result;
			}

			if (currentOffset >= totalSize)
			{
				AppseeLog.logWithLevel(1, VideoEncoder.decodeString(""));
				return result;
			}

			AppseeLog.logFormat(1, FramePool.xorDecode(""), nextFile.getName(), currentOffset, totalSize, SettingsManager.getInstance().getUploadChunkSize());

			// The lock is taken per chunk, so a configuration request can slip in only between
			// chunks.
			synchronized (transport)
			{
				try
				{
					response = transport.sendBatch(FileUtils.getSharedBuffer(), read, appsessionId, nextFile.getName(), currentOffset, totalSize);
					if (response != null)
					{
						// Sticky across chunks: a true flag from any earlier response stays set.
						disabled |= response.optBoolean(VideoEncoder.decodeString(""), false);
					}
				}
				catch (Exception e)
				{
					ErrorLogger.logErrorDetail(e, FramePool.xorDecode(""), false);
					// Once the server has set the flag, a later send failure gives FAILED, so the
					// file is deleted instead of retried.
					if (disabled)
					{
						result.status = UploadResult.FAILED;
					}

					if (SettingsManager.getInstance().isRecordUploadErrors() && isPendingUpload(nextFile))
					{
						HashMap<String, Object> props = new HashMap<>();
						props.put(VideoEncoder.decodeString(""), appsessionId);
						props.put(FramePool.xorDecode(""), e.getMessage());
						props.put(VideoEncoder.decodeString(""), totalSize);
						props.put(FramePool.xorDecode(""), currentOffset);
						props.put(VideoEncoder.decodeString(""), SettingsManager.getInstance().getUploadChunkSize());
						// Seconds of device uptime, from SystemClock.uptimeMillis divided by 1000.
						props.put(FramePool.xorDecode(""), SystemClock.uptimeMillis() / 1000);

						try
						{
							Preferences.addMetadataError(props);
							AppseeLog.logWithLevel(1, VideoEncoder.decodeString(""));
						}
						catch (JSONException exc)
						{
							ErrorLogger.logError(exc, FramePool.xorDecode(""));
						}
					}

					return result;
				}
			}

			// The offset grows by the bytes sent; if reads return 100, then 50, then 0, chunks go
			// at offsets 0 and 100.
			currentOffset += read;

			read = FileUtils.readChunk(nextFile, currentOffset, FileUtils.getSharedBuffer());
		}

		// The policy comes from the last chunk's response only.
		return new UploadPolicyHolder(UploadResult.SUCCESS, parseUploadPolicy(response));
	}

	private boolean isPendingUpload(File f)
	{
		return StringUtils.extensionEquals(f.getName(), "") || f.getName().toLowerCase().endsWith(String.format(VideoEncoder.decodeString(""), "", "zip"));
	}

	private boolean isValidJson(File appsessionLogFile)
	{
		boolean valid = true;
		try
		{
			String content = FileUtils.readFileAsString(appsessionLogFile);

			// An empty object is rejected by throwing into the same catch that handles unparsable
			// content.
			JSONObject obj = new JSONObject(content);
			if (obj.length() == 0)
			{
				throw new JSONException(FramePool.xorDecode(""));
			}
		}
		catch (JSONException e)
		{
			ErrorLogger.logErrorFormat(e, VideoEncoder.decodeString(""), appsessionLogFile.getAbsoluteFile().toString(), SettingsManager.getInstance().getCurrentSessionId());
			valid = false;
		}

		return valid;
	}

	private void removeInvalid(List<File> files)
	{
		// Walking backwards keeps removals from shifting entries that have not yet been visited.
		for (int i = files.size() - 1; i >= 0; i--)
		{
			File file = files.get(i);

			if (!StringUtils.isBlank(file.getName()) && file.getName().startsWith("") && isKnownType(StringUtils.getSuffix(file.getName(), false)))
			{
				files.remove(i);
			}
		}
	}

	int compareFiles(File f1, File f2)
	{
		int result = -1;

		// Never returns 0, because equal sizes or times yield 1; only the branch taken here reads
		// the size and order settings.
		if (StringUtils.extensionEquals(f1.getName(), "") && StringUtils.extensionEquals(f2.getName(), ""))
		{
			if (SettingsManager.getInstance().isOrderFilesBySize())
			{
				// Order by file size
				if (SettingsManager.getInstance().isOrderFilesDescending())
				{
					result = f1.length() > f2.length() ? -1 : 1;
				}
				else
				{
					result = f1.length() < f2.length() ? -1 : 1;
				}
			}
			else
			{
				// Order by modification time
				if (SettingsManager.getInstance().isOrderFilesDescending())
				{
					result = f1.lastModified() > f2.lastModified() ? -1 : 1;
				}
				else
				{
					result = f1.lastModified() < f2.lastModified() ? -1 : 1;
				}
			}
		}
		else
		{
			result = f1.lastModified() < f2.lastModified() ? -1 : 1;
		}

		return result;
	}

	int getFilePriority(String extension)
	{
		// 1 is the default; "log" keeps it when location recording is on and gets 3 otherwise.
		int result = 1;

		if (extension.equals("") || extension.equals(""))
		{
			result = 2;
		}
		else if (extension.equals("log"))
		{
			if (!SettingsManager.getInstance().isRecordLocation())
			{
				result = 3;
			}
		}
		else if (extension.equals(""))
		{
			result = 5;
		}
		else if (extension.equals("png"))
		{
			result = 6;
		}
		else if (extension.equals("ico"))
		{
			result = 7;
		}
		else
		{
			if (!extension.equals("") && !extension.equals(""))
			{
				AppseeLog.logFormat(1, FramePool.xorDecode(""), extension);
			}
			// Priority 0 marks an unknown type, which isKnownType rejects; the log line is skipped
			// for the two excluded extensions.
			result = 0;
		}

		return result;
	}

	private boolean isLogType(String extension)
	{
		return extension.equals("log") || extension.equals("");
	}

	private boolean isKnownType(String extension)
	{
		return getFilePriority(extension) > 0;
	}

	private boolean isSendable(String filename)
	{
		return !FrameRecorder.startsWithBlank(filename) && isZip(filename);
	}

	private boolean isZip(String fileName)
	{
		return StringUtils.getSuffix(fileName.replace(String.format(VideoEncoder.decodeString(""), "zip"), ""), false).equals("");
	}

	private SettingsStore parseUploadPolicy(JSONObject obj)
	{
		SettingsStore result = null;

		if (obj != null && obj.has(""))
		{
			try
			{
				// The stored integer is used as an index into SettingsStore.values(); a missing
				// key or a non-integer value gives null.
				result = SettingsStore.values()[obj.getInt("")];
			}
			catch (JSONException e)
			{
				ErrorLogger.logErrorFormat(e, VideoEncoder.decodeString(""));
			}
		}

		return result;
	}

	private void renameAndDedupe(List<File> files)
	{
		// Runs only when getMaxEvents is positive.
		if (SettingsManager.getInstance().getMaxEvents() > 0)
		{
			List<String> nativeSessions = new ArrayList<>();
			for (File file : files)
			{
				if (file.exists() && StringUtils.extensionEquals(file.getName(), ""))
				{
					// The first pass collects the session keys of matching files, so the second
					// pass can detect duplicates.
					nativeSessions.add(getFileKey(file.getName()));
				}
			}

			// Walking backwards lets entries be removed or replaced in place without skipping any.
			for (int i = files.size() - 1; i >= 0; i--)
			{
				File file = files.get(i);
				if (file.exists() && StringUtils.extensionEquals(file.getName(), ""))
				{
					String sessionId = getFileKey(file.getName());

					if (sessionId != null && nativeSessions.contains(sessionId))
					{
						// A duplicate key means the file is dropped from the list and deleted from
						// disk.
						files.remove(i);
						FileUtils.deleteRecursively(file);
					}
					else if (sessionId != null)
					{
						File newOne = FileUtils.getFileIn(String.format(FramePool.xorDecode(""), sessionId, ""));
						if (!file.renameTo(newOne))
						{
							AppseeLog.logFormat(2, VideoEncoder.decodeString(""), file.getName());
						}
						else
						{
							files.remove(i);
							// The renamed file replaces the old entry at the same index, so the
							// list order is kept.
							files.add(i, newOne);

							if (SettingsManager.getInstance().isEnableCrash())
							{
								FileUtils.deleteRecursively(FileUtils.getFileIn(String.format(FramePool.xorDecode(""), sessionId, "")));
								FileUtils.deleteRecursively(FileUtils.getFileIn(String.format(VideoEncoder.decodeString(""), sessionId, "")));
							}

							AppseeLog.logFormat(2, FramePool.xorDecode(""), sessionId);
						}
					}
				}
			}
		}
	}

	private void handleResult(SettingsStore policy, String sessionId)
	{
		if (policy != null)
		{
			// DELETE removes every file of the session; other policies are stored only if the
			// session's local file still exists, and a null policy does nothing.
			if (policy == SettingsStore.DELETE)
			{
				AppseeLog.logFormat(1, VideoEncoder.decodeString(""), sessionId);
				FileUtils.deleteSession(sessionId);
			}
			else
			{
				File localZip = FileUtils.getExistingFile(String.format(FramePool.xorDecode(""), sessionId, ""));
				if (localZip != null)
				{
					try
					{
						Preferences.setUploadPolicy(sessionId, policy);
					}
					catch (JSONException e)
					{
						ErrorLogger.logErrorFormat(e, VideoEncoder.decodeString(""));
					}
				}
			}
		}
	}

	private void removeCurrentSession(List<File> allFiles)
	{
		// While started, files whose key matches the current session id, compared
		// case-insensitively, are left out of the queue.
		if (Environment.getInstance().isStarted())
		{
			boolean match;
			for (int i = allFiles.size() - 1; i >= 0; i--)
			{
				match = false;
				File currentFile = allFiles.get(i);
				String type = StringUtils.getSuffix(currentFile.getName(), false);

				if (currentFile.exists() && (isKnownType(type) || type.equals("") || type.equals("")))
				{
					String sessionId = getFileKey(currentFile.getName());
					if (sessionId != null && sessionId.equalsIgnoreCase(SettingsManager.getInstance().getCurrentSessionId()))
					{
						match = true;
					}

					if (match)
					{
						allFiles.remove(i);
					}
				}
			}
		}
	}

	private String getFileKey(String name)
	{
		// Later checks override earlier ones, so a name matching several of them takes the last
		// applicable key; the result may be null, which canProcess handles.
		String result = StringUtils.getPrefixBefore(name);

		if (StringUtils.extensionEquals(name, "log"))
		{
			// Log files always map to the current session id, whatever their name.
			result = SettingsManager.getInstance().getCurrentSessionId();
		}

		if (FrameRecorder.startsWithBlank(name))
		{
			result = name.replace("", "").replace(String.format(FramePool.xorDecode(""), ""), "");
		}

		if (StringUtils.extensionEquals(name, "png"))
		{
			String[] parts = name.split(VideoEncoder.decodeString(""));

			result = parts[0];
		}

		return result;
	}

	private static void fillReport(JSONObject report, String eventId) throws JSONException, PackageManager.NameNotFoundException
	{
		Dimension[] dimensions = DeviceInfo.getCache().getDimensions(true);
		Rotation orientation = DeviceInfo.getCache().getRotation();

		// Index 0 holds the screen dimensions and index 1 the display dimensions; both are written
		// into the report below.
		Dimension screenDimensions = dimensions[0];
		Dimension displayDimensions = dimensions[1];

		report.put("", DeviceInfo.getConnectionType().ordinal());
		report.put("", StringUtils.formatDate(new Date()));
		report.put("", eventId);

		report.put(VideoEncoder.decodeString(""), DeviceInfo.getVersionName());
		report.put(FramePool.xorDecode(""), DeviceInfo.getVersionCode());
		report.put(VideoEncoder.decodeString(""), DeviceInfo.getPackageName());

		report.put(FramePool.xorDecode(""), DeviceInfo.getModel());

		report.put(VideoEncoder.decodeString(""), DeviceInfo.getOsVersion());
		report.put(FramePool.xorDecode(""), DeviceInfo.getSdkVersion());
		report.put(VideoEncoder.decodeString(""), DeviceInfo.getLocale());

		report.put(FramePool.xorDecode(""), displayDimensions.getWidth());
		report.put(VideoEncoder.decodeString(""), displayDimensions.getHeight());
		report.put(FramePool.xorDecode(""), report.getString(""));

		// Optional fields are added only when present; sessions stored by reportError are sent
		// back with the next report.
		Object sessions = Preferences.getOfflineSessions();
		if (sessions != null)
		{
			report.put(VideoEncoder.decodeString(""), sessions);
		}

		report.put(FramePool.xorDecode(""), DeviceInfo.getBuildIncremental());
		report.put(VideoEncoder.decodeString(""), DeviceInfo.getManufacturer());
		report.put(FramePool.xorDecode(""), screenDimensions.getHeight());
		report.put(VideoEncoder.decodeString(""), screenDimensions.getWidth());
		report.put(FramePool.xorDecode(""), DeviceInfo.getDensityDpi());

		report.put(VideoEncoder.decodeString(""), DeviceInfo.hasPermanentMenuKey());

		report.put(FramePool.xorDecode(""), DeviceInfo.getFontScale());
		report.put(VideoEncoder.decodeString(""), orientation.ordinal());

		JSONArray errors = Preferences.getMetadataErrors();
		if (errors != null)
		{
			report.put(FramePool.xorDecode(""), errors);
		}

		List<String> formats = VideoEncoder.getSupportedFormats();
		if (formats != null)
		{
			report.put(VideoEncoder.decodeString(""), new JSONArray(formats));
		}

		report.put(FramePool.xorDecode(""), DeviceInfo.getDeviceInfo());

		if (!StringUtils.isBlank(Environment.getInstance().getLabel()))
		{
			report.put("", Environment.getInstance().getLabel());
		}

		String etag = OfflineConfig.readStoredHash();
		if (etag != null)
		{
			report.put("", etag);
		}

		AppseeLog.logFormat(1, VideoEncoder.decodeString(""), report.toString());
	}

	private static void reportError(JSONObject report, Exception e)
	{
		if (e != null)
		{
			ErrorLogger.logErrorDetail(e, String.format(FramePool.xorDecode(""), e.getMessage()), false);
		}

		SessionCallbacks.getInstance().stopSession();

		try
		{
			// Only the four named keys are copied into the offline session entry, not the full
			// report.
			Preferences.addOfflineSession(new JSONObject(report, new String[]{"", "", "", ""}));
		}
		catch (JSONException e1)
		{
			AppseeLog.logWithLevel(2, VideoEncoder.decodeString(""));
		}
	}
}
