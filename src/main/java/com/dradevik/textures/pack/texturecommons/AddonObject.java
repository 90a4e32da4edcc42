/*
 * Parcelable model of one addon: id, name, type, icon resource ints, map name, behavior URL,
 * texture URLs, description, a list of Textures, two separate subtype strings and an int favourite
 * flag. The parcel constructor reads fields in exactly the order writeToParcel writes them, so
 * both must change together. The two public constructors differ only in their last arguments: one
 * takes mAddonSubType and fixes subType to "all" and favourite to 0, the other takes subType and
 * favourite and fixes mAddonSubType to "". Neither sets mMapName or mAddonExtraIcon, so they stay
 * null and 0 until their setters are called.
 */
package com.dradevik.textures.pack.texturecommons;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class AddonObject implements Parcelable {
    private int mAddonId;
    private String mAddonName;
    private String mAddonType;
    private int mAddonIcon;
    private int mAddonExtraIcon;
    private String mMapName;
    private String mAddonUrlBehavior;
    private ArrayList<String> mAddonUrlTextures;
    private String mAddonDescription;
    private String mAddonSubType;
    private ArrayList<Textures> mAddonTexutres;
    private int favourite;
    /**
     * Separate from mAddonSubType, which getmAddonSubType and getAddonExtraGuide both expose.
     */
    private String subType;

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public int getFavourite() {
        return favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }

    public String getmAddonSubType() {
        return mAddonSubType;
    }

    public void setmAddonSubType(String mAddonSubType) {
        this.mAddonSubType = mAddonSubType;
    }

    /**
     * Read order is id, name, type, icon, extra icon, map name, behavior URL, texture URLs,
     * description, textures, mAddonSubType, subType, favourite; a field added on only one side
     * shifts every later read.
     */
    protected AddonObject(Parcel in) {
        mAddonId = in.readInt();
        mAddonName = in.readString();
        mAddonType = in.readString();
        mAddonIcon = in.readInt();
        mAddonExtraIcon = in.readInt();
        mMapName = in.readString();
        mAddonUrlBehavior = in.readString();
        mAddonUrlTextures = in.createStringArrayList();
        mAddonDescription = in.readString();
        // readTypedList fills an existing list, so the list must be created first; each element is
        // built by Textures.CREATOR.
        mAddonTexutres = new ArrayList<>();
        in.readTypedList(mAddonTexutres, Textures.CREATOR);
        mAddonSubType = in.readString();
        subType = in.readString();
        favourite = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild AddonObject instances from a parcel.
     */
    public static final Creator<AddonObject> CREATOR = new Creator<AddonObject>() {
        @Override
        public AddonObject createFromParcel(Parcel in) {
            return new AddonObject(in);
        }

        @Override
        public AddonObject[] newArray(int size) {
            return new AddonObject[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAddonId);
        dest.writeString(mAddonName);
        dest.writeString(mAddonType);
        dest.writeInt(mAddonIcon);
        dest.writeInt(mAddonExtraIcon);
        dest.writeString(mMapName);
        dest.writeString(mAddonUrlBehavior);
        dest.writeStringList(mAddonUrlTextures);
        dest.writeString(mAddonDescription);
        // Each Textures writes itself, and the matching read above rebuilds them with
        // Textures.CREATOR.
        dest.writeTypedList(mAddonTexutres);
        dest.writeString(mAddonSubType);
        dest.writeString(subType);
        dest.writeInt(favourite);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public int getAddonId() {
        return mAddonId;
    }

    public void setAddonId(int mAddonId) {
        this.mAddonId = mAddonId;
    }

    public AddonObject(int mAddonId, String mAddonName, String mAddonType, int mAddonIcon,
                       String mAddonUrlBehavior, ArrayList<String> mAddonUrlTextures,
                       String mAddonDescription, ArrayList<Textures> addonTexutres, String addonSubType) {
        // These empty lists are replaced by the arguments below, so the object holds the caller's
        // own list instances and sees any later changes the caller makes to them.
        this.mAddonTexutres = new ArrayList<>();
        this.mAddonUrlTextures = new ArrayList<>();
        this.mAddonId = mAddonId;
        this.mAddonName = mAddonName;
        this.mAddonType = mAddonType;
        this.mAddonIcon = mAddonIcon;
        this.mAddonUrlBehavior = mAddonUrlBehavior;
        this.mAddonUrlTextures = mAddonUrlTextures;
        this.mAddonDescription = mAddonDescription;
        this.mAddonTexutres = addonTexutres;
        this.mAddonSubType = addonSubType;
        // This constructor always starts an addon in the "all" subtype with favourite 0.
        this.subType = "all";
        this.favourite = 0;
    }

    public AddonObject(int mAddonId, String mAddonName, String mAddonType, int mAddonIcon,
                       String mAddonUrlBehavior, ArrayList<String> mAddonUrlTextures,
                       String mAddonDescription, ArrayList<Textures> addonTexutres, String subType,
                       int favourite) {
        this.mAddonTexutres = new ArrayList<>();
        this.mAddonUrlTextures = new ArrayList<>();
        this.mAddonId = mAddonId;
        this.mAddonName = mAddonName;
        this.mAddonType = mAddonType;
        this.mAddonIcon = mAddonIcon;
        this.mAddonUrlBehavior = mAddonUrlBehavior;
        this.mAddonUrlTextures = mAddonUrlTextures;
        this.mAddonDescription = mAddonDescription;
        this.mAddonTexutres = addonTexutres;
        // Here mAddonSubType is blank, while subType and favourite come from the caller.
        this.mAddonSubType = "";
        this.subType = subType;
        this.favourite = favourite;
    }

    public String getAddonName() {
        return mAddonName;
    }

    public void setAddonName(String mAddonName) {
        this.mAddonName = mAddonName;
    }

    public String getAddonType() {
        return mAddonType;
    }

    public void setAddonType(String mAddonType) {
        this.mAddonType = mAddonType;
    }

    public int getAddonIcon() {
        return mAddonIcon;
    }

    public void setAddonIcon(int mAddonIcon) {
        this.mAddonIcon = mAddonIcon;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Textures> getAddonTexutres() {
        return mAddonTexutres;
    }

    public void setAddonTexutres(ArrayList<Textures> mAddonTexutres) {
        this.mAddonTexutres = mAddonTexutres;
    }

    public String getMapName() {
        return mMapName;
    }

    public void setMapName(String mapName) {
        this.mMapName = mapName;
    }

    public int getAddonExtraIcon() {
        return mAddonExtraIcon;
    }

    public void setAddonExtraIcon(int mAddonExtraIcon) {
        this.mAddonExtraIcon = mAddonExtraIcon;
    }

    public String getAddonUrlBehavior() {
        return mAddonUrlBehavior;
    }

    public void setAddonUrlBehavior(String mAddonUrlBehavior) {
        this.mAddonUrlBehavior = mAddonUrlBehavior;
    }

    public ArrayList<String> getAddonUrlTextures() {
        return mAddonUrlTextures;
    }

    public void setAddonUrlTextures(ArrayList<String> mAddonUrlTextures) {
        this.mAddonUrlTextures = mAddonUrlTextures;
    }

    public String getAddonDescription() {
        return mAddonDescription;
    }

    public void setAddonDescription(String mAddonDescription) {
        this.mAddonDescription = mAddonDescription;
    }

    /**
     * Reads the same mAddonSubType field as getmAddonSubType; setAddonExtraGuide likewise
     * overwrites it.
     */
    public String getAddonExtraGuide() {
        return mAddonSubType;
    }

    public void setAddonExtraGuide(String mAddonSubType) {
        this.mAddonSubType = mAddonSubType;
    }

}
