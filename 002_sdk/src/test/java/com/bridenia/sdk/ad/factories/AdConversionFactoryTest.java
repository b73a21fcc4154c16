/*
 * Tests AdConversionFactory, which builds the conversion package's AdConversion. A Register
 * conversion is posted once to /mcvt with its fields set. A Download is sent only on the first
 * start while other types are sent every time, and a tablet is reported as such.
 */
package com.bridenia.sdk.ad.factories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.bridenia.sdk.ad.StandInTest;
import com.bridenia.sdk.ad.internal.DeviceInfoTool;
import com.bridenia.sdk.conversion.AdConversion;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class AdConversionFactoryTest extends StandInTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private JSONObject conversion(int i) throws Exception {
		return new JSONObject(server.received("/mcvt").get(i).body());
	}

	@Test
	public void aConversionIsPostedOnce() throws Exception {
		// Gives the app a label so the conversion's an field can be checked against it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.nonLocalizedLabel = "\u5e94\u7528";
		AdConversionFactory.createAdConversion(app, "adv1", AdConversion.ConversionType.Register, "spring").noticeToPinyou();
		assertTrue(pumpUntil(() -> server.received("/mcvt").size() > 0));

		// The extra wait gives a second post of the same conversion time to show up, and the count
		// below proves none did.
		Thread.sleep(300);
		assertEquals(1, server.received("/mcvt").size());
		assertEquals("adv1", conversion(0).getString("a"));
		assertEquals(AdConversion.ConversionType.Register.ordinal(), conversion(0).getInt("gl"));
		// This AdConversion puts the flag and app list in ct, where the open package's version
		// uses et.
		assertTrue(conversion(0).getString("ct").startsWith("flag=spring;applist="));
		// os starts with the platform name followed by a comma.
		assertTrue(conversion(0).getString("os").startsWith("Android,"));
		assertEquals("\u5e94\u7528", conversion(0).getString("an"));
	}

	@Test
	public void aDownloadIsSentOnlyOnTheFirstStartAndOtherTypesAlways() throws Exception {
		AdConversion download = AdConversionFactory.createAdConversion(app, "adv1", AdConversion.ConversionType.Download);
		download.noticeToPinyou();
		// first_start turning false shows the first Download was handled, so the repeat below must
		// post nothing.
		assertTrue(pumpUntil(() -> !app.getSharedPreferences("first_start", Context.MODE_PRIVATE).getBoolean("first_start", true)));
		download.noticeToPinyou();
		AdConversionFactory.createAdConversion(app, "adv1", AdConversion.ConversionType.Pay).noticeToPinyou();
		assertTrue(pumpUntil(() -> server.received("/mcvt").size() == 2));
		Thread.sleep(300);
		assertEquals(2, server.received("/mcvt").size());
		// The second post is the Pay conversion, sent even though a Download was sent before it.
		assertEquals(AdConversion.ConversionType.Pay.ordinal(), conversion(1).getInt("gl"));
	}

	@Test
	@Config(qualifiers = "xlarge-mdpi")
	public void onATabletTheApplicationContextServes() throws Exception {
		// With the xlarge qualifier, the device info built from the application context reports a
		// tablet.
		assertEquals("TABLET", DeviceInfoTool.getDeviceInfo(app).getString("device_type"));
		AdConversionFactory.createAdConversion(app, "adv1", AdConversion.ConversionType.Register).noticeToPinyou();
		assertTrue(pumpUntil(() -> server.received("/mcvt").size() > 0));
		assertEquals("Tablet", conversion(0).getString("dt"));
	}
}
