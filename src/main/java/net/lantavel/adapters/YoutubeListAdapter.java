/*
 * Binds video rows and inflates a row only when no recycled one is given. Views are looked up on
 * every bind because no holder is kept. The list is handed to the base adapter as it is, with no
 * copy. An empty or null thumbnail URL shows the video placeholder directly; otherwise Picasso
 * loads the image and shows the same placeholder until it arrives.
 */
package net.lantavel.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.lantavel.R;
import net.lantavel.model.YoutubeVideo;

/**
 * Rows of videos: thumbnail, title and publication date.
 */
public class YoutubeListAdapter extends ItemListAdapter<YoutubeVideo> {
    private final LayoutInflater mInflater;

    public YoutubeListAdapter(Context context, List<YoutubeVideo> videos) {
        super(videos);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : mInflater.inflate(R.layout.item_youtube_video, parent, false);
        YoutubeVideo video = getItem(position);
        ((TextView) row.findViewById(R.id.videoTitle)).setText(video.getTitle());
        ((TextView) row.findViewById(R.id.videoDate)).setText(video.getPublishedAt());
        ImageView thumbnail = row.findViewById(R.id.videoThumbnail);
        // Set on every bind so a recycled row does not keep another video's thumbnail.
        if (TextUtils.isEmpty(video.getThumbnailUrl())) {
            thumbnail.setImageResource(R.drawable.video_placeholder);
        } else {
            Picasso.get().load(video.getThumbnailUrl()).placeholder(R.drawable.video_placeholder).into(thumbnail);
        }
        return row;
    }
}
