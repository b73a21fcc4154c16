package com.bridenia.sdk.ad.open;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bridenia.sdk.ad.Tools;
import com.bridenia.sdk.ad.internal.DeviceInfoTool;
import com.bridenia.sdk.conversion.PYConversionRequest;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConversion {
	private Context context;

	private String adId;

	private String conversionType;

	private ConversionType type;

	private String strategyFlag;

	private SharedPreferences preferences;

	private static final String SHAREDPREFERENCES_NAME = "first_start";

	// 转化类型，发送时使用其序号
	public enum ConversionType {
		FirstRun, Download, Pay, Register
	}

	/**
	 * 直接调用
	 * 
	 * @param context
	 * @param adID广告代码
	 * @param conversionType
	 *            转化类型
	 * @param strategyFlag
	 *            策略标识
	 */
	public AdConversion(Context context, String adID, String conversionType, String strategyFlag) {
		this.context = context;
		this.adId = adID;
		this.conversionType = conversionType;
		this.strategyFlag = strategyFlag == null ? "" : strategyFlag;

		new PYConversionRequest().initSDKVersion(context, "PYSDK_V1.01", null);
	}

	/**
	 * 如果使用此构造器，请必须直接或间接使用noticeToPinyou()函数
	 * 
	 * @param context
	 * @param adId广告代码
	 * @param type
	 *            转化类型
	 * @param strategyFlag
	 *            策略标识
	 */
	public AdConversion(Context context, String adId, ConversionType type, String strategyFlag) {
		this.context = context;
		this.adId = adId;
		this.type = type;
		this.strategyFlag = strategyFlag == null ? "" : strategyFlag;

		new PYConversionRequest().initSDKVersion(context, "PYSDK_V1.01", null);
	}

	/**
	 * 通知服务端你推广的app已被启动，以便准确的统计并分析推广及转化信息
	 * 
	 */
	public void noticeToPinyou() {

		if (!DeviceInfoTool.isNetworkAvailable(context)) {
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				if (type != null) {
					preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
					boolean isFirst = preferences.getBoolean("first_start", true);
					if (isFirst) {
						sendToPy(adId, type, strategyFlag);
					} else {
						if (ConversionType.Download != type) {
							sendToPy(adId, type, strategyFlag);
						}
					}
				} else {
					sendToPy(adId, conversionType, strategyFlag);
				}
			}
		}).start();
	}

	private void sendToPy(String adId, String conversionType, String strategyFlag) {
		JSONObject jsonObject = new JSONObject();
		String filterPackages = DeviceInfoTool.getAppList(context);
		String extendP = "flag=" + strategyFlag + ";applist=" + filterPackages;
		jsonObject = getStatisticInfo();
		DefaultHttpClient client = new DefaultHttpClient();

		try {
			jsonObject.put("a", adId);
			jsonObject.put("gl", conversionType);
			jsonObject.put("et", extendP);
			jsonObject.put("ia", strategyFlag);

			HttpPost httppost = new HttpPost("http://stats.adsdk.example/mcvt");
			StringEntity reqEntity = null;
			reqEntity = new StringEntity(jsonObject.toString(), "UTF-8");
			Log.d("conversionParam", reqEntity.toString());
			httppost.setEntity(reqEntity);

			HttpResponse response = client.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			String got = EntityUtils.toString(resEntity);
			Tools.d("send the convertion: " + adId + " , " + conversionType + " , " + strategyFlag + "  to Adnova SUCCESS!!" + got);

			if (preferences == null) {
				preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("first_start", false);
			editor.commit();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			Tools.d("JSONException when init request param to json send to Adnova!");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private void sendToPy(String adId, ConversionType type, String strategyFlag) {
		JSONObject jsonObject = new JSONObject();
		String filterPackages = DeviceInfoTool.getAppList(context);
		String extendP = "flag=" + strategyFlag + ";applist=" + filterPackages;
		jsonObject = getStatisticInfo();
		DefaultHttpClient client = new DefaultHttpClient();

		try {
			jsonObject.put("a", adId);
			jsonObject.put("gl", type.ordinal());
			jsonObject.put("et", extendP);
			jsonObject.put("ia", strategyFlag);

			HttpPost httppost = new HttpPost("http://stats.adsdk.example/mcvt");
			StringEntity reqEntity = null;
			reqEntity = new StringEntity(jsonObject.toString(), "UTF-8");
			Log.d("conversionParam", reqEntity.toString());
			httppost.setEntity(reqEntity);

			HttpResponse response = client.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			String got = EntityUtils.toString(resEntity);
			Tools.d("send the convertion: " + adId + " , " + type.ordinal() + " , " + strategyFlag + " to Adnova SUCCESS!!"
					+ got);

			if (preferences == null) {
				preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("first_start", false);
			editor.commit();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			Tools.d("JSONException when init request param to json send to Adnova!");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@SuppressLint("InlinedApi")
	protected JSONObject getStatisticInfo() {
		JSONObject statInfo = new JSONObject();
		try {
			String sOSandVersion = "Android," + Build.VERSION.RELEASE;
			statInfo.put("os", sOSandVersion);
			statInfo.put("an", getApplicationName());
			statInfo.put("dt", isTabletDevice(context));
			statInfo.put("db", android.os.Build.MODEL);
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String macAddr = wifi.getConnectionInfo().getMacAddress();
			statInfo.put("wm", macAddr);
			statInfo.put("ai", DeviceInfoTool.getAndroidId(context.getContentResolver()));
			statInfo.put("mc", DeviceInfoTool.getCarrier(context));
			statInfo.put("di", DeviceInfoTool.getImei(context));

			statInfo.put("ud", "");
			statInfo.put("bm", "");
			statInfo.put("tm", "");
		} catch (JSONException e) {
			Tools.d("JSONException when getStatisticInfo!");
		}
		return statInfo;
	}

	/**
	 * 判断是否为平板
	 * 
	 * @param context
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected String isTabletDevice(Context context) {
		boolean device_large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		if (device_large) {
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setTo(context.getResources().getDisplayMetrics());
			// 尺寸还需要再区分的话，以下以240、160、213、320为分界线
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT 
					|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH 
					|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM 
					|| metrics.densityDpi == DisplayMetrics.DENSITY_TV 
					|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				return "Tablet";
			} else {
				return "Phone";
			}
		} else {
			return "Phone";
		}
	}

	protected  String getApplicationName() {
		ApplicationInfo applicationInfo = null;
		PackageManager packageManager = null;
		try {
			packageManager = context.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}
	
	// 销毁操作
		public void destroy() {
			if (context != null) {
				context = null;
			}
			type=null;
		}
}
