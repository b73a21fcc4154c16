/*
 * Tests OpenFingerPrint.getFp. With nothing cached, it returns an empty string and loads an HTML
 * page into a WebView, and the page's script reports the fingerprint back through the setFp
 * interface registered as "f". A stored fingerprint is returned while it is younger than DUR_TIME.
 * The PageWebView shadow records that WebView so the test can read the page and reach its
 * interface.
 */
package com.bridenia.sdk.ad.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenFingerPrintTest.PageWebView.class)
public class OpenFingerPrintTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Keeps the WebView that getFp loads its page into. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		/**
		 * Static so the test can reach it after getFp returns; it holds the WebView of the most
		 * recent loadDataWithBaseURL call.
		 */
		static WebView last;
		@RealObject
		WebView real;

		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
				String historyUrl) {
			// Records the WebView before delegating, so the regular shadow still keeps the loaded
			// data for getLastLoadDataWithBaseURL.
			last = real;
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		}
	}

	@Test
	public void aColdCacheLoadsThePageWhoseScriptStoresTheFingerprint() throws Exception {
		assertEquals("", OpenFingerPrint.getFp(app));
		ShadowWebView page = shadowOf(PageWebView.last);
		String html = page.getLastLoadDataWithBaseURL().data;
		// The script is embedded in the page, not referenced as a separate fingerprint.js file.
		assertTrue(html.contains("fingerprintJS 0.5.3"));
		assertFalse(html.contains("src='fingerprint.js'"));

		// as the page's script does, through a method that the page may call
		assertNotNull(OpenFingerPrint.class.getMethod("setFp", String.class).getAnnotation(JavascriptInterface.class));
		((OpenFingerPrint) page.getJavascriptInterface("f")).setFp("abc-def-ghi");
		assertEquals("abc-def-ghi", OpenFingerPrint.getFp(app));
	}

	@Test
	public void aStoredFingerprintIsFreshForADay() {
		long now = System.currentTimeMillis();
		// A fingerprint stored a minute ago is within DUR_TIME and is returned as is.
		app.getSharedPreferences(OpenFingerPrint.FP_PREF_KEY, Context.MODE_PRIVATE).edit()
				.putString(OpenFingerPrint.FP_KEY, "old").putLong(OpenFingerPrint.FP_TIME_KEY, now - 60000).commit();
		assertEquals("old", OpenFingerPrint.getFp(app));

		// Moving the stored time a minute past DUR_TIME makes the cache stale, so getFp returns an
		// empty string.
		app.getSharedPreferences(OpenFingerPrint.FP_PREF_KEY, Context.MODE_PRIVATE).edit()
				.putLong(OpenFingerPrint.FP_TIME_KEY, now - OpenFingerPrint.DUR_TIME - 60000).commit();
		assertEquals("", OpenFingerPrint.getFp(app));
	}
}
