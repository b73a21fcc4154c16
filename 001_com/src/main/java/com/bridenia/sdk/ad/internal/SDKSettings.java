/*
 * Holds shared constants: the SDK version tag, server endpoints, key names of the ad response JSON
 * and the preference file name. NetTool keeps its own copies of the ad request URL and the
 * timeout, so changing them here does not change what NetTool uses.
 */
package com.bridenia.sdk.ad.internal;

public class SDKSettings {
	// 广告sdk版本号信息
	public static final String SDK_VERSION = "PYSDK_V1.0";

	public static final String AD_REQUEST_URL = "http://i.adserver.example/pyfixed";

	public static final String CONVERSION_REQUEST_URL = "http://stats.adserver.example/mcvt";

	/**
	 * 600 * 1000 = 600,000 ms, the same value NetTool defines separately.
	 */
	public static final int MAXIMUM_REFRESH_TIME_MILLISECONDS = 600 * 1000;

	public static final String RESPONSE_CREATIVE_URL_KEY = "creative_url";

	public static final String RESPONSE_LANDING_PAGE_KEY = "landing_page";

	public static final String RESPONSE_WIDTH_KEY = "width";

	public static final String RESPONSE_HEIGHT_KEY = "height";

	public static final String RESPONSE_MIME_KEY = "mime";

	public static final String RESPONSE_HTML_SNIPPET_KEY = "html_snippet";

	public static final String RESPONSE_CLICK_THROUGH_URLS_KEY = "click_through_urls";

	/**
	 * Same key that GetDataThread reads with optJSONArray before firing the tracking requests.
	 */
	public static final String RESPONSE_TRACKING_URLS_KEY = "tracking_urls";

	// 转化反馈的请求地址
	public static final String CONVERSION_RECEIVED_URL = "";

	// 集合点反馈的请求地址
	public static final String COLLECTION_RECEIVED_URL = "";

	// 保存配置参数的偏好设置名称
	public static final String PINYOU_PREFERENCE = "py_pref";
	
	//config_url
	public static final String CONFIGURATION_URL = "http://fm.adconfig.example/m/";	
	
	
}
