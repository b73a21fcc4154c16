/*
 * Copies fields from one ad-server JSON reply into plain fields. Any absent key leaves its field
 * null. The HTML snippet and the click and tracking URL lists have placeholder macros filled in:
 * the price becomes 0, the currency becomes CNY, and the click-URL macros are removed. The width
 * and height fields are declared but never assigned here.
 */
package com.bridenia.sdk.ad.internal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告响应
 * @see AdView 广告布局
 * @see AdRequest  广告请求
 */
public class AdResponse {
	
	private static final String RESPONSE_KEY_ID = "id";
	private static final String RESPONSE_KEY_ADUNIT_ID = "adunit_id";
	private static final String RESPONSE_KEY_TYPE = "mime";
	private static final String RESPONSE_KEY_HTML = "html_snippet";
	private static final String RESPONSE_KEY_CLICK_URL = "click_through_urls";
	private static final String RESPONSE_KEY_TRACK_URL = "tracking_urls";
	private static final String RESPONSE_KEY_LANDING_PAGE = "landing_page";
	
	private String id;
	private String adunit_id;
	private String mime;
	private String width;
	private String height;
	private String html_snippet;
	/**
	 * A raw List whose elements are Strings taken from the response array.
	 */
	private List click_through_urls;
	private List tracking_urls;
	private String landing_page;
	
	/**
	 * A null response leaves every field null, including both URL lists.
	 */
	public AdResponse(JSONObject response){
		this.id= getJSONString(response, RESPONSE_KEY_ID);
		this.adunit_id = getJSONString(response, RESPONSE_KEY_ADUNIT_ID);
		this.mime = getJSONString(response, RESPONSE_KEY_TYPE);
		
		String cvHtml = getJSONString(response, RESPONSE_KEY_HTML);
		// An empty or missing snippet leaves html_snippet null rather than empty.
		if( cvHtml != null && cvHtml.length() > 0 ){
			// replaceAll treats its first argument as a regex; % and letters are not special, so
			// the macro is matched literally.
			cvHtml = cvHtml.replaceAll("%%CLICK_URL_UNESC%%", "");
			this.html_snippet = cvHtml;
		}
		
		this.click_through_urls = getClickList(response, RESPONSE_KEY_CLICK_URL);
		this.tracking_urls = getTrackingList(response, RESPONSE_KEY_TRACK_URL);
		this.landing_page = getJSONString(response, RESPONSE_KEY_LANDING_PAGE);
	}
	
	/**
	 * Returns null for a null response or for a key that is missing or has no string value.
	 */
	private static String getJSONString(JSONObject response, String key){
		if( response == null ){
			return null;
		}
		
		try {
			return response.getString(key);
		} catch (JSONException e) {
		}
		
		return null;
	}
	
	/**
	 * For example, the entry p=%%WINNING_PRICE%%&c=%%WINNING_CURRENCY%% becomes p=0&c=CNY.
	 */
	private static List getClickList(JSONObject response, String key){
		// Allocated before the null check, so a null response returns null and not this empty
		// list.
		List clickList = new ArrayList();
		if( response == null ){
			return null;
		}
		try {
			JSONArray clickUrls = response.getJSONArray(key);
			String click_url = null;
			for(int i = 0; i < clickUrls.length(); i++){
				click_url = clickUrls.getString(i);
				if( click_url.contains("%%WINNING_PRICE%%") ){
					click_url = click_url.replace("%%WINNING_PRICE%%", "0");
				}
				if( click_url.contains("%%WINNING_CURRENCY%%") ){
					click_url = click_url.replace("%%WINNING_CURRENCY%%", "CNY");
				}
				if( click_url.contains("%%CLICK_URL_UNESC%%") ){
					click_url = click_url.replace("%%CLICK_URL_UNESC%%", "");
				}
				if( click_url.contains("%%CLICK_URL_ESC%%") ){
					click_url = click_url.replace("%%CLICK_URL_ESC%%", "");
				}
				if( click_url.contains("%%CLICK_URL_ESC_ESC%%") ){
					click_url = click_url.replace("%%CLICK_URL_ESC_ESC%%", "");
				}
				clickList.add(click_url);
			}
			return clickList;
		} catch (JSONException e) {
			
		}
		return clickList;
	}
	
	/**
	 * Applies the same substitutions and partial-result rules as getClickList to the tracking
	 * URLs.
	 */
	private static List getTrackingList(JSONObject response, String key){
		List trackList = new ArrayList();
		if( response == null ){
			return null;
		}
		try {
			JSONArray trackUrls = response.getJSONArray(key);
			String track_url = null;
			for(int i = 0; i < trackUrls.length(); i++){
				track_url = trackUrls.getString(i);
				if( track_url.contains("%%WINNING_PRICE%%") ){
					track_url = track_url.replace("%%WINNING_PRICE%%", "0");
				}
				if( track_url.contains("%%WINNING_CURRENCY%%") ){
					track_url = track_url.replace("%%WINNING_CURRENCY%%", "CNY");
				}
				if( track_url.contains("%%CLICK_URL_UNESC%%") ){
					track_url = track_url.replace("%%CLICK_URL_UNESC%%", "");
				}
				if( track_url.contains("%%CLICK_URL_ESC%%") ){
					track_url = track_url.replace("%%CLICK_URL_ESC%%", "");
				}
				if( track_url.contains("%%CLICK_URL_ESC_ESC%%") ){
					track_url = track_url.replace("%%CLICK_URL_ESC_ESC%%", "");
				}
				trackList.add(track_url);
			}
			return trackList;
		} catch (JSONException e) {
			
		}
		
		return trackList;
	}
}
