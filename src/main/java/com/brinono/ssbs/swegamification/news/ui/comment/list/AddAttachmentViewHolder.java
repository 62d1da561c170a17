/*
 * Finds the photo view and the remove control of one attachment row in its inflated layout, so
 * AddAttachmentAdapter can bind the image and attach the remove click.
 */
package com.brinono.ssbs.swegamification.news.ui.comment.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brinono.ssbs.swegamification.news.R;

public class AddAttachmentViewHolder extends RecyclerView.ViewHolder {
    public ImageView attachmentPhoto;
    public View removeIcon;

    AddAttachmentViewHolder(View itemView) {
        super(itemView);
        attachmentPhoto = (ImageView) itemView.findViewById(R.id.attachment_photo);
        removeIcon = itemView.findViewById(R.id.remove);
    }
}
