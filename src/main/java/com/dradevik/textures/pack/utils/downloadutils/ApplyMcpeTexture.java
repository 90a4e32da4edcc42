/*
 * Downloads one file over HTTP while a dialog with a percentage bar is shown, then writes the
 * bytes unchanged to a destination path on a background AsyncTask. The call order is as follows:
 * applyTexture starts the GET, and onStart builds and shows the dialog. Next, onProgress updates
 * the bar, and onSuccess starts Decompress unless the user cancelled. Finally, onPostExecute
 * dismisses the dialog and calls onDownloadComplete(type) or onDownloadFailure. The handler and
 * task share outer fields: mContext from applyTexture, and progressTitle and btnCancel from
 * onStart. Despite its name, Decompress copies the bytes as they are and does no unzipping.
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApplyMcpeTexture {

	private static String TAG = "ApplyMcpeTexture";

	/**
	 * Set in the Decompress constructor and read by _dirChecker.
	 */
	String _location;

	File mFile;

	String[] allowedContentTypes = {"application/octet-stream",
			"application/zip", "text/html; charset=ISO-8859-1",
			"image/png", "image/jpeg", "image/bmp", "application/pdf",
			"text/html; charset=UTF-8", "image/png;charset=UTF-8"};

	String cachePath;
	/**
	 * onStart casts this to Activity, so the context passed to applyTexture must be an Activity.
	 */
	Context mContext;

	/**
	 * progress may be null; onStart then creates a dialog of its own.
	 */
	public void applyTexture(final Context context, String link, final Dialog progress, final OnDownloadCompleteListener listener, String mcpeFileName, String mcpePath, int type) {

		if (progress != null)
			progress.setCancelable(false);
		this.mContext = context;
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(link, new McpeMapHandler(allowedContentTypes, mcpePath, mcpeFileName, listener, progress, type));
	}

	class McpeMapHandler extends BinaryHttpResponseHandler {
		private NumberProgressBar bnp;
		/**
		 * Set by onCancel and checked in onSuccess, so a cancelled download is never written.
		 */
		private boolean cancelPressed = false;

		int fileType;
		Dialog progress;

		final String fileName;
		private String destinationPath;

		final OnDownloadCompleteListener listener;

		McpeMapHandler(String[] allowedContentTypes, String mcpePath, String mcpeFileName, OnDownloadCompleteListener listener, Dialog dialog, int type) {

			super(allowedContentTypes);
			this.fileType = type;
			this.fileName = mcpeFileName;
			this.destinationPath = mcpePath;
			this.listener = listener;
			this.progress = dialog;
		}

		@Override
		public void onCancel() {

			super.onCancel();
			dismissProgressDialog(progress, mContext);
			cancelPressed = true;
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {

			// Example: 512 of 2048 bytes gives 25. bnp is assigned in onStart, so this relies on
			// onStart having run first.
			int percent = (int) ((double) bytesWritten / (double) totalSize * 100.0);
			bnp.setProgress(percent);
			Log.e("progress = ", bytesWritten + " / " + totalSize + " , " + percent + " %");
			super.onProgress(bytesWritten, totalSize);
		}

		@Override
		public void onStart() {

			View diaView = LayoutInflater.from(mContext).inflate(R.layout.dialog_download_all, null);

			if (progress == null) {
				progress = new Dialog(mContext, R.style.dialog_download_style);
			}
			progress.setContentView(diaView);
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(progress.getWindow().getAttributes());
			// For a 1080x1920 display, this gives a 972x480 dialog window.
			layoutParams.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
			layoutParams.height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.25);
			progress.getWindow().setAttributes(layoutParams);
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);

			bnp = diaView.findViewById(R.id.progress_bar_dialog);
			bnp.setProgress(0);
			bnp.setMax(100);
			progressTitle = diaView.findViewById(R.id.tv_dialog_title);
			btnCancel = diaView.findViewById(R.id.btn_dialog_cancel);
			// sendCancelMessage makes the library abort the request and call onCancel.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					sendCancelMessage();
				}
			});
			// Shows the dialog only if the Activity is still alive, and not twice if the caller's
			// dialog is already showing.
			if (!((Activity) mContext).isFinishing()
					&& !progress.isShowing())
				progress.show();

			super.onStart();
		}

		@Override
		public void onFinish() {

			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

			if (!cancelPressed) {
				// The dialog stays open while the task runs; the task dismisses it when it ends.
				new Decompress(binaryData, destinationPath, fileName, listener, bnp, progress, fileType).execute();
			}
		}


		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

			// The dialog is dismissed before the listener hears of the failure.
			dismissProgressDialog(progress, mContext);
			if (listener != null)
				listener.onDownloadFailure();
			Log.e("onfailure", error.toString());
		}

	}

	private void _dirChecker(String dir) {

		File f = new File(_location + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}

	}

	/**
	 * Recursive delete of a file or folder tree that skips unreadable or unwritable items; it has
	 * the same logic as the copy in ApplyMcpeBehavior.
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
			if (target.exists())
				target.delete();
		}
	}



	/**
	 * Assigned in onStart and read later by Decompress.onPreExecute through the outer instance.
	 */
	private TextView progressTitle;
	private Button btnCancel;

	/**
	 * Runs moveFile off the main thread. Progress and the result are handled on the main thread,
	 * where they update the bar, the dialog and the listener.
	 */
	public class Decompress extends AsyncTask<Void, Integer, Boolean> {

		OnDownloadCompleteListener listener;
		NumberProgressBar numberProgressBar;
		Dialog mainDaialog;
		private String resourceName;
		private String pathToUnzip;
		private String _zipFile;
		private byte[] zippedBytes;
		private int per = 0;
		int type;

		private Decompress(byte[] zipped, String unzipLocation, String fileName, OnDownloadCompleteListener listener, NumberProgressBar numberProgressBar, Dialog mainDaialog, int type) {

			this.pathToUnzip = unzipLocation;
			this.resourceName = fileName;

			this.listener = listener;
			this.numberProgressBar = numberProgressBar;
			this.mainDaialog = mainDaialog;
			this.zippedBytes = zipped;
			this.type = type;
			// Also sets the outer _location, so a later _dirChecker call resolves against this
			// destination.
			_location = unzipLocation;
		}


		/**
		 * Reads from the zippedBytes field, which is the same array doInBackground passes as
		 * mapFile. The file path is destination + fileName by concatenation, so destination needs
		 * a trailing separator.
		 */
		private boolean moveFile(byte[] mapFile, String fileName, String destination) {
			InputStream inputStream;
			int total = 0;
			long fileSize;
			ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();
			try {
				File dir = new File(destination);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				inputStream = new ByteArrayInputStream(zippedBytes);
				FileOutputStream fout = new FileOutputStream(destination + fileName);
				byte[] buffer = new byte[1024];
				int count = 0;
				fileSize = zippedBytes.length;
				int sum = 0;

				while ((count = inputStream.read(buffer)) != -1) {

					bytesOutputStream.write(buffer, 0, count);
					fout.write(bytesOutputStream.toByteArray());
					bytesOutputStream.reset();
					sum = sum + buffer.length;
					// sum grows by a full 1024 per read. For a 4096-byte body, the published
					// values are 25, 50, 75 and 100.
					int percent = (int) ((double) sum / (double) fileSize * 100.0);
					publishProgress(percent);
				}

				inputStream.close();
				fout.flush();
				fout.close();

				return true;
			} catch (FileNotFoundException e) {
				Log.e("tag", e.getMessage());
				return false;
			} catch (Exception e) {
				Log.e("tag", e.getMessage());
				return false;
			}

		}


		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			if (progressTitle != null) {
				progressTitle.setText("Applying...");
			}
			if (numberProgressBar != null)
				numberProgressBar.setProgress(0);
		}

		@Override
		protected Boolean doInBackground(final Void... params) {

			return moveFile(zippedBytes, resourceName, pathToUnzip);
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			// The dialog is dismissed on both outcomes before the listener is called.
			if (success) {
				dismissProgressDialog(mainDaialog, mContext);
				if (listener != null)
					listener.onDownloadComplete(type);
			} else {
				dismissProgressDialog(mainDaialog, mContext);
				if (listener != null) {
					listener.onDownloadFailure();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... params) {
			// A null or missing value keeps the last percentage shown.
			if (params != null && params.length > 0 && params[0] != null) {
				per = params[0];
			}
			numberProgressBar.setProgress(per);
		}


	}


	/**
	 * Reads the whole file into memory and returns null if anything throws. The buffer is sized to
	 * the file length, so most files are read in one call.
	 */
	public byte[] read(File file) throws IOException {

		ByteArrayOutputStream ous = null;
		InputStream ios = null;
		try {
			ous = new ByteArrayOutputStream();
			ios = new FileInputStream(file);
			// at least one byte, otherwise read() returns 0 forever on an empty file
			byte[] buffer = new byte[Math.max((int) file.length(), 1)];
			int read = 0;
			while ((read = ios.read(buffer)) != -1) {
				ous.write(buffer, 0, read);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (ous != null) ous.close();
			} catch (IOException e) {
			}

			try {
				if (ios != null) ios.close();
			} catch (IOException e) {
			}
		}
		return ous.toByteArray();
	}


	/**
	 * Dismisses only a dialog that is showing. If the context is an Activity, it dismisses only
	 * while that Activity is not finishing, and also not destroyed on API 17 and up, where
	 * isDestroyed exists. A null context falls back to the dialog's base context.
	 */
	private void dismissProgressDialog(Dialog diaProgressDialog, Context context) {

		if (null != diaProgressDialog && diaProgressDialog.isShowing()) {

			Context currentContext = context;
			if (null == currentContext) {
				currentContext = ((ContextWrapper) diaProgressDialog.getContext())
						.getBaseContext();
			}

			if (currentContext instanceof Activity) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

					if (!((Activity) currentContext).isFinishing()
							&& !((Activity) currentContext).isDestroyed()) {

						dismissWithExceptionHandling(diaProgressDialog);
					}
				} else {
					if (!((Activity) currentContext).isFinishing()) {
						dismissWithExceptionHandling(diaProgressDialog);
					}
				}
			} else {

				dismissWithExceptionHandling(diaProgressDialog);
			}
		}
	}


	/**
	 * Any exception from dismiss is caught and ignored, so a dialog whose window is already gone
	 * does not crash the caller.
	 */
	public void dismissWithExceptionHandling(Dialog diaProgressDialog) {

		try {
			diaProgressDialog.dismiss();

		} catch (final Exception ex) {

		}
	}

}
