/*
 * Callbacks telling a registered observer whether creating a post succeeded or failed.
 */
package com.brinono.ssbs.swegamification.news.post;

public interface PostCreateListener {
    void onPostCreateSuccess();

    void onPostCreateFail();
}
