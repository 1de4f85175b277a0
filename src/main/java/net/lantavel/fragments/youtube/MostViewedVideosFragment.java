package net.lantavel.fragments.youtube;

/**
 * The channel's videos, most viewed first (the list's own order).
 */
public class MostViewedVideosFragment extends YoutubeListFragment {

    /**
     * Keeps the parent's getOrder, so videos come in the list's default order.
     */
    public static MostViewedVideosFragment newInstance() {
        return new MostViewedVideosFragment();
    }
}
