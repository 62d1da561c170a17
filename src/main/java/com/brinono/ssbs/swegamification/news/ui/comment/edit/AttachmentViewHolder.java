/*
 * Holds the thumbnail ImageView and remove control of one attachment item, looked up once per
 * inflated view, so binding avoids repeated findViewById calls.
 */
package com.brinono.ssbs.swegamification.news.ui.comment.edit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brinono.ssbs.swegamification.news.R;

public class AttachmentViewHolder extends RecyclerView.ViewHolder {

    public ImageView attachmentPhoto;
    public View removeIcon;

    public AttachmentViewHolder(View view) {
        super(view);
        attachmentPhoto = (ImageView) view.findViewById(R.id.attachment_photo);
        removeIcon = view.findViewById(R.id.remove);
    }
}
