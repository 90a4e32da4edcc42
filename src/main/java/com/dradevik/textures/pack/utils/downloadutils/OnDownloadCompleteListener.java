package com.dradevik.textures.pack.utils.downloadutils;

/**
 * Told how a download ended. type is the value the caller passed in with the download.
 */
public interface OnDownloadCompleteListener {
    void onDownloadComplete(int type);

    void onDownloadFailure();
}
