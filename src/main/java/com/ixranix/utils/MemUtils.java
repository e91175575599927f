/*
 * Logs device and process memory figures to Crashlytics at debug level. printAvailableMem reads
 * system-wide available memory and the per-app memory classes from ActivityManager. It then reads
 * heap totals through the three Runtime-based getters, which can also be called on their own. Any
 * exception during logging is reported to Crashlytics rather than thrown.
 */
package com.ixranix.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Memory utility methods
 */

public class MemUtils {
	private static final String TAG = "MemUtils";
	
	public static void printAvailableMem(Context context) {
		try {
			ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actManager.getMemoryInfo(memInfo);
			// Byte counts are integer-divided by 1024*1024, so values are truncated to whole
			// megabytes: 1,572,863 bytes logs as 1.
			long availMemory = memInfo.availMem / (1024*1024);
			Crashlytics.log(Log.DEBUG, TAG, "printAvailableMem: Phone Available Memory: " + availMemory);

			// getLargeMemoryClass exists only from Honeycomb on, so it is called only behind this
			// check. Memory class values are already in megabytes, so they are not divided.
			if (ApiUtils.isCompatWith(Build.VERSION_CODES.HONEYCOMB)) {
				int memoryClass = actManager.getLargeMemoryClass();
				Crashlytics.log(Log.DEBUG, TAG, "printAvailableMem: Large Program Memory: " + memoryClass);
			}

			int memoryClassSmall = actManager.getMemoryClass();
			Crashlytics.log(Log.DEBUG, TAG, "printAvailableMem: Program Memory: " + memoryClassSmall);

			long programTotalMemory = getTotalMemorySize() / (1024 * 1024);
			Crashlytics.log(Log.DEBUG, TAG, "printAvailableMem: Program Total Memory: " + programTotalMemory);

			long programFreeMemory = getFreeMemorySize()  / (1024 * 1024);
			Crashlytics.log(Log.DEBUG, TAG, "printAvailableMem: Program FreeMemory: " + programFreeMemory);

			long currentMemUsed = getUsedMemorySize() / (1024 * 1024);
			Crashlytics.log(Log.DEBUG, TAG, "printAvailableMem: Program Used Memory: " + currentMemUsed);
		} catch (Exception e) {
			Crashlytics.log(Log.DEBUG, TAG, "printAvailableMem: exception");
			Crashlytics.logException(e);
		}
	}
	
    /**
     * Returns the memory used by the current app's process
     * @return the used memory, -1 on error
     */
    public static long getUsedMemorySize() {

        // The -1 defaults survive only if Runtime throws, marking an error.
        long freeSize = -1L;
        long totalSize = -1L;
        long usedSize = -1L;
        try {
            Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
            totalSize = info.totalMemory();
            // Total and free are read one after the other, so the difference is only a snapshot of
            // heap in use.
            usedSize = totalSize - freeSize;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return usedSize;
    }

    /**
     * Returns the total memory allocated for the current app's process
     * @return the total memory
     */
    public static long getTotalMemorySize() {
        // Unlike getUsedMemorySize, the error fallback here is 0 rather than -1.
        long totalSize = 0;
        try {
            Runtime info = Runtime.getRuntime();
            totalSize = info.totalMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSize;
    }

    /**
     * Returns the free memory for the current app's process
     * @return the free memory
     */
    public static long getFreeMemorySize() {
        long freeSize = 0;
        try {
            Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return freeSize;
    }	

}
