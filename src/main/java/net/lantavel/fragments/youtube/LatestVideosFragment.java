/*
 * Lists the channel's videos newest first by giving the YouTube list the "date" sort order.
 */
package net.lantavel.fragments.youtube;

/**
 * The channel's videos, newest first.
 */
public class LatestVideosFragment extends YoutubeListFragment {

    public static LatestVideosFragment newInstance() {
        return new LatestVideosFragment();
    }

    @Override
    protected String getOrder() {
        return "date";
    }
}
