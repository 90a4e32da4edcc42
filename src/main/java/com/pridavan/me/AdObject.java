/*
 * Holds one ad's package id, name, image URL, category and description, as built by AdHelper from
 * feed entries. It travels as Gson JSON in preferences, keyed by field names, and as an Android
 * Parcel, where writeToParcel and the Parcel constructor must keep the same five-string order.
 */
package com.pridavan.me;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AdObject implements Parcelable, Comparable<AdObject>, Serializable {

    private String mAdId;
    private String mAdName;
    private String mAdImage;
    private String mAdCategory;
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Leaves description as "" rather than null, so getDescription returns a string until set.
     */
    public AdObject(String mAdId, String mAdName, String mAdImage, String mAdCategory) {
        this.mAdId = mAdId;
        this.mAdName = mAdName;
        this.mAdImage = mAdImage;
        this.mAdCategory = mAdCategory;
        this.description=""; //Empty string
    }



    /**
     * AdHelper uses this form, passing the entry's "value" as text for the category.
     */
    public AdObject(String mAdId, String mAdName, String mAdImage, String mAdCategory, String description) {
        this.mAdId = mAdId;
        this.mAdName = mAdName;
        this.mAdImage = mAdImage;
        this.mAdCategory = mAdCategory;
        this.description = description;
    }

    /**
     * Reads fields in the order writeToParcel writes them; a new field must be added to both in
     * step.
     */
    public AdObject(Parcel in) {
        this.mAdId = in.readString();
        this.mAdName = in.readString();
        this.mAdImage = in.readString();
        this.mAdCategory = in.readString();
        this.description = in.readString();
    }

    public String getAdCategory() {
        return mAdCategory;
    }

    public void setCategory(String mAdCategory) {
        this.mAdCategory = mAdCategory;
    }

    public String getmAdImage() {
        return mAdImage;
    }

    public void setmAdImage(String mAdImage) {
        this.mAdImage = mAdImage;
    }

    public String getmAdName() {
        return mAdName;
    }

    public void setmAdName(String mAdName) {
        this.mAdName = mAdName;
    }

    public String getmAdId() {
        return mAdId;
    }

    public void setmAdId(String mAdID) {
        this.mAdId = mAdID;
    }

    @Override
    public int compareTo(AdObject another) {
        return this.mAdCategory.compareTo(another.mAdCategory);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mAdId);
        dest.writeString(this.mAdName);
        dest.writeString(this.mAdImage);
        dest.writeString(this.mAdCategory);
        dest.writeString(this.description);
    }

    /**
     * Parcelable rebuilds AdObjects and arrays of them through this static CREATOR.
     */
    public static final Creator<AdObject> CREATOR = new Creator<AdObject>() {

        @Override
        public AdObject createFromParcel(Parcel source) {

            return new AdObject(source);
        }

        @Override
        public AdObject[] newArray(int size) {
            return new AdObject[size];
        }
    };

}
