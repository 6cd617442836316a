// Stand-in for the VAST video player (org.nexage.sourcekit), which is not here: the full-screen
// activity that would play the video. It draws no video: complete() stands for the video reaching
// its end, click() for a tap on it, and finish() (or back) for the user closing it.
package org.nexage.sourcekit.vast.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import org.nexage.sourcekit.vast.VASTPlayer;

public class VASTActivity extends Activity {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_AUTO_CLOSE = "autoClose";
    public static final String EXTRA_CLICK_THROUGH = "clickThrough";

    /** The listener of the ad to play, handed over by VASTPlayer.play. */
    public static VASTPlayer.VASTPlayerListener listener;

    private VASTPlayer.VASTPlayerListener playerListener;
    private ProgressBar progressBar;
    private boolean completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        setContentView(progressBar);
        playerListener = listener;
        playerListener.vastShown();
    }

    public void complete() {
        completed = true;
        playerListener.vastComplete();
        if (getIntent().getBooleanExtra(EXTRA_AUTO_CLOSE, false)) {
            finish();
        }
    }

    public void click() {
        playerListener.vastClick(getIntent().getStringExtra(EXTRA_CLICK_THROUGH), this);
    }

    @Override
    public void finish() {
        if (!isFinishing()) {
            playerListener.vastDismiss(completed);
        }
        super.finish();
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
}
