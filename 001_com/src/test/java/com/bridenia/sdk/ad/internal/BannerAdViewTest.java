package com.bridenia.sdk.ad.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bridenia.sdk.ad.AdSize;
import com.bridenia.sdk.ad.AdViewTest.Listener;
import com.bridenia.sdk.ad.StandInTest;
import com.bridenia.sdk.ad.open.AdConversion;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BannerAdViewTest extends StandInTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();

	@Test
	public void aBannerLoadsThroughThisPartsNetTool() throws Exception {
		// Stubs a device id so the bid's device_id field can be checked against a fixed expected
		// string.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("123456789012345");
		BannerAdView av = new BannerAdView(activity, "unit1", AdSize.BANNER);
		av.loadAd();
		// Three children mean the ad is on screen; pumpUntil runs the main looper until then or
		// gives up after about 5 s.
		assertTrue(pumpUntil(() -> av.getChildCount() == 3));

		// A banner posts its bid to /pyfixed, and /fixed, which AdView uses, receives nothing.
		assertEquals(0, server.received("/fixed").size());
		JSONObject bid = new JSONObject(server.received("/pyfixed").get(0).body());
		assertEquals("unit1", bid.getJSONObject("adunit").getString("id"));
		assertTrue(bid.getJSONObject("device").getInt("screen_width") > 0);
		assertEquals("58b9b9268acaef64ac6a80b0543357e6", bid.getJSONObject("device").getString("device_id"));
		assertEquals(2, server.received("/track").size());
		assertTrue(av.getChildAt(0) instanceof ImageView);

		// an ad without tracking urls is shown too
		server.tracking = false;
		BannerAdView untracked = new BannerAdView(activity, "unit2", AdSize.BANNER);
		untracked.loadAd();
		assertTrue(pumpUntil(() -> untracked.getChildCount() == 3));
	}

	@Test
	public void whenTheConfigSaysSoAnHtmlLinkGoesToTheListener() throws Exception {
		// A config value of 0 makes the view pass links to the listener; the AdConversion below
		// fetches and stores that config.
		server.openInSafari = 0;
		Application app = RuntimeEnvironment.getApplication();
		new AdConversion(app, "adv1", AdConversion.ConversionType.FirstRun, null);
		// Waits until the config is written to py_pref, so the banner created next reads it.
		assertTrue(pumpUntil(() -> app.getSharedPreferences("py_pref", Context.MODE_PRIVATE).contains("openInSafari")));

		Listener listener = new Listener();
		listener.openAnswer = true;
		BannerAdView av = new BannerAdView(activity, "html1", AdSize.BANNER);
		av.setAdsPinyouListener(listener);
		av.loadAd();
		assertTrue(pumpUntil(() -> av.getChildCount() == 3));
		WebView web = (WebView) av.getChildAt(0);
		// Calls the WebView client directly, as a link tap inside the page would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/item");
		assertEquals("http://shop.example/item", listener.openedUrl);
		// The listener answered true, so no browser activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());

		// a listener that doesn't open it leaves it to the browser
		listener.openAnswer = false;
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/other");
		assertEquals("http://shop.example/other", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
