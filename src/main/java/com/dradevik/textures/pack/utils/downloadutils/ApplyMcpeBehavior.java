/*
 * Downloads a zip archive over HTTP and unpacks every entry under a destination folder, then
 * deletes a cache file or folder. applyBehavior starts an asynchronous GET whose handler keeps the
 * destination, cache path, listener and type. On success the handler passes the whole body to
 * unpackZip; an HTTP failure or any extraction error calls onDownloadFailure on the listener.
 * unpackZip stores the destination in the shared _location field, which _dirChecker then reads, so
 * entry paths are built from that field.
 */
package com.dradevik.textures.pack.utils.downloadutils;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ApplyMcpeBehavior {
    private static String TAG = "ApplyMcpeTexture";

    /**
     * Joined to entry names by plain string concatenation, so the destination passed in must end
     * with a path separator.
     */
    String _location;
    File mFile;

    /**
     * The response handler accepts only bodies whose Content-Type is in this list; any other type
     * is routed to onFailure.
     */
    String[] allowedContentTypes = {"application/octet-stream",
            "application/zip", "text/html; charset=ISO-8859-1",
            "image/png", "image/jpeg", "image/bmp", "application/pdf",
            "text/html; charset=UTF-8", "image/png;charset=UTF-8"};

    String cachePath;

    /**
     * Returns at once; all results arrive later through the handler's callbacks. mcpePath is the
     * root for extraction and cachePath is what gets deleted afterwards.
     */
    public void applyBehavior(String link, OnDownloadCompleteListener listener, String cachePath, String mcpePath, int type) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(link, new McpeBehaviorHandler(allowedContentTypes, mcpePath, cachePath, listener, type));
    }

    class McpeBehaviorHandler extends BinaryHttpResponseHandler {

        int fileType;
        private String destinationPath;

        final String _cachePath;
        final OnDownloadCompleteListener listener;

        McpeBehaviorHandler(String[] allowedContentTypes, String mcpePath, String cachePath, OnDownloadCompleteListener listener, int type) {
            super(allowedContentTypes);
            this.fileType = type;
            this._cachePath = cachePath;
            this.destinationPath = mcpePath;
            this.listener = listener;
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
            // binaryData holds the entire downloaded archive in memory.
            unpackZip(binaryData, destinationPath, _cachePath, listener, fileType);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
            listener.onDownloadFailure();
            Log.e("onfailure", error.toString());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Entries are written in archive order. An exception stops the loop, so entries already
     * written stay on disk and the cache is kept.
     */
    private boolean unpackZip(byte[] file, String location, String clearCashePath, OnDownloadCompleteListener listener, int type) {
        InputStream inputStream;
        ZipInputStream zipInputStream;
        _location = location;
        try {
            inputStream = new ByteArrayInputStream(file);
            zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count = 0;

                // Checked before anything is created for the entry. A single entry that climbs out
                // of the folder aborts the whole extraction.
                if (!isWithinLocation(zipEntry.getName())) {
                    throw new IOException("Zip entry outside target folder: " + zipEntry.getName());
                }

                if (zipEntry.isDirectory()) {
                    _dirChecker(zipEntry.getName());
                } else {
                    // Parents are created here because an archive can list a file without a
                    // separate directory entry for its folder.
                    new File(_location + zipEntry.getName()).getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(_location + zipEntry.getName());
                    while ((count = zipInputStream.read(buffer)) != -1) {
                        bytesOutputStream.write(buffer, 0, count);
                        fout.write(bytesOutputStream.toByteArray());
                        bytesOutputStream.reset();
                    }
                    fout.close();
                }
                zipInputStream.closeEntry();
            }

            zipInputStream.close();
            // Runs only after every entry was written without an exception.
            deleteTarget(clearCashePath);
            return false;
        }

        catch (IOException e) {
            listener.onDownloadFailure();
            e.printStackTrace();
            return false;
        } catch (Throwable th) {
            listener.onDownloadFailure();
            return false;
        }
    }

    /**
     * Tracks folder depth across the parts split on '/' or '\'. Empty and "." parts do not count.
     * For example, "a/../b" gives depth 1, 0, 1 and passes, while "a/../../b" reaches -1 at the
     * second ".." and fails.
     */
    private static boolean isWithinLocation(String entryName) {
        int depth = 0;
        for (String part : entryName.split("[/\\\\]")) {
            if (part.equals("..")) {
                if (--depth < 0) {
                    return false;
                }
            } else if (!part.isEmpty() && !part.equals(".")) {
                depth++;
            }
        }
        return true;
    }

    private void _dirChecker(String dir) {
        File f = new File(_location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }

    }

    /**
     * Deletes a file, or a folder tree depth-first. Anything that is not readable and writable is
     * skipped, and failures are not reported.
     */
    public static void deleteTarget(String root) {

        File target = new File(root);
        if (target.isFile() && target.canWrite()) {
            target.delete();
        } else if (target.isDirectory() && target.canRead() && target.canWrite()) {
            String[] list = target.list();
            if (list != null && list.length == 0) {
                target.delete();
                return;
            }

            if (list != null && list.length > 0) {
                for (String file : list) {
                    File dst = new File(target.getAbsolutePath() + "/" + file);

                    if (dst.isDirectory()) {
                        deleteTarget(dst.getAbsolutePath());
                    } else if (dst.isFile()) {
                        dst.delete();
                    }
                }
            }
            // The folder is removed only after its children, because File.delete fails on a
            // non-empty folder.
            if (target.exists())
                target.delete();
        }
    }
}
