package com.brinono.ssbs.swegamification.news.ui.comment.list;

import com.google.firebase.database.Query;
import com.brinono.ssbs.swegamification.news.model.Comment;

/**
 * Callbacks a comment list hands to its rows: actions on a comment and on pending comments, and
 * the query of a comment author's node.
 */
public interface CommentsListener {

    void onLikeClicked(String key);

    void onDislikeClicked(String key);

    void onEditButtonClick(String key, Comment comment);

    void onRemoveButtonClick(String key);

    void onPendingCommentCancel(Comment comment);

    void onPendingCommentRetry(Comment comment);

    Query getAuthorRef(String authorId);
}
