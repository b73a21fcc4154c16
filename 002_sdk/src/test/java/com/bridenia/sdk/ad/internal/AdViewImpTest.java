package com.bridenia.sdk.ad.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bridenia.sdk.ad.AdSize;
import com.bridenia.sdk.ad.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewImpTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AdViewImp imp = new AdViewImp(app,
			new AdView(Robolectric.buildActivity(Activity.class).get(), "unit1", AdSize.BANNER));

	private Intent click(String landingPage) {
		imp.landPageUri = landingPage;
		imp.clickListen.onClick(null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void theLandingPageSchemeChoosesTheAction() {
		Intent web = click("http://shop.example/");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://shop.example/", web.getDataString());
		assertEquals(Intent.ACTION_VIEW, click("https://shop.example/").getAction());
		assertEquals(Intent.ACTION_VIEW, click("geo:39.9,116.4").getAction());

		Intent call = click("tel:10086");
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:10086", call.getDataString());

		Intent sms = click("smsto:10086://hello");
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("hello", sms.getStringExtra("sms_body"));

		Intent mail = click("mailto:ads@shop.example");
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:ads@shop.example", mail.getDataString());
	}
}
