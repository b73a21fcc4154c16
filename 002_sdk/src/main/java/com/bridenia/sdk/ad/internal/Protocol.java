/*
 * Names the SDK version string and the keys expected in the ad server's JSON response; NetTool
 * implements the interface, so it can use these names unqualified.
 */
package com.bridenia.sdk.ad.internal;

public interface Protocol {
	public final static String SDK_VER ="adsdk_SDK0.1";
	public final static String RESPONSE_CREATIVE_URL_KEY ="creative_url";
	public final static String RESPONSE_LANDING_PAGE_KEY ="landing_page";	
	public final static String RESPONSE_WIDTH_KEY ="width";
	public final static String RESPONSE_HEIGHT_KEY ="height";
	public final static String RESPONSE_MIME_KEY ="mime";
	public final static String RESPONSE_HTML_SNIPPET_KEY ="html_snippet";
	public final static String RESPONSE_CLICK_THROUGH_URLS_KEY ="click_through_urls";
	public final static String RESPONSE_TRACKING_URLS_KEY ="tracking_urls";
}
