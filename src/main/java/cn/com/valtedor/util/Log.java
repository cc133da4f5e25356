package cn.com.valtedor.util;

/**
 * The app's log calls, handed on to android.util.Log.
 */
public class Log {

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	/**
	 * The int is logged as its decimal text.
	 */
	public static void i(String tag, int msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
