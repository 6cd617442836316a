/*
 * Translates VAST player callbacks into FullScreenAdListener calls for one VastInterstitial, which
 * it hands back when loading succeeds so the caller can show it.
 */
package com.meldezo.vast;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.meldezo.sdk.AdError;
import com.meldezo.sdk.FullScreenAdListener;

import org.nexage.sourcekit.util.Utils;
import org.nexage.sourcekit.vast.VASTPlayer;
import org.nexage.sourcekit.vast.activity.VASTActivity;

public class VastInterstitialListener implements VASTPlayer.VASTPlayerListener {

    private FullScreenAdListener listener;
    private VastInterstitial vastInterstitial;

    VastInterstitialListener(@NonNull VastInterstitial vastInterstitial, @NonNull FullScreenAdListener listener) {
        this.vastInterstitial = vastInterstitial;
        this.listener = listener;
    }

    @Override
    public void vastClick(String url, final Activity activity) {
        // A click without a URL is ignored; otherwise the click is reported, a progress bar is
        // shown on the player activity, and the Runnable given to openBrowser hides it again.
        if (url != null) {
            listener.onFullScreenAdClicked();
            if (activity instanceof VASTActivity) {
                ((VASTActivity) activity).showProgressBar();
            }
            Utils.openBrowser(activity, url, new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof VASTActivity) {
                        ((VASTActivity) activity).hideProgressBar();
                    }
                }
            });
        }
    }

    @Override
    public void vastComplete() {
        listener.onFullScreenAdCompleted();
    }

    @Override
    public void vastDismiss(boolean isCompleted) {
        listener.onFullScreenAdClosed(isCompleted);
    }

    @Override
    public void vastError(int code) {
        // Every error code is reported the same way, as a load failure with NoFill.
        listener.onFullScreenAdFailedToLoad(AdError.NoFill);
    }

    @Override
    public void vastReady() {
        // Passes the interstitial itself so the receiver holds the object whose show method plays
        // the ad.
        listener.onFullScreenAdLoaded(vastInterstitial);
    }

    @Override
    public void vastShown() {
        listener.onFullScreenAdShown();
    }
}
