/*
 * Downloads a zip archive while a progress dialog is shown and extracts it into a fixed worlds
 * folder on external storage. importTexture starts an asynchronous GET. McpeTextureHandler shows
 * the dialog in onStart, updates its bar in onProgress, and in onSuccess hands the bytes to
 * unpackZip. unpackZip writes each entry below the base folder, rejects entries that resolve
 * outside it, and reports completion with the stored file_type, or failure, to the listener.
 * onFinish hides and cancels the dialog.
 */
package com.dradevik.textures.pack.utils.downloadutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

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

public class ImportModTextureFile {

  String[] allowedContentTypes;
  File mFile;
  Context mContext;
  /**
   * Set by each importTexture call and read when extraction completes, so overlapping calls share
   * the last value.
   */
  int file_type;
  String cachePath;
  /**
   * Extraction base, set at the start of unpackZip and read by resolveEntry and _dirChecker.
   */
  String _location;

  public ImportModTextureFile(Context mContext) {
    this.mContext = mContext;
    // A response whose Content-Type matches none of these goes to onFailure instead of onSuccess.
    allowedContentTypes = new String[] { "application/octet-stream", "application/zip", "text/html; charset=ISO-8859-1", "image/png", "image/jpeg", "image/bmp", "application/pdf", "text/html; charset=UTF-8", "image/png;charset=UTF-8" };
  }

  /**
   * bnpDialog must be non-null because it is configured before onStart runs. The call returns at
   * once and the handler does the rest.
   */
  public void importTexture(String url, Dialog bnpDialog, OnDownloadCompleteListener listener, String cachePaths, int file_types) {
    bnpDialog.setCancelable(false);
    this.file_type = file_types; 
    AsyncHttpClient client = new AsyncHttpClient();
    client.setTimeout(15000);
    client.get(url, new McpeTextureHandler(allowedContentTypes, cachePaths, listener, bnpDialog));
  }

  /**
   * Joins path and entry names by string concatenation, so path needs a trailing separator. The
   * listener is called without a null check, so it must be non-null. The dialog is hidden only
   * while the Activity is alive.
   */
  private boolean unpackZip(byte[] zipBytes, String path, String destPaths, OnDownloadCompleteListener listener, NumberProgressBar bnp, Dialog bnpDialog) {
    _location = path;
    bnp.setProgress(0);
    try  {  
      ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipBytes));

      while (true) {
        ZipEntry ze = zis.getNextEntry();

        if(ze!=null) {  

          // Checked before the directory test, so a directory entry outside path also aborts
          // extraction.
          File entryTarget = resolveEntry(ze.getName());
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          byte[] buffer = new byte[1024];
          long bytesRead, bytesIn = zipBytes.length;

          if(ze.isDirectory()) {
            _dirChecker(ze.getName());
          } else {
            entryTarget.getParentFile().mkdirs();
            FileOutputStream fout = new FileOutputStream(entryTarget);
            int tmpCount = 0;

            while ( (bytesRead = zis.read(buffer)) != -1) {

              if (bytesRead >= 0) {

                baos.write(buffer, 0, (int) bytesRead);
                fout.write(baos.toByteArray());
                baos.reset();

                // The count grows by whole 1024-byte buffers, measured against the full archive
                // size. Four reads from an 8192-byte archive give 4096 and a bar value of 50.
                tmpCount += buffer.length;

                double fileProgress = (double) tmpCount / (double) bytesIn;
                int intPr = (int)(fileProgress * 100);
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
        zis.closeEntry();
      }

      zis.close();
      // hide keeps the dialog object; onFinish later hides and cancels it.
      if (!((Activity) mContext).isFinishing() && bnpDialog.isShowing()) { 
        bnpDialog.hide();
      }
      listener.onDownloadComplete(file_type);
      return true;

    } catch (IOException e) {
      if (!((Activity) mContext).isFinishing() && bnpDialog.isShowing()) { 
        bnpDialog.hide();
      }
      listener.onDownloadFailure();
      e.printStackTrace();
      return false;
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * Canonicalizes base and target and accepts only the base itself or paths below it. The
   * separator is appended so that /data/x does not accept /data/xy. An empty _location means the
   * current directory.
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

  private void _dirChecker(String dir) {
    File f = new File(_location + dir);

    if(!f.isDirectory()) {
      f.mkdirs();
    }
  }

  /**
   * Reads the file fully into memory with a buffer of at least 1 byte. Any error is printed and
   * returns null instead of being thrown.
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
   * onStart binds bnp, so onProgress and onSuccess rely on it having run first. progress holds the
   * dialog passed in, or the one onStart creates.
   */
  class McpeTextureHandler extends BinaryHttpResponseHandler {
    Dialog progress;
    private boolean cancelPressed = false;
    final String _cachePath;
    final OnDownloadCompleteListener listener;
    private NumberProgressBar bnp;
    private String destinationPath;
    private LinearLayout nativeAdContainer;
    private LinearLayout fbNativeAdView;

    McpeTextureHandler(String[] allowedTypes, String cachePaths, OnDownloadCompleteListener listener, Dialog bnp) {
      super(allowedTypes);
      this._cachePath = cachePaths;
      this.listener = listener;
      this.progress = bnp;
    }


    /**
     * The base folder string ends with a slash, which unpackZip needs because it concatenates
     * entry names onto it.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
      if (!cancelPressed) {
        unpackZip(binaryData, Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/games/com.mojang/minecraftWorlds/", _cachePath, listener, bnp, progress);
      }
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
        Throwable error) {
      // cancel is called without a null check, so progress must already be set by the constructor
      // or onStart.
      progress.cancel();
      listener.onDownloadFailure();
      Log.e("onfailure", error.toString());
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
      // For 6000 of 8000 bytes the ratio is 0.75 and the bar shows 75.
      double percent = ((double) (bytesWritten)) / ((double) (totalSize));
      bnp.setProgress((int) (percent * 100));
      super.onProgress(bytesWritten, totalSize);
    }

    /**
     * Sizes the window to 90% of width and 15% of height, for example 972 by 288 pixels on a 1080
     * by 1920 screen. The dialog is shown without checking whether the Activity is finishing.
     */
    @Override
    public void onStart() {
      LayoutInflater inflater = LayoutInflater.from(mContext);
      View dialogView = inflater.inflate(R.layout.dialog_download_all, null); 

      if (progress == null) {
        progress = new Dialog(mContext, R.style.dialog_download_style);
      }

      progress.setContentView(dialogView);

      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
      lp.copyFrom(progress.getWindow().getAttributes());
      lp.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
      lp.height = (int)(mContext.getResources().getDisplayMetrics().heightPixels * 0.15);
      progress.getWindow().setAttributes(lp);
      progress.setCancelable(false);
      progress.setCanceledOnTouchOutside(false);

      bnp = dialogView.findViewById(R.id.progress_bar_dialog);

      bnp.setProgress(0);
      bnp.setMax(100);

      progress.show(); 
      super.onStart();
    }

    @Override
    public void onFinish() {
      // Any exception from hiding or cancelling, for example because the window is already gone,
      // is only printed.
      super.onFinish();
      try {
        if (progress != null) {
          progress.hide();
          progress.cancel();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Only sets the flag that stops a later onSuccess from extracting; the dialog is not touched
     * here.
     */
    @Override
    public void onCancel() {
      super.onCancel();
      cancelPressed = true;
    }
  }


}
