/*
 * Base activity the game screens extend: it hides the title bar, records the display size and
 * creates a full wake lock, then holds that lock and reports to StatService only between onResume
 * and onPause, keeping the display lit while the activity is in front.
 */
package com.drabedex.android.oversize;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Window;

import com.baidu.mobstat.StatService;

public class AbsCommonActivity extends Activity {
	/**
	 * Static: holds the pixel size from the latest onCreate of any subclass.
	 */
	public static int mScreenWidth = 0;
	public static int mScreenHeight = 0;
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Subclasses call this before setContentView, as the no-title request must come before any
		// content.
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// 界面显示期间保持屏幕常亮
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	/**
	 * 将XML中的View转换为对象
	 */
	protected void findViews() {}

	/**
	 * 设置View的值
	 */
	protected void setViews() {}

	/**
	 * 添加事件处理
	 */
	protected void setListeners() {}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		StatService.onResume(this);
	}
}
