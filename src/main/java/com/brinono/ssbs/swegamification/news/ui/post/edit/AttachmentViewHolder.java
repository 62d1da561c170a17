/*
 * Caches the thumbnail ImageView and the remove icon of one attachment row on the edit screen. The
 * adapter binds the image and the remove click without repeated lookups.
 */
package com.brinono.ssbs.swegamification.news.ui.post.edit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brinono.ssbs.swegamification.news.R;

public class AttachmentViewHolder extends RecyclerView.ViewHolder {

    public ImageView attachmentPhoto;
    public View removeIcon;

    public AttachmentViewHolder(View itemView) {
        super(itemView);
        attachmentPhoto = (ImageView) itemView.findViewById(R.id.attachment_photo);
        removeIcon = itemView.findViewById(R.id.remove);
    }
}
