/*
 * Inflates one attachment row per URL and loads the URL into it with the RequestManager passed in.
 * The caller therefore decides which Glide lifecycle the loads belong to.
 */
package com.brinono.ssbs.swegamification.news.ui.comment.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.brinono.ssbs.swegamification.news.R;

import java.util.List;

/**
 * Shows a comment's attachment URLs, read-only, through the caller's Glide RequestManager.
 */
public class CommentsAttachmentAdapter extends RecyclerView.Adapter<AttachmentViewHolder> {

    /**
     * The list is held as given, not copied. Changes to it show only after the caller notifies
     * this adapter.
     */
    private final List<String> mItems;
    private RequestManager mRequestManager;

    public CommentsAttachmentAdapter(RequestManager requestManager, List<String> items) {
        mRequestManager = requestManager;
        mItems = items;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_attachment, parent, false);
        return new AttachmentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        // The placeholder is shown until the load finishes. dontAnimate skips the fade, so a
        // recycled row switches straight to its new image.
        mRequestManager
                .load(mItems.get(position))
                .placeholder(R.drawable.ic_img_placeholder)
                .dontAnimate()
                .into(holder.attachmentPhoto);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
