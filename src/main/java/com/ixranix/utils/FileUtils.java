package com.ixranix.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * File helpers: the pictures folder, uris for other apps and the installation id.
 */
public class FileUtils {

    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Creates a new empty file in the folder under the public Pictures directory, the folder the
     * gallery lists. Without a name, the file is named after the current time; an existing name
     * gets a counter.
     */
    public static File getOutputMediaFile(String folder, String fileName) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir.getPath());
        }
        String name = fileName != null ? fileName
                : "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
        for (int i = 1; !file.createNewFile(); i++) {
            file = new File(dir, name.substring(0, dot) + "_" + i + name.substring(dot));
        }
        return file;
    }

    /**
     * The uri by which another app reads or writes the file: from Android 7, which refuses plain
     * file uris in intents, the app's file provider; before it, the file uri.
     */
    public static Uri getSharedUri(Context context, File file) {
        return ApiUtils.isCompatWith(Build.VERSION_CODES.N)
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
    }

    /**
     * A random id made on the first call and kept in a private file afterwards.
     */
    public static synchronized String getInstallationId(Context context) throws IOException {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        if (!installation.exists()) {
            FileOutputStream out = new FileOutputStream(installation);
            out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
            out.close();
        }
        RandomAccessFile in = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) in.length()];
        in.readFully(bytes);
        in.close();
        return new String(bytes, "UTF-8");
    }
}
