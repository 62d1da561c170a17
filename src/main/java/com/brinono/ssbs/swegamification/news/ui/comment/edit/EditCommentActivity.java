/*
 * Lets the signed-in user edit an existing comment's text and photo attachments, then sends the
 * result through CommentManager. onCreate reads the comment key, the Comment and the post id from
 * the launching Intent, fills the editor, and starts several one-shot database reads: the list of
 * users for @-mention suggestions, the author's name and avatar, and two permission nodes that
 * decide whether the gallery and camera buttons are shown and clickable. Photos from the gallery
 * picker or the camera go into both mNewAttachments and the adapter. A removed photo is taken out
 * of the comment's own attachment paths if it was already there, or out of mNewAttachments if it
 * was added here. Saving passes the pruned existing paths and the new attachments separately to
 * editComment. The edit listener is registered before each edit, unregistered in onDestroy, and
 * registered again in onCreate if the manager still reports an edit in progress.
 */
package com.brinono.ssbs.swegamification.news.ui.comment.edit;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.news.NewsModule;
import com.brinono.ssbs.swegamification.news.PermissionLevel;
import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.auth.LoginManager;
import com.brinono.ssbs.swegamification.news.model.Comment;
import com.brinono.ssbs.swegamification.news.model.TaggedUser;
import com.brinono.ssbs.swegamification.news.model.User;
import com.brinono.ssbs.swegamification.news.post.Attachment;
import com.brinono.ssbs.swegamification.news.post.CommentEditListener;
import com.brinono.ssbs.swegamification.news.post.CommentManager;
import com.brinono.ssbs.swegamification.news.post.PostManager;
import com.brinono.ssbs.swegamification.news.ui.emoji.actions.EmojiIconActions;
import com.brinono.ssbs.swegamification.news.ui.hashtag.EmojiMultiAutoCompleteTextView;
import com.brinono.ssbs.swegamification.news.ui.hashtag.TagSpan;
import com.brinono.ssbs.swegamification.news.ui.hashtag.TaggedUserTokenizer;
import com.brinono.ssbs.swegamification.news.ui.hashtag.UserHashTagAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity to edit Comment.
 */

public class EditCommentActivity extends AppCompatActivity implements AttachmentAdapter.RemoveItemListener {

    private static final String TAG = "EditCommentActivity";
    /**
     * Highest number of attachments, existing and new together, allowed on a comment; checked
     * against the adapter's item count before the picker or camera opens, and also passed to the
     * picker as its own selection limit.
     */
    private static final int PICK_PHOTO_LIMIT = 1;
    /**
     * Intent extra names the caller must supply; onCreate reads the comment key, the parcelable
     * Comment and the post id under these names.
     */
    public static final String NAME_COMMENT_KEY = "comment_key";
    public static final String NAME_COMMENT = "comment";
    public static final String NAME_POST_ID = "post_id";
    /**
     * Bundle keys used by onSaveInstanceState and read back in showComment, so attachments added
     * or removed survive activity recreation.
     */
    public static final String KEY_ALL_ATTACHMENTS = "all_attachments";
    public static final String KEY_NEW_ATTACHMENTS = "new_attachments";
    public static final String KEY_PHOTO_PATH = "photo_path";
    private EmojiMultiAutoCompleteTextView mEditCommentMessage;
    private RecyclerView mAttachmentsList;
    private AttachmentAdapter mEditAttachmentAdapter;
    private Comment mComment;
    private Toolbar mToolbar;
    private ImageView mAvatarView;
    private TextView mUserNameView;
    private String mPostId;
    private LoginManager mLoginManager;
    private CommentManager mCommentManager;
    private ProgressDialog mProgressDialog;
    private PostManager mPostManager;
    /**
     * Extra name under which PICK_PHOTO_LIMIT is passed to AlbumSelectActivity.
     */
    private static final String NAME_PICK_PHOTO_LIMIT = "limit";
    private View pickPhotoView;
    private View cameraPhotoView;
    /**
     * Authority given to FileProvider.getUriForFile; FileProvider requires it to match a provider
     * declared in the app manifest.
     */
    private static final String IMAGE_FILE_PROVIDER = "com.brinono.ssbs.swegamification.fileprovider.news";
    private static final String CACHE_DIR_IMAGES = "images";
    private static final String TEMP_IMAGE_FILE_EXTENSION = ".jpg";
    /**
     * Request code for the camera capture; it differs from 2000, the gallery request code, so
     * onActivityResult can tell the two results apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Absolute path of the file the camera was asked to write into; set by createImageFile just
     * before launch and read in onActivityResult.
     */
    private String currentPhotoPath;
    private static final int REQUEST_STORAGE_PERMISSIONS = 2;
    private String mCommentKey;
    /**
     * Trimmed full names of active users used as mention suggestions; null until the asynchronous
     * load in initUsers completes.
     */
    private ArrayList<String> userTagsValue;
    /**
     * Only the attachments added during this edit; the comment's existing attachments stay in
     * mComment.attachments and are passed to editComment separately.
     */
    private ArrayList<Attachment> mNewAttachments = new ArrayList<>();

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When the token being typed starts with '@', a fresh suggestion adapter is built from
            // the loaded names; before the user list arrives nothing is set.
            if (mEditCommentMessage.getStartChar() == '@') {
                if (userTagsValue != null) {
                    UserHashTagAdapter adapter = new UserHashTagAdapter(EditCommentActivity.this, userTagsValue);
                    mEditCommentMessage.setAdapter(adapter);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change and turns URLs, e-mail addresses, phone numbers and map
            // addresses in the text into link spans.
            Linkify.addLinks(s, Linkify.ALL);
        }
    };
    private View.OnClickListener mUpdateCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateComment();
        }
    };

    /**
     * Result callback for editComment: success closes the progress dialog and the screen, failure
     * shows a Snackbar on the toolbar while the activity is still alive.
     */
    private CommentEditListener mCommentEditListener = new CommentEditListener() {
        @Override
        public void onCommentEditSuccess() {
            dismissProgressDialog();
            if (!isFinishing()) {
                finish();
            }
        }

        @Override
        public void onCommentEditFail() {
            dismissProgressDialog();
            if (!isFinishing()) {
                String error = getString(R.string.err_comment_edit_failed);
                Snackbar.make(mToolbar, error, Snackbar.LENGTH_LONG).show();
            }
        }
    };
    private View.OnClickListener mPhotoPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The count covers existing and newly added photos. With a limit of 1, a comment that
            // already has one photo gets 1 < 1, which is false, so the limit Snackbar is shown
            // instead of the picker.
            int attachmentCount = mEditAttachmentAdapter.getItemCount();
            if (attachmentCount < PICK_PHOTO_LIMIT) {
                Intent intent = new Intent(EditCommentActivity.this, AlbumSelectActivity.class);
                intent.putExtra(NAME_PICK_PHOTO_LIMIT, PICK_PHOTO_LIMIT);
                // 2000 is the request code onActivityResult checks for gallery results.
                startActivityForResult(intent, 2000);
            } else {
                showAttachmentCountExceededLimit(PICK_PHOTO_LIMIT);
            }
        }
    };

    private View.OnClickListener mCameraPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int attachmentCount = mEditAttachmentAdapter.getItemCount();
            // Same limit check as the gallery button; opening the camera may first ask for storage
            // permission.
            if (attachmentCount < PICK_PHOTO_LIMIT) {
                openCamera();
            } else {
                showAttachmentCountExceededLimit(PICK_PHOTO_LIMIT);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Managers and the toolbar colour all come from NewsModule, so the screen closes before
        // inflating anything if the module isn't ready.
        if (!NewsModule.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_edit_comment);
        hideActionbar();
        setupToolbar();
        mLoginManager = NewsModule.getLoginManager();
        mCommentManager = NewsModule.getCommentManager();
        mPostManager = NewsModule.getPostManager();
        // The comment key and post id identify what editComment updates, and the Comment supplies
        // the text, attachments and tagged users shown here.
        mCommentKey = getIntent().getStringExtra(NAME_COMMENT_KEY);
        mComment = getIntent().getParcelableExtra(NAME_COMMENT);
        mPostId = getIntent().getStringExtra(NAME_POST_ID);
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.container);
        ImageView emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        mEditCommentMessage = (EmojiMultiAutoCompleteTextView) findViewById(R.id.edit_comment_message);
        mEditCommentMessage.addTextChangedListener(mTextWatcher);
        // The tokenizer splits the text into mention tokens so the autocomplete adapter can
        // suggest a name for the token being typed.
        mEditCommentMessage.setTokenizer(new TaggedUserTokenizer());
        // Starts an asynchronous load; suggestions become available only after it returns.
        initUsers();
        new EmojiIconActions(this, rootView, mEditCommentMessage, emojiButton).ShowEmojIcon();
        mAttachmentsList = (RecyclerView) findViewById(R.id.attachment_list);

        pickPhotoView = findViewById(R.id.pick_photo);
        pickPhotoView.setOnClickListener(mPhotoPickListener);

        cameraPhotoView = findViewById(R.id.camera);
        cameraPhotoView.setOnClickListener(mCameraPhotoListener);
        // Both permission lookups are single asynchronous reads; until they return, the buttons
        // keep the visibility set in the layout.
        initCommentAttachmentPermissions();
        initCameraAttachmentPermissions();

        mAvatarView = (ImageView) findViewById(R.id.avatar);
        mUserNameView = (TextView) findViewById(R.id.user_name);
        findViewById(R.id.update_comment_btn).setOnClickListener(mUpdateCommentClickListener);

        // showComment is also where mEditAttachmentAdapter is created and attached to the list.
        if (mComment != null) {
            showComment(savedInstanceState);
        }
        // Tag set-up and span creation run only on first creation, not after the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            setCommentTags();
        }
        showUserInfo();
        // If an edit started by an earlier instance is still running, this instance registers for
        // its result and shows the progress dialog again, since onDestroy unregistered the old
        // listener.
        if (mCommentManager.isCommentEditInProgress()) {
            mCommentManager.registerCommentEditListener(mCommentEditListener);
            showProgress();
        }
    }

    /**
     * Reads the user's permission node once and maps the COMMENT_PHOTO level onto the gallery
     * button. ADMIN and FULL_ACCESS show and enable it, while VIEW_ONLY and ACCESS_DENIED show it
     * but disable clicks. A missing child gives full access.
     */
    private void initCommentAttachmentPermissions() {
        mPostManager.getPermissionRef(mLoginManager.getPublicId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot == null) {
                            //permission node not found so user have full access
                            enablePhotoAttachment(true, true);
                            return;
                        }

                        if (dataSnapshot.hasChild("COMMENT_PHOTO")) {
                            // The value is cast to Long because Firebase returns whole numbers as
                            // Long.
                            Long permission = (Long) dataSnapshot.child("COMMENT_PHOTO")
                                    .getValue();
                            PermissionLevel level = PermissionLevel.fromId(permission);

                            switch (level) {
                                case ADMIN:
                                    enablePhotoAttachment(true, true);
                                    break;
                                case FULL_ACCESS:
                                    enablePhotoAttachment(true, true);
                                    break;
                                case VIEW_ONLY:
                                    enablePhotoAttachment(true, false);
                                    break;
                                case ACCESS_DENIED:
                                    enablePhotoAttachment(true, false);
                                    break;
                            }
                        } else {
                            //permission not found so user have full access
                            enablePhotoAttachment(true, true);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "initPostPermissions onCancelled: " + databaseError);
                    }
                });
    }

    /**
     * Same lookup as initCommentAttachmentPermissions but for COMMENT_CAMERA, with one difference:
     * when the child is missing, the camera button is hidden rather than fully enabled.
     */
    private void initCameraAttachmentPermissions() {
        mPostManager.getPermissionRef(mLoginManager.getPublicId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot == null) {
                            //permission node not found so camera attachment is hidden
                            enableCameraPhotoAttachment(false, false);
                            return;
                        }

                        if (dataSnapshot.hasChild("COMMENT_CAMERA")) {
                            Long permission = (Long) dataSnapshot.child("COMMENT_CAMERA")
                                    .getValue();
                            PermissionLevel level = PermissionLevel.fromId(permission);

                            switch (level) {
                                case ADMIN:
                                    enableCameraPhotoAttachment(true, true);
                                    break;
                                case FULL_ACCESS:
                                    enableCameraPhotoAttachment(true, true);
                                    break;
                                case VIEW_ONLY:
                                    enableCameraPhotoAttachment(true, false);
                                    break;
                                case ACCESS_DENIED:
                                    enableCameraPhotoAttachment(true, false);
                                    break;
                            }
                        } else {
                            //permission not found so camera attachment is hidden
                            enableCameraPhotoAttachment(false, false);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "initCameraAttachmentPermissions onCancelled: " + databaseError);
                    }
                });
    }

    /**
     * Visibility and clickability are set independently, so a button can be visible yet disabled
     * (true, false) or gone entirely (false, false).
     */
    public void enableCameraPhotoAttachment(boolean show, boolean enableItemClick) {
        cameraPhotoView.setVisibility(show ? View.VISIBLE : View.GONE);
        cameraPhotoView.setEnabled(enableItemClick);
    }

    private void enablePhotoAttachment(boolean show, boolean enableItemClick) {
        pickPhotoView.setVisibility(show ? View.VISIBLE : View.GONE);
        pickPhotoView.setEnabled(enableItemClick);
    }

    /**
     * Fills the editor with the comment text and builds the attachment adapter, restoring the
     * lists from saved state if there is any and otherwise from the comment's own attachment
     * paths.
     */
    private void showComment(Bundle savedInstanceState) {
        // show comment message
        mEditCommentMessage.setText(mComment.description);
        // Places the cursor at the end of the existing text.
        mEditCommentMessage.setSelection(mComment.description.length());

        mEditAttachmentAdapter = new AttachmentAdapter(this);

        // After recreation both lists come from the bundle, not from the comment: the adapter gets
        // every displayed attachment and mNewAttachments only the additions, so earlier adds and
        // removals are kept.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
            if (savedInstanceState.containsKey(KEY_NEW_ATTACHMENTS)) {
                mNewAttachments = savedInstanceState.getParcelableArrayList(KEY_NEW_ATTACHMENTS);
            }

            if (savedInstanceState.containsKey(KEY_ALL_ATTACHMENTS)) {
                List<Attachment> allAttachments = savedInstanceState.getParcelableArrayList(KEY_ALL_ATTACHMENTS);
                mEditAttachmentAdapter.addItems(allAttachments);
                if (mComment.attachments != null && allAttachments != null) {
                    List<String> keptPaths = new ArrayList<>();
                    for (Attachment attachment : allAttachments) {
                        keptPaths.add(attachment.getPath());
                    }
                    mComment.attachments.retainAll(keptPaths);
                }
            }
        } else if (mComment.attachments != null && !mComment.attachments.isEmpty()) {
            List<Attachment> list = new ArrayList<>();
            for (int i = 0; i < mComment.attachments.size(); i++) {
                list.add(new Attachment(mComment.attachments.get(i)));
            }
            mEditAttachmentAdapter.addItems(list);
        }

        mAttachmentsList.setLayoutManager(new LinearLayoutManager(this));
        mAttachmentsList.setAdapter(mEditAttachmentAdapter);
    }

    /**
     * Loads the signed-in user's author record once and shows its full name and avatar; Glide
     * crops the avatar to fill the view and falls back to the account icon if loading fails.
     */
    private void showUserInfo() {
        mCommentManager.getAuthorRef(mLoginManager.getPublicId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                // The callback can arrive after the screen has closed, so a finishing activity or
                // missing user record leaves the views untouched.
                if (user == null || isFinishing()) {
                    return;
                }
                Glide.with(mAvatarView.getContext())
                        .load(user.avatarUrl).error(R.drawable.ic_action_account_circle_40)
                        .centerCrop().into(mAvatarView);

                mUserNameView.setText(user.fullName);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "onCancelled: " + databaseError);
            }
        });
    }

    /**
     * Loads every user once and keeps only the records that parse and are not marked inactive; an
     * empty node or a finishing activity stops the load.
     */
    private void initUsers() {
        mCommentManager.getUsersRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() == null || isFinishing()) {
                    return;
                }
                List<User> users = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    User user = child.getValue(User.class);
                    if (user != null && !user.isInactive) {
                        users.add(user);
                    }
                }
                Log.d(TAG, "initUsers = " + users.size());
                showUsers(users);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "initNewsTags onCancelled: " + databaseError);
            }
        });
    }

    private void showUsers(List<User> usersList) {
        userTagsValue = new ArrayList<>();
        for (int index = 0; index < usersList.size(); index++) {
            // Names are trimmed so suggestions carry no leading or trailing spaces.
            String fullName = usersList.get(index).fullName.trim();
            userTagsValue.add(fullName);
        }
        UserHashTagAdapter adapter = new UserHashTagAdapter(this, userTagsValue);
        mEditCommentMessage.setAdapter(adapter);
    }

    /**
     * Stores the adapter's full list, the new-only list and the camera photo path under separate
     * keys; showComment reads them back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_ALL_ATTACHMENTS, mEditAttachmentAdapter.getAttachments());
        outState.putParcelableArrayList(KEY_NEW_ATTACHMENTS, mNewAttachments);
        outState.putString(KEY_PHOTO_PATH, currentPhotoPath);
    }

    private void hideActionbar() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.hide();
        }
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mToolbar.setTitle(R.string.act_edit_comments_title);

        // The toolbar colour comes from the module's resource config map under "toolbarColor" and
        // is cast to Integer for use as a colour int.
        int toolbarColor = (Integer) NewsModule.getConfig()
                .getResourceConfig()
                .get("toolbarColor");
        mToolbar.setBackgroundColor(toolbarColor);
    }

    /**
     * The listener is registered before editComment is called, so the result callback is in place
     * before the request starts. mComment.attachments at this point holds only the existing paths
     * that onRemoveItem has not removed.
     */
    private void updateComment() {
        if (isCommentEditable()) {
            showProgress();
            String publicId = mLoginManager.getPublicId();
            // The full text is sent as entered, including any @ mentions.
            String description = mEditCommentMessage.getText().toString();
            mCommentManager.registerCommentEditListener(mCommentEditListener);
            mCommentManager.editComment(mCommentKey, publicId, mPostId, description, mComment.attachments, mNewAttachments);

        } else {
            Toast.makeText(this, getString(R.string.error_comment_desc_empty), Toast.LENGTH_LONG).show();
        }
    }

    // check comment description empty or attachment count zero
    private boolean isCommentEditable() {
        // A comment can be saved if it has text or at least one attachment: empty text with one
        // photo passes, but empty text with no photos shows the toast instead.
        return !TextUtils.isEmpty(mEditCommentMessage.getText().toString()) ||
                mEditAttachmentAdapter.getItemCount() > 0;
    }

    private void showProgress() {
        // The dialog can't be cancelled, so it stays up until the edit callback or onDestroy
        // closes it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.label_post_uploading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * The null and isShowing checks let this be called more than once, from the success callback
     * and again from onDestroy.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Existing attachments are matched by their path string in mComment.attachments and new ones
     * by Attachment equality in mNewAttachments. For example, removing a photo loaded with the
     * comment drops its path, so editComment no longer receives it.
     */
    @Override
    public void onRemoveItem(Attachment attachment) {

        if (mComment.attachments != null && mComment.attachments.contains(attachment.getPath())) {
            mComment.attachments.remove(attachment.getPath());
        } else if (mNewAttachments.contains(attachment)) {
            mNewAttachments.remove(attachment);
        }
    }

    public void showAttachmentCountExceededLimit(int countLimit) {
        // The limit is formatted into the message string.
        String errorMessage = getString(R.string.label_photos_count_limit, countLimit);
        Snackbar.make(mToolbar, errorMessage, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Without permission this only sends the request; onRequestPermissionsResult calls openCamera
     * again once permission is granted.
     */
    private void openCamera() {
        if (hasStoragePermissions()) {
            dispatchTakePictureIntent();
        }
    }

    private boolean hasStoragePermissions() {
        boolean hasStoragePermissions = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (hasStoragePermissions) {
            return true;
        } else {
            requestStoragePermission();
            return false;
        }
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_STORAGE_PERMISSIONS);
    }

    /**
     * Runs only when some app handles ACTION_IMAGE_CAPTURE. It creates the target file and gets a
     * content URI for it from FileProvider. Every matching package is granted read and write
     * access to that URI, so whichever camera app opens can write the image there. EXTRA_OUTPUT
     * tells the camera to save the full-size photo at that URI.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                Uri imageUri = FileProvider.getUriForFile(EditCommentActivity.this, IMAGE_FILE_PROVIDER, photoFile);
                List<ResolveInfo> resInfoList = getPackageManager()
                        .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Builds a unique path of the form externalCache/images/randomUUID.jpg, creating the images
     * folder if needed, and records it in currentPhotoPath. Only the path is built here; the file
     * itself is written by the camera app.
     */
    private File createImageFile() {
        String imageFileName = UUID.randomUUID().toString();
        File storageDir = new File(getExternalCacheDir() + File.separator + CACHE_DIR_IMAGES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = new File(storageDir + File.separator + imageFileName + TEMP_IMAGE_FILE_EXTENSION);
        currentPhotoPath = image.getAbsolutePath();
        Log.d(TAG, "currentPhotoPath: " + currentPhotoPath);
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage permission request is handled; a grant retries the camera and a refusal
        // shows a short toast.
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(EditCommentActivity.this, R.string.label_no_photo_permission, Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // on select photos from gallery
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            // The gallery picker returns the selected images as a parcelable list under the
            // "images" extra.
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            handlePickedImages(images);
        }

        // on capture photo from camera
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && currentPhotoPath != null) {
            File imageFile = new File(currentPhotoPath);
            if (imageFile.exists()) {
                // The captured file is wrapped in the same Image type the gallery returns, so both
                // sources go through handlePickedImages.
                Image image = new Image(1, imageFile.getName(), currentPhotoPath, false);
                ArrayList<Image> images = new ArrayList<>(Collections.singletonList(image));
                handlePickedImages(images);
            }
        }
    }

    /**
     * Converts each picked Image to an Attachment using its name and path, and adds the batch both
     * to mNewAttachments, for saving, and to the adapter, for display. A null or empty list
     * changes nothing.
     */
    private void handlePickedImages(List<Image> images) {
        if (images != null && !images.isEmpty()) {
            List<Attachment> attachments = new ArrayList<>();
            for (Image image : images) {
                attachments.add(new Attachment(image.name, image.path));
            }
            mNewAttachments.addAll(attachments);
            mEditAttachmentAdapter.addItems(attachments);
        }
    }

    // populate comment tags
    private void setCommentTags() {
        // The original description is passed to the view before tags are set. Each tagged user's
        // value gets an '@' prefix to match how mentions appear in the text.
        mEditCommentMessage.setLastString(mComment.description);
        if (mComment.taggedUsers != null && !mComment.taggedUsers.isEmpty()) {
            // populate tagged users
            List<String> tags = new ArrayList<>();
            for (TaggedUser taggedUser : mComment.taggedUsers) {
                tags.add("@" + taggedUser.value);
            }
            mEditCommentMessage.setTaggedUsers(tags);
        }
        //make all tags spannable
        makeTextSpannable();
    }

    // make comment tagged item span
    private void makeTextSpannable() {
        // Span creation waits for the view's first global layout; the listener removes itself on
        // its first call so it runs only once. API 16 and later use removeOnGlobalLayoutListener,
        // older versions the earlier method name.
        mEditCommentMessage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mEditCommentMessage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mEditCommentMessage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                makeTaggedUsersSpannable();
            }
        });
    }

    private void makeTaggedUsersSpannable() {
        List<TaggedUser> taggedUsers = mComment.taggedUsers;
        String description = mComment.description;

        //iterate users
        if (taggedUsers != null && !taggedUsers.isEmpty()) {
            for (TaggedUser user : taggedUsers) {
                String tag = "@" + user.value;
                // Pattern.quote makes characters such as '.' or '(' in a name match literally
                // instead of acting as regex syntax.
                Pattern p = Pattern.compile(Pattern.quote(tag), Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(description);
                while (m.find()) {
                    // The matched text keeps the casing found in the description, which may differ
                    // from the stored value.
                    final String tagName = m.group();
                    TextView textView = mEditCommentMessage.createTextView(tagName);
                    Drawable drawable = mEditCommentMessage.convertViewToDrawable(textView);
                    // The drawable is sized to its intrinsic bounds so the span takes up exactly
                    // the rendered tag's width and height.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    // replace the tagged word with span
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    TagSpan tagSpan = new TagSpan(drawable, tagName);
                    mEditCommentMessage.addTagSpan(ssb, tagSpan, m.start(), m.end());
                }
            }
        }
    }

    /**
     * Dismissing the dialog keeps it from outliving its window, and unregistering means the
     * manager no longer calls back into this activity; a new instance registers again in onCreate
     * if isCommentEditInProgress reports true.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        if (mCommentManager != null) {
            mCommentManager.unregisterCommentEditListener();
        }
    }
}
