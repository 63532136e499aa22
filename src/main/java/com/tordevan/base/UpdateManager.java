/*
 * Downloads an update package over HTTP on a background thread while a non-cancelable dialog shows
 * the percentage, then hands the file to the installer. Callers must fill mHashMap with "url" and
 * "name" before calling showDownloadDialog. The worker posts progress updates and the final step
 * to the main thread through a main-looper Handler. The dialog's cancel button sets a volatile
 * flag that the read loop checks before each read.
 */
package com.tordevan.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.common.util.PackageUtils;
import com.tordevan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Downloads the new apk named by mHashMap ("url", "name") into the app's sd cache folder behind a
 * progress dialog, then opens the installer.
 */
public class UpdateManager {
	/**
	 * A missing "name" or "url" makes download throw inside its try block, so it returns null and
	 * nothing is installed.
	 */
	public HashMap<String, String> mHashMap = new HashMap<String, String>();

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;
	/**
	 * Volatile, so the worker thread sees the write made on the UI thread. The flag is never
	 * reset, so after a cancel this instance's downloads stop before the first read.
	 */
	private volatile boolean mCancelUpdate = false;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void showDownloadDialog() {
		mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setMax(100);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(GlobalInfo.getInstance().getAppName())
				.setView(mProgress)
				.setCancelable(false)
				.setNegativeButton(mContext.getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCancelUpdate = true;
					}
				}).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = download();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed whether or not the download succeeded.
						mDownloadDialog.dismiss();
						if (apk != null) {
							PackageUtils.installNormal(mContext, apk.getAbsolutePath());
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Returns the downloaded file, or null when cancelled or failed.
	 */
	private File download() {
		try {
			File dir = new File(GlobalInfo.getSdCachePath());
			dir.mkdirs();
			File apk = new File(dir, mHashMap.get("name"));
			HttpURLConnection connection = (HttpURLConnection) new URL(mHashMap.get("url")).openConnection();
			// This is -1 when the server sends no length, and the progress then stays at 0.
			int length = connection.getContentLength();
			InputStream in = null;
			FileOutputStream out = null;
			try {
				in = connection.getInputStream();
				out = new FileOutputStream(apk);
				byte[] buffer = new byte[8192];
				int count = 0;
				int shown = 0;
				int read;
				while (!mCancelUpdate && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					count += read;
					// The long multiply avoids int overflow for large files; 5,000,000 of
					// 10,000,000 bytes gives 50. A post happens only when the whole percent
					// changes, so there are at most about 100 posts.
					final int progress = length > 0 ? (int) (count * 100L / length) : 0;
					if (progress != shown) {
						shown = progress;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgress.setProgress(progress);
							}
						});
					}
				}
			} finally {
				// Runs on success, cancel and error alike, releasing both streams and the
				// connection.
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				connection.disconnect();
			}
			// A cancelled download gives null, so the installer is not opened.
			return mCancelUpdate ? null : apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
