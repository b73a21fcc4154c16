/*
 * Banner ad view that adds nothing of its own and passes the activity, ad unit id and optional
 * size straight to AdView.
 */
package com.bridenia.sdk.ad.internal;

import android.app.Activity;

import com.bridenia.sdk.ad.AdSize;
import com.bridenia.sdk.ad.AdView;

public class BannerAdView extends AdView {

	public BannerAdView(Activity activity, String adUnitId) {
		super(activity, adUnitId);
	}

	public BannerAdView(Activity activity, String adUnitId,AdSize size) {
		super(activity, adUnitId,size);
	}
}
