/*
 * Holds two process-wide switches and a debug helper that logs the device's available memory, the
 * heap in use (total minus free) and the maximum heap.
 */
package com.quarira.transkey;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class Global {

	public static boolean debug = false;

	// 0: the built-in CryptoEngine, 1: the CMVP_Wrapper module
	public static int useModule = 0;

	public static void memoryStatusPrint(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		Runtime rt = Runtime.getRuntime();
		Log.d("Global", "avail " + info.availMem + " heap " + (rt.totalMemory() - rt.freeMemory()) + "/" + rt.maxMemory());
	}

}
