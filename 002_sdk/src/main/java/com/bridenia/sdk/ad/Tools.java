package com.bridenia.sdk.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bridenia.sdk.ad.internal.Protocol;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for permission checks, logging under one tag, Map/Set-to-JSON conversion and MD5.
 */
public class Tools implements Protocol {
	/**
	 * Checks that the INTERNET and ACCESS_NETWORK_STATE permissions are granted.
	 */
	public static boolean checkPermission(Context context) {
		PackageManager pm = context.getPackageManager();
		String pkgName = context.getPackageName();
		// The check stops at the first missing permission, so only one error is logged.
		if (pm.checkPermission("android.permission.INTERNET", pkgName) == PackageManager.PERMISSION_DENIED) {
			e("INTERNET permissions must be enabled in AndroidManifest.xml.");
			return false;
		}
		if (pm.checkPermission("android.permission.ACCESS_NETWORK_STATE",
				pkgName) == PackageManager.PERMISSION_DENIED) {
			e("ACCESS_NETWORK_STATE permissions must be enabled in AndroidManifest.xml.");
			return false;
		}
		return true;
	}

	// record error message
	public static void e(String message) {
		Log.e("bridenia_SDK0.1", message);
	}

	// record debug message
	public static void d(String message) {
		Log.d("bridenia_SDK0.1", message);
	}

	// record info message (logged at debug level)
	public static void i(String message) {
		Log.d("bridenia_SDK0.1", message);
	}

	// record error message
	public static void e(String message, Throwable t) {
		Log.e("bridenia_SDK0.1", message, t);
	}

	// record debug message
	public static void d(String message, Throwable t) {

		Log.d("bridenia_SDK0.1", message, t);
	}

	// record info message (logged at debug level)
	public static void i(String message, Throwable t) {
		Log.d("bridenia_SDK0.1", message, t);
	}

	/**
	 * Returns null when serialization throws. A null or empty map gives "{}".
	 */
	public static String getJSONStr(Map attributes) {
		String result = null;
		try {
			JSONObject jsonObj = getJSON(attributes);
			result = jsonObj.toString();
		} catch (JSONException e) {
			Tools.d("JsonException in serialization: ", e);
		}
		return result;
	}

	/**
	 * Nested Maps and Sets recurse. Other value types, such as Boolean, List or null, are logged
	 * and left out.
	 */
	public static JSONObject getJSON(Map attributes) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		if (attributes == null || attributes.isEmpty()) {
			return jsonObj;
		}

		for (Iterator iter = attributes.keySet().iterator(); iter.hasNext();) {
			// A non-String key throws ClassCastException to the caller here. Inside a nested map,
			// the handler below catches it and drops only that entry.
			String key = (String) iter.next();
			Object value = attributes.get(key);

			// Value is one of the basic types, a Map or a Set.
			if (value instanceof String || value instanceof Integer
					|| value instanceof Double || value instanceof Long
					|| value instanceof Float) {
				// JSONObject.put throws JSONException for NaN or infinite Double values, which
				// ends the whole conversion.
				jsonObj.put(key, value);
			} else if (value instanceof Map) {
				{
					try {
						Map map = (Map) value;
						jsonObj.put(key, getJSON(map));
					} catch (ClassCastException ex) {
						Tools.d(
								"Unknown map type in json serialization: ", ex);
					}
				}
			} else if (value instanceof Set) {
				{
					try {
						Set set = (Set) value;
						jsonObj.put(key, getJSONArray(set));
					} catch (ClassCastException ex) {
						Tools.d(
								"Unknown map type in json serialization: ", ex);
					}
				}
			} else {
				Tools.e("Unknown value in json serialization: " + value);
			}
		}
		return jsonObj;
	}

	public static JSONArray getJSONArray(Set attributes) throws JSONException {
		JSONArray jsonArr = new JSONArray();
		if (attributes == null || attributes.isEmpty()) {
			return jsonArr;
		}

		// Array order follows the Set's own iteration order.
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			Object value = it.next();

			// Value is one of the basic types, a Map or a Set.
			if (value instanceof String || value instanceof Integer
					|| value instanceof Double || value instanceof Long
					|| value instanceof Float) {
				jsonArr.put(value);
			} else if (value instanceof Map) {
				{
					try {
						Map map = (Map) value;
						jsonArr.put(getJSON(map));
					} catch (ClassCastException ex) {
						Tools.d(
								"Unknown map type in json serialization: ", ex);
					}
				}
			} else if (value instanceof Set) {
				{
					try {
						Set set = (Set) value;
						jsonArr.put(getJSONArray(set));
					} catch (ClassCastException ex) {
						Tools.d(
								"Unknown map type in json serialization: ", ex);
					}
				}
			} else {
				Tools.e("Unknown value in json serialization: " + value);
			}
		}
		return jsonArr;
	}

	/**
	 * The MD5 of the value's UTF-8 bytes as 32 lower-case hex digits; null stays null.
	 */
	public static String md5(String value) {
		if (value == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			Tools.e("MD5 failed: ", e);
			return null;
		}
	}

}
