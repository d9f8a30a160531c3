/*
 * SQLite helper that creates the bookmark table, holding only an id and a book path, in the
 * database named by Const.MARK_DATABASE.
 */
package com.calronix.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calronix.util.Const;

/**
 * 书签数据库：书签按书的path存放
 */
public class MarkHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private final String table;

    public MarkHelper(Context context, String table) {
        super(context, Const.MARK_DATABASE, null, VERSION);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table name comes from the caller and is joined straight into the SQL.
        db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT)");
    }

    /**
     * The schema version is fixed at 1, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
