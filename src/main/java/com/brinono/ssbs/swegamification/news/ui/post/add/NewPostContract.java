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

/**
 * Contract between the new-post screen and its presenter.
 */
public interface NewPostContract {
    interface View {

        /**
         * Each enable pair sets whether a control reacts and, separately, whether it is shown.
         */
        void enablePostTemplates(boolean enable, boolean visible);

        void enableOrgLevelsFilter(boolean enable, boolean visible);

        void enablePriorityFilter(boolean enable, boolean visible);

        void enableActivityTypeFilter(boolean enable, boolean visible);

        void enableCameraPhotoAttachment(boolean enable, boolean visible);

        void enablePhotoAttachment(boolean enable, boolean visible);

        void enableQuestionnaire(boolean enable, boolean visible);

        /**
         * Takes a single flag only: the create action is toggled but never hidden.
         */
        void enablePostCreation(boolean enable);

        void addAttachments(List<Attachment> attachments);

        void showNewsTags(List<NewsTag> newsTags);

        void showActivityTypes(List<ActivityType> activityTypes);

        /**
         * The limit argument is the maximum count, shown to the user when a pick goes past it.
         */
        void showAttachmentCountExceededLimit(int limit);

        void showPostMessageNoHashTags();

        void showPostCreateProgress();

        void showPostMessageEmpty();

        void showPostCreateFailed();

        void dismissPostCreateProgress();

        void showTooFewAnswers();

        void showOrgLevels(List<OrgLevel> orgLevels, int selectedId);

        void showPriorities(List<Priority> priorities, int selectedId);

        void showUserInfo(User user);

        void showPostTemplates(List<PostTemplate> postTemplates);

        /**
         * Hashtags the user typed in the message, read when the post is built.
         */
        ArrayList<String> getListOfUsedHashTags();

        List<String> getActivityTypes();

        List<Attachment> getAttachments();

        List<Answer> getAnswers();

        void close();

        Priority getPriority();

        OrgLevel getOrgLevel();

        String getDescription();

        String getSearchKey();

        String getDateActionQuest();

        String getPostType();

        void showUsers(List<User> tagUsers);
    }

    interface Presenter {

        /**
         * onUiReady and onUiUnReady bracket the time the view may be called.
         */
        void onUiReady();
        void onUiUnReady();

        void onPostCreateClick();

        /**
         * questionReply is passed through with the picked images, alongside them.
         */
        void handlePickedImages(List<Image> mImages, int questionReply);
    }
}
