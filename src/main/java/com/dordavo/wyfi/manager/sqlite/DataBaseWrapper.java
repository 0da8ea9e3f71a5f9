/*
 * Creates and upgrades the SQLite database, which holds two tables: one with a row per ssid and
 * password, and one with a row per ssid plus connect and disconnect times and a duration. Both
 * tables share the ID and SSID column names, and the operations classes build their queries from
 * these constants.
 */
package com.dordavo.wyfi.manager.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseWrapper extends SQLiteOpenHelper {

    public static final String TABLE_PASSWORD = "wyfi";
    public static final String ID = "_id";
    public static final String PASSWORD = "_password";

    public static final String TABLE_TIMESTAMP = "timestamp";
    public static final String CONNECT_AT = "_connectAt";
    public static final String DISCONNECT_AT = "_disconnectAt";
    public static final String DURATION = "_duration";

    /**
     * Both tables use this text column as the key their rows are looked up by.
     */
    public static final String SSID = "_ssid";

    private static final String DATABASE_NAME = "wyfi.db";
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_PASSWORD_CREATE = "create table "
            + TABLE_PASSWORD + "(" + ID
            + " integer primary key autoincrement, " +SSID+ "  text not null, "+ PASSWORD
            +" text not null);";

    /**
     * Neither table puts a unique constraint on the ssid column, so several rows can share one
     * ssid; duration defaults to 0 when no value is given.
     */
    private static final String DATABASE_TIMESTAMP_CREATE = "create table "
            + TABLE_TIMESTAMP + "(" + ID
            + " integer primary key autoincrement, " +SSID+ "  text not null, "
            + CONNECT_AT+ "  integer, "
            + DISCONNECT_AT+ "  integer, "
            + DURATION+ " integer default 0);";

    public DataBaseWrapper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_PASSWORD_CREATE);
        database.execSQL(DATABASE_TIMESTAMP_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them empty, discarding all stored
        // data.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PASSWORD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMESTAMP);
        onCreate(db);
    }
}
