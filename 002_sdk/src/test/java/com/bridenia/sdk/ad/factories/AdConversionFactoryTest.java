package com.bridenia.sdk.ad.factories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridenia.sdk.ad.StandInTest;
import com.bridenia.sdk.conversion.AdConversion;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdConversionFactoryTest extends StandInTest {
	@Test
	public void aConversionIsPostedOnce() throws Exception {
		AdConversionFactory.createAdConversion(RuntimeEnvironment.getApplication(), "adv1",
				AdConversion.ConversionType.Register, "spring").noticeToPinyou();
		assertTrue(pumpUntil(() -> server.received("/mcvt").size() > 0));

		Thread.sleep(300);
		assertEquals(1, server.received("/mcvt").size());
		JSONObject conversion = new JSONObject(server.received("/mcvt").get(0).body());
		assertEquals("adv1", conversion.getString("a"));
		assertEquals(AdConversion.ConversionType.Register.ordinal(), conversion.getInt("gl"));
		assertTrue(conversion.getString("ct").startsWith("flag=spring;applist="));
		assertTrue(conversion.getString("os").startsWith("Android,"));
	}
}
