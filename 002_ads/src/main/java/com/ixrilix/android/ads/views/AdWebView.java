/*
 * Hosts ad HTML in a WebView that is set up for script and cache-first loading. Page script calls
 * this object's @JavascriptInterface methods under the JSTOJAVA name to report clicks and events,
 * open a video or a browser page, and close that page. Clicks and events are forwarded to one
 * static BaseController, which every instance shares with the open browser page. Motion sensors
 * are started and stopped as a pair through registerSensor and unregisterSensor. loadJs pushes the
 * sensor arrays back into the page as devicemotion and deviceorientation events.
 */
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.LogUtil;
import com.ixrilix.android.ads.controllers.BaseController;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Locale;

public class AdWebView extends WebView{

	protected Context context;
	protected SensorManager sensorMgr;
	/**
	 * Name of the script object through which the page reaches the annotated methods below.
	 */
	protected static final String JSTOJAVA = "adchinasdk";
	protected boolean isUseSensor = false;
	/**
	 * Static, so setController on any instance replaces the controller for every AdWebView and for
	 * any page handed to setOpenWebPage afterwards.
	 */
	protected static BaseController controller;
	protected View actionButtonView;
	protected boolean isLoaded = false;
	
	protected int sdkVersion = 0;
	/**
	 * Consulted by registerSensor and unregisterSensor so listeners are registered at most once
	 * between calls; setRegister changes it without touching the sensor manager.
	 */
	protected boolean isRegister = false;
	protected int type = 0;
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public View getActionButtonView() {
		return actionButtonView;
	}

	public boolean isRegister() {
		return isRegister;
	}

	public void setRegister(boolean isRegister) {
		this.isRegister = isRegister;
	}

	public void setActionButtonView(View actionButtonView) {
		this.actionButtonView = actionButtonView;
	}

	public BaseController getController() {
		return controller;
	}

	public void setController(BaseController controller) {
		AdWebView.controller = controller;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
	
	public AdWebView(Context context, int type) {
		super(context);
		// Instance field initializers, including the sensor arrays and the four listeners, run
		// after super(context) and before initSetting and init, so those objects already exist
		// when setup starts.
		this.type = type;
		this.context = context;
		initSetting();
		init();
	}
	
	public AdWebView(Context context) {
		super(context);
		this.context = context;
		initSetting();
		init();
	}

	protected void initSetting() {
		// If the SDK string does not parse, sdkVersion stays 0 and every version-gated step below
		// is skipped, including the script interface, so page calls never reach this object.
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Cached resources are used whenever present, even if stale, and the network only when
		// nothing is cached.
		getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		getSettings().setDefaultTextEncodingName("utf-8");
		getSettings().setSupportZoom(false);
	    this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	    this.setHorizontalScrollBarEnabled(false);
	    this.setVerticalScrollBarEnabled(false);
	    // Before API 17 page script reaches every public method of a registered object, so the page
	    // calls are offered only from 17 on, where just the annotated methods are open.
	    if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        addJavascriptInterface(this, JSTOJAVA);
	    }
	    setWebViewClient(new PageFinishedClient(this));
		if(sdkVersion >= Build.VERSION_CODES.ECLAIR_MR1){
			// Both settings are called by name, so a platform lacking either method only prints
			// the exception.
			excuteReflectMethod("setUseWideViewPort");
			excuteReflectMethod("setLoadWithOverviewMode");
		}		
		if(sdkVersion >= Build.VERSION_CODES.ECLAIR){
			try {
				// The method is looked up on the runtime class of this view and called with true;
				// any lookup or call failure is caught and printed.
				Method mtd = getClass().getMethod("setScrollbarFadingEnabled", new Class[]{Boolean.TYPE});
				mtd.invoke(this, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setWebChromeClient(new AlertChromeClient(this));
	}
	
	/**
	 * Finds a public method with one boolean parameter by name on the settings object's class and
	 * calls it with true; on any failure the setting is left as it was.
	 */
	protected void excuteReflectMethod(String methodString){
		Method method;
		try {
			method = getSettings().getClass().getMethod(methodString, new Class[]{Boolean.TYPE});
			method.invoke(getSettings(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}
	
	protected void init() {
		// getDefaultSensor returns null for a sensor the device lacks, and the register and
		// unregister methods skip those pairs.
		sensorMgr = (SensorManager)context.getSystemService(
				Context.SENSOR_SERVICE);
		accelerometerSensor = sensorMgr
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		gyroscopeSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		magnetic_field_vectorSensor = sensorMgr
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		linear_accelerationSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
	}
	
	public void registerSensor(){
		// Every available sensor uses SENSOR_DELAY_GAME. isRegister becomes true even when no
		// sensor exists, so later calls do nothing until unregisterSensor resets it.
		if(!isRegister){
			if (linear_accelerationLsn != null && linear_accelerationSensor != null){
				sensorMgr.registerListener(linear_accelerationLsn, linear_accelerationSensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
			if (accelerometerLsn != null && accelerometerSensor != null){
				sensorMgr.registerListener(accelerometerLsn, accelerometerSensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
			if (gyroscopeLsn != null && gyroscopeSensor != null){
				sensorMgr.registerListener(gyroscopeLsn, gyroscopeSensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
			if (magnetic_field_vectorLsn != null && magnetic_field_vectorSensor != null){
				sensorMgr.registerListener(magnetic_field_vectorLsn,
						magnetic_field_vectorSensor, SensorManager.SENSOR_DELAY_GAME);
			}	
			isRegister = true;
		}
		
	}
	
	public void unregisterSensor(){
		// Uses the same null checks as registerSensor, so only pairs that could have been
		// registered are removed.
		if(isRegister){
			if (linear_accelerationLsn != null && linear_accelerationSensor != null)
				sensorMgr.unregisterListener(linear_accelerationLsn, linear_accelerationSensor);
			if (accelerometerLsn != null && accelerometerSensor != null)
				sensorMgr.unregisterListener(accelerometerLsn, accelerometerSensor);
			if (gyroscopeLsn != null && gyroscopeSensor != null)
				sensorMgr.unregisterListener(gyroscopeLsn, gyroscopeSensor);
			if (magnetic_field_vectorLsn != null && magnetic_field_vectorSensor != null)
				sensorMgr.unregisterListener(magnetic_field_vectorLsn, magnetic_field_vectorSensor);	
			isRegister = false;
		}				
	}
	
	/**
	 * Both strings are formatted with Locale.US so %f always writes a dot; with a decimal-comma
	 * locale 1.5 would become 1,500000 and break the object literal. Rotation and orientation
	 * entries are sent in index order [1], [2], [0] as beta, gamma, alpha, and the sdkDeviceInfo
	 * check makes each call a no-op when the page lacks that object.
	 */
	protected void loadJs() {
		this.loadUrl(String
				.format(Locale.US, "javascript: if (typeof sdkDeviceInfo != 'undefined') {sdkDeviceInfo.fireEvent('devicemotion', { type:'devicemotion', acceleration: { x: %f, y: %f, z: %f }, accelerationIncludingGravity: { x: %f, y: %f, z: %f }, rotationRate: { beta: %f, gamma: %f, alpha: %f } });}void(0);",
						linear_acceleration_values[0],
						linear_acceleration_values[1],
						linear_acceleration_values[2],
						accelerometer_values[0], accelerometer_values[1],
						accelerometer_values[2], gyroscope_values[1], gyroscope_values[2],
						gyroscope_values[0]));
		this.loadUrl(String
				.format(Locale.US, "javascript: if (typeof sdkDeviceInfo != 'undefined') {sdkDeviceInfo.fireEvent('deviceorientation', { type:'deviceorientation',beta: %f, gamma: %f, alpha: %f})}void(0);",
						orientation_values[1], orientation_values[2],
						orientation_values[0]));
	}
	
	@Override
	public void loadUrl(String url){
		super.loadUrl(url);
	}
	/**
	 * Read by loadJs; each axis array holds three entries and rotationMatrix nine.
	 */
	protected float[] orientation_values = new float[3];

	protected float[] accelerometer_values = new float[3];

	protected float[] magnetic_field_values = new float[3];

	protected float[] gyroscope_values = new float[3];

	protected float[] linear_acceleration_values = new float[3];

	protected float[] rotationMatrix = new float[9];

	protected Sensor linear_accelerationSensor;
	protected Sensor accelerometerSensor;
	protected Sensor gyroscopeSensor;
	protected Sensor magnetic_field_vectorSensor;
	
	/**
	 * Each listener is built with this view; registerSensor pairs it with the sensor of matching
	 * type.
	 */
	SensorEventListener linear_accelerationLsn = new LinearAccelerationListener(this);
	SensorEventListener accelerometerLsn = new AccelerometerOrientationListener(this);
	SensorEventListener gyroscopeLsn = new GyroscopeListener(this);
	SensorEventListener magnetic_field_vectorLsn = new MagneticFieldListener(this);

	public boolean isUseSensor() {
		return isUseSensor;
	}

	public void setUseSensor(boolean isUseSensor) {
		this.isUseSensor = isUseSensor;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtil.addLog("webview onDetachedFromWindow");
	}
		
	public static AdBrowserView openWebPage = null;
	/**
	 * Keeps the browser page that closeweb finishes and, when not null, hands it the current
	 * static controller; passing null clears it.
	 */
	public static void setOpenWebPage(AdBrowserView page){
		openWebPage = page;
		if(openWebPage !=null){
			openWebPage.setController(controller);
		}
	}
	@JavascriptInterface
	public void actbtnclick(String string) {
		LogUtil.addLog("网页上  actbtnclick");
		// The string argument is ignored; the touch is reported on actionButtonView, which stays
		// null until setActionButtonView supplies a view.
		if(null != controller){
			controller.onTouchEvent(actionButtonView);
		}
	}

	@JavascriptInterface
	public void openvideo(String url) {
		LogUtil.addLog("网页上  openvideo");
		// An empty url does nothing. When ismVideoPlayer is true the decoded url is offered to any
		// mp4 viewer and a decode or launch failure is only printed; otherwise the undecoded url
		// goes to NomalVideoPlayActivity as video_url. FLAG_ACTIVITY_NEW_TASK lets context be a
		// non-Activity context.
		if (url.length() > 0){
			if(AdManager.ismVideoPlayer()){
				try {			
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.parse(URLDecoder.decode(url, "utf-8"));
					intent.setDataAndType(uri, "video/mp4");
					context.startActivity(intent);
		        } catch (Exception e) {
					e.printStackTrace();
				}	
			}else{
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, NomalVideoPlayActivity.class);
				intent.putExtra("video_url", url);
				context.startActivity(intent);
			}
			
		}
	}
	@JavascriptInterface
	public void adclick(String url) {
		LogUtil.addLog("网页上  adclick");
		LogUtil.addLog("controller = null is " + (controller == null));
		// The url argument is ignored; only the controller's background-click handler runs, and
		// nothing happens without a controller.
		if(null != controller){
			controller.onClickBackground();
		}
	}
	@JavascriptInterface
	public void actevt(String actstr) {
		LogUtil.addLog("网页上  actevt");
		if (null != controller) {
			controller.onSendActevt(actstr);
		}
	}
	@JavascriptInterface
	public void openweb(String url) {
		// Opens AdBrowserView with the decoded address in browserurl and isopenweb set; a
		// malformed escape makes decode throw, which is caught so nothing opens.
		try {
			LogUtil.addLog("网页上  openweb");
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("isopenweb", true);
			intent.putExtra("browserurl",  URLDecoder.decode(url,"utf-8"));
			intent.setClass(context,AdBrowserView.class);
			context.startActivity(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	@JavascriptInterface
	public void closeweb(String url) {
		LogUtil.addLog("网页上  closeweb");
		// Only the page last passed to setOpenWebPage is finished; the url argument is unused.
		if (null != openWebPage) {			
			openWebPage.finish();
		}
	}
}
