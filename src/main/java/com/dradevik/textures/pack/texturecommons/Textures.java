/*
 * Holds a texture's name and color as strings and makes them Parcelable, so they can be passed
 * inside an Android Parcel. The Parcel constructor and writeToParcel must keep the same field
 * order, name first and then color, or the two values come back swapped.
 */
package com.dradevik.textures.pack.texturecommons;

import android.os.Parcel;
import android.os.Parcelable;

public class Textures implements Parcelable {

    private String mTexureName;
    private String mTexureColor;

    /**
     * Reads the strings in the order writeToParcel writes them: name first, then color.
     */
    protected Textures(Parcel in) {
        mTexureName = in.readString();
        mTexureColor = in.readString();
    }
    public String getTexureColor() {
        return mTexureColor;
    }

    public void setTexureColor(String texureColor) {
        mTexureColor = texureColor;
    }

    public Textures(String texureName, String texureColor) {
        mTexureName = texureName;
        mTexureColor = texureColor;
    }


    public String getTexureName() {
        return mTexureName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTexureName);
        dest.writeString(mTexureColor);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Android uses this creator to rebuild single objects and arrays of them from a parcel.
     */
    public static final Creator<Textures> CREATOR = new Creator<Textures>() {
        @Override
        public Textures createFromParcel(Parcel in) {
            return new Textures(in);
        }

        @Override
        public Textures[] newArray(int size) {
            return new Textures[size];
        }
    };
}
