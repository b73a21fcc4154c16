/*
 * Creates AdConversion objects through one shared static instance. Both static methods route
 * through innerCreate, which is protected like the instance field, so a subclass or same-package
 * code can change how conversions are built.
 */
package com.bridenia.sdk.ad.factories;

import android.content.Context;

import com.bridenia.sdk.conversion.AdConversion;

public class AdConversionFactory {
	protected static AdConversionFactory instance = new AdConversionFactory();

	public static AdConversion createAdConversion(Context context, String conversionId, AdConversion.ConversionType type) {
		// Without a strategy flag, null is passed on to AdConversion.
		return instance.innerCreate(context, conversionId, type, null);
	}
	
	public static AdConversion createAdConversion(Context context, String conversionId, AdConversion.ConversionType type, String strategyFlag) {
		return instance.innerCreate(context, conversionId, type, strategyFlag);
	}

	protected AdConversion innerCreate(Context context, String conversionId, AdConversion.ConversionType type, String strategyFlag) {
		return new AdConversion(context, conversionId, type, strategyFlag);
	}
}
