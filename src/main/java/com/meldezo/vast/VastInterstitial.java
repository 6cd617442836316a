/*
 * Wraps one VAST player for a single full-screen ad: load configures the player and starts
 * fetching the creative, reporting through a VastInterstitialListener, and show plays it once the
 * file is ready. load must run before show, since show uses the player and listener that load
 * creates.
 */
package com.meldezo.vast;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.meldezo.sdk.AdError;
import com.meldezo.sdk.FullScreenAd;
import com.meldezo.sdk.FullScreenAdListener;

import org.nexage.sourcekit.util.Video;
import org.nexage.sourcekit.vast.VASTPlayer;

public class VastInterstitial extends FullScreenAd{

    private Video.Type type;
    private FullScreenAdListener listener;
    private int closeTime;
    private boolean autoClose;
    private String creative;

    @VisibleForTesting
    VASTPlayer vastPlayer;
    @VisibleForTesting
    VastInterstitialListener vastListener;

    VastInterstitial(String creative, int closeTime, boolean autoClose, Video.Type type, @NonNull FullScreenAdListener listener) {
        this.creative = creative;
        this.closeTime = closeTime;
        this.autoClose = autoClose;
        this.type = type;
        this.listener = listener;
    }

    void load(@NonNull Activity activity) {
        vastPlayer = new VASTPlayer(activity);
        vastPlayer.setPrecache(true);
        vastPlayer.setCloseTime(closeTime);
        vastListener = new VastInterstitialListener(this, listener);
        vastPlayer.loadVideoWithData(creative, vastListener);
    }

    @Override
    public void show(@NonNull Activity activity) {
        // If the player reports no usable file, the ad fails to show with InternalError instead of
        // playing.
        if (vastPlayer.checkFile()) {
            vastPlayer.play(activity, type, autoClose, vastListener);
        } else {
            listener.onFullScreenAdFailedToShow(AdError.InternalError);
        }
    }
}
