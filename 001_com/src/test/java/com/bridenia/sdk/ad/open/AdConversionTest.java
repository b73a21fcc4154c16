package com.bridenia.sdk.ad.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bridenia.sdk.ad.StandInTest;
import com.bridenia.sdk.ad.factories.AdConversionFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class AdConversionTest extends StandInTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private JSONObject conversion(int i) throws Exception {
		return new JSONObject(server.received("/mcvt").get(i).body());
	}

	@Test
	public void theConfigIsStoredTheAppListPostedAndOneConversionSent() throws Exception {
		server.openInSafari = 0;
		// Gives the host app a label so the conversion's an field can be compared with it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.nonLocalizedLabel = "\u5e94\u7528";
		new AdConversion(app, "adv1", AdConversion.ConversionType.Register, "spring").noticeToPinyou();
		// Both the stored config and the first conversion must have arrived before the checks
		// below run.
		assertTrue(pumpUntil(() -> prefs("py_pref").contains("openInSafari") && server.received("/mcvt").size() > 0));

		assertFalse(prefs("py_pref").getBoolean("openInSafari", true));
		// The config is fetched exactly once, from a path that contains a double slash.
		assertEquals(1, server.received("/m//mobilead.json").size());
		JSONObject appList = new JSONObject(server.received("/applist").get(0).body());
		assertTrue(appList.has("applist"));
		assertTrue(appList.getInt("screen_width") > 0);

		// The extra wait gives a duplicate conversion post time to show up, and the count below
		// proves none did.
		Thread.sleep(300);
		assertEquals(1, server.received("/mcvt").size());
		assertEquals("adv1", conversion(0).getString("a"));
		assertEquals(AdConversion.ConversionType.Register.ordinal(), conversion(0).getInt("gl"));
		// et carries the flag passed to the constructor, followed by the app list.
		assertTrue(conversion(0).getString("et").startsWith("flag=spring;applist="));
		assertEquals("spring", conversion(0).getString("ia"));
		assertEquals("\u5e94\u7528", conversion(0).getString("an"));
	}

	@Test
	public void theAppListWaitsForItsCycleAndAConfigMayLeaveTheCycleOut() throws Exception {
		// With no earlier send on record, this first construction posts the app list.
		new AdConversion(app, "adv1", "shared", null);
		assertTrue(pumpUntil(() -> prefs("py_pref").contains("openInSafari")));
		assertEquals(1, server.received("/applist").size());

		// the same day, within the cycle of one day
		server.openInSafari = 0;
		new AdConversion(app, "adv1", "shared", null);
		// Waiting for the flag to turn false proves the second config was handled before the count
		// is checked.
		assertTrue(pumpUntil(() -> !prefs("py_pref").getBoolean("openInSafari", true)));
		assertEquals(1, server.received("/applist").size());

		// a cycle after the last send
		prefs("py_pref").edit().putString("LastSendTime", "20000101").commit();
		server.openInSafari = 1;
		new AdConversion(app, "adv1", "shared", null);
		assertTrue(pumpUntil(() -> prefs("py_pref").getBoolean("openInSafari", false)));
		assertEquals(2, server.received("/applist").size());

		// With the cycle left out of the config, the app list count stays at two.
		server.appListSendCycle = null;
		server.openInSafari = 0;
		new AdConversion(app, "adv1", "shared", null);
		assertTrue(pumpUntil(() -> !prefs("py_pref").getBoolean("openInSafari", true)));
		assertEquals(2, server.received("/applist").size());
	}

	@Test
	@Config(qualifiers = "xlarge-mdpi")
	public void onATabletTheApplicationContextServes() throws Exception {
		new AdConversion(app, "adv1", AdConversion.ConversionType.Register, null).noticeToPinyou();
		assertTrue(pumpUntil(() -> server.received("/mcvt").size() > 0 && server.received("/applist").size() > 0));
		// Both the conversion's dt and the app list's device_type report the tablet, in different
		// casing.
		assertEquals("Tablet", conversion(0).getString("dt"));
		assertEquals("TABLET", new JSONObject(server.received("/applist").get(0).body()).getString("device_type"));
	}

	@Test
	public void aDownloadIsSentOnlyOnTheFirstStartAndANamedTypeAlways() throws Exception {
		AdConversion download = AdConversionFactory.createAdConversion(app, "adv1", AdConversion.ConversionType.Download);
		download.noticeToPinyou();
		// first_start turning false shows that the Download conversion was handled.
		assertTrue(pumpUntil(() -> !prefs("first_start").getBoolean("first_start", true)));
		assertEquals(AdConversion.ConversionType.Download.ordinal(), conversion(0).getInt("gl"));

		// A repeated Download notice posts nothing, while the conversion with a named string type
		// is posted.
		download.noticeToPinyou();
		new AdConversion(app, "adv1", "shared", null).noticeToPinyou();
		assertTrue(pumpUntil(() -> server.received("/mcvt").size() == 2));
		Thread.sleep(300);
		assertEquals(2, server.received("/mcvt").size());
		// A named type is sent in gl as the string itself, not as an ordinal.
		assertEquals("shared", conversion(1).getString("gl"));
	}
}
