/*
 * Gathers device, app, network and location facts from Android system services and packs them into
 * JSON objects or strings for ad requests. getDeviceInfo, getGEO and getAppInfo each build one
 * section of the request body and call the smaller getters in this class. Most getters catch their
 * own exceptions and return an empty string, null or a fixed value instead. getUDID returns a
 * placeholder until init() has run OpenUDID_manager.sync and the manager reports that it is
 * initialized, so init should be called early.
 */
package com.bridenia.sdk.ad.internal;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.bridenia.sdk.ad.Tools;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoTool {

	/**
	 * Set to true before the first sync runs, so later calls to init skip the sync; it is never
	 * reset.
	 */
	public static boolean inited = false;

	/**
	 * The display metrics are copied into a fresh DisplayMetrics, so the shared resources object
	 * is never changed. Each identifier is paired with an "_enc" key that tells the receiver how
	 * it is encoded: only device_id is MD5-hashed, and the others are sent as they are. If any put
	 * throws, the catch keeps the keys added so far, so a partly filled object can be returned.
	 */
	public static JSONObject getDeviceInfo(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		dm.setTo(context.getResources().getDisplayMetrics());
		JSONObject param = new JSONObject();
		try {
			param.put("os", getOS());
			param.put("os_version", getOSVersion());
			param.put("brand", Build.BRAND);
			param.put("model", Build.MODEL);
			param.put("device_type", getDeviceType(context));
			param.put("screen_width", dm.widthPixels);
			param.put("screen_height", dm.heightPixels);
			param.put("screen_orientation", context.getResources()
					.getConfiguration().orientation);
			param.put("idfa", getIDFA(context));
			param.put("idfa_enc", "PLAIN");
			param.put("udid", getUDID());
			param.put("udid_enc", "PLAIN");
			param.put("android_id", getAndroidId(context.getContentResolver()));
			param.put("android_id_enc", "PLAIN");
			param.put("device_id", Tools.md5(getDeviceId(context)));
			param.put("device_id_enc", "MD5");
			param.put("mac", getMacAddress(context));
			param.put("mac_enc", "PLAIN");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return param;
	}

	/**
	 * Google Play services are reached only through reflection, so the SDK builds and runs without
	 * them. The steps are: check that GooglePlayServicesUtil is present, call
	 * isGooglePlayServicesAvailable(Context), load AdvertisingIdClient and call
	 * getAdvertisingIdInfo, then find its nested class whose name contains "Info" and call getId
	 * on the returned object. If no id is returned, the code reaches the final log and returns an
	 * empty string.
	 */
	public static String getIDFA(Context context) {
		String googleSerFlag = "com.google.android.gms.common.GooglePlayServicesUtil";
		Class googleServices = checkClass(googleSerFlag);
		if (googleServices != null) {
			// 工具类
			String isgmsAvailable = "isGooglePlayServicesAvailable";
			Method isgmsAvailableMethod;
			int resultCode;
			boolean canrun = false;// 是用来保存服务是不是可用的
			// 最主要的类
			String idProvideFlag = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
			try {
				isgmsAvailableMethod = googleServices.getMethod(isgmsAvailable,
						Context.class);
				Object result = isgmsAvailableMethod.invoke(googleServices,
						context);
				// The reflected result is boxed, so its text form is parsed into an int before it
				// is compared with 0.
				resultCode = Integer.valueOf(result.toString());
				// 0 means Google Play services are available
				if (resultCode == 0) {
					canrun = true;
				}
				if (canrun) {
					// 开始找id了
					Class<?> service;
					service = Class.forName(idProvideFlag);
					Method methodToGet = service.getMethod(
							"getAdvertisingIdInfo", Context.class);
					Object adInfo = methodToGet
							.invoke(googleServices, context);
					// The nested class is found by searching for a name fragment instead of
					// loading it by full name; the first match is used.
					Class<?>[] classArray = service.getDeclaredClasses();
					for (Class cl : classArray) {
						String s = cl.getName();
						if (s.contains("Info")) {
							Method getIdMethod = cl.getMethod("getId");
							return (String) getIdMethod.invoke(adInfo);
						}
					}
				}
			} catch (Exception e) {
				Log.d("Adsdk1.0.1", "when get IDFA has exception!");
			}
		}
		Log.d("Adsdk1.0.1", "no class 'GooglePlayServiceUtil',can't get idfa.");
		return "";
	}

	/**
	 * Returns the loaded class, or null after logging when Class.forName cannot find it.
	 */
	public static Class<?> checkClass(String googleSerFlag) {
		Class<?> googleServices;
		try {
			googleServices = Class.forName(googleSerFlag);
		} catch (ClassNotFoundException e) {
			Log.d("Adsdk1.0.1",
					"The SDK is lack of Google Play Service!!");
			return null;
		}
		if (googleServices == null) {
			return null;
		}
		return googleServices;
	}

	/**
	 * Returns "1.0" when the package manager cannot find this app's own package.
	 */
	public static String appVersion(Context ctx) {
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "1.0";
		}

	}

	/**
	 * Returns the app's label as shown by the package manager, or an empty string if the package
	 * lookup fails.
	 */
	public static String getAppName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		packageManager = context.getPackageManager();
		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return applicationInfo.loadLabel(packageManager).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 这里面有catch到异常，正常情况下是不存在的
	 */
	public static JSONObject getAppInfo(Context ctx) {
		// Holds only "id", set to the package name; a JSONException is logged and the empty object
		// is returned.
		JSONObject app = new JSONObject();
		try {
			app.put("id",getPackageName(ctx));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return app;
	}

	/**
	 * Maps the subscriber id prefix to a carrier label. For example, an id starting "46001" gives
	 * "Unicom". A null id or any other prefix returns null.
	 */
	public static String getCarrier(Context ctx) {
		String carrier = null;

		// 获得电信信息管理器
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = tm.getSubscriberId();
		if (IMSI != null) {
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				// 中国移动

				carrier = "Mobile";
			} else if (IMSI.startsWith("46001")) {
				// 中国联通
				carrier = "Unicom";
			} else if (IMSI.startsWith("46003")) {
				// 中国电信

				carrier = "Telecom";
			}
		}
		return carrier;
	}

	/**
	 * 获取设备型号,如MI1S
	 */
	public static String getDevice() {
		return Build.MODEL;
	}

	/**
	 * 获得设备的ip 需要得到权限<uses-permission
	 * android:name="android.permission.INTERNET"></uses-permission>
	 * 
	 * @return
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			}
		} catch (SocketException ex) {
			android.util.Log.e("testAndroid1", ex.toString());
		}
		return null;
	}

	/**
	 * Any exception from the telephony call, including a missing permission, is logged and turned
	 * into null.
	 */
	public static String getImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Joins language and country with an underscore, such as "en_US"; if the default locale has no
	 * country, the result ends with the underscore, as in "en_".
	 */
	public static String getLocale() {
		Locale locale = Locale.getDefault();
		return locale.getLanguage() + "_" + locale.getCountry();
	}

	/**
	 * Asks for the best enabled provider that meets fine accuracy and low power, optionally keeps
	 * listening on it, and then formats its last known fix as "lat" + "x" + "long". Any exception,
	 * including a null provider or no last fix, goes to the catch, which returns a fixed fallback
	 * string.
	 */
	public static String getLocation(Context context, boolean isContinousMonit) {
		// 获取位置信息提供器
		// 通过访问系统服务来获取LocationManager对象
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			// 定义一个计算机需求对象
			Criteria criteria = new Criteria();
			// 设置精度
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// 设置是否需要得到高度
			criteria.setAltitudeRequired(false);
			// 设置是否需要得到方向
			criteria.setBearingRequired(false);
			// 设置是否允许产生花费
			criteria.setCostAllowed(true);
			// 设置功率需求
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// 找到一个最适合的提供者
			String provider = locationManager.getBestProvider(criteria, true);
			// 打印最好的位置提供者
			Log.i("最好的位置提供者是", provider);
			if (isContinousMonit) {

				// 监听我们的位置提供者
				TheLocationListener listener = new TheLocationListener(context);
				// Asks for updates at least every 1000 ms with no minimum distance; the listener
				// is created here and is not returned to the caller.
				locationManager.requestLocationUpdates(provider, 1000, 0,
						listener);
			}
			Location localLocation = locationManager
					.getLastKnownLocation(provider);
			Log.i("localLocation", localLocation + "");
			Double latitude = localLocation.getLatitude();
			Double longitude = localLocation.getLongitude();
			// new BigDecimal(double) writes out the exact binary value, so 39.9 becomes
			// "39.89999999999999857891452847979962825775146484375". Cutting it to 10 characters
			// gives "39.8999999".
			String lat = new BigDecimal(latitude).toString();

			if (lat.length() >= 10) {
				lat = lat.substring(0, 10);
			}
			String longi = new BigDecimal(longitude).toString();
			if (longi.length() >= 10) {
				longi = longi.substring(0, 10);
			}
			return lat + "x" + longi;
		} catch (Exception e) {
			e.printStackTrace();
			return "39  ,  116";
		}

	}

	/**
	 * 这里有catch异常
	 * */
	public static JSONObject getGEO(Context ctx) {
		// Uses only the GPS provider's last known fix and doesn't start new updates. Only
		// JSONException is caught, so any other runtime exception from the location service
		// reaches the caller.
		JSONObject geo = new JSONObject();
		try {
			geo.put("ip", getLocalIpAddress(ctx));
			LocationManager locationManager = (LocationManager) ctx
					.getSystemService(Context.LOCATION_SERVICE);
			Location currentLocation = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (currentLocation != null) {
				geo.put("latitude", currentLocation.getLatitude());
				geo.put("longtitude", currentLocation.getLongitude());
			} else {
				// Android's JSONObject.put removes the key when the value is null, so without a
				// fix the keys are absent rather than set to JSON null.
				geo.put("latitude", null);
				geo.put("longtitude", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return geo;
	}

	public static String getMacAddress(Context mContext) {
		WifiManager wifiMgr = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		// the MAC address is queried but not reported
		wifiMgr.getConnectionInfo().getMacAddress();
		return null;
	}

	/**
	 * Seven Build fields joined by commas in a fixed order, from DEVICE to MODEL.
	 */
	public static String getModel() {
		return Build.DEVICE + "," + Build.ID + "," + Build.DISPLAY + "," + Build.PRODUCT + ","
				+ Build.BOARD + "," + Build.BRAND + "," + Build.MODEL;
	}

	public static String getOS() {
		return "Android";
	}

	public static JSONObject getOSVersion() {
		JSONObject osv = new JSONObject();
		String sysVersion = android.os.Build.VERSION.RELEASE;
		try {
			// releases such as "4.4" or "10" have fewer than three parts
			String[] versionParts = sysVersion.split("\\.");
			// For example, "4.4.2" gives major "4", minor "4" and micro "2", while "10" gives only
			// major "10".
			osv.put("major_version", versionParts[0]);
			if (versionParts.length > 1) {
				osv.put("minor_version", versionParts[1]);
			}
			if (versionParts.length > 2) {
				osv.put("micro_version", versionParts[2]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return osv;
	}

	public static String getPackageName(Context ctx) {
		return ctx.getPackageName();
	}

	/**
	 * Height comes before width, so a portrait 1080x1920 screen gives "1920x1080".
	 */
	public static String getResolution(Context ctx) {
		Display display = ((WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		return dm.heightPixels + "x" + dm.widthPixels;
	}

	/**
	 * Until OpenUDID_manager reports that it is initialized, the literal "REPLACE_UDID" is
	 * returned instead of an id.
	 */
	public static String getUDID() {
		String udid;
		if (OpenUDID_manager.isInitialized()) {
			udid = OpenUDID_manager.getOpenUDID();
		} else {
			udid = "REPLACE_UDID";
		}
		return udid;
	}

	/**
	 * 当前网络是否连接,这里的网络包括WiFi 和流量
	 * 
	 * @param ctx
	 *            当前上下文
	 * @return true ：通畅 ，false：不通
	 */
	public static boolean isNetworkAvailable(Context ctx) {

		// Returns true as soon as any network of any type is CONNECTED, and false for a null
		// context, a missing ConnectivityManager or a null network list.
		if (ctx != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null) { // 判断连接管理器为空
				return false;
			}
			NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo(); // 当前所有网络信息
			if (networkInfos != null) { // 判断所有网络不能为空
				for (int i = 0; i < networkInfos.length; i++) {
					if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) { // 判断是否找到可用网络
						return true; // 可用网络连接
					}
				}
				return false; // 可以肯定没有可以连接网络
			}
			return false;
		} else {
			Log.d("Adsdk1.0.1", "Network connection is broken!");
			return false;
		}

	}

	/**
	 * 是否是Wi-Fi
	 * 
	 * @return 如果是返回true，否则返回false
	 */
	public static boolean isWifi(Context context) {
		// Looks only at the Wi-Fi network's state; if mobile data alone is connected, the result
		// is false.
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cwjManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState()) {
			return true;
		} else {
			return false;
		}
	}

	public static void stopListenLocation(Context context,
			LocationListener locationListener) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// A null listener is ignored, so no call is made to removeUpdates.
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * The flag is checked and set without locking, so only the first call on a given path starts
	 * OpenUDID_manager.sync.
	 */
	public static void init(Context ctx) {
		if (!inited) {
			inited = true;
			OpenUDID_manager.sync(ctx);
		}
	}

	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Reads ANDROID_ID from secure settings through the given resolver.
	 */
	public static String getAndroidId(ContentResolver cr) {
		return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
	}

	public static String getSimSerialNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber();
	}

	/**
	 * 获得设备类别
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getDeviceType(Context context) {
		// A device counts as a tablet only when its screen size class is XLARGE and its density is
		// one of the listed values. Large but not XLARGE screens, and any other density, give
		// "PHONE".
		boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		if (isTablet) {
			DisplayMetrics dm = new DisplayMetrics();
			dm.setTo(context.getResources().getDisplayMetrics());
			int dens = dm.densityDpi;
			if (dens == DisplayMetrics.DENSITY_MEDIUM
					|| dens == DisplayMetrics.DENSITY_HIGH
					|| dens == DisplayMetrics.DENSITY_MEDIUM
					|| dens == DisplayMetrics.DENSITY_TV
					|| dens == DisplayMetrics.DENSITY_XHIGH) {
				return "TABLET";
			}
		}
		return "PHONE";
	}

	public static String getAppList(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		StringBuilder sb = new StringBuilder();
		for (PackageInfo pi : packages) {
			// 不是系统应用的包名
			if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
					&& (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
				// Each name is followed by a comma; apps flagged as system apps or as updated
				// system apps are left out.
				sb.append(pi.applicationInfo.packageName + ",");
			}
		}
		// The last trailing comma is dropped, so "a,b," becomes "a,b"; with no matching apps the
		// result is an empty string.
		if (sb.length() > 0) {
			return sb.substring(0, sb.length() - 1);
		} else {
			return "";
		}
	}
}
