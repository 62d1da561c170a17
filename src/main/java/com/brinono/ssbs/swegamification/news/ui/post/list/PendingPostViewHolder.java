/*
 * Adds pending-post controls to the shared post row: a progress indicator and a cancel/retry menu
 * with retry and cancel buttons. The four are kept as plain View references without casts.
 */
package com.brinono.ssbs.swegamification.news.ui.post.list;

import android.view.View;

import com.brinono.ssbs.swegamification.news.R;

public class PendingPostViewHolder extends BasePostViewHolder {

    public View progressIndicator;
    public View cancelRetryMenu;
    public View retryBtn;
    public View cancelBtn;

    public PendingPostViewHolder(View itemView) {
        super(itemView);
        progressIndicator = itemView.findViewById(R.id.progress_indicator);
        cancelRetryMenu = itemView.findViewById(R.id.cancel_retry_menu);
        retryBtn = itemView.findViewById(R.id.retry);
        cancelBtn = itemView.findViewById(R.id.cancel);
    }
}
