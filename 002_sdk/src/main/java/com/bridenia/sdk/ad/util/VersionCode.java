/*
 * Wraps an API level so the running level can be compared with a named one, as in
 * currentApiLevel().isAtLeast(JELLY_BEAN_MR2).
 */
package com.bridenia.sdk.ad.util;

import android.os.Build;

/**
 * An Android API level.
 */
public class VersionCode {
	public static final VersionCode JELLY_BEAN_MR2 = new VersionCode(Build.VERSION_CODES.JELLY_BEAN_MR2);

	private final int apiLevel;

	private VersionCode(int apiLevel) {
		this.apiLevel = apiLevel;
	}

	public static VersionCode currentApiLevel() {
		return new VersionCode(Build.VERSION.SDK_INT);
	}

	public boolean isAtLeast(VersionCode other) {
		// The comparison is inclusive, so equal levels count as at least.
		return apiLevel >= other.apiLevel;
	}
}
