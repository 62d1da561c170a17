/*
 * Holds a tagged user's id and a value string. Firebase Realtime Database fills it through the
 * annotated public fields, and Android passes it between components as a Parcelable. The parcel
 * constructor reads the two strings in the order writeToParcel writes them, id then value, so a
 * new field must go at the same position in both.
 */
package com.brinono.ssbs.swegamification.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.PropertyName;

public class TaggedUser implements Parcelable {

    public static final Creator<TaggedUser> CREATOR = new Creator<TaggedUser>() {
        @Override
        public TaggedUser createFromParcel(Parcel in) {
            return new TaggedUser(in);
        }

        @Override
        public TaggedUser[] newArray(int size) {
            return new TaggedUser[size];
        }
    };
    @PropertyName("id")
    public String id;
    @PropertyName("value")
    public String value;

    /**
     * The no-argument constructor lets the database mapper create an instance before it sets the
     * public fields.
     */
    public TaggedUser() {
    }

    public TaggedUser(Parcel in) {
        id = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(value);
    }

    @Override
    public String toString() {
        return "TaggedUser{" +
                "id='" + id + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
