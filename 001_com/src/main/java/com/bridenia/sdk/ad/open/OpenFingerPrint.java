/*
 * Gets a browser-fingerprint string for the device and caches it for a day in private shared
 * preferences. getFp returns the cached value while it is younger than DUR_TIME. Otherwise it
 * builds a page that runs the bundled fingerprint script in a WebView, and the script reports its
 * result through setFp on an object exposed to the page as "f". setFp stores the value with a
 * timestamp so that later getFp calls can read it from the cache.
 */
package com.bridenia.sdk.ad.open;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@SuppressLint("JavascriptInterface")
public class OpenFingerPrint {
	static final boolean DEBUG = false;
	static final String FP_KEY = "FP_KEY";
	static final String FP_TIME_KEY = "FP_TIME_KEY";
	
	static final String FP_PREF_KEY = "OpenFingerPrint_pref";
	/**
	 * The time is in milliseconds: 24*60*60*1000 = 86,400,000.
	 */
	static long DUR_TIME = 24 * 60 * 60 * 1000; // 1天
	static final String FP_JS_NAME = "fingerprint.js";
	/**
	 * Holds the last value passed to setFp and starts out empty.
	 */
	private String fp = "";
	private Context context;

	public OpenFingerPrint(Context context) {
		this.context = context;
	}

	
	@JavascriptInterface
	public void setFp(String fp){
		this.fp = fp;
		
		// Only non-empty results are saved, so an empty one never overwrites a cached fingerprint.
		if(fp != null && fp.length() > 0){
			SharedPreferences prefs = context.getSharedPreferences(FP_PREF_KEY, Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = prefs.edit(); 
			editor.putString(FP_KEY, fp); 
			editor.putLong(FP_TIME_KEY, System.currentTimeMillis());
			editor.apply(); 
			editor.commit();
		}
			
	}
	

	@SuppressLint("SetJavaScriptEnabled")
	public static String getFp(Context context) {
		String fp = "";
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					FP_PREF_KEY, Context.MODE_PRIVATE);
			// Both keys must exist. A value stored at time t is returned at t+86,399,999 ms, but
			// at t+86,400,000 ms the code falls through and recomputes it.
			if (prefs.contains(FP_KEY) && prefs.contains(FP_TIME_KEY)) {
				long lastUpdataTime = prefs.getLong(FP_TIME_KEY, 0);
				if (System.currentTimeMillis() - lastUpdataTime < DUR_TIME) {
					fp = prefs.getString(FP_KEY, "");
					return fp;
				}
			}

			WebView webView = new WebView(context);
			WebSettings ws = webView.getSettings();
			
			ws.setJavaScriptEnabled(true);
			// 设置此属性，可任意比例缩放
			ws.setUseWideViewPort(true);
			// 不显示webview缩放按钮
			ws.setLoadWithOverviewMode(false);
			
			// The page joins three fingerprint readings with '-' and calls setFp on window.f,
			// which is the interface name registered below.
			String data = "<html><body>" +
					"<script src='fingerprint.js'></script>" +
					"<script>" +
					"window.f.setFp((new Fingerprint({canvas: true})).get()+'-'+(new Fingerprint({ie_activex: true})).get()+'-'+(new Fingerprint({canvas: false})).get());" +
					"</script>" +
					"</body></html>";
			String js = "";
			// Reads the whole script resource, which lies beside this class on the classpath, 4096
			// bytes at a time and decodes it as UTF-8.
			InputStream is = OpenFingerPrint.class.getResourceAsStream(FP_JS_NAME);
			ByteArrayOutputStream script = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while((len = is.read(b))>0)
				script.write(b, 0, len);
			is.close();
			js = script.toString("UTF-8");
			// inline the script so the page needs no base URL to find it
			if(js.length()>0)
				data = data.replace(" src='"+FP_JS_NAME+"'>", ">"+js);
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
			
			//同步调用异步jsInterface无效，因为绑定对象后，获取值需要一段时间，马上返回时，值还是空的
			
			OpenFingerPrint ofp = new OpenFingerPrint(context);
			webView.addJavascriptInterface(ofp, "f");
			return ofp.fp;
		} catch (Exception e) {
			// Any failure, such as being unable to read the script, returns the empty string.
			return fp;
		}
	}

}
