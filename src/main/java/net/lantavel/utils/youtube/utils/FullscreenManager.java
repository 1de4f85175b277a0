/*
 * Switches a video between its normal place and the whole screen for one Activity. enterFullScreen
 * sets immersive sticky flags on the decor view, hides topView and stretches the holder to
 * MATCH_PARENT after saving its height; exitFullScreen restores all three. mFullScreen turns a
 * repeated call into a no-op, so the saved height is never overwritten by MATCH_PARENT. After
 * release drops the references, both methods return early.
 */
package net.lantavel.utils.youtube.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Gives the screen to the video: entering fullscreen hides the top bar and the system bars and lets
 * the video holder fill its parent; exiting brings them back.
 */
public class FullscreenManager {
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private Activity mActivity;
    private View mTopView;
    private View mVideoHolder;
    private int mHolderHeight;
    private boolean mFullScreen;

    public FullscreenManager(Activity activity, View topView, View videoHolder) {
        mActivity = activity;
        mTopView = topView;
        mVideoHolder = videoHolder;
    }

    public void enterFullScreen() {
        if (mFullScreen || mActivity == null) return;
        mFullScreen = true;
        mActivity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        mTopView.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = mVideoHolder.getLayoutParams();
        // Saved before the height changes, because exitFullScreen writes this value back.
        mHolderHeight = params.height;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mVideoHolder.setLayoutParams(params);
    }

    public void exitFullScreen() {
        if (!mFullScreen || mActivity == null) return;
        mFullScreen = false;
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        mTopView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = mVideoHolder.getLayoutParams();
        params.height = mHolderHeight;
        mVideoHolder.setLayoutParams(params);
    }

    public void release() {
        mActivity = null;
        mTopView = null;
        mVideoHolder = null;
    }
}
