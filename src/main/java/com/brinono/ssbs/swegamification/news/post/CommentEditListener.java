/*
 * Callbacks telling a registered observer whether editing a comment succeeded or failed.
 */
package com.brinono.ssbs.swegamification.news.post;

public interface CommentEditListener {
    void onCommentEditSuccess();

    void onCommentEditFail();
}
