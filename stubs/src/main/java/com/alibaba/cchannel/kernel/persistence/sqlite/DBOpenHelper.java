// Stand-in for cchannel's DBOpenHelper: the task database at the given path.
package com.alibaba.cchannel.kernel.persistence.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DBOpenHelper extends SQLiteOpenHelper {
    static final String TABLE_TASKS = "tasks";

    public DBOpenHelper(Context context, String path) {
        super(context, path, null, 1);
        new File(path).getParentFile().mkdirs();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_TASKS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
