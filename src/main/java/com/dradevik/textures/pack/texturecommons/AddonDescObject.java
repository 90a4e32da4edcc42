package com.dradevik.textures.pack.texturecommons;

/**
 * One guide entry: its text, an image path ("0" for none) and the kind of item it explains.
 */
public class AddonDescObject {
    private String mDescText;
    private String mImagePath;
    private String mType;

    public AddonDescObject(String descText, String imagePath, String type) {
        this.mDescText = descText;
        this.mImagePath = imagePath;
        this.mType = type;
    }

    public String getmDescText() {
        return mDescText;
    }

    public String getmImagePath() {
        return mImagePath;
    }

    public String getmType() {
        return mType;
    }
}
