/*
 * Callbacks telling a registered observer whether creating a comment succeeded or failed.
 */
package com.brinono.ssbs.swegamification.news.post;

public interface CommentCreateListener {
    void onCommentCreateSuccess();

    void onCommentCreateFail();
}
