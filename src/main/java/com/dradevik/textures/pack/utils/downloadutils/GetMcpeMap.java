/*
 * Fetches a zip archive with a 15-second timeout behind a progress dialog, extracts it on a
 * background task, and notifies a listener. getMap records file_type and starts the request
 * through McpeMapHandler, which shows and updates the dialog and passes the downloaded bytes to
 * ExtractZipedFiles. That task checks every entry path with entryTarget, writes files under
 * destinationPath, deletes cachePath, dismisses the dialog and reports the result. mContext,
 * _location, progressTitle, btnCancel and file_type are outer fields shared by the handler and
 * task and overwritten by each new request.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.dradevik.textures.pack.R;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GetMcpeMap {

    /**
     * Filled in the constructor; the handler routes any response whose Content-Type matches none
     * of these to onFailure.
     */
    String[] allowedContentTypes;
    File mFile;
    Context mContext;

    String _location;
    private TextView progressTitle;
    String cachePath;
    private TextView btnCancel;
    /**
     * Read when onSuccess builds the task, not when getMap is called, so a later getMap on the
     * same instance changes the type reported for an earlier download still in flight.
     */
    int file_type;

    /**
     * The context must be an Activity, because onStart casts it before showing the dialog.
     */
    public GetMcpeMap(Context context) {
        this.mContext = context;

        allowedContentTypes = new String[]{"application/octet-stream", "application/zip", "text/html; charset=ISO-8859-1",
                "image/png", "image/jpeg", "image/bmp", "application/pdf", "text/html; charset=UTF-8", "image/png;charset=UTF-8"};

    }

    /**
     * The caller's dialog becomes the progress window; cachePath is deleted and destinationPath
     * receives the files, which needs a trailing separator since entry names are appended
     * directly.
     */
    public void getMap(String url, final Dialog progress,
                       final OnDownloadCompleteListener listener, final String cachePath, final String destinationPath, int file_type) {
        progress.setCancelable(false);
        this.file_type = file_type;

        AsyncHttpClient client = new AsyncHttpClient();
        // The value is in milliseconds; a request that exceeds it ends in onFailure.
        client.setTimeout(15_000);
        client.get(url, new McpeMapHandler(allowedContentTypes, destinationPath, cachePath, listener, progress));

    }

    class McpeMapHandler extends BinaryHttpResponseHandler {

        final String _cachePath;
        private String destinationPath;
        final OnDownloadCompleteListener listener;
        /**
         * The caller's dialog, or one created in onStart when the caller passed null.
         */
        Dialog progress;
        private NumberProgressBar progressBar;
        private LinearLayout fbNativeAdView;

        private LinearLayout nativeAdContainer;

        McpeMapHandler(String[] allowedContentTypes, String destinationPath, String cachePath
                , OnDownloadCompleteListener listener, Dialog mainDaialog) {
            super(allowedContentTypes);
            this._cachePath = cachePath;
            this.destinationPath = destinationPath;
            this.listener = listener;
            this.progress = mainDaialog;
        }


        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {

            // The bytes are handed to an AsyncTask so unzipping runs off the UI thread; the bar
            // and dialog are passed along so extraction progress reuses the same window.
            new GetMcpeMap.ExtractZipedFiles(bytes, destinationPath, _cachePath, listener, progressBar,
                    progress, file_type).execute();


        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // Network errors, error status codes and rejected content types all end here, closing
            // the dialog before the listener is told.
            dismissProgressDialog(progress, mContext);
            if (listener != null) {
                listener.onDownloadFailure();
            }
            Log.e("onfailure", throwable.toString());
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            // Percent received, e.g. 300000 of 1200000 bytes gives 25.
            progressBar.setProgress((int) (((double) bytesWritten / (double) totalSize) * 100));
            super.onProgress(bytesWritten, totalSize);
        }

        @Override
        public void onStart() {

            // Inflated fresh per request so the bar, title and cancel button belong to this
            // download.
            View progressView = LayoutInflater.from(mContext).inflate(R.layout.dialog_download_all, null);
            if (progress == null) {
                progress = new Dialog(mContext, R.style.dialog_download_style);
            }
            progress.setContentView(progressView);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(progress.getWindow().getAttributes());

            // The window is sized to 90% of screen width and 25% of height, e.g. 720×1280 gives
            // 648×320.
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
                    // The library reports cancellation back through onCancel, which closes the
                    // dialog.
                    sendCancelMessage();
                }
            });



            // Showing is skipped for a finishing Activity or a dialog already on screen.
            if (!((Activity) mContext).isFinishing() && !progress.isShowing()) {
                progress.show();
            }
            super.onStart();
        }

        @Override
        public void onCancel() {
            super.onCancel();

            dismissProgressDialog(progress, mContext);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Missing parent directories are created too; an existing directory is left as is.
     */
    private void _dirChecker(String dir) {
        File f = new File(_location + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Canonical paths resolve "..", "." and links before the comparison, e.g. base "/sdcard/m/"
     * with entry "a/../../b" resolves to "/sdcard/b" and is rejected.
     */
    private File entryTarget(String base, String entryName) throws IOException {
        File target = new File(base + entryName);
        String basePath = new File(base.isEmpty() ? "." : base).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The appended separator keeps "/sdcard/map" from matching "/sdcard/maps/...".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry outside of target folder: " + entryName);
        }
        return target;
    }

    /**
     * Dismisses only a showing dialog; with a null ctx the dialog's ContextWrapper base context is
     * used. An Activity that is finishing, or from API 17 destroyed, keeps its dialog untouched.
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
     * Exceptions from dismiss are swallowed.
     */
    public void dismissWithExceptionHandling(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }


    /**
     * Recursive removal with permission checks: files need write access, directories need read and
     * write. A missing path is ignored, and failed deletes are not reported.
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
                    File map = new File(target.getAbsolutePath() + "/" + aList);
                    if (map.isDirectory()) {
                        deleteTarget(map.getAbsolutePath());
                    } else if (map.isFile()) {
                        map.delete();
                    }
                }
            }
            if (target.exists()) {
                target.delete();
            }
        }
    }

    /**
     * Extracts the in-memory archive in the background and reports success or failure on the UI
     * thread.
     */
    public class ExtractZipedFiles extends AsyncTask<Void, Integer, Boolean> {
        private String _zipFile;
        private int per = 0;
        OnDownloadCompleteListener listener;
        NumberProgressBar numberProgressBar;
        Dialog mainDaialog;
        private String pathToUnzip, resourcePath;
        int type;
        private byte[] zippedBytes;

        private ExtractZipedFiles(byte[] zippedBytes, String pathToUnzip, String resourcePath
                , OnDownloadCompleteListener listener, NumberProgressBar numberProgressBar, Dialog mainDaialog, int type) {
            this.pathToUnzip = pathToUnzip;
            this.resourcePath = resourcePath;
            this.listener = listener;
            this.numberProgressBar = numberProgressBar;
            this.mainDaialog = mainDaialog;
            this.zippedBytes = zippedBytes;
            this.type = type;
            // Points the outer _location at this task's extraction root for _dirChecker.
            _location = pathToUnzip;

        }

        protected Boolean doInBackground(Void... params) {


            InputStream is;
            ZipInputStream zin;
            try {
                is = new ByteArrayInputStream(this.zippedBytes);
                zin = new ZipInputStream(is);

                ZipEntry ze = null;
                // Entries are processed one after another in archive order.
                while ((ze = zin.getNextEntry()) != null) {

                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                    final byte[] buffer = new byte[1024]; // 1kb buffer

                    // Progress is measured against the compressed size, and the counter restarts
                    // for each entry.
                    long totalSize = this.zippedBytes.length;
                    long currentBytes = 0;
                    int len = 0;
                    // Entries resolving outside pathToUnzip throw here, failing the whole task;
                    // files extracted earlier remain.
                    File entryFile = GetMcpeMap.this.entryTarget(pathToUnzip, ze.getName());
                    if (ze.isDirectory()) {
                        GetMcpeMap.this._dirChecker(ze.getName());
                    } else {
                        // Archives often list no entry for a file's folder, so its parents are
                        // made here.
                        entryFile.getParentFile().mkdirs();
                        // Replaces any file already at that path.
                        FileOutputStream fout = new FileOutputStream(entryFile);
                        while ((len = zin.read(buffer)) != -1) {
                            bout.write(buffer, 0, len);
                            // Each chunk passes through bout and is cleared afterwards so no bytes
                            // are written twice.
                            fout.write(bout.toByteArray());
                            bout.reset();
                            currentBytes += buffer.length;
                            // Full 1024-byte chunks against a 4096-byte archive give 25, 50, 75,
                            // 100.
                            double progress = ((double) currentBytes)/totalSize * 100;
                            publishProgress((int) progress);
                        }
                        fout.close();
                    }
                    // Closes the current entry so getNextEntry can advance to the next.
                    zin.closeEntry();
                }

                zin.close();
                // The cache path is deleted only after all entries were extracted without error.
                deleteTarget(resourcePath);

            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException from reading, path checking or writing becomes a failure result.
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Applied on the UI thread to the bar shared with the download phase.
            per = values[0];
            numberProgressBar.setProgress(per);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressTitle comes from the latest handler's onStart and may be null.
            if (progressTitle != null)
                progressTitle.setText("Applying...");
            if (numberProgressBar != null)
                numberProgressBar.setProgress(0);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The dialog is dismissed before the listener is called in both branches; success
            // passes back the file type captured at onSuccess.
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
