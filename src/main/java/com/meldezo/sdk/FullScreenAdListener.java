package com.meldezo.sdk;

/**
 * Receives what happens to a full-screen ad, from its load to its close.
 */
public interface FullScreenAdListener {

    void onFullScreenAdLoaded(FullScreenAd fullScreenAd);

    void onFullScreenAdFailedToLoad(AdError error);

    void onFullScreenAdShown();

    void onFullScreenAdFailedToShow(AdError error);

    void onFullScreenAdClicked();

    void onFullScreenAdCompleted();

    void onFullScreenAdClosed(boolean isCompleted);
}
