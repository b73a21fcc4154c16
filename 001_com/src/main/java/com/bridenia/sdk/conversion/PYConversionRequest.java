/*
 * Holds the context and ad unit id, then starts ConversionConfigTask on a new thread.
 */
package com.bridenia.sdk.conversion;

import android.content.Context;

public class PYConversionRequest {

	Context context;

	String adUnitId;

	private String sdkVersion;

	public void initSDKVersion(Context context,String sdkVersion,String adUnitId){
		this.context = context;
		this.sdkVersion = sdkVersion;
		// A null id becomes empty so the config URL never contains "null".
		this.adUnitId = adUnitId == null ? "" : adUnitId;

		Thread initConfigThread = new Thread(new ConversionConfigTask(this));
		initConfigThread.start();
	}
}
