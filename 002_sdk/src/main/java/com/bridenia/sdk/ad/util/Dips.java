/*
 * Converts dp values to whole pixel counts.
 */
package com.bridenia.sdk.ad.util;

import android.content.Context;

public class Dips {
	/**
	 * Density-independent pixels to whole screen pixels, rounded.
	 */
	public static int asIntPixels(Context context, float dips) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the value: 5 dp at density 1.5 gives 7.5 + 0.5, so
		// 8.
		return (int) (dips * density + 0.5f);
	}
}
