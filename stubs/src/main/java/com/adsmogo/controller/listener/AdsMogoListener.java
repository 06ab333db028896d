// Stand-in for the AdsMogo SDK's banner listener (com.adsmogo.controller.listener.AdsMogoListener):
// the callbacks its host implements.
package com.adsmogo.controller.listener;

import android.view.ViewGroup;

public interface AdsMogoListener {
    void onRequestAd(String adType);

    void onReceiveAd(ViewGroup adsMogoLayout, String nid);

    void onRealClickAd();

    void onFailedReceiveAd();

    void onCloseMogoDialog();

    void onCloseAd();

    void onClickAd(String adType);
}
