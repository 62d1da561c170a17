/*
 * Contract for comment features on a post. It has query builders for users, pending comments and
 * posted comments, and write methods that queue create, edit, delete, like and dislike requests.
 * One create listener and one edit listener can be registered at a time. Each has an in-progress
 * check that reports whether a request started earlier has not finished yet. Existing attachments
 * are passed as strings and new ones as Attachment objects, which still have to be uploaded.
 */
package com.brinono.ssbs.swegamification.news.post;

import com.google.firebase.database.Query;
import com.brinono.ssbs.swegamification.news.model.Comment;

import java.util.List;

public interface CommentManager {

    void registerCommentCreateListener(CommentCreateListener listener);

    boolean isCommentCreateInProgress();

    void unregisterCommentCreateListener();

    void registerCommentEditListener(CommentEditListener listener);

    boolean isCommentEditInProgress();

    void unregisterCommentEditListener();

    Query getAuthorRef(String userId);

    Query getUsersRef();

    Query getPendingCommentsRef(String userId, String postId);

    Query getCommentsByPostId(String userId, String postId);

    void addNewComment(String userId, String searchKey, String postId, String description, List<Attachment> attachments);

    void editComment(String commentKey, String userId, String postId, String description, List<String> oldAttachments,
                     List<Attachment> newAttachments);

    void removeComment(String userId, String postId, String commentRef);

    void cancelPendingComment(String userId, Comment comment);

    void retryPendingComment(String userId, Comment comment);

    void toggleCommentLike(String userId, String postId, String commentKey);

    void toggleCommentDisLike(String userId, String postId, String commentKey);
}
