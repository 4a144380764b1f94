/*
 * Info logging that tolerates null messages.
 */
package com.renvono.utils;

import android.util.Log;

public class Log2 {

	/** Log.i refuses a null message: a missing answer is logged as "null". */
	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
