/*
 * Callback through which NewsModule passes on the id of a tagged user the viewer tapped.
 */
package com.brinono.ssbs.swegamification.news;

public interface NewsDataObserver {
    void onTaggedUserClick(String userId);
}
