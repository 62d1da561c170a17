/*
 * Holds the name and avatar views of one voter row, looked up once when the holder is built. The
 * adapter can then bind each row through the public fields without searching the layout again.
 */
package com.brinono.ssbs.swegamification.news.ui.post.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinono.ssbs.swegamification.news.R;

/**
 * Row of the voters list: the voter's name and avatar.
 */
public class VotesViewHolder extends RecyclerView.ViewHolder {

    public TextView userName;
    public ImageView userAvatar;

    public VotesViewHolder(View itemView) {
        super(itemView);
        // The row layout must contain views with the ids user_name (a TextView) and avatar (an
        // ImageView).
        userName = (TextView) itemView.findViewById(R.id.user_name);
        userAvatar = (ImageView) itemView.findViewById(R.id.avatar);
    }
}
