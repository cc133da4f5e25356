package cn.com.valtedor.util;

import android.content.Context;

/**
 * Converts dip to pixels with the display density read when it is made.
 */
public class DensityUtil {
	/**
	 * Stays 1 until an instance is made; each new instance overwrites it.
	 */
	private static float density = 1;

	public DensityUtil(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(float dpValue) {
		// Rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
		return (int) (dpValue * density + 0.5f);
	}
}
