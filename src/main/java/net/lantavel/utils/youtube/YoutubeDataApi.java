package net.lantavel.utils.youtube;

import android.content.Context;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;

import net.lantavel.R;

/**
 * Builds the YouTube Data API v3 client. Its root URL is the youtube_api_root_url setting; requests
 * carry no credentials, callers set the API key (google_api_key) on each request.
 */
public class YoutubeDataApi {

    public static YouTube create(Context context) {
        // Each call builds its own transport and client. Both strings are read from the context's
        // resources at build time.
        return new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setRootUrl(context.getString(R.string.youtube_api_root_url))
                .setApplicationName(context.getString(R.string.app_name))
                .build();
    }
}
