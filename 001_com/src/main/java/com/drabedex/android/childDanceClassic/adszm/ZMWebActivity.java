package com.drabedex.android.childDanceClassic.adszm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabedex.android.oversize.R;

/**
 * Shows the page passed in the "url" extra, falling back to the default in the url field. It has a
 * 50dp header with a back button above a full-size WebView.
 */
public class ZMWebActivity extends Activity {

	ImageView back_img;
	LinearLayout contentView;
	Context mContext;
	private WebView myView = null;
	private String url = "https://www.baidu.com";
	private ProgressDialog pd = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams cl = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(contentView, cl);
		mContext = this;
		// 标题
		LinearLayout head = new LinearLayout(this);
		head.setBackgroundResource(R.color.title_click_color);
		LinearLayout.LayoutParams head_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Tools.dip2px(this, 50));
		head.setLayoutParams(head_params);
		contentView.addView(head);
		// 标题 返回
		back_img = new ImageView(this);
		back_img.setImageResource(R.drawable.activity_back);
		back_img.setBackgroundResource(R.drawable.back_item_selector);
		back_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int dp5_ = Tools.dip2px(this, 5);
		back_img.setPadding(dp5_, dp5_, dp5_, dp5_);
		LinearLayout.LayoutParams back_img_params = new LinearLayout.LayoutParams(
				Tools.dip2px(this, 50), Tools.dip2px(this, 50));
		back_img.setLayoutParams(back_img_params);
		head.addView(back_img);
		// 主体内容
		myView = new WebView(this);
		LinearLayout.LayoutParams myView_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 lets the WebView take all height left below the fixed 50dp header.
		myView_params.weight = 1;
		myView.setLayoutParams(myView_params);
		contentView.addView(myView);
		// 初始化
		findViews();
		setViews();
		setListeners();
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setViews() {
		if (getIntent().getStringExtra("url")!= null) {
			url = getIntent().getStringExtra("url");
		}
		// The dialog opens before loading and closes only in onPageFinished.
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载中...");
		pd.show();
		WebSettings webSettings = myView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
		String appCacheDir = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setUseWideViewPort(true);// 此两句为了让wap自适应手机屏幕
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		myView.setWebChromeClient(new WebChromeClient());
		myView.setWebViewClient(new WebViewClient() {
			// Fires once per finished page. The isShowing check keeps later pages from dismissing
			// it twice.
			@Override
			public void onPageFinished(WebView view, String url) {
				// 隐藏加载的进度条
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

			}

		});
		myView.setDownloadListener(new MyWebViewDownLoadListener());
		myView.loadUrl(url);
	}

	public void setListeners() {
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void findViews() {
	}
	/**
	 * The WebView does not download files itself. Each download URL is handed to whatever app
	 * handles ACTION_VIEW.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

	    @Override
	    public void onDownloadStart( String url,  String userAgent,
	         String contentDisposition,  String mimetype, long contentLength) {
	        Uri uri = Uri.parse(url);
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(intent);

	    }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history. With no history left, finish() runs and the key
		// still reaches super.onKeyDown.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// 点击手机back键时，webview能否返回上一页面
			if (myView.canGoBack()) {
				// 使webview返回上一页
				myView.goBack();
				return true;
			} else {
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
