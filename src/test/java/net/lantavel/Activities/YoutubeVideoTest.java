package net.lantavel.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * Watching a video of the channel: its details, the player, full screen and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeVideoTest {

    private static final String VIDEO_ID = "lvThermae01";

    private StandInServer mServer;
    private ActivityController<YoutubeChannelActivity> mController;
    private YoutubeChannelActivity mChannel;

    @Before
    public void setUp() {
        TestApp.start();
        mServer = StandInServer.start();
        TestApp.signIn();
        mController = YoutubeChannelActivityTest.openChannel();
        mChannel = mController.get();
    }

    @Test
    public void aVideoShowsItsDetailsCuesThePlayerAndReportsTheView() {
        int viewsReported = events("View-Video");

        View details = openFirstVideo();

        assertEquals("Bath's thermal springs", text(details, R.id.titleTxt));
        assertEquals("48.2K", text(details, R.id.video_views));
        assertEquals("1.3K", text(details, R.id.video_likes));
        // Its tags spa, thermal and city, named as the categories they are codes of.
        assertEquals(Arrays.asList("Spa", "Thermal springs", "Cities"), texts(details.findViewById(R.id.youtube_tags)));
        View player = details.findViewById(R.id.youtube_player_view);
        Wait.until(() -> texts(player).contains(VIDEO_ID));
        Wait.until(() -> events("View-Video") == viewsReported + 1);
    }

    @Test
    public void playingTheVideoReportsItsStartAndEnd() {
        int starts = events("Start-Play-Video");
        int ends = events("Finish-Play-Video");
        View player = openFirstVideo().findViewById(R.id.youtube_player_view);
        Wait.until(() -> texts(player).contains(VIDEO_ID));

        find(player, "Play").performClick();
        Wait.until(() -> events("Start-Play-Video") == starts + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Wait.until(() -> events("Finish-Play-Video") == ends + 1);
    }

    @Test
    public void fullScreenTurnsTheScreenAndBackLeavesIt() {
        View details = openFirstVideo();
        View player = details.findViewById(R.id.youtube_player_view);
        Wait.until(() -> texts(player).contains(VIDEO_ID));

        find(player, "Full screen").performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mChannel.getRequestedOrientation());
        assertEquals(View.GONE, details.findViewById(R.id.top_buttons_layout).getVisibility());
        // The screen turns without making the activity anew: the player stays.
        Configuration landscape = new Configuration(mChannel.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        mController.configurationChange(landscape);
        assertSame(mChannel, mController.get());
        assertTrue(((YouTubePlayerView) player).isFullScreen());

        mChannel.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mChannel.getRequestedOrientation());
        assertEquals(View.VISIBLE, details.findViewById(R.id.top_buttons_layout).getVisibility());

        mChannel.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mChannel.getSupportFragmentManager().findFragmentByTag("SEE_MORE_FRAGMENT_TAG"));

        // Another video opens once this one is closed.
        shadowOf((ListView) mChannel.findViewById(R.id.videosListView)).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Wait.until(() -> mChannel.findViewById(R.id.titleTxt) != null
                && text(mChannel.findViewById(R.id.main_container), R.id.titleTxt).equals("Inside the Roman Baths"));
    }

    @Test
    public void sharingOffersTheVideosLinkAndReportsTheShare() {
        int sharesReported = events("Share-Video");
        View details = openFirstVideo();

        details.findViewById(R.id.share_button).performClick();

        Intent chooser = TestApp.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Bath's thermal springs", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Bath's thermal springs\n\nhttps://youtu.be/" + VIDEO_ID
                        + "\n\nGet the app: https://play.google.com/store/apps/details?id=net.lantavel"
                        + "\n\nWhy the only hot springs in Britain rise in Bath.",
                share.getStringExtra(Intent.EXTRA_TEXT));
        Wait.until(() -> events("Share-Video") == sharesReported + 1);
    }

    /** Taps the first video of the list and waits until its details have loaded. */
    private View openFirstVideo() {
        assertEquals("Bath's thermal springs", YoutubeChannelActivityTest.rowsShown(mChannel).get(0));
        shadowOf((ListView) mChannel.findViewById(R.id.videosListView)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View details = mChannel.findViewById(R.id.main_container);
        assertNotNull(details);
        Wait.until(() -> text(details, R.id.titleTxt).length() > 0);
        return details;
    }

    /** How many events with the code the server holds for the video. */
    private int events(String code) {
        List<Map<String, Object>> events = new Gson().fromJson(mServer.logged("genericEvents"),
                new TypeToken<List<Map<String, Object>>>() { }.getType());
        int count = 0;
        for (Map<String, ?> logged : events) {
            Map<?, ?> event = (Map<?, ?>) logged.get("event");
            if (code.equals(event.get("eventCode")) && VIDEO_ID.equals(((Map<?, ?>) event.get("action")).get("itemReference")))
                count++;
        }
        return count;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts that the view and the views inside it show. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
