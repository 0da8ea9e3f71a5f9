/*
 * Reads and writes rows of the timestamp table and converts them to WFDuration objects. open must
 * be called first, because every query uses the database handle it sets, and close releases that
 * handle through the helper. addRecord inserts a row stamped with the current time and reads it
 * back. getRecord finds a row by ssid, and updateRecord and deleteRecord act on a row by id.
 */
package com.dordavo.wyfi.manager.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class WFDurationOperations {

    private SQLiteDatabase database;
    private DataBaseWrapper dbHelper;
    /**
     * parseRecord reads columns by position, so this order must match the indexes 0 to 4 it uses.
     */
    private String[] TABLE_COLUMNS = { DataBaseWrapper.ID,
                                        DataBaseWrapper.SSID,
                                        DataBaseWrapper.CONNECT_AT,
                                        DataBaseWrapper.DISCONNECT_AT,
                                        DataBaseWrapper.DURATION };

    public WFDurationOperations(Context context) {
        dbHelper = new DataBaseWrapper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public WFDuration addRecord(String ssid) {

        ContentValues parameters = new ContentValues();
        parameters.put(DataBaseWrapper.SSID, ssid);
        // Times are whole seconds, for example 12,345,678 ms divided by 1000 gives 12,345. The
        // disconnect time comes from a second clock call, so it can be one second later than the
        // connect time.
        parameters.put(DataBaseWrapper.CONNECT_AT, System.currentTimeMillis()/1000);
        parameters.put(DataBaseWrapper.DISCONNECT_AT, System.currentTimeMillis()/1000);
        parameters.put(DataBaseWrapper.DURATION, 0);
        long id = database.insert(DataBaseWrapper.TABLE_TIMESTAMP, null,
                parameters);
        // insert returns the new row's id, which is used here to read back the stored row with its
        // generated id.
        Cursor cursor = database.query(DataBaseWrapper.TABLE_TIMESTAMP,
                TABLE_COLUMNS, DataBaseWrapper.ID + " = " + id, null,
                null, null, null);
        cursor.moveToFirst();
        WFDuration duration = parseRecord(cursor);
        cursor.close();
        return duration;
    }

    /**
     * Returns the first row whose ssid matches, or null when none does; String.valueOf turns a
     * null ssid into the text "null".
     */
    public WFDuration getRecord(String ssid) {
        // 1. build the query
        Cursor cursor = database.query(DataBaseWrapper.TABLE_TIMESTAMP,
                TABLE_COLUMNS, DataBaseWrapper.SSID + " = ?", new String[] {String.valueOf(ssid)}, null, null, null);

        // 3. if we got results get the first one
        WFDuration record = null;

        if (cursor != null)
            if (!cursor.moveToFirst()) {
            } else {
                record = parseRecord(cursor);
            }

        if (cursor != null)
            cursor.close();

        return record;
    }

    /**
     * Rewrites every column except id in the row whose id matches the record's, and returns the
     * number of rows changed, which is 0 when that id is absent.
     */
    public int updateRecord(WFDuration record) {
        ContentValues values = new ContentValues();
        values.put(DataBaseWrapper.SSID, record.getSsid());
        values.put(DataBaseWrapper.CONNECT_AT, record.getConnectAt());
        values.put(DataBaseWrapper.DISCONNECT_AT, record.getDisconnectAt());
        values.put(DataBaseWrapper.DURATION, record.getDuration());

        // updating row
        return database.update(DataBaseWrapper.TABLE_TIMESTAMP, values, DataBaseWrapper.ID + " = ?", new String[] {String.valueOf(record.getId())});
    }

    public void deleteRecord(WFDuration record) {
        long id = record.getId();
        System.out.println("Duration record deleted with id: " + record.getSsid());
        database.delete(DataBaseWrapper.TABLE_TIMESTAMP, DataBaseWrapper.ID
                + " = " + id, null);
    }

    public List<WFDuration> getAllRecord() {
        List<WFDuration> records = new ArrayList<>();

        Cursor cursor = database.query(DataBaseWrapper.TABLE_TIMESTAMP,
                TABLE_COLUMNS, null, null, null, null, null);

        cursor.moveToFirst();
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        while (!cursor.isAfterLast()) {
            WFDuration record = parseRecord(cursor);
            records.add(record);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return records;
    }

    public void dropData() {
        // Drops the whole table, schema included; DataBaseWrapper recreates tables only in
        // onCreate and onUpgrade.
        database.execSQL("DROP TABLE IF EXISTS "+ DataBaseWrapper.TABLE_TIMESTAMP);
    }

    private WFDuration parseRecord(Cursor cursor) {
        WFDuration record = new WFDuration();
        record.setId(Integer.parseInt(cursor.getString(0)));
        record.setSsid(cursor.getString(1));
        record.setConnectAt(cursor.getInt(2));
        record.setDisconnectAt(cursor.getInt(3));
        record.setDuration(cursor.getInt(4));
        return record;
    }
}
