/*
 * Tag made of an id and a value, read from the database under those names and passed between
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the two strings in
 * the same order, id then value, and must stay that way.
 */
package com.brinono.ssbs.swegamification.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.PropertyName;

public class NewsTag implements Parcelable {

    @PropertyName("id")
    public String id;

    @PropertyName("value")
    public String value;

    public static final Creator<NewsTag> CREATOR = new Creator<NewsTag>() {
        @Override
        public NewsTag createFromParcel(Parcel in) {
            return new NewsTag(in);
        }

        @Override
        public NewsTag[] newArray(int size) {
            return new NewsTag[size];
        }
    };

    /**
     * Firebase uses this no-argument constructor to create the object before it sets id and value.
     */
    public NewsTag() {
    }

    public NewsTag(Parcel in) {
        id = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(value);
    }

    @Override
    public String toString() {
        return "NewsTag{" +
                "id='" + id + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
