/*
 * Shows one ad creative at a time by swapping its single child between a GifImageView, used for
 * images, GIFs and rendered text, and an AdWebView for pages. Switching to the web view releases
 * the held bitmap and GIF data and starts sensor listening; switching back stops it. The
 * controller set here is handed to the web view before each page load, and every show path ends in
 * AnimationManager.playAnimation.
 */
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrilix.android.ads.AdContentData;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.controllers.AdViewController;
import com.ixrilix.android.ads.views.animations.AnimationManager;

import java.util.Timer;

/**
 * 广告内容视图
 */
public final class ContentView extends LinearLayout {

	/**
	 * 文本消息缓冲区
	 */
	private StringBuffer textBuffer = new StringBuffer();

	/**
	 * 变换矩阵
	 */
	private Matrix matrix = new Matrix();

	/**
	 * 内容类型
	 */
	private AdElementType contentType = AdElementType.ENONE;

	/**
	 * 文本颜色
	 */
	private int textColor = Color.WHITE;

	/**
	 * 背景色
	 */
	private int backgroundColor = Color.BLACK;

	/**
	 * 图片对象
	 */
	private Bitmap bitmap = null;
	/***
	 * 布局参数
	 */
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * 消息绘制工具
	 */
	private Paint paint = null;

	/**
	 * 文字字形
	 */
	private Typeface typeface = null;

	/**
	 * Gif数据
	 */
	private AdContentData gifData = null;

	/**
	 * 计时器
	 */
	private Timer timer = null;

	private GifImageView gifView = null;
	
	public AdWebView webView = null;
	
	AdView adView = null;
	
	/**
	 * @param adView
	 */
	public final void setAdView(AdView adView) {
		this.adView = adView;
		// adView becomes the web view's action button for actbtnclick; until this call that view
		// is null, because initViews ran while adView was still null.
		webView.setActionButtonView(adView);
	}

	public ContentView(Context context) {
		super(context);
		initViews(context);
		// Only this constructor makes the view focusable and clickable; the attribute constructor
		// leaves the defaults.
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
	}

	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * 初始化布局组件
	 * 
	 * @param context 上下文对象
	 */
	private void initViews(Context context) {
		layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		typeface = Typeface.create("宋体", Typeface.BOLD);
		gifView = new GifImageView(context);
		gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		gifView.setOnTouchListener(new ContentTouchListener(this));
		webView = new AdWebView(context);
		webView.setActionButtonView(adView);
		webView.setLayoutParams(layoutParams);
		gifView.setLayoutParams(layoutParams);
		// The image view is the initial child; the web view exists from here on but is attached
		// only by showWebView.
		this.addView(gifView);
	}

	private void showGifView() {
		// Removing every child first keeps exactly one child attached, and sensors stop because
		// the page is no longer shown.
		this.removeAllViews();
		addView(gifView);
		postInvalidate();
		webView.unregisterSensor();
	}

	private void showWebView() {
		this.removeAllViews();
		// The image and GIF resources are freed once the image view is detached, so later images
		// must be supplied again.
		if (null != bitmap) {
			bitmap.recycle();
			bitmap = null;
		}
		if (null != gifData) {
			gifData.release();
			gifData = null;
		}
		
		addView(webView);		
		
		webView.registerSensor();
			
	}

	protected final void loadWebPage(String weburl) {
		showWebView();
		// Non-empty URLs get sensor=1 and display=android, with ?1=1 added first when there is no
		// query. Example: a/b becomes a/b?1=1&sensor=1&display=android, while a/b?id=5 becomes
		// a/b?id=5&sensor=1&display=android; an empty url loads unchanged.
		if (weburl.length() > 0){
			if ( weburl.indexOf("?") == -1){
				weburl += "?1=1";
			}
			weburl += "&sensor=1&display=android";
		}
		// AdWebView stores the controller statically, so this one serves every AdWebView; a null
		// controller here leaves the previous one in place.
		if(null != controller){
			webView.setController(controller);
		}
		// Cleared before the new load so a value from the previous page does not carry over.
		webView.setLoaded(false);
		webView.loadUrl(weburl);
		AnimationManager.playAnimation(this);
	}

	protected final void loadWebUrl(String weburl) {
		showWebView();
		if (weburl.length() > 0){
			if ( weburl.indexOf("?") == -1){
				weburl += "?1=1";
			}
			weburl += "&sensor=1&display=android";
		}
		if(null != controller){
			webView.setController(controller);
		}
		webView.setLoaded(false);
		webView.loadUrl(weburl);
		
		AnimationManager.playAnimation(this);
	}
	
	protected final void showBitmap(Bitmap bitmap) {
		// Neither swaps to the image view nor animates, so the image stays hidden while the web
		// view is the child.
		this.bitmap = bitmap;
		contentType = AdElementType.EIMG;
		Utils.setSuitableBitmap(gifView,this.bitmap);
	}

	protected final void showBitmapAndAnimate(Bitmap bitmap) {
		showGifView();
		this.bitmap = bitmap;
		contentType = AdElementType.EIMG;
		Utils.setSuitableBitmap(gifView,this.bitmap);
		startAnimation(this.bitmap);
	}

	protected final void drawTextBitmap(String str) {
		textBuffer.setLength(0);
		textBuffer.append(str);
		contentType = AdElementType.ETXT;
		if (null == paint) {
			paint = new Paint();
		}
		Rect rect = new Rect();
		// getHitRect gives the laid-out size of this view; before layout the width or height is 0
		// and createBitmap throws.
		getHitRect(rect);
		Bitmap tempBitmap = Bitmap.createBitmap(rect.width(), // the bitmap's width
				rect.height(), // the bitmap's height
				Bitmap.Config.ARGB_8888 // the bitmap's config

		);
		Canvas canvas = new Canvas();
		canvas.setBitmap(tempBitmap);
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, rect.width(), rect.height(), paint);
		paint.setColor(textColor);
		paint.setTypeface(typeface);
		// x centers the text: a 320-pixel view and 100-pixel text give x = 110. y is the baseline
		// at half height, so glyphs sit just above the middle.
		canvas.drawText(textBuffer.toString(), (rect.width() - paint
				.measureText(str)) / 2, rect.height() / 2, paint);
		showBitmapAndAnimate(tempBitmap);
	}

	protected final void showGif(AdContentData gifData) {
		this.gifData = gifData;
		showGifView();
		gifView.setGif(this.gifData);
		contentType = AdElementType.EGIF;
		// The animation plays only when the GIF view yields a non-null bitmap.
		startAnimation(gifView.getBitmap());
	}

	public final void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	@Override
	public final void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		gifView.setBackgroundColor(this.backgroundColor);
	}

	public final void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	private void startAnimation(Bitmap bitmap) {
		if (bitmap == null){
			return;
		}
		AnimationManager.playAnimation(this);
	}
	AdViewController controller = null;
	public final void setController(AdViewController controller) {
		this.controller = controller;
	}
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
