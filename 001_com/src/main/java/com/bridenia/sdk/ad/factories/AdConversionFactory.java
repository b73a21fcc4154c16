/*
 * Creates AdConversion objects through static methods that forward to a single shared instance.
 * Its protected innerCreate is the one place a conversion is built, so a subclass can override it
 * and be installed in instance.
 */
package com.bridenia.sdk.ad.factories;

import android.content.Context;

import com.bridenia.sdk.ad.open.AdConversion;
import com.bridenia.sdk.ad.open.AdConversion.ConversionType;

public class AdConversionFactory {

	/**
	 * Both static methods go through this object; replacing it changes what every later call
	 * returns.
	 */
	protected static AdConversionFactory instance = new AdConversionFactory();
	
	public static AdConversion createAdConversion(Context context, String advertiser_id, ConversionType type){
		return instance.innerCreate(context, advertiser_id, type, null);
	}
	
	public static AdConversion createAdConversion(Context context, String advertiser_id, ConversionType type, String strategyFlag){
		return instance.innerCreate(context, advertiser_id, type, strategyFlag);
	}
	
	/**
	 * A null strategyFlag means the three-argument overload was used.
	 */
	protected AdConversion innerCreate(Context context, String advertiser_id, ConversionType type, String strategyFlag){
		return new AdConversion(context, advertiser_id, type, strategyFlag);
	}
}
