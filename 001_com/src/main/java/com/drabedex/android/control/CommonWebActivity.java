/*
 * Shows a web page in a WebView, taking its address and a type code from the launching Intent's
 * "url" and "type" extras. onCreate inflates the layout, then runs findViews, setViews and
 * setListeners in that order, because the later two use the views findViews looks up. A progress
 * dialog shown during loading is dismissed by the page-finished callback. Back presses step
 * through WebView history before closing the activity, and downloads are handed to another app
 * through an ACTION_VIEW intent.
 */
package com.drabedex.android.control;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.oversize.R;

public class CommonWebActivity extends Activity {

	private WebView myView = null;
	/**
	 * setViews always overwrites this with the Intent's "url" extra before anything is loaded, so
	 * this initial value is never shown.
	 */
	private String url = "http://p.you.video.sina.com.cn/swf/quotePlayer20100721_V4_4_39_0.swf?autoPlay=1&as=0&vid=72844448";
	/**
	 * Built only when the WebView was found; the finish callback checks null and isShowing so that
	 * extra page-finished events do nothing.
	 */
	private ProgressDialog pd = null;// 创建进度对话框
	Button btn_ok;
	ImageView back_img;
	TextView tv_title;
	int type = 0;
	Context mContext;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_web_activity);
		mContext = this;
		findViews();
		setViews();
		setListeners();
	}

	public void findViews() {
		myView = findViewById(R.id.webView);
		back_img = findViewById(R.id.back_img);
		tv_title = findViewById(R.id.tv_title);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setViews() {
		type = getIntent().getIntExtra("type", 0);
		url = getIntent().getStringExtra("url");
		if (myView != null) {
			WebSettings webSettings = myView.getSettings();
			// 设置WebView属性 JavaScript脚本的支持、文件访问、缩放
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setBuiltInZoomControls(true);
			myView.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					// 加载结束后，取消对话框
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			});
			myView.setDownloadListener(new MyWebViewDownLoadListener());
			myView.loadUrl(url);// 加载需要显示的网页
			// Loading runs asynchronously, so onPageFinished fires later on the UI thread, after
			// pd has been assigned here.
			pd = new ProgressDialog(CommonWebActivity.this);// 实例化Progress进度条
			pd.setMessage("正在加载中...");// 定义显示内容
			pd.show();// 显示加载对话框
			myView.reload();
		}
		back_img.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("");
	}
	public void setListeners() {
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backView();
			}

		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key while history remains; otherwise the activity
			// finishes and the event still reaches the default handler.
			if (myView.canGoBack()) {
				myView.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			} else {
				backView();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	void backView() {
		finish();
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Every download is opened by whichever app handles the URL; the user agent,
			// disposition, MIME type and length are ignored.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
