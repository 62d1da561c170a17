/*
 * Shows picked attachments as thumbnails in a RecyclerView and lets the user drop any of them with
 * the row's remove icon. addItems appends to a lazily created list and refreshes the whole list.
 * Each remove click looks up the holder's current position and deletes that entry. getAttachments
 * hands back the same list the adapter displays.
 */
package com.brinono.ssbs.swegamification.news.ui.post.add;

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

    /**
     * Stays null until the first addItems call; getItemCount treats null as zero rows.
     */
    private ArrayList<Attachment> mAttachments;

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

        // Loads the local path with no disk cache and shows the placeholder until the image is
        // ready.
        Glide.with(holder.attachmentPhoto.getContext())
                .load(image)
                .placeholder(R.drawable.ic_img_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.attachmentPhoto);

        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time, not the bound one, because earlier removals
                // shift later rows. NO_POSITION means the holder is no longer bound, so the tap is
                // ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    removeItem(position);
                }
            }
        });
    }

    /**
     * Null or empty input adds nothing but still triggers a full refresh.
     */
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
        mAttachments.remove(position);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAttachments == null ? 0 : mAttachments.size();
    }

    /**
     * Returns the backing list itself, so a caller's edits change what is shown.
     */
    public ArrayList<Attachment> getAttachments() {
        return mAttachments;
    }

    /**
     * Swaps in an empty list without notifying the adapter, so rows already on screen stay until
     * the next refresh.
     */
    public void clearAttachment(){
        mAttachments = new ArrayList<>();
    }
}
