/*
 * Runs the banner ad cycle for one ad space and the AdView instances attached to it. A receive
 * loop posts a request to the ad server and, for image ads, gets the material from a disk cache or
 * by download. It then passes results to handleMessage as message codes: 1 means content is ready,
 * 2 means failure, 3 asks for a refresh. handleMessage fills the views, calls the listener and
 * picks the next receive state. A second loop sends click tracking reports. Touch and click
 * handlers start that loop by setting mClickStatus, and both loops poll every 50 ms until mStop or
 * their own job state stops them.
 */
package com.ixrilix.android.ads.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdContentData;
import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.AdModel;
import com.ixrilix.android.ads.ClkTrackStatus;
import com.ixrilix.android.ads.LogUtil;
import com.ixrilix.android.ads.RecvAdStatus;
import com.ixrilix.android.ads.TaskExecutor;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * One controller serves every AdView added to it. All views show the same ad and get the same
 * listener callbacks, in the order they were added.
 */
public class AdViewController extends BaseController {
    
    /**
     * The static field is shared by all instances. release() on any controller clears it, even
     * when another controller was set as current.
     */
    public static void setCurrent(AdViewController c) {
        currentController = c;
    }

    /**
     * Unlike the two-argument constructor, this also copies the id into the mAdspaceId buffer at
     * once, through setupAdspaceId.
     */
    public final void setAdspaceId(String adspaceId) {
        this.adspaceId = adspaceId;
        setupAdspaceId();
    }

    public AdViewController(Context context) {
        super(context);
    }

    public AdViewController(Context context, String adspaceId) {
        super(context);
        this.adspaceId = adspaceId;
    }

    /**
     * A null view is ignored, and a view already in the list is not added twice. setController
     * still runs every time, so re-adding a view rebinds it to this controller.
     */
    public final void addAdView(AdView adView) {
        if (adView == null) {
            return;
        }

        if (!adViews.contains(adView)) {
            adViews.add(adView);
        }
        adView.setController(this);
    }

    /**
     * Once the list is empty the controller is stopped. This also happens when the view was never
     * in the list, as long as the list is already empty.
     */
    public final void removeAdView(AdView adView) {
        if (adView == null) {
            return;
        }
        if (adViews.contains(adView)) {
            adViews.remove(adView);            
        }
        if (adViews.size() == 0) {
            stop();
        }
    }

    /**
     * Counts the views whose visibility is VISIBLE and pauses only when that count is zero, so an
     * empty list also pauses. The flag only blocks the EReceiveAd step; tracking and refresh
     * states already in progress keep running.
     */
    public final void tryPause() {
        int visibleCount = 0;
        for (int i = 0; i < adViews.size(); i++) {
            AdView adView = adViews.get(i);
            if (adView.getVisibility() == View.VISIBLE) {
                visibleCount++;
            }
        }

        if (visibleCount <= 0) {
            // 已经没有visible的AdView了，暂停刷新
            isPaused = true;
        }
        LogUtil.addLog("tryPause  mIsPaused-->" + isPaused);
    }

    /**
     * Clears the pause unconditionally, with no visibility check, so a caller can resume even
     * while every view is hidden.
     */
    public final void tryResume() {
        isPaused = false;

        LogUtil.addLog("tryResume  mIsPaused-->" + isPaused);
    }

    /**
     * Suspension blocks new requests the same way pausing does. Only release() lifts it, and
     * release() also clears the static current controller.
     */
    public final void suspend() {
        isSuspended = true;
    }

    public final void release() {
        isSuspended = false;
        currentController = null;
    }

    /**
     * The click URL buffer is emptied and refilled rather than replaced, so the same StringBuilder
     * object stays in use. mSmsType is reset to "2" at the same time.
     */
    public final void setClickUrl(String url) {
    	mAdClickUrl.setLength(0);
    	mAdClickUrl.append(url);
    	mSmsType.setLength(0);
    	mSmsType.append("2");
    }

    /**
     * Copies adspaceId into the inherited buffer in place. If adspaceId is null, append writes the
     * text "null".
     */
    @Override
    protected void setupAdspaceId() {
    	mAdspaceId.setLength(0);
    	mAdspaceId.append(adspaceId);
    }

    @Override
    protected void writeFcParams(String fileContent) {
        writeFcParams(fileContent, "ixrilixFC.fc");
    }

    @Override
    protected String readFcParams() {
        return readFcParams("ixrilixFC.fc");
    }

    /**
     * Sets EIdle before doing any work, so the 50 ms poll in runRecvAdThreadJob does not start
     * this step a second time. The result always ends as a message: code 1 carries a Bitmap or
     * AdContentData, code 2 carries an error text. The recorded image size is what handleTouch
     * later uses to place the action button.
     */
    private void getImgMaterial() {
    	LogUtil.addLog("开始  得到素材onGetImgMaterial");
        logger.log("++ onGetImgMaterial");

        setRecvAdStatus(RecvAdStatus.EIdle);

        InputStream is = null;
        try {
            String imgAddr = mImgAddr.toString();
            // Text and empty models need no material, so the stream stays null and none of the
            // decode branches below match.
            if (AdModel.EAdNONE == mAdModel || AdModel.EAdTXT == mAdModel) {
                // do nothing.
            }
            else if (!localImgPaths.containsKey(imgAddr)) {
                is = downloadBannerImg(imgAddr);
                logger.log("++ load remote banner img");
            }
            else {
                is = new FileInputStream(localImgPaths.get(imgAddr));
                logger.log("++ load local banner img");
            }
            

            Bitmap bitmap = null;
            byte[] bytes = null;
            // JPG and PNG are both decoded into a Bitmap. Only a null result posts failure; thrown
            // exceptions go to the catch below.
            if (AdModel.EAdJPG == mAdModel) {
                bitmap = Utils.convertStreamToBitmap(is);
                if (bitmap != null) {
                    setImgSize(bitmap.getWidth(), bitmap.getHeight());
                    sendMessage(1, bitmap);
                }
                else {
                    sendMessage(2, "JPG AdMaterial is null");
                }
            }
            else if (AdModel.EAdPNG == mAdModel) {
                bitmap = Utils.convertStreamToBitmap(is);
                if (bitmap != null) {
                    setImgSize(bitmap.getWidth(), bitmap.getHeight());
                    sendMessage(1, bitmap);
                }
                else {
                    sendMessage(2, "PNG AdMaterial is null");
                }
            }
            else if (AdModel.EAdGIF == mAdModel) {
                // The whole GIF is read one byte at a time into memory, because AdContentData is
                // built from a complete byte array. A null stream throws here and ends in the
                // catch.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int b;
                while ((b = is.read()) != -1) {
                    baos.write(b);
                }
                bytes = baos.toByteArray();
                if (bytes != null) {
                    AdContentData adContentData = AdContentData.fromBytes(bytes);
                    setImgSize(adContentData.getWidth(), adContentData.getHeight());
                    sendMessage(1, adContentData);
                }
                baos.close();
            }            

        } catch (Exception e) {
        	LogUtil.addLog("异常  onGetImgMaterial------------------>");
            String s = Utils.concatString("Failed to get ad material, err = ", e.toString());

            if (s.contains("Null"))
                s = s + 1;

            sendMessage(2, s);
            logger.log(s);
            Log.e("BannerSdkError", s);
        }
        finally {
            // Runs on every path, whether the stream came from the network, a cached file or the
            // freshly written temp file.
            mHttpEngine.closeStream(is);
            LogUtil.addLog("结束  得到素材onGetImgMaterial");
            logger.log(Utils.concatString("-- onGetImgMaterial, AdModel = ", mAdModel));            
        }
    }

    private void setImgSize(int w, int h) {
        imgWidth = w;
        imgHeight = h;
    }

    /**
     * Copies the remote image into a new file in AdConfig.cacheDir, records address to path in
     * localImgPaths, saves that index, and returns a stream over the local copy. If the cache
     * directory cannot be created, the remote stream is returned unread. After a failed copy, the
     * finally block opens the remote address again, so callers still get a stream; an exception
     * from that reopen propagates to the caller.
     */
    private InputStream downloadBannerImg(String bannerImgUrl) {
        InputStream is = null;
        // set once the remote stream has been consumed, so it must be fetched again
        boolean useHttpGet = false;
        try {
        	LogUtil.addLog("开始下载素材 ");
            logger.log(Utils.concatString("++ start to download Banner Img file", bannerImgUrl));

            // mkdirs creates any missing parent directories as well. The check on the line after
            // the openStream call decides whether caching is attempted at all.
            File file = new File(AdConfig.cacheDir);
            if(!file.exists()){
            	file.mkdirs();
            }
            is = mHttpEngine.openStream(bannerImgUrl);
            if(file.exists()){
            	// The file name is the current time down to the second plus a fixed suffix. A file
            	// left with the same name is deleted before writing.
            	File tmpFile = new File(file, Utils.concatString(Utils.getNowTime("yyyyMMddHHmmss"), "bnImg.tmp"));
            	if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            	FileOutputStream fos = null;
            	try{
            		fos = new FileOutputStream(tmpFile);
            		byte[] buf = new byte[1024 * 16];
            		int numRead;
                	// Reads in 16 KB chunks until read returns -1, the end of the stream. The flag
                	// is set on the first chunk written, marking the remote stream as consumed.
                	while ((numRead = is.read(buf)) > 0) {
                		fos.write(buf, 0, numRead);
                    	useHttpGet = true;
                	}
            	} catch (Exception e) {
            		LogUtil.addLog("异常1  downLoadAndSaveImg------------------>");
            		e.printStackTrace();
            		if (tmpFile.exists())
                        tmpFile.delete();
            		throw e;
            	}finally {
                    // The remote stream is closed only once something has been read from it. An
                    // untouched stream is kept so the outer finally can still return it.
                    if (useHttpGet) {
                        mHttpEngine.closeStream(is);
                    }
                    Utils.closeStream(fos);
                }
            	// The index entry is added only after the whole copy has finished, and the index
            	// file is rewritten at once so the entry survives a restart.
            	localImgPaths.put(bannerImgUrl, tmpFile.getAbsolutePath());
                saveLocalBannerImgs();
                is = new FileInputStream(tmpFile.getAbsolutePath());
                useHttpGet = false;
            }
        }
        catch(Exception e) {
        	LogUtil.addLog("异常2 downLoadAndSaveImg------------------>");
            String s = Utils.concatString("Failed to download Banner Img file, err = ", e.toString());

            logger.log(s);
            Log.e("BannerSdkError", s);
        }
        finally {
        	// Trace: if the copy fails midway, the flag is still true, so a fresh remote stream is
        	// opened. If openStream threw earlier, is is null and the open is tried once more.
        	// After a successful copy neither condition holds, and the file stream is returned.
        	if (useHttpGet || is == null)
        		is = mHttpEngine.openStream(bannerImgUrl);
        }

        return is;
    }

    /**
     * HTML5 ads skip the impression step in handleMessage. The web page calls this once it has
     * loaded, which marks the ad as shown and starts impression tracking from that point.
     */
    @Override
    public void onHtmlPageLoaded() {
        mHasAd = true;
        setRecvAdStatus(RecvAdStatus.ESendImpTrack);

        logger.log("-- onDisplayAd");
    }

    /**
     * Event reports run on TaskExecutor, not on the polling loops, so they do not change mRunState
     * or mClickStatus.
     */
    @Override
    public void onSendActevt(String actType) {
        LogUtil.addLog("开始发送消息 onSendActevt->" + actType);
        TaskExecutor.execute(new EventSendTask(this, actType), null);
    }

    /**
     * Runs the messages posted by sendMessage. Code 1 shows content, code 2 records a failure and
     * schedules a retry, and code 3 schedules a refresh. Afterwards, any still-queued messages
     * with the same code are dropped, so only the one just handled takes effect. Always returns
     * true.
     */
    public boolean handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
            case 1:                
                // The listener gets a receive callback for the first ad and refresh callbacks
                // afterwards. Exceptions thrown by the listener are only logged, so one bad
                // callback cannot stop the display.
                if (mAdListener != null) {
                    for (AdView adView : adViews) {
                        if (mRefreshAd) {
                            try {
                                mAdListener.onRefreshAd(adView);
                            }
                            catch(Exception e) {
                                logger.log(e.toString());
                            }
                        }
                        else {
                            try {
                                mAdListener.onReceiveAd(adView);
                            }
                            catch(Exception e) {
                                logger.log(e.toString());
                            }
                        }
                    }
                }
                
                LogUtil.addLog("开始展示广告 mAdModel->" + mAdModel);
                logger.log(Utils.concatString("++ onDisplayAd, mAdModel = ", mAdModel));

                // Set right after the first dispatch, so every later success or failure uses the
                // refresh variants of the callbacks.
                mRefreshAd = true;
                AdContentData adContentData = null;
                Bitmap adContentBmp = null;

                // With no views there is nothing to show. Impression tracking is skipped and the
                // cycle goes straight to the refresh wait.
                if (adViews == null || adViews.size() == 0) {
                    logger.log(Utils.concatString("Failed to DisplayAd, err = ", "no AdView is visible"));
                    mHasAd = false;
                    setRecvAdStatus(RecvAdStatus.ERefreshAd);
                    break;
                }

                // What is displayed depends on mAdModel. Text and HTML5 ads read the controller's
                // buffers, while images read msg.obj. A failure on one view is logged and the loop
                // moves on to the next view.
                for (AdView adView : adViews) {
                    try {
                        if (AdModel.EAdTXT == mAdModel) {
                            adView.setContent(mTxtLnkText.toString());
                        }
                        else if (AdModel.EAdJPG == mAdModel || AdModel.EAdPNG == mAdModel) {
                            adContentBmp = (Bitmap) msg.obj;
                            // Each view gets its own mutable copy, because the shared bitmap is
                            // recycled once the loop ends.
                            adView.setContent(adContentBmp.copy(adContentBmp.getConfig(), true));
                        }
                        else if (AdModel.EAdGIF == mAdModel) {
                            adContentData = (AdContentData) msg.obj;
                            adView.setContent(adContentData.getContent());
                        }
                        else if (AdModel.EAdHTML5 == mAdModel) {
                            adView.setContent_html5(mImgAddr.toString());
                        }
                        else if (AdModel.EAdIHTML5 == mAdModel) {
                            adView.setContent_ihtml5(mImgAddr.toString());
                        }
                    }
                    catch (Exception e) {
                        String s = Utils.concatString("Failed to DisplayAd, err = ", e.toString());
                        Log.e("BannerSdkError", s);
                        LogUtil.addLog("异常  onDisplayAd---------------->");
                    }
                }
                // The original bitmap and the GIF data are released once, after every view has
                // taken its content.
                if (adContentBmp != null) {
                    adContentBmp.recycle();
                }
                if (adContentData != null) {
                    adContentData.release();
                }
                // HTML5 ads wait for onHtmlPageLoaded before counting an impression. Every other
                // model moves on to impression tracking right away.
                if (AdModel.EAdHTML5 != mAdModel && AdModel.EAdIHTML5 != mAdModel){
                mHasAd = true;
                setRecvAdStatus(RecvAdStatus.ESendImpTrack);
                logger.log("-- onDisplayAd"); }
                LogUtil.addLog("结束展示图片 mAdModel->" + mAdModel);
                break;

            // Failure path. It runs both for the first receive and for refreshes, depending on
            // mRefreshAd.
            case 2:
                if (mAdListener != null) {
                    for (AdView adView : adViews) {
                        if (mRefreshAd) {
                            try {
                                mAdListener.onFailedToRefreshAd(adView);
                            }
                            catch(Exception e) {
                                logger.log(e.toString());
                            }
                        }
                        else {
                            try {
                                mAdListener.onFailedToReceiveAd(adView);
                            }
                            catch(Exception e) {
                                logger.log(e.toString());
                            }
                        }
                    }
                }
                mHasAd = false;
                // Unless AdManager.useLocalInterval is set, the server's refresh time decides the
                // interval. Example: mRefTime "30" gives 30, which ERefreshAd turns into a 30000
                // ms sleep. An empty or non-numeric value falls back to defaultRefreshInterval.
                if (!AdManager.useLocalInterval) {
                    try {
                        AdManager.refreshInterval = Integer.valueOf(mRefTime.toString());
                    }
                    catch (NumberFormatException e) {
                        AdManager.refreshInterval = AdManager.defaultRefreshInterval;
                    }
                }

                // When the interval equals noValue, no refresh is scheduled. The receive state was
                // already set to EIdle before this message was posted, so fetching stops until
                // something else changes the state.
                if (AdManager.refreshInterval != AdManager.noValue)
                    setRecvAdStatus(RecvAdStatus.ERefreshAd);
                break;
            // Posted by the third-party impression step once its list is empty.
            case 3:
                setRecvAdStatus(RecvAdStatus.ERefreshAd);
                break;
            default:
                break;
            }
        }

        // Removes pending messages with this code, so a burst of identical results is handled only
        // once.
        if (msg != null)
            mMsgHandler.removeMessages(msg.what);

        return true;
    }

    /**
     * A state machine driven by mRunState. Each step sets the next state, or EIdle, before or
     * after its work, so a 50 ms poll never repeats a step by accident. Usual order: EReceiveAd,
     * then EGetImgMaterial for JPG, PNG and GIF, then a code 1 message leading to ESendImpTrack,
     * then ESendThdImpTrack once per tracking URL, then a code 3 message leading to ERefreshAd, a
     * sleep, and EReceiveAd again.
     */
    @Override
    public void runRecvAdThreadJob(RecvJobState jobState) {
        while (!mStop && !jobState.stopped) {

            // The lookup turns the state's ordinal into a case label. States with no case here
            // land in default and only wait for the next poll.
            switch (getRecvStatusMap()[mRunState.ordinal()]) {
            case 1: { // RecvAdStatus.EReceiveAd:
                // While any of these flags blocks it, the state stays EReceiveAd, so the request
                // is retried every 50 ms until the flags clear.
                if (!canReceive || isPaused || isSuspended || isLoading) {
                    break;
                }
                LogUtil.addLog("开始接收 Time: " +LogUtil.getNowTime());
                LogUtil.addLog("开始 banner onReceiveAd");
                logger.log("++ onReceiveAd");
                // Going idle before the network call means that, on failure, only the code 2
                // message can restart the cycle.
                setRecvAdStatus(RecvAdStatus.EIdle);
                
                
                InputStream is = null;
                try {
                    String httpPostString = null;
                    // Debug mode takes the server URL and the request body from configuration.
                    // Otherwise a fixed server address is used with a body built by
                    // setupAdserverUrl.
                    if(AdManager.getDebugMode()){
						httpPostString = setupAdserverUrlFromConfig();
						if (httpPostString != null) {
							LogUtil.addLog("请求地址-->" + AdConfig.adserverUrl);
							logger.log(Utils.concatString("AdserverUrl:", httpPostString));
							setupAdspaceId();
							is = mHttpEngine.post(AdConfig.adserverUrl, httpPostString);
						}
					}else{
						LogUtil.addLog("请求地址-->http://adserver.example/a.htm");
						httpPostString = setupAdserverUrl();
						logger.log(Utils.concatString("AdserverUrl:", httpPostString));
						is = mHttpEngine.post("http://adserver.example/a.htm", httpPostString);
					}
                    readAdserverInfoJson(is);
                    

                    // This is the only assignment in this class, and it only ever clears
                    // hasBackground.
                    if (mIsTransparent.toString().equalsIgnoreCase("0")) {
                        hasBackground = false;
                    }

                    // Same interval rule as the failure path, so success and failure refresh at
                    // the same rate.
                    if (!AdManager.useLocalInterval) {
                        try {
                            AdManager.refreshInterval = Integer.valueOf(mRefTime.toString());
                        }
                        catch (NumberFormatException e) {
                            AdManager.refreshInterval = AdManager.defaultRefreshInterval;
                        }
                    }
                    LogUtil.addLog("刷新时间为-->" + AdManager.refreshInterval);

                    // A text ad needs no material and is posted at once. handleMessage reads
                    // mTxtLnkText itself rather than msg.obj.
                    if (AdModel.EAdTXT == mAdModel) {
                        sendMessage(1, mTxtLnkText.toString());
                    }
                    else if (AdModel.EAdJPG == mAdModel || 
                        AdModel.EAdPNG == mAdModel || 
                        AdModel.EAdGIF == mAdModel) {
                        // Reloads the cache index before fetching material. This drops entries
                        // whose file is missing or timed out and deletes cache files no entry
                        // refers to.
                        loadLocalBannerImgs();
                        setRecvAdStatus(RecvAdStatus.EGetImgMaterial);
                    }
					else if (AdModel.EAdHTML5 == mAdModel
							|| AdModel.EAdIHTML5 == mAdModel) {
                        // The page address is checked with one request, and only HTTP 200 counts
                        // as success. Any other status, a thrown exception, or an empty address
                        // posts code 2.
                        String adurl = mImgAddr.toString();
                        if (adurl != null && !adurl.equals("")) {
                            try {
                                URL url = new URL(adurl);
                                HttpURLConnection conn = (HttpURLConnection) url
                                        .openConnection();
                                int resultCode = conn.getResponseCode();
                                conn.disconnect();
                                if (resultCode == HttpURLConnection.HTTP_OK) {
                                    sendMessage(1, url);
                                } else {
                                    LogUtil.addLog("webView url is error");
                                    sendMessage(2,
                                            "url is wrong");
                                }
                            } catch (Exception e) {
                                sendMessage(2,
                                        "url is wrong");
                            }
                        } else {
                            LogUtil.addLog("webView url is null");
                            sendMessage(2, "url is null");
                        }
                    }
                    else {
                        // Any other model counts as an error. It is caught below and reported as a
                        // code 2 message.
                        throw(new Exception("Invalidate mAdModel，可能因为不在广告定向区域，所以Banner广告位上现在没有可供展示的广告"));
                    }

                    // The three tracking strings are split into their lists only after a
                    // successful dispatch. An exception above skips this step.
                    Utils.splitTrackUrl(mThdClkTrack.toString(), mThdClkTrackList);
                    Utils.splitTrackUrl(mThdImpTrack.toString(), mThdImpTrackList);
                    Utils.splitTrackUrl(mBtnThdClkTrack.toString(), mBtnThdClkTrackList);
                }
                catch (Exception e) {
                    String s = Utils.concatString("Exceptions in onReceiveAd, err = ", e.toString());
                    sendMessage(2, s);
                    logger.log(s);
                    Log.e("BannerSdkError", s);
                    LogUtil.addLog("异常 onReceiveAd------------------>");
                }
                finally {
                    mHttpEngine.closeStream(is);
                    logger.log("-- onReceiveAd");
                    LogUtil.addLog("结束 banner onReceiveAd");
                }
            }
            break;  // --EReceiveAd
                
            case 3: {       // --EGetImgMaterial
                getImgMaterial();
            }
            break;
            
            // The impression report is the base URL followed by "2", ",0,0,0" and the
            // setupMaParams output. The finally moves on to third-party tracking even if the
            // report failed.
            case 4: { // RecvAdStatus.ESendImpTrack:
            	logger.log("++ onSendImpTrack");
            	LogUtil.addLog("开始发送印象数给AdServer-->2");
                try {
                    String report = Utils.concatString(mReportBaseUrl.toString(), 
                            "2", ",0,0,0", setupMaParams());
                    mHttpEngine.get(report);
                    logger.log(Utils.concatString("send ImpTrack to ", report));
                }
                catch (Exception e) {
                    String s = Utils.concatString("Exceptions in onSendImpTrack, err = ", e.toString());
                    logger.log(s);
                    Log.e("BannerSdkError", s);
                }
                finally {
                    setRecvAdStatus(RecvAdStatus.ESendThdImpTrack);
                    logger.log("-- onSendImpTrack");
                    LogUtil.addLog("结束发送印象数给AdServer");
                }
            }
            break;

            // Sends one third-party URL per pass, taking it from the end of the list, and sets
            // this state again until the list is empty. Example: [a, b, c] sends c, then b, then
            // a, and the fourth pass sees zero entries and posts code 3. A URL that fails has
            // already been removed, so it is not retried.
            case 5: {// RecvAdStatus.ESendThdImpTrack:
                setRecvAdStatus(RecvAdStatus.EIdle);

                int count = mThdImpTrackList.size();
                logger.log(Utils.concatString("++ onSendThdImpTrack, Size of list is ", count));

                if (count > 0) {
                    try {
                        String report = mThdImpTrackList.get(count - 1);
                        mThdImpTrackList.removeLast();
                        
                        mHttpEngine.get(report);
                        logger.log(Utils.concatString("send ThdImpTrack to ", report));
                        LogUtil.addLog("开始发送第三方印象数");
                    }
                    catch (Exception e) {
                        String s = Utils.concatString("Failed to onSendThdImpTrack, err = ", e.toString());
                        logger.log(s);
                        Log.e("BannerSdkError", s);
                        LogUtil.addLog("异常 发送第三方印象数");
                    }
                    finally {
                        setRecvAdStatus(RecvAdStatus.ESendThdImpTrack);
                        LogUtil.addLog("结束发送第三方印象数");
                    }
                }
                else if (AdManager.refreshInterval != AdManager.noValue) {
                    sendMessage(3, "RefreshAd");
                }

                logger.log("-- onSendThdImpTrack");
            }
            break;

            // Sleeps this worker thread for refreshInterval seconds, for example 30 gives 30000
            // ms. mStop is not checked during the sleep, so a stop takes effect only after the
            // sleep ends. An interruption is ignored, and the next request is always scheduled.
            case 6: { // RecvAdStatus.ERefreshAd:
                logger.log("++ onRefreshAd");
                LogUtil.addLog("开始准备刷新banner");
                int delay = AdManager.defaultRefreshInterval;
                try {
                    delay = AdManager.refreshInterval;
                }
                catch (Exception e) {
                    delay = AdManager.defaultRefreshInterval;
                }
                finally {
                    try {
                        Thread.sleep(delay * 1000);
                    } catch (Exception e) {
                    }
                    finally {
                        setRecvAdStatus(RecvAdStatus.EReceiveAd);
                        logger.log(Utils.concatString("-- onRefreshAd, delay = ", delay));
                        LogUtil.addLog("结束准备刷新banner");
                    }
                }

            }
            break;
            default:
                break;
            }

            // This pause between passes sets the polling rate. While the state is idle or blocked,
            // the loop does no work.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Same polling design as the receive loop, with two chains: a base click report followed by
     * third-party clicks, and an action-button report followed by the button's third-party clicks.
     * Touch handlers start a chain by setting mClickStatus.
     */
    @Override
    public void runClkTrackJob(ClkJobState jobState) {
        while (!mStop && !jobState.stopped) {
            switch (getClkStatusMap()[mClickStatus.ordinal()]) {
            case 1: { // ClkTrackStatus.ESendClkTrack:
                logger.log("++ onSendClkTrack");
              LogUtil.addLog("开始发送点击消息-->1");
                setClkTrackStatus(ClkTrackStatus.EIdle);
                try {
                    // mReportBaseUrl is passed as the buffer itself, without toString, so
                    // concatString gets the StringBuilder directly.
                    String report = Utils.concatString(mReportBaseUrl, "1", 
                            ",0,0,0", setupMaParams());
                    mHttpEngine.get(report);
                    logger.log(Utils.concatString("send ClkTrack to ", report));
                }
                catch (Exception e) {
                    String s = Utils.concatString("Exceptions in onSendClkTrack, err = ", e.toString());
                    logger.log(s);
                    LogUtil.addLog("发送点击消息异常");
                    Log.e("BannerSdkError", s);
                }
                finally {
                    setClkTrackStatus(ClkTrackStatus.ESendThdClkTrack);
                    logger.log("-- onSendClkTrack");
                    LogUtil.addLog("结束发送点击消息");
                }
            }
            break;

            // Drains mThdClkTrackList one URL per pass, last first. Once the list is empty the
            // state stays EIdle.
            case 2: { // ClkTrackStatus.ESendThdClkTrack:
                setClkTrackStatus(ClkTrackStatus.EIdle);

                int count = mThdClkTrackList.size();
                logger.log(Utils.concatString("++ onSendThdClkTrack, Size of list is ", count));

                if (count > 0) {
                    try {
                        String report = mThdClkTrackList.get(count - 1);
                        mThdClkTrackList.removeLast();

                        mHttpEngine.get(report);
                        logger.log(Utils.concatString("send ThdClkTrack to ", report));
                        LogUtil.addLog("开始发送第三方点击消息");
                    }
                    catch (Exception e) {
                        String s = Utils.concatString("Failed to onSendThdClkTrack, err = ", e.toString());
                        logger.log(s);
                        Log.e("BannerSdkError", s);
                    }
                    finally {
                        setClkTrackStatus(ClkTrackStatus.ESendThdClkTrack);
                        logger.log("-- onSendThdClkTrack");
                        LogUtil.addLog("结束发送第三方点击消息");
                    }
                }

            }
            break;

            // The button report uses "200" as its code. The finally refills the button's
            // third-party list, so every button press sends the full list again.
            case 3: { // ClkTrackStatus.ESendBtnClkTrack:
                logger.log("++ onSendBtnClkTrack");
                setClkTrackStatus(ClkTrackStatus.EIdle);
                try {
                    String report = Utils.concatString(mReportBaseUrl, "200", 
                            ",0,0,0", setupMaParams());
                    mHttpEngine.get(report);
                    logger.log(Utils.concatString("send BtnClkTrack to ", report));
                    LogUtil.addLog("开始发送ActionButton点击消息-->200");
                }
                catch (Exception e) {
                    String s = Utils.concatString("Exceptions in onSendBtnClkTrack, err = ", e.toString());
                    logger.log(s);
                    Log.e("BannerSdkError", s);
                }
                finally {
                    Utils.splitTrackUrl(mBtnThdClkTrack.toString(), mBtnThdClkTrackList);
                    setClkTrackStatus(ClkTrackStatus.ESendBtnThdClkTrack);
                    logger.log("-- onSendBtnClkTrack");
                    LogUtil.addLog("结束发送ActionButton点击消息");
                }
            }
            break;

            // Same draining pattern as ESendThdClkTrack, using the button's tracking list.
            case 4: { // ClkTrackStatus.ESendBtnThdClkTrack:
                setClkTrackStatus(ClkTrackStatus.EIdle);

                int count = mBtnThdClkTrackList.size();
                logger.log(Utils.concatString("++ onSendBtnThdClkTrack, Size of list is ", count));
                if (count > 0) {
                    try {
                        String report = mBtnThdClkTrackList.get(count - 1);
                        mBtnThdClkTrackList.removeLast();

                        mHttpEngine.get(report);
                        logger.log(Utils.concatString("send btnthdclktrack to ", report));
                        LogUtil.addLog("开始发送ActionButton第三方点击消息");
                    }
                    catch (Exception e) {
                        String s = Utils.concatString("Failed to onSendBtnThdClkTrack, err = ", e.toString());
                        logger.log(s);
                        Log.e("BannerSdkError", s);
                    }
                    finally {
                        setClkTrackStatus(ClkTrackStatus.ESendBtnThdClkTrack);
                        logger.log("-- onSendBtnThdClkTrack");
                        LogUtil.addLog("结束发送ActionButton第三方点击消息");
                    }
                }
            }
            break;

            default:
                break;
            }

            try {
                Thread.sleep(50);
            } 
            catch (InterruptedException e) {
            }
        }
    }

    /**
     * Opens the ad's click URL, refills the third-party click list and jumps straight to
     * ESendThdClkTrack. The base click report in ESendClkTrack is not sent from this path.
     */
    @Override
    public void onClickBackground() {
        LogUtil.addLog("开始点击 onClick");
        logger.log("++ onClick");
        // open AdClickUrl
        logger.log(Utils.concatString("++ open ", mAdClickUrl, " with browser"));
        AdEngine.getAdEngine().openBrowser(mAdClickUrl.toString(), this);
        logger.log("-- open browser");
        // open thdclktrack
        Utils.splitTrackUrl(mThdClkTrack.toString(), mThdClkTrackList);
        setClkTrackStatus(ClkTrackStatus.ESendThdClkTrack);

        logger.log("-- onClick");
        LogUtil.addLog("结束点击 onClick");
    }

    /**
     * Any touch counts as a button press whenever mBtnType is non-empty, wherever it lands. With
     * an empty mBtnType nothing happens, which differs from handleTouch.
     */
    @Override
    public void onTouchEvent(View view) {
        if (mBtnType.toString().length() > 0) {
            setClkTrackStatus(ClkTrackStatus.ESendBtnClkTrack);

            // open mBtnDownloadUrl
            if (mBtnType.toString().equalsIgnoreCase("down")) {
                logger.log(Utils.concatString("++ open ", mBtnDownloadUrl, " with browser"));
                AdEngine.getAdEngine().openBrowser(mBtnDownloadUrl.toString());
                logger.log("-- open browser");
            }
            else if (mBtnType.toString().equalsIgnoreCase("sms")) {
                // The SMS is sent only if the listener returns true. A null listener throws, the
                // catch logs it, and the SMS is skipped.
                boolean handled = false;
                try {
                    handled = mAdListener.OnRecvSms((AdView) view, 
                            Utils.concatString("SMS:", mBtnSmsContent, " To:", mBtnSmsNumber));
                }
                catch(Exception e) {
                    logger.log(e.toString());
                }
                if (handled) {
                    logger.log(Utils.concatString("++ send sms to number ", mBtnSmsNumber));
                    AdEngine.getAdEngine().sendSms(mBtnSmsNumber.toString(), mBtnSmsContent.toString());
                    logger.log("-- send sms");
                }
            }
            else if (mBtnType.toString().equalsIgnoreCase("call")) {
                logger.log(Utils.concatString("++ make call to number ", mBtnCallNumber));
                AdEngine.getAdEngine().makeCall(mBtnCallNumber.toString());
                logger.log("-- make call");
            }
        }
    }

    /**
     * Finds where the action button is on screen and decides between a button action and a
     * background click. Button values are percentages of the drawn image, and the image is assumed
     * to be scaled to fit and centred in the view. Example: view 480x100 and image 320x50 give 4.8
     * < 6.4, so the width fills: drawWidth 480, drawHeight 75, startY 13. With x=50, y=0, w=25,
     * h=100, the button rect is (240,13)-(360,88).
     */
    public final void handleTouch(AdView adView, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        try {
            if (mBtnType.length() > 0) {
                // Percent to fraction, for example "50" gives 0.5. Text that cannot be parsed
                // throws into the outer catch, so that touch triggers no click at all.
                float btnX = Float.valueOf(mBtnX.toString()) / 100;
                float btnY = Float.valueOf(mBtnY.toString()) / 100;
                float btnW = Float.valueOf(mBtnW.toString()) / 100;
                float btnH = Float.valueOf(mBtnH.toString()) / 100;

                Rect rect = null;
                // Until the view is laid out and an image has been decoded, the rect is empty.
                // Rect.contains is false for an empty rect, so every touch becomes a background
                // click.
                if (adView.getWidth() == 0 || adView.getHeight() == 0 ||
                    imgWidth == 0 || imgHeight == 0) {
                    rect = new Rect(0, 0, 0, 0);
                }
                else {
                    int drawWidth = 0;
                    int drawHeight = 0;
                    int startPointX = 0;
                    int startPointY = 0;
                    // A view that is wider than the image, by aspect ratio, fills its height and
                    // centres the image horizontally. Otherwise it fills its width and centres
                    // vertically.
                    if (1.0 * adView.getWidth() / adView.getHeight() > 1.0 * imgWidth / imgHeight) {
                        drawHeight = adView.getHeight();
                        drawWidth = (int) Math.round(1.0 * drawHeight/imgHeight*imgWidth);
                        startPointX = (int) Math.round((adView.getWidth()-drawWidth)/2.0);
                    }
                    else {
                        drawWidth = adView.getWidth();
                        drawHeight = (int) Math.round(1.0 * drawWidth/imgWidth*imgHeight);
                        startPointY = (int) Math.round((adView.getHeight()-drawHeight)/2.0);
                    }
                    rect = new Rect(startPointX + Math.round(drawWidth * btnX),
                                    startPointY + Math.round(drawHeight * btnY),
                                    startPointX + Math.round(drawWidth * btnX) + Math.round(drawWidth * btnW),
                                    startPointY + Math.round(drawHeight * btnY) + Math.round(drawHeight * btnH));
                }

                // trigger click event
                String addr = null;
                // Touches are truncated to whole pixels before the hit test. A hit starts the
                // button click chain and then runs the button type's action.
                if (rect.contains((int) x, (int) y)) {
                    setClkTrackStatus(ClkTrackStatus.ESendBtnClkTrack);

                    // open mBtnDownloadUrl
                    if (mBtnType.toString().equalsIgnoreCase("down")) {
                        logger.log(Utils.concatString("++ open ", mBtnDownloadUrl, " with browser"));
                        AdEngine.getAdEngine().openBrowser(mBtnDownloadUrl.toString());
                        logger.log("-- open browser");
                    }
                    else if (mBtnType.toString().equalsIgnoreCase("sms")) {
                        boolean handled = false;
                        try {
                            handled = mAdListener.OnRecvSms(adView, 
                                    Utils.concatString("SMS:", mBtnSmsContent, " To:", mBtnSmsNumber));
                        }
                        catch(Exception e) {
                            logger.log(e.toString());
                        }
                        if (handled) {
                            logger.log(Utils.concatString("++ send sms to number ", mBtnSmsNumber));
                            AdEngine.getAdEngine().sendSms(mBtnSmsNumber.toString(), mBtnSmsContent.toString());
                            logger.log("-- send sms");
                        }
                    }
                    else if (mBtnType.toString().equalsIgnoreCase("call")) {
                        logger.log(Utils.concatString("++ make call to number ", mBtnCallNumber));
                        AdEngine.getAdEngine().makeCall(mBtnCallNumber.toString());
                        logger.log("-- make call");
                    }
                }
                else {
                    // do adview click!
                    onClickBackground();
                }
            }
            else {
                // do adview click!
                onClickBackground();
            }
        }
        catch(Exception e) {
            String s = Utils.concatString("Failed to AdView.onTouchEvent, err = ", e.toString());
            logger.log(s);
        }
    }

    // delete the cached files that are no longer be referenced
    private void deleteUnusedImgs() {
        // Any file in the cache directory whose absolute path is not a value in localImgPaths is
        // deleted. The map must therefore be loaded first, or valid cached images would be
        // removed.
        File dir = new File(AdConfig.cacheDir);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                String path = file.getAbsolutePath();
                if (!localImgPaths.containsValue(path)) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Rebuilds localImgPaths from the index file, where each line has the form "address|||path".
     * Entries are kept only when the file still exists and the check on its time-stamped name has
     * not timed out. An unreadable or missing index leaves the map as it was. A line without the
     * separator throws after the map is cleared, which leaves only the entries parsed so far. The
     * finally always prunes unreferenced files.
     */
    private void loadLocalBannerImgs() {
        logger.log("loadLocalBannerImgList");

        FileInputStream fis = null;
        InputStreamReader isr = null;
        try {
            File f = mContext.getFileStreamPath("ixrilixBNImgs.fc");
            // The char buffer is sized from the file's byte length and filled with a single read
            // call.
            char[] inputBuffer = new char[(int) f.length()];
            fis = mContext.openFileInput("ixrilixBNImgs.fc");
            isr = new InputStreamReader(fis);
            isr.read(inputBuffer);
            String str = new String(inputBuffer);
            localImgPaths.clear();
            // String.split drops the empty string left by the trailing newline, but an empty file
            // yields one empty item. That item has no separator and throws.
            for (String item : str.split("\n")) {
            	int index = item.indexOf("|||");
            	String key = item.substring(0, index);
            	String path = item.substring(index+3);
            	File file = new File(path);
            	if(file.exists() && !Utils.isCachedFileTimeout(file.getName()))
            		localImgPaths.put(key, path);
            }
            
        } catch (Exception e) {
            logger.log(Utils.concatString("Exceptions in loadLocalBannerImgList , err = ", e.toString()));
        }
        finally {
            try {
                if (isr != null)
                    isr.close();
                if (fis != null)
                    fis.close();
                deleteUnusedImgs();
            }
            catch (IOException e) {
                logger.log(Utils.concatString("Exceptions in loadLocalBannerImgList , err = ", e.toString()));
            }
        }
    }

    /**
     * Overwrites the whole index with the current map, one "address|||path" line per entry. Errors
     * are only logged, so the in-memory map can get ahead of the file on disk.
     */
    private void saveLocalBannerImgs() {
        logger.log("saveLocalBannerImgList");

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            fos = mContext.openFileOutput("ixrilixBNImgs.fc", Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fos);
            for (String bannerImgUrl : localImgPaths.keySet()) {
            	osw.write(bannerImgUrl); osw.write("|||");
                osw.write(localImgPaths.get(bannerImgUrl)); osw.write("\n");
            }
            osw.flush();
        } catch (Exception e) {
            logger.log(Utils.concatString("Exceptions in saveLocalBannerImgList, err = ", e.toString()));
        }
        finally {
            try {
                if (osw != null)
                    osw.close();
                if (fos != null)
                    fos.close();

            } catch (IOException e) {
            }
        }
    }

    /**
     * Only the pause flag is reset on stop. A suspension lasts until release().
     */
    @Override
    protected void childStop() {
        isPaused = false;
    }

    /**
     * The receive step clears this flag when the server marks the ad as not transparent.
     */
    public boolean hasBackground = true;
    private long lastTime = 0;
    /**
     * Display order and callback order both follow insertion order.
     */
    private LinkedList<AdView> adViews = new LinkedList<AdView>();
    private String adspaceId;    
    /**
     * Maps an image address to the absolute path of its cached copy. It is filled by downloads and
     * reloaded from the index file before each image fetch.
     */
    private HashMap<String, String> localImgPaths = new HashMap<String, String>();
    
    /**
     * Size of the last decoded image, used by handleTouch. Both stay 0 until the first image is
     * decoded, which makes every touch a background click.
     */
    private int imgWidth = 0;
    private int imgHeight = 0;

    private boolean canReceive = true;
    private boolean isPaused = false;
    /**
     * Public and static, so it can be replaced or cleared from outside this class as well.
     */
    public static AdViewController currentController = null;

    private boolean isLoading = false;
    private boolean isSuspended = false;
    
    // 各种状态的映射
    private static int[] recvStatusMap, clkStatusMap;

    /**
     * Built once and cached. Each lookup sits in its own try, so a constant missing from
     * RecvAdStatus leaves the rest of the table intact. Slots left at 0 match no case and fall to
     * default. Two threads calling this first may each build an array, but with identical
     * contents.
     */
    private static int[] getRecvStatusMap() {
		if (recvStatusMap != null) {
			return recvStatusMap;
		}
		int[] map = new int[RecvAdStatus.values().length];
		try {
			map[RecvAdStatus.EGetImgMaterial.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.EGetShrinkFSImgMaterial.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.EIdle.ordinal()] = 17;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.EReceiveAd.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.ERefreshAd.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.ESendFullScreenEndedTrack.ordinal()] = 16;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.ESendFullScreenImpTrack.ordinal()] = 14;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.ESendFullScreenStartedTrack.ordinal()] = 13;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.ESendFullScreenThdImpTrack.ordinal()] = 15;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.ESendImpTrack.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.ESendShrinkFSImpTrack.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.ESendShrinkFSThdImpTrack.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.ESendThdImpTrack.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.ESendVideoEndedImpTrack.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.ESendVideoEndedThdImpTrack.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.ESendVideoStartedImpTrack.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[RecvAdStatus.ESendVideoStartedThdImpTrack.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		return recvStatusMap = map;
	}
    
    /**
     * Same scheme for ClkTrackStatus. EIdle and all labels without a case in runClkTrackJob fall
     * to default there.
     */
    private static int[] getClkStatusMap() {
		if (clkStatusMap != null) {
			return clkStatusMap;
		}
		int[] map = new int[ClkTrackStatus.values().length];
		try {
			map[ClkTrackStatus.EIdle.ordinal()] = 14;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ClkTrackStatus.ESendBtnClkTrack.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ClkTrackStatus.ESendBtnThdClkTrack.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ClkTrackStatus.ESendClkTrack.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ClkTrackStatus.ESendFullScreenClkThdTrack.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ClkTrackStatus.ESendFullScreenClkTrack.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ClkTrackStatus.ESendFullScreenCloseTrack.ordinal()] = 13;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ClkTrackStatus.ESendShrinkFSClkTrack.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ClkTrackStatus.ESendShrinkFSThdClkTrack.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ClkTrackStatus.ESendThdClkTrack.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ClkTrackStatus.ESendVideoClkTrack.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ClkTrackStatus.ESendVideoCloseClkTrack.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ClkTrackStatus.ESendVideoCloseThdClkTrack.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ClkTrackStatus.ESendVideoThdClkTrack.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}

		return clkStatusMap = map;
	}

}
