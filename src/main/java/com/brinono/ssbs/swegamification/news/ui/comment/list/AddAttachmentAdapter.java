/*
 * Keeps a growing list of attachments and shows each one as a photo loaded by Glide from its path,
 * with a remove icon. addItems appends entries and refreshes the list, and a tap on a remove icon
 * deletes that entry. getAttachments returns the live list, which stays null until the first
 * addItems or clearAttachment call.
 */
package com.brinono.ssbs.swegamification.news.ui.comment.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.post.Attachment;

import java.util.ArrayList;
import java.util.List;

public class AddAttachmentAdapter extends RecyclerView.Adapter<AddAttachmentViewHolder> {
    private ArrayList<Attachment> mAttachments;

    public AddAttachmentAdapter() {
    }

    @Override
    public AddAttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View attachmentView = inflater.inflate(R.layout.item_new_attachment, null, false);
        return new AddAttachmentViewHolder(attachmentView);
    }

    @Override
    public void onBindViewHolder(final AddAttachmentViewHolder holder, final int position) {
        String path = mAttachments.get(position).getPath();
        Glide.with(holder.attachmentPhoto.getContext()).load(path)
                .placeholder(R.drawable.ic_img_placeholder)
                .into(holder.attachmentPhoto);
        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The position is read when the click happens, not taken from the bind argument,
                // because earlier removals shift the items. NO_POSITION means the holder is no
                // longer bound.
                int itemPosition = holder.getAdapterPosition();
                if (itemPosition != RecyclerView.NO_POSITION) {
                    removeItem(itemPosition);
                }
            }
        });
    }

    public void addItems(List<Attachment> items) {
        // The list is created on first use, so a null or empty batch still leaves an empty list
        // and still triggers a refresh.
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
        // Zero before the first addItems or clearAttachment call.
        return mAttachments == null ? 0 : mAttachments.size();
    }

    public ArrayList<Attachment> getAttachments() {
        return mAttachments;
    }

    public void clearAttachment() {
        // Swaps in a new empty list without sending a refresh. A list obtained earlier from
        // getAttachments keeps its items.
        mAttachments = new ArrayList<>();
    }
}
