/*
 * Does the loading and display work for an AdView: loadAd checks the unit id and connectivity,
 * asks NetTool for the ad JSON, and dataHandler picks an image or HTML creative from it. Image
 * creatives are fetched on DownloadPicThread and shown by handler as an ImageView, while HTML
 * snippets go into a BaseWebView in showHtmAd. Both paths replace av's children and add a close
 * button unless av.noCloser is set. A positive refresh interval starts RefreshThread, which sleeps
 * and posts to refreshHandler, which calls loadAd again, so refreshes keep chaining. landPageUri
 * and creativeUri hold the latest response for the click and download steps, and destroy() clears
 * them along with av.
 */
package com.bridenia.sdk.ad.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.bridenia.sdk.ad.AdView;
import com.bridenia.sdk.ad.util.Dips;
import com.bridenia.sdk.ad.util.StringUtils;
import com.bridenia.sdk.ad.Tools;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;

/**
 * 实现广告类的几个功能
 * 
 */
public class AdViewImp {
	Context mContext;
	AdView av;
	String landPageUri = null;
	String creativeUri = null;
	/**
	 * Side of the close button and its backdrop, in dips; it is also subtracted from av.size.h to
	 * push the button to the bottom of the ad.
	 */
	public static int CLOSE_BTN_SIZE=25;
	/**
	 * Built with the no-argument Handler constructor, so it, like dataHandler and handler, runs on
	 * the looper of the thread that constructs this object; construction must happen on a thread
	 * with a looper, normally the main thread.
	 */
	Handler refreshHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// destroy() has run while the refresh was waiting
			if (av == null) {
				return;
			}
			Tools.i(av.toString());
			// Reloads with the same interval, which starts the next RefreshThread, so the cycle
			// repeats until loadAd bails out or av is cleared.
			loadAd((String)msg.obj, msg.arg1);
		}
	};
	public AdViewImp(final Context context,AdView adv) {
		mContext = context;
		av = adv;
		// Device info setup runs off the calling thread, so the constructor returns at once.
		if (!DeviceInfoTool.inited) {
			Thread t = new Thread() {
				public void run() {
					DeviceInfoTool.init(context);
				}
			};
			t.start();
		}

	}
	/**
	 * Adds a darkened backdrop and a close button that share one layout: 25 dips square, aligned
	 * to the parent's right, with a top margin of av.size.h minus 25 dips so they sit at the
	 * bottom of the ad height. For a 50-dip ad that margin is 25 dips. width is compared with av's
	 * pixel width to add extra right inset when the creative is narrower than the view.
	 */
	final void addCloseBtn(int width,int height){
		//判断是竖拍还是横拍
		float dip=mContext.getResources().getDisplayMetrics().density;
		ViewGroup.LayoutParams closeBtnLayout = new MarginLayoutParams(
				Dips.asIntPixels(mContext, CLOSE_BTN_SIZE), Dips.asIntPixels(mContext, CLOSE_BTN_SIZE));
		
		int left=0;
		// Adds inset over a narrower creative. With av 720 px wide, width 300 and density 2, f is
		// (720 - 600) / 2 = 60, which Dips.asIntPixels converts and adds to the 10-dip right
		// margin. The branch is skipped when av.size.w is not positive.
		if(av.size.w>0&&width<av.getWidth()){
			float f=(av.getWidth()-(float)width*dip)/2f;
			left= Dips.asIntPixels(mContext, f);
		}
		
		((MarginLayoutParams) closeBtnLayout).setMargins(0,
				Dips.asIntPixels(mContext, av.size.h - CLOSE_BTN_SIZE),
				Dips.asIntPixels(mContext, 10)+left,
				0);
		// RelativeLayout params are rebuilt from the margin params so the margins carry over and
		// the right-alignment rule can be added.
		closeBtnLayout = new RelativeLayout.LayoutParams(
				(MarginLayoutParams) closeBtnLayout);
		((LayoutParams) closeBtnLayout).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// The backdrop uses the same params as the button, so it lies exactly beneath it; alpha 50
		// of 255 keeps it mostly see-through.
		RoundAngleImageView closeBtnBg = new RoundAngleImageView(mContext);
		closeBtnBg.setBackgroundColor(Color.BLACK);
		closeBtnBg.getBackground().setAlpha(50);

		closeBtnBg.setLayoutParams(closeBtnLayout);
		av.addView(closeBtnBg);

		Button closeBtn = new Button(mContext);
		closeBtn.setLayoutParams(closeBtnLayout);
		closeBtn.getBackground().setAlpha(254);
		closeBtn.setTextColor(Color.WHITE);

		closeBtn.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is told first; the view only tears itself down when av.closeAd is
				// set, otherwise the ad stays in place.
				av.OnAdClosed();
				if (av.closeAd) {
					av.removeAllViews();
					av.destroy();
				}
			}
		});
		closeBtn.setOnFocusChangeListener(buttonOnFocusChangeListener);
		closeBtn.setOnTouchListener(buttonOnTouchListener);
		// Added after the backdrop so it draws on top.
		av.addView(closeBtn);
	}
	/**
	 * Does nothing but log when the id is empty or no network is connected, and then no refresh is
	 * scheduled either, so a refresh cycle ends at the first failed check.
	 */
	public void loadAd(String adUnitId, int refreshInterval) {// 加载广告
		// check adUnitId
		if (StringUtils.isEmpty(adUnitId)) {
			Log.d("Pinyou",
					"Can't load an ad in this ad view because the ad unit ID is illegal.");
			return;
		}

		// check connection
		if (!isNetworkAvailable()) {
			Log.d("Pinyou",
					"Can't load an ad because there is no network connectivity.");
			return;
		}

		NetTool nt = new NetTool();
		// The response arrives later on dataHandler.
		nt.loadAdData(mContext, adUnitId, dataHandler);

		// 刷新
		if (refreshInterval > 0) {
			// refreshInterval is in milliseconds, because RefreshThread passes it to
			// SystemClock.sleep; each call with a positive value starts exactly one new thread.
			RefreshThread rt = new RefreshThread(adUnitId,refreshInterval);
			rt.start();
		}
	}

	/**
	 * One-shot timer: it sleeps, then hands the unit id and interval back to refreshHandler on the
	 * looper thread, where the next load begins.
	 */
	class RefreshThread extends Thread {
		private int refreshTime;
		private String adUnitId;
		public RefreshThread(String unitId, int time) {
			adUnitId=unitId;
			refreshTime= time;
		}

		@Override
		public void run() {
			SystemClock.sleep(refreshTime);
			Message message = refreshHandler.obtainMessage();
			message.obj=adUnitId;
			message.arg1=refreshTime;
			refreshHandler.sendMessage(message);
		}
	}

	/**
	 * True only when an active network exists and reports itself connected; an absent or
	 * still-connecting network counts as offline.
	 */
	private boolean isNetworkAvailable() {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			result = true;
		}
		return result;
	}

	/**
	 * Parses an ad response carried as a JSONObject in msg.obj. landing_page is stored first so
	 * the click listener sees it for either creative type. A non-empty creative_url wins over
	 * html_snippet, and if neither is present nothing is shown. Any failure, such as a non-JSON
	 * obj or a missing or non-numeric width or height, is printed and dropped, leaving the current
	 * ad on screen.
	 */
	private Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				JSONObject r = (JSONObject) msg.obj;
				if (r.has("landing_page")) {
					landPageUri = "" + r.get("landing_page");
				}
				if (r.has("creative_url")
						&& !TextUtils.isEmpty(r.get("creative_url").toString())) {
					// 如果有数据
					creativeUri = "" + r.get("creative_url");
					showImgAd();
				} else if (r.has("html_snippet")
						&& !TextUtils.isEmpty(r.get("html_snippet").toString())) {
					// width and height are read only in the snippet branch and must parse as
					// integers, so "320" gives 320.
					int width=Integer.valueOf(r.get("width").toString());
					int height=Integer.valueOf(r.get("height").toString());
					showHtmAd("" + r.get("html_snippet"),width,height);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		};

	};

	/**
	 * Fetches the creative on a worker thread, since Android forbids network I/O on the main
	 * thread, and posts the decoded Drawable with its intrinsic width and height to handler.
	 */
	class DownloadPicThread extends Thread {

		private String mUrl;

		public DownloadPicThread(String url) {
			super();
			mUrl = url;
		}

		@Override
		public void run() {
			Drawable bitmap = null;
			int newImgWidth = 0;
			int newImgHeight = 0;
			try {

				InputStream input = new URL(mUrl).openStream();
				bitmap = Drawable.createFromStream(input, "image");
				input.close();
				newImgWidth = bitmap.getIntrinsicWidth();
				newImgHeight = bitmap.getIntrinsicHeight();
				Tools.i("newImgWidth" + newImgWidth);
				Tools.i("newImgHeight" + newImgHeight);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed download or decode leaves bitmap null, so nothing is posted and the
				// previous ad stays.
				bitmap = null;
			}
			if (!TextUtils.isEmpty(mUrl) && bitmap != null) {
				SystemClock.sleep(1000);
				Message message = handler.obtainMessage();
				message.obj = bitmap;
				message.arg1 = newImgWidth;
				message.arg2 = newImgHeight;
				handler.sendMessage(message);
			}

		}

	}

	/**
	 * Runs on the looper thread, where views may be changed, and skips the result if destroy() has
	 * already cleared av.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			final Object res = msg.obj;
			if (res != null && res instanceof Drawable && av != null) {
				ImageView img = new ImageView(mContext);
				Tools.d("av.size.h:"+av.size.h);
				// Full width, natural height, centred; FIT_CENTER scales the image to fit without
				// cropping.
				LayoutParams p=new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				p.addRule(RelativeLayout.CENTER_HORIZONTAL);
				img.setLayoutParams(p);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Fades in from 10% to full opacity over one second; HTML ads use the same effect.
				AlphaAnimation aAnim = new AlphaAnimation(0.1f, 1f);
				aAnim.setDuration(1000);
				img.startAnimation(aAnim);
				
				img.setOnClickListener(clickListen);
				img.setImageDrawable((Drawable) res);

				// bgColor paints behind the image only when av asks for a non-transparent colour.
				if (av.bgColor != Color.TRANSPARENT) {
					img.setBackgroundColor(av.bgColor);
				}
				// a refresh replaces the ad shown before
				av.removeAllViews();
				av.addView(img);
				
				//在图片之后添加关闭按钮
				if(!av.noCloser){
					// The image is full width, so MATCH_PARENT is passed as width; addCloseBtn
					// never reads height.
					addCloseBtn(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}
			}
		};
	};

	/**
	 * Opens landPageUri by scheme: web and geo links are viewed, tel: opens the dialer, mailto:
	 * composes mail, and smsto: is split into an address and a body. Any error, including a null
	 * landPageUri, is swallowed, so a click never throws into the host.
	 */
	OnClickListener clickListen = new OnClickListener() {// 图片点击事件

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			
			try {
				if (landPageUri.startsWith("http://")||landPageUri.startsWith("https://")||landPageUri.startsWith("geo:")) {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(landPageUri));
				}else if (landPageUri.startsWith("smsto:")) {
					String separator = "://";
					int index = landPageUri.indexOf(separator);
					String address = landPageUri.substring(0, index);
					String smsbody = landPageUri.substring(index + separator.length());
					intent.setAction(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse(address));
					intent.putExtra("sms_body", smsbody);
				}else if (landPageUri.startsWith("tel:")) {
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(landPageUri));
				}else if (landPageUri.startsWith("mailto:")) {
					intent.setAction(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse(landPageUri));
				}

				// NEW_TASK is needed because mContext may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (Exception e) {

			}

		}
	};

	/**
	 * Only starts the download; the view changes later, on handler.
	 */
	public void showImgAd() {
		DownloadPicThread thread = new DownloadPicThread(creativeUri);
		thread.start();
	}

	/**
	 * Shows an HTML snippet in a BaseWebView sized from av.size and replaces av's content with it.
	 * Links never load inside the ad; they are sent out as VIEW intents, optionally through
	 * av.openAdInbrowser.
	 */
	public void showHtmAd(String htm,final int width,final int height) {
		final WebView wv = new BaseWebView(mContext);
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(false);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent();
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				i.setAction(Intent.ACTION_VIEW);
				Uri u = Uri.parse(url);
				SharedPreferences p = mContext.getSharedPreferences("py_pref",
						Context.MODE_PRIVATE);
				Boolean openInSafari = p
						.getBoolean("openInSafari", true);
				// When the openInSafari preference is true, which is the default, the link always
				// goes to an external app. When it is false, av.openAdInbrowser gets the URL
				// first, and the external intent is sent only if that call returns false.
				if (openInSafari || (!openInSafari && !av.openAdInbrowser(url))) {
					i.setData(u);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(i);
				}
				// Returning true stops the WebView from navigating, so the creative stays on
				// screen after a click.
				return true;
			}

		});

		// Fills the click-tracking placeholder from av.CLICK_URL_UNESC, or strips it when that
		// value is null or empty.
		if (av.CLICK_URL_UNESC != null && av.CLICK_URL_UNESC.length() > 0) {
			htm = htm.replace("%%CLICK_URL_UNESC%%", av.CLICK_URL_UNESC);
		} else {
			htm = htm.replaceAll("%%CLICK_URL_UNESC%%", "");
		}

		DisplayMetrics dm=mContext.getResources().getDisplayMetrics();
		// av.size is in dips, so 320x50 at density 2 gives a 640x100 pixel view.
		LayoutParams lvp=new LayoutParams(
				(int)(av.size.w*dm.density),
				(int)(av.size.h*dm.density));
		wv.setLayoutParams(lvp);
		// Wraps the snippet in a zero-margin, centred page with a fixed, non-scalable viewport.
		StringBuilder dhtml=new StringBuilder();
		dhtml.append("<html><style>html,body{margin:0 auto;}</style>");
		dhtml.append("<head><meta name=\"viewport\" content=\"width=device-width ");
		dhtml.append("initial-scale=1.0; maximum-scale=1.0; ");
		dhtml.append("user-scalable=0\" /></head>");
		dhtml.append("<body><div ><center>");
		dhtml.append(htm);
		dhtml.append("</center></div></body></html>");
		wv.loadData(dhtml.toString(), "text/html", "utf-8");
		
		AlphaAnimation aAnim = new AlphaAnimation(0.1f, 1f);
		aAnim.setDuration(1000);
		// Every touch-down counts as a click for av.onAdClicked. Move events are consumed so the
		// page cannot be dragged, and all other events return false so the WebView still handles
		// taps and links.
		wv.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 单机触发onclick 双击放大缩小，不触发这事件
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 点击
					av.onAdClicked();
				} 
				if (event.getAction() == MotionEvent.ACTION_MOVE) {// 滑动
					return true;
				} 
				
				return false;
			}
			
		});
		wv.startAnimation(aAnim);
		av.removeAllViews();
		av.addView(wv);
		//在html后添加关闭按钮
		if(!av.noCloser){
			addCloseBtn(width, height);
		}
	}

	/**
	 * 20-entry 4x5 colour matrices for ColorMatrixColorFilter: BT_SELECTED tints a focused or
	 * pressed button, and BT_NOT_SELECTED restores it.
	 */
	public static final float BT_SELECTED_OK[] = new float[] { 2, 0, 0, 0, 2,
			0, 2, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 0, 1, 0 };
	public static final float BT_SELECTED[] = new float[] { 2, 0, 0, 0, 2, 0,
			2, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 0, 1, 0 };
	public static final float BT_NOT_SELECTED[] = new float[] { 1, 0, 0, 0, 0,
			0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };
	/**
	 * Static and shared by every button it is set on; it changes only the view's background
	 * drawable.
	 */
	public static final View.OnFocusChangeListener buttonOnFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BT_SELECTED));
			} else {
				v.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BT_NOT_SELECTED));
			}
		}
	};
	public static final View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BT_SELECTED));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BT_NOT_SELECTED));
			}
			// Returning false lets the button's click listener still fire.
			return false;
		}
	};

	/**
	 * Attaches both highlight listeners to any view; v must have a background, because both
	 * listeners call setColorFilter on it.
	 */
	public static final void setButtonFocusChanged(View v) {
		v.setOnTouchListener(buttonOnTouchListener);
		v.setOnFocusChangeListener(buttonOnFocusChangeListener);
	}

	/**
	 * Call this once, since it reads av before clearing it. Once av is null, pending refresh and
	 * image messages return early.
	 */
	public void destroy() {
		av.removeAllViews();
		av = null;
		landPageUri = null;
		creativeUri = null;
	}
}
