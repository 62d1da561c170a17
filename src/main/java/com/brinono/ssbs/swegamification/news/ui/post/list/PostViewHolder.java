/*
 * Looks up the like, dislike and comment controls of a post item view once, in the constructor, so
 * binding code can reach them through public fields; views common to all posts come from
 * BasePostViewHolder through super.
 */
package com.brinono.ssbs.swegamification.news.ui.post.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinono.ssbs.swegamification.news.R;

public class PostViewHolder extends BasePostViewHolder {
    public ImageView likeBtn;
    public ImageView disLikeBtn;
    public ImageView commentsBtn;
    public TextView likesCount;
    public TextView disLikesCount;
    public TextView commentsCount;
    public LinearLayout likeDisLikeContainer;
    public LinearLayout commentContainer;

    /**
     * findViewById returns null for an ID missing from the inflated layout, so the item layout
     * must contain all eight views.
     */
    public PostViewHolder(View v) {
        super(v);
        likeBtn = (ImageView) v.findViewById(R.id.like_btn);
        disLikeBtn =  v.findViewById(R.id.dislike_btn);
        commentsBtn =  v.findViewById(R.id.comments_btn);
        likesCount = v.findViewById(R.id.likes_count);
        disLikesCount = v.findViewById(R.id.dislikes_count);
        commentsCount = v.findViewById(R.id.comments_count);
        commentContainer = v.findViewById(R.id.comment_container);
        likeDisLikeContainer = v.findViewById(R.id.like_dislike_container);
    }


}
