/*
 * Shows the details of one YouTube video. After a half-second delay it fetches the video with
 * LoadVideoTask. When the fetch returns it shows the embedded player and fills in the title,
 * description, matching category tags and like/view counts, or shows an error text if the response
 * does not hold exactly one item. Viewing, sharing, playback start and playback finish are each
 * reported as a GenericAction through IClarityApiClient. Fullscreen changes the screen
 * orientation, hands the layout to FullscreenManager and removes the container margins. The host
 * activity must be a YoutubeChannelActivity, which supplies the YouTube client and the categories
 * and is told when this view goes away.
 */
package net.lantavel.fragments.youtube;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.sdk.iclarity.co.uk.sdk.api.models.GenericAction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatistics;
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;

import net.lantavel.Activities.YoutubeChannelActivity;
import net.lantavel.R;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.model.Category;
import net.lantavel.utils.Utils;
import net.lantavel.utils.social.share.CommonShare;
import net.lantavel.utils.ui.CollapsibleTextView;
import net.lantavel.utils.ui.Tags;
import net.lantavel.utils.youtube.tasks.LoadVideoTask;
import net.lantavel.utils.youtube.utils.FullscreenManager;

/**
 * Create it through newInstance so the video id is in the arguments. The class is its own click
 * handler for the close and share buttons, dispatching on view id.
 */
public class YoutubeVideoSeeMoreFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the video id and onCreate reads it back.
     */
    private static final String VIDEO_ID_KEY = "VIDEO_ID_KEY";

    private String mVideoId;
    /**
     * View references that are valid only between onCreateView and onDestroyView, which sets them
     * to null.
     */
    private View mCloseButton, mProgressBar, mErrorMsg, mMainContainer, mStatisticsContainer;
    private ImageButton mShareButton;
    private CollapsibleTextView mDescription;
    private Tags mYoutubeTags;
    /**
     * YouTube client cached on first use from the host activity and cleared in onDestroyView, so a
     * new view fetches it again.
     */
    private YouTube mYouTubeDataApi;
    private String mApiKey;

    private YouTubePlayerView mPlayerView;
    private YouTubePlayerFullScreenListener mFullscreenListener;
    private FullscreenManager mFullscreenManager;
    private TextView mTitle;
    private TextView mLikes;
    private TextView mViews;

    private IClarityApiClient mApi;
    /**
     * Each constant becomes the type field of a GenericAction sent by report or attached to a
     * share.
     */
    private static final String GA_VIEW = "View-Video";
    private static final String GA_SHARE = "Share-Video";
    private static final String GA_START = "Start-Play-Video";
    private static final String GA_FINISH = "Finish-Play-Video";

    /**
     * These flags are not reset in onDestroyView, so start and finish are reported at most once
     * for the life of this fragment instance, even if its view is recreated.
     */
    private boolean mVideoStarted = false;
    private boolean mVideoEnded = false;

    /**
     * Putting the id in the arguments means Android restores it when the fragment is recreated, so
     * onCreate can always read it from there.
     */
    public static YoutubeVideoSeeMoreFragment newInstance(String videoId) {
        YoutubeVideoSeeMoreFragment fragment = new YoutubeVideoSeeMoreFragment();

        Bundle args = new Bundle();
        args.putString(VIDEO_ID_KEY, videoId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mApi = IClarityApiClient.getInstanceForApplication(getContext());
        // Requires creation through newInstance; otherwise getArguments returns null and this call
        // throws.
        mVideoId = args.getString(VIDEO_ID_KEY);
        // The API key is read once here and passed to every LoadVideoTask.
        mApiKey = getString(R.string.google_api_key);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube_video_see_more, container, false);

        mCloseButton = view.findViewById(R.id.closeBtn);
        mCloseButton.setOnClickListener(this);
        mMainContainer = view.findViewById(R.id.main_container);

        View topView = view.findViewById(R.id.top_buttons_layout);
        View videoHolder = view.findViewById(R.id.content_layout);
        mShareButton = view.findViewById(R.id.share_button);
        mShareButton.setOnClickListener(this);

        mProgressBar = view.findViewById(R.id.progress_bar);
        mDescription = view.findViewById(R.id.description);
        mYoutubeTags = view.findViewById(R.id.youtube_tags);
        mStatisticsContainer = view.findViewById(R.id.statistics);

        mFullscreenManager = new FullscreenManager(getActivity(), topView, videoHolder);
        mTitle = view.findViewById(R.id.titleTxt);
        mLikes = view.findViewById(R.id.video_likes);
        mViews = view.findViewById(R.id.video_views);

        mPlayerView = view.findViewById(R.id.youtube_player_view);
        // INVISIBLE rather than GONE keeps the player's space in the layout until initPlayer shows
        // it after the data has loaded.
        mPlayerView.setVisibility(View.INVISIBLE);
        mErrorMsg = view.findViewById(R.id.error_text);

        // Load the video data after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable can run 500 ms after the fragment has been removed, so it reports
                // and loads only while the fragment is still attached and the activity is alive.
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    report(GA_VIEW);
                    loadData();
                }
            }
        }, 500);

        // The player view observes the lifecycle of this view, so it follows the fragment's pause
        // and resume and is released with the view, without extra calls here.
        getViewLifecycleOwner().getLifecycle().addObserver(mPlayerView);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaves fullscreen whenever the fragment stops, so the player is not left in fullscreen
        // while the fragment is not visible.
        exitFullscreen();
    }

    public void exitFullscreen() {
        // Unlike isFullscreen, this does not check for null. That works from onStop because onStop
        // runs before onDestroyView clears mPlayerView.
        if (mPlayerView.isFullScreen()) {
            mPlayerView.exitFullScreen();
        }
    }

    public boolean isFullscreen() {
        // Returns false once onDestroyView has cleared the player view.
        return mPlayerView == null ? false : mPlayerView.isFullScreen();
    }

    private void initPlayer() {
        mPlayerView.setVisibility(View.VISIBLE);
        mPlayerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(final YouTubePlayer initializedYouTubePlayer) {
                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // Cues the video rather than playing it, starting at second 0, so playback
                        // waits for the user to press play.
                        initializedYouTubePlayer.cueVideo(mVideoId, 0);
                    }
                });
                // The state and fullscreen listeners are attached only after initialization
                // succeeds, because they need the ready player.
                addPlayerFullscreenListener(initializedYouTubePlayer);
            }
        }, true);
    }

    private void loadData() {
        // The overridden callbacks wrap the task's own behaviour: one shows the progress bar
        // before the fetch, the other handles the response.
        new LoadVideoTask(getYoutubeApi(), mApiKey, mVideoId) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(VideoListResponse videoList) {
                // Same attachment guard as the delayed load. If the fragment has gone, the
                // response is dropped and none of the view fields, which may be null by then, are
                // touched.
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    super.onPostExecute(videoList);
                    mProgressBar.setVisibility(View.GONE);
                    mShareButton.setVisibility(View.VISIBLE);

                    // The player is shown and initialized whether or not metadata came back; only
                    // the detail views depend on the response.
                    initPlayer();

                    // Exactly one item is required. For example, an unknown id yields zero items
                    // and shows only the error text.
                    if (videoList != null && videoList.getItems() != null && videoList.getItems().size() == 1) {
                        updateUI(videoList.getItems().get(0));
                    } else {
                        mErrorMsg.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute();
    }

    private YouTube getYoutubeApi() {
        if (mYouTubeDataApi == null) {
            // The cast throws ClassCastException if the host is not a YoutubeChannelActivity.
            mYouTubeDataApi = ((YoutubeChannelActivity) getActivity()).getYoutubeApi();
        }
        return mYouTubeDataApi;
    }

    private List<Category> getCategories() {
        return ((YoutubeChannelActivity) getActivity()).getCategories();
    }

    private void updateUI(Video video) {
        VideoStatistics videoStats = video.getStatistics();
        VideoSnippet videoSnippet = video.getSnippet();

        mTitle.setText(videoSnippet.getTitle());
        mDescription.setCollapsibleText(videoSnippet.getDescription());
        // Tags are turned into category labels rather than shown raw.
        updateCategoriesUI(videoSnippet.getTags());

        mStatisticsContainer.setVisibility(View.VISIBLE);
        mLikes.setText(Utils.format(videoStats.getLikeCount()));
        mViews.setText(Utils.format(videoStats.getViewCount()));
    }

    /**
     * Each tag is compared to each category code, ignoring case. For example, a tag "Travel" and a
     * category with code "travel" add that category's name. Names come out in the order of the
     * category list, and a category is added once per matching tag, so tags "travel" and "TRAVEL"
     * add its name twice. If nothing matches, the tag view is left unchanged.
     */
    private void updateCategoriesUI(List<String> tags) {
        if (tags == null || tags.size() == 0) {
            return;
        }
        List<Category> categories = getCategories();
        if (categories == null || categories.size() == 0) {
            return;
        }
        List<String> titles = new ArrayList<>();
        for (Category c : categories) {
            for (String t : tags) {
                if (t.toLowerCase().equals(c.getCode().toLowerCase())) {
                    titles.add(c.getName());
                }
            }
        }
        if (titles.size() > 0) {
            mYoutubeTags.setTags(getActivity(), titles);
        }
    }

    private void addPlayerFullscreenListener(YouTubePlayer player) {
        player.addListener(new YouTubePlayerListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onStateChange(int state) {
                Log.i("TestYoutubeCallback", "State:" + state);
                // A state of 1 sends the start report and a state of 0 sends the finish report;
                // the flags make each happen only once.
                if (!mVideoStarted && state == 1) {
                    mVideoStarted = true;
                    report(GA_START);
                }
                if (!mVideoEnded && state == 0) {
                    mVideoEnded = true;
                    report(GA_FINISH);
                }
            }

            @Override
            public void onPlaybackQualityChange(String s) {

            }

            @Override
            public void onPlaybackRateChange(String s) {

            }

            @Override
            public void onError(int i) {

            }

            @Override
            public void onApiChange() {

            }

            @Override
            public void onCurrentSecond(float v) {

            }

            @Override
            public void onVideoDuration(float v) {

            }

            @Override
            public void onVideoId(String s) {

            }

            @Override
            public void onMessage(String s) {

            }
        });

        // Kept in a field so onDestroyView can remove exactly this listener from the player view.
        mFullscreenListener = new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mFullscreenManager.enterFullScreen();
                hideSideMargins();
                // Hides the progress bar so it does not show over the fullscreen player.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mFullscreenManager.exitFullScreen();
                // Puts back the 10 dp side margins that were removed on entering fullscreen.
                showSideMargins();
            }
        };

        mPlayerView.addFullScreenListener(mFullscreenListener);
    }

    private void hideSideMargins() {
        // The cast requires the main container's parent to be a FrameLayout; with any other parent
        // type it throws.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMainContainer.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        mMainContainer.setLayoutParams(params);
    }

    private void showSideMargins() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMainContainer.getLayoutParams();
        // Equal 10 dp margins on the left and right, converted to pixels; the top and bottom stay
        // 0.
        params.setMargins((int) Utils.convertDpToPixel(10), 0, (int) Utils.convertDpToPixel(10), 0);
        mMainContainer.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeBtn:
                // Popping the back stack removes this fragment, which leads to onDestroyView and
                // the call to closeSeeMore on the activity.
                getFragmentManager().popBackStack();
                break;
            case R.id.share_button:
                onOtherShare();
                break;
        }
    }

    private String youtubeShareLink() {
        // Short share link made only from the video id.
        return "https://youtu.be/" + mVideoId;
    }

    private void onOtherShare() {
        // The text is read from the views currently on screen. The share button is made visible
        // only once loading finishes, so the title and description have been filled by then unless
        // the fetch failed.
        CommonShare share = new CommonShare.ShareBuilder()
                .withContext(getContext())
                .title(mTitle.getText().toString())
                .description(mDescription.getTextView().getText().toString())
                .mainUrl(youtubeShareLink())
                .moreInfoUrlFormat(getString(R.string.more_info_format))
                .parts(CommonShare.TITLE, CommonShare.MAIN_URL, CommonShare.MORE_INFO, CommonShare.DESCRIPTION)
                .genericAction(createGenericAction(GA_SHARE))
                .build();
        share.share();
    }

    private GenericAction createGenericAction(String type) {
        // Only the action type and the video id are set; every other constructor argument is null.
        return new GenericAction(null, null, null, null, type, null, null, null, mVideoId, null, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the close button's listener is cleared here; the share button's reference is simply
        // dropped below.
        Utils.clearOnClickListeners(mCloseButton);

        if (mPlayerView != null) {
            if (mFullscreenListener != null) {
                mPlayerView.removeFullScreenListener(mFullscreenListener);
                mFullscreenListener = null;
            }
            mPlayerView = null;
        }
        // Lets the host activity know the see-more view has closed, whether it was closed with the
        // close button or some other way.
        YoutubeChannelActivity activity = (YoutubeChannelActivity) getActivity();
        if (activity != null) {
            activity.closeSeeMore();
        }
        if (mFullscreenManager != null) {
            // Releasing the manager drops its hold on the activity and the layout views passed to
            // it in onCreateView.
            mFullscreenManager.release();
            mFullscreenManager = null;
        }
        mCloseButton = null;
        mDescription = null;
        mMainContainer = null;
        mYouTubeDataApi = null;
        mProgressBar = null;
        mYoutubeTags = null;
        mShareButton = null;
        mErrorMsg = null;
    }

    private void report(String type) {
        // Every report builds a new GenericAction and passes null for the two remaining arguments.
        mApi.sendGenericAction(createGenericAction(type), null, null);
    }
}
