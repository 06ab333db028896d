/*
 * Builds an ad request from the slot id and device details once, at construction, posts it as JSON
 * when loadAds is called, and turns the first returned material into a banner view for the
 * listener. The constructor serializes a map of four sections with Gson and keeps both the JSON
 * string and the Gson instance; loadAds reuses that instance to parse the response. On success,
 * show-tracking urls are requested at once and the click-tracking url is kept for the banner.
 * ZMBannerAd's click handler then reports the click, sends that url and opens the landing target
 * chosen by interactionType.
 */
package com.drabedex.android.childDanceClassic.adszm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.android.oversize.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsZhongMeng {
    private final String url = "http://adalliance.zmeng123.com/zmtmobads/v4/getAd.do";
    private final String accessToken = "YOUR_ZM_ACCESS_TOKEN";

    /**
     * Request body built by the constructor. Null means building failed, and then loadAds sends
     * nothing.
     */
    private String json = null;
    private Activity mActivity;
    /**
     * Created in the constructor and reused in onSuccess to parse the reply. If the constructor
     * throws before this is set, json is null too, so the parse is never reached.
     */
    private Gson gson = null;
    private ZMBannerAdLoadListener mZMBannerAdLoadListener;

    /**
     * Any exception while gathering device data or serializing is caught, so construction never
     * throws. The caller only sees that loadAds then sends no request and fires no callback.
     */
    public AdsZhongMeng(Activity mActivity, String adSlotId, ZMBannerAdLoadListener adLoadListener) {
        mZMBannerAdLoadListener = adLoadListener;
        this.mActivity = mActivity;
        ZMreqInfo zMreqInfo;
        ZMadSlotInfo mZMadSlotInfo;
        ZMnetworkInfo mZMnetworkInfo;
        try {
            zMreqInfo = new ZMreqInfo();
            zMreqInfo.setAccessToken(accessToken);
            zMreqInfo.setAdSlotId(adSlotId);

            mZMadSlotInfo = new ZMadSlotInfo();
            // The slot is fixed at 640 by 100 with mimes "icon", whatever adSlotId is passed.
            mZMadSlotInfo.setMimes("icon");
            mZMadSlotInfo.setSlotWidth(640);
            mZMadSlotInfo.setSlotHeight(100);

            mZMnetworkInfo = new ZMnetworkInfo();
            mZMnetworkInfo.setIp(DeviceUtil.getIp(mActivity));
            mZMnetworkInfo.setUa(DeviceUtil.getUserAgent(mActivity));

            // Gson writes the map keys as the top-level JSON field names, so renaming a key
            // changes the request body.
            Map<String, Object> mMap = new HashMap<>();
            mMap.put("reqInfo", zMreqInfo);
            mMap.put("adSlotInfo", mZMadSlotInfo);
            mMap.put("mobileInfo", getZMmobileInfo());
            mMap.put("networkInfo", mZMnetworkInfo);

            gson = new GsonBuilder().create();
            json = gson.toJson(mMap);
        } catch (Exception e) {
            json = null;
            e.printStackTrace();
        }
    }

    /**
     * Fills the mobile section from DeviceUtil. Idfa, idfv and openUdid are sent as empty strings,
     * and device and OS type are fixed at 1 and 0.
     */
    private ZMmobileInfo getZMmobileInfo() {
        ZMmobileInfo mZMmobileInfo = new ZMmobileInfo();
        mZMmobileInfo.setOsVersion(DeviceUtil.getOsVersion(mActivity));
        mZMmobileInfo.setAppVersion(DeviceUtil.getVersionName(mActivity));
        mZMmobileInfo.setMobileModel(DeviceUtil.getModel(mActivity));
        mZMmobileInfo.setVendor(DeviceUtil.getBrand(mActivity));
        mZMmobileInfo.setConnectionType(DeviceUtil.getConnectionType(mActivity));
        mZMmobileInfo.setOperatorType(DeviceUtil.getOperatorType(mActivity));
        mZMmobileInfo.setImei(DeviceUtil.getImei(mActivity));
        mZMmobileInfo.setImsi(DeviceUtil.getImsi(mActivity));
        mZMmobileInfo.setAndroidId(DeviceUtil.getAndroidId(mActivity));
        mZMmobileInfo.setIdfa("");
        mZMmobileInfo.setIdfv("");
        mZMmobileInfo.setOpenUdid("");
        mZMmobileInfo.setMac(DeviceUtil.getLocalMacAddress(mActivity));
        mZMmobileInfo.setDeviceType(1);
        mZMmobileInfo.setOsType(0);
        return mZMmobileInfo;
    }

    /**
     * Returns without any listener callback when json is null or empty. Otherwise it posts the
     * body through HttpUtils, and the callbacks below report to the listener.
     */
    public void loadAds() {
        if (json != null && json.length() > 0) {
            HttpUtils http = new HttpUtils();
            http.postJson(url, json, new HttpUtils.HttpCallback() {
                @Override
                public void onError(String error) {
                    Log.e("======onError==", "=====" + error);
                    // Transport errors are always reported with code 404, whatever the actual
                    // failure, with the error text as the message.
                    mZMBannerAdLoadListener.onAdFailed(404, error);
                }

                @Override
                public void onSuccess(String result) {
                    Log.e("======onSuccess==", "=====" + result);
                    try {
                        // A parse failure, an empty ads, materials, image or tracking list, or a
                        // null field below throws into the catch, which reports code -1. So a
                        // malformed success reply ends in onAdFailed, not a crash.
                        ZMGosnIcon mZMGosnIcon = gson.fromJson(result, ZMGosnIcon.class);
                        Log.e("======onSuccess==", "=====" + mZMGosnIcon.getErrorCode());
                        // Only errorCode 0 counts as success. Any other code is passed on to the
                        // listener with the raw response body as the message.
                        if (mZMGosnIcon.getErrorCode() == 0) {


                            // Only the first ad and its first material are used; the rest of the
                            // response is ignored.
                            AdMaterialMeta mAdMaterialMeta = mZMGosnIcon.getAds().get(0).getMaterialMetas().get(0);
                            int creativeType = mAdMaterialMeta.getCreativeType();
                            // These branches only log. The same creativeType later picks the
                            // layout in setAdView.
                            if (creativeType == 3) {
                                Log.e("======onSuccess3333==", "===文字广告==");
                            } else if (creativeType == 2) {
                                Log.e("======onSuccess4444==", "===纯图片广告==");
                            } else if (creativeType == 1) {
                                Log.e("======onSuccess5555==", "===图片+文字广告==");
                            }
                            int interactionType = mAdMaterialMeta.getInteractionType();
                            Log.e("======onSuccess6666==", "====interactionType=" + interactionType);
                            String landingUrl = mAdMaterialMeta.getLandingUrl();
                            String title = mAdMaterialMeta.getTitle();
                            // Only the first image url is used.
                            String imageSrcs = mAdMaterialMeta.getImageSrcs()[0];

                            ZMBannerAd mZMBannerAd = new ZMBannerAd(mActivity);
                            String adLinkClick = null;
                            List<AdTracking> adTrackings = mZMGosnIcon.getAds().get(0).getAdTracking();
                            // event type 1: report every show url now; event type 0: keep the url for the click report
                            for (AdTracking bean : adTrackings) {
                                int trackingEventType = bean.getTrackingEventType();
                                // This is read before the type check, so an entry with an empty
                                // url array throws, whatever its type.
                                String trackingUrls = bean.getTrackingUrls()[0];
                                if (trackingEventType == 1) {
                                    for (String url : bean.getTrackingUrls()) {
                                        adShow(url);
                                    }
                                } else if (trackingEventType == 0) {
                                    // If several type-0 entries exist, the last one wins. If there
                                    // are none, adLinkClick stays null and is passed to the banner
                                    // as null.
                                    adLinkClick = trackingUrls;
                                }
                            }
                            // Show tracking has already been sent before the listener gets the
                            // view, whether or not the view is ever attached.
                            mZMBannerAd.setAdView(creativeType, interactionType, landingUrl, adLinkClick, imageSrcs, title);
                            mZMBannerAdLoadListener.onAdReady(mZMBannerAd);
                        } else {
                            mZMBannerAdLoadListener.onAdFailed(mZMGosnIcon.getErrorCode(), result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mZMBannerAdLoadListener.onAdFailed(-1, e.toString());
                    }

                }
            });

        }
    }

    /**
     * Sends a GET to one show-tracking url. Only success is logged, and nothing reaches the
     * listener.
     */
    private void adShow(String url) {
        HttpUtils http = new HttpUtils();
        http.get(url, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String result) {
                Log.e("======adShow==", "====广告展示成功=" + result);
            }
        });
    }

    /**
     * Same as adShow, but for the click-tracking url. It is called from the banner's click
     * handlers before the landing target opens.
     */
    private void adShowClick(String url) {
        HttpUtils http = new HttpUtils();
        http.get(url, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String result) {
                Log.e("======adShow==", "====广告点击成功=" + result);
            }
        });
    }

    /**
     * onAdReady and onAdFailed are called from loadAds, and onAdClick from the banner's click
     * handler. onAdShowed is never called in this class.
     */
    public interface ZMBannerAdLoadListener {
        void onAdReady(ZMBannerAd mZMBannerAd);
        void onAdFailed(int errorCode, String msg);
        void onAdShowed();
        void onAdClick();
    }

    /**
     * Rounds to the nearest pixel. For example, at density 2.0, 320dp gives 320*2+0.5 = 640.5,
     * which the cast turns into 640.
     */
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * As an inner class, each banner holds a reference to its loader. It uses the loader's
     * activity, listener and adShowClick.
     */
    public class ZMBannerAd extends RelativeLayout {
        ImageView imageView = null;
        TextView textView = null;

        public ZMBannerAd(Context context) {
            super(context);
        }

        public ZMBannerAd(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ZMBannerAd(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);

        }

        /**
         * Rebuilds the children on every call. creativeType 1 or 3 gives an image with text to its
         * right, and 2 gives a fixed-size image only. Any other value leaves the layout empty with
         * no click listener added.
         */
        void setAdView(final int creativeType, final int interactionType, final String landingUrl, final String adLinkClick, String imageUrl, String title) {

            Log.e("======init===", "====init===" + creativeType);
            // Every child is already gone after this, so the removeView calls below only clear the
            // fields.
            removeAllViews();
            if (creativeType == 3 || creativeType == 1) {
                if (imageView != null) {
                    removeView(imageView);
                    imageView = null;
                }

                if (textView != null) {
                    removeView(textView);
                    textView = null;
                }

                imageView = new ImageView(mActivity);
                // Ids 1 and 2 let the text be placed RIGHT_OF the image. They only need to be
                // unique within this layout.
                imageView.setId(1);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(imageView);
                // Picasso fills the image once it has loaded, so the banner can be handed to the
                // listener before the picture appears.
                Picasso.with(mActivity).load(imageUrl).into(imageView);

                textView = new TextView(mActivity);
                textView.setId(2);
                textView.setText(title);
                textView.setTextColor(mActivity.getResources().getColor(R.color.black));
                LayoutParams textParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                textParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
                textParams.addRule(RelativeLayout.CENTER_VERTICAL, imageView.getId());
                // Leaves a 10dp gap between the image and the text.
                textParams.setMargins(Tools.dip2px(mActivity, 10), 0, 0, 0);
                addView(textView, textParams);

                // On click, the listener is notified first, then the click-tracking url is
                // requested, then the target opens. Types 1 and 2 both open ZMWebActivity with the
                // landing url. Type 3 prefixes it with tel: in a dial intent, and type 4 with
                // smsto: in a view intent. Other values only notify and track.
                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mZMBannerAdLoadListener.onAdClick();
                        adShowClick(adLinkClick);
                        if (interactionType == 1) {
                            Intent intent = new Intent(mActivity, ZMWebActivity.class);
                            intent.putExtra("url", landingUrl);
                            mActivity.startActivity(intent);
                        } else if (interactionType == 2) {
                            Intent intent = new Intent(mActivity, ZMWebActivity.class);
                            intent.putExtra("url", landingUrl);
                            mActivity.startActivity(intent);
                        } else if (interactionType == 3) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + landingUrl));
                            mActivity.startActivity(intent);
                        } else if (interactionType == 4) {
                            Uri uri = Uri.parse("smsto:" + landingUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            mActivity.startActivity(intent);
                        }
                    }
                });
            } else if (creativeType == 2) {
                if (imageView != null) {
                    removeView(imageView);
                    imageView = null;
                }
                imageView = new ImageView(mActivity);
                imageView.setId(1);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The size is fixed at 320 by 50 dp, converted with dip2px for the current screen
                // density.
                LayoutParams imgParams = new LayoutParams(dip2px(mActivity, 320), dip2px(mActivity, 50));
                addView(imageView, imgParams);
                Picasso.with(mActivity).load(imageUrl).into(imageView);
                // Behaves exactly like the click listener of the image-and-text layout above.
                this.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mZMBannerAdLoadListener.onAdClick();
                        adShowClick(adLinkClick);
                        if (interactionType == 1) {
                            Intent intent = new Intent(mActivity, ZMWebActivity.class);
                            intent.putExtra("url", landingUrl);
                            mActivity.startActivity(intent);
                        } else if (interactionType == 2) {
                            Intent intent = new Intent(mActivity, ZMWebActivity.class);
                            intent.putExtra("url", landingUrl);
                            mActivity.startActivity(intent);
                        } else if (interactionType == 3) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + landingUrl));
                            mActivity.startActivity(intent);
                        } else if (interactionType == 4) {
                            Uri uri = Uri.parse("smsto:" + landingUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            mActivity.startActivity(intent);
                        }
                    }
                });
            }
        }

    }

}
