// Stand-in for the android-youtube-player library's player (the library is not served here).
package com.pierfrancescosoffritti.youtubeplayer.player;

/**
 * Only cueVideo and addListener here; the real interface also has loadVideo, play, pause and
 * seekTo.
 */
public interface YouTubePlayer {
    /** Cues the video at startSeconds without playing it. */
    void cueVideo(String videoId, float startSeconds);

    boolean addListener(YouTubePlayerListener listener);
}
