/*
 * Downloads a zip archive over HTTP behind a progress dialog, unpacks it into a folder on a
 * background task, and reports the outcome to a listener. applyTexture starts an AsyncHttpClient
 * GET with McpeMapHandler. Its onStart shows the dialog, onProgress moves the bar, and onSuccess
 * hands the whole response body to Decompress. Decompress writes each entry under pathToUnzip,
 * with entryTarget keeping every entry inside that folder, then deletes resourcePath, dismisses
 * the dialog and calls onDownloadComplete(type) or onDownloadFailure. The outer fields mContext,
 * _location, progressTitle and btnCancel are shared by handler and task, and every new call
 * overwrites them.
 */
package com.dradevik.textures.pack.utils.downloadutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.dradevik.textures.pack.R;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ApplyTexturePack {

    private static String TAG = "ApplyTexturePack";
    private Button btnCancel;
    private TextView progressTitle;

    /**
     * The handler compares the response Content-Type against these entries, and a response
     * matching none of them arrives through onFailure instead of onSuccess.
     */
    String[] allowedContentTypes = new String[]{"application/octet-stream", "application/zip", "text/html; charset=ISO-8859-1",
            "image/png", "image/jpeg", "image/bmp", "application/pdf", "text/html; charset=UTF-8", "image/png;charset=UTF-8"};
    File mFile;
    Context mContext;

    /**
     * Set by the Decompress constructor to the unzip folder; _dirChecker prefixes directory entry
     * names with it by plain string concatenation.
     */
    String _location;
    String cachePath;

    /**
     * resourcePath reaches the handler as its cache path and is deleted after a successful unzip;
     * pathToUnzip is the extraction root and needs a trailing separator because entry names are
     * appended to it directly. mContext must be an Activity, since onStart casts it.
     */
    public void applyTexture(final Context mContext, String url, final Dialog mainDaialog, final OnDownloadCompleteListener listener
            , final String resourcePath, final String pathToUnzip, final int type) {

        // The caller's dialog is reused by onStart as the progress dialog, so it is locked against
        // back-press cancelling before the request starts.
        mainDaialog.setCancelable(false);
        this.mContext = mContext;
        AsyncHttpClient client = new AsyncHttpClient();

        // The argument order is swapped relative to the handler's parameter names: pathToUnzip
        // becomes destinationPath and resourcePath becomes cachePath.
        client.get(url, new McpeMapHandler(allowedContentTypes, pathToUnzip, resourcePath, listener, mainDaialog, type));

    }


    /**
     * Receives the full response as one byte array in memory and drives the dialog through the
     * request's start, progress, cancel and end.
     */
    class McpeMapHandler extends BinaryHttpResponseHandler {

        final String _cachePath;
        private String destinationPath;
        final OnDownloadCompleteListener listener;
        /**
         * Either the caller's dialog or, when that was null, one created in onStart.
         */
        Dialog progress;
        /**
         * Assigned only in onStart; onProgress and the later Decompress task both write to this
         * bar.
         */
        private NumberProgressBar progressBar;
        int fileType;

        McpeMapHandler(String[] allowedContentTypes, String destinationPath, String cachePath
                , OnDownloadCompleteListener listener, Dialog mainDaialog, int fileType) {
            super(allowedContentTypes);
            this.fileType = fileType;
            this._cachePath = cachePath;
            this.destinationPath = destinationPath;
            this.listener = listener;
            this.progress = mainDaialog;
        }

        @Override
        public void onCancel() {
            super.onCancel();

            // Reached through the dialog's cancel button (sendCancelMessage); only the dialog is
            // closed, and the listener gets no call.
            dismissProgressDialog(progress, mContext);
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // Unpacking is moved to an AsyncTask so file writes stay off the UI thread; the same
            // bar and dialog are passed on so extraction progress shows in the same window.
            new ApplyTexturePack.Decompress(bytes, destinationPath, _cachePath, listener, progressBar, progress, fileType).execute();
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // Covers network errors, error status codes and disallowed content types; the dialog
            // is closed before the listener hears of it.
            dismissProgressDialog(progress, mContext);
            if (listener != null) {
                listener.onDownloadFailure();
            }
            Log.e("onfailure", throwable.toString());
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            // Percent of bytes received, e.g. 512000 of 2048000 gives 0.25 × 100 = 25.
            int per=((int)(( (double) bytesWritten/ (double) totalSize)*100));
            progressBar.setProgress(per);
            Log.e("progress = ",bytesWritten+" / "+totalSize+" , "+per+" %");
            super.onProgress(bytesWritten, totalSize);
        }

        @Override
        public void onStart() {

            // A fresh layout is inflated on each start, so the bar, title and button refer to this
            // request's views.
            View progressView = LayoutInflater.from(mContext).inflate(R.layout.dialog_download_all, null);
            if (progress == null) {
                progress = new Dialog(mContext, R.style.dialog_download_style);
            }
            progress.setContentView(progressView);

            // The window's current attributes are copied and only the size is overridden: 90% of
            // screen width and 25% of height, e.g. 1080×1920 gives 972×480.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(progress.getWindow().getAttributes());

            params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
            params.height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.25);
            progress.getWindow().setAttributes(params);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);

            progressBar = progressView.findViewById(R.id.progress_bar_dialog);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressTitle = progressView.findViewById(R.id.tv_dialog_title);
            btnCancel = progressView.findViewById(R.id.btn_dialog_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendCancelMessage();
                }
            });

            // Showing a dialog for a finishing Activity is skipped; the isShowing check avoids a
            // second show of the reused dialog.
            if (!((Activity) mContext).isFinishing() && !progress.isShowing()) {
                progress.show();
            }

            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }


    /**
     * Creates the directory and any missing parents; an existing directory is left alone.
     */
    private void _dirChecker(String dir) {
        File f = new File(_location + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Both paths are canonicalized so "..", "." and symlinks are resolved before comparing, e.g.
     * base "/data/out/" with entry "../x" resolves to "/data/x" and throws. An empty base is
     * compared as the current directory, and a target equal to the base itself is allowed.
     */
    private File entryTarget(String base, String entryName) throws IOException {
        File target = new File(base + entryName);
        String basePath = new File(base.isEmpty() ? "." : base).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/out2/x" from passing as inside
        // "/data/out".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry outside of target folder: " + entryName);
        }
        return target;
    }


    // Returns null if the file could not be read.
    public byte[] read(File file) throws IOException {

        // The buffer is sized to the file length, so a regular file is usually read in one pass,
        // and the loop still handles short reads.
        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            // at least one byte, so an empty file still reaches end of stream
            byte[] buffer = new byte[Math.max(1, (int) file.length())];
            int read = 0;
            while ((read = ios.read(buffer)) != -1) {
                ous.write(buffer, 0, read);
            }
            return ous.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed quietly; close failures do not change the returned value.
            try {
                if (ous != null)
                    ous.close();
            } catch (IOException e) {
            }

            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Only a showing dialog is dismissed. A null ctx is replaced by the base context of the
     * dialog's own context, which is assumed to be a ContextWrapper. For an Activity, dismissal is
     * skipped while it is finishing, and from API 17, where isDestroyed exists, also once it is
     * destroyed.
     */
    private void dismissProgressDialog(final Dialog progress, Context ctx) {

        if (progress != null) {
            if (progress.isShowing()) {
                if (ctx == null) {
                    ctx = ((ContextWrapper) progress.getContext()).getBaseContext();
                }
                if (ctx instanceof Activity) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {// 17
                        if (!((Activity) ctx).isFinishing() && !((Activity) ctx).isDestroyed()) {
                            dismissWithExceptionHandling(progress);
                        }

                    } else {
                        if (!((Activity) ctx).isFinishing()) {
                            dismissWithExceptionHandling(progress);
                        }
                    }

                } else {
                    dismissWithExceptionHandling(progress);
                }
            }
        }
    }

    /**
     * Any exception thrown by dismiss is swallowed.
     */
    public void dismissWithExceptionHandling(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Deletes a file or a whole directory tree depth-first. Files need write permission, and
     * directories need read and write. A missing path matches neither branch and nothing happens;
     * delete results are not checked, so failures pass silently.
     */
    public static void deleteTarget(String absoluteToTarget) {

        File target = new File(absoluteToTarget);

        if (target.isFile() && target.canWrite()) {
            target.delete();
        } else if (target.isDirectory() && target.canRead() && target.canWrite()) {
            String[] list = target.list();
            if (list != null && list.length == 0) {
                target.delete();
                return;
            } else if (list != null && list.length > 0) {
                for (String aList : list) {
                    // Children are addressed by joining the absolute path and name with "/".
                    File map = new File(target.getAbsolutePath() + "/" + aList);
                    if (map.isDirectory()) {
                        deleteTarget(map.getAbsolutePath());
                    } else if (map.isFile()) {
                        map.delete();
                    }
                }
            }
            // Runs after the children are removed; if any child survived, this delete fails
            // without notice.
            if (target.exists()) {
                target.delete();
            }
        }
    }


    /**
     * Unpacks the in-memory zip on a background thread, publishes progress to the shared bar, then
     * reports to the listener on the UI thread.
     */
    public class Decompress extends AsyncTask<Void, Integer, Boolean> {
        private String _zipFile;
        private int per = 0;
        OnDownloadCompleteListener listener;
        NumberProgressBar numberProgressBar;
        Dialog mainDaialog;
        private String pathToUnzip, resourcePath;
        int type;
        private byte[] zippedBytes;

        private Decompress(byte[] zippedBytes, String pathToUnzip, String resourcePath, OnDownloadCompleteListener listener, NumberProgressBar numberProgressBar, Dialog mainDaialog, int type) {
            this.pathToUnzip = pathToUnzip;
            this.resourcePath = resourcePath;
            this.listener = listener;
            this.numberProgressBar = numberProgressBar;
            this.mainDaialog = mainDaialog;
            this.zippedBytes = zippedBytes;
            this.type = type;
            // Shared with the outer _dirChecker, so directory entries land under this task's
            // extraction root.
            _location = pathToUnzip;
        }

        protected Boolean doInBackground(Void... params) {


            InputStream is;
            ZipInputStream zin;
            try {
                is = new ByteArrayInputStream(this.zippedBytes);
                zin = new ZipInputStream(is);

                ZipEntry ze = null;
                // Entries are handled in stream order, one at a time.
                while ((ze = zin.getNextEntry()) != null) {

                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                    final byte[] buffer = new byte[1024]; // 1kb buffer

                    // The denominator is the compressed archive size, and currentBytes starts at 0
                    // for each entry, so the bar restarts with every file.
                    long totalSize = this.zippedBytes.length;
                    long currentBytes = 0;
                    int len = 0;
                    // The path check runs before anything is written, and a rejected entry aborts
                    // the whole extraction with false; files already written stay on disk.
                    File entryFile = ApplyTexturePack.this.entryTarget(pathToUnzip, ze.getName());
                    if (ze.isDirectory()) {
                        // _location equals pathToUnzip here, so directory entries resolve to the
                        // same place entryTarget checked.
                        ApplyTexturePack.this._dirChecker(ze.getName());
                    } else {
                        // Archives often list no entry for a file's folder, so its parents are
                        // made here.
                        entryFile.getParentFile().mkdirs();
                        // An existing file at this path is overwritten.
                        FileOutputStream fout = new FileOutputStream(entryFile);
                        while ((len = zin.read(buffer)) != -1) {
                            bout.write(buffer, 0, len);
                            fout.write(bout.toByteArray());
                            // Clearing bout keeps the next chunk from rewriting bytes already sent
                            // to fout.
                            bout.reset();
                            currentBytes += buffer.length;
                            // With full 1024-byte chunks and a 10240-byte archive, the first chunk
                            // publishes 1024 / 10240 × 100 = 10.
                            double progress = ((double) currentBytes)/totalSize * 100;
                            publishProgress((int) progress);
                        }
                        fout.close();
                    }
                    zin.closeEntry();
                }

                zin.close();
                // resourcePath is removed only after every entry was written; an IOException skips
                // this delete.
                deleteTarget(resourcePath);

            } catch (IOException e) {

                e.printStackTrace();
                // A read, path-check or write failure ends up in onPostExecute as a failure.
                return false;


            }

            return true;
        }




        @Override
        protected void onProgressUpdate(Integer... values) {
            per = values[0];
            // Runs on the UI thread, so the bar can be set directly.
            numberProgressBar.setProgress(per);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressTitle is the outer field set by the most recent handler's onStart; it is
            // null if none ran.
            if (progressTitle != null)
                progressTitle.setText("Applying...");
            if (numberProgressBar != null)
                numberProgressBar.setProgress(0);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Both branches close the dialog before calling the listener; on success the type
            // given to applyTexture is passed back.
            if (success) {
                dismissProgressDialog(mainDaialog, mContext);
                if (listener != null) {
                    listener.onDownloadComplete(type);
                }
            } else {
                dismissProgressDialog(mainDaialog, mContext);
                if (listener != null) {
                    listener.onDownloadFailure();
                }
            }

        }
    }
}
