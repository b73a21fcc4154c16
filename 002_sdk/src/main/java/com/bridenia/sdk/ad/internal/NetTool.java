/*
 * Requests an ad on a background thread. It builds a JSON body from the DeviceInfoTool sections
 * and POSTs it to a fixed URL. On HTTP 200 it requests every tracking URL in the response, then
 * hands the parsed JSON to the caller's Handler. Every other outcome only logs, so the Handler
 * gets a message only on success. Each request and each tracking pass creates its own HttpClient
 * and shuts it down when done.
 */
package com.bridenia.sdk.ad.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.bridenia.sdk.ad.Tools;
import com.bridenia.sdk.ad.factories.HttpClientFactory;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetTool extends Thread implements Protocol {
	
	public static final String PINYOU_REQURL = "http://adserver.example/fixed";
	/**
	 * Passed as the only argument to HttpClientFactory.create for both the ad request and the
	 * tracking requests.
	 */
	private final static int MAXIMUM_REFRESH_TIME_MILLISECONDS = 600000; // 10分钟
	
	
	/**
	 * Starts a new GetDataThread for each call and returns at once; the result arrives later as a
	 * Message whose obj is the response JSONObject.
	 */
	public void loadAdData(Context ctx,String unitId,Handler adHandler){		
		Thread t = new GetDataThread(PINYOU_REQURL, adHandler,ctx,unitId);
		t.start();
	}
	
	private class GetDataThread extends Thread {

		private String mUrl;
		private Handler handler;
		private Context dataContext;
		private String adUnitId;
		private HttpClient mHttpClient;

		public GetDataThread(String url, Handler handler,Context context,String unitId) {
			this.mUrl = url;
			this.handler = handler;
			this.dataContext = context;
			this.adUnitId = unitId;
			// Each thread makes its own client here; run shuts it down in its finally block, so a
			// thread cannot be reused.
			mHttpClient = HttpClientFactory.create(MAXIMUM_REFRESH_TIME_MILLISECONDS);
		}

		/**
		 * The body has the shape {"id": current millis, "adunit": {id, "BANNER"}, "device", "geo",
		 * "app"}. The tracking URLs are requested on this thread before the Handler is sent its
		 * message, so slow tracking calls delay delivery of the ad.
		 */
		public void run() {
			try {
				//发送请求，收到返回结果
				//第一步创建httpPost对象 
				HttpPost request = new HttpPost(mUrl);
				//设置HTTP POST请求Key-Value
				JSONObject adunit = new JSONObject();
				adunit.put("id", adUnitId);
				adunit.put("adunit_type", "BANNER");
				
				
				
				JSONObject param = new JSONObject();			
				param.put("id", System.currentTimeMillis());
				param.put("adunit", adunit);
				param.put("device", DeviceInfoTool.getDeviceInfo(dataContext));
				param.put("geo", DeviceInfoTool.getGEO(dataContext));
				param.put("app", DeviceInfoTool.getAppInfo(dataContext));
				//第二步，设置请求参数
				StringEntity se = new StringEntity(param.toString(), "UTF-8");
				
				request.setEntity(se);
				//第三步，执行请求
				HttpResponse httpResponse = mHttpClient.execute(request);
				SystemClock.sleep(10);//等待一下
				//第四步读取服务器响应
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity he = httpResponse.getEntity();
					String retSrc = EntityUtils.toString(he);
					JSONObject json = new JSONObject(retSrc);
					// optJSONArray returns null when the key is missing or isn't an array, and
					// requestTrackingUrl then loops zero times.
					requestTrackingUrl(json.optJSONArray("tracking_urls"));//监测点
					Message msg = handler.obtainMessage();
					msg.obj = json;
					handler.sendMessage(msg);									
				} else if (statusCode ==  HttpStatus.SC_NO_CONTENT) {
					Tools.e("对方没有参与返回广告");
					return;
				} else {
					Tools.e("请求出错,http status code is " + statusCode);
					return;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				shutdownHttpClient(mHttpClient);
			}
		}
		
		
	}
	
	
	
	private void shutdownHttpClient(HttpClient client){
		if (client != null) {
			ClientConnectionManager manager = client.getConnectionManager();
			if (manager != null) {
				manager.shutdown();
			}
			client = null;
		}
	}
	
	
	/**
	 * Sends a GET to each URL in the array in turn and consumes each response body. An error on
	 * one URL is logged and the loop moves on to the next. The client is shut down after the loop.
	 */
	private void requestTrackingUrl(Object subUrls){
		HttpClient mHttpClient = HttpClientFactory.create(MAXIMUM_REFRESH_TIME_MILLISECONDS);
		JSONArray arr = (JSONArray) subUrls;
		for (int i = 0;arr != null && i<arr.length();i++){
			String url;
			try {
				url = arr.getString(i);
				HttpGet use_httpget = new HttpGet(url);
				EntityUtils.consume(mHttpClient.execute(use_httpget).getEntity()); 
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		shutdownHttpClient(mHttpClient);
	}
	
	
}
