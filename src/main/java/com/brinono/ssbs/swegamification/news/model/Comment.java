/*
 * A comment on a post. It is mapped from database fields through @PropertyName, passed between
 * Android components as a Parcelable, and turned back into a map for writing. userId, key and
 * postId have no annotation, so they use their own field names. isLiked and isDisLiked are not
 * parceled and read back as null. toMap writes only the author, the date fields, the text, the
 * like state and counts, the attachments and the tagged users.
 */
package com.brinono.ssbs.swegamification.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.PropertyName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Comment implements Parcelable{

    public String userId;

    public String key;

    public String postId;

    @PropertyName("action")
    public String action;

    @PropertyName("message")
    public String message;

    @PropertyName("status")
    public String status;

    @PropertyName("searchKey")
    public String searchKey;

    @PropertyName("authorId")
    public String authorId;

    @PropertyName("date")
    public String date;

    @PropertyName("dlm")
    public String dlm;

    @PropertyName("description")
    public String description;

    /**
     * Boxed Boolean, so an unset value stays null rather than false, and toMap stores that null as
     * it is.
     */
    @PropertyName("isLiked")
    public Boolean isLiked;

    @PropertyName("isDisLiked")
    public Boolean isDisLiked;

    /**
     * Counts are ints here and parceled with writeInt and readInt; changing the type means
     * changing both parcel methods.
     */
    @PropertyName("disLikesCount")
    public int disLikesCount;

    @PropertyName("likesCount")
    public int likesCount;

    @PropertyName("ulm")
    public String ulm;

    @PropertyName("attachments")
    public List<String> attachments;

    @PropertyName("taggedUsers")
    public List<TaggedUser> taggedUsers;

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * Firebase needs this empty constructor for deserialization.
     */
    public Comment() {
    }

    /**
     * A Parcel is read in sequence with no field names, so this order must match writeToParcel
     * field for field. status, message, action and searchKey come last on both sides.
     */
    protected Comment(Parcel in) {
        userId = in.readString();
        key = in.readString();
        postId = in.readString();
        authorId = in.readString();
        date = in.readString();
        dlm = in.readString();
        description = in.readString();
        disLikesCount = in.readInt();
        likesCount = in.readInt();
        ulm = in.readString();
        attachments = in.createStringArrayList();
        taggedUsers = in.createTypedArrayList(TaggedUser.CREATOR);
        status = in.readString();
        message = in.readString();
        action = in.readString();
        searchKey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(userId);
        dest.writeString(key);
        dest.writeString(postId);
        dest.writeString(authorId);
        dest.writeString(date);
        dest.writeString(dlm);
        dest.writeString(description);
        dest.writeInt(disLikesCount);
        dest.writeInt(likesCount);
        dest.writeString(ulm);
        dest.writeStringList(attachments);
        dest.writeTypedList(taggedUsers);
        dest.writeString(status);
        dest.writeString(message);
        dest.writeString(action);
        dest.writeString(searchKey);
    }

    @Override
    public String toString() {
        return "Comment{" +
                "userId='" + userId + '\'' +
                ", key='" + key + '\'' +
                ", postId='" + postId + '\'' +
                ", authorId='" + authorId + '\'' +
                ", date='" + date + '\'' +
                ", dlm='" + dlm + '\'' +
                ", description='" + description + '\'' +
                ", isLiked=" + isLiked +
                ", isDisLiked=" + isDisLiked +
                ", disLikesCount=" + disLikesCount +
                ", likesCount=" + likesCount +
                ", ulm='" + ulm + '\'' +
                ", attachments=" + attachments +
                ", taggedUsers=" + taggedUsers +
                ", status=" + status +
                ", message=" + message +
                ", action=" + action +
                ", searchKey=" + searchKey +
                '}';
    }

    /**
     * Returns a new map of selected fields keyed by their stored names. userId, key, postId,
     * status, message, action and searchKey are left out. Null fields are kept as null values, and
     * lists are stored by reference.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("authorId", authorId);
        result.put("date", date);
        result.put("dlm", dlm);
        result.put("description", description);
        result.put("isLiked", isLiked);
        result.put("isDisLiked", isDisLiked);
        result.put("disLikesCount", disLikesCount);
        result.put("likesCount", likesCount);
        result.put("ulm", ulm);
        result.put("attachments", attachments);
        result.put("taggedUsers", taggedUsers);

        return result;
    }
}
