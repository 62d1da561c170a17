/*
 * Shows the comments of one post and lets the user write a new one with text, @-mentions of other
 * users, emoji and at most one photo from the gallery or the camera. onCreate reads the post id,
 * search key and permission levels from the launching intent and takes its managers from
 * NewsModule. It binds a CommentsAdapter to the post's comment query, subscribes to the user's
 * pending comments, loads user names for tagging and reads permission nodes to decide how the
 * photo and camera buttons appear. Sending a comment hands the text and attachments to
 * CommentManager and blocks the screen with a progress dialog until the create listener reports
 * success or failure. Chosen attachments survive recreation through the saved state bundle, and a camera shot
 * is written to a cache file whose path waits in currentPhotoPath until the camera returns.
 */
package com.brinono.ssbs.swegamification.news.ui.comment.list;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.solroren.swe.swegamification.logging.Log;
import com.solroren.swe.swegamification.logging.activity.Action;
import com.solroren.swe.swegamification.logging.activity.ActivityLogger;
import com.brinono.ssbs.swegamification.news.NewsEvent;
import com.brinono.ssbs.swegamification.news.NewsModule;
import com.brinono.ssbs.swegamification.news.PermissionLevel;
import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.auth.LoginManager;
import com.brinono.ssbs.swegamification.news.config.ResourceConfig;
import com.brinono.ssbs.swegamification.news.model.Comment;
import com.brinono.ssbs.swegamification.news.model.TaggedUser;
import com.brinono.ssbs.swegamification.news.model.User;
import com.brinono.ssbs.swegamification.news.post.Attachment;
import com.brinono.ssbs.swegamification.news.post.CommentCreateListener;
import com.brinono.ssbs.swegamification.news.post.CommentManager;
import com.brinono.ssbs.swegamification.news.post.PostManager;
import com.brinono.ssbs.swegamification.news.ui.comment.edit.EditCommentActivity;
import com.brinono.ssbs.swegamification.news.ui.emoji.actions.EmojiIconActions;
import com.brinono.ssbs.swegamification.news.ui.hashtag.EmojiMultiAutoCompleteTextView;
import com.brinono.ssbs.swegamification.news.ui.hashtag.TaggedUserTokenizer;
import com.brinono.ssbs.swegamification.news.ui.hashtag.UserHashTagAdapter;
import com.brinono.ssbs.swegamification.news.utils.ImageUtils;
import com.brinono.ssbs.swegamification.news.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CommentsActivity extends AppCompatActivity implements CommentsListener, CommentsAdapter.CommentAttributeClickListener {
    /**
     * Key for the attachment list in the saved state bundle; written only when at least one
     * attachment is picked.
     */
    private static final String BUNDLE_KEY_ATTACHMENT = "attachment";
    private static final String BUNDLE_KEY_PHOTO_PATH = "current_photo_path";
    private static final String CACHE_DIR_IMAGES = "images";
    /**
     * The extra keys below are public for callers; onCreate reads the same names through equal
     * string literals, so renaming a key here alone would stop the value from arriving.
     */
    public static final String EXTRA_NAME_COMMENT_PERMISSION_LEVEL = "comment_permission_level";
    public static final String EXTRA_NAME_LIKE_PERMISSION_LEVEL = "like_permission_level";
    public static final String EXTRA_NAME_POST_ID = "post_id";
    public static final String EXTRA_NAME_SEARCH_KEY = "search_key";
    /**
     * Authority given to FileProvider.getUriForFile for the camera output file; it has to match a
     * provider authority declared for the app, or building the URI fails.
     */
    private static final String IMAGE_FILE_PROVIDER = "com.brinono.ssbs.swegamification.fileprovider.news";
    private static final String NAME_PICK_PHOTO_LIMIT = "limit";
    /**
     * One photo per comment; the click listeners and the picker intent use this limit.
     */
    private static final int PICK_PHOTO_LIMIT = 1;
    /**
     * Request code that links requestStoragePermission to the branch in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_PERMISSIONS = 2;
    /**
     * Request code that links dispatchTakePictureIntent to the camera branch in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final String TAG = "CommentsActivity";
    private static final String TEMP_IMAGE_FILE_EXTENSION = ".jpg";
    private View cameraPhotoView;
    /**
     * Absolute path of the file the camera is asked to write; set by createImageFile before the
     * camera starts and read back in onActivityResult.
     */
    private String currentPhotoPath;
    private AddAttachmentAdapter mAttachmentAdapter;
    private CommentManager mCommentManager;
    private EmojiMultiAutoCompleteTextView mCommentMessage;
    private CommentsAdapter mCommentsAdapter;
    private LinearLayoutManager mLayoutManager;
    private LoginManager mLoginManager;
    private String mPostId;
    private PostManager mPostManager;
    private Query mPendingCommentsRef;
    private ChildEventListener mPendingCommentsListener;
    private ProgressDialog mProgressDialog;
    private ResourceConfig mResourceConfig;
    private String mSearchKey;
    private Toolbar mToolbar;
    private ImageView pickPhotoBtn;
    /**
     * Trimmed full names of active users for @-tag suggestions; stays null until initUsers gets
     * its data, which is why the text watcher checks it.
     */
    private ArrayList<String> userTagsValue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.currentPhotoPath = savedInstanceState.getString(BUNDLE_KEY_PHOTO_PATH);
        }
        // Stops before inflating the layout, because every later step reads managers or config
        // from NewsModule.
        if (!NewsModule.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_comments);
        Log.d(TAG, "onCreate: ");
        // Paired with the close event logged in onDestroy.
        ActivityLogger.log(NewsEvent.CommentsOpen.getEventName(), Action.Open);
        hideActionbar();
        setupToolbar();
        // Any of these extras may be missing; the permission levels then stay null, and a null
        // comment level leaves the compose area enabled.
        this.mPostId = getIntent().getStringExtra("post_id");
        this.mSearchKey = getIntent().getStringExtra("search_key");
        PermissionLevel commentPermissionLevel = (PermissionLevel) getIntent().getSerializableExtra("comment_permission_level");
        PermissionLevel likesPermissionLevel = (PermissionLevel) getIntent().getSerializableExtra("like_permission_level");
        this.mLoginManager = NewsModule.getLoginManager();
        this.mCommentManager = NewsModule.getCommentManager();
        this.mPostManager = NewsModule.getPostManager();
        this.mResourceConfig = NewsModule.getConfig().getResourceConfig();
        ViewGroup createCommentView = (ViewGroup) findViewById(R.id.create_comment_view);
        // Only VIEW_ONLY disables the compose area; every other level, and a missing one, leaves
        // it usable.
        if (commentPermissionLevel == PermissionLevel.VIEW_ONLY) {
            ViewUtils.enableViews(createCommentView, false);
        }
        RecyclerView commentsList = (RecyclerView) findViewById(R.id.comments_list);
        this.mLayoutManager = new LinearLayoutManager(getApplicationContext());
        commentsList.setLayoutManager(this.mLayoutManager);
        commentsList.setHasFixedSize(true);
        commentsList.setNestedScrollingEnabled(false);
        // With no item animator, rows the adapter rebinds change in place instead of animating.
        commentsList.setItemAnimator(null);
        // The adapter reads comments from the post query for the current user, sends row actions
        // back to this activity as CommentsListener, and also gets the user's public id.
        this.mCommentsAdapter = new CommentsAdapter(Glide.with(this), Comment.class, R.layout.item_comment, RecyclerView.ViewHolder.class, getCommentsQuery(), this, this.mLoginManager.getPublicId());
        this.mCommentsAdapter.setCommentAttributeClickListener(this);
        this.mCommentsAdapter.setCommentPermissionLevel(commentPermissionLevel);
        this.mCommentsAdapter.setLikesPermissionLevel(likesPermissionLevel);
        // Must run after the adapter exists, since its callbacks write pending comments straight
        // into mCommentsAdapter.
        fetchPendingComments();
        initUsers();
        // Icons are pushed before the adapter is attached to the list, so the first bound rows can
        // already use them.
        setAdapterIcons();
        commentsList.setAdapter(this.mCommentsAdapter);
        this.pickPhotoBtn = (ImageView) findViewById(R.id.pick_photo);
        ImageView addCommentBtn = (ImageView) findViewById(R.id.add_comment);
        this.pickPhotoBtn.setOnClickListener(this.mOnPicPhotoListener);
        this.cameraPhotoView = findViewById(R.id.camera);
        this.cameraPhotoView.setOnClickListener(this.mCameraPhotoListener);
        // Both permission reads are asynchronous and change pickPhotoBtn and cameraPhotoView, so
        // they must stay after those views are found.
        initCommentAttachmentPermissions();
        initCameraAttachmentPermissions();
        addCommentBtn.setOnClickListener(this.mOnAddCommentListener);
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.container);
        ImageView emojiBtn = (ImageView) findViewById(R.id.emoji_btn);
        this.mCommentMessage = (EmojiMultiAutoCompleteTextView) findViewById(R.id.comment_message);
        this.mCommentMessage.addTextChangedListener(this.mTextWatcher);
        // The tokenizer decides which span of the text the tag suggestions replace.
        this.mCommentMessage.setTokenizer(new TaggedUserTokenizer());
        EmojiIconActions emojiIcon = new EmojiIconActions(this, rootView, this.mCommentMessage, emojiBtn);
        emojiIcon.ShowEmojIcon();
        RecyclerView attachmentList = (RecyclerView) findViewById(R.id.attachment_list);
        // Horizontal, so picked photos appear side by side in one row.
        attachmentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.mAttachmentAdapter = new AddAttachmentAdapter();
        attachmentList.setAdapter(this.mAttachmentAdapter);
        // A comment sent before the activity was recreated may still be uploading; registering
        // again and showing the dialog lets the success callback dismiss it once more.
        if (this.mCommentManager.isCommentCreateInProgress()) {
            this.mCommentManager.registerCommentCreateListener(this.mCommentCreateListener);
            showProgress();
        }
    }

    /**
     * Reads the user's permission node once. A COMMENT_PHOTO value of ADMIN or FULL_ACCESS shows
     * the gallery button enabled, while VIEW_ONLY or ACCESS_DENIED shows it disabled. Any other
     * level leaves the button unchanged, and a missing node or child shows it enabled. If the read
     * is cancelled, the button keeps its layout state.
     */
    private void initCommentAttachmentPermissions() {
        this.mPostManager.getPermissionRef(this.mLoginManager.getPublicId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dsPerm) {
                if (dsPerm != null) {
                    if (dsPerm.hasChild("COMMENT_PHOTO")) {
                        // The level is stored as a number and mapped to the enum through
                        // PermissionLevel.fromId.
                        Long commentPermLvl = (Long) dsPerm.child("COMMENT_PHOTO").getValue();
                        PermissionLevel level = PermissionLevel.fromId(commentPermLvl);
                        switch (level) {
                            case ADMIN:
                                CommentsActivity.this.enablePhotoAttachment(true, true);
                                return;
                            case VIEW_ONLY:
                                CommentsActivity.this.enablePhotoAttachment(true, false);
                                return;
                            case FULL_ACCESS:
                                CommentsActivity.this.enablePhotoAttachment(true, true);
                                return;
                            case ACCESS_DENIED:
                                CommentsActivity.this.enablePhotoAttachment(true, false);
                                return;
                            default:
                                return;
                        }
                    }
                    // No COMMENT_PHOTO entry means no restriction, so the button is shown and
                    // enabled.
                    CommentsActivity.this.enablePhotoAttachment(true, true);
                    return;
                }
                CommentsActivity.this.enablePhotoAttachment(true, true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(CommentsActivity.TAG, "initPostPermissions onCancelled: " + databaseError);
            }
        });
    }

    /**
     * Same mapping as the gallery check but for COMMENT_CAMERA, with the opposite default: with no
     * entry the camera button is hidden and disabled, so it appears only when a level is stored.
     */
    private void initCameraAttachmentPermissions() {
        this.mPostManager.getPermissionRef(this.mLoginManager.getPublicId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dsPerm) {
                if (dsPerm != null) {
                    if (dsPerm.hasChild("COMMENT_CAMERA")) {
                        Long commentPermLvl = (Long) dsPerm.child("COMMENT_CAMERA").getValue();
                        PermissionLevel level = PermissionLevel.fromId(commentPermLvl);
                        switch (level) {
                            case ADMIN:
                                CommentsActivity.this.enableCameraPhotoAttachment(true, true);
                                return;
                            case VIEW_ONLY:
                                CommentsActivity.this.enableCameraPhotoAttachment(true, false);
                                return;
                            case FULL_ACCESS:
                                CommentsActivity.this.enableCameraPhotoAttachment(true, true);
                                return;
                            case ACCESS_DENIED:
                                CommentsActivity.this.enableCameraPhotoAttachment(true, false);
                                return;
                            default:
                                return;
                        }
                    }
                    // No COMMENT_CAMERA entry hides the camera button entirely.
                    CommentsActivity.this.enableCameraPhotoAttachment(false, false);
                    return;
                }
                CommentsActivity.this.enableCameraPhotoAttachment(false, false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(CommentsActivity.TAG, "initCameraAttachmentPermissions onCancelled: " + databaseError);
            }
        });
    }

    /**
     * A shown but disabled button stays visible without responding to clicks.
     */
    public void enableCameraPhotoAttachment(boolean show, boolean enable) {
        this.cameraPhotoView.setVisibility(show ? View.VISIBLE : View.GONE);
        this.cameraPhotoView.setEnabled(enable);
    }

    /**
     * Same show and enable rule as enableCameraPhotoAttachment, applied to the gallery button.
     */
    private void enablePhotoAttachment(boolean show, boolean enable) {
        this.pickPhotoBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        this.pickPhotoBtn.setEnabled(enable);
    }

    /**
     * Listens to the user's pending comments for this post for as long as the listener stays
     * attached. disabledItems is shared by all callbacks and collects every added snapshot, even
     * one with no author. The whole list is pushed to the adapter again after each change.
     */
    private void fetchPendingComments() {
        final List<DataSnapshot> disabledItems = new ArrayList<>();
        this.mPendingCommentsRef = this.mCommentManager.getPendingCommentsRef(this.mLoginManager.getPublicId(), this.mPostId);
        this.mPendingCommentsListener = this.mPendingCommentsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                if (dataSnapshot.getValue() != null) {
                    boolean animateToBottom = false;
                    // Added before the author check, so a snapshot without authorId still counts
                    // as a disabled item even though no pending row is shown for it.
                    disabledItems.add(dataSnapshot);
                    Comment comment = dataSnapshot.getValue(Comment.class);
                    // The database key is not part of the stored value, so it is copied onto the
                    // comment; cancel, retry and removal by key depend on it.
                    comment.key = dataSnapshot.getKey();
                    // Only comments with a non-empty authorId become pending rows, and only then
                    // does the list scroll to show the new row.
                    if (comment.authorId != null && !comment.authorId.isEmpty()) {
                        CommentsActivity.this.mCommentsAdapter.addPendingComment(comment);
                        animateToBottom = true;
                    }
                    CommentsActivity.this.mCommentsAdapter.setDisabledItems(disabledItems);
                    if (animateToBottom) {
                        CommentsActivity.this.scrollToBottom();
                        return;
                    }
                    return;
                }
                // A snapshot with no value clears both pending rows and disabled items in the
                // adapter; the local disabledItems list is kept.
                CommentsActivity.this.mCommentsAdapter.setPendingComments(null);
                CommentsActivity.this.mCommentsAdapter.setDisabledItems(null);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    CommentsActivity.this.mCommentsAdapter.removePendingComment(snapshot.getKey());
                    // Example: with disabled keys [a, b, c], removing b finds index 1, and the
                    // list becomes [a, c] before it is pushed again.
                    int index = CommentsActivity.this.getDisabledIndexForKey(disabledItems, snapshot.getKey());
                    if (index != -1) {
                        disabledItems.remove(index);
                    }
                    CommentsActivity.this.mCommentsAdapter.setDisabledItems(disabledItems);
                    return;
                }
                CommentsActivity.this.mCommentsAdapter.setPendingComments(null);
                CommentsActivity.this.mCommentsAdapter.setDisabledItems(null);
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildKey) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(CommentsActivity.TAG, "fetchPendingComments onCancelled " + databaseError);
            }
        });
    }

    /**
     * Linear scan that returns the position of the first snapshot whose key equals the given key,
     * or -1 when none matches or the list is empty.
     */
    public int getDisabledIndexForKey(List<DataSnapshot> disabledItems, String key) {
        int i = 0;
        for (DataSnapshot dataSnapshot : disabledItems) {
            if (dataSnapshot.getKey().equals(key)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Reads all users once and keeps those that deserialize and are not inactive. The isFinishing
     * check stops it from touching views after the screen is closing.
     */
    private void initUsers() {
        this.mCommentManager.getUsersRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null && !CommentsActivity.this.isFinishing()) {
                    List<User> users = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        User user = ds.getValue(User.class);
                        if (user != null && !user.isInactive) {
                            users.add(user);
                        }
                    }
                    // Logs the count after inactive users are filtered out.
                    Log.d(CommentsActivity.TAG, "initUsers = " + users.size());
                    CommentsActivity.this.showUsers(users);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(CommentsActivity.TAG, "initNewsTags onCancelled: " + databaseError);
            }
        });
    }

    /**
     * Stores the trimmed names in userTagsValue, so the text watcher can build a fresh adapter
     * later, and gives the input its first suggestion adapter.
     */
    private void showUsers(List<User> users) {
        this.userTagsValue = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            this.userTagsValue.add(users.get(i).fullName.trim());
        }
        UserHashTagAdapter adapter = new UserHashTagAdapter(this, this.userTagsValue);
        this.mCommentMessage.setAdapter(adapter);
    }

    /**
     * Scrolls so the last item sits at the top edge; for example, with 5 items it scrolls to
     * position 4 with offset 0.
     */
    private void scrollToBottom() {
        int count = this.mCommentsAdapter.getItemCount();
        this.mLayoutManager.scrollToPositionWithOffset(count - 1, 0);
    }

    /**
     * Each icon is replaced only when the resource config has its path key; without the key the
     * adapter keeps whatever icon it already uses.
     */
    private void setAdapterIcons() {
        if (this.mResourceConfig.contains("icoLikeActivePath")) {
            Bitmap likeIcoActive = getBitmap("icoLikeActivePath");
            this.mCommentsAdapter.setLikeIcoActive(likeIcoActive);
        }
        if (this.mResourceConfig.contains("icoLikeNormalPath")) {
            Bitmap likeIcoNormal = getBitmap("icoLikeNormalPath");
            this.mCommentsAdapter.setLikeIcoNormal(likeIcoNormal);
        }
        if (this.mResourceConfig.contains("icoDisLikeActivePath")) {
            Bitmap disLikeIcoActive = getBitmap("icoDisLikeActivePath");
            this.mCommentsAdapter.setDisLikeIcoActive(disLikeIcoActive);
        }
        if (this.mResourceConfig.contains("icoDisLikeNormalPath")) {
            Bitmap disLikeIcoNormal = getBitmap("icoDisLikeNormalPath");
            this.mCommentsAdapter.setDisLikeIcoNormal(disLikeIcoNormal);
        }
        if (this.mResourceConfig.contains("icoModeratorIndicatorPath")) {
            Bitmap moderatorIco = getBitmap("icoModeratorIndicatorPath");
            this.mCommentsAdapter.setModeratorIcon(moderatorIco);
        }
    }

    private Bitmap getBitmap(String key) {
        // The config value for the key is used as a file path and loaded into a bitmap by
        // ImageUtils.
        String bitmapPath = (String) this.mResourceConfig.get(key);
        return ImageUtils.getBitmapFromPath(bitmapPath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_KEY_PHOTO_PATH, this.currentPhotoPath);
        // Nothing is written for an empty or null list, so onRestoreInstanceState finds no key and
        // leaves the adapter untouched.
        if (this.mAttachmentAdapter.getAttachments() != null && !this.mAttachmentAdapter.getAttachments().isEmpty()) {
            outState.putParcelableArrayList(BUNDLE_KEY_ATTACHMENT, this.mAttachmentAdapter.getAttachments());
        }
    }

    /**
     * Runs after onCreate, so mAttachmentAdapter already exists here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_ATTACHMENT)) {
            List<Attachment> items = savedInstanceState.getParcelableArrayList(BUNDLE_KEY_ATTACHMENT);
            if (this.mAttachmentAdapter.getAttachments() != null) {
                // Cleared first so the restored attachments replace the current ones instead of
                // adding to them.
                this.mAttachmentAdapter.getAttachments().clear();
            }
            this.mAttachmentAdapter.addItems(items);
        }
    }

    private void hideActionbar() {
        // The layout supplies its own Toolbar, so the theme's action bar is hidden when one is
        // present.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void setupToolbar() {
        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The navigation arrow just closes this screen.
        this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentsActivity.this.finish();
            }
        });
        this.mToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        this.mToolbar.setTitle(R.string.act_comments_title);
        // The resource config must hold toolbarColor as an Integer; the cast and unboxing assume
        // so.
        int color = ((Integer) NewsModule.getConfig().getResourceConfig().get("toolbarColor")).intValue();
        this.mToolbar.setBackgroundColor(color);
    }

    /**
     * The query is scoped to both the current user's public id and the post id.
     */
    private Query getCommentsQuery() {
        String uid = this.mLoginManager.getPublicId();
        return this.mCommentManager.getCommentsByPostId(uid, this.mPostId);
    }

    /**
     * Like and dislike are toggles, so the same click both adds and removes the mark; the manager
     * tracks the state by user, post and comment key.
     */
    @Override
    public void onLikeClicked(String key) {
        ActivityLogger.log(NewsEvent.CommentLikeClick.getEventName(), Action.Push);
        String uid = this.mLoginManager.getPublicId();
        this.mCommentManager.toggleCommentLike(uid, this.mPostId, key);
    }

    @Override
    public void onDislikeClicked(String key) {
        ActivityLogger.log(NewsEvent.CommentDislikeClick.getEventName(), Action.Push);
        String uid = this.mLoginManager.getPublicId();
        this.mCommentManager.toggleCommentDisLike(uid, this.mPostId, key);
    }

    /**
     * Editing happens in EditCommentActivity, which gets the key, the comment and the post id.
     */
    @Override
    public void onEditButtonClick(String key, Comment comment) {
        ActivityLogger.log(NewsEvent.CommentEditClick.getEventName(), Action.Push);
        Intent intent = new Intent(this, EditCommentActivity.class);
        intent.putExtra("comment_key", key);
        intent.putExtra("comment", comment);
        intent.putExtra("post_id", this.mPostId);
        startActivity(intent);
    }

    @Override
    public void onRemoveButtonClick(String key) {
        ActivityLogger.log(NewsEvent.CommentRemoveClick.getEventName(), Action.Push);
        String uid = this.mLoginManager.getPublicId();
        this.mCommentManager.removeComment(uid, this.mPostId, key);
    }

    @Override
    public Query getAuthorRef(String key) {
        return this.mCommentManager.getAuthorRef(key);
    }

    @Override
    public void onPendingCommentCancel(Comment comment) {
        String uid = this.mLoginManager.getPublicId();
        this.mCommentManager.cancelPendingComment(uid, comment);
    }

    @Override
    public void onPendingCommentRetry(Comment comment) {
        String uid = this.mLoginManager.getPublicId();
        this.mCommentManager.retryPendingComment(uid, comment);
    }

    /**
     * The limit is formatted into the message, for example "1" in the label_photos_count_limit
     * text.
     */
    public void showAttachmentCountExceededLimit(int limit) {
        String message = getString(R.string.label_photos_count_limit, new Object[]{Integer.valueOf(limit)});
        Snackbar.make(this.mToolbar, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * When storage permission is missing, this only sends the request; onRequestPermissionsResult
     * calls openCamera again after it is granted.
     */
    private void openCamera() {
        if (hasStoragePermissions()) {
            dispatchTakePictureIntent();
        }
    }

    private boolean hasStoragePermissions() {
        if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestStoragePermission();
        return false;
    }

    private void requestStoragePermission() {
        String[] permissionsList = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        ActivityCompat.requestPermissions(this, permissionsList, REQUEST_STORAGE_PERMISSIONS);
    }

    /**
     * Does nothing when no app can handle IMAGE_CAPTURE. Otherwise it points the camera at a
     * FileProvider URI for a new cache file, so the full image is written there instead of being
     * returned in the result intent.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this, IMAGE_FILE_PROVIDER, photoFile);
                // Grant read/write access on the output URI to every camera app that may handle the intent
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // "output" is the MediaStore.EXTRA_OUTPUT key.
                takePictureIntent.putExtra("output", photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Builds a unique path under the external cache images folder, creating the folder if needed,
     * and records it in currentPhotoPath. The image file itself is not created here; the camera
     * writes it.
     */
    private File createImageFile() {
        // A random UUID gives every shot its own file name, so an older capture is never
        // overwritten.
        String imageFileName = UUID.randomUUID().toString();
        File storageDir = new File(getExternalCacheDir() + File.separator + CACHE_DIR_IMAGES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = new File(storageDir + File.separator + imageFileName + TEMP_IMAGE_FILE_EXTENSION);
        this.currentPhotoPath = image.getAbsolutePath();
        Log.d(TAG, "currentPhotoPath: " + this.currentPhotoPath);
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSIONS) {
            // Only the first result is checked because exactly one permission is requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, R.string.label_no_photo_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A comment needs text or at least one attachment, otherwise a toast explains the error. The
     * listener is registered before addNewComment, so a success or failure reported during that
     * call is not missed. The input is cleared right after the request is handed over, without
     * waiting for the outcome.
     */
    private void addComment() {
        if (isCommentValid()) {
            ActivityLogger.log(NewsEvent.CommentAddClick.getEventName(), Action.Push);
            showProgress();
            String uid = this.mLoginManager.getPublicId();
            String message = this.mCommentMessage.getText().toString();
            ArrayList<Attachment> attachments = this.mAttachmentAdapter.getAttachments();
            this.mCommentManager.registerCommentCreateListener(this.mCommentCreateListener);
            this.mCommentManager.addNewComment(uid, this.mSearchKey, this.mPostId, message, attachments);
            clearCommentData(this.mCommentMessage);
            return;
        }
        Toast.makeText(this, getString(R.string.error_comment_desc_empty), Toast.LENGTH_LONG).show();
    }

    /**
     * Hides the keyboard and clears the text and focus only when an input view is given;
     * attachments are always cleared and the list redrawn.
     */
    private void clearCommentData(EditText commentMessage) {
        if (commentMessage != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
            imm.hideSoftInputFromWindow(commentMessage.getWindowToken(), 0);
            this.mCommentMessage.setText("");
            this.mCommentMessage.clearFocus();
        }
        this.mAttachmentAdapter.clearAttachment();
        this.mAttachmentAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new non-cancellable dialog on each call, so only dismissProgressDialog or onDestroy
     * can remove it.
     */
    private void showProgress() {
        this.mProgressDialog = new ProgressDialog(this);
        this.mProgressDialog.setMessage(getString(R.string.label_post_uploading));
        this.mProgressDialog.setCancelable(false);
        this.mProgressDialog.show();
    }

    /**
     * Dismisses only a showing dialog and drops the reference, so calling it twice is harmless.
     */
    public void dismissProgressDialog() {
        ProgressDialog progressDialog = this.mProgressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }
    }

    /**
     * Example: empty text with one photo is valid, and text with no photo is also valid; only both
     * empty fails.
     */
    private boolean isCommentValid() {
        return !TextUtils.isEmpty(this.mCommentMessage.getText().toString()) || this.mAttachmentAdapter.getItemCount() > 0;
    }

    /**
     * Shared by addComment and the recreation path in onCreate; onDestroy unregisters it through
     * the manager.
     */
    private CommentCreateListener mCommentCreateListener = new CommentCreateListener() {
        @Override
        public void onCommentCreateSuccess() {
            CommentsActivity.this.dismissProgressDialog();
        }

        @Override
        public void onCommentCreateFail() {
            CommentsActivity.this.dismissProgressDialog();
            if (!CommentsActivity.this.isFinishing()) {
                String message = CommentsActivity.this.getString(R.string.err_comment_create_failed);
                Snackbar.make(CommentsActivity.this.mToolbar, message, Snackbar.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2000 is the gallery picker; the picker returns its selection under the
        // "images" key.
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            handlePickedImages(images);
        }
        // A cancelled capture is ignored even if the camera app already created the file.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            File imgFile = new File(this.currentPhotoPath);
            if (imgFile.exists()) {
                Image image = new Image(1L, imgFile.getName(), this.currentPhotoPath, false);
                // The single capture is wrapped in a mutable list so it goes through the same path
                // as gallery picks.
                handlePickedImages(new ArrayList<>(Collections.singletonList(image)));
            }
        }
    }

    /**
     * Turns each picked image into an Attachment of name and path; null or empty input adds
     * nothing.
     */
    private void handlePickedImages(List<Image> images) {
        if (images != null && !images.isEmpty()) {
            List<Attachment> itemList = new ArrayList<>();
            for (Image image : images) {
                itemList.add(new Attachment(image.name, image.path));
            }
            this.mAttachmentAdapter.addItems(itemList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityLogger.log(NewsEvent.CommentsClose.getEventName(), Action.Close);
        // The adapter is null when onCreate finished early because the module was not initialized.
        CommentsAdapter commentsAdapter = this.mCommentsAdapter;
        if (commentsAdapter != null) {
            commentsAdapter.cleanup();
        }
        // Dismissing here keeps a showing dialog from outliving its window, and unregistering
        // stops create callbacks from reaching a destroyed activity.
        dismissProgressDialog();
        if (this.mCommentManager != null) {
            this.mCommentManager.unregisterCommentCreateListener();
        }
        if (this.mPendingCommentsRef != null) {
            this.mPendingCommentsRef.removeEventListener(this.mPendingCommentsListener);
        }
    }

    @Override
    public void onTaggedUserClick(TaggedUser taggedUser) {
        Log.d(TAG, "onAnswerTaggedUserClick = " + taggedUser);
        NewsModule.onTaggedUserClick(taggedUser.id);
    }

    /**
     * Keeps the @-mention suggestions current and turns typed links into clickable spans.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            // When the token being typed starts with '@' and the user names have loaded, a fresh
            // suggestion adapter is set over the same name list.
            if (CommentsActivity.this.mCommentMessage.getStartChar() == '@' && CommentsActivity.this.userTagsValue != null) {
                UserHashTagAdapter adapter = new UserHashTagAdapter(CommentsActivity.this, CommentsActivity.this.userTagsValue);
                CommentsActivity.this.mCommentMessage.setAdapter(adapter);
            }
        }

        // This also covers links in pasted text, because it runs after every edit.
        @Override
        public void afterTextChanged(Editable editable) {
            Linkify.addLinks(editable, Linkify.ALL);
        }
    };
    /**
     * Opens the gallery picker only when no attachment is present yet, asking for at most one
     * image under the "limit" key; request code 2000 is matched in onActivityResult.
     */
    private View.OnClickListener mOnPicPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int mPhotosCount = CommentsActivity.this.mAttachmentAdapter.getItemCount();
            if (mPhotosCount < PICK_PHOTO_LIMIT) {
                Intent intent = new Intent(CommentsActivity.this.getApplicationContext(), AlbumSelectActivity.class);
                intent.putExtra(CommentsActivity.NAME_PICK_PHOTO_LIMIT, PICK_PHOTO_LIMIT);
                CommentsActivity.this.startActivityForResult(intent, 2000);
                return;
            }
            CommentsActivity.this.showAttachmentCountExceededLimit(PICK_PHOTO_LIMIT);
        }
    };
    /**
     * Same one-photo check as the gallery button; openCamera may first ask for storage permission.
     */
    private View.OnClickListener mCameraPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int mPhotosCount = CommentsActivity.this.mAttachmentAdapter.getItemCount();
            if (mPhotosCount < PICK_PHOTO_LIMIT) {
                CommentsActivity.this.openCamera();
            } else {
                CommentsActivity.this.showAttachmentCountExceededLimit(PICK_PHOTO_LIMIT);
            }
        }
    };
    /**
     * Every tap goes through addComment, which checks the input before anything is sent.
     */
    private View.OnClickListener mOnAddCommentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentsActivity.this.addComment();
        }
    };
}
