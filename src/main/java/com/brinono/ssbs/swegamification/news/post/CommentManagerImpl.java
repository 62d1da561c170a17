/*
 * Implements comment operations on the Firebase Realtime Database by writing requests into
 * queue/comments/<action> nodes. Create, update and delete are also mirrored into a pending entry
 * under pendingComments/<user>/<post>/<key>. Create and edit first upload any new attachments
 * through AttachmentManager, then read the user once to embed the author record in the pending
 * entry, then write both nodes and notify the registered listener. The listeners and in-progress
 * flags are plain fields, so a listener registered after a request started still receives that
 * request's result.
 */
package com.brinono.ssbs.swegamification.news.post;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.news.FirebaseClient;
import com.brinono.ssbs.swegamification.news.base.Result;
import com.brinono.ssbs.swegamification.news.model.Comment;
import com.brinono.ssbs.swegamification.news.model.User;
import com.brinono.ssbs.swegamification.news.utils.PostDateFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class CommentManagerImpl implements CommentManager {

    private static final String TAG = "CommentManagerImpl";
    private FirebaseClient firebaseClient;
    private AttachmentManager attachmentManager;
    /**
     * Holds at most one create listener; registering another replaces it, and every callback
     * checks for null.
     */
    private CommentCreateListener commentCreateListener;
    private boolean isCommentCreateInProgress;
    private CommentEditListener commentEditListener;
    private boolean isCommentEditInProgress;

    /**
     * The AttachmentManager is built here rather than passed in, so uploads use NewsModule's
     * Firebase client, not the firebaseClient given to this constructor.
     */
    public CommentManagerImpl(FirebaseClient firebaseClient) {
        this.firebaseClient = firebaseClient;
        this.attachmentManager = new AttachmentManager();
    }

    @Override
    public void registerCommentCreateListener(CommentCreateListener commentCreateListener) {
        this.commentCreateListener = commentCreateListener;
    }

    @Override
    public boolean isCommentCreateInProgress() {
        return isCommentCreateInProgress;
    }

    @Override
    public void unregisterCommentCreateListener() {
        this.commentCreateListener = null;
    }

    @Override
    public void registerCommentEditListener(CommentEditListener commentEditListener) {
        this.commentEditListener = commentEditListener;
    }

    @Override
    public boolean isCommentEditInProgress() {
        return isCommentEditInProgress;
    }

    @Override
    public void unregisterCommentEditListener() {
        this.commentEditListener = null;
    }

    @Override
    public Query getAuthorRef(String userId) {
        return firebaseClient.getDatabaseRef()
                .child("users")
                .child(userId);
    }

    @Override
    public Query getUsersRef() {
        return firebaseClient.getDatabaseRef()
                .child("users");
    }

    @Override
    public Query getPendingCommentsRef(String userId, String postId) {
        // This is the path that sendNewComment, sendEditComment and removeComment write their
        // pending entries under, so listeners on it see each request as soon as it is issued.
        return firebaseClient.getDatabaseRef()
                .child("pendingComments")
                .child(userId)
                .child(postId);
    }

    @Override
    public Query getCommentsByPostId(String userId, String postId) {
        // Ordered by each comment's dlm child under usersComments/<user>/<post>.
        return firebaseClient.getDatabaseRef()
                .child("usersComments")
                .child(userId)
                .child(postId)
                .orderByChild("dlm");
    }

    @Override
    public void addNewComment(String userId, String searchKey, String postId, String description, List<Attachment> attachments) {
        Log.d(TAG, "addNewComment() called with: userId = [" + userId + "], searchKey = [" + searchKey + "], postId = [" + postId +
                "], description = [" + description + "], attachments = [" + attachments + "]");

        // final so the upload callback can fill in attachments later.
        final Comment comment = new Comment();
        comment.userId = userId;
        comment.searchKey = searchKey;
        comment.postId = postId;
        comment.authorId = userId;
        comment.description = description;
        // date is set here, while the pending entry's dlm is stamped after the user lookup, so
        // with slow uploads dlm is later than date.
        comment.date = PostDateFormatter.getDate();

        // Stays true until the user lookup in sendNewComment finishes, or an attachment upload
        // fails.
        isCommentCreateInProgress = true;
        if (attachments == null || attachments.isEmpty()) {
            sendNewComment(comment);
        } else {
            attachmentManager.uploadFiles(attachments, new Result<List<String>>() {
                @Override
                public void onResult(List<String> data) {
                    // Null is AttachmentUploadTask's single failure signal. Files that had already
                    // uploaded stay in storage.
                    if (data == null) {
                        isCommentCreateInProgress = false;
                        if (commentCreateListener != null) {
                            commentCreateListener.onCommentCreateFail();
                        }
                        return;
                    }
                    // data holds download URLs in the order the uploads finished, which can differ
                    // from the input order.
                    comment.attachments = data;
                    sendNewComment(comment);
                }
            });
        }
    }

    /**
     * One key is shared by the pending entry and the queue entry. For example, key K gives
     * pendingComments/<user>/<post>/K and queue/comments/create/K.
     */
    private void sendNewComment(final Comment comment) {
        final DatabaseReference databaseReference = firebaseClient.getDatabaseRef()
                .child("queue")
                .child("comments")
                .child("create");
        // push().getKey() only generates a unique key on the device; nothing is written until the
        // setValue calls below.
        final String commentKey = databaseReference.push().getKey();

        firebaseClient.getDatabaseRef()
                .child("users")
                .child(comment.userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The pending map adds authorId, author, dlm and action on top of the
                        // comment's own fields, so the pending list can show the request and later
                        // resend it. The queue entry gets the bare comment without these extras.
                        Map<String, Object> commentMap = new HashMap<>();
                        commentMap.putAll(comment.toMap());
                        commentMap.put("authorId", comment.userId);
                        // A missing users/<userId> node gives a null User here, so the entry is
                        // stored without an author.
                        commentMap.put("author", dataSnapshot.getValue(User.class));
                        commentMap.put("dlm", PostDateFormatter.getDate());
                        // retryPendingComment reads this action to decide whether to resend as a
                        // create or an update.
                        commentMap.put("action", "create");

                        firebaseClient.getDatabaseRef()
                                .child("pendingComments")
                                .child(comment.userId)
                                .child(comment.postId)
                                .child(commentKey)
                                .setValue(commentMap);

                        // Both writes are fire-and-forget: success is reported once they are
                        // issued, not when the server accepts them.
                        databaseReference.child(commentKey).setValue(comment);

                        // Cleared only here or on failure, so isCommentCreateInProgress covers
                        // both the uploads and the user lookup.
                        isCommentCreateInProgress = false;
                        if (commentCreateListener != null) {
                            commentCreateListener.onCommentCreateSuccess();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // The user read was refused or failed, so neither node is written.
                        Log.e(TAG, "sendNewComment onCancelled: " + databaseError);
                        isCommentCreateInProgress = false;
                        if (commentCreateListener != null) {
                            commentCreateListener.onCommentCreateFail();
                        }
                    }
                });
    }

    @Override
    public void editComment(String commentKey, String userId, String postId, String description, final List<String> oldAttachments,
                            List<Attachment> newAttachments) {
        Log.d(TAG, "editComment() called with: commentKey = [" + commentKey + "], userId = [" + userId + "], postId = [" + postId +
                "], description = [" + description + "], oldAttachments = [" + oldAttachments +
                "], newAttachments = [" + newAttachments + "]");
        final Comment comment = new Comment();
        comment.userId = userId;
        // sendEditComment uses this key for both the pending and the queue entry, so it must be
        // the existing comment's key.
        comment.key = commentKey;
        comment.postId = postId;
        comment.dlm = PostDateFormatter.getDate();
        comment.date = PostDateFormatter.getDate();
        comment.description = description;
        comment.attachments = oldAttachments;

        isCommentEditInProgress = true;
        if (newAttachments == null || newAttachments.isEmpty()) {
            sendEditComment(comment);
        } else {
            attachmentManager.uploadFiles(newAttachments, new Result<List<String>>() {
                @Override
                public void onResult(List<String> data) {
                    if (data == null) {
                        isCommentEditInProgress = false;
                        if (commentEditListener != null) {
                            commentEditListener.onCommentEditFail();
                        }
                        return;
                    }
                    if (oldAttachments == null || oldAttachments.isEmpty()) {
                        comment.attachments = data;
                    } else {
                        // comment.attachments is the caller's oldAttachments list itself, so
                        // addAll changes that list in place.
                        comment.attachments.addAll(data);
                    }
                    sendEditComment(comment);
                }
            });
        }
    }

    private void sendEditComment(final Comment comment) {
        // No new key is pushed: the entry goes under comment.key, so a second edit of the same
        // comment overwrites both its pending entry and its queue/comments/update entry.
        final DatabaseReference commentRef = firebaseClient.getDatabaseRef()
                .child("queue")
                .child("comments")
                .child("update");

        firebaseClient.getDatabaseRef()
                .child("users")
                .child(comment.userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Map<String, Object> commentMap = new HashMap<>();
                        commentMap.putAll(comment.toMap());
                        commentMap.put("authorId", comment.userId);
                        commentMap.put("author", dataSnapshot.getValue(User.class));
                        commentMap.put("dlm", PostDateFormatter.getDate());
                        // "update" makes a later retry go through sendEditComment.
                        commentMap.put("action", "update");

                        firebaseClient.getDatabaseRef()
                                .child("pendingComments")
                                .child(comment.userId)
                                .child(comment.postId)
                                .child(comment.key)
                                .setValue(commentMap);

                        commentRef.child(comment.key).setValue(comment);

                        isCommentEditInProgress = false;
                        if (commentEditListener != null) {
                            commentEditListener.onCommentEditSuccess();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "sendEditComment onCancelled: " + databaseError);

                        // Neither node is written when the user read fails.
                        isCommentEditInProgress = false;
                        if (commentEditListener != null) {
                            commentEditListener.onCommentEditFail();
                        }
                    }
                });
    }

    @Override
    public void removeComment(String userId, String postId, String commentRef) {
        Log.d(TAG, "removeComment() called with: userId = [" + userId + "], postId = [" + postId + "], commentRef = [" + commentRef + "]");

        DatabaseReference databaseReference = firebaseClient.getDatabaseRef()
                .child("queue")
                .child("comments")
                .child("delete");

        Map<String, String> commentMap = new HashMap<>();
        commentMap.put("userId", userId);
        commentMap.put("key", commentRef);
        commentMap.put("postId", postId);

        firebaseClient.getDatabaseRef()
                .child("pendingComments")
                .child(userId)
                .child(postId)
                .child(commentRef)
                .setValue(commentMap);

        databaseReference.push().setValue(commentMap);
    }

    @Override
    public void cancelPendingComment(String userId, Comment comment) {
        // Removes only the pending entry; a request already written under queue/comments stays
        // there.
        firebaseClient.getDatabaseRef()
                .child("pendingComments")
                .child(userId)
                .child(comment.postId)
                .child(comment.key)
                .removeValue();
    }

    @Override
    public void retryPendingComment(String userId, Comment comment) {

        if (comment.action == null) {
            return;
        }
        // The old pending entry is removed first. A create resend pushes a new key, so its pending
        // entry moves to that key, while an update rewrites the same key.
        cancelPendingComment(userId, comment);

        // Actions other than "create" and "update" are dropped after the cancel.
        if (comment.action.equals("create")) {

            // The original date is copied; the pending entry's "dlm" is reset to the current
            // time.
            Comment editedComment = new Comment();
            editedComment.userId = userId;
            editedComment.searchKey = comment.searchKey;
            editedComment.date = comment.date;
            editedComment.postId = comment.postId;
            editedComment.authorId = userId;
            editedComment.description = comment.description;
            editedComment.dlm = PostDateFormatter.getDate();
            // These are already download URLs, so nothing is uploaded again.
            editedComment.attachments = comment.attachments;

            // sendNewComment clears isCommentCreateInProgress and notifies the create listener,
            // even though a retry never set that flag.
            sendNewComment(editedComment);

        } else if (comment.action.equals("update")) {

            Comment editedComment = new Comment();
            editedComment.key = comment.key;
            editedComment.date = comment.date;
            editedComment.userId = userId;
            editedComment.postId = comment.postId;
            editedComment.authorId = userId;
            editedComment.description = comment.description;
            editedComment.dlm = PostDateFormatter.getDate();
            editedComment.attachments = comment.attachments;

            // In the same way, this notifies the edit listener and clears isCommentEditInProgress.
            sendEditComment(editedComment);
        }
    }

    @Override
    public void toggleCommentLike(String userId, String postId, String commentKey) {
        Log.d(TAG, "toggleCommentLike() called with: commentKey = [" + commentKey + "], postId = [" + postId + "], userId = [" + userId + "]");
        DatabaseReference queueRefLike = firebaseClient.getDatabaseRef()
                .child("queue")
                .child("comments")
                .child("toggleLike");

        Map<String, Object> likeMap = new HashMap<>();
        likeMap.put("key", commentKey);
        likeMap.put("postId", postId);
        likeMap.put("userId", userId);
        // dlm records when the toggle was queued.
        likeMap.put("dlm", PostDateFormatter.getDate());

        queueRefLike.push().setValue(likeMap);
    }

    @Override
    public void toggleCommentDisLike(String userId, String postId, String commentKey) {
        Log.d(TAG, "toggleCommentDisLike() called with: commentKey = [" + commentKey + "], postId = [" + postId + "], userId = [" + userId + "]");
        DatabaseReference queueRefDisLike = firebaseClient.getDatabaseRef()
                .child("queue")
                .child("comments")
                .child("toggleDisLike");

        Map<String, Object> likeMap = new HashMap<>();
        likeMap.put("key", commentKey);
        likeMap.put("postId", postId);
        likeMap.put("userId", userId);
        likeMap.put("dlm", PostDateFormatter.getDate());

        queueRefDisLike.push().setValue(likeMap);
    }
}
