/*
 * Keeps searched pages of one YouTube channel's videos in a static map keyed by order and query,
 * so each key's list lasts as long as the process and is shared by all instances. fetch serves a
 * kept list or starts a first-page SearchTask. fetchNextPage hands the kept Page to the task so
 * new results are appended to it, and fetchFresh drops the key first. Each task reports to the
 * listener from onPostExecute: preLoading, then onFetched, onFetchedNextPage or onError, then
 * postLoading. A first page is stored only when its request succeeds, so a failed first load
 * leaves nothing kept.
 */
package net.lantavel.utils.youtube.cache;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.SearchResultSnippet;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lantavel.model.Paging;
import net.lantavel.model.YoutubeVideo;

/**
 * Pages of the channel's videos, searched with the YouTube Data API and kept per query and order
 * for the whole process, so a list that comes back shows what it had, where it was.
 */
public class YoutubeStore {
    private static final String TAG = "YoutubeStore";
    private static final String CHANNEL_ID = "UCq8Lantavel-TravelVideos";
    private static final long PAGE_SIZE = 20;

    /**
     * Shared by every YoutubeStore instance; holds one Page per key() value.
     */
    private static final Map<String, Page> sPages = new HashMap<>();

    private final YoutubeStoreListener mListener;
    private final YouTube mApi;
    private final String mApiKey;

    public interface YoutubeStoreListener {
        /** The first page of a list, or all of it that is kept. */
        void onFetched(Paging paging, List<YoutubeVideo> videos);

        /** Every video loaded so far, or null when the next page could not be loaded. */
        void onFetchedNextPage(Paging paging, List<YoutubeVideo> videos);

        void onError();

        void preLoading();

        void postLoading();
    }

    /**
     * One list as it is built. paging records how far loading has got, and videos grows as each
     * next page is appended.
     */
    private static class Page {
        final Paging paging = new Paging();
        final List<YoutubeVideo> videos = new ArrayList<>();
    }

    public YoutubeStore(YoutubeStoreListener listener, YouTube api, String apiKey) {
        mListener = listener;
        mApi = api;
        mApiKey = apiKey;
    }

    /**
     * The paging of a list already loaded, or null.
     */
    public Paging getPaging(String query, String order) {
        Page page = sPages.get(key(query, order));
        return page == null ? null : page.paging;
    }

    /**
     * Shows the kept list, or loads its first page when none is kept.
     */
    public void fetch(String query, String order) {
        Page page = sPages.get(key(query, order));
        if (page != null) {
            // A copy is handed out, so changes the listener makes to its list do not reach the
            // kept one.
            mListener.onFetched(page.paging, new ArrayList<>(page.videos));
        } else {
            new SearchTask(query, order, null).execute();
        }
    }

    /**
     * Drops the kept list and loads its first page again.
     */
    public void fetchFresh(String query, String order) {
        sPages.remove(key(query, order));
        new SearchTask(query, order, null).execute();
    }

    public void fetchNextPage(String query, String order) {
        Page page = sPages.get(key(query, order));
        // With nothing kept, or no token left, there is nothing to load. The listener gets null
        // videos at once, with no preLoading or postLoading call.
        if (page == null || page.paging.getNextPageToken() == null) {
            mListener.onFetchedNextPage(page == null ? null : page.paging, null);
            return;
        }
        new SearchTask(query, order, page).execute();
    }

    private static String key(String query, String order) {
        // The order comes first, with a separator: order "date" and query "x" give "date|x", and a
        // null query gives "date|null".
        return order + "|" + query;
    }

    private static YoutubeVideo toVideo(SearchResult result) {
        SearchResultSnippet snippet = result.getSnippet();
        String thumbnailUrl = null;
        String publishedAt = null;
        String title = null;
        if (snippet != null) {
            title = snippet.getTitle();
            ThumbnailDetails thumbnails = snippet.getThumbnails();
            if (thumbnails != null) {
                // The medium thumbnail is preferred and the default one is the fallback; the URL
                // stays null when neither exists.
                Thumbnail thumbnail = thumbnails.getMedium() != null ? thumbnails.getMedium() : thumbnails.getDefault();
                thumbnailUrl = thumbnail == null ? null : thumbnail.getUrl();
            }
            if (snippet.getPublishedAt() != null) {
                // The RFC 3339 string begins with the yyyy-MM-dd date, so the first ten characters
                // keep the date alone.
                publishedAt = snippet.getPublishedAt().toStringRfc3339().substring(0, 10);
            }
        }
        return new YoutubeVideo(result.getId().getVideoId(), title, thumbnailUrl, publishedAt);
    }

    /**
     * Searches one page of the channel's videos: the first one when nextOf is null, else the page
     * after nextOf's.
     */
    private class SearchTask extends AsyncTask<Void, Void, SearchListResponse> {
        private final String mQuery;
        private final String mOrder;
        private final Page mNextOf;

        SearchTask(String query, String order, Page nextOf) {
            mQuery = query;
            mOrder = order;
            mNextOf = nextOf;
        }

        @Override
        protected void onPreExecute() {
            mListener.preLoading();
        }

        @Override
        protected SearchListResponse doInBackground(Void... params) {
            try {
                // Asks for one page of at most PAGE_SIZE results from the channel, limited to type
                // video and sorted by the given order. The API key is set on this request.
                YouTube.Search.List request = mApi.search().list(Collections.singletonList("snippet"))
                        .setChannelId(CHANNEL_ID)
                        .setType(Collections.singletonList("video"))
                        .setOrder(mOrder)
                        .setMaxResults(PAGE_SIZE)
                        .setKey(mApiKey);
                // A null or empty query leaves out the q parameter, so the whole channel is
                // searched.
                if (mQuery != null && !mQuery.isEmpty()) {
                    request.setQ(mQuery);
                }
                if (mNextOf != null) {
                    // The kept page's token continues from where the last response ended.
                    request.setPageToken(mNextOf.paging.getNextPageToken());
                }
                return request.execute();
            } catch (IOException e) {
                Log.e(TAG, "Search not loaded: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(SearchListResponse response) {
            if (response == null) {
                mListener.onError();
                // A failed next page also sends null videos through onFetchedNextPage; a failed
                // first page gets only onError.
                if (mNextOf != null) {
                    mListener.onFetchedNextPage(mNextOf.paging, null);
                }
            } else {
                // A next page is appended to the kept Page object itself, so the map entry grows
                // without another put.
                Page page = mNextOf != null ? mNextOf : new Page();
                if (response.getItems() != null) {
                    for (SearchResult result : response.getItems()) {
                        page.videos.add(toVideo(result));
                    }
                }
                int loaded = page.videos.size();
                String nextPageToken = response.getNextPageToken();
                Integer total = response.getPageInfo() == null ? null : response.getPageInfo().getTotalResults();
                page.paging.setLoadedTotalCount(loaded);
                page.paging.setNextPageToken(nextPageToken);
                // The reported total is an estimate; the list ends where the pages end.
                page.paging.setTotalCount(nextPageToken == null || total == null ? loaded : Math.max(total, loaded));
                if (mNextOf != null) {
                    mListener.onFetchedNextPage(page.paging, new ArrayList<>(page.videos));
                } else {
                    // Stored only on success, replacing any entry already under the key, for
                    // example one stored by an earlier task for the same key.
                    sPages.put(key(mQuery, mOrder), page);
                    mListener.onFetched(page.paging, new ArrayList<>(page.videos));
                }
            }
            // Runs on every outcome, after the result callbacks.
            mListener.postLoading();
        }
    }
}
