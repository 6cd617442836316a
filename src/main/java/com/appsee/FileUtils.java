package com.appsee;

import android.annotation.TargetApi;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;

/**
 * Class for all operations on underlying file system.
 */
class FileUtils
{
	private static final String logFileName = String.format(TapDetector.unscramble(""), FileUtils.logExtension);
	private static final String cachedPrefix = "";
	private static final String emptyTag = "";

	private static final String emptyLabel = "";
	static final String appseeDir = String.format(FrameBuffer.decodeString(""), Appsee.sdkVersion);

	private static byte[] sharedBuffer;

	static final String logExtension = "log";
	static final String sessionDirName = "";
	static final String uploadPrefix = "";
	static final String uploadSuffix = "";
	static final String assetPrefix = "";
	static final String assetSuffix = "";
	static final String tempPrefix = "";
	static final String archiveSuffix = "";
	static final String iconExtension = "ico";
	static final String pngExtension = "png";

	static final int maxLogSize = 1048576; // bytes

	private static byte[] copyBuffer;
	private static final int copyBufferSize = 8192;
	private static final int smallBufferSize = 1024;
	private static File baseDir;

	/**
	 * Reads bytes from a file starting at the specified offset.
	 * 
	 * @param file
	 *            File to read from
	 * @param offset
	 *            Number of bytes to skip
	 * @param buffer
	 *            Buffer to read into
	 * @return Number of bytes read, or -1 at end of file
	 * @throws IOException
	 *             In case of error.
	 */
	static int readChunk(File file, long offset, byte[] buffer) throws IOException
	{
		InputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(file);
			inputStream.skip(offset);
			return inputStream.read(buffer);
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (Exception e)
				{
				}
			}
		}

	}

	/**
	 * Get total size occupied by all files and directories in the specified
	 * directory
	 * 
	 * @param dir
	 *            Directory to get inspected.
	 * @return Total size in bytes.
	 */
	private static long getDirectorySize(File dir)
	{
		long result = 0;
		if (dir.exists())
		{
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				// Recursive call if it's a directory
				if (files[i].isDirectory())
				{
					result += getDirectorySize(files[i]);
				}
				else
				{
					// Sum the file size in bytes
					result += files[i].length();
				}
			}
		}

		return result; // return the file size
	}

	/**
	 * Returns base directory inside the application's internal storage.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static File getBaseDir()
	{
		// On Android 5 or later the no-backup files directory is used.
		if (baseDir == null)
		{
			final File toUse;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				toUse = ApplicationHolder.getApplication().getNoBackupFilesDir();
			}
			else 
			{
				toUse = ApplicationHolder.getApplication().getFilesDir();
			}
			baseDir = new File(String.format(TapDetector.unscramble(""), toUse, File.separator,
					""));
		}

		return baseDir;
	}

	/**
	 * Compress specified file to zip format.
	 * 
	 * @param source
	 *            Source file (plain text)
	 * @return Compressed file (located next to the source file), the source file
	 *         if it is already compressed or compression failed, or null if it doesn't exist
	 * @throws IOException
	 */
	static File compressFile(File source) throws IOException
	{
		File result = source;
		if (source.getName().endsWith("zip"))
		{
			ErrorLogger.logWarning(FrameBuffer.decodeString(""));
		}
		else if (!source.exists())
		{
			ErrorLogger.logWarning(TapDetector.unscramble(""));
			result = null;
		}
		else
		{
			// Start perf counters
			TimingStats perf = CounterRegistry.getInstance().getCounter(FrameBuffer.decodeString(""));
			perf.start();

			String zipName = String.format(TapDetector.unscramble(""), source.getAbsolutePath(),
					"zip");
			AppseeLog.logFormat(1, FrameBuffer.decodeString(""), zipName);
			File compressed = new File(zipName);
			FileOutputStream outputStream = null;
			DeflaterOutputStream deflateOutputStream = null;
			FileInputStream fileInputStream = null;
			boolean abort = false;
			Deflater deflater = null;
			try
			{
				outputStream = new FileOutputStream(compressed, false);
				fileInputStream = new FileInputStream(source);
				deflater = new Deflater();
				// Compressed output stream
				deflateOutputStream = new DeflaterOutputStream(outputStream, deflater);
				if (copyBuffer == null)
				{
					copyBuffer = new byte[copyBufferSize];
				}
				int readCount;
				while ((readCount = fileInputStream.read(copyBuffer)) > 0)
				{
					deflateOutputStream.write(copyBuffer, 0, readCount); // write to the end of file
				}

				deflateOutputStream.finish();
			}
			catch (Exception e)
			{
				abort = true;
				ErrorLogger.logErrorFormat(e, TapDetector.unscramble(""));
			}
			finally
			{
				if (deflateOutputStream != null)
				{
					deflateOutputStream.close();
				}
				else if (outputStream != null)
				{
					outputStream.close();
				}

				if (fileInputStream != null)
				{
					fileInputStream.close();
				}

				if (deflater != null)
				{
					deflater.end();
				}
				
				if (abort)
				{
					try
					{
						deleteRecursively(compressed);
					}
					catch (Exception e1)
					{
						// caution - this is swallowed.
					}
				}
			}

			if (!abort)
			{
				AppseeLog.logFormat(1, FrameBuffer.decodeString(""),
						zipName);
				perf.reset();
				perf.logStats();

				result = compressed;
			}
		}

		return result;
	}

	/**
	 * Returns <code>File</code> instance from <code>fileName</code>.
	 */
	static File getFileIn(String fileName)
	{
		return new File(getBaseDir(), fileName);
	}

	/**
	 * Returns <code>File</code> instance from <code>fileName</code> inside the
	 * <code>dirName</code> subdirectory, creating the subdirectory if needed.
	 */
	static File getSubdirFile(String dirName, String fileName)
	{
		String fullDirName = String.format(TapDetector.unscramble(""), getBaseDir(), File.separator,
				dirName);
		File dirFile = new File(fullDirName);
		if (!dirFile.exists())
		{
			dirFile.mkdirs();
		}

		return new File(fullDirName, fileName);
	}

	/**
	 * Reads the content of the <code>source</code> file as text.
	 * @return <code>String</code> content of the file or <code>null</code> if operation failed.
	 */
	static String readFileAsString(File source)
	{
		String result = null;
		InputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(source);

			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);

			result = new String(buffer);
		}
		catch (IOException e)
		{
			result = null;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		return result;
	}

	/**
	 * Returns the list of matching files in working directory.
	 */
	static List<File> listFiles(FilenameFilter filter)
	{
		List<File> result = new ArrayList<File>();
		File dir = getBaseDir();
		if (dir.exists())
		{
			collectFiles(dir, result, filter);
		}

		return result;
	}

	/**
	 * Migrate AND DELETE all files from previous files directory to <br/>
	 * the no-backup files directory on API >= 21.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	static void migrateNoBackupFiles() throws IOException
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			File from = new File(String.format(TapDetector.unscramble(""), ApplicationHolder.getApplication()
						.getFilesDir(), File.separator, ""));
			
			if (from.exists())
			{
				AppseeLog.logWithLevel(1, FrameBuffer.decodeString(""));
				File to = new File(String.format(TapDetector.unscramble(""), ApplicationHolder.getApplication()
										.getNoBackupFilesDir(), File.separator, ""));
				copyRecursively(from, to);
				deleteRecursively(from);
			}
		}
	}
	
	/**
	 * Deletes a file or a directory with all its content.
	 * 
	 * @param fileOrDirectory
	 *            File or directory to delete, may be null
	 */
	static void deleteRecursively(File fileOrDirectory)
	{
		if (fileOrDirectory == null)
		{
			return;
		}
		
		if (fileOrDirectory.exists())
		{
			if (fileOrDirectory.isDirectory())
			{				
				for (String fileName : fileOrDirectory.list())
				{					
					deleteRecursively(new File(fileOrDirectory, fileName));
				}
			}
			
			fileOrDirectory.delete();
		}
	}

	/**
	 * Copies a recursive branch of files to another directory, deleting the
	 * copied children from the source.
	 * 
	 * @param from
	 *            Src directory path
	 * @param to
	 *            Dst directory path
	 * @throws IOException
	 *             In case of error.
	 */
	public static void copyRecursively(File from, File to) throws IOException
	{
		if (from.isDirectory())
		{
			String[] children = from.list();
			if (children.length <= 0)
			{
				AppseeLog.logFormat(1, TapDetector.unscramble(""),
						from.toString());
				return;
			}

			if (!to.exists())
			{
				to.mkdir();
			}

			for (String childName : children)
			{
				File fromFile = new File(from, childName);
				File toFile = new File(to, childName);

				AppseeLog.logFormat(1, FrameBuffer.decodeString(""),
						fromFile.toString(), toFile.toString());
								
				copyRecursively(fromFile, toFile);
				deleteRecursively(fromFile);
			}
		}
		else
		{
			InputStream from_s = new FileInputStream(from);
			OutputStream to_s = null;
			try
			{
				to_s = new FileOutputStream(to, true);

				copyStream(to_s, from_s);
			}
			finally
			{
				from_s.close();
				if (to_s != null)
				{
					to_s.close();
				}
			}
		}
	}

	/**
	 * Recursively collects all matching files inside specified folder.
	 * 
	 * @param from
	 *            Source directory to collect files from
	 * @param result
	 *            List of collected files
	 * @param filter
	 *            Selection criteria
	 */
	private static void collectFiles(File from, List<File> result, FilenameFilter filter)
	{
		File[] files = from.listFiles(filter);
		for (File file : files)
		{
			// If directory call recursively
			if (file.isDirectory() && !file.getName().equals(appseeDir))
			{
				collectFiles(file, result, filter);
			}
			else if (!file.isDirectory() && !file.getName().equals(PreferencesStore.FILE_NAME))
			{
				result.add(file.getAbsoluteFile());
			}
		}
	}

	/**
	 * Write specified content to specified file.
	 * Creates the working directory if it doesn't exist.
	 * @param file
	 * @param data
	 * @throws IOException
	 */
	private static void writeBytes(File file, byte[] data, boolean append) throws IOException
	{
		if ((data == null) || (data.length == 0))
		{
			return;
		}

		if (!getBaseDir().exists())
		{
			ensureBaseDir();
		}

		FileOutputStream writer = null;
		try
		{
			writer = new FileOutputStream(file, append);
			writer.write(data);
		}
		finally
		{
			if (writer != null)
			{
				writer.close();
			}
		}
	}

	/**
	 * Delete files from the working directory.
	 * 
	 * @param filter
	 *            Files criteria
	 */
	static void deleteFiles(FilenameFilter filter)
	{
		List<File> toDelete = listFiles(filter);

		if (toDelete != null)
		{
			for (File file : toDelete)
			{
				try
				{
					deleteRecursively(file);
				}
				catch (Throwable e)
				{
					AppseeLog.logFormat(1, FrameBuffer.decodeString(""),
							file.getAbsolutePath(), e.getMessage());
				}
			}
		}
	}

	private static void copyStream(OutputStream output, InputStream input) throws IOException
	{
		byte[] data = new byte[smallBufferSize];

		for (int len = input.read(data); len != -1; len = input.read(data))
		{
			output.write(data, 0, len);
		}

		input.close();
		output.flush();
		output.close();
	}

	/**
	 * Deletes the session's working entries and removes its upload policy.
	 * 
	 * @param sessionId
	 *            Session to clean up
	 */
	static void deleteSession(String sessionId)
	{
		deleteWorkingFiles(sessionId, false);

		try
		{
			Preferences.removeUploadPolicy(sessionId);
		}
		catch (JSONException e)
		{
			ErrorLogger.logErrorFormat(e, FrameBuffer.decodeString(""));
		}
	}

	/**
	 * Saves specified icon to disk in PNG format.
	 * 
	 * @param drawable
	 *            Icon to save
	 * @throws IOException
	 *             In case of error
	 */
	static void saveIcon(String hash, Drawable drawable) throws IOException
	{
		if (drawable == null)
		{
			return;
		}

		AppseeLog.logFormat(1, FrameBuffer.decodeString(""),
				hash);

		writeFile(hash, drawableToPng(drawable));
	}

	/**
	 * Renames a file. If the file can't be found it's a no op.
	 */
	static void renameFile(String src, String dst)
	{
		File srcFile = new File(src);
		if (srcFile.exists())
		{
			srcFile.renameTo(new File(dst));
		}
	}

	static void writeAndRename(String content, String prefix, boolean force) throws IOException,
			JSONException
	{
		String fileName = String.format(TapDetector.unscramble(""), prefix,
				force ? "" : uploadSuffix);
		File targetFile = getFileIn(fileName);
		File tempFile = getFileIn(String.format(FrameBuffer.decodeString(""),
				fileName));

		if (!force && targetFile.exists())
		{
			ErrorLogger.logWarning(TapDetector.unscramble(""));
		}
		else
		{
			AppseeLog.logFormat(force ? 0 : 1,
					FrameBuffer.decodeString(""), tempFile.getAbsolutePath());

			writeBytes(tempFile, StringUtils.toBytes(content), false);
			tempFile.renameTo(targetFile);
		}
	}

	/**
	 * Deletes the working entries of <code>prefix</code>; session entries are
	 * deleted as well when <code>isSession</code> is set.
	 */
	static void deleteWorkingFiles(String prefix, final boolean isSession)
	{
		deleteFile(prefix, "");
		deleteFile(prefix, "");
		deleteFile(prefix, "");
		
		if (isSession)
		{
			deleteFile(prefix, "");
			deleteFile(prefix, "");
			
			deleteFile(prefix, pngExtension);
			deleteFile(prefix, iconExtension);

			deleteFile(prefix, "", "zip");
			deleteFile(prefix, "", "zip");
		}
	}

	/**
	 * Write data to file. Shortcut for writeBytes
	 * 
	 * @param fileName
	 * @param data
	 * @throws IOException
	 */
	static void writeFile(String fileName, byte[] data) throws IOException
	{
		writeBytes(getFileIn(fileName), data, false);
	}

	/**
	 * Deletes the entry whose path is joined from the given parts inside working directory.
	 * 
	 * @param nameParts
	 *            Path parts
	 */
	private static void deleteFile(String... nameParts)
	{
		File file = getFileIn(StringUtils.joinArray(nameParts, TapDetector.unscramble("")));
		deleteRecursively(file);
	}

	/**
	 * Indicates if the occupied data size has reached the limit.
	 * 
	 * @param maxStoragePerInstance
	 *            Maximum occupied data size.
	 * @return true if data size is >= maxStoragePerInstance. false otherwise.
	 */
	static boolean isStorageLimitReached(int maxStoragePerInstance)
	{
		return getDirectorySize(getBaseDir()) >= maxStoragePerInstance;
	}

	/**
	 * Reads complete contents of a bundled asset file.
	 * 
	 * @return
	 * @throws IOException
	 */
	static byte[] readBundledFile() throws IOException
	{
		AssetManager am = ApplicationHolder.getApplication().getAssets();
		InputStream fileStream = am.open("", AssetManager.ACCESS_BUFFER);
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(fileStream.available());
		copyStream(byteStream, fileStream);
		return byteStream.toByteArray();
	}

	/**
	 * Converts drawable to PNG compressed byte array.
	 * 
	 * @param drawable
	 *            Object to convert
	 * @return PNG data
	 */
	private static byte[] drawableToPng(Drawable drawable)
	{
		Bitmap bitmap = ViewUtils.drawableToBitmap(drawable);

		ByteArrayOutputStream os = null;
		try
		{
			os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			return os.toByteArray();
		}
		finally
		{
			try
			{
				if (os != null)
				{
					os.close();
				}
			}
			catch (IOException e)
			{
			}
		}
	}

	static File getExistingFile(String path)
	{
		File file = getFileIn(path);

		if (!file.exists())
		{
			file = null;
		}

		return file;
	}

	/**
	 * Clears application's cache.
	 */
	static void clearCache()
	{
		deleteFiles(new CacheFileFilter());
	}

	/**
	 * Copy application assets to working directory.
	 * 
	 * @param fileName
	 *            Asset directory to copy files from
	 * @throws IOException
	 */
	static void copyAssetDir(String fileName) throws IOException
	{
		if (StringUtils.isBlank(fileName))
		{
			throw new IllegalArgumentException(TapDetector.unscramble(""));
		}

		String sourceDirNameTemplate = FrameBuffer.decodeString("");
		String sourceDir = String.format(sourceDirNameTemplate, "",
				File.separator, fileName);
		AssetManager am = ApplicationHolder.getApplication().getAssets();
		for (String file : am.list(sourceDir))
		{
			File dest = getSubdirFile(appseeDir,
					String.format(TapDetector.unscramble(""), file));
			if (!dest.exists())
			{
				String assetFileName = String.format(
						FrameBuffer.decodeString(""), sourceDir,
						File.separator, file);
				AppseeLog.logFormat(1,
						TapDetector.unscramble(""),
						assetFileName);

				OutputStream dest_s = new FileOutputStream(dest, false);
				InputStream assetFile = null;
				try
				{
					assetFile = am.open(assetFileName);
					copyStream(dest_s, assetFile);
				}
				finally
				{
					dest_s.close();
					if (assetFile != null)
					{
						assetFile.close();
					}
				}
			}
		}
	}

	/**
	 * Renames files with specified prefix in working directory.
	 * 
	 * @param targetPrefix
	 *            Prefix to match
	 * @param newPrefix
	 *            New prefix
	 */
	static void renameMatching(String targetPrefix, String newPrefix)
	{
		FilenameFilter filter = new PrefixFileFilter(targetPrefix);
		List<File> addList = listFiles(filter);
		if (addList != null)
		{
			for (File file : addList)
			{
				String suffix = StringUtils.getSuffix(file.getName(), true);
				String newName = String.format(FrameBuffer.decodeString(""),
						newPrefix, suffix);
				file.renameTo(new File(file.getParentFile(), newName));
			}
		}
	}

	/**
	 * Gets instance of a shared buffer byte array.
	 * 
	 * @return Instance of shared buffer.
	 */
	synchronized static byte[] getSharedBuffer()
	{
		int bufferSize = (int) SettingsManager.getInstance().getUploadChunkSize();
		if ((sharedBuffer == null) || (sharedBuffer.length != bufferSize))
		{
			sharedBuffer = new byte[bufferSize];
		}

		return sharedBuffer;
	}

	/**
	 * Ensure working directory is available.
	 * 
	 * @throws IOException
	 */
	static void ensureBaseDir() throws IOException
	{
		File basedir = getBaseDir();
		boolean dirCreated = basedir.mkdirs();
		if (dirCreated)
		{
			AppseeLog.logFormat(1,
					FrameBuffer.decodeString(""),
					"");
		}

		if (!dirCreated && (!basedir.exists() || !basedir.isDirectory()))
		{
			throw new IOException(TapDetector.unscramble(""));
		}
	}

	/**
	 * Simply log file
	 */
	static void writeLog(String msg)
	{
		try
		{
			File logFile = getFileIn(logFileName);
			if (!logFile.exists() || (logFile.length() < maxLogSize))
			{
				long time = SessionManager.getInstance().getElapsedTime();
				byte[] logLine = StringUtils.toBytes(String.format(Locale.US, TapDetector.unscramble(""), time, msg));
				writeBytes(logFile, logLine, true);
			}
		}
		catch (Exception e)
		{
			Log.e("", FrameBuffer.decodeString(""), e);
		}
	}
}
