/*
 * SQLite helper for the shelf table, whose name the caller supplies, inside the database named by
 * Const.BOOK_DATABASE. No row is ever deleted here; addBook revives an existing row for the same
 * path instead of inserting a duplicate.
 */
package com.calronix.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calronix.util.Const;
import com.calronix.util.DateUtil;

/**
 * 书架数据库：每本书一行，type为1时在书架上，为0时已删除；ready为1时已读
 */
public class BookDB extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private final String table;

    public BookDB(Context context, String table) {
        super(context, Const.BOOK_DATABASE, null, VERSION);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + table
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, type INTEGER, ready INTEGER, now TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 功能说明：把path的书放上书架，未读；已在书架上时返回false，已删除的书重新出现
     */
    public boolean addBook(String path) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            String[] args = new String[] { path };
            // An active row for this path already exists, so nothing changes.
            if (DatabaseUtils.queryNumEntries(db, table, "path=? and type=1", args) > 0) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("path", path);
            values.put("type", 1);
            values.put("ready", 0);
            values.put("now", DateUtil.getNow());
            // Updating first revives a removed row (type 0) for the path and resets it to unread
            // with a fresh time; a row is inserted only for a path never seen before.
            if (db.update(table, values, "path=?", args) == 0) {
                db.insert(table, null, values);
            }
            return true;
        } finally {
            // The database is closed after every call, so each call opens it afresh.
            db.close();
        }
    }
}
