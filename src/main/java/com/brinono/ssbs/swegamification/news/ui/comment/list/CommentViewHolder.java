/*
 * Adds the like and dislike buttons, their two count labels and the container that holds them to
 * the shared comment widgets. CommentsAdapter hides, shows or disables that container as a whole
 * according to the likes permission level.
 */
package com.brinono.ssbs.swegamification.news.ui.comment.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinono.ssbs.swegamification.news.R;

public class CommentViewHolder extends BaseCommentViewHolder {

    public ImageView likeBtn;
    public ImageView disLikeBtn;
    public TextView likesCount;
    public TextView disLikesCount;
    public LinearLayout likeDisLikeContainer;

    public CommentViewHolder(View itemView) {
        super(itemView);
        likeBtn = (ImageView) itemView.findViewById(R.id.like_btn);
        disLikeBtn = (ImageView) itemView.findViewById(R.id.dislike_btn);
        likesCount =  (TextView) itemView.findViewById(R.id.likes_count);
        disLikesCount = (TextView) itemView.findViewById(R.id.dislikes_count);
        likeDisLikeContainer = (LinearLayout) itemView.findViewById(R.id.like_dislike_container);
    }
}
