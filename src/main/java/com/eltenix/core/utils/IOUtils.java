/*
 * Saves and loads Java-serialized objects and strings in the app's private files directory.
 * Storage files are named fileName plus VERSION_STORAGE. When isUserData is set they go in a
 * subfolder named by the application key, otherwise in the files root. loadStorage always checks
 * the root first and only then the keyed path. saveStorage writes to the one path that isUserData
 * selects. If a stored object is missing, empty, unreadable or of another class, loadStorage
 * returns a new instance built through a public no-arg constructor. Plain strings use
 * openFileOutput names with no suffix.
 */
package com.eltenix.core.utils;

import android.content.Context;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.UserData;
import com.eltenix.core.utils.log.CoreLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class IOUtils {
    public static final String TAG = IOUtils.class.getSimpleName();
    /**
     * Appended to every storage file name. For example, a fileName of "user" is stored on disk as
     * "user1".
     */
    public static final String VERSION_STORAGE = "1";

    /**
     * Maps a 4-bit value 0..15 to its lowercase hex digit.
     */
    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * Integer.parseInt with radix 16 accepts either letter case. Eight digits above 7fffffff
     * exceed the int range and throw NumberFormatException.
     */
    private static int parseHex(String str) {
        return Integer.parseInt(str.toUpperCase(Locale.getDefault()), 16);
    }

    /**
     * Invoke the constructor of the given class type.
     * 
     * @param type
     *            Specific type which need to instantiate.
     * @param <T>
     *            Class type parameter.
     * @return Instance of the given class type.
     */
    private static <T> T createInstance(Class<T> type) {
        CoreLog.d("ElteNix", "Create new " + type.getName());
        try {
            // getConstructor finds only a public no-arg constructor. Any reflective failure is
            // logged and null is returned, so loadStorage can also return null.
            final Constructor<T> constructor = type.getConstructor();
            return constructor.newInstance();
        }
        catch (InstantiationException e) {
            CoreLog.e("ElteNix", "", e);
        }
        catch (IllegalAccessException e) {
            CoreLog.e("ElteNix", "", e);
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String byteToHex(byte bt) {
        // The shift promotes the byte to an int with sign extension, so the mask is needed to keep
        // only the high nibble. For example, byte -1 gives 0xffffffff >>> 4 & 0x0f = 15, then low
        // nibble 15, which makes "ff".
        return HEX_DIGITS[bt >>> 4 & 0x0f] + HEX_DIGITS[bt & 0x0f];
    }

    private static String bytesToHex(byte[] bt) {
        // Null or empty input gives an empty string. Every byte adds exactly two characters, so
        // the capacity of 2 * length is exact.
        if ((bt == null) || (bt.length == 0)) return "";
        final StringBuilder sb = new StringBuilder(2 * bt.length);

        // loop through each byte
        for (int i = 0; i < bt.length; i++)
            // convert byte to hex and add to the string builder
            sb.append(byteToHex(bt[i]));

        return sb.toString();
    }

    /**
     * Deletes local file if exists
     * @param context Application context
     * @param fileName Only name of the file
     * @return True/false - deleted/failed.
     */
    public static synchronized boolean deleteStorage(Context context, String fileName) {
        String appFolder = context.getFilesDir().getAbsolutePath();
        String appDir = SDKClient.getInstance().getApplicationKey();
        File file = new File(appFolder + File.separator + fileName + IOUtils.VERSION_STORAGE);
        // The keyed folder is checked only when no root file exists. If both files exist, one call
        // removes only the root one. The result is false when neither file exists or delete fails.
        if(!file.exists()) {
            CoreLog.d("ElteNix", "Old storage not found, try delete new...");
            file = new File(appFolder + File.separator + appDir + File.separator + fileName + IOUtils.VERSION_STORAGE);
        }
        return file.exists() && file.delete();
    }

    public static synchronized boolean deleteString(Context context, String fileName) {
        // Resolves the same path openFileOutput uses, with no VERSION_STORAGE suffix, so it pairs
        // with saveString.
        File f = context.getFileStreamPath(fileName);
        return f.delete();
    }

    public static boolean isStorageExist(Context context, String fileName) {
        String file = fileName + VERSION_STORAGE;
        // Checks only the files root, never the application-key subfolder.
        File f = new File(context.getFilesDir().getAbsolutePath() + File.separator + file);
        return f.exists();
    }

    public static synchronized UserData loadDataStorage(Context context) {
        // Loaded with isUserData false, so only the root path is used.
        UserData loaded = loadStorage(context, UserData.class, UserData.TAG, false);
        if (loaded.getLevel() == 1) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(new File(context.getFilesDir().getAbsolutePath() + File.separator + "b" + IOUtils.VERSION_STORAGE));
                // The buffer is sized from available() once, before any read.
                byte[] buffer = new byte[in.available()];
                int read = 0;
                // Each pass reads into the same buffer. When read returns -1, the buffer still
                // holds the last bytes, so the final pass parses the same data again. Any
                // exception leaves the level that was already set.
                while (read != -1) {
                    read = in.read(buffer);
                    String hex = bytesToHex(buffer);

                    // The 8 hex digits following the "7870" marker hold the level value.
                    int index = hex.indexOf("7870") + 4;
                    hex = hex.substring(index, index + 8);
                    // For example, hex text "...78700000000a..." gives the substring "0000000a",
                    // which parses to level 10.
                    int lvl = parseHex(hex);

                    loaded.setLevel(lvl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

        }
        return loaded ;
    }

    /**
     * Loads an specific object from the given file name of the internal storage.
     * 
     * @param context
     *            Application's context.
     * @param type
     *            Specific type which need to deserialize.
     * @param fileName
     *            Name of a file form which want to load data.
     * @param <T>
     *            Class type parameter.
     * @return Instance of the given object.
     */
    public static synchronized <T> T loadStorage(Context context, Class<T> type, String fileName, boolean isUserData) {
        CoreLog.d("ElteNix", "Start load " + fileName);
        FileInputStream in = null;
        Object stored = null;
        try {
            String appFolder = context.getFilesDir().getAbsolutePath();
            // First try to load the storage from the old location.
            File file = new File(appFolder + File.separator + fileName + IOUtils.VERSION_STORAGE);
            if(file.exists()) {
                in = new FileInputStream(file);
            } else {
                File appFilesFolder = new File(appFolder + File.separator + (isUserData ? SDKClient.getInstance().getApplicationKey() + File.separator : ""));
                // The subfolder is created so that createNewFile below can succeed.
                appFilesFolder.mkdirs();
                // If not found, try to load storage from the new location.
                File outFile = new File(appFolder + File.separator + (isUserData ? SDKClient.getInstance().getApplicationKey() + File.separator : "") + fileName + IOUtils.VERSION_STORAGE);
                if(!outFile.exists())
                    outFile.createNewFile();
                else
                    in = new FileInputStream(outFile);

                if(in == null)//Storage not exists in both locations
                    return createInstance(type);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return createInstance(type);
        } catch (Exception e) {
            e.printStackTrace();
            return createInstance(type);
        }

        ObjectInputStream si = null;
        try {
            // A zero-length file skips deserialization and leaves stored null, which yields a new
            // instance.
            if (in.available() > 0) {
                si = new ObjectInputStream(in);
                stored = si.readObject();
            }
        }
        catch (Exception e) {
            // Read errors are only logged. The file stays untouched and the caller gets a new
            // instance.
            CoreLog.e("ElteNix", e.toString());
        }
        finally {
            try {
                if (si != null)
                    si.close();
                in.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                CoreLog.e(TAG, "", e);
            }
        }
        if(stored == null)
            return createInstance(type);
        else
            try {
                // A stored object of another class makes cast throw, and a new instance is
                // returned instead of the error.
                return type.cast(stored);
            } catch (ClassCastException e) {
                return createInstance(type);
            }
    }

    public static synchronized String loadString(Context context, String fileName) {
        File file = context.getFileStreamPath(fileName);
        return loadString(file);
    }

    /**
     * Returns the stored String. It returns null if the file is missing, unreadable or holds an
     * object that is not a String.
     */
    public static synchronized String loadString(File file) {
        InputStream fis = null;
        ObjectInputStream is = null;
        try {
            fis = new FileInputStream(file);
            is = new ObjectInputStream(fis);
            Object value = is.readObject() ;
            if (value != null && value instanceof String)
            {
                return (String) value ;
            }
        } catch (FileNotFoundException e) {
            CoreLog.e("ElteNix", "Couldn't open "+file.getName());
        } catch (StreamCorruptedException e) {
            CoreLog.e("ElteNix", "StreamCorruptedException");
        } catch (IOException e) {
            CoreLog.e("ElteNix", "IOException while reading");
        } catch (ClassNotFoundException e) {
            CoreLog.e("ElteNix", "ClassNotFoundException");
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                CoreLog.e("ElteNix", "IOException while cleaning up", e);
            }
        }

        return null;
    }

    /**
     * Saves object to the file for the given name in to the internal storage.
     * 
     * @param context
     *            Application's context.
     * @param object
     *            An object which need to serialize.
     * @param fileName
     *            Name of file where to store data.
     * @return True if success, false otherwise.
     */
    public static synchronized boolean saveStorage(Context context, Object object, String fileName, boolean isUserData) {
        CoreLog.d("ElteNix", "Start save " + fileName);
        boolean result = true;
        // A null object returns false without touching the disk.
        if (object == null) {
            CoreLog.d("ElteNix", fileName + ": nothing to save");
            result = false;
        }
        else {
            File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + (isUserData ? SDKClient.getInstance().getApplicationKey() + File.separator : "") + fileName + IOUtils.VERSION_STORAGE);
            File appFolder = new File(context.getFilesDir().getAbsolutePath() + File.separator + (isUserData ? SDKClient.getInstance().getApplicationKey() + File.separator : ""));
            // Creates the key folder so the output file can be created inside it.
            appFolder.mkdirs();
            FileOutputStream fos = null;
            try {
                // Opening truncates any existing file, so its earlier contents are gone even if
                // writeObject then fails.
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            ObjectOutputStream os = null;
            try {
                os = new ObjectOutputStream(fos);
                os.writeObject(object);
                // reset clears the stream's record of objects already written.
                os.reset();
            } catch (IOException e) {
                result = false;
                e.printStackTrace();
            }
            finally {
                if(fos != null)
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if(os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    public static synchronized void saveString(Context context, String fileName, String str) {
        OutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name. The String is serialized so
            // that loadString can read it back with readObject.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(str);
        } catch (IOException e) {
            CoreLog.e("ElteNix", "Couldn't open " + fileName + IOUtils.VERSION_STORAGE + " for writing");
            e.printStackTrace();
        } finally {
            try {
                if (os != null)
                    os.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                CoreLog.e("ElteNix", "IOException while cleaning up");
                e.printStackTrace();
            }
        }
    }
}
