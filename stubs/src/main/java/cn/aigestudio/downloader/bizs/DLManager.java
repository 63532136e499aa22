// Stand-in for cn.aigestudio.downloader.bizs.DLManager: downloads a URL into a file on a background thread.
package cn.aigestudio.downloader.bizs;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import cn.aigestudio.downloader.interfaces.IDListener;

public final class DLManager {
	/** onError status when the URL is already being downloaded. */
	public static final int STATUS_DOWNLOADING = 101;
	/** onError status for a network or file error; HTTP errors give the HTTP status. */
	public static final int STATUS_IO_ERROR = 140;

	private static DLManager sInstance;
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Task> mTasks = new HashMap<String, Task>();

	private DLManager(Context context) {
		mContext = context;
	}

	public static synchronized DLManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DLManager(context.getApplicationContext());
		}
		return sInstance;
	}

	/** Downloads into the app's download folder, under the last part of the URL's path. */
	public void dlStart(String url, IDListener listener) {
		File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		dlStart(url, (dir != null ? dir : mContext.getFilesDir()).getAbsolutePath(), null, listener);
	}

	public void dlStart(String url, String dirPath, String fileName, IDListener listener) {
		if (TextUtils.isEmpty(fileName)) {
			fileName = Uri.parse(url).getLastPathSegment();
			if (TextUtils.isEmpty(fileName)) {
				fileName = "download";
			}
		}
		Task task = new Task(url, new File(dirPath, fileName), listener);
		synchronized (mTasks) {
			if (mTasks.containsKey(url)) {
				task.post(STATUS_DOWNLOADING, "already downloading", null);
				return;
			}
			mTasks.put(url, task);
		}
		new Thread(task, "DLManager").start();
	}

	public void dlStop(String url) {
		Task task;
		synchronized (mTasks) {
			task = mTasks.remove(url);
		}
		if (task != null) {
			task.mStopped = true;
		}
	}

	public boolean isDownloading(String url) {
		synchronized (mTasks) {
			return mTasks.containsKey(url);
		}
	}

	private class Task implements Runnable {
		final String mUrl;
		final File mFile;
		final IDListener mListener;
		volatile boolean mStopped;

		Task(String url, File file, IDListener listener) {
			mUrl = url;
			mFile = file;
			mListener = listener;
		}

		/** Calls one listener method on the main thread: onError when status is set, else the runnable. */
		void post(final int status, final String error, final Runnable call) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (call != null) {
						call.run();
					} else {
						mListener.onError(status, error);
					}
				}
			});
		}

		private void done() {
			synchronized (mTasks) {
				if (mTasks.get(mUrl) == this) {
					mTasks.remove(mUrl);
				}
			}
		}

		@Override
		public void run() {
			post(0, null, new Runnable() {
				@Override
				public void run() {
					mListener.onPrepare();
				}
			});
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(mUrl).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					done();
					post(code, "HTTP " + code, null);
					return;
				}
				final long length = connection.getContentLength();
				final String realUrl = connection.getURL().toString();
				post(0, null, new Runnable() {
					@Override
					public void run() {
						mListener.onStart(mFile.getName(), realUrl, length);
					}
				});
				mFile.getParentFile().mkdirs();
				InputStream in = connection.getInputStream();
				// Each download uses one connection and is always written from byte 0. The
				// AigeStudio downloader instead splits a file among several threads and resumes
				// from the progress it has saved.
				OutputStream out = new FileOutputStream(mFile);
				long total = 0;
				long lastPost = 0;
				try {
					byte[] buffer = new byte[8192];
					int n;
					while (!mStopped && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						total += n;
						long now = System.currentTimeMillis();
						if (now - lastPost > 200) {
							lastPost = now;
							final long progress = total;
							post(0, null, new Runnable() {
								@Override
								public void run() {
									mListener.onProgress(progress, length > 0 ? (float) progress / length : 0f);
								}
							});
						}
					}
				} finally {
					out.close();
					in.close();
				}
				done();
				final long progress = total;
				post(0, null, new Runnable() {
					@Override
					public void run() {
						if (mStopped) {
							mListener.onStop(progress);
						} else {
							mListener.onFinish(mFile);
						}
					}
				});
			} catch (IOException e) {
				done();
				if (!mStopped) {
					post(STATUS_IO_ERROR, String.valueOf(e.getMessage()), null);
				}
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}
}
