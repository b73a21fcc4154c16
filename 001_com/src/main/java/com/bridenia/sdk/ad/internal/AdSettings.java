/*
 * Holds the SDK's fixed configuration values: its version tag, the ad and conversion endpoints, a
 * refresh ceiling and the JSON key names expected in ad responses.
 */
package com.bridenia.sdk.ad.internal;

/**
 * SDK配置信息
 */
public class AdSettings {
	
    public static final String SDK_VERSION = "PYSDK_V1.0";

    /**
     * This is the same address that AdRequest.doRequest writes out inline rather than reading from
     * here.
     */
    public static final String AD_REQUEST_URL = "http://i.bridenia.com/pyfixed";
    public static final String CONVERSION_REQUEST_URL = "http://stats.bridenia.com/mcvt";
    
    /**
     * This is 600,000 ms, or ten minutes.
     */
    public static final int MAXIMUM_REFRESH_TIME_MILLISECONDS = 10 * 60 * 1000;
    
    /*
     * Response json keys
     */
    public static final String RESPONSE_CREATIVE_URL_KEY = "creative_url";
    /**
     * These key strings match the literals AdResponse defines privately for itself.
     */
    public static final String RESPONSE_LANDING_PAGE_KEY = "landing_page";
    
    public static final String RESPONSE_WIDTH_KEY = "width";
    public static final String RESPONSE_HEIGHT_KEY = "height";
    
    public static final String RESPONSE_MIME_KEY = "mime";
    public static final String RESPONSE_HTML_SNIPPET_KEY = "html_snippet";
    
    public static final String RESPONSE_CLICK_THROUGH_URLS_KEY = "click_through_urls";
    public static final String RESPONSE_TRACKING_URLS_KEY = "tracking_urls";
}
