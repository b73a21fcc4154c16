/*
 * WebView with scroll bars, scroll-bar overlays and zoom turned off, JavaScript and wide viewport
 * turned on, and a transparent background so the host's colour shows behind the ad. It also
 * records whether it has been destroyed.
 */
package com.bridenia.sdk.ad.internal;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bridenia.sdk.ad.util.VersionCode;

/**
 * WebView with scrolling and zoom disabled and a transparent background.
 */
public class BaseWebView extends WebView
{
    /**
     * True once destroy() has run, unless setIsDestroyed resets it.
     */
    protected boolean mIsDestroyed;

    public BaseWebView(Context context) {
        super(context);

        enablePlugins(false);
        disableScrollingAndZoom();
		WebSettings settings = getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(false);
		setBackgroundColor(Color.TRANSPARENT);
    }

    protected void enablePlugins(boolean isEnabled) {
        if (VersionCode.currentApiLevel().isAtLeast(VersionCode.JELLY_BEAN_MR2)) {
            return;
        }
    }

    private void disableScrollingAndZoom() {
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);

        getSettings().setSupportZoom(false);
    }

    @Override
    public void destroy()
    {
        mIsDestroyed = true;
        // The flag is set before the platform teardown runs.
        super.destroy();
    }

    void setIsDestroyed(boolean isDestroyed)
    {
        mIsDestroyed = isDestroyed;
    }
}
