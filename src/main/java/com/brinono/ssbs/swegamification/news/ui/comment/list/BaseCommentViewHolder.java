/*
 * Finds, once per inflated view, the widgets that posted and pending comment rows share: avatar,
 * author, date, description, the edit menu button, the moderator badge and a nested attachment
 * list. CommentsAdapter binds author info and attachments through this type, so the same binders
 * serve both kinds of row.
 */
package com.brinono.ssbs.swegamification.news.ui.comment.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinono.ssbs.swegamification.news.R;

public class BaseCommentViewHolder extends RecyclerView.ViewHolder {
    public ImageView avatar;
    public TextView author;
    public TextView description;
    public TextView date;
    public RecyclerView attachmentList;
    public ImageView moderatorIcon;
    public ImageView editCommentBtn;

    public BaseCommentViewHolder(View fullView) {
        super(fullView);
        avatar = (ImageView) fullView.findViewById(R.id.avatar);
        author = (TextView) fullView.findViewById(R.id.author);
        date = (TextView) fullView.findViewById(R.id.date);
        description = (TextView) fullView.findViewById(R.id.description);
        editCommentBtn = (ImageView) fullView.findViewById(R.id.comment_menu_btn);
        moderatorIcon = (ImageView) fullView.findViewById(R.id.moderator_icon);
        attachmentList = (RecyclerView) fullView.findViewById(R.id.attachment_list);
    }
}
