package com.brinono.ssbs.swegamification.news.post;

import com.google.firebase.database.Query;
import com.brinono.ssbs.swegamification.news.model.Answer;
import com.brinono.ssbs.swegamification.news.model.OrgLevel;
import com.brinono.ssbs.swegamification.news.model.Post;

import java.util.List;

/**
 * Post operations and database queries for the news feed, with listener registration like
 * CommentManager.
 */
public interface PostManager {

    void registerPostCreateListener(PostCreateListener listener);

    boolean isPostCreateInProgress();

    void unregisterPostCreateListener();

    void registerPostEditListener(PostEditListener listener);

    boolean isPostEditInProgress();

    void unregisterPostEditListener();

    /**
     * limit caps the number of posts returned for the given org level.
     */
    Query getNewsList(String orgLevelId, int limit);

    Query getUnreadNewsRef(String username);

    Query getNewsLevelUnderRef();

    Query getUserOrgLevelRef(String username);

    Query getPendingNewsRef(String username);

    Query getNewsAllLevelsRef();

    Query getSettingsRef();

    Query getPermissionRef(String username);

    Query getPriorityDefValueRef();

    Query getUsersRef();

    Query getOrgLevelsRef();

    Query getPrioritiesRef();

    Query getNewsTagsRef();

    Query getNewsByHashTag(String hashTag, String username);

    Query getActivityTypesRef();

    Query getPostTemplatesRef();

    Query getNewsByPostId(String postId, String username);

    Query getAuthorRef(String authorId);

    void sendReadNewsByHashTag(String hashTag, String username);

    void sendReadNewsByPostId(String postId, String username);

    void markNewsRead(String postKey);

    void removePost(String username, String postKey);

    void removePendingPost(String username, Post post);

    void retryPendingPost(String username, Post post);

    /**
     * Shorter form for posts without a questionnaire or answers.
     */
    void addNewPost(OrgLevel orgLevel, List<String> tags, String description, String activityType,
                    String toneOfVoice, String priority, List<Attachment> attachments);

    void addNewPost(OrgLevel orgLevel, List<String> tags, String description, String activityType,
                    String toneOfVoice, String priority, List<Attachment> attachments,
                    String questionaryId, List<Answer> answers, String postKey);

    /**
     * oldAttachments are links already stored; newAttachments are local files still to upload.
     */
    void editPost(String postKey, String description, OrgLevel orgLevel, List<String> tags,
                  String activityType, String toneOfVoice, String priority,
                  List<String> oldAttachments, List<Attachment> newAttachments,
                  String questionaryId);

    /**
     * Toggles, so repeating the call reverses the previous like.
     */
    void togglePostLike(String username, String postKey, String userLike);

    void togglePostDislike(String username, String postKey, String userDislike);

    Query getQustionaryRef(String questionaryId);

    Query getVotedUsersRef(String postKey, String usersRefKey);

    /**
     * Records one user's chosen answer under the given voted-users key.
     */
    void setVote(String username, String votedUsersRefKey, String answerId);
}
