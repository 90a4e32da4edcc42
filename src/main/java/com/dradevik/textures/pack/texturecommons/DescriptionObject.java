/*
 * Parcelable holding an int id and a list of DescriptionItem entries. It is written as the id
 * followed by a typed list, which DescriptionItem.CREATOR rebuilds on read. Instances come only
 * from a parcel, through CREATOR.
 */
package com.dradevik.textures.pack.texturecommons;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class DescriptionObject implements Parcelable {
    int id;
    ArrayList<DescriptionItem> desclist;

    protected DescriptionObject(Parcel in) {
        id = in.readInt();
        // The field has no initializer, so this check always passes here and readTypedList gets a
        // fresh list to fill.
        if (desclist == null) {
            desclist = new ArrayList<DescriptionItem>();
        }
        in.readTypedList(desclist, DescriptionItem.CREATOR);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<DescriptionItem> getDesclist() {
        return desclist;
    }

    public void setDesclist(ArrayList<DescriptionItem> desclist) {
        this.desclist = desclist;
    }

    public static final Creator<DescriptionObject> CREATOR = new Creator<DescriptionObject>() {
        @Override
        public DescriptionObject createFromParcel(Parcel in) {
            return new DescriptionObject(in);
        }

        @Override
        public DescriptionObject[] newArray(int size) {
            return new DescriptionObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // Each item writes itself through DescriptionItem.writeToParcel, which matches the
        // readTypedList call above.
        dest.writeTypedList(desclist);
    }
}
