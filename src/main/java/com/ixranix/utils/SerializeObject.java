package com.ixranix.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns serializable objects into strings and back, and keeps such strings in private files.
 */
public class SerializeObject {

    /**
     * Serializes the object and encodes the bytes as Base64; null when it cannot be serialized.
     */
    public static String objectToString(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            Crashlytics.log(Log.DEBUG, "SerializeObject", "objectToString: exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reverses objectToString; null when the string holds no object.
     */
    public static Object stringToObject(String encoded) {
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            Crashlytics.log(Log.DEBUG, "SerializeObject", "stringToObject: exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes the data to the app's private file of that name, replacing it.
     */
    public static void WriteSettings(Context context, String data, String filename) {
        try {
            FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            out.write(data.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Crashlytics.log(Log.DEBUG, "SerializeObject", "WriteSettings: exception: " + e.getMessage());
        }
    }

    /**
     * Reads the app's private file of that name; null when it cannot be read.
     */
    public static String ReadSettings(Context context, String filename) {
        try {
            FileInputStream in = context.openFileInput(filename);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                data.write(buffer, 0, count);
            }
            in.close();
            return data.toString("UTF-8");
        } catch (Exception e) {
            Crashlytics.log(Log.DEBUG, "SerializeObject", "ReadSettings: exception: " + e.getMessage());
            return null;
        }
    }
}
