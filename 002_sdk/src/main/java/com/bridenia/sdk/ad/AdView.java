/*
 * A RelativeLayout that holds an ad unit id, refresh value, size and background color, and passes
 * loading to the AdViewImp it creates. Callbacks from that implementation, such as close,
 * browser-open and click, are forwarded to an optional AdsPinyouListener. The Activity
 * constructors use the application context and default to a SMART_BANNER resolved against the
 * screen. loadAd relies on adViewImp, which the Context-only constructor leaves unset and destroy
 * clears.
 */
package com.bridenia.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bridenia.sdk.ad.internal.AdViewImp;
import com.bridenia.sdk.ad.open.AdsPinyouListener;

public class AdView extends RelativeLayout {
	private Context context;
	private AdViewImp adViewImp;

	public String adUnitid;
	/**
	 * Passed to AdViewImp.loadAd. No constructor sets it, so it is 0 unless assigned.
	 */
	public int refreshTimeCell;
	public AdSize size;

	/**
	 * The full constructor sets this to true. OnAdClosed replaces it with the listener's answer.
	 */
	public boolean closeAd;
	private AdsPinyouListener adsPinyouListener;

	public AdView(Context context) {
		super(context);
		this.context = context;
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		adViewImp = new AdViewImp(context, this);
	}

	public AdView(Activity activity, String adUnitId) {
		// The ad size is resolved up front, so the view is created with concrete width and height
		// values.
		this(activity, adUnitId, 0, AdSize.createAdSize(AdSize.SMART_BANNER,
				activity.getApplicationContext()));
	}

	public AdView(Activity activity, String adUnitId, int bgColor) {
		this(activity, adUnitId, bgColor, AdSize.createAdSize(
				AdSize.SMART_BANNER, activity.getApplicationContext()));
	}

	/**
	 * Constructs an AdView object programmatically.
	 */
	public AdView(Activity activity, String adUnitId, int bgColor, AdSize size) {
		// The view is built on the application context, not on the Activity itself.
		this(activity.getApplicationContext());
		this.adUnitid = adUnitId;
		this.bgColor = bgColor;
		this.size = size;
		adViewImp = new AdViewImp(this.context, this);
		this.closeAd = true;
	}

	public void setAdsPinyouListener(AdsPinyouListener adsPinyouListener) {
		this.adsPinyouListener = adsPinyouListener;
	}

	public AdView(Activity activity, String adUnitId, AdSize size) {
		this(activity, adUnitId, 0, size);
	}

	public int bgColor;
	public String CLICK_URL_UNESC;
	public boolean noCloser;

	public void loadAd() {
		adViewImp.loadAd(this.adUnitid, this.refreshTimeCell);
	}

	public void OnAdClosed() {
		if (this.adsPinyouListener != null) {
			// Without a listener, closeAd keeps its previous value.
			this.closeAd = this.adsPinyouListener.onAdClosed();
		}
	}

	/**
	 * Without a listener the answer is false, so the browser opens the url.
	 */
	public boolean openAdInbrowser(String url) {
		return this.adsPinyouListener != null && this.adsPinyouListener.onAdOpenInBrowser(url);
	}

	public void onAdClicked() {
		if (this.adsPinyouListener != null) {
			this.adsPinyouListener.onAdClicked();
		}
	}

	/**
	 * Releases the implementation and clears the context, unit id and refresh value. The size,
	 * color and listener are kept.
	 */
	public void destroy() {
		if (this.adViewImp != null)
			this.adViewImp.destroy();
		if (this.context != null)
			this.context = null;
		this.refreshTimeCell = 0;
		this.adUnitid = null;
		this.adViewImp = null;
	}
}
