package com.tordevan.base.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton. init must run before addImageUrl or getImageUrlList, since mDao stays null until
 * then.
 */
public class ImageUrlCollecter {
	private static ImageUrlCollecter mInstance = null;
	
	public static String TABLE_NAME = "image_url_table";
	
	private ImageUrlDAO mDao = null;
	
	public static ImageUrlCollecter getInstance() {
		if (mInstance == null) {
			mInstance = new ImageUrlCollecter();
		}
		
		return mInstance;
	}
	
	private ImageUrlCollecter() {
	}
	
	/**
	 * Later calls keep the first DAO and its context.
	 */
	public void init(Context context) {
		if (mDao == null) {
			mDao = new ImageUrlDAO(context);
		}
	}
	
	/**
	 * 如果url已经保存了返回true, 否则返回false
	 */
	private boolean isSaved(String url) {
		boolean bSaved = false;
		List<ImageUrl> list = mDao.getImageUrlList();
		for (int i = 0; i < list.size(); ++i) {
			ImageUrl itemOfUrl = list.get(i);
			if (url.compareTo(itemOfUrl.mStrImageUrl) == 0) {
				bSaved = true;
				break;
			}
		}
		
		return bSaved;
	}
	
	public void addImageUrl(String url) {
		// image_url has no UNIQUE constraint, so this check is the only thing keeping stored URLs
		// distinct.
		if (!isSaved(url)) {
			mDao.addImageUrl(url);
		}
	}
	
	public void deleteImageUrl(String url) {
		
	}
	
	public String getImageUrl(int iIndex) {
		return "";
	}
	
	public List<ImageUrl> getImageUrlList() {
		return mDao.getImageUrlList();
	}
	
	public void removeAllImageUrl() {
		
	}
	
	public static class ImageUrl {
		public String mStrImageUrl;
	}
	
	public static class ImageUrlDAO {
		// 数据库帮助类
		private ImageUrlSQLiteHelper dbHelper;
		// 使用SQLiteDatabase实例来操作数据
		private SQLiteDatabase db;

		// ImageUrlDAO的构造函数中创建了ImageUrlSQLiteHelper实例，将context传递进去。
		public ImageUrlDAO(Context context) {
			dbHelper = new ImageUrlSQLiteHelper(context);
			// Opens or creates the database at construction, running onCreate on first use.
			db = dbHelper.getWritableDatabase();
		}

		public void close() {
			db.close();
		}

		public void addImageUrl(String ImageUrlText) {
			ContentValues values = new ContentValues();
			values.put("image_url", ImageUrlText);
			db.insert("image_url_table", null, values);
		}

		public void deleteImageUrl(int ImageUrlId) {
			// The id is an int, so the concatenated clause holds only digits.
			db.delete("image_url_table", "_id = " + ImageUrlId, null);
		}

		public ImageUrl queryImageUrl(String imageUrl) {
			if (imageUrl == null) {
				return null;
			}

			String where = "image_url = ?";
			String[] columns = { "_id", "image_url" };

			Cursor cursor = db.query("image_url_table", columns, where, new String[] { imageUrl }, null, null, null);
			ImageUrl url = null;
			// Returns only the first matching row. Column 1 is image_url, per the columns array.
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				url = new ImageUrl();
				url.mStrImageUrl = cursor.getString(1);
			}

			return url;
		}

		public List<ImageUrl> getImageUrlList() {
			List<ImageUrl> imageUrlList = new ArrayList<ImageUrl>();

			String[] columns = { "_id", "image_url" };

			Cursor cursor = db.query("image_url_table", columns, null, null, null, null, null);
			// Rows come in no set order because there is no ORDER BY. An empty table gives an
			// empty list.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				ImageUrl imageUrl = new ImageUrl();
				imageUrl.mStrImageUrl = cursor.getString(1);
				imageUrlList.add(imageUrl);
			}

			return imageUrlList;
		}
	}
	
	// 帮助类的构造参数为上下文Context、数据库名name、查询数据的Cursor工厂CursorFactory、数据库版本号version。同时重写了两个方法：onCreate()和onUpgrade()。
	public static class ImageUrlSQLiteHelper extends SQLiteOpenHelper {

		public ImageUrlSQLiteHelper(Context context) {
			// Raising the version triggers onUpgrade, which drops every stored URL.
			super(context, "image_url_db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE image_url_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, image_url TEXT NOT NULL);";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
			String sql = "DROP TABLE IF EXISTS image_url_table";
			db.execSQL(sql);

			onCreate(db);
		}
	}
}
