/*
 * Fetches a JSON config for the request's ad unit, stores its openInSafari flag in the py_pref
 * preferences, and, when the config gives a positive appListSendCycle in days, posts device
 * conversion data to the configured URL at most once per cycle. It runs on the thread started by
 * PYConversionRequest.initSDKVersion and reads that request's context and adUnitId.
 */
package com.bridenia.sdk.conversion;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.bridenia.sdk.ad.util.DeviceInfoUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class ConversionConfigTask implements Runnable{
	final PYConversionRequest request;

	ConversionConfigTask(PYConversionRequest r) {
		request = r;
	}

	@Override
	public final void run() {
		// The yyyyMMdd pattern makes date strings sort lexically in calendar order, which the
		// LastSendTime comparison below relies on, so this formatter is reused there.
		SimpleDateFormat sdp = new SimpleDateFormat("yyyyMMdd");
		String curTime = sdp.format(new Date());

		String urlStr = new StringBuilder().append( "http://config.adsdk.example/m/" ).append( this.request.adUnitId )
				.append( "/mobilead.json?d=" ).append( curTime ).toString();
		try {
			URL url = new URL( urlStr );
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			JSONObject configJson = null;
			// Any status other than 200 leaves configJson null, so the defaults below are used and
			// openInSafari is still saved as true.
			int responseCode = urlConnection.getResponseCode();
			if ( HttpURLConnection.HTTP_OK == responseCode ) {
				// Succeed fetching json config file
				InputStream inputStream = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer buffer = new StringBuffer();
				char[] dataChars = new char[1024];
				int readNum = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ( ( readNum = reader.read( dataChars ) ) > 0 ) {
					buffer.append( dataChars, 0, readNum );
				}
				reader.close();
				configJson = new JSONObject( buffer.toString() );
			}
			urlConnection.disconnect();

			// A cycle of -1 disables sending unless the config supplies a positive value;
			// openInSafari defaults to true and becomes true for any positive config integer.
			int appListSendCycle = -1;
			boolean openInSafari = true;
			String appListRecieveUrl = "";
			if ( configJson != null ){
				if (configJson.opt( "appListSendCycle" ) != null)
					appListSendCycle = configJson.getInt( "appListSendCycle" );

				if (configJson.opt( "appListRecieveUrl" ) != null)
					appListRecieveUrl = configJson.getString( "appListRecieveUrl" );
				if ( configJson.opt( "openInSafari" ) != null )
					openInSafari = configJson.getInt( "openInSafari" ) > 0;
			}

			// Record the open in safari setting
			SharedPreferences sp = this.request.context.getSharedPreferences( "py_pref", Context.MODE_PRIVATE );
			Editor editor = sp.edit();

			if ( appListSendCycle > 0 ) {
				long curTimeInMillis =  System.currentTimeMillis();
				// The 24L makes the product long so large cycles cannot overflow int; for a cycle
				// of 7 days this gives 604,800,000 ms.
				long cycleInMillis = appListSendCycle * 24L * 3600 * 1000;
				Date compareDate = new Date(curTimeInMillis - cycleInMillis);
				// A send recorded exactly seven days earlier formats equal to compareDate for a
				// 7-day cycle, so compareTo returns 0 and sending resumes; only whole days count,
				// since only the day is stored.
				if ( sp.contains( "LastSendTime" ) && sdp.format( compareDate ).compareTo( sp.getString( "LastSendTime", "" ) ) >= 0 ) {
					// the cycle has passed since the last send: post conversion data to the url from the config
					postConversionData(appListRecieveUrl);
					editor.putString( "LastSendTime", curTime );
				}
				else if ( !sp.contains( "LastSendTime" ) ) {
					// First run with no stored time: mark today and send immediately.
					editor.putString( "LastSendTime", curTime );
					// post conversion data to the url from the config
					postConversionData( appListRecieveUrl );
				}
			}
			editor.putBoolean( "openInSafari", openInSafari );
			// Nothing is written until here; postConversionData swallows its own exceptions, so a
			// failed post still records LastSendTime.
			editor.commit();
		} catch (IOException e) {
			// Network or JSON failures skip the commit, so neither LastSendTime nor openInSafari
			// changes.
			Log.w( "MobileAdSDK_V1.0", "init SDKVERSION failed" );
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Post the conversion and device data to the server
	 */
	private void postConversionData(String url) {
		// The body is the device JSON from generateConversionParam, sent as UTF-8; the response is
		// read only to consume it and is discarded.
		DeviceInfoUtilities deviceUtil = new DeviceInfoUtilities(request.context);
		JSONObject jsonObject = deviceUtil.generateConversionParam();
		HttpPost httpPost = new HttpPost(url);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity responseEntity = httpResponse.getEntity();
			EntityUtils.toString(responseEntity);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, releasing the client's connections even when the post fails.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
