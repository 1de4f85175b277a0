/*
 * Requests the snippet and statistics parts for a single video ID off the main thread, with the
 * API key set on the request itself. There is no onPostExecute here, so a caller gets the response
 * by overriding it. An IOException is logged together with the video ID.
 */
package net.lantavel.utils.youtube.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * Loads one video's snippet and statistics. Gives null when the request fails.
 */
public class LoadVideoTask extends AsyncTask<Void, Void, VideoListResponse> {
    private static final String TAG = "LoadVideoTask";

    private final YouTube mApi;
    private final String mApiKey;
    private final String mVideoId;

    public LoadVideoTask(YouTube api, String apiKey, String videoId) {
        mApi = api;
        mApiKey = apiKey;
        mVideoId = videoId;
    }

    @Override
    protected VideoListResponse doInBackground(Void... params) {
        try {
            return mApi.videos().list(Arrays.asList("snippet", "statistics"))
                    .setId(Collections.singletonList(mVideoId))
                    .setKey(mApiKey)
                    .execute();
        } catch (IOException e) {
            Log.e(TAG, "Video " + mVideoId + " not loaded: " + e);
            return null;
        }
    }
}
