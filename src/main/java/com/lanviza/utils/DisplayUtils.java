/*
 * Gives overlay views distinct ids and converts dp to pixels.
 */
package com.lanviza.utils;

import android.content.Context;

public class DisplayUtils {

	private static int lastOverlayId = 0x4c560000;

	/**
	 * A new id for each overlay view.
	 */
	public static synchronized int nextOverlayId() {
		return ++lastOverlayId;
	}

	/**
	 * E.g. 8 dp at density 1.5 gives 12 px.
	 */
	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
