/*
 * Checks AdSize.createAdSize in the ad package. A SMART_BANNER becomes full width in pixels, with
 * its height chosen by screen height. Fixed sizes come back as the same object, an auto size
 * without a Context falls back to BANNER, and custom sizes carry their flags and type.
 */
package com.bridenia.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdSizeTest {
	private AdSize smartBanner() {
		return AdSize.createAdSize(AdSize.SMART_BANNER, RuntimeEnvironment.getApplication());
	}

	@Test
	@Config(qualifiers = "w400dp-h600dp-xhdpi")
	public void smartBannerTakesTheScreenWidthInPixelsAndAHeightByScreenHeight() {
		AdSize size = smartBanner();
		// 400 dp at xhdpi, a density of 2, gives 800 pixels; the open package's AdSize keeps dp
		// instead.
		assertEquals(800, size.w);
		assertEquals(AdSize.PORTRAIT_AD_HEIGHT, size.h);
		assertTrue(size.fullWidth && size.autoHeight);

		RuntimeEnvironment.setQualifiers("w400dp-h380dp");
		// A 380 dp high screen gets the landscape height, and a 900 dp high screen gets the large
		// height.
		assertEquals(AdSize.LANDSCAPE_AD_HEIGHT, smartBanner().h);
		RuntimeEnvironment.setQualifiers("w400dp-h900dp");
		assertEquals(AdSize.LARGE_AD_HEIGHT, smartBanner().h);
	}

	@Test
	public void fixedSizesStayAndAutoSizesWithoutContextAreBanners() {
		Context context = RuntimeEnvironment.getApplication();
		assertSame(AdSize.IAB_MRECT, AdSize.createAdSize(AdSize.IAB_MRECT, context));
		assertSame(AdSize.BANNER, AdSize.createAdSize(AdSize.SMART_BANNER, null));

		AdSize custom = new AdSize(300, 100);
		assertTrue(custom.customAdSize);
		// A fully given custom size has type 0, while an AUTO_HEIGHT size is TYPE_USUAL and keeps
		// its 300 width when resolved.
		assertEquals(0, custom.type);
		AdSize auto = new AdSize(300, AdSize.AUTO_HEIGHT);
		assertEquals(AdSize.TYPE_USUAL, auto.type);
		assertEquals(300, AdSize.createAdSize(auto, context).w);
	}
}
