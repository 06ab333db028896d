/*
 * Holds the SDK's settings as static fields shared by the whole process: ad-space ids, user
 * targeting data, refresh interval, colours, sizes and display flags read by other classes. Text
 * settings live in StringBuffers that most setters empty and refill. Most getters therefore return
 * a fresh String, but getPhoneUA, getAppName and getContentTargeting return the buffer itself,
 * which later setters change in place. The resolution is written when AdEngine is built and again
 * by setRelateScreenRotate.
 */
package com.ixrilix.android.ads;

import android.content.Context;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.Display;

public class AdManager {
	
	private static boolean debugMode = false; //debug mode switch
	
	private static boolean logMode = false;
	
	private static boolean logShow = false; // 悬浮窗口、点击窗口是否显示LOG
	
	private static StringBuffer adspaceId = new StringBuffer(); // adspaceId for bottom bar
	
	private static StringBuffer shrinkFSAdspaceId = new StringBuffer(); //the adspace id of shrink full screen
	
	private static StringBuffer videoAdspaceId = new StringBuffer(); //the adspace id of video ad
	
	private static StringBuffer fullScreenAdspaceId = new StringBuffer(); //the adspace id of full screen ad
    
    private static StringBuffer telephoneNumber = new StringBuffer(); // telephoneNumber
    
    private static StringBuffer resolution = new StringBuffer(); // resolution

    private static StringBuffer birthday = new StringBuffer("");
    
    private static StringBuffer postalCode = new StringBuffer("");
    
    /**
     * getGender returns this default until setGender is called.
     */
    private static Gender gender = Gender.EFemale;
    
    /**
     * AdEngine's constructor fills this once from a WebView's default user agent.
     */
    private static StringBuffer phoneUA = new StringBuffer();
    
    private static StringBuffer appName = new StringBuffer(); 
    
    private static StringBuffer contentTargeting = new StringBuffer();  
    
    private static boolean showFullScreenTimer = true;
    
    private static int animations = 0;
    
    private static int adWindowBackgroundOpacity = 0; //ad window的背景透明度（整个window）
	
	private static int adWindowBackgroundColor = 0; //ad window的背景颜色（整个window）
    
    /**
     * These are Android ARGB ints: opaque black text and, with alpha 0, a fully transparent
     * background for the full-screen timer.
     */
    private static int fullScreenTimerTextColor = 0xFF000000;
    
    private static int fullScreenTimerBgColor = 0x00FFFFFF;
    
    private static int videoWidth = 0; //Video窗口的宽度
    
    private static int videoHeight = 0; //Video窗口的高度
    
    /**
     * setRefershinterval accepts -1 even though it is below minRefreshInterval.
     */
    public static int noValue = -1; //廣告不刷新
    
    /**
     * setRefershinterval ignores any other value below this one.
     */
    public static int minRefreshInterval = 20; //最小廣告重新載入時間間隔
    
    public static int defaultRefreshInterval = 30; //廣告重新載入時間間隔預設值
    
    /**
     * setRefershinterval sets this to true whenever it accepts a value.
     */
    public static boolean useLocalInterval = false; //true:用本地interval refresh；false：用服務器端interval refresh
    
    /**
     * This field is public, so assigning it directly skips the minimum check in
     * setRefershinterval.
     */
    public static int refreshInterval = 30; //本地廣告重新載入時間間隔
    
    public static LocationManager locationManager;//如果在activity 中已实例化就传入同一对象
    
    private static boolean videoPlayer = true; //true（用第三方播放器）；false（使用系统播放器）;
    
    private static boolean relateScreenRotate = false; //屏幕旋转方向
    
    private static boolean enableLbs = true;
    
    public static String defaultValue = ""; 
    
    public static boolean isEnableLbs() {
		return enableLbs;
	}

	public static void setEnableLbs(boolean enableLbs) {
		AdManager.enableLbs = enableLbs;
	}

	public static boolean isRelateScreenRotate() {
		return relateScreenRotate;
	}

	public static void setRelateScreenRotate(Context context, boolean relateScreenRotate) {
		// The flag is stored before the resolution is recomputed, because
		// setResolution(DisplayMetrics) reads it to decide whether to swap width and height.
		AdManager.relateScreenRotate = relateScreenRotate;
		AdManager.setResolution(context.getResources().getDisplayMetrics());
	}

	public static boolean ismVideoPlayer() {
		return videoPlayer;
	}

	public static void setmVideoPlayer(boolean mVideoPlayer) {
		AdManager.videoPlayer = mVideoPlayer;
	}

    public static LocationManager getLocationManager() {
		return locationManager;
	}

	/**
	 * This writes the same static as direct assignment to the public field, so whichever runs last
	 * wins.
	 */
	public static void setLocationManager(LocationManager locationManager) {
		AdManager.locationManager = locationManager;
	}

	public static int getFullScreenTimerBgColor() {
		return fullScreenTimerBgColor;
	}

	public static boolean isUseLocalInterval() {
		return useLocalInterval;
	}

	/**
	 * Turning this off leaves refreshInterval as it was, so setting it back to true brings back
	 * the last accepted value.
	 */
	public static void setUseLocalInterval(boolean useLocalInterval) {
		AdManager.useLocalInterval = useLocalInterval;
	}

	/**
	 * Returns the stored local interval whether or not useLocalInterval is true. It stays 30 until
	 * a valid value is set.
	 */
	public static int getRefershinterval() {
		return refreshInterval;
	}

	public static void setRefershinterval(int interval) {
		// For example, 10 is dropped and both fields stay unchanged, and 0 is dropped too. -1 and
		// 45 are stored, and either one switches to the local interval.
		if(interval < minRefreshInterval && interval != noValue) return;
		AdManager.useLocalInterval = true;
		AdManager.refreshInterval = interval;
	}

	public static void setFullScreenTimerBgColor(int fullScreenTimerBgColor) {
		AdManager.fullScreenTimerBgColor = fullScreenTimerBgColor;
	}

	public static int getFullScreenTimerTextColor() {
		return fullScreenTimerTextColor;
	}

	public static void setFullScreenTimerTextColor(int fullScreenTimerTextColor) {
		AdManager.fullScreenTimerTextColor = fullScreenTimerTextColor;
	}

	public static boolean isShowFullScreenTimer() {
		return showFullScreenTimer;
	}

	public static void setShowFullScreenTimer(boolean showFullScreenTimer) {
		AdManager.showFullScreenTimer = showFullScreenTimer;
	}

	public static int getVideoWidth() {
		return videoWidth;
	}

	public static void setVideoWidth(int videoWidth) {
		AdManager.videoWidth = videoWidth;
	}

	public static int getVideoHeight() {
		return videoHeight;
	}

	public static void setVideoHeight(int videoHeight) {
		AdManager.videoHeight = videoHeight;
	}

	public static int getAdWindowBackgroundOpacity() {
		return adWindowBackgroundOpacity;
	}

	public static void setAdWindowBackgroundOpacity(int adWindowBackgroundOpacity) {
		AdManager.adWindowBackgroundOpacity = adWindowBackgroundOpacity;
	}

	public static int getAdWindowBackgroundColor() {
		return adWindowBackgroundColor;
	}

	public static void setAdWindowBackgroundColor(int adWindowBackgroundColor) {
		AdManager.adWindowBackgroundColor = adWindowBackgroundColor;
	}

	public static boolean getLogMode() {
		return logMode;
	}

	public static void setLogMode(boolean logMode) {
		AdManager.logMode = logMode;
	}

	public static StringBuffer getPhoneUA() {
		return phoneUA;
	}

	protected static void setPhoneUA(String phoneUA) {
		// Only the first non-empty user agent is kept. Once the buffer holds text, later calls are
		// ignored, so the value cannot be replaced this way.
		if(AdManager.phoneUA.length() == 0)
			AdManager.phoneUA.append(phoneUA);
	}

	/**
	 * Returns the live buffer, so text a caller appends becomes part of the stored app name.
	 */
	public static StringBuffer getAppName() {
		return appName;
	}

	public static void setAppName(String appName) {
		// Clearing before appending replaces the old value. A null argument is stored as the text
		// "null", because StringBuffer.append(String) does that.
		AdManager.appName.setLength(0);
		AdManager.appName.append(appName);
	}

	public static StringBuffer getContentTargeting() {
		return contentTargeting;
	}

	public static void setContentTargeting(String value) {
		AdManager.contentTargeting.setLength(0);
		AdManager.contentTargeting.append(value);
	}
	
	/**
	 * Both stay 0 until their setters are called.
	 */
	private static int closeImg;
    
    private static int loadingImg;
    
    public static int getCloseImg() {
		return closeImg;
	}

	public static void setCloseImg(int closeImg) {
		AdManager.closeImg = closeImg;
	}

	public static int getLoadingImg() {
		return loadingImg;
	}

	public static void setLoadingImg(int loadingImg) {
		AdManager.loadingImg = loadingImg;
	}
	
	//设置是否使用debug模式
	public static void setDebugMode (boolean flag) {
		debugMode = flag;
	}
	
	//获取debug模式是否被设置
	public static boolean getDebugMode () {
		return debugMode;
	}
    
    //to get the Adspace id for floating bar, video ad and full screen ad separately
    //1. Floating Bar
    public static String getAdspaceId() {
    	
    	return adspaceId.toString();
    }
    
    //2. Shrink Full Screen
    public static String getShrinkFSAdspaceId() {
    	
    	return shrinkFSAdspaceId.toString();
    }
    
    //3. Video
    public static String getVideoAdspaceId() {
    	
    	return videoAdspaceId.toString();
    }
    
    //4. Full Screen
    public static String getFullScreenAdspaceId() {
    	
    	return fullScreenAdspaceId.toString();
    }
    
    public static void setAdspaceId(String adspaceId) {
        
    	// Clearing first makes each call replace the id instead of extending it.
    	AdManager.adspaceId.setLength(0);
        AdManager.adspaceId.append(adspaceId);
    }

    //set the adspaceId for shrink full screen ad
    public static void setShrinkFSAdspaceId(String adspaceId) {
    	
    	AdManager.shrinkFSAdspaceId.setLength(0);
    	AdManager.shrinkFSAdspaceId.append(adspaceId);
    }
    
    //set the adspaceId for video ad
    public static void setVideoAdspaceId(String adspaceId) {
    	
    	AdManager.videoAdspaceId.setLength(0);
    	AdManager.videoAdspaceId.append(adspaceId);
    }
    
    //set the adspaceId for full screen ad
    public static void setFullScreenAdspaceId(String adspaceId) {
    	
    	AdManager.fullScreenAdspaceId.setLength(0);
    	AdManager.fullScreenAdspaceId.append(adspaceId);
    }

    public static String getTelephoneNumber() {
        // Returns a String copy of the stored number, or "" if it was never set.
        return telephoneNumber.toString();
    }

    public static void setTelephoneNumber(String telephoneNumber) {
        AdManager.telephoneNumber.setLength(0);
        AdManager.telephoneNumber.append(telephoneNumber);
    }

    public static String getResolution() {
        return resolution.toString();
    }


    public static void setResolution(String resolution) {
    	// Every resolution setter ends here, and the stored text is whatever the caller passes,
    	// with no format check.
    	AdManager.resolution.setLength(0);
        AdManager.resolution.append(resolution);
    }
    
    public static void setResolution (Display display) {
    	// Unlike the DisplayMetrics overload, this stores the display's width and height as
    	// reported, with no portrait swap.
    	setResolution(Utils.concatString(display.getWidth(), "x", display.getHeight()));
    }
    
    public static void setResolution (DisplayMetrics displayMetrics) {
    	
    	// unless rotation is tracked, report the resolution in portrait orientation
    	if (!relateScreenRotate && displayMetrics.widthPixels >= displayMetrics.heightPixels) {
    		// For example, a landscape screen 1920 wide and 1080 high is stored as 1080 then 1920.
    		// A square screen also takes this branch, with no visible change.
    		setResolution(Utils.concatString(displayMetrics.heightPixels, "x", displayMetrics.widthPixels));
    	} else {
    		// Portrait screens, and any screen once rotation is tracked, keep width first.
    		setResolution(Utils.concatString(displayMetrics.widthPixels, "x", displayMetrics.heightPixels));
    	}
    }


    public static void setBirthday(String value) {
    	AdManager.birthday.setLength(0);
    	AdManager.birthday.append(value);
    }

    public static String getBirthday() {
    	return birthday.toString();
    }
    
    public static void setPostalCode(String value) {
    	AdManager.postalCode.setLength(0);
    	AdManager.postalCode.append(value);
    }
    
    public static String getPostalCode() {
    	return postalCode.toString();
    }
    
    public static void setGender(Gender value) {
    	// Null is stored as given and later returned by getGender.
    	AdManager.gender = value;
    }
    
    public static Gender getGender() {
    	return AdManager.gender;
    }
    
    /**
     * 设置广告动画类型
     * @param value
     */
    public static void setAnimations(int value) {
    	AdManager.animations = value;
    }
    
    /**
     * 获取广告动画类型
     */
    public static int getAnimations() {
    	return AdManager.animations;
    }
    
    //默认关闭图片 
    public static String getDefaultCloseImgPath(){
    	// These are fixed asset names and do not depend on the closeImg and loadingImg values set
    	// above.
    	return "ixrilix_close.png";
    }
    
    public static String getDefaultLoadingGifPath(){
    	return "loading.gif";
    }
    
    public static boolean ismLogShow() {
		return logShow;
	}
    
	public static void setmLogShow(boolean mLogShow) {
		// LogUtil.addLog reads this flag and records nothing while it is false.
		AdManager.logShow = mLogShow;
	}
}
