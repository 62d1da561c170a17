/*
 * Holds the photo view of one attachment row, found once in the inflated layout so binding code
 * can set the image without looking it up again.
 */
package com.brinono.ssbs.swegamification.news.ui.comment.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brinono.ssbs.swegamification.news.R;

public class AttachmentViewHolder extends RecyclerView.ViewHolder {
    public ImageView attachmentPhoto;

    public AttachmentViewHolder(View itemView) {
        super(itemView);
        attachmentPhoto = (ImageView) itemView.findViewById(R.id.attachment_photo);
    }
}
