package com.bridenia.sdk.conversion;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bridenia.sdk.ad.internal.DeviceInfoTool;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户量转化类
 */
public class AdConversion {

    private Context context;

    private String conversionId;

    private ConversionType type;

    private String strategyFlag;

    private static final String SHAREDPREFERENCES_NAME = "first_start";

    private static final String BASIC_URL = "http://stats.bridenia.com/mcvt";

    private SharedPreferences preferences;

    /**
     * 激活回传数据[下载量数据Download(第一次安装应用时采集), 注册量数据Register(第一次登陆应用时采集), 注资量数据Pay(第一次付费时采集)]
     */
    public enum ConversionType {
        Download, // 激活，第一次安装时回传
        Pay, // 第一次充值时回传
        Register;// 第一次注册登录时回传
    }

    public AdConversion(Context context, String conversionId, ConversionType type, String strategyFlag) {

        this.context = context;

        this.conversionId = conversionId;

        this.type = type;

        this.strategyFlag = null == strategyFlag ? "" : strategyFlag;

    }

    /**
     * 开启一个新的线程，计算回传数据，回传广告转化数据Usage(用户广告转化数据采集)
     *
     */
    public void noticeToPinyou() {

        if (!DeviceInfoTool.isNetworkAvailable(context)) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {

                preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Activity.MODE_PRIVATE);

                boolean isFirstRun = preferences.getBoolean("first_start", true);

                if (isFirstRun) {

                    sendToPy(conversionId, type, strategyFlag);

                } else if (ConversionType.Download != type) {

                    sendToPy(conversionId, type, strategyFlag);
                }
            }
        }).start();
    }

    /**
     * 此次回传不经过以上逻辑判断,直接将request参数回传
     *
     * @param conversionId
     * @param type
     * @param strategyFlag
     */
    private void sendToPy(String conversionId, ConversionType type, String strategyFlag) {
        JSONObject jsonParams = new JSONObject();
        String appList = DeviceInfoTool.getAppList(context);
        String ct = new StringBuilder("flag=").append(strategyFlag).append(";applist=").append(appList).toString();
        jsonParams = getStatisticInfo();
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            jsonParams.put("a", conversionId);
            jsonParams.put("gl", type.ordinal());
            jsonParams.put("ct", ct);
            HttpPost request = new HttpPost(BASIC_URL);
            StringEntity se = new StringEntity(jsonParams.toString(), "UTF-8");
            request.setEntity(se);
            HttpResponse httpResponse = client.execute(request);// 开始执行请求，返回给我们的是HttpResponse
            String retSrc = EntityUtils.toString(httpResponse.getEntity());

            Log.d("Pinyou1.0.1", new StringBuilder("send the convertion result to Pinyou SUCCESS!!").append(retSrc).toString());
            preferences.edit().putBoolean("first_start", false).commit();

        } catch (IOException e) {

            e.printStackTrace();

        } catch (JSONException e) {
            Log.d("Pinyou1.0.1", "JSONException when init request param to json send to Pinyou!");
        } finally {
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * 获取应用需上报的用户数据信息封装
     */
    @SuppressLint("InlinedApi")
    protected JSONObject getStatisticInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("os", new StringBuilder("Android,").append(Build.VERSION.RELEASE).toString());// a.操作系统 string
            // 类型
            jsonObject.put("an", getApplicationName()); // b.应用名称 string
            // 类型
            jsonObject.put("ia", DeviceInfoTool.getIDFA(context));// x.idfa
            // string
            // 类型
            jsonObject.put("dt", isTabletDevice(context)); // c.设备类型 string
            // 类型
            jsonObject.put("db", Build.MODEL); // d.设备型号 string 类型

            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String wlanMAC = wm.getConnectionInfo().getMacAddress();
            jsonObject.put("wm", wlanMAC); // 保存WLAN MAC
            jsonObject.put("ai", DeviceInfoTool.getAndroidId(context.getContentResolver())); // 保存ANDROID
            // 设备ID
            jsonObject.put("mc", DeviceInfoTool.getCarrier(context)); // 设备运营商名称
            jsonObject.put("di", DeviceInfoTool.getImei(context));
            jsonObject.put("ud", "");
            jsonObject.put("bm", "");
            jsonObject.put("tm", "");

        } catch (JSONException e1) {

            Log.d("Pinyou1.0.1", "JSONException when getStatisticInfo!");
        }

        return jsonObject;
    }

    /**
     *
     * 判断设备是否为平板
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected String isTabletDevice(Context activityContext) {
        // Verify that the device is a tablet

        boolean device_large = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

        if (device_large) {
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setTo(activityContext.getResources().getDisplayMetrics());
            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi == DisplayMetrics.DENSITY_TV || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return "Tablet";
            }
        }
        return "Phone";
    }

    /**
     * 获取应用名
     */
    protected String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }

        return (String) packageManager.getApplicationLabel(applicationInfo);
    }
}
