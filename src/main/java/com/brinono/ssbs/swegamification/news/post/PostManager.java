/*
 * Contract for news posts, with the same shape as CommentManager: one create listener and one edit
 * listener, each with an in-progress check. It has query builders for posts, unread and pending
 * posts, tags, settings, permissions, org levels, priorities, activity types, templates,
 * questionnaires and voters. Write methods cover read marks, removing and retrying pending posts,
 * creating, editing, likes, dislikes and votes. Post lookups by hashtag or post id take the user
 * id, so results are per user.
 */
package com.brinono.ssbs.swegamification.news.post;

import com.google.firebase.database.Query;
import com.brinono.ssbs.swegamification.news.model.Answer;
import com.brinono.ssbs.swegamification.news.model.OrgLevel;
import com.brinono.ssbs.swegamification.news.model.Post;

import java.util.List;

public interface PostManager {

    void registerPostCreateListener(PostCreateListener listener);

    boolean isPostCreateInProgress();

    void unregisterPostCreateListener();

    void registerPostEditListener(PostEditListener listener);

    boolean isPostEditInProgress();

    void unregisterPostEditListener();

    /**
     * orderBy picks the sort child (PostManagerImpl.ORDER_BY_*); any other value sorts by dlm.
     */
    Query getNewsList(String userId, int orderBy);

    Query getUnreadNewsRef(String userId);

    Query getNewsLevelUnderRef();

    Query getUserOrgLevelRef(String userId);

    Query getPendingNewsRef(String userId);

    Query getNewsAllLevelsRef();

    Query getSettingsRef();

    Query getPermissionRef(String userId);

    Query getPriorityDefValueRef();

    Query getUsersRef();

    Query getOrgLevelsRef();

    Query getPrioritiesRef();

    Query getNewsTagsRef();

    Query getNewsByHashTag(String userId, String tagId);

    Query getActivityTypesRef();

    Query getPostTemplatesRef();

    Query getNewsByPostId(String userId, String postId);

    Query getAuthorRef(String authorId);

    void sendReadNewsByHashTag(String tagId, String userId);

    void sendReadNewsByPostId(String postId, String userId);

    void markNewsRead(String userId);

    void removePost(String userId, String postKey);

    void removePendingPost(String userId, Post pendingPost);

    void retryPendingPost(String userId, Post pendingPost);

    void addNewPost(OrgLevel orgLevel, List<String> activityTypes, String priority, String userId,
                    String searchKey, String description, List<Attachment> attachments);

    void addNewPost(OrgLevel orgLevel, List<String> activityTypes, String priority, String userId,
                    String searchKey, String description, List<Attachment> attachments,
                    String postType, List<Answer> answers, String dateActionQuest);

    void editPost(String postKey, String searchKey, OrgLevel orgLevel, List<String> activityTypes,
                  String priority, String userId, String description,
                  List<String> oldAttachments, List<Attachment> newAttachments,
                  String dateActionQuest);

    /**
     * Takes the post key, user and searchKey, where the comment toggles take a postId and a
     * comment key.
     */
    void togglePostLike(String postKey, String userId, String searchKey);

    void togglePostDislike(String postKey, String userId, String searchKey);

    Query getQustionaryRef(String questionnaireKey);

    Query getVotedUsersRef(String postKey, String answerKey);

    /**
     * Queues one user's vote for an answer of the post's questionnaire.
     */
    void setVote(String postKey, String userId, String answerKey);
}
