// Stand-in for the android-youtube-player library's player listener (the library is not served here).
package com.pierfrancescosoffritti.youtubeplayer.player;

/**
 * Events of the player. State codes follow the IFrame API: -1 unstarted, 0 ended, 1 playing,
 * 2 paused, 3 buffering, 5 cued.
 */
public interface YouTubePlayerListener {
    void onReady();

    void onStateChange(int state);

    void onPlaybackQualityChange(String playbackQuality);

    void onPlaybackRateChange(String playbackRate);

    void onError(int error);

    void onApiChange();

    void onCurrentSecond(float second);

    void onVideoDuration(float duration);

    void onVideoId(String videoId);

    void onMessage(String message);
}
