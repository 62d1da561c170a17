/*
 * Holds the list's header row, exposing only the LinearLayout found by R.id.header_container for
 * whatever content fills the header.
 */
package com.brinono.ssbs.swegamification.news.ui.post.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.brinono.ssbs.swegamification.news.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout mContainer;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        mContainer = (LinearLayout) itemView.findViewById(R.id.header_container);
    }
}
