// Stand-in for Vitamio's Log (not served by any registry): logs through android.util.Log.
package io.vov.vitamio.utils;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
