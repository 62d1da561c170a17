/*
 * Builds the screen for writing a new post and acts as the View half of a presenter contract.
 * onCreate creates the presenter, and onViewCreated calls onUiReady. The presenter then pushes
 * data through the show* and enable* methods. When the post menu item is tapped, it reads the form
 * back through the getters. The form holds a message field with '#' and '@' autocomplete and
 * emoji, spinners for org level, priority and post template, and a multi-select for activity
 * types. It also holds photo attachments from a gallery picker or the camera, and an optional
 * questionnaire with answer rows and a date. Spinner positions, activity-type selections, tag
 * values, attachments and the pending camera file path survive recreation through the
 * saved-instance bundle.
 */
package com.brinono.ssbs.swegamification.news.ui.post.add;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.news.NewsModule;
import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.config.ResourceConfig;
import com.brinono.ssbs.swegamification.news.model.ActivityType;
import com.brinono.ssbs.swegamification.news.model.Answer;
import com.brinono.ssbs.swegamification.news.model.NewsTag;
import com.brinono.ssbs.swegamification.news.model.OrgLevel;
import com.brinono.ssbs.swegamification.news.model.PostTemplate;
import com.brinono.ssbs.swegamification.news.model.Priority;
import com.brinono.ssbs.swegamification.news.model.User;
import com.brinono.ssbs.swegamification.news.post.Attachment;
import com.brinono.ssbs.swegamification.news.ui.MultiSelectDialog;
import com.brinono.ssbs.swegamification.news.ui.MultiSpinner;
import com.brinono.ssbs.swegamification.news.ui.emoji.actions.EmojiIconActions;
import com.brinono.ssbs.swegamification.news.ui.hashtag.EmojiMultiAutoCompleteTextView;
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
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class NewPostFragment extends Fragment implements NewPostContract.View, MultiSelectDialog.MultiSelectDialogListener {
    private static final String TAG = "NewPostFragment";
    /**
     * Argument key for the search key that newInstance stores, onCreate reads back and
     * getSearchKey hands to the presenter.
     */
    private static final String EXTRA_SEARCH_KEY = "search_key";

    /**
     * Keys shared by onSaveInstanceState and onActivityCreated. Every key except the two spinner
     * positions is written only when it has a value, so each one is checked with containsKey on
     * restore.
     */
    private static final String BUNDLE_KEY_ATTACHMENT = "attachment";
    private static final String BUNDLE_KEY_SELECTED_ACTIVITY_TYPES = "selected_activity_types";
    private static final String BUNDLE_KEY_SELECTED_ITEMS = "selected_items";
    private static final String BUNDLE_KEY_ORG_LEVEL_POSITION = "org_level_position";
    private static final String BUNDLE_KEY_PRIORITY_POSITION = "priority_position";
    private static final String BUNDLE_KEY_HASH_TAGS = "hash_tags";

    /**
     * Keeps the camera output path across recreation, so onActivityResult can still find the file
     * if the fragment was rebuilt while the camera app was in front.
     */
    private static final String BUNDLE_KEY_CAMERA_PHOTO_PATH = "CAMERA_PHOTO_PATH";

    /**
     * Number of columns in the attachment grid set up in onCreateView.
     */
    private static final int ATTACHMENT_COLUMN_COUNT = 2;

    private ResourceConfig mResourceConfig;
    private NewPostContract.Presenter mPresenter;
    private String mSearchKey;
    // views
    private Toolbar mToolbar;
    private ProgressDialog mProgressDialog;

    private View mActivityTypeChannelFilterGroup;
    private View mOrgLevelFilterGroup;
    private View mPriorotyFilterGroup;
    private Spinner mOrgLevelSpinner;
    private Spinner mPrioritySpinner;
    private MultiSpinner mActivityTypeSpinner;
    private ImageView mAvatarView;
    private TextView mUserNameView;
    private EmojiMultiAutoCompleteTextView mPostMessage;

    private AttachmentAdapter mAttachmentAdapter;

    /**
     * Activity types as delivered by the presenter. Position i in this list matches index i + 1 in
     * mSelectedActivityTypesItems.
     */
    private List<ActivityType> mActivityTypes;
    /**
     * Ids of the checked activity types. This is the list getActivityTypes returns to the
     * presenter.
     */
    private ArrayList<String> mSelectedActivityTypes;
    /**
     * One flag per dialog row, so its length is mActivityTypes.size() + 1. Index 0 is the "all"
     * row added by getDisplayValues. With 3 types the array has length 4.
     */
    private boolean[] mSelectedActivityTypesItems;

    /**
     * Suggestion adapter shared by the message field and every answer field. The text watchers
     * replace it whenever the token start character is '#' or '@'.
     */
    private ArrayAdapter<String> mPostAdapter;
    /**
     * Trimmed tag values for '#' suggestions and trimmed user full names for '@' suggestions. Each
     * is null until the presenter calls showNewsTags or showUsers.
     */
    private ArrayList<String> mNewsTagsValue;
    private ArrayList<String> mUserTagsValue;

    /**
     * A value of -1 means no position was restored, so showOrgLevels and showPriorities fall back
     * to the default the presenter passes in.
     */
    private int mOrgLevelPosition = -1;
    private int mPriorityPosition = -1;

    private View pickPhotoView;
    private View cameraPhotoView;

    /**
     * Request codes for the camera intent and the storage permission request. The gallery picker
     * uses the literal 2000 instead.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_STORAGE_PERMISSIONS = 2;

    /**
     * Authority passed to FileProvider.getUriForFile. It has to match a provider registered for
     * the app, or the call cannot build a content URI.
     */
    private static final String IMAGE_FILE_PROVIDER = "com.brinono.ssbs.swegamification.fileprovider.news";
    private static final String CACHE_DIR_IMAGES = "images";
    private static final String TEMP_IMAGE_FILE_EXTENSION = ".jpg";

    /**
     * Post type the fragment reports while the questionnaire is open. The three counts bound the
     * activity-type dialog and the number of answer rows.
     */
    public static final String TYPE_OF_POST_QUESTIONNAIRE = "quest";
    public static final int MIN_SELECTED_ACTIVITY_TYPES = 1;
    public static final int MAX_ANSWERS = 10;
    public static final int MIN_ANSWERS = 2;
    private static final String MY_DATE_FORMAT = "dd/MM/yy";

    /**
     * Null for a plain post. Set to TYPE_OF_POST_QUESTIONNAIRE when the questionnaire opens, and
     * reset to null by its cancel button.
     */
    private String mPostType;

    private View questionnaireBtn;

    private View datePicker;

    private TextView dateTextView;

    private View rootView;

    private ConstraintLayout questionnaireLayoutView;

    /**
     * Answer rows in on-screen order. addAnswer and the remove buttons update this list together
     * with the answers layout, so both stay the same length.
     */
    private LinkedList<AnswersViewHolder> mAnswers = new LinkedList<>();

    private Spinner mPostTemplateSpinner;

    private TextView templateTitle;

    /**
     * Absolute path of the file the camera should write, chosen by createImageFile just before the
     * camera intent is sent.
     */
    private String currentPhotoPath;

    /**
     * Factory that carries the search key in the fragment arguments, so the key is still there
     * after the system recreates the fragment.
     */
    public static NewPostFragment newInstance(String searchKey) {
        Bundle args = new Bundle();
        args.putString(EXTRA_SEARCH_KEY, searchKey);

        NewPostFragment fragment = new NewPostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ArrayList<String> getListOfUsedHashTags(){
        return mPostMessage.getListOfUsedHashTags();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        if(!NewsModule.isInitialized()){
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            getActivity().finish();
        }else{
            mPresenter = new NewPostPresenter(this);
            mResourceConfig = NewsModule.getConfig().getResourceConfig();
            if (getArguments() != null) {
                mSearchKey = getArguments().getString(EXTRA_SEARCH_KEY);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // A null view also means onViewCreated is not called, so mPresenter.onUiReady never runs
        // against a null presenter.
        if (mResourceConfig == null) {
            return null;
        }
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.frg_create_post, null, false);
        mToolbar = rootView.findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(mNavigationBackListener);
        mToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mToolbar.setTitle(R.string.frg_new_post_title);
        // The toolbar colour comes from the module's resource config and is unboxed from an
        // Integer.
        int toolbarColor = (Integer) mResourceConfig.get("toolbarColor");
        mToolbar.setBackgroundColor(toolbarColor);
        mToolbar.inflateMenu(R.menu.new_post);
        mToolbar.setOnMenuItemClickListener(mMenuItemClickListener);

        mAvatarView = rootView.findViewById(R.id.avatar);
        mUserNameView = rootView.findViewById(R.id.user_name);

        ImageView emojiBtn = rootView.findViewById(R.id.emoji_btn);
        mPostMessage = rootView.findViewById(R.id.post_message);
        mPostMessage.addTextChangedListener(mTextWatcher);
        mPostMessage.setTokenizer(new UserTagHashTagTokenizer());
        // mPostAdapter is usually still null here. setPostAdapter installs a real adapter once
        // tags or users arrive or the text changes.
        mPostMessage.setAdapter(mPostAdapter);
        // Wires the emoji button to insert emoji into the message field.
        new EmojiIconActions(getContext(), rootView, mPostMessage, emojiBtn).ShowEmojIcon();

        mOrgLevelFilterGroup = rootView.findViewById(R.id.level_group);
        mActivityTypeChannelFilterGroup = rootView.findViewById(R.id.channel_group);
        mPriorotyFilterGroup = rootView.findViewById(R.id.priorities_group);
        mOrgLevelSpinner = rootView.findViewById(R.id.org_levels);
        mActivityTypeSpinner = rootView.findViewById(R.id.activity_types);
        mPrioritySpinner = rootView.findViewById(R.id.priorities);

        pickPhotoView = rootView.findViewById(R.id.pick_photo);
        pickPhotoView.setOnClickListener(mPhotoPickListener);

        cameraPhotoView = rootView.findViewById(R.id.camera);
        cameraPhotoView.setOnClickListener(mCameraPhotoListener);

        questionnaireLayoutView = rootView.findViewById(R.id.questionnaire_group);
        questionnaireBtn = rootView.findViewById(R.id.questionnaire_btn);
        questionnaireBtn.setOnClickListener(mQuestionnaireViewListener);

        mPostTemplateSpinner = rootView.findViewById(R.id.post_template);
        mPostTemplateSpinner.setOnItemSelectedListener(mPostTemplateListener);
        templateTitle = rootView.findViewById(R.id.template_title);

        RecyclerView recyclerView = rootView.findViewById(R.id.attachment_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), ATTACHMENT_COLUMN_COUNT));
        mAttachmentAdapter = new AttachmentAdapter();
        recyclerView.setAdapter(mAttachmentAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.onUiReady();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BUNDLE_KEY_ATTACHMENT)) {
                ArrayList<Attachment> attachments = savedInstanceState.getParcelableArrayList(BUNDLE_KEY_ATTACHMENT);
                mAttachmentAdapter.addItems(attachments);
            }
            if (savedInstanceState.containsKey(BUNDLE_KEY_SELECTED_ACTIVITY_TYPES)) {
                mSelectedActivityTypes = savedInstanceState.getStringArrayList(BUNDLE_KEY_SELECTED_ACTIVITY_TYPES);
            }
            if (savedInstanceState.containsKey(BUNDLE_KEY_SELECTED_ITEMS)) {
                mSelectedActivityTypesItems = savedInstanceState.getBooleanArray(BUNDLE_KEY_SELECTED_ITEMS);
            }
            if (savedInstanceState.containsKey(BUNDLE_KEY_ORG_LEVEL_POSITION)) {
                mOrgLevelPosition = savedInstanceState.getInt(BUNDLE_KEY_ORG_LEVEL_POSITION);
            }
            if (savedInstanceState.containsKey(BUNDLE_KEY_PRIORITY_POSITION)) {
                mPriorityPosition = savedInstanceState.getInt(BUNDLE_KEY_PRIORITY_POSITION);
            }

            if(savedInstanceState.containsKey(BUNDLE_KEY_HASH_TAGS)){
                mNewsTagsValue = savedInstanceState.getStringArrayList(BUNDLE_KEY_HASH_TAGS);
            }

            if(savedInstanceState.containsKey(BUNDLE_KEY_CAMERA_PHOTO_PATH)){
                currentPhotoPath = savedInstanceState.getString(BUNDLE_KEY_CAMERA_PHOTO_PATH);
            }

            // A dialog that was open is recreated by the child FragmentManager under the same tag
            // it was shown with. Its listener is set again so that onFinishDialog still reaches
            // this fragment.
            MultiSelectDialog fragment = (MultiSelectDialog) getChildFragmentManager().findFragmentByTag("ActivityTypeDialog");
            if (fragment != null) {
                fragment.setMultiSelectDialogListener(NewPostFragment.this);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_KEY_ORG_LEVEL_POSITION, mOrgLevelSpinner.getSelectedItemPosition());
        outState.putInt(BUNDLE_KEY_PRIORITY_POSITION, mPrioritySpinner.getSelectedItemPosition());
        if (mAttachmentAdapter.getAttachments() != null && !mAttachmentAdapter.getAttachments().isEmpty()) {
            outState.putParcelableArrayList(BUNDLE_KEY_ATTACHMENT, mAttachmentAdapter.getAttachments());
        }
        if(mSelectedActivityTypes != null && !mSelectedActivityTypes.isEmpty()) {
            outState.putStringArrayList(BUNDLE_KEY_SELECTED_ACTIVITY_TYPES, mSelectedActivityTypes);
        }
        if(mSelectedActivityTypesItems != null) {
            outState.putBooleanArray(BUNDLE_KEY_SELECTED_ITEMS, mSelectedActivityTypesItems);
        }
        if(mNewsTagsValue != null && !mNewsTagsValue.isEmpty()){
            outState.putStringArrayList(BUNDLE_KEY_HASH_TAGS, mNewsTagsValue);
        }
        if(currentPhotoPath != null) {
            outState.putString(BUNDLE_KEY_CAMERA_PHOTO_PATH, currentPhotoPath);
        }
    }

    /**
     * On every edit, checks whether the word being typed starts with '#' or '@' so the suggestion
     * list matches. After the edit, turns URLs, emails and similar text into links.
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
     * Chooses tag suggestions for '#' and user-name suggestions for '@'. For any other start
     * character, the adapter already in mPostAdapter is set again unchanged. Either list can still
     * be null if the presenter has not delivered it yet.
     */
    private void setPostAdapter() {
        if (mPostMessage.getStartChar() == '#') {
            mPostAdapter = new UserHashTagAdapter(getContext(), mNewsTagsValue);
        } else if (mPostMessage.getStartChar() == '@') {
            mPostAdapter = new UserHashTagAdapter(getContext(), mUserTagsValue);
        }
        mPostMessage.setAdapter(mPostAdapter);
    }


    // api implementations
    @Override
    public void enablePostCreation(boolean enabled) {
        // The menu item is looked up on each call and skipped when it is absent from the inflated
        // menu.
        MenuItem postItem = mToolbar.getMenu().findItem(R.id.post);
        if(postItem != null){
            postItem.setEnabled(enabled);
        }
    }

    @Override
    public void showOrgLevels(List<OrgLevel> orgLevels, int orgLevelPosition) {
        OrgLevelAdapter orgLevelAdapter = new OrgLevelAdapter(getActivity(), android.R.layout.simple_spinner_item, orgLevels);
        orgLevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mOrgLevelSpinner.setAdapter(orgLevelAdapter);
        if(mOrgLevelPosition != -1){
            mOrgLevelSpinner.setSelection(mOrgLevelPosition);
        }else{
            mOrgLevelSpinner.setSelection(orgLevelPosition);
        }
    }

    @Override
    public void showPostTemplates(List<PostTemplate> postTemplates) {
        PostTemplateAdapter postTemplateAdapter = new PostTemplateAdapter(getActivity(), android.R.layout.simple_spinner_item, postTemplates);
        postTemplateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPostTemplateSpinner.setAdapter(postTemplateAdapter);
        // Resets to the first template. The template listener also returns the spinner here after
        // every pick, so choosing the same template twice still fires a selection.
        mPostTemplateSpinner.setSelection(0);
    }

    @Override
    public void showNewsTags(List<NewsTag> newsTags) {
        mNewsTagsValue = new ArrayList<>();
        for (int i = 0; i < newsTags.size(); i++) {
            mNewsTagsValue.add(newsTags.get(i).value.trim());
        }
        setPostAdapter();
    }

    @Override
    public void showUsers(List<User> users) {
        mUserTagsValue = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            mUserTagsValue.add(users.get(i).fullName.trim());
        }
        setPostAdapter();
    }

    @Override
    public OrgLevel getOrgLevel() {
        return (OrgLevel) mOrgLevelSpinner.getSelectedItem();
    }

    @Override
    public void showActivityTypes(List<ActivityType> activityTypes) {
        mActivityTypes = activityTypes;
        initSelectedActivityTypesItems(activityTypes);
        initSelectedActivityTypes(activityTypes);
        mActivityTypeSpinner.setItems(activityTypes, mSelectedActivityTypesItems, new MultiSpinner.MultiSpinnerListener() {
            @Override
            public void onSpinnerClick() {
                // Hides the keyboard before the dialog opens so it does not cover the list.
                KeyboardUtils.hideSoftKeyboard(getActivity());
                showMultiSelectDialog();
            }
        });
    }

    @Override
    public void showPriorities(List<Priority> priorities, int defaultPriority) {
        PriorityAdapter priorityAdapter = new PriorityAdapter(getActivity(), android.R.layout.simple_spinner_item, priorities);
        priorityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPrioritySpinner.setAdapter(priorityAdapter);
        if(mPriorityPosition != -1){
            mPrioritySpinner.setSelection(mPriorityPosition);
        }else{
            mPrioritySpinner.setSelection(defaultPriority);
        }
    }

    @Override
    public List<String> getActivityTypes() {
        return mSelectedActivityTypes;
    }

    @Override
    public Priority getPriority() {
        return (Priority) mPrioritySpinner.getSelectedItem();
    }

    @Override
    public List<Attachment> getAttachments() {
        return mAttachmentAdapter.getAttachments();
    }

    @Override
    public void addAttachments(List<Attachment> attachments) {
        mAttachmentAdapter.addItems(attachments);
    }

    @Override
    public void enablePhotoAttachment(boolean isVisible, boolean isEnabled) {
        pickPhotoView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        pickPhotoView.setEnabled(isEnabled);
    }

    @Override
    public void enableQuestionnaire(boolean isVisible, boolean isEnabled) {
        questionnaireBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        questionnaireBtn.setEnabled(isEnabled);
    }

    @Override
    public void enableCameraPhotoAttachment(boolean isVisible, boolean isEnabled) {
        cameraPhotoView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        cameraPhotoView.setEnabled(isEnabled);
    }

    @Override
    public void enablePostTemplates(boolean isVisible, boolean isEnabled) {
        mPostTemplateSpinner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mPostTemplateSpinner.setEnabled(isEnabled);
        templateTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        templateTitle.setEnabled(isEnabled);
    }

    @Override
    public void enableActivityTypeFilter(boolean isVisible, boolean isEnabled) {
        mActivityTypeChannelFilterGroup.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableOrgLevelsFilter(boolean isVisible, boolean isEnabled) {
        mOrgLevelFilterGroup.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enablePriorityFilter(boolean isVisible, boolean isEnabled) {
        mPriorotyFilterGroup.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void minCountNotSelected() {
        Toast.makeText(getContext(), R.string.error_post_activity_type_empty, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinishDialog(boolean[] items) {
        mActivityTypeSpinner.setSelected(items);
        mSelectedActivityTypesItems = items;
        mSelectedActivityTypes.clear();
        for (int i = 1; i < items.length; i++) {
            if (items[i])
                mSelectedActivityTypes.add(mActivityTypes.get(i - 1).id);
        }
    }

    /**
     * Inserts the chosen template's text at the cursor and places the cursor just after it.
     * Example: a cursor at 5 and a template of 7 characters leave the cursor at 12. The spinner
     * always goes back to position 0 afterwards.
     */
    private AdapterView.OnItemSelectedListener mPostTemplateListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            PostTemplate template = (PostTemplate) parent.getSelectedItem();
            String templateMessage = template.value;
            if(templateMessage != null && !templateMessage.isEmpty()){
                int cursorPosition = mPostMessage.getSelectionStart();
                mPostMessage.setText(mPostMessage.getText().insert(cursorPosition, templateMessage));
                mPostMessage.setSelection(cursorPosition + templateMessage.length());
                parent.setSelection(0);
            }else{
                parent.setSelection(0);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }


    };

    /**
     * Passes a copy of the flags, so ticks made in the dialog change nothing until onFinishDialog
     * receives the result. The "ActivityTypeDialog" tag is the one onActivityCreated looks up.
     */
    private void showMultiSelectDialog() {
        FragmentManager fm = getChildFragmentManager();
        MultiSelectDialog multiSelectDialogFragment = MultiSelectDialog.newInstance(getDisplayValues(), mSelectedActivityTypesItems.clone(), MIN_SELECTED_ACTIVITY_TYPES);
        multiSelectDialogFragment.show(fm, "ActivityTypeDialog");
        multiSelectDialogFragment.setMultiSelectDialogListener(NewPostFragment.this);
    }

    /**
     * Puts the "all" label first so the display rows line up with mSelectedActivityTypesItems. Row
     * i + 1 shows mActivityTypes.get(i).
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
     * Runs only when nothing was restored. It creates one flag more than there are types and sets
     * every flag, including "all", to true.
     */
    private void initSelectedActivityTypesItems(List<ActivityType> activityTypes) {
        if (mSelectedActivityTypesItems == null) {
            mSelectedActivityTypesItems = new boolean[activityTypes.size() + 1];
            for (int i = 0; i < mSelectedActivityTypesItems.length; i++) {
                mSelectedActivityTypesItems[i] = true;
            }
        }
    }

    /**
     * Default selection of every type id. It uses the flag array length minus one as the count, so
     * it must run after initSelectedActivityTypesItems.
     */
    private void initSelectedActivityTypes(List<ActivityType> activityTypes) {
        if (mSelectedActivityTypes == null) {
            mSelectedActivityTypes = new ArrayList<>();
            for (int i = 1; i < mSelectedActivityTypesItems.length; i++) {
                mSelectedActivityTypes.add(activityTypes.get(i - 1).id);
            }
        }
    }

    @Override
    public void showUserInfo(User user) {
        if(isAdded() && getActivity() != null){
            Glide.with(mAvatarView.getContext())
                    .load(user.avatarUrl)
                    .error(R.drawable.ic_action_account_circle_40)
                    .centerCrop()
                    .into(mAvatarView);
            mUserNameView.setText(user.fullName);
        }
    }

    @Override
    public String getDescription() {
        return mPostMessage.getText().toString();
    }

    @Override
    public String getPostType() {
        return mPostType;
    }

    @Override
    public String getDateActionQuest() {
        return dateTextView.getText().toString();
    }


    @Override
    public List<Answer> getAnswers() {
        if (mAnswers == null) {
            return null;
        }
        List<Answer> answerList = new ArrayList<>();
        for (int i = 0; i < mAnswers.size(); i++) {
            String answer = mAnswers.get(i).questionText.getText().toString();
            if(!TextUtils.isEmpty(answer)){
                answerList.add(new Answer(answer));
            }
        }
        return answerList;
    }

    @Override
    public String getSearchKey() {
        return mSearchKey;
    }

    @Override
    public void showPostMessageEmpty() {
        mPostMessage.setError(getString(R.string.error_post_desc_empty));
    }

    @Override
    public void showPostMessageNoHashTags() {
        mPostMessage.setError(getString(R.string.error_post_no_hashtag));
    }

    @Override
    public void showTooFewAnswers(){
        Toast.makeText(getContext(), R.string.error_too_few_answers, Toast.LENGTH_LONG).show();
    }

    private void showTooManyAnswers(){
        Toast.makeText(getContext(), R.string.error_too_many_answers, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPostCreateProgress() {
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getString(R.string.label_post_uploading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    public void showPostCreateFailed() {
        String message = getString(R.string.err_post_create_failed);
        Snackbar.make(mToolbar, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void dismissPostCreateProgress() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void close() {
        if(getActivity() != null && isAdded()) {
            getActivity().finish();
        }
    }

    /**
     * Opens the multi-image album picker. Its result comes back in onActivityResult under request
     * code 2000.
     */
    private void pickImage(){
        Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
        startActivityForResult(intent, 2000);
    }

    /**
     * When the permission is missing, hasStoragePermissions requests it and returns false.
     * onRequestPermissionsResult then calls openCamera again once the permission is granted.
     */
    private void openCamera() {
        if(hasStoragePermissions()){
            dispatchTakePictureIntent();
        }
    }

    private boolean hasStoragePermissions() {
        boolean granted = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if(!granted){
            requestStoragePermission();
            return false;
        }
        return true;
    }

    private void requestStoragePermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSIONS);
    }

    /**
     * Does nothing when no app can handle the capture intent. EXTRA_OUTPUT tells the camera to
     * write the full image to the FileProvider URI. Because that URI belongs to this app, read and
     * write access is granted to each activity that can answer the intent.
     */
    private void dispatchTakePictureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager pm = getContext().getPackageManager();
        if (intent.resolveActivity(pm) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                Uri photoUri = FileProvider.getUriForFile(getContext(), IMAGE_FILE_PROVIDER, photoFile);
                List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getContext().grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Builds a random UUID name with a .jpg extension under the "images" folder of the external
     * cache, and creates the folder if needed. Only the path is recorded in currentPhotoPath; the
     * file itself is written later by the camera app.
     */
    private File createImageFile() {
        String fileName = UUID.randomUUID().toString();
        File cacheDir = new File(getContext().getExternalCacheDir() + File.separator + CACHE_DIR_IMAGES);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File imageFile = new File(cacheDir + File.separator + fileName + TEMP_IMAGE_FILE_EXTENSION);
        currentPhotoPath = imageFile.getAbsolutePath();
        Log.d(TAG, "currentPhotoPath: " + currentPhotoPath);
        return imageFile;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_STORAGE_PERMISSIONS){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openCamera();
            }else{
                Toast.makeText(getContext(), R.string.label_no_photo_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The picker returns its selection in the "images" extra. The current attachment count is
        // passed along so the presenter can enforce its limit and call
        // showAttachmentCountExceededLimit.
        if (resultCode == Activity.RESULT_OK && requestCode == 2000 && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            mPresenter.handlePickedImages(images, mAttachmentAdapter.getItemCount());
        }

        if(requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK){
            // A cancelled capture is ignored even if the camera app already created the file at
            // the path chosen in createImageFile.
            File file = new File(currentPhotoPath);
            // The existence check also covers a camera app that reports success without writing
            // the file. The photo is wrapped as a single Image with id 1 and passed in a mutable
            // list.
            if(file.exists()){
                Image image = new Image(1l, file.getName(), currentPhotoPath, false);
                mPresenter.handlePickedImages(new ArrayList<>(Collections.singletonList(image)), mAttachmentAdapter.getItemCount());
            }
        }
    }

    @Override
    public void showAttachmentCountExceededLimit(int maxItemCount) {
        String message = getString(R.string.label_photos_count_limit, maxItemCount);
        Snackbar.make(mToolbar, message, Snackbar.LENGTH_LONG).show();
    }

    // end api implementations

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mPresenter != null){
            mPresenter.onUiUnReady();
        }
    }

    private Toolbar.OnMenuItemClickListener mMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            // Only the post item is handled here. Returning false for anything else leaves other
            // items to default handling.
            if (itemId == R.id.post) {
                mPresenter.onPostCreateClick();
                return true;
            }
            return false;
        }
    };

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

    private View.OnClickListener mQuestionnaireViewListener = new View.OnClickListener() {
        // Builds the questionnaire only when none is open, so a second tap does not wipe the
        // answers already typed.
        @Override
        public void onClick(View v) {
            if (mPostType == null) {
                initQuestionnaire();
                questionnaireLayoutView.setVisibility(View.VISIBLE);
                mPostType = TYPE_OF_POST_QUESTIONNAIRE;
            }
        }
    };

    private View.OnClickListener mDatePickerViewListener = new View.OnClickListener() {
        // This calendar lives as long as the listener, so reopening the picker starts at the last
        // chosen date, not today.
        Calendar myCalendar = Calendar.getInstance();

        private void updateLabel(){
            dateTextView.setText(PostDateFormatter.getDateShortFormat(myCalendar.getTime()));
        }

        @Override
        public void onClick(View v) {
                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateLabel();
                }

            };

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            // The earliest selectable date is now plus 86,400,000 ms, one day. That product still
            // fits in an int.
            long time = System.currentTimeMillis() + 1000 * 60 * 60 * 24;
            datePickerDialog.getDatePicker().setMinDate(time);
            datePickerDialog.show();
        }
    };

    /**
     * Sets the default date to tomorrow and rebuilds the answer list with MIN_ANSWERS empty rows,
     * which is 2. Cancel hides the section, clears mPostType so the questionnaire button works
     * again, and drops all rows. The add button stops at MAX_ANSWERS, 10 rows, and shows a toast
     * instead.
     */
    public void initQuestionnaire() {
        datePicker = rootView.findViewById(R.id.date_chooser);
        dateTextView = rootView.findViewById(R.id.datePicker);
        Date nextDay =  new Date(new Date().getTime() + 1000 * 60 * 60 * 24);
        dateTextView.setText(PostDateFormatter.getDateShortFormat(nextDay));

        datePicker.setOnClickListener(mDatePickerViewListener);

        LinearLayout listOfAnswersView = rootView.findViewById(R.id.answers_list);
        mAnswers.clear();
        listOfAnswersView.removeAllViews();
        for (int i = 0; i < MIN_ANSWERS; i++) {
            addAnswer(listOfAnswersView);
        }

        View cancelBtn = rootView.findViewById(R.id.questionnaire_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                questionnaireLayoutView.setVisibility(View.GONE);
                mPostType = null;
                mAnswers.clear();
                listOfAnswersView.removeAllViews();
            }
        });

        LinearLayout newAnswer = rootView.findViewById(R.id.add_variant);
        // The add-variant view is looked up optionally, and no add handler is set if the layout
        // lacks it.
        if (newAnswer != null) {
            newAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mAnswers.size() < MAX_ANSWERS) {
                        addAnswer(listOfAnswersView);
                    } else {
                        showTooManyAnswers();
                    }
                }
            });
        }
    }

    /**
     * Each row registers its holder in mAnswers before its view is added to the layout, and its
     * remove button takes both out. The row's own watcher swaps the shared mPostAdapter in the
     * same way the message field does, so '#' and '@' suggestions work in answers too.
     */
    private void addAnswer(LinearLayout listOfAnswers) {
        View ansView = getLayoutInflater().inflate(R.layout.item_questionnaire_question, null);
        final AnswersViewHolder answersViewHolder = new AnswersViewHolder(ansView);
        mAnswers.add(answersViewHolder);
        answersViewHolder.questionText.setHint(R.string.answer);
        answersViewHolder.removeQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAnswers.remove(answersViewHolder);
                listOfAnswers.removeView(ansView);
            }
        });
        ImageView emojiBtnPost = ansView.findViewById(R.id.question_text_emoji_btn);
        answersViewHolder.questionText.addTextChangedListener(new TextWatcher() {
            EmojiMultiAutoCompleteTextView emTextView = answersViewHolder.questionText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (emTextView.getStartChar() == '#') {
                    mPostAdapter = new UserHashTagAdapter(getContext(), mNewsTagsValue);
                } else if (emTextView.getStartChar() == '@') {
                    mPostAdapter = new UserHashTagAdapter(getContext(), mUserTagsValue);
                }
                emTextView.setAdapter(mPostAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Linkify.addLinks(s, Linkify.ALL);
            }
        });

        answersViewHolder.questionText.setTokenizer(new UserTagHashTagTokenizer());
        answersViewHolder.questionText.setAdapter(mPostAdapter);
        new EmojiIconActions(getContext(), ansView, answersViewHolder.questionText, emojiBtnPost).ShowEmojIcon();

        listOfAnswers.addView(ansView);
    }

}
