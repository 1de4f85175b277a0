/*
 * Gives the video list its order and search query: always relevance, and a query that is the code
 * of the picked category, looked up by id in the categories held by the hosting
 * YoutubeChannelActivity.
 */
package net.lantavel.fragments.youtube;

import java.util.List;

import net.lantavel.Activities.YoutubeChannelActivity;
import net.lantavel.model.Category;

/**
 * All the channel's videos in YouTube's own order (relevance); with a category chosen, only those its
 * code finds.
 */
public class AllVideosFragment extends YoutubeListFragment {

    public static AllVideosFragment newInstance() {
        return new AllVideosFragment();
    }

    @Override
    protected String getOrder() {
        return "relevance";
    }

    @Override
    protected String getQuery() {
        // An empty query is returned when no category is picked, the host is another activity, or
        // no category has that id.
        String categoryId = getSelectedCategory();
        if (categoryId == null || !(getActivity() instanceof YoutubeChannelActivity)) {
            return "";
        }
        List<Category> categories = ((YoutubeChannelActivity) getActivity()).getCategories();
        if (categories != null) {
            for (Category category : categories) {
                // The id is matched as text; the first category with that id gives its code.
                if (categoryId.equals(category.getId())) {
                    return category.getCode();
                }
            }
        }
        return "";
    }
}
