/*
 * Parcelable pair of a description string and an image path. Its only constructor is protected and
 * reads from a parcel, so outside code gets instances through CREATOR and changes them with the
 * setters.
 */
package com.dradevik.textures.pack.texturecommons;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("ALL")
public class DescriptionItem implements Parcelable {
    private String desc;
    private String imagePath;

    /**
     * Reads desc and then imagePath, the same order writeToParcel writes them.
     */
    protected DescriptionItem(Parcel in) {
        desc = in.readString();
        imagePath = in.readString();
    }

    public static final Creator<DescriptionItem> CREATOR = new Creator<DescriptionItem>() {
        @Override
        public DescriptionItem createFromParcel(Parcel in) {
            return new DescriptionItem(in);
        }

        @Override
        public DescriptionItem[] newArray(int size) {
            return new DescriptionItem[size];
        }
    };

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(desc);
        dest.writeString(imagePath);
    }
}
