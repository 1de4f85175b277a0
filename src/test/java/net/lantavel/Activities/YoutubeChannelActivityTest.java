/*
 * Robolectric tests for the video channel screen, opened from the drawer or through
 * FlavourActions. rowsShown waits until the progress view is hidden and the list has an adapter,
 * then reads each row's title. The filter button only appears once the categories have loaded, and
 * only on the all-videos tab. The third test holds AsyncTasks on a paused executor so that the
 * categories arrive after the tab has changed. openChannel and rowsShown are static and not
 * private, so they can be called without an instance.
 */
package net.lantavel.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lantavel.FlavourActions;
import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.Wait;
import net.lantavel.utils.NavDrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The video channel: its three lists of the channel's videos, paged, and the category filter.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeChannelActivityTest {

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void drawerOpensTheChannelWhoseTabsListItsVideosPageByPage() {
        TestApp.signIn();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Finds the drawer row whose action is the channel's action string and clicks it.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((NavDrawerItem) drawer.getAdapter().getItem(i)).getAction().equals(main.getString(R.string.drawer_action_youtube)))
                shadowOf(drawer).performItemClick(i);
        }
        YoutubeChannelActivity channel = TestApp.followStart();

        // All videos: the channel's 25 in pages of 20; the next page loads at the end of the list.
        List<String> all = rowsShown(channel);
        // The first page holds 20 of the channel's 25 videos.
        assertEquals(20, all.size());
        assertEquals("Bath's thermal springs", all.get(0));
        ListView list = channel.findViewById(R.id.videosListView);
        // Selecting the last loaded row (index 19) loads the next page, which holds the remaining
        // 5.
        list.setSelection(19);
        Wait.until(() -> list.getAdapter().getCount() == 25);
        assertEquals("Cellar door at Camel Valley", rowsShown(channel).get(24));

        channel.findViewById(R.id.most_viewed_videos_tab).performClick();
        assertEquals(Arrays.asList("Inside the Roman Baths", "How to taste wine"), rowsShown(channel).subList(0, 2));
        // The filter is hidden on the most-viewed tab.
        assertEquals(View.GONE, channel.findViewById(R.id.filter).getVisibility());

        channel.findViewById(R.id.latest_videos_tab).performClick();
        assertEquals(Arrays.asList("Rooftop pool at sunset", "Cheese and wine pairing"), rowsShown(channel).subList(0, 2));
    }

    @Test
    public void categoryFilterNarrowsAllVideosToTheCategory() {
        YoutubeChannelActivity channel = openChannel().get();
        // The count before filtering, which must be shown again once the filter is cleared.
        int allCount = rowsShown(channel).size();

        channel.findViewById(R.id.filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ListView categories = filter.findViewById(R.id.tree_filter_list);
        // Sub-categories under their parents.
        assertEquals(Arrays.asList("Spa", "Thermal springs", "Wine", "Vineyards", "Coast", "Food", "Cities"), names(categories));
        // Position 2 is "Wine" in the list checked above.
        shadowOf(categories).performItemClick(2);

        assertEquals(View.VISIBLE, channel.findViewById(R.id.filter_indicator).getVisibility());
        List<String> wine = rowsShown(channel);
        // The videos that the code "wine" finds: those tagged with it first.
        assertEquals(8, wine.size());
        assertTrue(wine.containsAll(Arrays.asList("Harvest at Camel Valley", "Pruning the vines in winter", "Cellar door at Camel Valley")));

        channel.findViewById(R.id.filter).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Reopening the filter keeps Wine checked at position 2.
        assertEquals(2, ((ListView) again.findViewById(R.id.tree_filter_list)).getCheckedItemPosition());
        again.findViewById(R.id.tree_filter_clear).performClick();
        assertEquals(View.GONE, channel.findViewById(R.id.filter_indicator).getVisibility());
        assertEquals(allCount, rowsShown(channel).size());
    }

    @Test
    public void categoriesArrivingOnAnotherTabLeaveTheFilterHidden() {
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks are queued on this executor and only run when runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Activity main = Robolectric.setupActivity(Activity.class);
        FlavourActions.execute(main.getString(R.string.drawer_action_youtube), main);
        YoutubeChannelActivity channel = TestApp.followStart();
        // The tab switches before any background work has run, so the categories arrive while
        // most-viewed is shown.
        channel.findViewById(R.id.most_viewed_videos_tab).performClick();

        // Runs the queued background work, then idles the main looper so the results are delivered
        // on the main thread.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, channel.findViewById(R.id.filter).getVisibility());
        channel.findViewById(R.id.all_videos_tab).performClick();
        // Switching back to all videos shows the filter, since the categories are loaded by then.
        assertEquals(View.VISIBLE, channel.findViewById(R.id.filter).getVisibility());
    }

    /** Opens the channel as the drawer's action does, once its categories have loaded. */
    static ActivityController<YoutubeChannelActivity> openChannel() {
        Activity main = Robolectric.setupActivity(Activity.class);
        FlavourActions.execute(main.getString(R.string.drawer_action_youtube), main);
        // Builds the channel from the intent the action started; setup takes it through create,
        // start and resume.
        ActivityController<YoutubeChannelActivity> channel = Robolectric.buildActivity(YoutubeChannelActivity.class, TestApp.nextStarted()).setup();
        // A visible filter button signals that the categories have loaded.
        Wait.until(() -> channel.get().findViewById(R.id.filter).getVisibility() == View.VISIBLE);
        return channel;
    }

    /** Waits until the shown list has its videos, and gives their titles. */
    static List<String> rowsShown(YoutubeChannelActivity channel) {
        Wait.until(() -> {
            View progress = channel.findViewById(R.id.progress);
            ListView list = channel.findViewById(R.id.videosListView);
            // progress is checked for null before its visibility is read.
            return progress != null && progress.getVisibility() == View.GONE && list.getAdapter() != null;
        });
        ListView list = channel.findViewById(R.id.videosListView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.videoTitle)).getText().toString());
        return titles;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        return names;
    }
}
