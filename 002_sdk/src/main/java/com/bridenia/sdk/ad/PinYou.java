package com.bridenia.sdk.ad;

/**
 * Holds only the public SDK version constant.
 */
public class PinYou {

	// Public SDK version constant.
	public final static String SDK_VERSION = "1.0.1";
}
