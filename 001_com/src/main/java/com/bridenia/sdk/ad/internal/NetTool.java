/*
 * Requests banner ad data on a background thread and hands the parsed response to a caller's
 * Handler. loadAdData starts a GetDataThread, which POSTs a JSON body holding the ad unit plus
 * DeviceInfoTool's device, geo and app objects. On HTTP 200 it fires each tracking URL through
 * requestTrackingUrl and then sends the parsed JSON to the handler. Each request uses its own
 * HttpClient from HttpClientFactory, and that client's connection manager is shut down when the
 * work ends.
 */
package com.bridenia.sdk.ad.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.bridenia.sdk.ad.factories.HttpClientFactory;
import com.bridenia.sdk.ad.Tools;

import java.io.IOException;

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

public class NetTool extends Thread {
	public static final String PINYOU_REQURL = "http://i.adserver.example/pyfixed";
	/**
	 * 600 * 1000 = 600,000 ms. It is passed to HttpClientFactory.create for both the ad client and
	 * the tracking client.
	 */
	private static final int MAXIMUM_REFRESH_TIME_MILLISECONDS = 600 * 1000;

	/**
	 * 根据广告位ID,在新线程中获取广告
	 * 
	 * @param context
	 *            上下文对象
	 * @param adunitID
	 *            广告位ID
	 * @param dataHandler
	 *            接收广告数据的Handler
	 */
	public void loadAdData(Context context, String adunitID, Handler dataHandler) {
		// Returns at once. The result arrives only as a Handler message on success, and nothing is
		// sent on failure or on a non-200 status.
		new GetDataThread(PINYOU_REQURL, dataHandler, context, adunitID)
				.start();
	}

	/**
	 * 关闭HttpClient连接,释放资源
	 * 
	 * @param mClient
	 *            HttpClient对象
	 */
	final void shutdownHttpClient(HttpClient mClient) {
		ClientConnectionManager connectionManager;
		// Tolerates a null client or a null connection manager.
		if (mClient != null && (connectionManager = mClient.getConnectionManager()) != null) {
			connectionManager.shutdown();
		}
	}

	/**
	 * 请求第三方监测地址
	 * 
	 * @param trackingUrl
	 *            监测地址
	 * */
	final void requestTrackingUrl(Object trackingUrl) {
		HttpClient httpClient;
		httpClient = HttpClientFactory.create(MAXIMUM_REFRESH_TIME_MILLISECONDS);
		// The argument must be a JSONArray or null. Null skips the loop, and any other type throws
		// a ClassCastException.
		JSONArray urlArray = (JSONArray) trackingUrl;

		for (int i = 0; urlArray != null && i < urlArray.length(); i++) {
			try {
				String s = urlArray.getString(i);

				// URLs are fetched one after another. Consuming each body frees the connection for
				// the next GET, and a failed URL is logged and skipped.
				EntityUtils.consume(httpClient.execute(new HttpGet(s)).getEntity());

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
		shutdownHttpClient(httpClient);
	}

	/**
	 * 获取网络广告Banner广告数据的线程
	 * 
	 */
	class GetDataThread extends Thread {
		private String mUrl;
		private HttpClient mHttpClient;
		private Handler handler;
		private Context dataContext;
		private String adUnitId;

		/**
		 * GetDataThread构造函数
		 * 
		 * @param url
		 *            请求的URL
		 */
		public GetDataThread(String url, Handler dataHandler,
				Context context, String adunitID) {
			mUrl = url;
			handler = dataHandler;
			dataContext = context;
			adUnitId = adunitID;
			mHttpClient = HttpClientFactory
					.create(MAXIMUM_REFRESH_TIME_MILLISECONDS);
		}

		/**
		 * 发起请求
		 */
		@Override
		public void run() {
			try {
				HttpPost httppost = new HttpPost(mUrl);

				JSONObject adUnit = new JSONObject();

				adUnit.put("id", adUnitId);

				adUnit.put("adunit_type", "BANNER");

				JSONObject data = new JSONObject();

				// The request id is the current wall-clock time in milliseconds.
				data.put("id", System.currentTimeMillis());

				data.put("adunit", adUnit);

				// Building device info here keeps the blocking advertising-ID lookup off the main
				// thread.
				data.put("device", DeviceInfoTool.getDeviceInfo(dataContext));

				data.put("geo", DeviceInfoTool.getGEO(dataContext));

				data.put("app", DeviceInfoTool.getAppInfo(dataContext));

				// 设置参数
				httppost.setEntity(new StringEntity(data
						.toString(), "UTF-8"));

				HttpResponse response = mHttpClient.execute(httppost);
				SystemClock.sleep(5);
				int status = response.getStatusLine().getStatusCode();
				if (status == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					JSONObject jsonObject = new JSONObject(strResult);

					// Tracking URLs are fired before the handler is notified, so slow tracking
					// calls delay delivery of the ad.
					requestTrackingUrl(jsonObject.optJSONArray("tracking_urls"));
					Message msg = handler.obtainMessage();

					msg.obj = jsonObject;

					handler.sendMessage(msg);
				} else if (status == HttpStatus.SC_NO_CONTENT) {
					Tools.e("对方没有参与返回广告");
				} else {
					Tools.e("请求出错,http status code is " + status);
				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// Runs after success or failure so the client's connections are always released.
				shutdownHttpClient(mHttpClient);
			}

		}
	}

	

}
