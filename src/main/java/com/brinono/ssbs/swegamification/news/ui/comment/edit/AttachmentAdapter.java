/*
 * Shows attachments as a list of thumbnails loaded by Glide from each attachment's path, each with
 * a remove control. Tapping remove passes that attachment to the RemoveItemListener, drops it from
 * the list and refreshes the whole list. The backing list is created on the first addItems call,
 * so until then the item count is zero and getAttachments returns null.
 */
package com.brinono.ssbs.swegamification.news.ui.comment.edit;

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
     * Stays null until addItems runs; getItemCount reports 0 for null.
     */
    private ArrayList<Attachment> mAttachments;
    private RemoveItemListener mRemoveItemListener;

    public AttachmentAdapter(RemoveItemListener removeItemListener) {
        this.mRemoveItemListener = removeItemListener;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the item root's XML layout params are not applied
        // against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_attachment, null, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AttachmentViewHolder holder, int position) {
        String path = mAttachments.get(position).getPath();

        Glide.with(holder.attachmentPhoto.getContext())
                .load(path)
                .asBitmap()
                .placeholder(R.drawable.ic_img_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.attachmentPhoto);

        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than captured at bind time, because earlier removals
                // shift positions; NO_POSITION means the holder is no longer bound to an item.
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
        // Null or empty input still creates the list and notifies, leaving it empty.
        if (items == null || items.isEmpty()) {
            notifyDataSetChanged();
            return;
        }

        mAttachments.addAll(items);
        notifyDataSetChanged();
    }

    private void removeItem(int position) {
        Attachment attachment = mAttachments.get(position);
        // The listener sees the attachment before it leaves the list.
        mRemoveItemListener.onRemoveItem(attachment);
        mAttachments.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAttachments == null ? 0 : mAttachments.size();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<Attachment> getAttachments() {
        return mAttachments;
    }

    public interface RemoveItemListener {
        void onRemoveItem(Attachment attachment);
    }
}
