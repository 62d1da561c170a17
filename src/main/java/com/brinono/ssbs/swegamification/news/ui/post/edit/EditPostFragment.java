/*
 * Edits an existing news post. It fills an editor from the post passed in the fragment arguments:
 * the message text, its hashtag and user-tag chips, attachments, org level, activity types,
 * priority and an optional quest date. Many one-time Firebase reads run in parallel from
 * onCreateView and fill the spinners, tag suggestions, permission-driven buttons and settings
 * flags as their callbacks arrive. Two of them, the settings read and the user-level read, must
 * both finish before the org-level spinner is filled, so they share two fields. The toolbar post
 * action checks the input and hands the edit to PostManager. The PostEditListener then finishes
 * the activity or re-enables the action. Attachments, activity-type choices, spinner positions,
 * hashtags and the pending camera file path go through onSaveInstanceState and are read back in
 * onActivityCreated, after onCreateView has already filled the views from the arguments.
 */
package com.brinono.ssbs.swegamification.news.ui.post.edit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.brinono.ssbs.swegamification.news.config.ResourceConfig;
import com.brinono.ssbs.swegamification.news.model.ActivityType;
import com.brinono.ssbs.swegamification.news.model.NewsTag;
import com.brinono.ssbs.swegamification.news.model.OrgLevel;
import com.brinono.ssbs.swegamification.news.model.Post;
import com.brinono.ssbs.swegamification.news.model.PostTemplate;
import com.brinono.ssbs.swegamification.news.model.Priority;
import com.brinono.ssbs.swegamification.news.model.TaggedUser;
import com.brinono.ssbs.swegamification.news.model.User;
import com.brinono.ssbs.swegamification.news.post.Attachment;
import com.brinono.ssbs.swegamification.news.post.PostEditListener;
import com.brinono.ssbs.swegamification.news.post.PostManager;
import com.brinono.ssbs.swegamification.news.ui.MultiSelectDialog;
import com.brinono.ssbs.swegamification.news.ui.MultiSpinner;
import com.brinono.ssbs.swegamification.news.ui.emoji.actions.EmojiIconActions;
import com.brinono.ssbs.swegamification.news.ui.hashtag.EmojiMultiAutoCompleteTextView;
import com.brinono.ssbs.swegamification.news.ui.hashtag.TagSpan;
import com.brinono.ssbs.swegamification.news.ui.hashtag.UserHashTagAdapter;
import com.brinono.ssbs.swegamification.news.ui.hashtag.UserTagHashTagTokenizer;
import com.brinono.ssbs.swegamification.news.ui.post.OrgLevelAdapter;
import com.brinono.ssbs.swegamification.news.ui.post.PostTemplateAdapter;
import com.brinono.ssbs.swegamification.news.ui.post.PriorityAdapter;
import com.brinono.ssbs.swegamification.news.utils.KeyboardUtils;
import com.brinono.ssbs.swegamification.news.utils.PostDateFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the attachment adapter's remove callback, so deleted thumbnails are dropped from the
 * lists sent with the edit. Also acts as the activity-type dialog's callback, which receives the
 * confirmed selection or a notice that too few items were chosen.
 */
public class EditPostFragment extends Fragment
        implements AttachmentAdapter.RemoveItemListener, MultiSelectDialog.MultiSelectDialogListener {
    private static final String TAG = "EditPostFragment";
    private static final String EXTRA_POST_KEY = "post_key";
    private static final String EXTRA_SEARCH_KEY = "search_key";
    private static final String EXTRA_POST = "post";
    private static final String BUNDLE_KEY_ATTACHMENT = "attachment";
    private static final String BUNDLE_KEY_NEW_ATTACHMENT = "new_attachment";
    private static final String BUNDLE_KEY_SELECTED_ACTIVITY_TYPES = "selected_activity_types";
    private static final String BUNDLE_KEY_SELECTED_ITEMS = "selected_items";
    private static final String BUNDLE_KEY_ORG_LEVEL_POSITION = "org_level_position";
    private static final String BUNDLE_KEY_PRIORITY_POSITION = "priority_position";
    private static final String BUNDLE_KEY_HASH_TAGS = "hash_tags";
    private static final String BUNDLE_KEY_CURRENT_PHOTO_PATH = "current_photo_path";
    /**
     * Request code for the camera capture. The album picker uses the literal 2000 in pickImage and
     * onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Authority passed to FileProvider.getUriForFile, which turns the camera output file into a
     * content URI. It must match the provider declared for the app, or getUriForFile throws.
     */
    private static final String IMAGE_FILE_PROVIDER = "com.brinono.ssbs.swegamification.fileprovider.news";
    private static final String TEMP_IMAGE_FILE_EXTENSION = ".jpg";
    private static final String CACHE_DIR_IMAGES = "images";
    /**
     * Request code for the runtime storage permission request. onRequestPermissionsResult uses it
     * to retry the camera.
     */
    private static final int REQUEST_STORAGE_PERMISSIONS = 2;
    /**
     * Passed to the activity-type dialog as its minimum selection. When the user confirms fewer
     * than this, the dialog calls minCountNotSelected instead of onFinishDialog.
     */
    public static final int MIN_SELECTED_ACTIVITY_TYPES = 1;

    private ImageView mAvatarView;
    private TextView mUserNameView;
    private EmojiMultiAutoCompleteTextView mPostMessage;
    private Spinner mOrgLevelSpinner;
    private MultiSpinner mActivityTypeSpinner;
    private Spinner mPrioritySpinner;
    private Spinner mPostTemplateSpinner;
    private TextView  templateTitle;
    private Toolbar mToolbar;
    private ProgressDialog mProgressDialog;
    private View pickPhotoView;
    private View cameraPhotoView;
    private AttachmentAdapter mEditAttachmentAdapter;
    /**
     * Attachments added in this session from the album picker or camera. They are kept apart from
     * mPost.attachments, which holds the paths the post already had. editPost sends both lists
     * separately.
     */
    private ArrayList<Attachment> mNewAttachments = new ArrayList<>();

    private LoginManager mLoginManager;
    private PostManager mPostManager;
    private String mPostKey;
    private String mSearchKey;
    private Post mPost;

    private ResourceConfig mResourceConfig;
    /**
     * Maximum number of attachments shown in the adapter, read from the resource config in
     * onCreate. handlePickedImages subtracts the adapter's current count from it to find how many
     * new images still fit.
     */
    private int mImageCountLimit;
    /**
     * Ids of the chosen activity types as sent with the edit. It stays null until
     * initSelectedActivityTypes or a restored bundle fills it, and onFinishDialog rebuilds it.
     */
    private ArrayList<String> mSelectedActivityTypes;
    /**
     * Dialog selection state. Index 0 is the "All" entry and index i+1 is mActivityTypes.get(i),
     * so the array is always one longer than the type list.
     */
    private boolean[] mSelectedActivityTypesItems;
    /**
     * Spinner positions restored from the saved state. -1 means nothing was restored, and the
     * selection is then taken from the post itself.
     */
    private int mOrgLevelPosition = -1;
    private int mPriorityPosition = -1;
    /**
     * Absolute path of the file the camera app is asked to write. It is kept across recreation
     * because the capture result carries no path of its own.
     */
    private String currentPhotoPath;

    /**
     * Trimmed values of all hashtags, offered as suggestions after '#'. It stays null until
     * initNewsTags returns, and setPostTags checks for that.
     */
    private ArrayList<String> mNewsTagsValue;
    /**
     * Trimmed full names of active users, offered as suggestions after '@'. It stays null until
     * initUsers returns.
     */
    private ArrayList<String> mUserTagsValue;
    private ArrayAdapter<String> mPostAdapter;
    private List<ActivityType> mActivityTypes;

    private String defaultNewsOrgLevelStr;
    private View mActivityTypeChannelFilterGroup;
    private View mOrgLevelFilterGroup;
    private View mPriorotyFilterGroup;
    private String userLevel;
    /**
     * This flag and newsOrgLevelsDistributionMode act as a rendezvous between the user-level read
     * and the settings read. Each callback sets its own value first and then checks the other's.
     * Because the callbacks run one after the other, whichever arrives second is the one that
     * fills the org-level spinner.
     */
    private boolean isUserLevelLoaded = false;
    private boolean isQuestionnaireEnabled = false;

    private View questionnaireBtn;

    private boolean enablePostOnAllLevelsExceptOwn;
    private boolean disablePostOnUnderLevels;
    private boolean isDisabledNewsPostWithoutHashTag = false;
    private boolean isDisabledNewsActivityTypeFilter = false;
    private boolean isDisabledNewsOrgLevelFilter = false;
    private boolean isDisabledNewsOrgTreeFilter = false;
    private boolean isDisabledNewsPriorityFilter = false;
    private String newsOrgLevelsDistributionMode;
    private int defaultNewsOrgLevelPosition;

    private View datePicker;
    private TextView dateTextView;

    /**
     * The post must be Parcelable. onCreateView reads mPost from these arguments and later
     * dereferences it without a null check, so callers must always pass a post.
     */
    public static EditPostFragment newInstance(String postKey, String searchKey, Post post) {
        Bundle args = new Bundle();
        args.putString(EXTRA_POST_KEY, postKey);
        args.putString(EXTRA_SEARCH_KEY, searchKey);
        args.putParcelable(EXTRA_POST, post);
        EditPostFragment fragment = new EditPostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bails out when the news module has not been set up. It removes the fragment and finishes the
     * activity, and returns before mPostManager is assigned. onCreateView relies on that null to
     * skip building the UI.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        if (!NewsModule.isInitialized()) {
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commit();
            getActivity().finish();
            return;
        }

        mLoginManager = NewsModule.getLoginManager();
        mPostManager = NewsModule.getPostManager();

        mResourceConfig = NewsModule.getConfig().getResourceConfig();
        // The config value is cast from Object to int, which unboxes an Integer. Any other stored
        // type would throw a ClassCastException here.
        mImageCountLimit = (int) mResourceConfig.get("imageCount");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // No view is built when onCreate bailed out. The activity is already finishing in that
        // case.
        if (mPostManager == null) {
            return null;
        }


        View v = LayoutInflater.from(getActivity()).inflate(R.layout.frg_create_post, null, false);

        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(mNavigationBackListener);
        mToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mToolbar.setTitle(R.string.frg_new_post_title);
        // Toolbar colour comes from the module's resource config, not from the theme. Like
        // imageCount, it must be stored as an Integer.
        int color = (int) mResourceConfig.get("toolbarColor");
        mToolbar.setBackgroundColor(color);

        mToolbar.inflateMenu(R.menu.new_post);
        mToolbar.setOnMenuItemClickListener(mMenuItemClickListener);

        mAvatarView = (ImageView) v.findViewById(R.id.avatar);
        mUserNameView = (TextView) v.findViewById(R.id.user_name);
        ImageView emojiButton = (ImageView) v.findViewById(R.id.emoji_btn);

        mPostMessage = (EmojiMultiAutoCompleteTextView) v.findViewById(R.id.post_message);
        // Each keystroke swaps the suggestion adapter between hashtags and users through the
        // watcher below. The tokenizer decides where a '#' or '@' token starts and ends.
        mPostMessage.addTextChangedListener(mTextWatcher);
        mPostMessage.setTokenizer(new UserTagHashTagTokenizer());
        EmojiIconActions iconActions = new EmojiIconActions(getContext(), v, mPostMessage, emojiButton);
        iconActions.ShowEmojIcon();

        mOrgLevelSpinner = (Spinner) v.findViewById(R.id.org_levels);
        mActivityTypeSpinner = (MultiSpinner) v.findViewById(R.id.activity_types);
        mPrioritySpinner = (Spinner) v.findViewById(R.id.priorities);
        mOrgLevelFilterGroup = v.findViewById(R.id.level_group);
        mActivityTypeChannelFilterGroup = v.findViewById(R.id.channel_group);
        mPriorotyFilterGroup = v.findViewById(R.id.priorities_group);

        // These three reads start at once and finish in any order. Settings and user level meet
        // through isUserLevelLoaded and newsOrgLevelsDistributionMode before org levels are shown.
        initSettings();
        initNewsSettings();
        initUserLevel();

        questionnaireBtn = v.findViewById(R.id.questionnaire_btn);
        initQuestionaire();

        mPostTemplateSpinner =  v.findViewById(R.id.post_template);
        mPostTemplateSpinner.setOnItemSelectedListener(mPostTemplateListener);
        templateTitle = v.findViewById(R.id.template_title);

        // Hashtag and user lists load independently. Each completion calls setPostTags again, so
        // the tags of the post are applied once both are present.
        initNewsTags();
        initUsers();
        initPostAttachmentPermissions();
        initCameraAttachmentPermissions();
        initPostTemplates();

        pickPhotoView =  v.findViewById(R.id.pick_photo);
        pickPhotoView.setOnClickListener(mPhotoPickListener);
        cameraPhotoView =  v.findViewById(R.id.camera);
        cameraPhotoView.setOnClickListener(mCameraPhotoListener);

        RecyclerView attachmentList = (RecyclerView) v.findViewById(R.id.attachment_list);
        attachmentList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The adapter reports removals back to this fragment through onRemoveItem.
        mEditAttachmentAdapter = new AttachmentAdapter(this);
        attachmentList.setAdapter(mEditAttachmentAdapter);

        showUserInfo();

        // The post's text and attachments are shown on every creation. The tag chips are set up
        // here only on a fresh start; otherwise the later tag and user loads call setPostTags.
        Bundle args = getArguments();
        if (args != null) {
            mPostKey = args.getString(EXTRA_POST_KEY);
            mSearchKey = args.getString(EXTRA_SEARCH_KEY);
            mPost = args.getParcelable(EXTRA_POST);

            showPostToEdit();

            if (savedInstanceState == null) {
                setPostTags();
            }
        }

        // Reconnects to an edit that is still running, for example after the view was recreated,
        // so the progress dialog and completion handling come back.
        if (mPostManager.isPostEditInProgress()) {
            mPostManager.registerPostEditListener(mPostEditListener);
            showProgress();
        }

        // date picker init
        datePicker = v.findViewById(R.id.date_chooser_edit);
        dateTextView = v.findViewById(R.id.datePicker_edit);

        // Only posts of type "quest" show the date chooser, pre-filled with the stored action date
        // in short form.
        if (mPost.type !=null && mPost.type.equals("quest")) {
            dateTextView.setText(PostDateFormatter.convertFullDateFormatToShortFormat(mPost.dateActionQuest));
            datePicker.setOnClickListener(mDatePickerViewListener);
            datePicker.setVisibility(View.VISIBLE);
        } else {
            datePicker.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Applies the saved state after onCreateView has already filled the views from the arguments.
     * Any value restored here overrides what the async loads would otherwise derive from the post.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && mEditAttachmentAdapter != null) {
            if (savedInstanceState.containsKey(BUNDLE_KEY_ATTACHMENT)) {
                ArrayList<Attachment> attachments =
                        savedInstanceState.getParcelableArrayList(BUNDLE_KEY_ATTACHMENT);
                // showPostToEdit already added the post's original attachments in onCreateView.
                // Clearing first keeps the saved list from being appended to them, which would
                // double every item.
                if (mEditAttachmentAdapter.getAttachments() != null) {
                    mEditAttachmentAdapter.getAttachments().clear();
                }
                mEditAttachmentAdapter.addItems(attachments);
            }

            if (savedInstanceState.containsKey(BUNDLE_KEY_NEW_ATTACHMENT)) {
                mNewAttachments = savedInstanceState.getParcelableArrayList(BUNDLE_KEY_NEW_ATTACHMENT);
            }

            if (savedInstanceState.containsKey(BUNDLE_KEY_SELECTED_ACTIVITY_TYPES)) {
                mSelectedActivityTypes = savedInstanceState.getStringArrayList(BUNDLE_KEY_SELECTED_ACTIVITY_TYPES);
            }

            // A non-null restored array makes initSelectedActivityTypesItems keep it instead of
            // rebuilding the selection from the post.
            if (savedInstanceState.containsKey(BUNDLE_KEY_SELECTED_ITEMS)) {
                mSelectedActivityTypesItems = savedInstanceState.getBooleanArray(BUNDLE_KEY_SELECTED_ITEMS);
            }

            if (savedInstanceState.containsKey(BUNDLE_KEY_ORG_LEVEL_POSITION)) {
                mOrgLevelPosition = savedInstanceState.getInt(BUNDLE_KEY_ORG_LEVEL_POSITION);
            }

            if (savedInstanceState.containsKey(BUNDLE_KEY_PRIORITY_POSITION)) {
                mPriorityPosition = savedInstanceState.getInt(BUNDLE_KEY_PRIORITY_POSITION);
            }

            if (savedInstanceState.containsKey(BUNDLE_KEY_HASH_TAGS)) {
                mNewsTagsValue = savedInstanceState.getStringArrayList(BUNDLE_KEY_HASH_TAGS);
            }

            // Keeps the current value when the key is absent, so a pending camera capture still
            // finds its file after recreation.
            currentPhotoPath = savedInstanceState.getString(BUNDLE_KEY_CURRENT_PHOTO_PATH, currentPhotoPath);

            // A dialog recreated by the child fragment manager comes back without its listener. It
            // has to be reattached here, or a confirmed selection would never reach
            // onFinishDialog.
            MultiSelectDialog dialog = (MultiSelectDialog) getChildFragmentManager().
                    findFragmentByTag("ActivityTypeDialog");
            if (dialog != null) {
                dialog.setMultiSelectDialogListener(this);
            }
        }
    }

    /**
     * Empty lists are not written. On restore their fields therefore stay as they were and get
     * rebuilt from the post or by later actions.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mEditAttachmentAdapter.getAttachments() != null &&
                !mEditAttachmentAdapter.getAttachments().isEmpty()) {
            outState.putParcelableArrayList(BUNDLE_KEY_ATTACHMENT, mEditAttachmentAdapter.getAttachments());
        }

        if (mNewAttachments != null &&
                !mNewAttachments.isEmpty()) {
            outState.putParcelableArrayList(BUNDLE_KEY_NEW_ATTACHMENT, mNewAttachments);
        }

        if (mSelectedActivityTypes != null && !mSelectedActivityTypes.isEmpty()) {
            outState.putStringArrayList(BUNDLE_KEY_SELECTED_ACTIVITY_TYPES, mSelectedActivityTypes);
        }

        if (mSelectedActivityTypesItems != null) {
            outState.putBooleanArray(BUNDLE_KEY_SELECTED_ITEMS, mSelectedActivityTypesItems);
        }

        if (mNewsTagsValue != null && !mNewsTagsValue.isEmpty()) {
            outState.putStringArrayList(BUNDLE_KEY_HASH_TAGS, mNewsTagsValue);
        }

        // getSelectedItemPosition returns -1 when the spinner has no items yet. That equals the
        // "not restored" marker, so an early rotation falls back to the post's values.
        outState.putInt(BUNDLE_KEY_ORG_LEVEL_POSITION, mOrgLevelSpinner.getSelectedItemPosition());
        outState.putInt(BUNDLE_KEY_PRIORITY_POSITION, mPrioritySpinner.getSelectedItemPosition());
        outState.putString(BUNDLE_KEY_CURRENT_PHOTO_PATH, currentPhotoPath);
    }

    /**
     * Rebuilds the suggestion adapter on every change, because the token being typed may switch
     * between '#' and '@'. After each edit it turns URLs, emails, phone numbers and addresses into
     * links.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setPostAdapter();
        }

        @Override
        public void afterTextChanged(Editable s) {
            Linkify.addLinks(s, Linkify.ALL);
        }
    };

    /**
     * Treats the template spinner as an insert action rather than a lasting choice. Picking a
     * template inserts its text at the cursor and resets the spinner to the first entry, so the
     * same template can be picked again. Resetting fires this listener again. An empty value then
     * only resets to 0 and returns, which stops the loop. Example: text "Hello" with the cursor at
     * 5 and template " world" gives "Hello world" with the cursor at 11.
     */
    private AdapterView.OnItemSelectedListener mPostTemplateListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String template = ((PostTemplate)parent.getSelectedItem()).value;
            if (template.isEmpty()) {
                parent.setSelection(0);
                return;
            }
            int cursorPosition = mPostMessage.getSelectionStart();
            Editable text = mPostMessage.getText();
            text.insert(cursorPosition, template);
            mPostMessage.setText(text);
            mPostMessage.setSelection(cursorPosition + template.length());
            parent.setSelection(0);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Picks the suggestion source from the first character of the current token. If neither list
     * has loaded, or the token starts with something else, the previous adapter (possibly null) is
     * set again.
     */
    private void setPostAdapter() {
        if (mPostMessage.getStartChar() == '#') {
            if (mNewsTagsValue != null) {
                mPostAdapter = new UserHashTagAdapter(getContext(), mNewsTagsValue);
            }
        } else if (mPostMessage.getStartChar() == '@') {
            if (mUserTagsValue != null) {
                mPostAdapter = new UserHashTagAdapter(getContext(), mUserTagsValue);
            }
        }
        mPostMessage.setAdapter(mPostAdapter);
    }

    /**
     * Reads the NEWS_PHOTO permission level for the current user. The gallery button is always
     * shown; only ADMIN or FULL_ACCESS, or no entry at all, leave it clickable. VIEW_ONLY and
     * ACCESS_DENIED keep it visible but disabled.
     */
    private void initPostAttachmentPermissions() {
        mPostManager
                .getPermissionRef(mLoginManager.getPublicId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    if (dataSnapshot.hasChild("NEWS_PHOTO")) {
                        Long value = (Long) dataSnapshot.child("NEWS_PHOTO").getValue();
                        PermissionLevel level = PermissionLevel.fromId(value);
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
                        enablePhotoAttachment(true, true);
                    }
                } else {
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
     * Unlike the gallery button, the camera button is hidden entirely when the user has no
     * NEWS_CAMERA entry. When an entry exists, the button is shown and only enabled for ADMIN or
     * FULL_ACCESS.
     */
    private void initCameraAttachmentPermissions() {
        mPostManager
                .getPermissionRef(mLoginManager.getPublicId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            if (dataSnapshot.hasChild("NEWS_CAMERA")) {
                                Long value = (Long) dataSnapshot.child("NEWS_CAMERA").getValue();
                                PermissionLevel level = PermissionLevel.fromId(value);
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
                                enableCameraPhotoAttachment(false, false);
                            }
                        } else {
                            enableCameraPhotoAttachment(false, false);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "initCameraAttachmentPermissions onCancelled: " + databaseError);
                    }
                });
    }

    public void enableCameraPhotoAttachment(boolean isVisible, boolean isEnabled) {
        cameraPhotoView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        cameraPhotoView.setEnabled(isEnabled);
    }

    private void enablePhotoAttachment(boolean isVisible, boolean isEnabled) {
        pickPhotoView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        pickPhotoView.setEnabled(isEnabled);
    }

    /**
     * Loads the news settings node. The distribution mode defaults to "0" and each feature flag is
     * true only for the string "1". Afterwards it unhides the filter groups that are not disabled
     * and starts loading activity types and priorities. Org levels are loaded here only when the
     * user-level read has already finished.
     */
    private void initSettings() {
        mPostManager
                .getSettingsRef()
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Returning here leaves newsOrgLevelsDistributionMode null. initUserLevel
                        // then does not show org levels either.
                        if (isFragmentDetached()) {
                            return;
                        }
                        Object value = dataSnapshot.getValue();
                        newsOrgLevelsDistributionMode = "0";
                        if (value != null) {
                            try {
                                if (dataSnapshot.hasChild("NewsOrgLevelsDistributionMode")) {
                                    newsOrgLevelsDistributionMode = String.valueOf(dataSnapshot.child("NewsOrgLevelsDistributionMode").getValue());
                                }
                                // A flag stored as a non-string stops this inner block at that
                                // flag. Flags read before it keep their new values, and later ones
                                // keep their defaults.
                                try {
                                    if (dataSnapshot.hasChild("FB_IsDisabledNewsPostWithoutHashTag")) {
                                        isDisabledNewsPostWithoutHashTag = "1".equals((String) dataSnapshot.child("FB_IsDisabledNewsPostWithoutHashTag").getValue());
                                    }
                                    if (dataSnapshot.hasChild("FB_IsDisabledNewsActivityTypeFilter")) {
                                        isDisabledNewsActivityTypeFilter = "1".equals((String) dataSnapshot.child("FB_IsDisabledNewsActivityTypeFilter").getValue());
                                    }
                                    if (dataSnapshot.hasChild("FB_IsDisabledNewsOrgLevelFilter")) {
                                        isDisabledNewsOrgLevelFilter = "1".equals((String) dataSnapshot.child("FB_IsDisabledNewsOrgLevelFilter").getValue());
                                    }
                                    if (dataSnapshot.hasChild("FB_IsDisabledNewsOrgTreeFilter")) {
                                        isDisabledNewsOrgTreeFilter = "1".equals((String) dataSnapshot.child("FB_IsDisabledNewsOrgTreeFilter").getValue());
                                    }
                                    if (dataSnapshot.hasChild("FB_IsDisabledNewsPriorityFilter")) {
                                        isDisabledNewsPriorityFilter = "1".equals((String) dataSnapshot.child("FB_IsDisabledNewsPriorityFilter").getValue());
                                    }
                                } catch (ClassCastException cce) {
                                    cce.printStackTrace();
                                    Log.d(TAG, cce.getMessage());
                                }
                            } catch (ClassCastException cce) {
                                cce.printStackTrace();
                                Log.d(TAG, cce.getMessage());
                            }
                        }
                        // This only ever makes a group visible; it never hides one.
                        if (!isDisabledNewsActivityTypeFilter) {
                            mActivityTypeChannelFilterGroup.setVisibility(View.VISIBLE);
                        }
                        if (!isDisabledNewsOrgLevelFilter) {
                            mOrgLevelFilterGroup.setVisibility(View.VISIBLE);
                        }
                        if (!isDisabledNewsPriorityFilter) {
                            mPriorotyFilterGroup.setVisibility(View.VISIBLE);
                        }
                        // The spinners are filled only after the settings load, because
                        // the filtering depends on newsOrgLevelsDistributionMode; the org levels
                        // also wait for the user level read.
                        if (isUserLevelLoaded) {
                            showOrgLevelsSpinnerContent();
                        }
                        initActivityTypes();
                        initPriorities();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "initCameraAttachmentPermissions onCancelled: " + databaseError);
                    }
                });
    }

    /**
     * Reads all org levels, filters them by the distribution mode, and fills the spinner. The
     * starting selection is the restored position, the post's first org level, or 0.
     */
    private void showOrgLevelsSpinnerContent() {
        mPostManager.getOrgLevelsRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    List<OrgLevel> orgLevels = new ArrayList<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        OrgLevel orgLevel = snapshot.getValue(OrgLevel.class);
                        orgLevels.add(orgLevel);
                    }

                    List<OrgLevel> filteredLevels = filterOrgLevels(orgLevels);
                    OrgLevelAdapter adapter = new OrgLevelAdapter(getActivity(),
                            android.R.layout.simple_spinner_item, filteredLevels);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mOrgLevelSpinner.setAdapter(adapter);
                    int position = getOrgLevelSelectedPosition(filteredLevels);
                    mOrgLevelSpinner.setSelection(position);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "showOrgLevelsSpinnerContent onCancelled: " + databaseError);
            }
        });
    }

    /**
     * Returns the org levels the user may post to, based on newsOrgLevelsDistributionMode and
     * userLevel. Ids are compared as strings, so "10" sorts before "9". Example with ids "1", "2",
     * "3" and userLevel "2": mode "1" gives "1" and "3", mode "2" gives only "3", mode "3" gives
     * only "2". Any other mode returns the full list.
     */
    private List<OrgLevel> filterOrgLevels(List<OrgLevel> levels) {
        List<OrgLevel> filteredLevels = new ArrayList<>();
        switch (newsOrgLevelsDistributionMode) {
            default:
            case "0":
                return levels;
            // All Org Levels except User Org Level
            case "1":
                for (OrgLevel level : levels) {
                    // userLevel is filled in by a separate asynchronous read that finishes before
                    // this runs; if the user has no level it is null, and this comparison never
                    // matches it.
                    if (!level.id.equals(userLevel)) {
                        filteredLevels.add(level);
                    }
                }
                return filteredLevels;
            // Only the first level whose id sorts after the user org level
            case "2":
                for (OrgLevel level : levels) {
                    if (userLevel != null && level.id.compareTo(userLevel) > 0) {
                        filteredLevels.add(level);
                        break;
                    }
                }
                return filteredLevels;
            // Only the first level whose id is the user org level or sorts after it
            case "3":
                for (OrgLevel level : levels) {
                    if (userLevel != null && level.id.compareTo(userLevel)>=0) {
                        filteredLevels.add(level);
                        break;
                    }
                }
                return filteredLevels;
        }
    }

    /**
     * Reads the user's org level. The flag is set even when the user has no level, so the spinner
     * is still filled. It then fills the spinner only if the settings read has already set the
     * distribution mode.
     */
    private void initUserLevel() {
        mPostManager
                .getUserOrgLevelRef(mLoginManager.getPublicId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            userLevel = dataSnapshot.getValue().toString();
                        }
                        isUserLevelLoaded = true;
                        if (newsOrgLevelsDistributionMode != null && !isFragmentDetached()) {
                            showOrgLevelsSpinnerContent();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "onCancelled: " + databaseError);
                    }
                });
    }

    /**
     * A restored position wins. Otherwise it matches the post's first org level id against the
     * filtered list. If an id appeared twice, the last match would win. With no match, or an empty
     * list, position 0 is used.
     */
    private int getOrgLevelSelectedPosition(List<OrgLevel> levels) {
        int position = 0;
        if (mOrgLevelPosition != -1) {
            position = mOrgLevelPosition;
        } else {
            if (mPost.orgLevels != null && !mPost.orgLevels.isEmpty()) {
                // only the first org level of the post is used
                int index = 0;
                for (OrgLevel level : levels) {
                    if (level.id.equals(mPost.orgLevels.get(0))) {
                        position = index;
                    }
                    index++;
                }
            } else {
                int index = 0;
                for (OrgLevel level : levels) {
                    if (level.id.equals(defaultNewsOrgLevelStr)) {
                        position = index;
                    }
                    index++;
                }
            }
        }

        return position;
    }

    /**
     * Loads all activity types and builds both selection structures, unless they were restored. It
     * then gives them to the multi-spinner, whose click opens the selection dialog. The dialog can
     * only open after this, so mActivityTypes and mSelectedActivityTypes are set by then.
     */
    private void initActivityTypes() {
        mPostManager.getActivityTypesRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (isFragmentDetached()) {
                    return;
                }
                if (dataSnapshot.getValue() != null) {
                    mActivityTypes = new ArrayList<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        ActivityType activityType = snapshot.getValue(ActivityType.class);
                        mActivityTypes.add(activityType);
                    }

                    initSelectedActivityTypesItems(dataSnapshot, mActivityTypes);
                    initSelectedActivityTypes(mActivityTypes);

                    mActivityTypeSpinner.setItems(mActivityTypes, mSelectedActivityTypesItems, new MultiSpinner.MultiSpinnerListener() {
                        @Override
                        public void onSpinnerClick() {
                            KeyboardUtils.hideSoftKeyboard(getActivity());
                            showMultiSelectDialog();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "initActivityTypes onCancelled: " + databaseError);
            }
        });
    }

    /**
     * Two independent flags, each true only when its node's value prints as "1". Missing nodes
     * leave the fields at false.
     */
    private void initNewsSettings() {
        mPostManager.getNewsLevelUnderRef()
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            disablePostOnUnderLevels = dataSnapshot.getValue().toString().equals("1");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "onCancelled: " + databaseError);
                    }
                });

        mPostManager.getNewsAllLevelsRef()
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            enablePostOnAllLevelsExceptOwn = dataSnapshot.getValue().toString().equals("1");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "onCancelled: " + databaseError);
                    }
                });

    }

    /**
     * Hashtag suggestions come from the news tags node. Nothing is set when the node is empty, so
     * '#' suggestions stay unavailable.
     */
    private void initNewsTags() {
        mPostManager.getNewsTagsRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    List<NewsTag> newsTags = new ArrayList<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        NewsTag newsTag = snapshot.getValue(NewsTag.class);
                        newsTags.add(newsTag);
                    }
                    showNewsTags(newsTags);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "initNewsTags onCancelled: " + databaseError);
            }
        });
    }

    /**
     * Values are trimmed before use as suggestions. setPostTags runs again because it returns
     * early until this list exists.
     */
    private void showNewsTags(List<NewsTag> newsTagList) {
        mNewsTagsValue = new ArrayList<>();
        for (int i = 0; i < newsTagList.size(); i++) {
            mNewsTagsValue.add(newsTagList.get(i).value.trim());
        }
        setPostAdapter();


        setPostTags();
    }

    /**
     * Loads users as '@' suggestions. Null entries and inactive users are skipped.
     */
    private void initUsers() {
        mPostManager.getUsersRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (isFragmentDetached()) {
                    return;
                }
                if (dataSnapshot.getValue() != null) {
                    List<User> users = new ArrayList<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        User user = snapshot.getValue(User.class);
                        if (user == null || user.isInactive) continue;

                        users.add(user);
                    }
                    Log.d(TAG, "initUsers = " + users.size());
                    showUsers(users);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "initNewsTags onCancelled: " + databaseError);
            }
        });
    }

    /**
     * Full names are the tag text. setPostTags is retried now that the user list exists.
     */
    private void showUsers(List<User> users) {
        mUserTagsValue = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            mUserTagsValue.add(users.get(i).fullName.trim());
        }
        setPostAdapter();


        setPostTags();
    }

    /**
     * Fills the priority spinner from the priorities node and selects the restored position or the
     * post's priority.
     */
    private void initPriorities() {
        mPostManager.getPrioritiesRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (isFragmentDetached()) {
                    return;
                }
                if (dataSnapshot.getValue() != null) {
                    List<Priority> priorities = new ArrayList<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Priority priority = snapshot.getValue(Priority.class);
                        priorities.add(priority);
                    }

                    PriorityAdapter adapter = new PriorityAdapter(getActivity(),
                            android.R.layout.simple_spinner_item, priorities);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mPrioritySpinner.setAdapter(adapter);
                    int position = getPrioritySelectedPosition(priorities);
                    mPrioritySpinner.setSelection(position);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "initPriorities onCancelled: " + databaseError);
            }
        });
    }

    /**
     * A restored position wins. Otherwise it returns the index of the priority whose id equals the
     * post's priority, skipping null entries. It defaults to 0 when nothing matches.
     */
    private int getPrioritySelectedPosition(List<Priority> priorities) {
        int position = 0;
        if (mPriorityPosition != -1) {
            position = mPriorityPosition;
        } else {
            int index = 0;
            for (Priority priority : priorities) {
                if (priority != null && priority.id.equals(mPost.priority)) {
                    position = index;
                }
                index++;
            }
        }

        return position;
    }

    /**
     * Called by the dialog instead of onFinishDialog when fewer than MIN_SELECTED_ACTIVITY_TYPES
     * were chosen. The previous selection stays in place.
     */
    @Override
    public void minCountNotSelected() {
        Toast.makeText(getContext(), R.string.error_post_activity_type_empty, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the confirmed array and rebuilds the id list, skipping index 0 ("All"). Example:
     * [true, true, false, true] with three types yields the ids of types 0 and 2. The "All" flag
     * itself adds nothing, because the individual flags already carry the choice.
     */
    @Override
    public void onFinishDialog(boolean[] selectedItems) {
        mActivityTypeSpinner.setSelected(selectedItems);
        this.mSelectedActivityTypesItems = selectedItems;
        mSelectedActivityTypes.clear();
        for (int i = 1; i < selectedItems.length; i++) {
            if (selectedItems[i]) {
                mSelectedActivityTypes.add(mActivityTypes.get(i - 1).id);
            }
        }
    }

    /**
     * Passes a copy of the selection, so unconfirmed changes in the dialog never touch the field.
     * The tag must match the lookup in onActivityCreated that reattaches the listener after
     * recreation.
     */
    private void showMultiSelectDialog() {
        FragmentManager fm = getChildFragmentManager();
        MultiSelectDialog multiSelectDialog = MultiSelectDialog.newInstance(getDisplayValues(),
                mSelectedActivityTypesItems.clone(), MIN_SELECTED_ACTIVITY_TYPES);
        multiSelectDialog.show(fm, "ActivityTypeDialog");
        multiSelectDialog.setMultiSelectDialogListener(this);
    }

    /**
     * The "All" label comes first so that display index i lines up with selection index i. Type
     * values fill indexes 1 to n.
     */
    private ArrayList<String> getDisplayValues() {
        ArrayList<String> displayValues = new ArrayList<>();
        displayValues.add(getString(R.string.activity_type_all));
        for (int i = 0; i < mActivityTypes.size(); i++) {
            displayValues.add(mActivityTypes.get(i).value);
        }
        return displayValues;
    }

    /**
     * Builds the selection array once, sized to the child count plus one for "All". A post without
     * activity types starts with every type selected. A post with types selects only the matching
     * ids. "All" is ticked when every type is selected. Example: three types where the post lists
     * types 0 and 2 gives [false, true, false, true]. With zero types the array is [true].
     */
    private void initSelectedActivityTypesItems(DataSnapshot dataSnapshot, List<ActivityType> activityTypes) {
        if (mSelectedActivityTypesItems == null) {
            mSelectedActivityTypesItems = new boolean[(int) dataSnapshot.getChildrenCount() + 1];
            if (mPost.activityTypes != null) {
                for (int i = 0; i < mPost.activityTypes.size(); i++) {
                    for (int j = 0; j < activityTypes.size(); j++) {
                        if (activityTypes.get(j).id.equals(mPost.activityTypes.get(i))) {
                            mSelectedActivityTypesItems[j + 1] = true;
                        }
                    }
                }
            } else {
                for (int i = 0; i < activityTypes.size(); i++) {
                    mSelectedActivityTypesItems[i + 1] = true;
                }
            }

            if (isInitialAllSelected(mSelectedActivityTypesItems)) {
                mSelectedActivityTypesItems[0] = true;
            }
        }
    }

    /**
     * Checks only the type entries, ignoring index 0. An array of length 1 therefore counts as all
     * selected.
     */
    private boolean isInitialAllSelected(boolean[] selectItems) {
        for (int i = 1; i < selectItems.length; i++) {
            if (!selectItems[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Mirrors initSelectedActivityTypesItems for the id list, in the order of the post's own list.
     * Ids the post lists but that no longer exist are dropped. An id listed twice in the post
     * would be added twice.
     */
    private void initSelectedActivityTypes(List<ActivityType> activityTypes) {
        if (mSelectedActivityTypes == null) {
            mSelectedActivityTypes = new ArrayList<>();
            if (mPost.activityTypes != null) {
                for (int i = 0; i < mPost.activityTypes.size(); i++) {
                    for (int j = 0; j < activityTypes.size(); j++) {
                        if (activityTypes.get(j).id.equals(mPost.activityTypes.get(i))) {
                            mSelectedActivityTypes.add(activityTypes.get(j).id);
                        }
                    }
                }
            } else {
                for (int i = 0; i < activityTypes.size(); i++) {
                    mSelectedActivityTypes.add(activityTypes.get(i).id);
                }
            }
        }
    }

    /**
     * Disables the post action before submitting, so a second tap cannot send a duplicate edit.
     * editPost and the failure callback re-enable it.
     */
    private Toolbar.OnMenuItemClickListener mMenuItemClickListener
            = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.post) {
                if (canPostMessage()) {
                    item.setEnabled(false);
                    editPost();
                }
                return true;
            }

            return false;
        }
    };

    /**
     * Shows the current user's avatar and name. Glide falls back to the generic account icon when
     * the avatar cannot be loaded.
     */
    private void showUserInfo() {
        mPostManager
                .getAuthorRef(mLoginManager.getPublicId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (isFragmentDetached()) {
                            return;
                        }
                        User user = dataSnapshot.getValue(User.class);
                        if (user != null) {
                            Glide.with(mAvatarView.getContext())
                                    .load(user.avatarUrl)
                                    .error(R.drawable.ic_action_account_circle_40)
                                    .centerCrop()
                                    .into(mAvatarView);

                            mUserNameView.setText(user.fullName);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "showUserInfo onCancelled: " + databaseError);
                    }
                });
    }

    /**
     * Shows the template picker only when NEWS_TEMPLATES equals 1. A missing entry or another
     * value hides it, and so does a value that is not a Long, because the catch leaves enabled
     * false. Templates are only fetched when enabled.
     */
    private void initPostTemplates() {
        mPostManager
                .getPermissionRef(mLoginManager.getPublicId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            if (dataSnapshot.hasChild("NEWS_TEMPLATES")) {
                                boolean enabled = false;
                                try {
                                    Long value = (Long) dataSnapshot.child("NEWS_TEMPLATES").getValue();
                                    enabled = (value == 1 ? true : false);
                                } catch (ClassCastException cce) {
                                    cce.printStackTrace();
                                    Log.d(TAG, cce.getMessage());
                                }
                                enablePostTemplates(enabled, enabled);

                                if (enabled) {
                                    showPostTemplate();
                                }
                            } else {
                                enablePostTemplates(false, false);
                            }
                        } else {
                            enablePostTemplates(false, false);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "initCameraAttachmentPermissions onCancelled: " + databaseError);
                    }
                });
    }

    /**
     * Loads all templates and hands them to the spinner. An empty node leaves the spinner without
     * an adapter.
     */
    private void showPostTemplate() {
        mPostManager
                .getPostTemplatesRef()
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            List<PostTemplate> templates = new ArrayList<>();
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                PostTemplate postTemplate = snapshot.getValue(PostTemplate.class);
                                templates.add(postTemplate);
                            }
                            showPostTemplates(templates);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "initUserInfo onCancelled: " + databaseError);
                    }
                });
    }

    public void enablePostTemplates(boolean isVisible, boolean isEnabled) {
        mPostTemplateSpinner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mPostTemplateSpinner.setEnabled(isEnabled);
        templateTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        templateTitle.setEnabled(isEnabled);
    }

    /**
     * Selects index 0, the entry the template listener resets to after each insert. Selecting it
     * triggers the listener, which then only needs an empty value to do nothing.
     */
    public void showPostTemplates(List<PostTemplate> postTemplates) {

        PostTemplateAdapter adapter = new PostTemplateAdapter(getActivity(),
            android.R.layout.simple_spinner_item, postTemplates);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPostTemplateSpinner.setAdapter(adapter);
        mPostTemplateSpinner.setSelection(0);
    }

    /**
     * Puts the post's text in the field with the cursor at its end, and shows the attachments it
     * already has. Each stored entry is wrapped as an Attachment, and onRemoveItem later matches
     * these by path.
     */
    private void showPostToEdit() {
        mPostMessage.setText(mPost.description);
        mPostMessage.setSelection(mPostMessage.getText().length());

        if (mPost.attachments != null && !mPost.attachments.isEmpty()) {
            List<Attachment> attachments = new ArrayList<>();

            for (int i = 0; i < mPost.attachments.size(); i++) {
                attachments.add(new Attachment(mPost.attachments.get(i)));
            }

            mEditAttachmentAdapter.addItems(attachments);
        }
    }

    /**
     * Turns the post's hashtags and tagged users into chips in the message field. It gives the
     * field the post's tags with their '#' and '@' prefixes. An early return skips everything
     * after it, including the chip pass. The two list loaders and onCreateView all call this, so
     * the full pass happens once both suggestion lists are present.
     */
    private void setPostTags() {
        mPostMessage.setLastString(mPost.description);

        if (mPost.newsTags != null && !mPost.newsTags.isEmpty()) {
            if (mNewsTagsValue == null) {
                return;
            }

            ArrayList<String> tags = new ArrayList<>();
            for (NewsTag newsTag : mPost.newsTags) {
                tags.add("#" + newsTag.value);
            }

            mPostMessage.setNewsTags(tags);
        }

        if (mPost.taggedUsers != null && !mPost.taggedUsers.isEmpty()) {
            if (mUserTagsValue == null) {
                return;
            }
            ArrayList<String> users = new ArrayList<>();
            for (TaggedUser taggedUser : mPost.taggedUsers) {
                users.add("@" + taggedUser.value);
            }

            mPostMessage.setTaggedUsers(users);
        }

        makeTextSpannable();
    }

    /**
     * Defers chip creation to the next layout pass. The listener removes itself, using the method
     * available on the running API level, so each call builds chips only once.
     */
    private void makeTextSpannable() {
        mPostMessage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mPostMessage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mPostMessage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Make hashtags and user tags spannable
                makeHashTagsSpannable();
                makeTaggedUsersSpannable();
            }
        });
    }

    /**
     * Finds every case-insensitive literal occurrence of "#value" in the post's stored
     * description, not the field's current text. Each match is covered with a drawable chip over
     * the same character range. Example: description "Go #Team and #team" with tag "Team" gives
     * chips at 3 to 8 and 13 to 18.
     */
    private void makeHashTagsSpannable() {
        List<NewsTag> newsTags = mPost.newsTags;
        String hashtagString =  mPost.description;

        if (newsTags == null || newsTags.isEmpty()) {
            return;
        }

        for (NewsTag newsTag : newsTags) {
               Pattern p = Pattern.compile(Pattern.quote("#" + newsTag.value), Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(hashtagString);
                while (m.find()) {
                    String found = m.group();
                    //Create new custom TextView with the tag string
                    TextView txtHash = mPostMessage.createTextView(found);
                    //Create drawable by view
                    Drawable drawable = mPostMessage.convertViewToDrawable(txtHash);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    TagSpan tagSpan = new TagSpan(drawable, found);
                    mPostMessage.addTagSpan(ssb, tagSpan, m.start(), m.end());
                }
        }

    }

    private void makeTaggedUsersSpannable() {
        List<TaggedUser> taggedUsers = mPost.taggedUsers;
        String usersString =  mPost.description;

        if (taggedUsers == null || taggedUsers.isEmpty()) {
            return;
        }

        for (TaggedUser taggedUser : taggedUsers) {
            Pattern p = Pattern.compile(Pattern.quote("@" + taggedUser.value), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(usersString);
            while (m.find()) {
                String found = m.group();
                //Create new custom TextView with the tag string
                TextView txtHash = mPostMessage.createTextView(found);
                //Create drawable by view
                Drawable drawable = mPostMessage.convertViewToDrawable(txtHash);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                TagSpan tagSpan = new TagSpan(drawable, found);
                mPostMessage.addTagSpan(ssb, tagSpan, m.start(), m.end());
            }
        }
    }

    /**
     * Returns the plain text of the field. Spans such as chips and links are not part of the
     * result.
     */
    private String getDescription() {
        Editable description = mPostMessage.getText();
        return description.toString();
    }

    /**
     * The text must not be empty. When the setting requires hashtags, at least one hashtag must be
     * in use. Either failure shows an error on the field and keeps the post action from running.
     */
    private boolean canPostMessage() {
        if (TextUtils.isEmpty(getDescription())) {
            mPostMessage.setError(getString(R.string.error_post_desc_empty));
            return false;
        }

        if (isDisabledNewsPostWithoutHashTag && mPostMessage.getListOfUsedHashTags().size() == 0) {
            showPostMessageNoHashTags();
            return false;
        }

        return true;
    }

    public void showPostMessageNoHashTags() {
        mPostMessage.setError(getString(R.string.error_post_no_hashtag));
    }

    /**
     * Gathers the selections and starts the edit. If the org level or priority spinner is still
     * empty, or activity types have not loaded, it re-enables the post action and does nothing.
     * The listener is registered before the call so the result is not missed. mPost.attachments
     * already reflects removals made in onRemoveItem.
     */
    private void editPost() {
        String authorId = mLoginManager.getPublicId();
        String description = getDescription();
        OrgLevel orgLevel = (OrgLevel) mOrgLevelSpinner.getSelectedItem();
        Priority priority = (Priority) mPrioritySpinner.getSelectedItem();


        if (orgLevel == null || priority == null || mSelectedActivityTypes == null) {
            mToolbar.getMenu().findItem(R.id.post).setEnabled(true);
            return;
        }

        showProgress();

        String selectedPriority = priority.id;
        String dateActionQuest = mPost.dateActionQuest;
        mPostManager.registerPostEditListener(mPostEditListener);
        mPostManager.editPost(mPostKey, mSearchKey, orgLevel, mSelectedActivityTypes, selectedPriority, authorId,
                description, mPost.attachments, mNewAttachments, dateActionQuest);
    }

    private View.OnClickListener mNavigationBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };

    private View.OnClickListener mPhotoPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pickImage();
        }
    };

    private View.OnClickListener mCameraPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openCamera();
        }
    };

    /**
     * Without the storage permission this only requests it and returns. onRequestPermissionsResult
     * calls this again once it is granted.
     */
    private void openCamera() {
        if (hasStoragePermissions()) {
            dispatchTakePictureIntent();
        }
    }

    private boolean hasStoragePermissions() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestStoragePermission();
        }

        return false;
    }

    private void requestStoragePermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSIONS);
    }

    /**
     * Starts an external camera that writes straight to a cache file. That file's content URI is
     * granted for read and write to every activity that can handle the capture intent, because the
     * camera app must be able to write through it. Nothing happens when no camera app exists.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(getContext(),
                        IMAGE_FILE_PROVIDER,
                        photoFile);

                List<ResolveInfo> resolvedIntentActivities = getContext().getPackageManager().
                        queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                    String packageName = resolvedIntentInfo.activityInfo.packageName;
                    getContext().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Creates the target path with a random UUID name and a .jpg extension under images in the
     * external cache, making the folder if needed. The file itself is not created here; the camera
     * app writes it.
     */
    private File createImageFile() {
        // Create an image file name
        String imageFileName = UUID.randomUUID().toString();
        File storageDir = new File(getContext().getExternalCacheDir()
                + File.separator
                + CACHE_DIR_IMAGES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = new File(storageDir + File.separator + imageFileName +  TEMP_IMAGE_FILE_EXTENSION);

        // Remembered for reading the photo in onActivityResult
        currentPhotoPath = image.getAbsolutePath();
        Log.d(TAG, "currentPhotoPath: " + currentPhotoPath);

        return image;
    }

    /**
     * Retries the camera after a grant, which re-checks the permission. A denial or an empty
     * result shows a short notice.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_STORAGE_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(getContext(), R.string.label_no_photo_permission,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the album picker. The chosen images come back in onActivityResult under the "images"
     * extra with request code 2000.
     */
    private void pickImage() {
        Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
        startActivityForResult(intent, 2000);
    }

    /**
     * Handles the album picker and the camera the same way, by wrapping results as Image objects.
     * A camera result only counts if the file at currentPhotoPath exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            handlePickedImages(images);
        }

        // A cancelled capture is ignored even if the camera app already created the file.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            File file = new File(currentPhotoPath);
            if (file.exists()) {
                Image image = new Image(1L, file.getName(), currentPhotoPath, false);
                handlePickedImages(new ArrayList<>(Collections.singletonList(image)));
            }
        }
    }

    /**
     * Adds only as many images as fit under the limit, in the order given, and reports when some
     * were cut off. Example: limit 5 with 3 shown and 4 picked adds the first 2 and shows the
     * limit notice, since 4 > 2. The added items go both to mNewAttachments for upload and to the
     * adapter for display.
     */
    private void handlePickedImages(List<Image> images) {
        if (images != null && !images.isEmpty()) {
            List<Attachment> attachments = new ArrayList<>();
            for (Image image : images) {
                if (attachments.size() < (mImageCountLimit - mEditAttachmentAdapter.getItemCount())) {
                    attachments.add(new Attachment(image.name, image.path));
                }
            }

            checkLimitNotExceeded(images);

            if (mNewAttachments == null) {
                mNewAttachments = new ArrayList<>();
            }
            mNewAttachments.addAll(attachments);
            mEditAttachmentAdapter.addItems(attachments);
        }
    }

    /**
     * Must run before the new items reach the adapter, so it compares against the same count
     * handlePickedImages used.
     */
    private void checkLimitNotExceeded(List<Image> images) {
        boolean limitExceeded = (images.size() > (mImageCountLimit) - mEditAttachmentAdapter.getItemCount());
        if (limitExceeded) {
            showAttachmentCountExceededLimit();
        }
    }

    private void showAttachmentCountExceededLimit() {
        String message = getString(R.string.label_photos_count_limit, mImageCountLimit);
        Snackbar.make(mToolbar, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * A non-cancelable dialog that blocks the screen until the edit listener or onDestroyView
     * dismisses it.
     */
    private void showProgress() {
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getString(R.string.label_post_uploading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Handles the edit result. On success the activity closes. Either way the dialog is dismissed
     * first, even when the fragment is already detached.
     */
    private PostEditListener mPostEditListener = new PostEditListener() {
        @Override
        public void onPostEditSuccess() {
            dismissProgressDialog();
            if (!isFragmentDetached()) {
                getActivity().finish();
            }
        }

        @Override
        public void onPostEditFail() {
            // The progress dialog is dismissed and the post button enabled again on failure.
            dismissProgressDialog();
            if (!isFragmentDetached()) {
                mToolbar.getMenu().findItem(R.id.post).setEnabled(true);
                String message = getString(R.string.err_post_edit_failed);
                Snackbar.make(mToolbar, message, Snackbar.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Clears the field after dismissing, so repeated calls from the callbacks and onDestroyView do
     * nothing.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Async callbacks check this before touching views or the activity, since they can arrive
     * after the fragment was removed.
     */
    private boolean isFragmentDetached() {
        return !isAdded() || getActivity() == null;
    }

    /**
     * The questionnaire button is always hidden and disabled in this editor.
     */
    private void initQuestionaire() {
        questionnaireBtn.setVisibility(View.GONE);
        questionnaireBtn.setEnabled(false);
    }

    /**
     * Removes an existing attachment by path from the post's own list, or otherwise a new
     * attachment from mNewAttachments. editPost sends both lists, so either removal is reflected
     * in the edit.
     */
    @Override
    public void onRemoveItem(Attachment attachment) {
        // remove attachment
        if (mPost.attachments != null && mPost.attachments.contains(attachment.getPath())) {
            mPost.attachments.remove(attachment.getPath());
        } else if (mNewAttachments.contains(attachment)) {
            mNewAttachments.remove(attachment);
        }
    }

    /**
     * Dismisses the dialog so it does not outlive the view's window, and stops edit callbacks into
     * this view. If the edit is still running, the next onCreateView registers again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgressDialog();
        if (mPostManager != null) {
            mPostManager.unregisterPostEditListener();
        }
    }

    /**
     * The Calendar lives in this listener instance, so it keeps the last picked date between
     * clicks. Each click first resets it from the post's stored date when there is one. Picking a
     * date writes the short label and stores it back on mPost in full format, and editPost sends
     * that value. The minimum date is now minus one second, so today can still be chosen but past
     * days cannot.
     */
    private View.OnClickListener mDatePickerViewListener =  new View.OnClickListener() {
        Calendar myCalendar = Calendar.getInstance();

        private void updateLabel() {
            dateTextView.setText(PostDateFormatter.getDateShortFormat(myCalendar.getTime()));
        }

        @Override
        public void onClick(View v) {
            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day_of_month) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, month);
                    myCalendar.set(Calendar.DAY_OF_MONTH, day_of_month);
                    updateLabel();
                    mPost.dateActionQuest = PostDateFormatter.convertShortDateFormatToFullFormat(dateTextView.getText().toString());
                }
            };

            if (!TextUtils.isEmpty(mPost.dateActionQuest)) {
                myCalendar.setTime(PostDateFormatter.getAsDate(mPost.dateActionQuest));
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener,
                    myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            datePickerDialog.show();
        }
    };
}
