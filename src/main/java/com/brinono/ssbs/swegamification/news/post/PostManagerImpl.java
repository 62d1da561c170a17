/*
 * Builds Firebase Realtime Database references for the news feed and records user actions (create,
 * edit, delete, like, dislike, vote, search, mark read) as request entries under "queue" nodes
 * instead of changing posts directly. Creating or editing a post assembles a Post, uploads new
 * attachments through AttachmentManager if there are any, then reads the author's user record once
 * and writes two entries under one key: a pending copy under pendingNews/<userId> and the request
 * under queue/news. The in-progress flags and the one registered listener per operation are shared
 * state written from asynchronous callbacks, so a listener must be registered before the call
 * whose outcome it should receive. retryPendingPost reads a pending entry's action field to decide
 * whether to resend a delete, a create or an update.
 */
package com.brinono.ssbs.swegamification.news.post;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.news.FirebaseClient;
import com.brinono.ssbs.swegamification.news.base.Result;
import com.brinono.ssbs.swegamification.news.model.Answer;
import com.brinono.ssbs.swegamification.news.model.OrgLevel;
import com.brinono.ssbs.swegamification.news.model.Post;
import com.brinono.ssbs.swegamification.news.model.User;
import com.brinono.ssbs.swegamification.news.utils.PostDateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds at most one create listener and one edit listener at a time, plus one in-progress flag for
 * each operation; there is no per-request state, so overlapping calls share these fields.
 */
public class PostManagerImpl implements PostManager {
    /**
     * Values for the orderBy argument of getNewsList, each mapped to the child name the query
     * sorts by; any other value sorts by "dlm" like ORDER_BY_DLM.
     */
    public static final int ORDER_BY_DLM = 1;
    public static final int ORDER_BY_LIKES = 2;
    public static final int ORDER_BY_DISLIKES = 3;
    public static final String FB_KEY_POST_TEMPLATES_PERMISSION = "NEWS_TEMPLATES";
    public static final String FB_KEY_POST_PERMISSION = "NEWS_POST";
    public static final String FB_KEY_NEWS_CAMERA_PHOTO_PERMISSION = "NEWS_CAMERA";
    public static final String FB_KEY_NEWS_PHOTO_PERMISSION = "NEWS_PHOTO";
    public static final String FB_KEY_NEWS_QUESTIONNAIRE_PERMISSION = "NEWS_QUESTIONNAIRE";
    public static final String FB_KEY_LIKES_PERMISSION = "NEWS_LIKE";
    public static final String FB_KEY_COMMENT_PERMISSION = "NEWS_COMMENT";
    public static final String FB_KEY_COMMENT_CAMERA_PHOTO_PERMISSION = "COMMENT_CAMERA";
    public static final String FB_KEY_COMMENT_PHOTO_PERMISSION = "COMMENT_PHOTO";
    public static final String FB_KEY_NEWS_DEFAULT_NEWS_ORG_LEVEL = "DefaultNewsOrgLevel";
    public static final String FB_IS_DISABLED_NEWS_ORG_LEVEL_FILTER = "FB_IsDisabledNewsOrgLevelFilter";
    public static final String FB_IS_DISABLED_NEWS_ACTIVITY_TYPE_FILTER= "FB_IsDisabledNewsActivityTypeFilter";
    public static final String FB_IS_DISABLED_NEWS_POST_WITHOUT_HASH_TAG = "FB_IsDisabledNewsPostWithoutHashTag";
    public static final String FB_IS_DISABLED_NEWS_PRIORITY_FILTER = "FB_IsDisabledNewsPriorityFilter";
    public static final String FB_IS_DISABLED_NEWS_ORG_TREE_FILTER = "FB_IsDisabledNewsOrgTreeFilter";
    public static final String NEWS_ORG_LEVELS_DISTRIBUTION_MODE = "NewsOrgLevelsDistributionMode";
    private static final String TAG = "PostManager";
    /**
     * Every reference this class returns or writes to starts from getDatabaseRef() on this client.
     */
    private FirebaseClient mFirebaseClient;
    /**
     * Created once per manager in the constructor; the uploadFiles callbacks here take a null
     * result as a failed upload and otherwise store the returned strings as the post's
     * attachments.
     */
    private AttachmentManager mAttachmentManager;
    /**
     * Checked for null before each callback, so results of an edit started with no listener
     * registered are dropped silently.
     */
    private PostEditListener postEditListener;
    /**
     * Registering replaces any earlier listener; only the one present when an asynchronous step
     * finishes is notified.
     */
    private PostCreateListener postCreateListener;
    /**
     * Set to true by both addNewPost overloads and set back to false on upload failure or in
     * either branch of the user read in sendNewPost. The create path of retryPendingPost calls
     * sendNewPost directly, so it clears this flag and notifies the listener without having set
     * it.
     */
    private boolean isPostCreateInProgress;
    /**
     * Set by editPost and cleared on upload failure or when the user read in sendEditPost finishes
     * or is cancelled; the update path of retryPendingPost goes through editPost, so it sets the
     * flag too.
     */
    private boolean isPostEditInProgress;

    public PostManagerImpl(FirebaseClient firebaseClient) {
        this.mFirebaseClient = firebaseClient;
        mAttachmentManager = new AttachmentManager();
    }

    @Override
    public void registerPostCreateListener(PostCreateListener listener) {
        // Overwrites the field, so only the last registered listener gets onPostCreateSuccess or
        // onPostCreateFail.
        postCreateListener = listener;
    }

    @Override
    public boolean isPostCreateInProgress() {
        return isPostCreateInProgress;
    }

    @Override
    public void unregisterPostCreateListener() {
        postCreateListener = null;
    }

    @Override
    public void registerPostEditListener(PostEditListener listener) {
        postEditListener = listener;
    }

    @Override
    public boolean isPostEditInProgress() {
        return isPostEditInProgress;
    }

    @Override
    public void unregisterPostEditListener() {
        postEditListener = null;
    }

    @Override
    public Query getNewsList(final String userId, int orderBy) {
        // Passing a null userId makes child() throw.
        Query reference = getUserNewsList(userId);
        switch (orderBy) {
            case ORDER_BY_DLM:
                return reference.orderByChild("dlm");
            case ORDER_BY_LIKES:
                return reference.orderByChild("likesCount");
            case ORDER_BY_DISLIKES:
                return reference.orderByChild("disLikesCount");
            default:
                return reference.orderByChild("dlm");
        }

    }

    /**
     * Path is usersNews/<userId>; getNewsList adds only the ordering on top of it.
     */
    private Query getUserNewsList(final String userId) {
        return mFirebaseClient.getDatabaseRef().child("usersNews").child(userId);
    }

    @Override
    public void markNewsRead(String userId) {
        Log.d(TAG, "markNewsRead() called with: userId = [" + userId + "]");
        DatabaseReference dbRef = mFirebaseClient.getDatabaseRef();

        // A fresh push key gives each read-mark request its own queue entry, so repeated calls
        // never overwrite one another.
        String requestKey = dbRef.push().getKey();
        dbRef.child("queue").child("makeRead")
                .child("news").child(requestKey).child("userId").setValue(userId);
    }

    @Override
    public Query getAuthorRef(String userId) {
        return mFirebaseClient.getDatabaseRef().child("users")
                .child(userId);
    }

    @Override
    public Query getQustionaryRef(String questionnaireKey) {
        return mFirebaseClient.getDatabaseRef().child("allQuestionnaire")
                .child(questionnaireKey);
    }

    @Override
    public Query getOrgLevelsRef() {
        return mFirebaseClient.getDatabaseRef().child("lookups")
                .child("mobileOrgLevels");
    }

    @Override
    public Query getPostTemplatesRef() {
        return mFirebaseClient.getDatabaseRef().child("lookups")
                .child("newsTemplates");
    }

    @Override
    public Query getUserOrgLevelRef(String userId) {
        return mFirebaseClient.getDatabaseRef()
                .child("usersOrgLevel")
                .child(userId);
    }

    @Override
    public Query getUsersRef() {
        return mFirebaseClient.getDatabaseRef().child("users");
    }

    @Override
    public Query getVotedUsersRef(String questionnaireKey, String answerKey) {
        return mFirebaseClient.getDatabaseRef()
                .child("allQuestionnaire")
                .child(questionnaireKey)
                .child(answerKey)
                .child("voteUsers");
    }

    @Override
    public Query getNewsTagsRef() {
        return mFirebaseClient.getDatabaseRef()
                .child("lookups")
                .child("newsTags");
    }

    @Override
    public Query getActivityTypesRef() {
        return mFirebaseClient.getDatabaseRef()
                .child("lookups")
                .child("activityTypes");
    }

    @Override
    public Query getPriorityDefValueRef() {
        return mFirebaseClient.getDatabaseRef()
                .child("settings")
                .child("PriorityDefaultValue");
    }

    @Override
    public Query getNewsLevelUnderRef() {
        return mFirebaseClient.getDatabaseRef()
                .child("settings")
                .child("NewsLevelUnder");
    }

    @Override
    public Query getNewsAllLevelsRef() {
        return mFirebaseClient.getDatabaseRef()
                .child("settings")
                .child("NewsAllLevels");
    }

    @Override
    public Query getSettingsRef() {
        return mFirebaseClient.getDatabaseRef()
                .child("settings");
    }

    @Override
    public Query getPrioritiesRef() {
        return mFirebaseClient.getDatabaseRef()
                .child("lookups")
                .child("priorities");
    }

    @Override
    public Query getPermissionRef(String userId) {
        return mFirebaseClient.getDatabaseRef()
                .child("permissions")
                .child(userId);
    }

    @Override
    public Query getPendingNewsRef(String userId) {
        return mFirebaseClient
                .getDatabaseRef()
                .child("pendingNews")
                .child(userId);
    }

    @Override
    public Query getNewsByHashTag(String userId, String tagId) {
        return mFirebaseClient
                .getDatabaseRef()
                .child("searchResults")
                .child(userId)
                .child("tags=" + tagId)
                .child("result");
    }

    @Override
    public Query getNewsByPostId(String userId, String postId) {
        return mFirebaseClient
                .getDatabaseRef()
                .child("searchResults")
                .child(userId)
                .child("postId=" + postId)
                .child("result");
    }

    @Override
    public Query getUnreadNewsRef(String userId) {
        return mFirebaseClient
                .getDatabaseRef()
                .child("unreadNews")
                .child(userId);
    }

    @Override
    public void addNewPost(final OrgLevel orgLevel, List<String> activityTypes, String priority, final String userId, final String searchKey, final String description, final List<Attachment> attachments) {
        Log.d(TAG, "addNewPost() called with: orgLevel = [" + orgLevel + "], activityTypes = [" + activityTypes + "], priority = [" + priority + "], userId = [" + userId + "], searchKey = [" + searchKey + "], description = [" + description + "], attachments = [" + attachments + "]");
        final Post post = new Post();
        post.userId = userId;
        post.searchKey = searchKey;
        // Stamps the queued Post; sendNewPost puts a fresh date into the pending copy, so the two
        // "dlm" values can differ by the time the user read takes.
        post.dlm = PostDateFormatter.getDate();
        post.description = description;
        // singletonList returns an immutable list, so it is copied into an ArrayList to give the
        // post a list it can change later.
        post.orgLevels = new ArrayList<>(Collections.singletonList(orgLevel.id));
        post.activityTypes = activityTypes;
        post.priority = priority;
        // The flag is set before the optional upload. It stays true while files upload and until
        // an upload fails or the user read in sendNewPost completes or is cancelled.
        isPostCreateInProgress = true;
        if (attachments == null || attachments.isEmpty()) {
            sendNewPost(post);
        } else {
            // The upload is asynchronous, so this method returns while isPostCreateInProgress is
            // still true; the thread id is logged because the callback may run on a different
            // thread.
            mAttachmentManager.uploadFiles(attachments, new Result<List<String>>() {
                @Override
                public void onResult(List<String> result) {
                    android.util.Log.d(TAG, "onResult: " + Thread.currentThread().getId());
                    // A null result stands for a failed upload: the post is never sent, the flag
                    // is cleared and only onPostCreateFail is reported.
                    if (result == null) {
                        isPostCreateInProgress = false;
                        if (postCreateListener != null) {
                            postCreateListener.onPostCreateFail();
                        }
                        return;
                    }
                    // The uploaded references replace the attachments field, which was unset until
                    // now on this new Post.
                    post.attachments = result;
                    sendNewPost(post);
                }
            });
        }
    }

    @Override
    public void addNewPost(final OrgLevel orgLevel,
                           List<String> activityTypes,
                           String priority,
                           final String userId,
                           final String searchKey,
                           final String description,
                           final List<Attachment> attachments,
                           String postType,
                           List<Answer> answers,
                           String dateActionQuest) {
        Log.d(TAG, "addNewPost() called with: orgLevel = [" + orgLevel + "], activityTypes = [" + activityTypes + "], priority = [" + priority + "], userId = [" + userId + "], searchKey = [" + searchKey + "], description = [" + description + "], attachments = [" + attachments + "]], postType = ["+postType+"]], dateActionQuest = ["+dateActionQuest+"]], answers = ["+answers+"]");
        final Post post = new Post();
        post.userId = userId;
        post.searchKey = searchKey;
        post.dlm = PostDateFormatter.getDate();
        post.description = description;
        post.orgLevels = new ArrayList<>(Collections.singletonList(orgLevel.id));
        post.activityTypes = activityTypes;
        post.priority = priority;
        // The flag is set before the optional upload, so isPostCreateInProgress reports true from
        // here until sendNewPost or the upload callback clears it.
        isPostCreateInProgress = true;

        post.type = postType;
        post.dateActionQuest = dateActionQuest;
        post.answers = answers;

        if (attachments == null || attachments.isEmpty()) {
            sendNewPost(post);
        } else {
            mAttachmentManager.uploadFiles(attachments, new Result<List<String>>() {
                @Override
                public void onResult(List<String> result) {
                    android.util.Log.d(TAG, "onResult: " + Thread.currentThread().getId());
                    if (result == null) {
                        isPostCreateInProgress = false;
                        if (postCreateListener != null) {
                            postCreateListener.onPostCreateFail();
                        }
                        return;
                    }
                    post.attachments = result;
                    sendNewPost(post);
                }
            });
        }
    }

    /**
     * Writes a create request and its pending copy under one key. The key is generated before the
     * user read so both writes share it, and retryPendingPost can later find the pending entry by
     * that key. Success is reported once the two setValue calls have been issued; their Tasks are
     * not awaited, so a write that fails later is not reported to the listener.
     */
    private void sendNewPost(final Post post) {
        Log.d(TAG, "sendNewPost() called with: post = [" + post + "]");
        final DatabaseReference ref = mFirebaseClient
                .getDatabaseRef()
                .child("queue")
                .child("news")
                .child("create");

        // push().getKey() creates a unique, time-ordered key on the client without writing
        // anything to the database.
        final String newPostKey = ref.push().getKey();

        // A single read of the author's user record, not a lasting listener, so each call notifies
        // the listener once, from onDataChange or from onCancelled.
        mFirebaseClient.getDatabaseRef().child("users").child(post.userId)
                .addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // The pending copy is post.toMap() plus the author fields, a fresh
                                // "dlm" and action "create"; the action field is what
                                // retryPendingPost uses to resend it as a create.
                                HashMap<String, Object> pendingPost = new HashMap<>();
                                pendingPost.putAll(post.toMap());
                                pendingPost.put("authorId", post.userId);
                                // getValue returns null if users/<userId> does not exist, and the
                                // pending copy is still written with a null author.
                                pendingPost.put("author", dataSnapshot.getValue(User.class));
                                pendingPost.put("dlm", PostDateFormatter.getDate());
                                pendingPost.put("action", "create");
                                mFirebaseClient
                                        .getDatabaseRef()
                                        .child("pendingNews")
                                        .child(post.userId)
                                        .child(newPostKey)
                                        .setValue(pendingPost);

                                // The queue entry holds the Post object itself rather than the
                                // enriched map, so it has no author or action fields.
                                ref.child(newPostKey).setValue(post);
                                isPostCreateInProgress = false;
                                if (postCreateListener != null) {
                                    postCreateListener.onPostCreateSuccess();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.e(TAG, "sendNewPost onCancelled: " + databaseError);
                                isPostCreateInProgress = false;
                                if (postCreateListener != null) {
                                    postCreateListener.onPostCreateFail();
                                }
                            }
                        }
                );

    }

    @Override
    public void editPost(final String postKey,
                         final String searchKey,
                         final OrgLevel orgLevel,
                         List<String> activityTypes,
                         String priority,
                         final String userId,
                         final String description,
                         final List<String> oldAttachments,
                         final List<Attachment> newAttachments,
                         String dateActionQuest) {
        Log.d(TAG, "editPost() called with: postKey = [" + postKey + "], searchKey = [" + searchKey + "], orgLevel = [" + orgLevel + "], activityTypes = [" + activityTypes + "], priority = [" + priority + "], userId = [" + userId + "], description = [" + description + "], oldAttachments = [" + oldAttachments + "], newAttachments = [" + newAttachments + "]], dateActionQuest = ["+dateActionQuest+"]");
        final Post post = new Post();
        post.userId = userId;
        post.key = postKey;
        post.dlm = PostDateFormatter.getDate();
        post.description = description;
        // post.attachments is the caller's oldAttachments list itself, so the addAll below appends
        // uploaded references to that list object, which must therefore be mutable.
        post.attachments = oldAttachments;
        post.orgLevels = new ArrayList<>(Collections.singletonList(orgLevel.id));
        post.activityTypes = activityTypes;
        post.priority = priority;
        post.dateActionQuest = dateActionQuest;
        isPostEditInProgress = true;

        if (newAttachments == null || newAttachments.isEmpty()) {
            sendEditPost(post);
        } else {
            // Only the new attachments are uploaded; old ones are already stored references and
            // are kept as they are.
            mAttachmentManager.uploadFiles(newAttachments, new Result<List<String>>() {
                @Override
                public void onResult(List<String> result) {
                    if (result == null) {
                        isPostEditInProgress = false;
                        if (postEditListener != null) {
                            postEditListener.onPostEditFail();
                        }
                        return;
                    }
                    // Merges the references: old [a] and uploaded [b, c] give [a, b, c]; with old
                    // null or empty the uploaded list is used alone.
                    if (oldAttachments != null && !oldAttachments.isEmpty()) {
                        post.attachments.addAll(result);
                    } else {
                        post.attachments = result;
                    }
                    sendEditPost(post);
                }
            });
        }
    }

    /**
     * Same two writes as sendNewPost but under the post's existing key with action "update", so an
     * edit overwrites any pending entry already stored for that post. Success is reported without
     * waiting for the writes.
     */
    private void sendEditPost(final Post post) {
        final DatabaseReference ref = mFirebaseClient
                .getDatabaseRef()
                .child("queue")
                .child("news")
                .child("update");

        mFirebaseClient.getDatabaseRef().child("users").child(post.userId)
                .addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                HashMap<String, Object> pendingPost = new HashMap<>();
                                pendingPost.putAll(post.toMap());
                                pendingPost.put("authorId", post.userId);
                                pendingPost.put("author", dataSnapshot.getValue(User.class));
                                pendingPost.put("dlm", PostDateFormatter.getDate());
                                pendingPost.put("action", "update");
                                mFirebaseClient
                                        .getDatabaseRef()
                                        .child("pendingNews")
                                        .child(post.userId)
                                        .child(post.key)
                                        .setValue(pendingPost);

                                // The queued Post carries the key both as its path child and in
                                // its key field.
                                ref.child(post.key).setValue(post);
                                isPostEditInProgress = false;
                                if (postEditListener != null) {
                                    postEditListener.onPostEditSuccess();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.e(TAG, "sendEditPost onCancelled: " + databaseError);
                                isPostEditInProgress = false;
                                if (postEditListener != null) {
                                    postEditListener.onPostEditFail();
                                }
                            }
                        }
                );
    }

    @Override
    public void removePost(final String userId, String key) {
        Log.d(TAG, "removePost() called with: userId = [" + userId + "], postId = [" + key + "]");
        HashMap<String, Object> deletePost = new HashMap<>();
        deletePost.put("userId", userId);
        deletePost.put("key", key);

        // Written under the post key, so repeated removals of one post overwrite a single pending
        // entry.
        mFirebaseClient.getDatabaseRef()
                .child("pendingNews")
                .child(userId)
                .child(key)
                .setValue(deletePost);

        // Uses a push key, so unlike the pending entry every call adds a separate delete request
        // to the queue.
        mFirebaseClient.getDatabaseRef()
                .child("queue")
                .child("news")
                .child("delete")
                .push()
                .setValue(deletePost);
    }

    @Override
    public void retryPendingPost(String userId, Post pendingPost) {
        Log.d(TAG, "retryPendingPost() called with: userId = [" + userId + "], pendingPost = [" + pendingPost + "]");
        // An entry written by removePost has no action field, so the delete request is resent.
        if (pendingPost.action == null) {
            removePost(userId, pendingPost.key);
            return;
        }
        // The old pending entry is removed before resending; an update writes it again under the
        // same key, while a create writes a new one under a new key.
        removePendingPost(userId, pendingPost);

        OrgLevel orgLevel = new OrgLevel();
        // The first org level is rebuilt into an OrgLevel because sendNewPost and editPost take
        // only its id.
        orgLevel.id = String.valueOf(pendingPost.orgLevels.get(0));

        // A null action is handled above. Any other value besides "create" or "update" only
        // deletes the pending entry and resends nothing.
        if (pendingPost.action.equals("create")) {
            // A retried create gets a new push key inside sendNewPost, so the pending entry just
            // removed is replaced by one under a new key. type and answers are copied so a
            // retried poll stays a poll; the pending copy (toMap) holds no searchKey.
            Post post = new Post();
            post.userId = userId;
            post.searchKey = pendingPost.searchKey;
            post.type = pendingPost.type;
            post.answers = pendingPost.answers;
            post.dlm = PostDateFormatter.getDate();
            post.description = pendingPost.description;
            post.orgLevels = new ArrayList<>(Collections.singletonList(orgLevel.id));
            post.activityTypes = pendingPost.activityTypes;
            post.attachments = pendingPost.attachments;
            post.priority = pendingPost.priority;
            post.dateActionQuest = pendingPost.dateActionQuest;

            sendNewPost(post);
        } else if (pendingPost.action.equals("update")) {
            // Retries the update with the entry's own authorId as the user, not the userId
            // argument, and with null new attachments, so editPost goes straight to sendEditPost
            // with the stored attachment list.
            editPost(pendingPost.key,
                    pendingPost.searchKey,
                    orgLevel,
                    pendingPost.activityTypes,
                    pendingPost.priority,
                    pendingPost.authorId,
                    pendingPost.description,
                    pendingPost.attachments,
                    null,
                    pendingPost.dateActionQuest);
        }
    }

    @Override
    public void removePendingPost(String userId, Post pendingPost) {
        mFirebaseClient.getDatabaseRef()
                .child("pendingNews")
                .child(userId)
                .child(pendingPost.key)
                .removeValue();
    }

    @Override
    public void setVote(String postKey, String userId, String answerKey) {
        Log.d(TAG, "setVote() called with: postId = [" + postKey + "], userId = [" + userId + "], answerId = [" + answerKey + "]");
        HashMap<String, String> qAnswerElement = new HashMap<>();
        qAnswerElement.put("newKey", postKey);
        qAnswerElement.put("userId", userId);
        qAnswerElement.put("answerKey", answerKey);

        mFirebaseClient.getDatabaseRef().child("queue")
                .child("quest")
                .child("vote")
                .push()
                .setValue(qAnswerElement);

    }

    @Override
    public void togglePostLike(String postKey, String userId, String searchKey) {
        Log.d(TAG, "togglePostLike() called with: postId = [" + postKey + "], userId = [" + userId + "], searchKey = [" + searchKey + "]");

        HashMap<String, Object> queueRequest = new HashMap<>();
        queueRequest.put("key", postKey);
        queueRequest.put("userId", userId);
        queueRequest.put("searchKey", searchKey);
        queueRequest.put("dlm", PostDateFormatter.getDate());

        mFirebaseClient.getDatabaseRef().child("queue")
                .child("news")
                .child("toggleLike")
                .push()
                .setValue(queueRequest);
    }

    @Override
    public void togglePostDislike(String postKey, String userId, String searchKey) {
        Log.d(TAG, "togglePostDislike() called with: postId = [" + postKey + "], userId = [" + userId + "], searchKey = [" + searchKey + "]");

        HashMap<String, Object> queueRequest = new HashMap<>();
        queueRequest.put("key", postKey);
        queueRequest.put("userId", userId);
        queueRequest.put("searchKey", searchKey);
        queueRequest.put("dlm", PostDateFormatter.getDate());

        mFirebaseClient.getDatabaseRef().child("queue")
                .child("news")
                .child("toggleDisLike")
                .push()
                .setValue(queueRequest);
    }

    @Override
    public void sendReadNewsByHashTag(final String tagId, String userId) {
        final DatabaseReference ref = mFirebaseClient
                .getDatabaseRef()
                .child("queue")
                .child("search")
                .child("news");

        // The push key only identifies this request in the queue; the results path depends on
        // searchKey, so repeated searches for one tag share a results node.
        String newSearchKey = ref.push().getKey();

        Map<String, Object> task = new HashMap<>();

        // This searchKey matches the child name read by getNewsByHashTag ("tags=" + id). Results
        // for the request are then read from searchResults/<userId>/tags=<tagId>/result.
        final String searchKey = "tags=" + tagId;
        Map<String, Object> params = new HashMap<>();
        params.put("tagId", tagId);

        task.put("params", params);
        task.put("userId", userId);
        task.put("searchKey", searchKey);

        ref
                .child(newSearchKey)
                .setValue(task)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "onSuccess: ");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "onFailure: ");
                    }
                });
    }

    @Override
    public void sendReadNewsByPostId(final String postId, String userId) {
        final DatabaseReference ref = mFirebaseClient
                .getDatabaseRef()
                .child("queue")
                .child("search")
                .child("news");

        String newSearchKey = ref.push().getKey();
        String searchKey = "postId=" + postId;

        Map<String, Object> task = new HashMap<>();

        Map<String, Object> params = new HashMap<>();
        params.put("postId", postId);
        task.put("params", params);
        task.put("userId", userId);
        task.put("searchKey", searchKey);

        // The write's success and failure are only logged; the caller is not told whether the
        // request was stored.
        ref
                .child(newSearchKey)
                .setValue(task)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "onSuccess: ");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "onFailure: ");
                    }
                });
    }

}
