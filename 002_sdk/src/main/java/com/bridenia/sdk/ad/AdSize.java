/*
 * Describes ad slot sizes as a width, a height and a category type, and turns placeholder sizes
 * into concrete ones. A negative width or height marks an auto dimension: FULL_WIDTH is -1 and
 * AUTO_HEIGHT is -2. createAdSize replaces these with the screen width and a height band, or with
 * BANNER when no context is given. equals and hashCode use only w and h, so MMA_TAB_H60 and
 * IAB_BANNER, both 468x60, are equal even though their types differ.
 */
package com.bridenia.sdk.ad;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {

    // Full screen width
    public final static int FULL_WIDTH = -1;
    //Auto Height
    public final static int AUTO_HEIGHT = -2;
    //Default Height for Landscape Ad
    public final static int LANDSCAPE_AD_HEIGHT = 32;
    //Default Height for Portrait Ad
    public final static int PORTRAIT_AD_HEIGHT = 50;
    //Default Height for Large Ad
    public final static int LARGE_AD_HEIGHT = 90;

    //Usual Banner
    public static final int TYPE_USUAL = 1;

    //MMA Mobile
    public final static int TYPE_MMA_MOBILE = 2;

    //MMA Tablet
    public final static int TYPE_MMA_TABLET = 3;

    //MMA Interstitial
    public final static int TYPE_MMA_INTERSTITAL = 4;

    //IAB
    public final static int TYPE_IAB = 5;

    // Some common publisher banner dimensions.

    // Auto Size Banner defined ad size.
    public final static AdSize SMART_BANNER = new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT, TYPE_USUAL);

    // A 320x50 banner.
    public final static AdSize BANNER = new AdSize(320, 50, TYPE_USUAL);

    //MMA Ad size
    //MMA Mobile
    public final static AdSize MMA_MOB_H100 = new AdSize(640, 100, TYPE_MMA_MOBILE);
    public final static AdSize MMA_MOB_H75 = new AdSize(480, 75, TYPE_MMA_MOBILE);
    public final static AdSize MMA_MOB_H56 = new AdSize(360, 56, TYPE_MMA_MOBILE);
    public final static AdSize MMA_MOB_H38 = new AdSize(240, 38, TYPE_MMA_MOBILE);

    //MMA Tablet
    public final static AdSize MMA_TAB_H250 = new AdSize(320, 250, TYPE_MMA_TABLET);
    public final static AdSize MMA_TAB_H60 = new AdSize(468, 60, TYPE_MMA_TABLET);
    public final static AdSize MMA_TAB_H90 = new AdSize(728, 90, TYPE_MMA_TABLET);

    //MMA Interstitial
    public final static AdSize MMA_INTER_LARGE1 = new AdSize(600, 500, TYPE_MMA_INTERSTITAL);
    public final static AdSize MMA_INTER_LARGE2 = new AdSize(640, 640, TYPE_MMA_INTERSTITAL);
    public final static AdSize MMA_INTER_LARGE3 = new AdSize(640, 960, TYPE_MMA_INTERSTITAL);
    public final static AdSize MMA_INTER_RICH1 = new AdSize(320, 250, TYPE_MMA_INTERSTITAL);
    public final static AdSize MMA_INTER_RICH2 = new AdSize(320, 320, TYPE_MMA_INTERSTITAL);
    public final static AdSize MMA_INTER_RICH3 = new AdSize(320, 480, TYPE_MMA_INTERSTITAL);


    //IAB Ad size
    public final static AdSize IAB_MRECT = new AdSize(300, 250, TYPE_IAB);
    public final static AdSize IAB_BANNER = new AdSize(468, 60, TYPE_IAB);
    public final static AdSize IAB_LEADERBOARD = new AdSize(728, 90, TYPE_IAB);
    public final static AdSize IAB_WIDE_SKYSCRAPER = new AdSize(160, 600, TYPE_IAB);

    public final int w;
    public final int h;
    public int type;
    public boolean fullWidth = false;
    public boolean autoHeight = false;
    public boolean customAdSize = false;

    /**
     * Any negative dimension gets TYPE_USUAL and stays non-custom. Otherwise the size is marked
     * custom and keeps type 0, which matches no TYPE_ constant. For example, (300, 100) gives
     * custom with type 0, while (-1, 50) gives type 1 with fullWidth set.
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

    /**
     * Any negative value counts, not just -1 and -2. So (-5, 50) is auto, but it sets neither
     * fullWidth nor autoHeight, and createAdSize keeps the -5.
     */
    private boolean isAuto() {

        if (w < 0 || h < 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The flags come only from exact matches with FULL_WIDTH and AUTO_HEIGHT. customAdSize is
     * always false here, and the public constructor sets it afterwards.
     */
    private AdSize(int width, int height, int type) {
        this.w = width;
        this.h = height;
        this.type = type;

        this.fullWidth = (width == FULL_WIDTH);
        this.autoHeight = (height == AUTO_HEIGHT);

        this.customAdSize = false;
    }

    /**
     * A fixed size comes back as the same instance. An auto size with a null context falls back to
     * the 320x50 BANNER.
     */
    public static AdSize createAdSize(AdSize adSize, Context context) {
        if (context == null || !adSize.isAuto()) {
            if (adSize.isAuto()) {
                return AdSize.BANNER;
            } else {
                return adSize;
            }
        } else {
            int computedWidth = adSize.fullWidth ? screenWidth(context) : adSize.w;
            int computedHeight = adSize.autoHeight ? autoBannerHeight(context) : adSize.h;

            // Built from the computed, positive values, so this constructor leaves both flags
            // false. The next lines copy the source's flags back, so callers can still tell which
            // dimensions were automatic.
            AdSize autoSizedAd = new AdSize(computedWidth, computedHeight, adSize.type);
            autoSizedAd.autoHeight = adSize.autoHeight;
            autoSizedAd.fullWidth = adSize.fullWidth;
            autoSizedAd.customAdSize = adSize.customAdSize;
            return autoSizedAd;
        }
    }

    /**
     * Returns the width in physical pixels, with no density scaling.
     */
    private static int screenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (metrics.widthPixels);
    }

    private static int autoBannerHeight(Context context) {
        int autoHeight;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts the pixel height to dp, truncating. It then picks a band: up to 400 gives 32,
        // 401 to 720 gives 50, and above 720 gives 90. For example, 1920 px at density 3.0 is 640
        // dp, which gives 50.
        int height = (int) (metrics.heightPixels / metrics.density);
        if (height <= 400) {
            autoHeight = LANDSCAPE_AD_HEIGHT;
        } else {
            if (height <= 720) {
                autoHeight = PORTRAIT_AD_HEIGHT;
            } else {
                autoHeight = LARGE_AD_HEIGHT;
            }
        }
        return (autoHeight);
    }


    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AdSize)) {
            return false;
        }
        AdSize that = (AdSize) other;
        // Type and the auto and custom flags are ignored.
        return (this.w == that.w && this.h == that.h);
    }

    @Override
    public int hashCode() {
        // Since & binds tighter than |, this is (w << 16) | (h & 0xFFFF). For 320x50 it is
        // 320*65536 + 50 = 20971570, and equal sizes always hash equally.
        return Integer.valueOf(w).hashCode() << 16 | Integer.valueOf(h).hashCode()
                & 0xFFFF;
    }
}
