package com.jaldetor.lib.util;

import android.util.Log;

/**
 * Writes a message to android.util.Log when its switch is on. Levels: 0 error, 1 warning,
 * 2 info, 3 debug, 4 verbose.
 */
public class LogUtil {

	public static void log(int level, boolean enabled, String tag, String msg) {
		if (!enabled) {
			return;
		}
		switch (level) {
			case 0:
				Log.e(tag, msg);
				break;
			case 1:
				Log.w(tag, msg);
				break;
			case 2:
				Log.i(tag, msg);
				break;
			case 3:
				Log.d(tag, msg);
				break;
			default:
				Log.v(tag, msg);
				break;
		}
	}
}
