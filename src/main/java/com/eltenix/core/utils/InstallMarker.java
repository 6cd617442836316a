/*
 * Detects whether the app is starting for the first time by using a marker file named
 * eltenix_android in the files directory. If the file is missing, the call writes "install" into
 * it and returns true. A call that finds the file reads its contents into the static installId.
 * After that, every call returns false without touching the disk.
 */
package com.eltenix.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class InstallMarker {

    private static String installId = null;

    private static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // The length is cast to int. The bytes are decoded with the platform default charset.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    // Returns true only when the marker file did not exist yet and was just created.
    public static synchronized boolean ensureInstallMarker(Context context)
    {
        if(installId == null)
        {
            File markerFile = new File(context.getFilesDir(), "eltenix_android");
            try {
                if(!markerFile.exists())
                {
                    createInstallFile(markerFile);
                    return true;
                }



                installId = readFile(markerFile);
            } catch (Exception e) {
                // I/O failures are rethrown unchecked, so callers need not declare IOException.
                throw new RuntimeException(e);
            }
        }

        return false;
    }


    private static void createInstallFile(File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        fos.write("install".getBytes());
        fos.close();
    }
}
