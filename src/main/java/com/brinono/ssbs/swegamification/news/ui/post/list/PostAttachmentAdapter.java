/*
 * Shows a post's attachment URLs as thumbnails through a RequestManager supplied by the caller. A
 * tap on a thumbnail reports the bound index together with the full URL list to an optional
 * listener.
 */
package com.brinono.ssbs.swegamification.news.ui.post.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.brinono.ssbs.swegamification.news.R;

import java.util.List;

public class PostAttachmentAdapter extends RecyclerView.Adapter<PostAttachmentViewHolder> {

    @NonNull
    private final List<String> items;
    /**
     * Supplied by the caller, so loads follow the lifecycle of whichever Glide owner created it.
     */
    private RequestManager requestManager;
    @Nullable private OnAttachmentClickListener mOnAttachmentClickListener;

    public PostAttachmentAdapter(RequestManager requestManager, @NonNull List<String> items) {
        this.requestManager = requestManager;
        this.items = items;
    }

    public void setOnAttachmentClickListener(@Nullable OnAttachmentClickListener onAttachmentClickListener) {
        mOnAttachmentClickListener = onAttachmentClickListener;
    }

    @Override
    public PostAttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_attachment, parent, false);

        return new PostAttachmentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PostAttachmentViewHolder holder, final int position) {

        String url = items.get(position);

        // dontAnimate shows the image without Glide's fade-in when it replaces the placeholder.
        requestManager
                .load(url)
                .placeholder(R.drawable.ic_img_placeholder)
                .dontAnimate()
                .into(holder.attachmentPhoto);

        holder.attachmentPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured position stays valid because this adapter never changes items.
                if (mOnAttachmentClickListener != null) {
                    mOnAttachmentClickListener.onAttachmentClick(position, items);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * attachments is the adapter's own list, so the handler can move through all URLs from the
     * tapped one.
     */
    public interface OnAttachmentClickListener {
        void onAttachmentClick(int position, List<String> attachments);
    }
}
