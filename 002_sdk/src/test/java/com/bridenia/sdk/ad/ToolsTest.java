/*
 * Tests Tools.checkPermission, which is true only when both INTERNET and ACCESS_NETWORK_STATE are
 * granted, and Tools.getJSONStr, which turns a map of attributes into JSON text, keeping strings,
 * numbers, maps and sets and leaving other values out.
 */
package com.bridenia.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** What the host app's manifest grants. */
	private void grant(String... permissions) {
		// Replaces the app's requested permissions and marks each one granted, so every call
		// starts from exactly the permissions given.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.requestedPermissions = permissions;
		info.requestedPermissionsFlags = new int[permissions.length];
		Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
	}

	@Test
	public void bothNetworkPermissionsAreNeeded() {
		grant();
		assertFalse(Tools.checkPermission(app));
		grant("android.permission.INTERNET");
		assertFalse(Tools.checkPermission(app));
		grant("android.permission.ACCESS_NETWORK_STATE");
		assertFalse(Tools.checkPermission(app));
		grant("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
		assertTrue(Tools.checkPermission(app));
	}

	@Test
	public void mapsAndSetsBecomeJsonAndOtherValuesAreLeftOut() throws Exception {
		Map<String, Object> inner = new HashMap<String, Object>();
		inner.put("w", 320);
		inner.put("ok", Boolean.TRUE);
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("unit", "u1");
		attributes.put("price", 1.5d);
		attributes.put("size", inner);
		// The set mixes a string, a long and a map to show how each kind of element is written
		// into a JSON array.
		attributes.put("tags", new LinkedHashSet<Object>(Arrays.asList("a", 7L, inner)));
		attributes.put("list", Arrays.asList("x"));

		JSONObject json = new JSONObject(Tools.getJSONStr(attributes));
		assertEquals("u1", json.getString("unit"));
		assertEquals(1.5d, json.getDouble("price"), 0);
		assertEquals(320, json.getJSONObject("size").getInt("w"));
		// Inside the nested map the Boolean is dropped, while the number is kept.
		assertFalse(json.getJSONObject("size").has("ok"));
		// LinkedHashSet keeps insertion order, so the array order is fixed; the nested map in it
		// also loses ok.
		assertEquals("[\"a\",7,{\"w\":320}]", json.getJSONArray("tags").toString());
		// A List is not among the handled types and is left out.
		assertFalse(json.has("list"));
		// A null map gives an empty object.
		assertEquals("{}", Tools.getJSONStr(null));
	}
}
