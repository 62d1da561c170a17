/*
 * Poll answer belonging to a post. It is loaded from the database by field names and carried
 * between Android components as a Parcelable, and it gets a display percentage from its share of
 * the votes. Only description, voteCount, newsTags and taggedUsers travel through the parcel.
 * After unparceling, percent, isMyChoice, answerId and postId are back at their defaults.
 */
package com.brinono.ssbs.swegamification.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.PropertyName;

import java.util.List;

public class Answer implements Parcelable {

    @PropertyName("description")
    public String description;

    @PropertyName("voteCount")
    public int voteCount;

    @PropertyName("tags")
    public List<NewsTag> newsTags;

    @PropertyName("taggedUsers")
    public List<TaggedUser> taggedUsers;

    /**
     * Share of all votes in percent with one decimal place; it is set only by setPercent.
     */
    public float percent = 0;

    public boolean isMyChoice;

    private String answerId;

    private String postId;

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    /**
     * Firebase needs this no-argument constructor to create instances before it fills in the
     * fields.
     */
    public Answer() {

    }


    public Answer(String description) {
        this.description = description;
        this.voteCount = 0;
    }

    public Answer(String description, int voteCount) {
        this.description = description;
        this.voteCount = voteCount;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * misreads every later field.
     */
    public Answer(Parcel in) {
        description = in.readString();
        voteCount = in.readInt();
        newsTags = in.createTypedArrayList(NewsTag.CREATOR);
        taggedUsers = in.createTypedArrayList(TaggedUser.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(description);
        parcel.writeInt(voteCount);
        parcel.writeTypedList(newsTags);
        parcel.writeTypedList(taggedUsers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rounds to one decimal by scaling by 1000, rounding, then dividing by 10. For example,
     * voteCount 1 of total 3 gives round(333.33) = 333, which becomes 33.3. A total of zero sets 0
     * instead of dividing by zero.
     */
    public void setPercent(int totalVoteCount){
        try{
            if(totalVoteCount==0){
                percent = 0;
                return;
            }
            percent = (float) Math.round((double) voteCount * 1000 / totalVoteCount) / 10;
        }catch (NumberFormatException ex){
            percent = 0;
        }
    }

    @Override
    public String toString() {
        return "Answer{" +
                "description='" + description + '\'' +
                ", voteCount=" + voteCount +
                ", newsTags=" + newsTags +
                ", taggedUsers=" + taggedUsers +
                ", percent=" + percent +
                ", isMyChoice=" + isMyChoice +
                ", answerId='" + answerId + '\'' +
                ", postId='" + postId + '\'' +
                '}';
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
