/*
 * Reads and writes rows of the password table as WFPassword objects. open sets the database handle
 * that the query methods use, and close releases it. WFCacheManager creates one of these per call,
 * opening it before its reads and writes and closing it after.
 */
package com.dordavo.wyfi.manager.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class WFPwdOperations {

    private SQLiteDatabase database;
    private DataBaseWrapper dbHelper;
    /**
     * parsePassword reads columns by position 0 to 2, so this order must stay in step with it.
     */
    private String[] TABLE_COLUMNS = { DataBaseWrapper.ID,
                                        DataBaseWrapper.SSID,
                                        DataBaseWrapper.PASSWORD};

    public WFPwdOperations(Context context) {
        dbHelper = new DataBaseWrapper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts the pair and reads the row back by the id that insert returns, so the result carries
     * the generated id.
     */
    public WFPassword addPassword(String ssid, String pwd) {

        ContentValues parameters = new ContentValues();
        parameters.put(DataBaseWrapper.SSID, ssid);
        parameters.put(DataBaseWrapper.PASSWORD, pwd);
        long id = database.insert(DataBaseWrapper.TABLE_PASSWORD, null,
                parameters);
        Cursor cursor = database.query(DataBaseWrapper.TABLE_PASSWORD,
                TABLE_COLUMNS, DataBaseWrapper.ID + " = " + id, null,
                null, null, null);
        cursor.moveToFirst();
        WFPassword password = parsePassword(cursor);
        cursor.close();
        return password;
    }

    /**
     * Only the first row with a matching ssid is returned, or null when none matches; the table
     * allows repeated ssids, so any later rows are ignored.
     */
    @Nullable
    public WFPassword getPassword(String ssid) {
        // 1. build the query
        Cursor cursor = database.query(DataBaseWrapper.TABLE_PASSWORD,
                                        TABLE_COLUMNS,
                                        DataBaseWrapper.SSID + " = ?",
                                        new String[] {String.valueOf(ssid)}, null, null, null);

        // 3. if we got results get the first one
        WFPassword password = null;

        if (cursor != null)
            if (!cursor.moveToFirst()) {
            } else {
                password = parsePassword(cursor);
            }

        if (cursor != null)
            cursor.close();

        return password;
    }

    /**
     * Matches on id, not ssid, so the record must come from a read that set its id; returns the
     * number of rows changed.
     */
    public int updatePassword(WFPassword pwd) {
        ContentValues values = new ContentValues();
        values.put(DataBaseWrapper.SSID, pwd.getSsid());
        values.put(DataBaseWrapper.PASSWORD, pwd.getPassword());
        // updating row
        return database.update(DataBaseWrapper.TABLE_PASSWORD, values, DataBaseWrapper.ID + " = ?", new String[] {String.valueOf(pwd.getId())});
    }

    public void deletePassword(WFPassword pwd) {
        long id = pwd.getId();
        System.out.println("Password deleted with id: " + pwd.getSsid());
        database.delete(DataBaseWrapper.TABLE_PASSWORD, DataBaseWrapper.ID
                + " = " + id, null);
    }

    public List<WFPassword> getAllPassword() {
        List<WFPassword> passwords = new ArrayList<>();

        Cursor cursor = database.query(DataBaseWrapper.TABLE_PASSWORD,
                TABLE_COLUMNS, null, null, null, null, null);

        cursor.moveToFirst();
        // An empty table leaves the cursor after the last row from the start, so an empty list is
        // returned.
        while (!cursor.isAfterLast()) {
            WFPassword password = parsePassword(cursor);
            passwords.add(password);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return passwords;
    }

    public void dropData() {
        // Removes the table, not just its rows; WFCacheManager.clearCache calls this.
        database.execSQL("DROP TABLE IF EXISTS "+ DataBaseWrapper.TABLE_PASSWORD);
    }

    private WFPassword parsePassword(Cursor cursor) {
        WFPassword password = new WFPassword();
        // Column 0 is read as text and parsed into the int id.
        password.setId(Integer.parseInt(cursor.getString(0)));
        password.setSsid(cursor.getString(1));
        password.setPassword(cursor.getString(2));
        return password;
    }
}
