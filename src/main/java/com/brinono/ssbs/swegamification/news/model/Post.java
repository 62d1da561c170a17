/*
 * A news post as stored in the database, with fields bound by @PropertyName. It is carried between
 * Android components as a Parcelable and turned into a map for writing. It holds text,
 * attachments, like, dislike and comment counts, poll answers with the selected one, org level and
 * activity type strings, tags and tagged users. isLiked, isDisliked and isPriorityImportant are
 * not parceled and come back false. toMap leaves out userId, key, status, searchKey,
 * isPriorityImportant, message and action.
 */
package com.brinono.ssbs.swegamification.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.PropertyName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Post implements Parcelable {

    /**
     * userId and key have no annotation, so Firebase maps them under their own names; both are
     * parceled but never written by toMap.
     */
    public String userId;

    public String key;

    @PropertyName("authorId")
    public String authorId;

    @PropertyName("description")
    public String description;

    @PropertyName("answerSelected")
    public String answerSelected;

    @PropertyName("dlm")
    public String dlm;

    /**
     * Primitive boolean, so when the database has no value it stays false.
     */
    @PropertyName("isLiked")
    public boolean isLiked;

    /**
     * The Java name isDisliked differs in case from the stored key isDisLiked; both the annotation
     * and toMap use isDisLiked.
     */
    @PropertyName("isDisLiked")
    public boolean isDisliked;

    /**
     * Counters are longs parceled with writeLong and readLong; changing the type means changing
     * both parcel methods.
     */
    @PropertyName("likesCount")
    public long likesCount;

    @PropertyName("disLikesCount")
    public long disLikesCount;

    @PropertyName("attachments")
    public List<String> attachments;

    @PropertyName("type")
    public String type;

    @PropertyName("dateActionQuest")
    public String dateActionQuest;

    /**
     * Each answer is parceled through Answer.CREATOR, so only the fields Answer writes survive the
     * trip; its percent and ids are lost.
     */
    @PropertyName("answers")
    public List<Answer> answers;

    @PropertyName("lastCommentDate")
    public String lastCommentDate;

    @PropertyName("ulm")
    public String ulm;

    @PropertyName("commentsCount")
    public long commentsCount;

    @PropertyName("orgLevels")
    public List<String> orgLevels;

    @PropertyName("activityTypes")
    public List<String> activityTypes;

    /**
     * The Java name newsTags is stored under the key tags, which toMap also uses.
     */
    @PropertyName("tags")
    public List<NewsTag> newsTags;

    @PropertyName("taggedUsers")
    public List<TaggedUser> taggedUsers;

    @PropertyName("priority")
    public String priority;

    @PropertyName("status")
    public String status;

    @PropertyName("searchKey")
    public String searchKey;

    /**
     * Not parceled and not written by toMap, so it survives only on objects read straight from the
     * database.
     */
    @PropertyName("isPriorityImportant")
    public boolean isPriorityImportant;

    @PropertyName("message")
    public String message;

    @PropertyName("action")
    public String action;

    public Post() {
    }

    /**
     * Reads in the same sequence that writeToParcel writes, starting userId, key, authorId,
     * answerSelected, description. Swapping any pair on one side silently moves values between
     * fields of the same type.
     */
    protected Post(Parcel in) {
        userId = in.readString();
        key = in.readString();
        authorId = in.readString();
        answerSelected = in.readString();
        description = in.readString();
        dlm = in.readString();
        likesCount = in.readLong();
        disLikesCount = in.readLong();
        attachments = in.createStringArrayList();
        type = in.readString();
        dateActionQuest = in.readString();
        answers = in.createTypedArrayList(Answer.CREATOR);
        lastCommentDate = in.readString();
        ulm = in.readString();
        commentsCount = in.readLong();
        orgLevels = in.createStringArrayList();
        activityTypes = in.createStringArrayList();
        newsTags = in.createTypedArrayList(NewsTag.CREATOR);
        taggedUsers = in.createTypedArrayList(TaggedUser.CREATOR);
        priority = in.readString();
        status = in.readString();
        message = in.readString();
        action = in.readString();
        searchKey = in.readString();
    }

    @Override
    public String toString() {
        return "Post{" +
                "userId='" + userId + '\'' +
                ", key='" + key + '\'' +
                ", authorId='" + authorId + '\'' +
                ", description='" + description + '\'' +
                ", answerSelected='" + answerSelected + '\'' +
                ", dlm='" + dlm + '\'' +
                ", isLiked=" + isLiked +
                ", isDisliked=" + isDisliked +
                ", likesCount=" + likesCount +
                ", disLikesCount=" + disLikesCount +
                ", attachments=" + attachments +
                ", type=" + type +
                ", dateActionQuest=" + dateActionQuest +
                ", answers=" + answers +
                ", lastCommentDate='" + lastCommentDate + '\'' +
                ", ulm='" + ulm + '\'' +
                ", commentsCount=" + commentsCount +
                ", orgLevels=" + orgLevels +
                ", activityTypes=" + activityTypes +
                ", newsTags=" + newsTags +
                ", taggedUsers=" + taggedUsers +
                ", priority='" + priority + '\'' +
                ", status='" + status + '\'' +
                ", isPriorityImportant=" + isPriorityImportant +
                ", message='" + message + '\'' +
                ", action='" + action + '\'' +
                ", searchKey='" + searchKey + '\''  +
                '}';
    }

    /**
     * The order here defines the parcel layout. A new field must be added at the same position in
     * the Parcel constructor, with the matching read call.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(userId);
        dest.writeString(key);
        dest.writeString(authorId);
        dest.writeString(answerSelected);
        dest.writeString(description);
        dest.writeString(dlm);
        dest.writeLong(likesCount);
        dest.writeLong(disLikesCount);
        dest.writeStringList(attachments);
        dest.writeString(type);
        dest.writeString(dateActionQuest);
        dest.writeTypedList(answers);
        dest.writeString(lastCommentDate);
        dest.writeString(ulm);
        dest.writeLong(commentsCount);
        dest.writeStringList(orgLevels);
        dest.writeStringList(activityTypes);
        dest.writeTypedList(newsTags);
        dest.writeTypedList(taggedUsers);
        dest.writeString(priority);
        dest.writeString(status);
        dest.writeString(message);
        dest.writeString(action);
        dest.writeString(searchKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    /**
     * Returns a new HashMap keyed by the stored names. Null fields become null values, and the
     * answers, tags and other lists are placed by reference, not copied. Answers go in as Answer
     * objects, not maps.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("authorId", authorId);
        result.put("answerSelected", answerSelected);
        result.put("description", description);
        result.put("dlm", dlm);
        result.put("isLiked", isLiked);
        result.put("isDisLiked", isDisliked);
        result.put("likesCount", likesCount);
        result.put("disLikesCount", disLikesCount);
        result.put("attachments", attachments);
        result.put("type", type);
        result.put("dateActionQuest", dateActionQuest);
        result.put("answers", answers);
        result.put("lastCommentDate", lastCommentDate);
        result.put("ulm", ulm);
        result.put("commentsCount", commentsCount);
        result.put("orgLevels", orgLevels);
        result.put("activityTypes", activityTypes);
        result.put("tags", newsTags);
        result.put("taggedUsers", taggedUsers);
        result.put("priority", priority );
        return result;
    }
}
