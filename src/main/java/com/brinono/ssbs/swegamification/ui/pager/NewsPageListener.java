/*
 * Callback given to static pages to receive a clicked tagged user's id.
 */
package com.brinono.ssbs.swegamification.ui.pager;

public interface NewsPageListener {
    void onTaggedUserClick(String userId);
}
