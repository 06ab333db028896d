/*
 * Callbacks for the ad controllers, registered through AdEngine.setAdListener, which passes the
 * listener to BaseController. Banner events carry the AdView they concern, while video and
 * full-screen events take no argument. OnRecvSms is the only method that returns a value, a
 * boolean, along with the SMS number.
 */
package com.ixrilix.android.ads;

import com.ixrilix.android.ads.views.AdView;

public interface AdListener {
	/**
	 * 接收到广告时回调
	 */
	void onReceiveAd(AdView adView);
	
	/**
	 * 接收广告失败时回调
	 */
	void onFailedToReceiveAd(AdView adView);
	
	/**
	 * 刷新广告时回调
	 */
	void onRefreshAd(AdView adView);
	
	/**
	 * 刷新广告失败时回调
	 */
	void onFailedToRefreshAd(AdView adView);
	 
	/**
	 * 接收到短信时回调
	 */
	boolean OnRecvSms(AdView adView, String smsNumber);
	
	/**
	 * 接收到视频广告时回调
	 */
	void onReceiveVideoAd();
	
	/**
	 * 开始播放视频广告时回调
	 */
	void onPlayVideoAd();
	
	/**
	 * 接收视频广告失败时回调
	 */
	void onFailedToReceiveVideoAd();
	
	/**
	 * 播放视频广告失败时回调
	 */
	void onFailedToPlayVideoAd();
	
	/**
	 * 接收到全屏广告时回调
	 */
	void onReceiveFullScreenAd();
	
	/**
	 * 全屏广告开始时回调
	 */
	void onDisplayFullScreenAd();
	
	/**
	 * 接收全屏广告失败时回调
	 */
	void onFailedToReceiveFullScreenAd();
	
	/**
	 * 开始全屏广告的落地页时回调
	 */
	void onStartFullScreenLandPage();
	
	/**
	 * 全屏广告的落地页结束时回调
	 */
	void onEndFullScreenLandpage();
}
