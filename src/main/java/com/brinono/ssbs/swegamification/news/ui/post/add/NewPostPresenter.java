/*
 * Backs the new-post screen: onUiReady starts a batch of one-shot Firebase reads, and each
 * callback pushes its result to the view only if the view is still attached. The settings read
 * chains into the template, org-level, activity-type and priority reads, and the priority default
 * is fetched before the priority list. Values read along the way (userLevel, the distribution
 * mode, the default org level id, the default priority id and the disabled-feature flags) are kept
 * in fields for later org-level filtering and click validation. onPostCreateClick validates the
 * form and hands the post to PostManager; a shared PostCreateListener then closes the screen or
 * re-enables creation. onUiUnReady unregisters that listener and nulls the view, so callbacks that
 * arrive later do nothing.
 */
package com.brinono.ssbs.swegamification.news.ui.post.add;

import android.text.TextUtils;

import com.darsh.multipleimageselect.models.Image;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.solroren.swe.swegamification.logging.Log;
import com.solroren.swe.swegamification.logging.activity.Action;
import com.solroren.swe.swegamification.logging.activity.ActivityLogger;
import com.brinono.ssbs.swegamification.news.NewsEvent;
import com.brinono.ssbs.swegamification.news.NewsModule;
import com.brinono.ssbs.swegamification.news.PermissionLevel;
import com.brinono.ssbs.swegamification.news.auth.LoginManager;
import com.brinono.ssbs.swegamification.news.model.ActivityType;
import com.brinono.ssbs.swegamification.news.model.Answer;
import com.brinono.ssbs.swegamification.news.model.NewsTag;
import com.brinono.ssbs.swegamification.news.model.OrgLevel;
import com.brinono.ssbs.swegamification.news.model.PostTemplate;
import com.brinono.ssbs.swegamification.news.model.Priority;
import com.brinono.ssbs.swegamification.news.model.User;
import com.brinono.ssbs.swegamification.news.post.Attachment;
import com.brinono.ssbs.swegamification.news.post.PostCreateListener;
import com.brinono.ssbs.swegamification.news.post.PostManager;
import com.brinono.ssbs.swegamification.news.utils.PostDateFormatter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewPostPresenter implements NewPostContract.Presenter {

    private static final String TAG = "NewPostPresenter";

    /**
     * Set to null by onUiUnReady; every async callback checks it before use, so a read that
     * finishes after the screen is gone is dropped.
     */
    private NewPostContract.View mView;

    /**
     * Priority id read from the default-priority node; stays null if that node is empty, and
     * getDefaultPriorityPosition then falls back to index 0.
     */
    private String mDefaultPriorityValue;
    private final LoginManager mLoginManager;
    private final PostManager mPostManager;
    /**
     * Maximum number of image attachments per post. The config map must hold an Integer under
     * "imageCount", because the cast and unboxing throw at construction otherwise.
     */
    private final int mImageCountLimit;
    /**
     * Reset to false on each questionnaire-permission read and set true only for FULL_ACCESS or
     * ADMIN.
     */
    private boolean isQuestionnaireEnabled = false;
    /**
     * Chooses the branch in filterOrgLevels: "1", "2" and "3" filter, and any other text,
     * including the default "0", keeps every level.
     */
    private String newsOrgLevelsDistributionMode;
    /**
     * Index into the filtered org-level list, not the raw list, recomputed each time org levels
     * are shown.
     */
    private int defaultNewsOrgLevelPosition;
    /**
     * Compared with OrgLevel.id to choose the preselected level; it stays null until a settings
     * read finds "DefaultNewsOrgLevel".
     */
    private String defaultNewsOrgLevelStr;
    /**
     * Text form of the user's org level. It is null until initUserLevel's read returns a value,
     * and both filterOrgLevels modes that compare ids treat null as matching nothing.
     */
    private String userLevel;

    /**
     * Each flag becomes true only when its settings value is exactly the string "1"; otherwise it
     * keeps its current value, false at start.
     */
    private boolean isDisabledNewsPostWithoutHashTag = false;
    private boolean isDisabledNewsActivityTypeFilter = false;
    private boolean isDisabledNewsOrgLevelFilter = false;
    private boolean isDisabledNewsOrgTreeFilter = false;
    private boolean isDisabledNewsPriorityFilter = false;

    public NewPostPresenter(NewPostContract.View view) {
        mView = view;
        mLoginManager = NewsModule.getLoginManager();
        mPostManager = NewsModule.getPostManager();
        mImageCountLimit = (Integer) NewsModule.getConfig().getResourceConfig().get("imageCount");
    }

    /**
     * The calls only fix the order in which the reads are issued; their callbacks arrive
     * independently. Only the chains inside initSettings and initPriorityDefaultValue order one
     * result after another, so userLevel may still be null when org levels are filtered.
     */
    @Override
    public void onUiReady() {
        // Runs first so a creation still running from an earlier screen is reattached before the
        // other reads begin.
        checkCreatePostStatus();
        initUserInfo();
        initUserLevel();
        initSettings();
        initNewsTags();
        initUsers();
        initQuestionnaire();
        initPostAttachmentPermissions();
        initCameraAttachmentPermissions();
    }

    /**
     * Unregisters the creation listener before dropping the view, so a creation that finishes
     * later cannot try to update this presenter's view.
     */
    @Override
    public void onUiUnReady() {
        mPostManager.unregisterPostCreateListener();
        if (mView != null) {
            mView.dismissPostCreateProgress();
            mView = null;
        }
    }

    /**
     * When PostManager reports a creation in progress, the same listener instance is registered
     * again and the progress indicator is shown, so success or failure still closes or unlocks
     * this screen.
     */
    private void checkCreatePostStatus() {
        if (mPostManager.isPostCreateInProgress()) {
            mPostManager.registerPostCreateListener(postCreateListener);
            if (mView != null) {
                mView.showPostCreateProgress();
            }
        }
    }

    /**
     * Reads the current user's permission node once and sets the gallery-photo control from its
     * "NEWS_PHOTO" entry. The entry must be stored as a whole number for the Long cast. The first
     * argument is true in every handled case; only the second varies.
     */
    private void initPostAttachmentPermissions(){
        mPostManager.getPermissionRef(mLoginManager.getPublicId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot != null) {
                            if (dataSnapshot.hasChild("NEWS_PHOTO")) {
                                PermissionLevel permissionLevel =
                                        PermissionLevel.fromId((Long) dataSnapshot.child("NEWS_PHOTO").getValue());
                                // ACCESS_DENIED and VIEW_ONLY give (true, false); FULL_ACCESS and
                                // ADMIN give (true, true). Any other level leaves the view
                                // untouched.
                                switch (permissionLevel) {
                                    case ACCESS_DENIED: {
                                        if (mView != null) {
                                            mView.enablePhotoAttachment(true, false);
                                        }
                                        break;
                                    }
                                    case VIEW_ONLY: {
                                        if (mView != null) {
                                            mView.enablePhotoAttachment(true, false);
                                        }
                                        break;
                                    }
                                    case FULL_ACCESS: {
                                        if (mView != null) {
                                            mView.enablePhotoAttachment(true, true);
                                        }
                                        break;
                                    }
                                    case ADMIN: {
                                        if (mView != null) {
                                            mView.enablePhotoAttachment(true, true);
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            } else {
                                // With no "NEWS_PHOTO" entry, photo attachment is fully enabled,
                                // so gallery photos are allowed by default.
                                if (mView != null) {
                                    mView.enablePhotoAttachment(true, true);
                                }
                            }
                        }
                        else{
                            if (mView != null) {
                                mView.enablePhotoAttachment(true, true);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "initPostAttachmentPermissions onCancelled: " + databaseError);
                    }
                });
    }

    /**
     * Mirrors initPostAttachmentPermissions for camera photos, using the "NEWS_CAMERA" entry and
     * the same mapping from level to flags.
     */
    private void initCameraAttachmentPermissions(){
        mPostManager.getPermissionRef(mLoginManager.getPublicId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot != null) {
                            if (dataSnapshot.hasChild("NEWS_CAMERA")) {
                                PermissionLevel permissionLevel =
                                        PermissionLevel.fromId((Long) dataSnapshot.child("NEWS_CAMERA").getValue());
                                switch (permissionLevel) {
                                    case ACCESS_DENIED: {
                                        if (mView != null) {
                                            mView.enableCameraPhotoAttachment(true, false);
                                        }
                                        break;
                                    }
                                    case VIEW_ONLY: {
                                        if (mView != null) {
                                            mView.enableCameraPhotoAttachment(true, false);
                                        }
                                        break;
                                    }
                                    case FULL_ACCESS: {
                                        if (mView != null) {
                                            mView.enableCameraPhotoAttachment(true, true);
                                        }
                                        break;
                                    }
                                    case ADMIN: {
                                        if (mView != null) {
                                            mView.enableCameraPhotoAttachment(true, true);
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            } else {
                                // Unlike the gallery case, a missing "NEWS_CAMERA" entry gives
                                // (false, false), so the camera is off unless a permission is
                                // stored.
                                if (mView != null) {
                                    mView.enableCameraPhotoAttachment(false, false);
                                }
                            }
                        }
                        else {
                            if (mView != null) {
                                mView.enableCameraPhotoAttachment(false, false);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "initCameraAttachmentPermissions onCancelled: " + databaseError);
                    }
                });
    }

    /**
     * Deserializes the author node for the current public id into a User; an absent node yields
     * null, and that null is passed to showUserInfo as is.
     */
    private void initUserInfo() {
        mPostManager.getAuthorRef(mLoginManager.getPublicId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        if (mView != null) {
                            mView.showUserInfo(user);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "initUserInfo onCancelled: " + databaseError);
                    }
                });
    }


    /**
     * Reached only from the initSettings callback. Templates are enabled only when
     * "NEWS_TEMPLATES" holds exactly the number 1; any other number, a non-Long value (caught
     * below) or a missing entry gives (false, false).
     */
    private void initPostTemplates(){
        mPostManager.getPermissionRef(mLoginManager.getPublicId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot != null) {
                            boolean isTemplateEnabled = false;
                            if (dataSnapshot.hasChild("NEWS_TEMPLATES")) {
                                try {
                                    long presetFuncValue = (Long) dataSnapshot.child("NEWS_TEMPLATES").getValue();

                                    if (presetFuncValue == 1)
                                        isTemplateEnabled = true;
                                } catch (ClassCastException ce) {
                                    ce.printStackTrace();
                                    Log.d(TAG, ce.getMessage());
                                }
                                if (mView != null) {
                                    mView.enablePostTemplates(isTemplateEnabled, isTemplateEnabled);
                                }
                                // The template list is fetched only after the permission turns out
                                // to be enabled, so no template data is read otherwise.
                                if (isTemplateEnabled)
                                    showPostTemplate();
                            } else {
                                if (mView != null) {
                                    mView.enablePostTemplates(false, false);
                                }
                            }
                        }
                        else{
                                if (mView != null) {
                                    mView.enablePostTemplates(false, false);
                                }
                            }
                        }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "initCameraAttachmentPermissions onCancelled: " + databaseError);
                    }
                });

    }

    /**
     * Builds the template list in Firebase child order. An empty node never calls the view, so no
     * template list is shown at all.
     */
    private void showPostTemplate(){
        mPostManager.getPostTemplatesRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    List<PostTemplate> postTemplateArrayList = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        PostTemplate newTemplate = ds.getValue(PostTemplate.class);
                        postTemplateArrayList.add(newTemplate);
                    }
                    if (mView != null) {
                        mView.showPostTemplates(postTemplateArrayList);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "initUserInfo onCancelled: " + databaseError);
            }
        });

    }

    /**
     * Unlike the photo and camera reads, the whole callback is skipped while the view is detached,
     * and otherwise the view is always told the result.
     */
    private void initQuestionnaire(){
        mPostManager.getPermissionRef(mLoginManager.getPublicId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(mView != null){
                            isQuestionnaireEnabled = false;
                            if (dataSnapshot != null && dataSnapshot.hasChild("NEWS_QUESTIONNAIRE")) {
                                try {
                                    Long id = (Long) dataSnapshot.child("NEWS_QUESTIONNAIRE").getValue();
                                    PermissionLevel permissionLevel = PermissionLevel.fromId(id);
                                    // FILL_ONLY counts as disabled, so only FULL_ACCESS and ADMIN
                                    // may add a questionnaire; any other level keeps the false set
                                    // above.
                                    switch (permissionLevel) {
                                        case ACCESS_DENIED: {
                                            isQuestionnaireEnabled = false;
                                            break;
                                        }
                                        case VIEW_ONLY: {
                                            isQuestionnaireEnabled = false;
                                            break;
                                        }
                                        case FILL_ONLY: {
                                            isQuestionnaireEnabled = false;
                                            break;
                                        }
                                        case FULL_ACCESS: {
                                            isQuestionnaireEnabled = true;
                                            break;
                                        }
                                        case ADMIN: {
                                            isQuestionnaireEnabled = true;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                                catch (ClassCastException ce) {
                                    ce.printStackTrace();
                                    Log.d(TAG, ce.getMessage());
                                }
                            }
                            mView.enableQuestionnaire(isQuestionnaireEnabled, isQuestionnaireEnabled);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "initQuestionnaire onCancelled: " + databaseError);
                    }
                });
    }

    /**
     * Loads every news tag in child order and logs each one; an empty node never reaches the view.
     */
    private void initNewsTags(){
        mPostManager.getNewsTagsRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    List<NewsTag> list = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        NewsTag newTag = ds.getValue(NewsTag.class);
                        list.add(newTag);
                        Log.d(TAG, "initNewsTags = " + newTag);
                    }
                    if (mView != null) {
                        mView.showNewsTags(list);
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "initNewsTags onCancelled: " + databaseError);
            }
        });
    }

    /**
     * Users that fail to deserialize (null) or are marked inactive are dropped, so the view only
     * gets active users.
     */
    private void initUsers(){
        mPostManager.getUsersRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    List<User> list = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        User newUser = ds.getValue(User.class);
                        if (newUser != null && !newUser.isInactive)
                            list.add(newUser);
                    }
                    Log.d(TAG, "initUsers = " + list.size());
                    if (mView != null) {
                        mView.showUsers(list);
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "initNewsTags onCancelled: " + databaseError);
            }
        });
    }



    /**
     * Reached from the initSettings callback, it reads the settings node a second time and then
     * shows org levels. Numbers stored for the mode or default level become text through
     * String.valueOf, so a stored 2 matches the "2" branch of filterOrgLevels.
     */
    private void initOrgLevels() {
        mPostManager.getSettingsRef().addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot != null) {
                // Defaults: mode "0" shows all levels. A number stored for the mode or default
                // level is read as its text.
                newsOrgLevelsDistributionMode = "0";
                try {
                    if (dataSnapshot.hasChild("NewsOrgLevelsDistributionMode")) {
                        newsOrgLevelsDistributionMode = String.valueOf(dataSnapshot.child("NewsOrgLevelsDistributionMode").getValue());
                    }

                    if (dataSnapshot.hasChild("DefaultNewsOrgLevel")) {
                        defaultNewsOrgLevelStr = String.valueOf(dataSnapshot.child("DefaultNewsOrgLevel").getValue());
                    }
                }
                catch(ClassCastException ce){
                    defaultNewsOrgLevelStr = "0";
                    Log.d(TAG, ce.getMessage());
                }

                // Called only after the mode and default level have been read, since filtering and
                // preselection depend on both.
                showOrgLevelsSpinnerContent();

            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.e(TAG, "initCameraAttachmentPermissions onCancelled: " + databaseError);
        }

    });}

    /**
     * Reads the settings node once, stores the mode, the default level and the feature flags, then
     * starts the dependent reads and sets the three filter controls.
     */
    private void initSettings() {
        mPostManager.getSettingsRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    newsOrgLevelsDistributionMode = "0";
                    try {
                        if (dataSnapshot.hasChild("NewsOrgLevelsDistributionMode")) {
                            newsOrgLevelsDistributionMode = String.valueOf(dataSnapshot.child("NewsOrgLevelsDistributionMode").getValue());
                        }

                        if (dataSnapshot.hasChild("DefaultNewsOrgLevel")) {
                            defaultNewsOrgLevelStr = String.valueOf(dataSnapshot.child("DefaultNewsOrgLevel").getValue());
                        }

                        // The flag reads cast to String, so a flag stored as a number throws here.
                        // Example: if "FB_IsDisabledNewsActivityTypeFilter" holds the number 1,
                        // the cast fails, and the org-level, org-tree and priority flags are not
                        // read on this pass and keep their earlier values.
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
                        }
                        catch(ClassCastException ce){
                            ce.printStackTrace();
                            Log.d(TAG, ce.getMessage());
                        }

                        // These reads start only after settings arrive, so template permission,
                        // org levels, activity types and priorities load after the mode and
                        // default level are known; the inner catch lets this chain run even when a
                        // flag fails to parse.
                        initPostTemplates();
                        initOrgLevels();
                        initActivityTypes();
                        initPriorityDefaultValue();

                        // Each enabled filter gets (true, true) and each disabled one (false,
                        // false); the org-tree flag is read above but does not drive any control
                        // here.
                        if (mView != null) {
                            if(!isDisabledNewsOrgLevelFilter) {
                                mView.enableOrgLevelsFilter(true, true);
                            }
                            else{
                                mView.enableOrgLevelsFilter(false, false);
                            }

                            if(!isDisabledNewsActivityTypeFilter) {
                                mView.enableActivityTypeFilter(true, true);
                            }
                            else{
                                mView.enableActivityTypeFilter(false, false);
                            }

                            if(!isDisabledNewsPriorityFilter) {
                                mView.enablePriorityFilter(true, true);
                            }
                            else{
                                mView.enablePriorityFilter(false, false);
                            }
                        }

                    }
                    catch(ClassCastException ce){
                        defaultNewsOrgLevelStr = "0";
                        ce.printStackTrace();
                        Log.d(TAG, ce.getMessage());
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "initCameraAttachmentPermissions onCancelled: " + databaseError);
            }

        });
    }

    /**
     * Loads every org level, filters it by distribution mode, then picks the preselected index.
     * The loop does not break, so the last matching id wins; with no match or a null default id
     * the position stays 0. Example: filtered ids ["a", "b"] and default "b" give position 1.
     */
    private void showOrgLevelsSpinnerContent() {
        mPostManager.getOrgLevelsRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    List<OrgLevel> orgLevels = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        OrgLevel orgLevel = ds.getValue(OrgLevel.class);
                        orgLevels.add(orgLevel);
                    }
                    // Preselection is computed on the filtered list, so the position refers to
                    // what the view actually shows.
                    orgLevels = filterOrgLevels(orgLevels);
                    defaultNewsOrgLevelPosition = 0;
                    for(int i = 0; i < orgLevels.size(); i++){
                        if(orgLevels.get(i).id.equals(defaultNewsOrgLevelStr))
                            defaultNewsOrgLevelPosition = i;
                    }
                    if (mView != null) {
                        mView.showOrgLevels(orgLevels, defaultNewsOrgLevelPosition);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "initOrgLevels onCancelled: " + databaseError);
            }
        });
    }

    /**
     * Returns the levels the user may post to under the current mode. Example with child order
     * "1", "2", "3" and userLevel "2": mode "1" gives ["1", "3"], mode "2" gives ["3"], mode "3"
     * gives ["2"], and any other mode returns the input list itself.
     */
    private List<OrgLevel> filterOrgLevels(List<OrgLevel> orgLevels){

        List<OrgLevel> filteredOrgLevels = new ArrayList<>();

        // Mode "1" removes only the user's own level; with a null userLevel nothing is removed,
        // since equals(null) is false.
        if(newsOrgLevelsDistributionMode.equals("1")) {
            for (OrgLevel orgLevel : orgLevels) {
                if (!orgLevel.id.equals(userLevel))
                    filteredOrgLevels.add(orgLevel);
            }
            return filteredOrgLevels;
        }
        else if (newsOrgLevelsDistributionMode.equals("2")){

            // only the first level above the user's level
            for (OrgLevel orgLevel : orgLevels) {
                // Ids are compared as strings, so "10" sorts before "9"; "above" here means
                // lexicographically greater. A null userLevel matches no level. Only the first
                // match in Firebase child order is kept, so
                // the result holds at most one level.
                if (userLevel != null && orgLevel.id.compareTo(userLevel) > 0) {
                    filteredOrgLevels.add(orgLevel);
                    break;
                }
            }

            return filteredOrgLevels;
        }
        else if (newsOrgLevelsDistributionMode.equals("3")){

            // only the first level not below the user's level
            for (OrgLevel orgLevel : orgLevels) {
                // Same as mode "2" but with >=, so the user's own level qualifies when it comes
                // first in child order; a null userLevel again gives an empty list.
                if (userLevel != null && orgLevel.id.compareTo(userLevel) >= 0) {
                    filteredOrgLevels.add(orgLevel);
                    break;
                }
            }

            return filteredOrgLevels;
        }
        else
            return  orgLevels;
    }

    /**
     * Stores the user's org level as text through toString, so a numeric value compares as digits
     * in filterOrgLevels; an absent value leaves userLevel null.
     */
    private void initUserLevel() {
        mPostManager.getUserOrgLevelRef(mLoginManager.getPublicId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    userLevel = dataSnapshot.getValue().toString();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "onCancelled: " + databaseError);
            }
        });
    }

    /**
     * Loads every activity type in child order for the activity-type picker; an empty node never
     * reaches the view.
     */
    private void initActivityTypes() {

        mPostManager.getActivityTypesRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    List<ActivityType> list = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        ActivityType type = ds.getValue(ActivityType.class);
                        list.add(type);
                    }
                    if (mView != null) {
                        mView.showActivityTypes(list);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "initActivityTypes onCancelled: " + databaseError);
            }
        });
    }


    /**
     * The priority list is loaded from inside this callback, so the default id is known before its
     * position is computed; an absent default still loads priorities, with position 0. The stored
     * default must be a string for the cast.
     */
    private void initPriorityDefaultValue() {
        mPostManager.getPriorityDefValueRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    mDefaultPriorityValue =  (String) dataSnapshot.getValue();
                }
                initPriorities();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "onCancelled: " + databaseError);
            }
        });

    }

    /**
     * Builds the priority list in child order and passes it with the default index; an empty node
     * never calls the view.
     */
    private void initPriorities() {
        mPostManager.getPrioritiesRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    List<Priority> list = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Priority priority = ds.getValue(Priority.class);
                        list.add(priority);
                    }
                    if (mView != null) {
                        mView.showPriorities(list, getDefaultPriorityPosition(list));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "initPriorities onCancelled: " + databaseError);
            }
        });
    }

    /**
     * Returns the index of the first priority whose id equals the stored default, else 0. Example:
     * ids ["low", "normal", "high"] with default "normal" give 1; a null default matches nothing
     * and gives 0.
     */
    private int getDefaultPriorityPosition(List<Priority> list) {
        int defPos = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(mDefaultPriorityValue)) {
                defPos = i;
                break;
            }
        }
        return defPos;
    }

    /**
     * Adds picked images in order until the remaining room, limit minus currAttachCount, is used
     * up. Example: limit 5, 3 attached, 4 picked gives room 2, so the first two are added and the
     * limit warning is shown. With no room left an empty list is still passed to the view.
     */
    @Override
    public void handlePickedImages(List<Image> images, int currAttachCount) {
        if (images == null || images.isEmpty()) {
            return;
        }

        List<Attachment> attachments = new ArrayList<>();
        for (Image image : images) {
            if (attachments.size() < mImageCountLimit - currAttachCount ) {
                Attachment attach = new Attachment(image.name, image.path);
                attachments.add(attach);
            }
        }

        // Runs after the list is built, so the view gets the warning as well as whatever images
        // did fit.
        checkLimitNotExceeded(images, currAttachCount);

        if (mView != null) {
            mView.addAttachments(attachments);
        }
    }

    /**
     * True when more images were picked than fit in the remaining room; the view is told the limit
     * itself, not the overflow.
     */
    private void checkLimitNotExceeded(List<Image> images, int currAttachFullCount) {
        boolean isAttachLimitExceeded = images.size() > mImageCountLimit - currAttachFullCount;
        if (isAttachLimitExceeded && mView != null) {
            mView.showAttachmentCountExceededLimit(mImageCountLimit);
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows its message: the required-hashtag
     * rule, then empty description (null or ""), then for type "quest" at least two non-empty
     * answers. Example: answers "Yes", "" and "No" count 2 and pass.
     */
    @Override
    public void onPostCreateClick() {
        Log.d(TAG, "onPostCreateClick");
        if (mView != null) {
            String description = mView.getDescription();

            if (isDisabledNewsPostWithoutHashTag && mView.getListOfUsedHashTags().size() == 0){
                mView.showPostMessageNoHashTags();
            }
            else if (TextUtils.isEmpty(description)) {
                mView.showPostMessageEmpty();
            } else {
                String type = mView.getPostType();
                if(type != null && type.equals("quest")){
                    List<Answer> answers = mView.getAnswers();
                    int nonEmptyAnswerCount = 0;
                    for(int i = 0; i< answers.size(); i++){
                        if(!TextUtils.isEmpty(answers.get(i).description))
                            nonEmptyAnswerCount++;
                    }
                    if(nonEmptyAnswerCount < 2)
                        mView.showTooFewAnswers();
                    else
                        createPost();
                }
                else
                    createPost();
            }
        }
    }

    /**
     * Does nothing, and shows no message, when activity types, org level or priority are null.
     * Otherwise it logs the click, disables creation and shows progress before registering the
     * listener and sending the post, so the listener is in place before PostManager can report a
     * result.
     */
    private void createPost() {
        Log.d(TAG, "createPost");
        if (mView != null) {
            OrgLevel orgLevel = mView.getOrgLevel();
            Priority priority = mView.getPriority();

            List<String> listOfActivityTypes = mView.getActivityTypes();
            if(listOfActivityTypes != null && orgLevel!= null && priority != null) {
                String priorityId = priority.id;
                ActivityLogger.log(NewsEvent.AddNewPostClick.getEventName(),Action.Push);
                mView.enablePostCreation(false);
                mView.showPostCreateProgress();

                // Fields are read from the view again here rather than taken from
                // onPostCreateClick, so they reflect the view at send time.
                String authorId = mLoginManager.getPublicId();
                String searchKey = mView.getSearchKey();
                String description = mView.getDescription();
                String type = mView.getPostType();
                List<Attachment> attachments = mView.getAttachments();
                mPostManager.registerPostCreateListener(postCreateListener);
                if(type != null && type.equals("quest")){
                    List<Answer> answers =  mView.getAnswers();

                    // Only answers with non-empty descriptions are sent, matching the count that
                    // onPostCreateClick required to be at least two.
                    List<Answer> notEmptyAnswers = new LinkedList<>();

                    for(int i = 0; i< answers.size(); i++){
                        if(!TextUtils.isEmpty(answers.get(i).description))
                            notEmptyAnswers.add(answers.get(i));
                    }

                    // The quest date from the view is turned from the short format into the full
                    // format before it is stored with the post.
                    String startDate = PostDateFormatter.convertShortDateFormatToFullFormat(mView.getDateActionQuest());
                    mPostManager.addNewPost(orgLevel, listOfActivityTypes, priorityId, authorId, searchKey, description, attachments, type, notEmptyAnswers, startDate);
                }
                else
                    mPostManager.addNewPost(orgLevel, listOfActivityTypes, priorityId, authorId, searchKey, description, attachments);
            }
        }
    }

    /**
     * Kept as one field so that checkCreatePostStatus and createPost register the same instance,
     * and both results reach the view only while it is attached.
     */
    private PostCreateListener postCreateListener = new PostCreateListener() {
        @Override
        public void onPostCreateSuccess() {
            Log.d(TAG, "onUploadSuccess");
            if (mView != null) {
                // On success the progress indicator is dismissed and the screen is closed. On
                // failure the view stays open and post creation is re-enabled.
                mView.dismissPostCreateProgress();
                mView.close();
            }
        }

        @Override
        public void onPostCreateFail() {
            if (mView != null) {
                mView.dismissPostCreateProgress();
                mView.showPostCreateFailed();
                mView.enablePostCreation(true);
            }
        }
    };
}
