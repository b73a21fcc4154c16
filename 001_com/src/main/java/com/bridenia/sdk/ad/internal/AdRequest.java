/*
 * Builds a JSON bid request from device, ad-unit, location and app details, all gathered in the
 * constructor on the calling thread. As an AsyncTask it then checks connectivity, POSTs that body
 * to a fixed endpoint and parses a 200 reply into a JSONObject. Every failure path yields null
 * instead. The HTTP client is made in the constructor and shut down after the single request, so
 * each instance serves exactly one execution.
 */
package com.bridenia.sdk.ad.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

import com.bridenia.sdk.ad.AdView;
import com.bridenia.sdk.ad.factories.HttpClientFactory;
import com.bridenia.sdk.ad.util.Tools;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成发送广告请求
 * @see AdView 广告布局
 * @see AdResponse 发送请求后，广告响应给客户端
 */
public class AdRequest extends AsyncTask<Void, Void, JSONObject>{
	
	private Context context;
	private HttpClient mHttpClient;
	
	private JSONObject bidRequestBody;
	
	/**
	 * This is created here, but the other JSON parts are created inside the constructor's try
	 * block, so they stay null if an earlier put throws.
	 */
	private JSONObject deviceInfo = new JSONObject();
	private JSONObject adUnit;
	private JSONObject geo;
	private JSONObject app;
	
	public AdRequest(AdView adView){
		this.context = adView.getContext();
		
		DisplayMetrics metrics = new DisplayMetrics();
		// The width and height are in pixels for the orientation current at construction time.
		metrics.setTo(context.getResources().getDisplayMetrics());
		try {
			deviceInfo.put("os", DeviceInfoTool.getOS());
			deviceInfo.put("os_version", DeviceInfoTool.getOSVersion());
			deviceInfo.put("brand", Build.BRAND);
			deviceInfo.put("model", Build.MODEL);
			deviceInfo.put("device_type", DeviceInfoTool.getDeviceType(context));
			deviceInfo.put("screen_width", metrics.widthPixels);
			deviceInfo.put("screen_height", metrics.heightPixels);
			deviceInfo.put("screen_orientation", context.getResources().getConfiguration().orientation);
			deviceInfo.put("idfa", DeviceInfoTool.getIDFA(context));
			// Each identifier is paired with an _enc field that tells the server how it is
			// encoded; only device_id is labelled MD5.
			deviceInfo.put("idfa_enc", "PLAIN");
			deviceInfo.put("udid", DeviceInfoTool.getUDID());
			deviceInfo.put("udid_enc", "PLAIN");
			deviceInfo.put("android_id", DeviceInfoTool.getAndroidId(context.getContentResolver()));
			deviceInfo.put("android_id_enc", "PLAIN");
			deviceInfo.put("device_id", DeviceInfoTool.getDeviceId(context));
			deviceInfo.put("device_id_enc", "MD5");
			deviceInfo.put("mac", DeviceInfoTool.getMacAddress(context));
			deviceInfo.put("mac_enc", "PLAIN");
			geo = DeviceInfoTool.getGEO(context);
			
			adUnit = new JSONObject();
			adUnit.put("id", adView.adUnitid);
			adUnit.put("adunit_type", adView.type);
			
			app = DeviceInfoTool.getAppInfo(context);
			
			bidRequestBody = new JSONObject();
			// The request id is the current time in milliseconds, so requests built in the same
			// millisecond share an id.
			bidRequestBody.put("id", System.currentTimeMillis());
			bidRequestBody.put("device", deviceInfo);
			bidRequestBody.put("adunit", adUnit);
			bidRequestBody.put("geo", geo);
			bidRequestBody.put("app", app);
		} catch (JSONException e) {
			Tools.e("generate bid json data error!");
		}
		
		// Shut down in doRequest's finally block, so the client is never reused.
		this.mHttpClient = HttpClientFactory.create();
	}
	
	@Override
	protected JSONObject doInBackground(Void... params) {
		// Without an active or connecting network no request is attempted, and the task's result
		// is null.
		if( !hasNetwork(context) ){
			Tools.e("无网络连接!!");
			return null;
		}
		JSONObject responseBody = doRequest();
		return responseBody;
	}

	private JSONObject doRequest(){
		String adRequestUrl = "http://i.bridenia.com/pyfixed";
		try {
			HttpPost httpPost = new HttpPost(adRequestUrl);
			// An UnsupportedEncodingException caught below can come only from this constructor.
			StringEntity s = new StringEntity(bidRequestBody.toString());
			httpPost.setEntity(s);
			HttpResponse httpResponse = mHttpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only 200 returns parsed JSON. A 204 (no ad) and any other status are logged and fall
			// through to the final return null.
			if (HttpStatus.SC_OK == statusCode) {
				String s2 = EntityUtils.toString(httpResponse
						.getEntity());
				return new JSONObject(s2);
			} else if (HttpStatus.SC_NO_CONTENT == statusCode) {
				Tools.e("服务器未返回广告内容!");
			} else {
				Tools.e("请求出错,http status code is "
						+ statusCode);
			}
		} catch (IllegalArgumentException e2) {
			Tools.e("ad request url has error!");
		} catch (UnsupportedEncodingException e3) {
			Tools.e("bid request json data has wrong encoding!");
		} catch (ClientProtocolException e) {
			Tools.e("when request to server ,get clientProtocolException!");
		} catch (Exception e) {
			Tools.e("request ad server get ioexception!");
		} finally {
			// This runs on success too, so calling doRequest a second time on this instance would
			// use a closed client.
			this.shutdownHttpClient(mHttpClient);
		}
		return null;
	}
	
	private void shutdownHttpClient(HttpClient aHttpClient) {
		if (aHttpClient != null) {
			ClientConnectionManager manager = aHttpClient
					.getConnectionManager();
			if (manager != null) {
				manager.shutdown();
			}
		}
	}
	
	/**
     * 判断网络连接
     */
    private boolean hasNetwork(Context context) {
		// A null context counts as no network.
		if (context != null) {
			ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cManager.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
		}
		return false;
	}
    
    @Override
    protected void onPostExecute(JSONObject result) {
    	// The result is handed to nothing beyond the superclass.
    	super.onPostExecute(result);
    }
}
