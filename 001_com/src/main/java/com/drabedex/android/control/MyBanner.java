/*
 * Rotates banner ads across a list of slot views supplied by the caller. startBanner posts
 * runnableAd on a Handler, and runnableAd calls initBanner and then reposts itself every showtime
 * milliseconds. Each run reads the ad settings from SpUtils, picks one network by weighted random
 * choice among those switched on, clears the slots, and fills them through the matching show and
 * load methods. SDK callbacks then call showBanner or hideBanner, which switch every slot and the
 * close image together. closeBanner stops the loop and empties the slots, and resumeBanner starts
 * it again.
 */
package com.drabedex.android.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.drabedex.android.childDanceClassic.adszm.AdsZhongMeng;
import com.drabedex.android.control.updater.SpUtils;
import com.drabedex.android.oversize.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.List;

import org.json.JSONObject;

/**
 * 横幅广告管理类   包含  百度   腾讯   中盟广告
 */
public class MyBanner {
    /**
     * Each MyBanner keeps its own activity, view list and close image, with its handler and interval.
     */
    private static MyBanner instance;
    private ImageView item_del_img;
    private Activity mActivity;
    /**
     * Slot views shared with the caller. Each one must be a LinearLayout, because getLinearLayout
     * casts it, and the first one also carries the banner background colour.
     */
    private List<View> list;

    public MyBanner(Activity mActivity, List<View> list, ImageView del_img) {
        this.list = list;
        this.mActivity = mActivity;
        this.item_del_img = del_img;
    }

    /**
     * runCount counts runs of runnableAd; showtime is the reload interval in milliseconds, 12000 until
     * ads_interval overrides it.
     */
    int runCount = 0;
    int showtime = 12000;

    //按 showtime 间隔循环加载广告
    private Handler handler = new Handler();
    /**
     * Loads first and then reposts itself with the current showtime, so an interval that
     * initBanner reads in this run already sets the delay to the next run. initBanner catches its
     * own exceptions, so the chain keeps going after a bad setting.
     */
    private Runnable runnableAd = new Runnable() {
        @Override
        public void run() {
            initBanner();
            handler.postDelayed(this, showtime);
            runCount++;
        }
    };


    //开启广告
    public void startBanner() {
        // First load comes after one second. Each call starts another self-reposting chain, so
        // call closeBanner before calling resumeBanner or startBanner again; it drops every pending
        // post of runnableAd and every slot still waiting to be filled.
        handler.postDelayed(runnableAd, 1000);
    }

    //关闭广告
    public void closeBanner() {
        // Clearing the handler first means no queued initBanner or staggered slot load can refill
        // the slots after they are emptied below.
        handler.removeCallbacksAndMessages(null);
        hideBanner();
        removeView();
    }

    public void resumeBanner() {
        // The slots become visible at once, while the first new load arrives one second later
        // through startBanner.
        startBanner();
        showBanner();
    }

    LinearLayout getLinearLayout(View linearLayout) {
        try {
            // Gives each slot a 320 x 50 dp box centred at the top, as FrameLayout params, and
            // reapplies it on every call. A failure here is only printed.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dip2px(mActivity, 320f), dip2px(mActivity, 50f));
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            linearLayout.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cast sits outside the try, so a view that is not a LinearLayout throws
        // ClassCastException to the caller.
        return (LinearLayout) linearLayout;
    }

    public int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 50 dp gives
        // 75.5, which becomes 75; at density 2.0, 320 dp gives 640.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    void removeView() {
        int basenum = list.size();
        for (int i = 0; i < basenum; i++) {
            // Empties each slot but leaves it visible, since visibility is handled separately by
            // showBanner and hideBanner.
            getLinearLayout(list.get(i)).removeAllViews();
        }
    }

    void setBannerVisbileOrHide(int visbile) {
        int basenum = list.size();
        for (int i = 0; i < basenum; i++) {
            getLinearLayout(list.get(i)).setVisibility(visbile);
        }
    }

    //显示广告布局
    void showBanner() {
        item_del_img.setVisibility(View.VISIBLE);
        setBannerVisbileOrHide(View.VISIBLE);

        // Only the first slot gets the background colour, and the size check skips this for an
        // empty list.
        if (list.size() > 0) {
            LinearLayout linearLayout = getLinearLayout(list.get(0));
            linearLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.banner_bg));
        }
    }

    //隐藏广告布局
    void hideBanner() {
        // INVISIBLE keeps the close image and the slots in the layout, so their space stays
        // reserved while no ad shows.
        item_del_img.setVisibility(View.INVISIBLE);
        setBannerVisbileOrHide(View.INVISIBLE);
        if (list.size() > 0) {
            LinearLayout linearLayout = getLinearLayout(list.get(0));
            linearLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.banner_bg_gone));
        }

    }

    //按配置的权重随机选择一种广告并加载
    void initBanner() {
        // Any exception from here on, such as a non-numeric field or too few comma-separated
        // fields, is swallowed by the empty catch at the end and ends only this run.
        try {
            // Every setting is read again on each run, so values written to SpUtils take effect
            // from the next cycle without restarting the loop.
            String intervalSetting = SpUtils.getInstance(mActivity).getString("ads_interval", "");

            String baiduSetting = SpUtils.getInstance(mActivity).getString("ads_baidu", "");
            String qqSetting = SpUtils.getInstance(mActivity).getString("ads_qq", "");
            String zhongMengSetting = SpUtils.getInstance(mActivity).getString("ads_1", "");
            String baiduXSetting = SpUtils.getInstance(mActivity).getString("ads_baidux", "");
            if (intervalSetting.length() > 0) {
                try {
                    // Converts seconds to milliseconds: "20" gives 20000. A non-numeric value is
                    // ignored and the previous interval is kept.
                    showtime = Integer.parseInt(intervalSetting) * 1000;
                } catch (Exception e) {

                }
            }
            int baiduSwitch = 0;
            int baiduWeight = 0;
            String baiduAppSid = "";
            String baiduPlaceId = "";
            // Expected as switch,weight,appSid,placeId. Without a comma the network stays off with
            // weight 0. With fewer than four fields the array index throws and the run ends.
            if (baiduSetting.contains(",")) {
                String[] fields = baiduSetting.split(",");
                baiduSwitch = Integer.parseInt(fields[0]);
                baiduWeight = Integer.parseInt(fields[1]);
                baiduAppSid = fields[2];
                baiduPlaceId = fields[3];
            }
            int baiduXSwitch = 0;
            int baiduXWeight = 0;
            int baiduXCount = 0;
            String baiduXAdId = "";
            if (baiduXSetting.contains(",")) {
                String[] fields = baiduXSetting.split(",");
                baiduXSwitch = Integer.parseInt(fields[0]);
                baiduXWeight = Integer.parseInt(fields[1]);
                baiduXCount = Integer.parseInt(fields[2]);//不小于1 才显示该广告
                // At least six fields are needed, because the id is read from the sixth; the
                // fourth and fifth fields are not read.
                baiduXAdId = fields[5];//广告 ID
            }
            int qqSwitch = 0;//qq
            int qqWeight = 0;
            String qqAppId = "";
            String qqPosId = "";
            if (qqSetting.contains(",")) {
                String[] fields = qqSetting.split(",");
                qqSwitch = Integer.parseInt(fields[0]);
                qqWeight = Integer.parseInt(fields[1]);
                qqAppId = fields[2];
                qqPosId = fields[3];
            }
            int zhongMengSwitch = 0;//广告1
            int zhongMengWeight = 0;
            String zhongMengSlotId = "";
            if (zhongMengSetting.contains(",")) {
                String[] fields = zhongMengSetting.split(",");
                zhongMengSwitch = Integer.parseInt(fields[0]);
                zhongMengWeight = Integer.parseInt(fields[1]);
                int randomAdsType = Integer.parseInt(fields[2]);//为0时才读取广告位ID
                if (randomAdsType == 0) {
                    zhongMengSlotId = fields[3];
                }
            }
            // Running totals split the range 1..total into consecutive bands, one per network, in
            // the order baidu, baiduX, qq, zhongMeng. Weights count here even for networks whose
            // switch is 0.
            int bkPrice = baiduWeight + baiduXWeight;
            int btPrice = bkPrice + qqWeight;
            int coPrice = btPrice + zhongMengWeight;
            // When no network has a positive weight, this returns before removeView, so whatever
            // the slots already show stays.
            if (coPrice <= 0) {
                return;
            }
            // From here the slots are empty, so a run that ends with poType -1, or that picks type
            // 1, shows nothing until the next run.
            removeView();
            // Each branch matches one on/off pattern of the four switches, where on means above 0,
            // and draws only over the weights of the networks that are on. The all-off pattern,
            // and any negative switch, matches no branch and leaves -1.
            int poType = -1;

            if (baiduSwitch > 0 && baiduXSwitch == 0 && qqSwitch == 0 && zhongMengSwitch == 0) {
                poType = 0;
            } else if (baiduSwitch > 0 && baiduXSwitch > 0 && qqSwitch == 0 && zhongMengSwitch == 0) {
                int aTemp = getRandomNum(bkPrice);
                // The baiduWeight > 0 test stops a zero-weight network from winning. With weights
                // 0 and 4, aTemp is 1..4 and the test fails, so type 1 is always picked.
                if (baiduWeight > 0 && aTemp <= baiduWeight) {
                    poType = 0;
                } else {
                    poType = 1;
                }
            } else if (baiduSwitch > 0 && baiduXSwitch > 0 && qqSwitch > 0 && zhongMengSwitch == 0) {
                // Example: weights 3, 2 and 5 give btPrice 10. An aTemp of 1-3 picks type 0, 4-5
                // picks type 1 and 6-10 picks type 2.
                int aTemp = getRandomNum(btPrice);
                if (baiduWeight > 0 && aTemp <= baiduWeight) {
                    poType = 0;
                } else if (baiduWeight < aTemp && aTemp <= bkPrice) {
                    poType = 1;
                } else {
                    poType = 2;
                }
            } else if (baiduSwitch > 0 && baiduXSwitch > 0 && qqSwitch == 0 && zhongMengSwitch > 0) {
                // The draw leaves out qqWeight but keeps bkPrice as the upper edge for type 1, so
                // zhongMeng takes every value above the two baidu weights.
                int aTemp = getRandomNum(bkPrice + zhongMengWeight);
                if (baiduWeight > 0 && aTemp <= baiduWeight) {
                    poType = 0;
                } else if (baiduWeight < aTemp && aTemp <= bkPrice) {
                    poType = 1;
                } else {
                    poType = 3;
                }
            } else if (baiduSwitch > 0 && baiduXSwitch > 0 && qqSwitch > 0 && zhongMengSwitch > 0) {
                int aTemp = getRandomNum(coPrice);
                if (baiduWeight > 0 && aTemp <= baiduWeight) {
                    poType = 0;
                } else if (baiduWeight < aTemp && aTemp <= bkPrice) {
                    poType = 1;
                } else if (bkPrice < aTemp && aTemp <= btPrice) {
                    poType = 2;
                } else {
                    poType = 3;
                }
            } else if (baiduSwitch > 0 && baiduXSwitch == 0 && qqSwitch > 0 && zhongMengSwitch == 0) {
                int aTemp = getRandomNum(qqWeight + baiduWeight);
                if (baiduWeight > 0 && aTemp <= baiduWeight) {
                    poType = 0;
                } else {
                    poType = 2;
                }
            } else if (baiduSwitch > 0 && baiduXSwitch == 0 && qqSwitch > 0 && zhongMengSwitch > 0) {
                // This local qqPrice sums the baidu and qq weights. The branch with baiduX on
                // builds its own qqPrice from the baiduX and qq weights.
                int qqPrice = qqWeight + baiduWeight;
                int aTemp = getRandomNum(qqPrice + zhongMengWeight);
                if (baiduWeight > 0 && aTemp <= baiduWeight) {
                    poType = 0;
                } else if (baiduWeight < aTemp && aTemp <= qqPrice) {
                    poType = 2;
                } else {
                    poType = 3;
                }
            } else if (baiduSwitch > 0 && baiduXSwitch == 0 && qqSwitch == 0 && zhongMengSwitch > 0) {
                int aTemp = getRandomNum(baiduWeight + zhongMengWeight);
                if (baiduWeight > 0 && aTemp <= baiduWeight) {
                    poType = 0;
                } else {
                    poType = 3;
                }
            } else if (baiduSwitch == 0 && baiduXSwitch > 0 && qqSwitch == 0 && zhongMengSwitch == 0) {
                poType = 1;
            } else if (baiduSwitch == 0 && baiduXSwitch > 0 && qqSwitch > 0 && zhongMengSwitch == 0) {
                int aTemp = getRandomNum(qqWeight + baiduXWeight);
                if (baiduXWeight > 0 && aTemp <= baiduXWeight) {
                    poType = 1;
                } else {
                    poType = 2;
                }

            } else if (baiduSwitch == 0 && baiduXSwitch > 0 && qqSwitch == 0 && zhongMengSwitch > 0) {
                int aTemp = getRandomNum(baiduXWeight + zhongMengWeight);
                if (baiduXWeight > 0 && aTemp <= baiduXWeight) {
                    poType = 1;
                } else {
                    poType = 3;
                }

            } else if (baiduSwitch == 0 && baiduXSwitch > 0 && qqSwitch > 0 && zhongMengSwitch > 0) {
                int qqPrice = qqWeight + baiduXWeight;
                int aTemp = getRandomNum(qqPrice + zhongMengWeight);
                if (baiduXWeight > 0 && aTemp <= baiduXWeight) {
                    poType = 1;
                } else if (baiduXWeight < aTemp && aTemp <= qqPrice) {
                    poType = 2;
                } else {
                    poType = 3;
                }

            } else if (baiduSwitch == 0 && baiduXSwitch == 0 && qqSwitch > 0 && zhongMengSwitch == 0) {
                poType = 2;
            } else if (baiduSwitch == 0 && baiduXSwitch == 0 && qqSwitch > 0 && zhongMengSwitch > 0) {
                int aTemp = getRandomNum(qqWeight + zhongMengWeight);
                if (qqWeight > 0 && aTemp <= qqWeight) {
                    poType = 2;
                } else {
                    poType = 3;
                }

            } else if (baiduSwitch == 0 && baiduXSwitch == 0 && qqSwitch == 0 && zhongMengSwitch > 0) {
                poType = 3;
            }

            Log.e("====myBanner=", "===type===" + poType);
            if (poType == 0) {
                showBaiduBanner(baiduAppSid, baiduPlaceId);
            } else if (poType == 1) {
                // Type 1 loads only when the configured count is at least 1. Otherwise the slots
                // stay empty after removeView.
                if (baiduXCount >= 1) {
                    showBaiduXBanner(baiduXAdId);
                }
            } else if (poType == 2) {
                showQQBanner(qqAppId, qqPosId);
            } else if (poType == 3) {
                showZhongMengBanner(zhongMengSlotId.trim());
            }
        } catch (Exception e) {
        }
    }

    private int getRandomNum(int total) {
        // Returns 1 to total inclusive for a positive total. Math.random() is below 1, so with
        // total 5 the product is below 5 and 1 plus it truncates to 1..5. A total of 0 always
        // yields 1.
        return (int) (1 + (Math.random() * total));
    }


    /**
     * Each slot is filled one second after the previous, through the handler, so the calling
     * thread is not held up.
     */
    private void showBaiduXBanner(final String adId) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            final LinearLayout linearLayout = getLinearLayout(list.get(i));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable only empties the layout, which removeView in initBanner has
                    // already done, so this type leaves the slots blank.
                    clearBaiduXBanner(linearLayout, "", adId);
                }
            }, i * 1000);
        }
    }

    private void showBaiduBanner(final String appSid, final String adPlaceId) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            final LinearLayout linearLayout = getLinearLayout(list.get(i));
            // Slot i loads i seconds later, and the first loads at once. Any load still pending is
            // cancelled by removeCallbacksAndMessages in closeBanner.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBaiduBanner(linearLayout, appSid, adPlaceId);
                }
            }, i * 1000);
        }
    }

    private void showQQBanner(final String appId, final String posId) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            final LinearLayout linearLayout = getLinearLayout(list.get(i));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadQQBanner(linearLayout, appId, posId);
                }
            }, i * 1000);
        }
    }

    //百度
    private void loadBaiduBanner(LinearLayout view, String appSid, String adPlaceId) {
        try {
            // The app sid is set before the AdView is constructed with the place id.
            AdView.setAppSid(mActivity, appSid);
            AdSettings.setKey(new String[]{"baidu", "中 国 "});
            final AdView baiduAdView = new AdView(mActivity, adPlaceId);
            baiduAdView.setListener(new AdViewListener() {
                @Override
                public void onAdReady(AdView adView) {
                    Log.w("AdView", "onAdReady " + adView);

                }

                @Override
                public void onAdShow(JSONObject infoJosnObj) {
                    // A show event from any one slot makes every slot and the close image visible,
                    // not only the slot this view sits in.
                    showBanner();
                    Log.w("AdView", "onAdShow " + infoJosnObj.toString());
                }

                @Override
                public void onAdClick(JSONObject objJsonObj) {
                    Log.w("AdView", "onAdClick " + objJsonObj.toString());
                }

                @Override
                public void onAdFailed(String reason) {
                    Log.w("AdView", "onAdFailed " + reason);
                    // A failure in any one slot hides every slot, including slots that other loads
                    // already filled.
                    hideBanner();
                }

                @Override
                public void onAdSwitch() {
                    Log.w("AdView", "onAdSwitch");
                }

                @Override
                public void onAdClose(JSONObject info) {
                }
            });
            // The ad view gets the same 320 x 50 dp top-centred params as its slot.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dip2px(mActivity, 320f), dip2px(mActivity, 50f));
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            baiduAdView.setLayoutParams(params);
            view.addView(baiduAdView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //腾讯
    private void loadQQBanner(LinearLayout view, String appId, String posId) {
        try {
            BannerView bv = new BannerView(mActivity, ADSize.BANNER, appId, posId);
            bv.setRefresh(30);
            bv.setADListener(new BannerADListener() {

                @Override
                public void onNoAD(int errorCode) {
                    hideBanner();
                    Log.w("BannerView", "onNoAD");
                }

                @Override
                public void onADReceiv() {
                    showBanner();
                    Log.w("BannerView", "onADReceiv");
                }

                @Override
                public void onADOpenOverlay() {
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADClosed() {
                }

                @Override
                public void onADClicked() {
                }

                @Override
                public void onADCloseOverlay() {
                }

            });
            // The view is added to the slot before loadAD, so when onADReceiv calls showBanner the
            // slot already holds it.
            view.addView(bv);
            bv.loadAD();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //只清空布局，不加载广告
    private void clearBaiduXBanner(LinearLayout linearLayout, String appId, String adId) {
        // The appId and adId arguments are not used.
        linearLayout.removeAllViews();
    }

    //显示第三家广告
    private void showZhongMengBanner(String adSlotId) {
        // Unlike the other types, this one loads all slots in a single pass with no delay between
        // them.
        for (int i = 0; i < list.size(); i++) {
            LinearLayout linearLayout = getLinearLayout(list.get(i));
            loadZhongMengBanner(linearLayout, adSlotId);
        }
    }


    //ad1
    @SuppressLint("ResourceAsColor")
    private void loadZhongMengBanner(LinearLayout view, String adSlotId) {
        try {
            // Empties the slot before the request, so it stays blank until onAdReady adds the
            // banner.
            view.removeAllViews();
            new AdsZhongMeng(mActivity, adSlotId, new AdsZhongMeng.ZMBannerAdLoadListener() {
                @Override
                public void onAdReady(AdsZhongMeng.ZMBannerAd banner) {

                    // Removing first keeps the same banner from being added twice to this layout,
                    // which addView rejects while it still has a parent.
                    view.removeView(banner);
                    view.addView(banner);
                    showBanner();
                }

                @Override
                public void onAdFailed(int i, String s) {
                    hideBanner();
                }

                @Override
                public void onAdShowed() {
                }

                @Override
                public void onAdClick() {
                }
            }).loadAds();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    public class JavaScriptObject {

        Context mContxt;

        public JavaScriptObject(Context context) {
            mContxt = context;

        }

        @JavascriptInterface
        public void openImage(String img) {
            System.out.println("============333=======img==" + img);

        }
    }

}
