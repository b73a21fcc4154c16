/*
 * Gathers device, app, network and location facts from Android system services and returns them as
 * JSON objects or plain strings for ad requests. getDeviceInfo is the main assembler: it calls
 * getOS, getOSVersion, getDeviceType, getIDFA, getUDID, getAndroidId, getDeviceId and
 * getMacAddress, and stores a matching "_enc" key with each identifier that names how it is
 * encoded. getUDID gives a real value only after init has run OpenUDID_manager.sync, so init
 * should be called early. Most helpers catch their own exceptions and fall back to an empty
 * string, null or a default, while a few let telephony or Wi-Fi errors reach the caller.
 */
package com.bridenia.sdk.ad.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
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
	 * Set to true by the first init call, before the sync starts, so every later init call skips
	 * the sync.
	 */
	public static boolean inited = false;

	/**
	 * 获取设备信息，构建成设备信息JSON对象
	 * @param context 上下文对象
	 * @return 设备信息JSON对象
	 */
	public static JSONObject getDeviceInfo(Context context) {
		JSONObject deviceInfo = new JSONObject();

		DisplayMetrics metrics = new DisplayMetrics();
		// All puts share one try block, so the first exception, such as getDeviceId failing, stops
		// the filling and the object is returned with only the keys added before it.
		try {
			deviceInfo.put("os", getOS());
			deviceInfo.put("os_version", getOSVersion());
			deviceInfo.put("brand", Build.BRAND);
			deviceInfo.put("model", Build.MODEL);
			deviceInfo.put("device_type", getDeviceType(context));
			metrics.setTo(context.getResources().getDisplayMetrics());
			deviceInfo.put("screen_width", metrics.widthPixels);
			deviceInfo.put("screen_height", metrics.heightPixels);
			// The stored value is the integer orientation constant from Configuration, not a name.
			deviceInfo.put("screen_orientation", context
					.getResources().getConfiguration().orientation);

			// getIDFA returns an empty string rather than null when no ID is found, so this key is
			// always present once this line is reached.
			deviceInfo.put("idfa", getIDFA(context));
			deviceInfo.put("idfa_enc", "PLAIN");

			deviceInfo.put("udid", getUDID());
			deviceInfo.put("udid_enc", "PLAIN");

			deviceInfo.put("android_id",
					getAndroidId(context.getContentResolver()));
			deviceInfo.put("android_id_enc", "PLAIN");

			// The raw device ID is passed through Tools.md5 and labelled "MD5", unlike the other
			// identifiers, which are sent as-is and labelled "PLAIN".
			deviceInfo.put("device_id", Tools.md5(getDeviceId(context)));
			deviceInfo.put("device_id_enc", "MD5");

			// getMacAddress always returns null, and org.json's put with a null value removes the
			// key, so "mac" never appears while "mac_enc" does.
			deviceInfo.put("mac", getMacAddress(context));
			deviceInfo.put("mac_enc", "PLAIN");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return deviceInfo;
	}

	/**
	 * Uses reflection so it runs whether or not Play Services is bundled. A status of 0 from
	 * isGooglePlayServicesAvailable counts as available. getAdvertisingIdInfo blocks and is
	 * refused on the main thread, so this succeeds when reached from a background thread such as
	 * GetDataThread.
	 */
	public static String getIDFA( Context context) { // 获取Google广告识别号
		Class<?> GooglePlayServicesUtils = checkClass("com.google.android.gms.common.GooglePlayServicesUtil");
		if(GooglePlayServicesUtils != null){
			try {
				Method method = GooglePlayServicesUtils.getMethod("isGooglePlayServicesAvailable", Context.class);
				Object value = method.invoke(GooglePlayServicesUtils,context);
				// The reflected call returns a boxed status code, which is turned back into an int
				// through its string form.
				boolean isGooglePlayServicesAvailable =Integer.valueOf(value.toString()) == 0 ? true : false;
				if (isGooglePlayServicesAvailable) {// 判断是否可以支持Google
					Class<?> advertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

					// getAdvertisingIdInfo is static, so the receiver argument passed to invoke is
					// ignored.
					value = advertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class).invoke(GooglePlayServicesUtils,context);
					// The first nested class whose name contains "Info" is taken as the result
					// type, and its getId is called on the returned object.
					for(Class<?> declaredClass : advertisingIdClient.getDeclaredClasses()){
						if(declaredClass.getName().contains("Info")){
							return (String)declaredClass.getMethod("getId").invoke(value);
						}
					}

				}
			} catch (Exception e) {
				Log.d("AdsPYSDK_V1.0","when get IDFA has exception!");
			}
		}
		// Every path that does not return an ID ends here, including when the utility class exists
		// but a later step failed.
		Log.d("AdsPYSDK_V1.0","no class 'GooglePlayServiceUtil',can't get idfa.");
		return "";
	}

	/**
	 * Returns null only when the class cannot be found. Other loading errors are not caught and
	 * reach the caller.
	 */
	public static Class<?> checkClass(String clz_str){
		Class<?> checkClass = null;
		try {
			checkClass= Class.forName(clz_str);
			if(checkClass==null){
				return null;
			}
		} catch (ClassNotFoundException e) {
			Log.d("AdsPYSDK_V1.0", "The SDK is lack of Google Play Service!!");
			return null;
		}
		return checkClass;
	}

	public static String appVersion(Context context) {
		String versionName;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
			// If the package lookup fails, "1.0" is reported. A manifest without a versionName
			// still yields null.
			versionName = "1.0";
		}

		return versionName;
	}

	public static String getAppName(Context context) {
		PackageManager packageManager;
		ApplicationInfo info;
		CharSequence ret = "";
		packageManager = context.getPackageManager();
		try {
			info = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// If the lookup fails, ret keeps its initial empty string, so the method returns ""
			// rather than null.
			ret = info.loadLabel(packageManager);

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return ret.toString();
	}

	public static JSONObject getAppInfo(Context context) {
		JSONObject appInfo = new JSONObject();
		try {
			String packageName = getPackageName(context);
			appInfo.put("id", packageName);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return appInfo;
	}

	/**
	 * Maps the leading digits of the subscriber ID to the three carrier names shown. Any other
	 * prefix, or a null ID, gives null. Nothing here is caught, so telephony exceptions reach the
	 * caller.
	 */
	public static String getCarrier(Context context) {
		String carrier = null;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telephonyManager.getSubscriberId();
		if (operator != null) {
			if (operator.startsWith("46000") || operator.startsWith("46002")) {
				carrier = "Mobile";
			} else if (operator.startsWith("46001")) {
				carrier = "Unicom";
			} else if (operator.startsWith("46003")) {
				carrier = "Telecom";
			}
		}
		return carrier;
	}

	public static String getDevice() {
		return Build.MODEL;
	}

	/**
	 * 获取本地ip地址
	 * 
	 * @param context
	 * @return 无异常时，返回ip地址。异常时，返回null.
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order. IPv6
			// addresses are skipped, and null is returned when none qualifies.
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
			Log.e("testAndroid1", ex.toString());
		}
		return null;
	}

	/**
	 * 获取设备的Imei号（设备唯一标识）
	 * 
	 * @param context
	 * @return
	 */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String str = "";
		try {
			// Unlike getDeviceId, failures are caught here and turned into null.
			str = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
			str = null;
		}
		return str;
	}

	/**
	 * 获取语言环境
	 * 
	 * @return
	 */
	public static String getLocale() {
		Locale defloc = Locale.getDefault();
		// For example, language "en" with country "US" gives "en_US", and an empty country gives
		// "en_".
		return defloc.getLanguage() + "_" + defloc.getCountry();
	}

	/**
	 * 获取Location信息
	 * 
	 * @return
	 */
	public static String getLocation(Context c, boolean useGPS) {
		// Any failure lands in the catch and returns a fixed fallback string. That includes no
		// enabled provider, which makes the log call and the lookups throw, and no last known fix,
		// which makes the getLatitude call throw.
		String location = null;
		Location localLocation = null;
		LocationManager locationManager = (LocationManager) c
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			Criteria localCriteria = new Criteria();
			localCriteria.setAccuracy(Criteria.ACCURACY_FINE);
			localCriteria.setAltitudeRequired(false);
			localCriteria.setBearingRequired(false);
			localCriteria.setCostAllowed(true);
			localCriteria.setPowerRequirement(Criteria.POWER_LOW);
			String locationProvider = locationManager.getBestProvider(
					localCriteria, true);
			Log.i("最好的位置提供者是", locationProvider);
			// When useGPS is set, a TheLocationListener is registered for one-second updates.
			// Nothing here removes it; stopListenLocation needs the same listener instance.
			if (useGPS) {
				locationManager.requestLocationUpdates(locationProvider, 1000,
						0.0f, new TheLocationListener(c));
			}
			localLocation = locationManager
					.getLastKnownLocation(locationProvider);
			Log.i("localLocation", localLocation + "");
			Double geoLatitude = localLocation.getLatitude();
			Double geoLongitude = localLocation.getLongitude();
			// BigDecimal gives the exact binary expansion of the double, which is cut to 10
			// characters. The sign and dot count toward that limit, so a value beginning
			// 39.9042000… becomes "39.9042000".
			String lat = new java.math.BigDecimal(geoLatitude).toString();
			if (lat.length() >= 10) {
				lat = lat.substring(0, 10);
			}
			String longi = new java.math.BigDecimal(geoLongitude).toString();
			if (longi.length() >= 10) {
				longi = longi.substring(0, 10);
			}
			location = lat + "x" + longi;
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback uses a comma with spaces, unlike the "lat x long" form built above.
			location = "39  ,  116";
		}
		return location;
	}

	/**
	 * Reads only the GPS provider's cached fix and requests no updates. A null ip or missing fix
	 * passes null to put, which drops that key, so "latitude" and "longtitude" may be absent.
	 */
	public static JSONObject getGEO(Context context) {
		JSONObject geo = new JSONObject();
		try {
			geo.put("ip", getLocalIpAddress(context));
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			Location loc = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc != null) {
				geo.put("latitude", loc.getLatitude());
				geo.put("longtitude", loc.getLongitude());
			} else {
				geo.put("latitude", null);
				geo.put("longtitude", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return geo;
	}

	/**
	 * 读取设备的Mac地址,但不返回
	 * 
	 * @param context
	 * @return 始终返回null
	 */
	public static String getMacAddress(Context context) {
		// The service and connection info are used without null checks, so a device with no Wi-Fi
		// service throws to the caller.
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		info.getMacAddress();
		return null;
	}

	/**
	 * 获取设备型号信息
	 * 
	 * @return
	 */
	public static String getModel() {
		// Seven Build fields are joined with commas in this fixed order.
		return Build.DEVICE + "," + Build.ID + "," + Build.DISPLAY + "," + Build.PRODUCT + ","
				+ Build.BOARD + "," + Build.BRAND + "," + Build.MODEL;
	}

	public static String getOS() {
		return "Android";
	}

	public static JSONObject getOSVersion() {
		JSONObject osVersionObject = new JSONObject();
		// For example, release "4.4.2" gives major "4", minor "4" and micro "2", while "5" gives
		// only major "5". Parts are stored as strings, not numbers.
		String[] version = Build.VERSION.RELEASE.split("\\.");

		try {

			osVersionObject.put("major_version", version[0]);
			if (version.length > 1) {
				osVersionObject.put("minor_version", version[1]);
			}
			if (version.length > 2) {
				osVersionObject.put("micro_version", version[2]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return osVersionObject;
	}

	/**
	 * 获取包名
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getPackageName(Context ctx) {
		return ctx.getPackageName();
	}

	/**
	 * 获取屏幕分辨率
	 * 
	 * @return heightxwidth
	 */
	public static String getResolution(Context mContext) {
		Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Height comes first, for example "1920x1080" on a portrait 1080-wide screen.
		return dm.heightPixels + "x" + dm.widthPixels;
	}

	/**
	 * 获取手机的UniqueId,在没有获取到UDID的时候返回替代字符串
	 * 
	 * @return UDID字符串
	 */
	public static String getUDID() {
		String udid;
		// Stays the placeholder until OpenUDID_manager reports it is initialized, which depends on
		// the sync started by init.
		if (!OpenUDID_manager.isInitialized())
			udid = "REPLACE_UDID";
		else
			udid = OpenUDID_manager.getOpenUDID();
		return udid;
	}

	/**
	 * 联网判断
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean flag = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				flag = false;
			} else {
				// True as soon as any network reports CONNECTED. A null context, a missing service
				// or a null array gives false.
				NetworkInfo[] ni = cm.getAllNetworkInfo();
				if (ni != null) {
					for (int i = 0; i < ni.length; i++) {
						if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
							flag = true;
							break;
						}
					}
				} else {
					flag = false;
				}
			}
		} else {
			Log.d("AdsPYSDK_V1.0", "Network connection is broken!");
			flag = false; // context为null,默认为断网
		}
		return flag;
	}

	public static boolean isWifi(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi network type is checked, so a connected mobile network returns false.
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	public static void stopListenLocation(Context c, LocationListener listener) {
		LocationManager locationManager = (LocationManager) c
				.getSystemService(Context.LOCATION_SERVICE);
		// A null listener is ignored. A non-null one must be the same instance that was
		// registered.
		if (listener != null) {
			locationManager.removeUpdates(listener);
		}
	}
	/**
	 * Call this before getDeviceInfo so getUDID can return a real OpenUDID instead of the
	 * placeholder.
	 */
	public static void init(Context context) {
		if (!inited) {
			inited = true;
			OpenUDID_manager.sync(context);
		}
	}

	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Nothing is caught here. Inside getDeviceInfo an exception from this call stops the
		// filling before the device_id and mac keys.
		return tm.getDeviceId();
	}

	public static String getAndroidId(ContentResolver contentResolver) {
		return Settings.Secure.getString(contentResolver,
				Settings.System.ANDROID_ID);
	}

	public static String getSimSerialNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber();
	}
	
	public static String getDeviceType(Context context){
		 // "TABLET" is returned only when the screen layout is XLARGE and the density is one of
		 // the five listed buckets. An XLARGE screen at any other density, such as DENSITY_XXHIGH,
		 // returns "PHONE".
		 boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==  Configuration.SCREENLAYOUT_SIZE_XLARGE);

		    if(xlarge)
		    {
		    	DisplayMetrics metrics = new DisplayMetrics();
		    	metrics.setTo(context.getResources().getDisplayMetrics());
		    	if(metrics.densityDpi==DisplayMetrics.DENSITY_DEFAULT 
		    	        || metrics.densityDpi==DisplayMetrics.DENSITY_HIGH
		    	        || metrics.densityDpi==DisplayMetrics.DENSITY_MEDIUM
		    	        || metrics.densityDpi==DisplayMetrics.DENSITY_TV
		    	        || metrics.densityDpi==DisplayMetrics.DENSITY_XHIGH)
		    	{
		    	    return "TABLET";
		    	}	    	
		    }
		return "PHONE";
		
	}
	/**
	 * 取手机已安装的应用列表
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppList(Context context) {
		
		List<PackageInfo> appList = context.getPackageManager().getInstalledPackages(0);
		StringBuilder appListString = new StringBuilder();
		for (PackageInfo pi : appList) {
			
			// Keeps only packages that are neither system apps nor updated system apps, so
			// preinstalled apps are left out even after an update.
			if ( (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 )
				appListString.append(pi.applicationInfo.packageName+",");
		}
		// Drops the trailing comma. For example, packages a and b give "a,b", and no matches give
		// "".
		if(appListString.length()>0){
			return appListString.substring(0, appListString.length()-1);
		}else{
			return "";
		}
		
	}
}
