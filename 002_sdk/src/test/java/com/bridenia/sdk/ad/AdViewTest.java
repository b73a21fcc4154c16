package com.bridenia.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.bridenia.sdk.ad.internal.RoundAngleImageView;
import com.bridenia.sdk.ad.open.AdsPinyouListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class AdViewTest extends StandInTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();

	/** What the host app's listener was told. */
	public static class Listener implements AdsPinyouListener {
		/**
		 * The answer onAdClosed gives; true lets the close button remove the ad.
		 */
		public boolean closeAnswer;
		/**
		 * The answer onAdOpenInBrowser gives; true means the listener handled the URL itself.
		 */
		public boolean openAnswer;
		public String openedUrl;
		public int clicks;

		public void onAdLoaded() {
		}

		public boolean onAdClosed() {
			return closeAnswer;
		}

		public boolean onAdOpenInBrowser(String url) {
			openedUrl = url;
			return openAnswer;
		}

		public void onAdClicked() {
			clicks++;
		}

		public boolean onAdShowFailed() {
			return false;
		}
	}

	/**
	 * Creates and loads an ad, and fails the test unless it shows within about 5 s.
	 */
	private AdView loaded(String unitId, Listener listener) throws InterruptedException {
		AdView av = new AdView(activity, unitId, AdSize.BANNER);
		av.setAdsPinyouListener(listener);
		av.loadAd();
		assertTrue(pumpUntil(() -> av.getChildCount() == 3));
		return av;
	}

	@Test
	public void imageBannerSendsTheBidTracksAndShowsTheImageWithACloseButton() throws Exception {
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("123456789012345");
		AdView av = loaded("unit1", null);

		JSONObject bid = new JSONObject(server.received("/fixed").get(0).body());
		assertEquals("unit1", bid.getJSONObject("adunit").getString("id"));
		assertEquals("BANNER", bid.getJSONObject("adunit").getString("adunit_type"));
		JSONObject device = bid.getJSONObject("device");
		// screen_width is the real pixel width from the display metrics.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, device.getInt("screen_width"));
		assertTrue(device.getInt("screen_height") > 0);
		assertEquals("Android", device.getString("os"));
		// A fixed value expected for the device id stubbed above; it differs from the raw id.
		assertEquals("58b9b9268acaef64ac6a80b0543357e6", device.getString("device_id"));
		assertTrue(bid.getJSONObject("geo").has("ip"));
		assertEquals(activity.getPackageName(), bid.getJSONObject("app").getString("id"));
		assertEquals(2, server.received("/track").size());

		ImageView image = (ImageView) av.getChildAt(0);
		// The creative is decoded into a bitmap 320 pixels wide.
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertTrue(av.getChildAt(1) instanceof RoundAngleImageView);
		assertTrue(av.getChildAt(2) instanceof Button);
	}

	@Test
	public void htmlBannerShowsTheSnippetWithTheClickUrl() throws Exception {
		AdView av = new AdView(activity, "html1", AdSize.BANNER);
		// Set before loading so that the %%CLICK_URL_UNESC%% macro becomes this prefix, followed
		// by the landing URL in the href.
		av.CLICK_URL_UNESC = "http://click.example/?to=";
		av.loadAd();
		assertTrue(pumpUntil(() -> av.getChildCount() == 3));

		WebView web = (WebView) av.getChildAt(0);
		String html = ((ShadowWebView) shadowOf(web)).getLastLoadData().data;
		assertTrue(html.contains("href=\"http://click.example/?to=http://adserver.example/landing\""));
		assertFalse(html.contains("%%CLICK_URL_UNESC%%"));
		assertTrue(av.getChildAt(2) instanceof Button);
	}

	@Test
	public void clicksOpenTheLandingPageAndTellTheListener() throws Exception {
		AdView image = loaded("unit1", null);
		image.getChildAt(0).performClick();
		Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, landing.getAction());
		assertEquals("http://adserver.example/landing", landing.getDataString());

		Listener listener = new Listener();
		AdView html = loaded("html1", listener);
		WebView web = (WebView) html.getChildAt(0);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "shop.example/item");
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://shop.example/item", browser.getDataString());
		assertNull(listener.openedUrl);

		long now = SystemClock.uptimeMillis();
		// A touch down followed by a move on the WebView makes the view report exactly one click.
		shadowOf(web).getOnTouchListener().onTouch(web, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(web).getOnTouchListener().onTouch(web, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, 2, 0));
		assertEquals(1, listener.clicks);
	}

	@Test
	public void theListenersAnswerDecidesWhetherCloseRemovesTheAd() throws Exception {
		Listener listener = new Listener();
		AdView kept = loaded("unit1", listener);
		// With closeAnswer false, the close button leaves all three children in place.
		kept.getChildAt(2).performClick();
		assertEquals(3, kept.getChildCount());

		listener.closeAnswer = true;
		kept.getChildAt(2).performClick();
		assertEquals(0, kept.getChildCount());
		// Closing also clears the unit id.
		assertNull(kept.adUnitid);

		// destroyed while its ad loads: nothing is shown
		AdView gone = new AdView(activity, "unit1", AdSize.BANNER);
		gone.loadAd();
		gone.destroy();
		// The second creative fetch belongs to the destroyed view; the wait and idle give its
		// display step a chance to run before the check.
		assertTrue(pumpUntil(() -> server.received("/creative.png").size() == 2));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, gone.getChildCount());
	}

	@Test
	public void aRefreshTimeLoadsAgainInPlaceOfTheAdUntilClosed() throws Exception {
		AdView av = new AdView(activity, "html1", AdSize.BANNER);
		// A short refresh time makes the view load a new ad into its first slot.
		av.refreshTimeCell = 100;
		av.loadAd();
		assertTrue(pumpUntil(() -> av.getChildCount() == 3));
		View first = av.getChildAt(0);
		assertTrue(pumpUntil(() -> av.getChildAt(0) != first));
		assertEquals(3, av.getChildCount());

		// Closing ends the refreshing: after a wait longer than the refresh time, the view stays
		// empty.
		av.getChildAt(2).performClick();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, av.getChildCount());
	}

	@Test
	public void anEmptyUnitIdOrNoNetworkSendsNothing() throws Exception {
		new AdView(activity, "", AdSize.BANNER).loadAd();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, loadAd sends no bid.
		shadowOf(cm).setActiveNetworkInfo(null);
		new AdView(activity, "unit1", AdSize.BANNER).loadAd();
		// The wait gives any stray request time to arrive before asserting that none did.
		Thread.sleep(500);
		assertEquals(0, server.received("/fixed").size());
	}
}
