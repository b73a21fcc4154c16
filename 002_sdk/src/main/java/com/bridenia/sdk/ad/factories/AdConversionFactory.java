package com.bridenia.sdk.ad.factories;

import android.content.Context;

import com.bridenia.sdk.conversion.AdConversion;

public class AdConversionFactory {
	/**
	 * Both static methods delegate to this shared instance, so a subclass instance placed here
	 * changes what gets built.
	 */
	protected static AdConversionFactory instance = new AdConversionFactory();

	public static AdConversion createAdConversion(Context context, String paramA, AdConversion.ConversionType type) {
		// Without an id, null is passed on to AdConversion.
		return instance.innerCreate(context, paramA, type, null);
	}
	
	public static AdConversion createAdConversion(Context context, String paramA, AdConversion.ConversionType type, String id) {
		return instance.innerCreate(context, paramA, type, id);
	}

	protected AdConversion innerCreate(Context context, String paramA, AdConversion.ConversionType type, String id) {
		return new AdConversion(context, paramA, type, id);
	}
}
