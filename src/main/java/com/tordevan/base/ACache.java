package com.tordevan.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Disk cache under the app cache directory: one file per key holding the expiry time in ms (0 for
 * none) and the value. Expired entries are still returned; isExpired tells about the last read.
 */
public class ACache {
	private static ACache mInstance = null;
	private final File mCacheDir;
	private boolean mIsExpired = false;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	public static synchronized ACache get() {
		if (mInstance == null) {
			mInstance = new ACache(new File(GlobalInfo.getInstance().getApplicationContext().getCacheDir(), "ACache"));
		}
		return mInstance;
	}

	public void put(String key, JSONObject value) {
		put(key, value, 0);
	}

	/**
	 * saveTime is in seconds.
	 */
	public void put(String key, JSONObject value, int saveTime) {
		try {
			write(key, value.toString().getBytes("UTF-8"), saveTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void put(String key, List<?> value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(new ArrayList<Object>(value));
			out.close();
			write(key, bytes.toByteArray(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JSONObject getAsJSONObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			return new JSONObject(new String(data, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getAsList(String key, Class<T> clazz) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			List<T> list = (List<T>) in.readObject();
			in.close();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean isExpired() {
		return mIsExpired;
	}

	public synchronized boolean remove(String key) {
		return getFile(key).delete();
	}

	private File getFile(String key) {
		return new File(mCacheDir, Crypto.md5(key));
	}

	private synchronized void write(String key, byte[] data, int saveTime) throws Exception {
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
		long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(getFile(key)));
		try {
			out.writeLong(deadline);
			out.write(data);
		} finally {
			out.close();
		}
	}

	private synchronized byte[] read(String key) {
		mIsExpired = false;
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				long deadline = in.readLong();
				byte[] data = new byte[(int) file.length() - 8];
				in.readFully(data);
				mIsExpired = deadline != 0 && System.currentTimeMillis() > deadline;
				return data;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
