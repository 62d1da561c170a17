/*
 * Lists an edited post's attachments as thumbnails and removes one when its remove icon is tapped.
 * Unlike the add-screen adapter, it takes a RemoveItemListener at construction. It passes each
 * removed Attachment to that listener before dropping it from the list. addItems appends and
 * refreshes, and getAttachments exposes the same list the adapter displays.
 */
package com.brinono.ssbs.swegamification.news.ui.post.edit;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.post.Attachment;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentViewHolder> {

    private ArrayList<Attachment> mAttachments;
    /**
     * Set once in the constructor and called for every removal.
     */
    private RemoveItemListener mRemoveItemListener;

    /**
     * Receives the Attachment object that is being removed, not its index.
     */
    public interface RemoveItemListener {
        void onRemoveItem(Attachment attachment);
    }

    public AttachmentAdapter(RemoveItemListener listener) {
        mRemoveItemListener = listener;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent means the root layout params from the XML are not resolved against the
        // RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_attachment, null, false);

        return new AttachmentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AttachmentViewHolder holder, int position) {
        String image = mAttachments.get(position).getPath();

        // Decodes the path as a bitmap, skips the disk cache, and shows the placeholder until
        // loading ends.
        Glide.with(holder.attachmentPhoto.getContext())
                .load(image)
                .asBitmap()
                .placeholder(R.drawable.ic_img_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.attachmentPhoto);

        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, because earlier removals shift later rows; NO_POSITION means
                // the holder is unbound.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                removeItem(position);
            }
        });
    }

    public void addItems(List<Attachment> items) {
        if (mAttachments == null) {
            mAttachments = new ArrayList<>();
        }
        if (items != null && !items.isEmpty()) {
            mAttachments.addAll(items);
        }

        notifyDataSetChanged();
    }

    private void removeItem(int position) {
        // The listener is told first, while the attachment is still in the list at that position.
        Attachment attachment = mAttachments.get(position);
        mRemoveItemListener.onRemoveItem(attachment);
        mAttachments.remove(position);

        // Full refresh, so every visible row rebinds and picks up its new position.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero rows until addItems has run at least once.
        return mAttachments == null ? 0 : mAttachments.size();
    }

    public ArrayList<Attachment> getAttachments() {
        return mAttachments;
    }
}
