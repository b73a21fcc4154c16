package com.bridenia.sdk.ad.open;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridenia.sdk.ad.a.f;
import com.bridenia.sdk.ad.internal.b;

public class AdView extends FrameLayout {

	/**
	 * 广告联盟Id
	 */
	public String adUnitid;

	/**
	 * 广告尺寸
	 */
	public AdSize size;

	public String type;

	/**
	 * 背景色
	 */
	public int bgColor;

	/**
	 * 内插屏和开屏中传递来的方法
	 */
	public AdsPinyouListener adsPinyouListener;

	/**
	 * 是否是开屏
	 */
	public boolean isBootScreen = false;

	/**
	 * 是否返回bitmap (内插屏)
	 */
	public boolean isReturnBitmap = false;

	/**
	 * 是否返回url (内插屏)
	 */
	public boolean isReturnCreativeUri = false;

	public int refreshTimeCell = 0;

	public boolean closeAd;

	public String CLICK_URL_UNESC;

	private b adCore;

	private Context context;
	
	public boolean noCloser=false;

	public AdView(Activity activity, String adUnitid) {
		this(activity, adUnitid, 0);
	}

	public AdView(Activity activity, String adUnitid, AdSize size) {
		this(activity, adUnitid, 0, size);
	}

	public AdView(Activity activity, String adUnitid, int color) {
		this(activity, adUnitid, color, AdSize.createAdSize(AdSize.SMART_BANNER, activity.getApplicationContext()));
	}

	/** 创建Banner */
	public AdView(Activity activity, String adUnitid, int color, AdSize size) {
		this(activity.getApplicationContext());

		try {
			this.adUnitid = adUnitid;
			this.bgColor = color;
			this.size = size;
			adCore = new b(context, this);

			closeAd = true;
			this.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

		} catch (Exception e) {
			f.b("Exception");
		}
	}

	public AdView(Context context) {
		super(context);
		this.context = context;
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		try {
			this.context = context;
			adCore = new b(context, this);

		} catch (Exception e) {
			f.b("Exception");
		}
	}

	public void setAdsPinyouListener(AdsPinyouListener paramAdsPinyouListener) {
		adsPinyouListener = paramAdsPinyouListener;
	}

	/** 若需要开启广告，则要调用这个方法 */
	public void loadAd() {
		try {
			adCore.d();

		} catch (Exception e) {
			f.b("Exception");
		}
	}

	public String getCreativeUri() {
		try {
			if (!isReturnCreativeUri)
				return null;
			return adCore.b();

		} catch (Exception e) {
			f.b("Exception");
		}
		return null;
	}

	public Bitmap getBitmap() {
		try {
			if (!isReturnBitmap)
				return null;
			return adCore.c();

		} catch (Exception e) {
			f.b("Exception");
		}
		return null;
	}

	public Bitmap getBootScreenDrawable() {
		try {
			if (!isBootScreen)
				return null;
			return adCore.c();

		} catch (Exception e) {
			f.b("Exception");
		}
		return null;
	}

	public String getLandPageUri() {
		try {
			if ((isBootScreen) || (isReturnBitmap) || (isReturnCreativeUri))
				return adCore.a();
			return null;

		} catch (Exception e) {
			f.b("Exception");
		}
		return null;
	}

	public void destroy() {

		if (adCore != null) {
			adCore.f();
		}

		if (context != null)
			context = null;

		refreshTimeCell = 0;
		adUnitid = null;
		adCore = null;
	}
}
