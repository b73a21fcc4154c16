/*
 * Builds the parameters sent with a conversion: the device info from DeviceInfoTool, with the
 * installed app list added to it.
 */
package com.bridenia.sdk.ad.util;

import android.content.Context;

import com.bridenia.sdk.ad.internal.DeviceInfoTool;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUtilities {
	private Context context;

	public DeviceInfoUtilities(Context context) {
		this.context = context;
	}

	/**
	 * The device info with the installed apps added under "applist".
	 */
	public JSONObject generateConversionParam() {
		JSONObject param = DeviceInfoTool.getDeviceInfo(context);
		try {
			param.put("applist", DeviceInfoTool.getAppList(context));
		} catch (JSONException e) {
			// If the put fails, only the stack trace is printed, and the device info is still
			// returned without the list.
			e.printStackTrace();
		}
		return param;
	}
}
