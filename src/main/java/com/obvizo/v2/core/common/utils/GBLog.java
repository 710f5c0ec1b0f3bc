/*
 * Passes info and warning messages unchanged to android.util.Log.
 */
package com.obvizo.v2.core.common.utils;

import android.util.Log;

public class GBLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
