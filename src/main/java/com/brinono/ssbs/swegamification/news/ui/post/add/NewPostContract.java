/*
 * Defines the two sides of the new-post screen. The View turns each control on or off, shows lists
 * to pick from, reports validation and progress states, and exposes getters for what the user
 * entered. The Presenter receives lifecycle hooks, the create click and picked images.
 * handlePickedImages takes the current attachment count so the limit applies to images already
 * added plus the new ones.
 */
package com.brinono.ssbs.swegamification.news.ui.post.add;

import com.darsh.multipleimageselect.models.Image;
import com.brinono.ssbs.swegamification.news.model.ActivityType;
import com.brinono.ssbs.swegamification.news.model.Answer;
import com.brinono.ssbs.swegamification.news.model.NewsTag;
import com.brinono.ssbs.swegamification.news.model.OrgLevel;
import com.brinono.ssbs.swegamification.news.model.PostTemplate;
import com.brinono.ssbs.swegamification.news.model.Priority;
import com.brinono.ssbs.swegamification.news.model.User;
import com.brinono.ssbs.swegamification.news.post.Attachment;

import java.util.ArrayList;
import java.util.List;

public interface NewPostContract {
    /**
     * Implemented by the screen. Its show methods report outcomes such as empty text, missing
     * hashtags, too few answers or a failed create. Its getters return current form values and
     * selections.
     */
    interface View {

        /**
         * Each pair sets whether a control is shown and, separately, whether it reacts.
         */
        void enablePostTemplates(boolean isVisible, boolean isEnabled);

        void enableOrgLevelsFilter(boolean isVisible, boolean isEnabled);

        void enablePriorityFilter(boolean isVisible, boolean isEnabled);

        void enableActivityTypeFilter(boolean isVisible, boolean isEnabled);

        void enableCameraPhotoAttachment(boolean isVisible, boolean isEnabled);

        void enablePhotoAttachment(boolean isVisible, boolean isEnabled);

        void enableQuestionnaire(boolean isVisible, boolean isEnabled);

        /**
         * A single flag, unlike the paired visible and enabled controls above.
         */
        void enablePostCreation(boolean enable);

        void addAttachments(List<Attachment> attachments);

        void showNewsTags(List<NewsTag> newsTags);

        void showActivityTypes(List<ActivityType> activityTypes);

        /**
         * Receives the maximum attachment count that the pick went past.
         */
        void showAttachmentCountExceededLimit(int limit);

        void showPostMessageNoHashTags();

        void showPostCreateProgress();

        void showPostMessageEmpty();

        void showPostCreateFailed();

        void dismissPostCreateProgress();

        void showTooFewAnswers();

        /**
         * selectedId identifies which of the given entries starts out selected; showPriorities
         * uses the same convention.
         */
        void showOrgLevels(List<OrgLevel> orgLevels, int selectedId);

        void showPriorities(List<Priority> priorities, int selectedId);

        void showUserInfo(User user);

        void showPostTemplates(List<PostTemplate> postTemplates);

        /**
         * Returns an ArrayList, unlike the List returned by the other collection getters.
         */
        ArrayList<String> getListOfUsedHashTags();

        List<String> getActivityTypes();

        List<Attachment> getAttachments();

        List<Answer> getAnswers();

        void close();

        Priority getPriority();

        OrgLevel getOrgLevel();

        /**
         * These string getters return raw form values without any parsing in the contract.
         */
        String getDescription();

        String getSearchKey();

        String getDateActionQuest();

        String getPostType();

        void showUsers(List<User> tagUsers);
    }

    /**
     * Driven by the View; results come back only through View calls.
     */
    interface Presenter {

        /**
         * Called when the View becomes usable and when it stops being usable.
         */
        void onUiReady();
        void onUiUnReady();

        void onPostCreateClick();

        /**
         * currAttachCount is the number of attachments already shown; only images that still fit
         * under the limit are added.
         */
        void handlePickedImages(List<Image> images, int currAttachCount);
    }
}
