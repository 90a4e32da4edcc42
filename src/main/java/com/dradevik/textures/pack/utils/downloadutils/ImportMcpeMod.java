/*
 * Downloads a file over HTTP while a progress dialog is shown, then saves the bytes to a given
 * path and asks another app to import it through an implicit intent. importMod starts an
 * asynchronous GET. Its httpModHandler callbacks drive the dialog: onStart builds and shows it and
 * binds the progress bar, onProgress updates the bar, onSuccess posts the file write to the main
 * thread, and onFinish and onCancel dismiss it. The handler reads the outer context and the
 * file_type stored by importMod. The class also has a zip-extraction path that writes entries
 * under a base directory and rejects any entry that resolves outside it.
 */
package com.dradevik.textures.pack.utils.downloadutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ImportMcpeMod {

    String[] allowedContentTypes;
    File mFile;
    Context mContext;
    /**
     * Set by every importMod call and passed to onDownloadComplete after extraction, so a second
     * call before the first finishes overwrites it.
     */
    int file_type;
    String cachePath;
    /**
     * Base directory of the current extraction, set at the start of unpackZip; resolveEntry and
     * _dirChecker read it, so they only make sense after that assignment.
     */
    String _location;
    private Button btnCancel;
    private TextView progressTitle;

    public ImportMcpeMod(Context mContext) {
        this.mContext = mContext;
        // BinaryHttpResponseHandler sends any response whose Content-Type matches none of these to
        // onFailure. Servers send a script as any of the javascript, plain text or binary types.
        allowedContentTypes = new String[]{"application/zip", "application/x-javascript", "application/javascript", "text/javascript", "text/plain", "application/octet-stream", "text/html; charset=ISO-8859-1", "image/png", "image/jpeg", "image/bmp", "application/pdf", "text/html; charset=UTF-8", "image/png;charset=UTF-8"};
    }

    /**
     * bnpDialog must be non-null here because it is configured before onStart runs. The request is
     * asynchronous, so this returns at once and results arrive only through the handler callbacks.
     */
    public void importMod(String url, Dialog bnpDialog, OnDownloadCompleteListener listener, String cachePaths, int file_types) {
        bnpDialog.setCancelable(false);
        this.file_type = file_types;
        AsyncHttpClient client = new AsyncHttpClient();
        // The value is in milliseconds, so the limit is 15 seconds.
        client.setTimeout(15000);
        client.get(url, new httpModHandler(allowedContentTypes, cachePaths, listener, bnpDialog));
    }

    /**
     * path is joined to entry names by plain string concatenation, so it needs a trailing
     * separator: with "/a/b" and entry "x.png" the file becomes "/a/bx.png". On success it
     * dismisses the dialog and reports completion with file_type. An IOException, including a
     * rejected entry, dismisses the dialog and reports failure. Any other Throwable only returns
     * false.
     */
    private boolean unpackZip(byte[] zipBytes, String path, String destPaths, OnDownloadCompleteListener listener, NumberProgressBar bnp, Dialog bnpDialog) {
        _location = path;
        bnp.setProgress(0);
        try {
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipBytes));

            while (true) {
                // getNextEntry returns null after the last entry, which ends the outer loop.
                ZipEntry ze = zis.getNextEntry();

                if (ze != null) {

                    // Resolved before the directory check, so a directory entry that points
                    // outside path also aborts the whole extraction.
                    File entryTarget = resolveEntry(ze.getName());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[2048];
                    // bytesIn is the size of the whole archive, not of this entry, so each entry's
                    // progress is measured against the full archive.
                    long bytesRead, bytesIn = zipBytes.length;

                    if (ze.isDirectory()) {
                        _dirChecker(ze.getName());
                    } else {
                        // Parent folders are created because an archive need not list a directory
                        // entry before the files inside it.
                        entryTarget.getParentFile().mkdirs();
                        FileOutputStream fout = new FileOutputStream(entryTarget);
                        int tmpCount = 0;

                        while ((bytesRead = zis.read(buffer)) != -1) {
                            if (bytesRead >= 0) {

                                baos.write(buffer, 0, (int) bytesRead);
                                fout.write(baos.toByteArray());
                                baos.reset();

                                // The count grows by the full buffer size, not by bytesRead. After
                                // three reads with the 2048-byte buffer from a 10240-byte archive,
                                // tmpCount is 6144 and the bar is set to 60. The count restarts at
                                // 0 for each entry.
                                tmpCount += buffer.length;

                                double fileProgress = (double) tmpCount / (double) bytesIn;
                                int intPr = (int) (fileProgress * 100);
                                bnp.setProgress(intPr);
                            } else {
                                break;
                            }
                        }
                        fout.close();
                    }
                } else {
                    break;
                }
                // closeEntry skips any unread rest of the entry before the next getNextEntry call.
                zis.closeEntry();
            }

            zis.close();

            dismissProgressDialog(bnpDialog, mContext);
            if (listener != null) {
                listener.onDownloadComplete(file_type);
            }
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            dismissProgressDialog(bnpDialog, mContext);
            if (listener != null) {
                listener.onDownloadFailure();
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Canonicalizes both the base and the joined path, which resolves ".." segments and symlinks.
     * The target is accepted only if it equals the base or lies below it. The separator is
     * appended before the prefix test so that a base of /data/x does not accept /data/xy/file. An
     * empty _location counts as the current directory. Anything outside throws IOException, which
     * unpackZip turns into a failure report.
     */
    private File resolveEntry(String name) throws IOException {
        File base = new File(_location.length() == 0 ? "." : _location).getCanonicalFile();
        File target = new File(_location + name).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
            throw new IOException("Zip entry is outside the target directory: " + name);
        }
        return target;
    }

    /**
     * Builds the directory path by concatenation with _location, as unpackZip does, and leaves
     * existing directories alone.
     */
    private void _dirChecker(String dir) {
        File f = new File(_location + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Called on the main thread from onSuccess. It writes the whole download to fileDest,
     * replacing any existing file, dismisses the dialog, then fires the IMPORT_SCRIPT action with
     * the file's absolute path as data. If writing fails, or no app handles the action, the
     * listener gets onDownloadFailure. A successful hand-off reports nothing to the listener.
     */
    private void writeBytesToFile(byte[] bFile, String fileDest, OnDownloadCompleteListener listener, NumberProgressBar bnp, Dialog bnpDialog) {

        try {
            FileOutputStream fileOuputStream =
                    new FileOutputStream(fileDest);
            fileOuputStream.write(bFile);
            File modFile = new File(fileDest);
            fileOuputStream.close();

            dismissProgressDialog(bnpDialog, mContext);

            // hand the saved script over to the launcher
            if (modFile.exists()) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("net.zhuoweizhang.mcpelauncher.action.IMPORT_SCRIPT");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // Parsing a bare absolute path gives a URI with no scheme, only the path.
                    Uri scriptUri = Uri.parse(modFile.getAbsolutePath());
                    intent.setDataAndType(scriptUri, "text/plain");
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // The dialog was already dismissed above, and dismissProgressDialog checks
                    // isShowing, so this call changes nothing.
                    dismissProgressDialog(bnpDialog, mContext);
                    if (listener != null) {
                        listener.onDownloadFailure();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            dismissProgressDialog(bnpDialog, mContext);
            if (listener != null) {
                listener.onDownloadFailure();
            }
        }
    }


    /**
     * Sizes the buffer to the file length, with a minimum of 1 byte so that an empty file still
     * gives a usable buffer and returns an empty array. Any error, such as a missing file, is
     * printed and returns null instead of being thrown.
     */
    public byte[] read(File file) throws IOException {

        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            byte[] buffer = new byte[Math.max((int) file.length(), 1)];
            int read = 0;
            while ((read = ios.read(buffer)) != -1) {
                ous.write(buffer, 0, read);
            }
            return ous.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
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
     * Acts only on a showing dialog. For an Activity context it dismisses only while the Activity
     * is not finishing, and from API 17, where isDestroyed exists, also not destroyed. Dismissing
     * a dialog whose Activity window is gone can throw. Non-Activity contexts dismiss without
     * these checks.
     */
    private void dismissProgressDialog(Dialog mProgressDialog, Context context) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            if (context == null) {
                // without a context, fall back to the base context of the dialog's context
                context = ((ContextWrapper) mProgressDialog.getContext())
                        .getBaseContext();
            }
            if (context instanceof Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) context).isFinishing()
                            && !((Activity) context).isDestroyed()) {
                        dismissWithExceptionHandling(mProgressDialog);
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {
                        dismissWithExceptionHandling(mProgressDialog);
                    }
                }
            } else {
                dismissWithExceptionHandling(mProgressDialog);
            }
        }
    }

    /**
     * Swallows every exception from dismiss, such as the IllegalArgumentException thrown when the
     * dialog's window is no longer attached.
     */
    public void dismissWithExceptionHandling(Dialog mProgressDialog) {
        try {
            mProgressDialog.dismiss();
        } catch (final IllegalArgumentException e) {
        } catch (final Exception e) {
        }
    }

    /**
     * bnp is assigned in onStart, so onProgress and onSuccess depend on onStart having run first.
     * Once cancel has been requested, cancelPressed stops a later onSuccess from writing the file.
     */
    class httpModHandler extends BinaryHttpResponseHandler {
        private boolean cancelPressed = false;
        final String _cachePath;
        final OnDownloadCompleteListener listener;
        /**
         * Not final, because onStart replaces a null dialog with a new one.
         */
        Dialog bnpDialog;
        private NumberProgressBar bnp;
        private String destinationPath;
        private LinearLayout fbNativeAdView;
        private LinearLayout nativeAdContainer;

        httpModHandler(String[] allowedTypes, String cachePaths, OnDownloadCompleteListener listener, Dialog bnpDialog) {
            super(allowedTypes);
            this._cachePath = cachePaths;
            this.listener = listener;
            this.bnpDialog = bnpDialog;
        }

        /**
         * The dialog's cancel button reaches this through sendCancelMessage. The flag set here is
         * what keeps a later onSuccess runnable from writing.
         */
        @Override
        public void onCancel() {
            super.onCancel();
            dismissProgressDialog(bnpDialog, mContext);
            cancelPressed = true;
        }

        @Override
        public void onSuccess(final int statusCode, Header[] headers, final byte[] binaryData) {

            // The write is posted to the main looper because writeBytesToFile dismisses the dialog
            // and starts an activity. The flag is checked when the runnable runs, so a cancel that
            // arrives before then still stops the write. Status code and headers are not
            // inspected.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!cancelPressed)
                        writeBytesToFile(binaryData, _cachePath, listener, bnp, bnpDialog);
                }
            };
            mainHandler.post(myRunnable);
        }

        /**
         * Also reached when the response Content-Type is not in allowedContentTypes. The cast
         * treats mContext as an Activity.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
                              Throwable error) {
            if (!((Activity) mContext).isFinishing() && bnpDialog.isShowing()) {
                bnpDialog.cancel();
            }
            if (listener != null) {
                listener.onDownloadFailure();
            }
            Log.e("onfailure", error.toString());
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            // Turns bytes into a 0–100 value: 3000 of 12000 bytes gives 0.25 and a bar value of
            // 25.
            double percent = (bytesWritten / (double) totalSize);
            bnp.setProgress((int) (percent * 100));
            super.onProgress(bytesWritten, totalSize);
        }

        /**
         * Runs before any progress or success callback, so this is where bnp, progressTitle and
         * btnCancel are bound from a freshly inflated layout. The window is 90% of screen width
         * and 25% of height, for example 972 by 480 pixels on a 1080 by 1920 screen. The dialog is
         * shown only if the Activity is alive and the dialog is not already showing.
         */
        @Override
        public void onStart() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View dialogView = inflater.inflate(R.layout.dialog_download_all, null);

            if (bnpDialog == null) {
                bnpDialog = new Dialog(mContext, R.style.dialog_download_style);
            }

            bnpDialog.setContentView(dialogView);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copies the current window attributes so that only width and height change.
            lp.copyFrom(bnpDialog.getWindow().getAttributes());
            lp.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
            lp.height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.25);
            bnpDialog.getWindow().setAttributes(lp);
            // Back presses and outside touches can't close the dialog; it closes only through the
            // cancel button or a callback that dismisses it.
            bnpDialog.setCancelable(false);
            bnpDialog.setCanceledOnTouchOutside(false);
            progressTitle = dialogView.findViewById(R.id.tv_dialog_title);
            btnCancel = dialogView.findViewById(R.id.btn_dialog_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    httpModHandler.this.sendCancelMessage();
                }
            });

            bnp = dialogView.findViewById(R.id.progress_bar_dialog);

            bnp.setProgress(0);
            bnp.setMax(100);

            if (!((Activity) mContext).isFinishing() && !bnpDialog.isShowing()) {
                bnpDialog.show();
            }

            super.onStart();
        }

        /**
         * Runs after success or failure. The isShowing check inside dismissProgressDialog makes
         * repeated dismissals from here and from the other callbacks harmless.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            dismissProgressDialog(bnpDialog, mContext);
        }


    }

}
