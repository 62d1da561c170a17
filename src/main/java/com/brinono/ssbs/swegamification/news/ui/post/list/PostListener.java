/*
 * Defines the callbacks a post list hands to its items: user actions on a post (like, dislike,
 * comments, edit, remove), on questionnaire answers and on pending posts go out through it, and
 * the items read back database queries for the author and questionnaire nodes and the id of the
 * public profile being shown. The interface holds no state, so each implementation decides what
 * every action does and which nodes the queries point at.
 */
package com.brinono.ssbs.swegamification.news.ui.post.list;

import com.google.firebase.database.Query;
import com.brinono.ssbs.swegamification.news.model.Answer;
import com.brinono.ssbs.swegamification.news.model.Post;

public interface PostListener {
    /**
     * Like, dislike and comments receive only the post ID, so the handler has to load any other
     * post data itself.
     */
    void onLikeClicked(String postId);

    void onDislikeClicked(String postId);

    void onCommentsClicked(String postId);

    /**
     * Method which to run when a vote button is clicked.
     *
     * @param answer The answer on which to act
     * @param isSharriseQuestionnaire true if this answers is part of Sharrise questionnaire
     */
    void onAnswerClicked(Answer answer, boolean isSharriseQuestionnaire);

    /**
     * Method to execute when special button for showing interested users was clicked
     *
     * @param answer Votes for this specific answer are supposed to be presented to a user
     */
    void onVotesClicked(Answer answer);

    /**
     * Method to execute when user clicks "Edit Post" button
     * @param postId Post ID of post that user wants to edit
     * @param post Actual content of post to be edited
     */
    void onEditButtonClick(String postId,Post post);

    /**
     * Method to execute when user clicks "Remove Post" button
     * @param postId Post ID of post that user wants to remove
     */
    void onRemoveButtonClick(String postId);

    /**
     * Methods to execute when user clicks "Cancel" or "Retry" button within section of first
     * section of "Timeline" screen called "Pending"
     */
    void onPendingPostCancel(Post post);

    /**
     * Retry counterpart of onPendingPostCancel; both pending actions take the whole Post rather
     * than an ID.
     */
    void onPendingPostRetry(Post post);

    /**
     * Provides reference to root of Author's node for provided post
     *
     * @param authorId ID of the author whose node reference is asked for
     * @return Reference to root of that author's node
     */
    Query getAuthorRef(String authorId);

    /**
     * Provides reference to root of questionnaire miniature in a post
     *
     * @param postId Post ID which has questionnaire miniature section attached
     * @return Reference to root of questionnaire that is attached to post content
     */
    Query getQuestionnaireRef(String postId);

    /**
     * Provides id of the public user profile whose posts are currently shown.
     *
     * @return public user profile id which posts are responded to
     */
    String getPublicId();
}
