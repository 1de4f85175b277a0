// Stand-in for the android-youtube-player library's no-op listener (the library is not served here).
package com.pierfrancescosoffritti.youtubeplayer.player;

public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {
    @Override public void onReady() {}
    @Override public void onStateChange(int state) {}
    @Override public void onPlaybackQualityChange(String playbackQuality) {}
    @Override public void onPlaybackRateChange(String playbackRate) {}
    @Override public void onError(int error) {}
    @Override public void onApiChange() {}
    @Override public void onCurrentSecond(float second) {}
    @Override public void onVideoDuration(float duration) {}
    @Override public void onVideoId(String videoId) {}
    @Override public void onMessage(String message) {}
}
