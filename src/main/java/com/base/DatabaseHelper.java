/*
 * Opens the app's single SQLite database file through one shared helper. It creates the trends and
 * rename tables on first use and, when the stored version is older, alters and empties trends.
 * Callers get the helper from getInstance; the platform then runs onCreate or onUpgrade the first
 * time the database is opened. deleteDatabase removes the whole file through the given Context.
 */
package com.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "football_sys_db.db";
    /**
     * Set lazily by getInstance and then kept for the life of the process, so every caller shares
     * one helper.
     */
    private static DatabaseHelper mInstance = null;
    /**
     * Raising this number makes the platform call onUpgrade for any device that holds a file at an
     * older version.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String NAME_TABLE_CREATE = "create table trends(id INTEGER PRIMARY KEY ,"
            + "imgurl TEXT," + "url TEXT," + "desc TEXT," + "type INTEGER DEFAULT 0,"
            + "groupname TEXT," + "flag INTEGER DEFAULT 0," + "createtime TEXT);";
    private static final String RENAME_TABLE = "create table rename(id INTEGER PRIMARY KEY ,"
            + "username TEXT," + "name TEXT," + "rename TEXT," + "nick TEXT,"
            + "dbid INTEGER DEFAULT 0);";

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized on the class, so two threads cannot each create a helper; the Context passed
     * first is the one kept, and later ones are ignored.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NAME_TABLE_CREATE);
        db.execSQL(RENAME_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any older version takes this path. For example, going from 2 to 3 adds createtime and
        // then deletes every row of trends, while the rename table is left as it is.
        if (oldVersion < newVersion) {
            String sql = "alter table trends add createtime TEXT";
            db.execSQL(sql);
            sql = "delete from trends ";
            db.execSQL(sql);
        }
    }

    public void insert() {

    }

    public void delete() {

    }

    public void update() {

    }

    /**
     * @return 是否删除成功
     */
    public boolean deleteDatabase(Context context) {
        return context.deleteDatabase(DATABASE_NAME);
    }
}
