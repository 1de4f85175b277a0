// Stand-in for the android-youtube-player library's player view, a WebView around the YouTube IFrame
// player (the library is not served here, and no video renderer runs on this machine). It takes the
// player's cue, play and pause calls and reports them to its listeners as the real player does;
// a stand-in video lasts VIDEO_LENGTH seconds of the main looper's clock. Its own controls are a
// "Play"/"Pause" button and a "Full screen" button, as the real view's control bar has.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements LifecycleEventObserver {

    public static final float VIDEO_LENGTH = 10f;

    private static final int UNSTARTED = -1, ENDED = 0, PLAYING = 1, PAUSED = 2, CUED = 5;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerFullScreenListener> mFullScreenListeners = new ArrayList<>();
    private final TextView mScreen;
    private final Button mPlayButton;
    private Player mPlayer;
    private boolean mFullScreen;
    private int mWidthBeforeFullScreen, mHeightBeforeFullScreen;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        mScreen = new TextView(context);
        mScreen.setTextColor(Color.WHITE);
        mScreen.setGravity(Gravity.CENTER);
        column.addView(mScreen);
        LinearLayout controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER);
        mPlayButton = new Button(context);
        mPlayButton.setText("Play");
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlayer == null) return;
                if (mPlayer.mState == PLAYING) {
                    mPlayer.pause();
                } else {
                    mPlayer.play();
                }
            }
        });
        controls.addView(mPlayButton);
        Button fullScreenButton = new Button(context);
        fullScreenButton.setText("Full screen");
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
            }
        });
        controls.addView(fullScreenButton);
        column.addView(controls);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Builds the player and hands it to initListener on the main thread; its listeners then get
     * onReady. Network events need no handling here: nothing is streamed.
     */
    public void initialize(final YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        mPlayer = new Player();
        final Player player = mPlayer;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (player != mPlayer) return;
                initListener.onInitSuccess(player);
                for (YouTubePlayerListener listener : player.listeners()) {
                    listener.onReady();
                }
            }
        });
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /**
     * Private here and reached only from the Full screen button, while the real view's
     * enterFullScreen is public.
     */
    private void enterFullScreen() {
        if (mFullScreen) return;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            mWidthBeforeFullScreen = params.width;
            mHeightBeforeFullScreen = params.height;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
        mFullScreen = true;
        for (YouTubePlayerFullScreenListener listener : new ArrayList<>(mFullScreenListeners)) {
            listener.onYouTubePlayerEnterFullScreen();
        }
    }

    public void exitFullScreen() {
        if (!mFullScreen) return;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = mWidthBeforeFullScreen;
            params.height = mHeightBeforeFullScreen;
            setLayoutParams(params);
        }
        mFullScreen = false;
        for (YouTubePlayerFullScreenListener listener : new ArrayList<>(mFullScreenListeners)) {
            listener.onYouTubePlayerExitFullScreen();
        }
    }

    public boolean addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        return !mFullScreenListeners.contains(listener) && mFullScreenListeners.add(listener);
    }

    public boolean removeFullScreenListener(YouTubePlayerFullScreenListener listener) {
        return mFullScreenListeners.remove(listener);
    }

    /**
     * Follows its owner's lifecycle: playback pauses when the owner stops, and the player is
     * released when it is destroyed.
     */
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_STOP && mPlayer != null && mPlayer.mState == PLAYING) {
            mPlayer.pause();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            mHandler.removeCallbacksAndMessages(null);
            mPlayer = null;
        }
    }

    private class Player implements YouTubePlayer {
        private final List<YouTubePlayerListener> mListeners = new ArrayList<>();
        private String mVideoId;
        private float mSecond;
        private int mState = UNSTARTED;

        private final Runnable mTick = new Runnable() {
            @Override
            public void run() {
                mSecond = Math.min(mSecond + 1, VIDEO_LENGTH);
                for (YouTubePlayerListener listener : listeners()) {
                    listener.onCurrentSecond(mSecond);
                }
                if (mSecond >= VIDEO_LENGTH) {
                    setState(ENDED);
                } else {
                    mHandler.postDelayed(this, 1000);
                }
            }
        };

        List<YouTubePlayerListener> listeners() {
            return new ArrayList<>(mListeners);
        }

        @Override
        public void cueVideo(String videoId, float startSeconds) {
            mHandler.removeCallbacks(mTick);
            mVideoId = videoId;
            mSecond = startSeconds;
            for (YouTubePlayerListener listener : listeners()) {
                listener.onVideoId(videoId);
                listener.onVideoDuration(VIDEO_LENGTH);
            }
            setState(CUED);
        }

        /**
         * Not on the YouTubePlayer interface here, so only the view's Play button and its
         * lifecycle reach play and pause; the real interface has public play and pause.
         */
        void play() {
            if (mVideoId == null || mState == PLAYING) return;
            if (mState == ENDED) mSecond = 0;
            setState(PLAYING);
            mHandler.postDelayed(mTick, 1000);
        }

        void pause() {
            if (mState != PLAYING) return;
            mHandler.removeCallbacks(mTick);
            setState(PAUSED);
        }

        @Override
        public boolean addListener(YouTubePlayerListener listener) {
            return !mListeners.contains(listener) && mListeners.add(listener);
        }

        private void setState(int state) {
            mState = state;
            mScreen.setText(mVideoId + (state == PLAYING ? " (playing)" : state == PAUSED ? " (paused)"
                    : state == ENDED ? " (ended)" : ""));
            mPlayButton.setText(state == PLAYING ? "Pause" : "Play");
            for (YouTubePlayerListener listener : listeners()) {
                listener.onStateChange(state);
            }
        }
    }
}
