/*
 * Keeps one engine for the whole process. When the engine is built, it records the screen
 * resolution and the WebView user agent in AdManager. After that it creates the banner, video and
 * full-screen controllers on first use and forwards calls to them. initAdEngine must run first,
 * because getAdEngine returns null until it has. Each stop method clears its controller field, so
 * the next call through the matching getter gets one again. The remaining methods start activities
 * for a prefilled SMS, the dialer or the in-app AdBrowserView.
 */
package com.ixrilix.android.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixrilix.android.ads.controllers.AdViewController;
import com.ixrilix.android.ads.controllers.BaseController;
import com.ixrilix.android.ads.controllers.FullScreenAdController;
import com.ixrilix.android.ads.controllers.VideoAdController;
import com.ixrilix.android.ads.views.AdBrowserView;
import com.ixrilix.android.ads.views.AdView;

public class AdEngine {
	private Context context;
	private FullScreenAdController fullScreenAdController;
	private VideoAdController videoAdController;
	private AdViewController adViewController;
	private static AdEngine instance;
	
	private boolean transparent = false;
	
	private boolean cached = false;
	
	private boolean hasServerUrl = false;
	
	private boolean hasParentView = false;
	
	private AdEngine(Context context) {
		this.context = context;
		AdManager.setResolution(this.context.getResources().getDisplayMetrics());
		// This WebView is built only to read the platform's default user-agent string, and
		// AdManager keeps the first non-empty value it is given.
		WebView web = new WebView(this.context);
		WebSettings webSet = web.getSettings();
		AdManager.setPhoneUA(webSet.getUserAgentString());
		instance = this;
	}
	
	/**
	 * AdViewController 同步锁
	 * */
	public AdViewController getAdViewController(){
		// The fast path takes no lock once the controller exists. The null check is repeated
		// inside the lock because two threads can both see null here, and only one of them should
		// create the controller.
		if(adViewController != null){
			return adViewController;
		}
		// 防止在多个对象初始化的时候创建多个对象
		synchronized (instance) {
			if(adViewController == null){
				adViewController = new AdViewController(context);
			}
		}
		return adViewController;
	}
	
	/**
	 * VideoAdController 同步锁
	 * */
	public VideoAdController getVideoAdController(){
		if(videoAdController != null){
			return videoAdController;
		}
		// 防止在多个对象初始化的时候创建多个对象
		synchronized (instance) {
			if(videoAdController == null){
				videoAdController = VideoAdController.getInstance(context);
			}
		}
		return videoAdController;
	}
	
	/**
	 * FullScreenAdController 同步锁
	 * */
	public FullScreenAdController getFullScreenAdController(){
		if(fullScreenAdController != null){
			return fullScreenAdController;
		}
		// 防止在多个对象初始化的时候创建多个对象
		synchronized (instance) {
			if(fullScreenAdController == null){
				fullScreenAdController = FullScreenAdController.getInstance(context);
			}
		}
		return fullScreenAdController;
	}
	
	/**
	 * Only the first call builds the engine and starts the background init and setup tasks. Later
	 * calls return the existing engine and ignore the context they pass.
	 */
	public static AdEngine initAdEngine(Context context) {
		if (instance == null) {
			instance = new AdEngine(context);
			
			TaskExecutor.execute(new EngineInitTask(context), new EngineSetupTask(context));
		}
		return instance;
	}
	
	public static AdEngine getAdEngine() {
		return instance;
	}
	
	public void setVideoFinishEvent(AdVideoFinishListener listener) {
		this.getVideoAdController().setFinishListener(listener);
	}
	
	public void setFullScreenFinishEvent(AdFullScreenFinishListener listener) {
		this.getFullScreenAdController().setFinishListener(listener);
	}
	
	public void playVideo(Object videoView) {
		this.getVideoAdController().playVideo(videoView);
	}
	
	
	/**
	 * 添加Bannder
	 * */
	public void addBannerAdView(AdView adView) {
		this.getAdViewController().addAdView(adView);
	}
	
	/**
	 * When startRefresh is true, the banner controller is also started after the view is added,
	 * the same as calling startBannerAd next.
	 */
	public void addBannerAdView(AdView adView, boolean startRefresh){
		this.getAdViewController().addAdView(adView);
		if(startRefresh){
			this.startBannerAd();
		}
	}
	/**
	 * 移除Bannder
	 * */
	public void removeBannerAdView(AdView adView){
		this.getAdViewController().removeAdView(adView);
	}
	
	public static void setAdListener(AdListener adListener) {
		BaseController.setAdListener(adListener);
	}
	
	public void setDefaultUrl(String url) {
		this.getAdViewController().setClickUrl(url);
	}
	
	public void startBannerAd() {
		this.getAdViewController().start();
	}
	
	public void stopBannerAd() {
		this.getAdViewController().stop();
		// Clearing the stopped controller makes the next banner call build a fresh
		// AdViewController through getAdViewController.
		adViewController = null;
	}
	
	
	
	public void sendSms(String number, String body) {
		try {
			Uri uri = Uri.parse("smsto:" + number);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			// FLAG_ACTIVITY_NEW_TASK is required when the context starting the activity is not an
			// Activity. The user still sends the message from the app that opens.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sms_body", body);
			context.startActivity(intent);
		} catch (Exception e) {
			// Any failure to start the activity, such as no app handling smsto:, is logged here
			// and not rethrown.
			Log.e("IxriLixError", Utils.concatString("Failed to sendSms, err = ",
					e));
		}
	}
	
	public void makeCall(String number) {
		try {
			Uri uri = Uri.parse("tel:" + number);
			// ACTION_DIAL only fills the number into the dialer, and the user places the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("IxriLixError", Utils.concatString("Failed to makeCall, err = ",
					e));
		}
	}
	
	public void openBrowser(String url) {
		// An empty URL or a missing context returns without opening anything.
		if (url.length() <= 0 || context == null) {
			return;
		}
		Uri uri = Uri.parse(url);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The address goes in the "browserurl" extra after a parse and toString round trip.
		intent.putExtra("browserurl", uri.toString());
		intent.setClass(context, AdBrowserView.class);
		context.startActivity(intent);
	}
	
	public void openBrowser(String url, AdViewController controller) {
		if (url.length() <= 0 || context == null) {
			return;
		}
		Uri uri = Uri.parse(url);
		// The banner's controller is recorded as the current one before the browser activity is started.
		AdViewController.setCurrent(controller);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("browserurl", uri.toString());
		// Banner opens also pass the controller's hasBackground value as "istransparent" and mark
		// the intent with "isbanner".
		intent.putExtra("istransparent", controller.hasBackground);
		intent.putExtra("isbanner", true);
		intent.setClass(context, AdBrowserView.class);
		context.startActivity(intent);
	}
	
	
	
	public void startVideoAd(){
		// The no-argument form passes false for startRefresh, as startFullScreenAd() does.
		this.startVideoAd(false);
	}
	public void startVideoAd(boolean startRefresh) {
		this.getVideoAdController().startAd(startRefresh);
	}
	
	public void stopVideoAd() {
		this.getVideoAdController().stop();
		// The controller came from VideoAdController.getInstance, so the next call asks that
		// factory again, and it may hand back the same object.
		videoAdController = null;
	}
	
	
	public void startFullScreenAd(){
		this.startFullScreenAd(false);
	}
	public void startFullScreenAd(boolean startRefresh) {
		this.getFullScreenAdController().startAd(startRefresh);
	}
	public void stopFullScreenAd() {
		this.getFullScreenAdController().stop();
		fullScreenAdController = null;
	}
	
	public void showFullScreenAd(Object layout) {
		this.getFullScreenAdController().showAd(layout);
	}
	
	
}
