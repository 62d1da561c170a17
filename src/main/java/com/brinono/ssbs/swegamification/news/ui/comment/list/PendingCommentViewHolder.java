package com.brinono.ssbs.swegamification.news.ui.comment.list;

import android.view.View;

import com.brinono.ssbs.swegamification.news.R;

/**
 * Comment still being sent, with progress and a cancel/retry menu on top of the base views.
 */
public class PendingCommentViewHolder extends BaseCommentViewHolder {

    public View progressIndicator;
    public View cancelRetryMenu;
    public View retryBtn;
    public View cancelBtn;

    public PendingCommentViewHolder(View itemView) {
        super(itemView);
        progressIndicator = itemView.findViewById(R.id.progress_indicator);
        cancelRetryMenu = itemView.findViewById(R.id.cancel_retry_menu);
        retryBtn = itemView.findViewById(R.id.retry);
        cancelBtn = itemView.findViewById(R.id.cancel);
    }
}
