package com.bridenia.sdk.ad.open;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {

	public static final int FULL_WIDTH = -1;

	/** 自适应高度 */
	public static final int AUTO_HEIGHT = -2;

	/** 横屏广告高度 */
	public static final int LANDSCAPE_AD_HEIGHT = 32;

	/** 竖向高度 */
	public static final int PORTRAIT_AD_HEIGHT = 50;

	/** 大广告高度 */
	public static final int LARGE_AD_HEIGHT = 90;

	public static final int TYPE_USUAL = 1;

	public static final int TYPE_MMA_MOBILE = 2;

	public static final int TYPE_MMA_TABLET = 3;

	public static final int TYPE_MMA_INTERSTITAL = 4;

	public static final int TYPE_IAB = 5;

	/** 智能Banner，宽度满屏，高度按屏幕动态调整 */
	public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT, TYPE_USUAL);

	/** 普通Banner 大小320X50 dp */
	public static final AdSize BANNER = new AdSize(320, 50, TYPE_USUAL);

	/** MMA 640X100 */
	public static final AdSize MMA_MOB_H100 = new AdSize(640, 100, TYPE_MMA_MOBILE);

	/** MMA 480X75 */
	public static final AdSize MMA_MOB_H75 = new AdSize(480, 75, TYPE_MMA_MOBILE);

	/** MMA 360X56 */
	public static final AdSize MMA_MOB_H56 = new AdSize(360, 56, TYPE_MMA_MOBILE);

	/** MMA 240X38 */
	public static final AdSize MMA_MOB_H38 = new AdSize(240, 38, TYPE_MMA_MOBILE);

	/** MMA tablet 320X250 */
	public static final AdSize MMA_TAB_H250 = new AdSize(320, 250, TYPE_MMA_TABLET);

	/** MMA tablet 468X60 */
	public static final AdSize MMA_TAB_H60 = new AdSize(468, 60, TYPE_MMA_TABLET);

	/** MMA tablet 728X90 */
	public static final AdSize MMA_TAB_H90 = new AdSize(728, 90, TYPE_MMA_TABLET);

	/** MMA 大幅插屏广告 600X500 */
	public static final AdSize MMA_INTER_LARGE1 = new AdSize(600, 500, TYPE_MMA_INTERSTITAL);

	/** MMA 大幅插屏广告 640X640*/
	public static final AdSize MMA_INTER_LARGE2 = new AdSize(640, 640, TYPE_MMA_INTERSTITAL);
	
	/** MMA 大幅插屏广告 640X960*/
	public static final AdSize MMA_INTER_LARGE3 = new AdSize(640, 960, TYPE_MMA_INTERSTITAL);
	
	/** MMA 多媒体丰富插屏广告 320X250 */
	public static final AdSize MMA_INTER_RICH1 = new AdSize(320, 250, TYPE_MMA_INTERSTITAL);
	
	/** MMA 多媒体丰富插屏广告 320X320 */
	public static final AdSize MMA_INTER_RICH2 = new AdSize(320, 320, TYPE_MMA_INTERSTITAL);
	
	/** MMA 多媒体丰富插屏广告 320X480 */
	public static final AdSize MMA_INTER_RICH3 = new AdSize(320, 480, TYPE_MMA_INTERSTITAL);
	
	/** IAB MRect 300X250 */
	public static final AdSize IAB_MRECT = new AdSize(300, 250, TYPE_IAB);
	
	/** IAB H60 468X60 */
	public static final AdSize IAB_BANNER = new AdSize(468, 60, TYPE_IAB);
	
	/** IAB H90 728X90 */
	public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90, TYPE_IAB);

	/** IAB  160X600 */
	public static final AdSize IAB_WIDE_SKYSCRAPER = new AdSize(160, 600, TYPE_IAB);

	/** 广告类型，见TYPE_常量，自定义尺寸为0 */
	public int type;

	/** 广告的宽度 dp */
	public final int w;

	/** 广告的高度 dp */
	public final int h;

	/** 满屏宽度 */
	public boolean fullWidth = false;

	/** 自适应高度 */
	public boolean autoHeight = false;
	
	/** 自定义尺寸 */
	public boolean customAdSize = false;

	private boolean isAuto()
	{
		if ((this.w >= 0) && (this.h >= 0)) {
			return false;
		}
		return true;
	}

	/**
	 * Constructs a new {@code AdSize} with the given width and height in
	 * density-independent pixels.
	 * 
	 * @param width
	 *            the width in dp
	 * @param height
	 *            the height in dp
	 */
	public AdSize(int width, int height) {
		this(width, height, 0);
		if (isAuto()) {
			this.customAdSize = false;
			this.type = TYPE_USUAL;
		} else {
			this.customAdSize = true;
		}
	}
	
	private AdSize(int width, int height, int type)
	{
		this.w = width;
		this.h = height;
		this.type = type;
		this.fullWidth =(width == FULL_WIDTH);
		this.autoHeight =(height == AUTO_HEIGHT);
		this.customAdSize = false;
	}

	/** 动态调整尺寸 */
	public static AdSize createAdSize(AdSize adSize, Context paramContext)
	{

		if (paramContext != null && adSize.isAuto()) {
			int width = adSize.fullWidth ? getScreenWidth(paramContext) : adSize.w;
			int height = adSize.autoHeight ? getAutoHeight(paramContext) : adSize.h;
			AdSize size = new AdSize(width, height, adSize.type);
			size.autoHeight = adSize.autoHeight;
			size.fullWidth = adSize.fullWidth;
			size.customAdSize = adSize.customAdSize;
			return size;
		} else {
			return adSize.isAuto() ? BANNER : adSize;
		}
	}

	/** 获取屏幕宽度 */
	private static int getScreenWidth(Context context)
	{
		DisplayMetrics localDisplayMetrics = context.getResources().getDisplayMetrics();
		int pixelsWidth = localDisplayMetrics.widthPixels;
		return (int) (pixelsWidth / localDisplayMetrics.density);
	}

	/** 按屏幕高度选取自适应高度 */
	private static int getAutoHeight(Context context)
	{
		DisplayMetrics localDisplayMetrics = context.getResources().getDisplayMetrics();
		int dpHeight = (int) (localDisplayMetrics.heightPixels / localDisplayMetrics.density);
		
		if(dpHeight<=400){
			return  LANDSCAPE_AD_HEIGHT;
		} else if (dpHeight <= 720) {
			return PORTRAIT_AD_HEIGHT;
		} else {
			return LARGE_AD_HEIGHT;
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof AdSize)) {
			return false;
		}
		AdSize localAdSize = (AdSize) o;
		if ((this.w == localAdSize.w) && (this.h == localAdSize.h)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return Integer.valueOf(w).hashCode() << 16 | Integer.valueOf(h).hashCode() & 0xFFFF;
	}
}
