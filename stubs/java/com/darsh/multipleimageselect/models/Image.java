// Stand-in for the darsh MultipleImageSelect library: a picked image (file name and path), passed
// back to the caller as a Parcelable. The app also passes an id and a selected flag, which it never
// reads back, so only name and path are kept.
package com.darsh.multipleimageselect.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {

    public String name;
    public String path;

    public Image(long id, String name, String path, boolean isSelected) {
        this.name = name;
        this.path = path;
    }

    private Image(Parcel in) {
        name = in.readString();
        path = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
