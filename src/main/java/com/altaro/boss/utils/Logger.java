package com.altaro.boss.utils;

import android.util.Log;

/**
 * Debug log of the SQL statements and errors.
 */
public class Logger {

	public static void log(String tag, String msg) {
		Log.d(tag, msg == null ? "null" : msg);
	}
}
