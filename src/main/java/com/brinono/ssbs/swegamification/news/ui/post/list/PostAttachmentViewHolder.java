/*
 * Caches the single ImageView of an attachment thumbnail in a post row, which
 * PostAttachmentAdapter loads and makes clickable.
 */
package com.brinono.ssbs.swegamification.news.ui.post.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brinono.ssbs.swegamification.news.R;

public class PostAttachmentViewHolder extends RecyclerView.ViewHolder {

    public ImageView attachmentPhoto;

    public PostAttachmentViewHolder(View itemView) {
        super(itemView);
        attachmentPhoto = (ImageView) itemView.findViewById(R.id.attachment_photo);
    }
}
