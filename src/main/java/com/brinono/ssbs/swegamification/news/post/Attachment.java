/*
 * Pairs an optional name with a local file path and can be parcelled between Android components.
 * The parcel constructor reads name then path, the same order writeToParcel writes them. The
 * path-only constructor leaves the name null, and AttachmentUploadTask appends getName() to the
 * storage key, so such an attachment gets a key ending in the text "null".
 */
package com.brinono.ssbs.swegamification.news.post;

import android.os.Parcel;
import android.os.Parcelable;

public class Attachment implements Parcelable {
    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
    private String mName;
    private String mPath;

    public Attachment(String name, String path) {
        mName = name;
        mPath = path;
    }

    public Attachment(String path) {
        mPath = path;
    }

    protected Attachment(Parcel in) {
        mName = in.readString();
        mPath = in.readString();
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPath);
    }

}
