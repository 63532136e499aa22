// Stand-in for cchannel's SqliteTaskStore: saves, loads and deletes StoredTasks, one row each.
package com.alibaba.cchannel.kernel.persistence.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.alibaba.cchannel.kernel.task.StoredTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SqliteTaskStore {
    private final DBOpenHelper mHelper;

    public SqliteTaskStore(DBOpenHelper helper) {
        mHelper = helper;
    }

    public void save(StoredTask task) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(task);
            out.close();
        } catch (IOException e) {
            throw new IllegalArgumentException("task not serializable", e);
        }
        ContentValues values = new ContentValues();
        values.put("data", bytes.toByteArray());
        task.setId(mHelper.getWritableDatabase().insert(DBOpenHelper.TABLE_TASKS, null, values));
    }

    public void delete(Long id) {
        mHelper.getWritableDatabase().delete(DBOpenHelper.TABLE_TASKS, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Rows that no longer deserialize are skipped. */
    public List<StoredTask> loadAll() {
        List<StoredTask> tasks = new ArrayList<StoredTask>();
        Cursor c = mHelper.getReadableDatabase().query(DBOpenHelper.TABLE_TASKS, new String[]{"_id", "data"},
                null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                try {
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(1)));
                    StoredTask task = (StoredTask) in.readObject();
                    task.setId(c.getLong(0));
                    tasks.add(task);
                } catch (IOException | ClassNotFoundException e) {
                    Log.e("CCP", "unreadable task " + c.getLong(0), e);
                }
            }
        } finally {
            c.close();
        }
        return tasks;
    }
}
