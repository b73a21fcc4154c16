/*
 * Checks AdSize.createAdSize in the open package. SMART_BANNER becomes the screen width in dp,
 * with a height picked by screen height. Fixed sizes come back as the same object, and without a
 * Context SMART_BANNER falls back to BANNER.
 */
package com.bridenia.sdk.ad.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdSizeTest {
	@Test
	@Config(qualifiers = "w400dp-h600dp-xhdpi")
	public void smartBannerTakesTheScreenWidthInDp() {
		Application app = RuntimeEnvironment.getApplication();
		AdSize size = AdSize.createAdSize(AdSize.SMART_BANNER, app);
		assertEquals(400, size.w);
		assertEquals(AdSize.PORTRAIT_AD_HEIGHT, size.h);
		// A screen only 380 dp high gets the landscape height.
		RuntimeEnvironment.setQualifiers("w400dp-h380dp");
		assertEquals(AdSize.LANDSCAPE_AD_HEIGHT, AdSize.createAdSize(AdSize.SMART_BANNER, app).h);

		assertSame(AdSize.IAB_MRECT, AdSize.createAdSize(AdSize.IAB_MRECT, app));
		assertSame(AdSize.BANNER, AdSize.createAdSize(AdSize.SMART_BANNER, null));
	}
}
