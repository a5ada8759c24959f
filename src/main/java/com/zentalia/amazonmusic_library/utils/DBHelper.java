/*
 * Opens one shared writable SQLite database that holds the search-history and cache tables. On
 * create or upgrade it runs the table-creation statements from Constants. On a downgrade it drops
 * both tables first, so their data is lost.
 */
package com.zentalia.amazonmusic_library.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper helper;
    private static SQLiteDatabase db;
    private static final String DB_NAME = "primemusic.db";
    private static final int DB_VER = 2;

    /**
     * The first call creates the helper and opens the database. Later calls return that same
     * instance and ignore the context passed in.
     */
    public static SQLiteDatabase me(Context context) {
        if (helper == null) {
            helper = new DBHelper(context);
            db = helper.getWritableDatabase();
        }
        return db;
    }

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only re-runs the create statements and drops nothing, so existing rows are not
        // cleared here.
        createTables(db);
    }

    /**
     * 创建数据表
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(Constants.Create_Search_History);
        db.execSQL(Constants.Create_Cache);
    }

    /**
     * 删除数据表
     */
    private void deleteTables(SQLiteDatabase db) {
        db.execSQL("drop table if exists tb_search_history");
        db.execSQL("drop table if exists tb_cache");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first lets the create statements run on an empty schema.
        deleteTables(db);
        createTables(db);
    }
}
