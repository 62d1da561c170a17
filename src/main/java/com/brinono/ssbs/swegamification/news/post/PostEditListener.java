/*
 * Callbacks telling a registered observer whether editing a post succeeded or failed.
 */
package com.brinono.ssbs.swegamification.news.post;

public interface PostEditListener {
    void onPostEditSuccess();

    void onPostEditFail();
}
