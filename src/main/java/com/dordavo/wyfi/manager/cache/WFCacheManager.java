/*
 * Keeps password strings keyed by ssid in a static in-memory table that mirrors the password table
 * in SQLite. A second static table holds temporary entries, which reach the database only through
 * saveTemporaryData. initialize loads every stored row into memory, and getData reads memory only.
 * putData and removeData each open and close their own WFPwdOperations to write to the database,
 * then update memory. Both tables are static, so every caller of the getInstance singleton shares
 * them.
 */
package com.dordavo.wyfi.manager.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dordavo.WFApplication;
import com.dordavo.wyfi.manager.sqlite.WFPassword;
import com.dordavo.wyfi.manager.sqlite.WFPwdOperations;

import java.util.Hashtable;
import java.util.List;

public class WFCacheManager {

    private static final String TAG = "WFCacheManager";

    protected Context mContext;
    /**
     * Hashtable rejects null keys and values, which is why each public method checks the key
     * first; stored values must be non-null as well.
     */
    private static Hashtable<String, String> sharedCache = new Hashtable<>();
    private static Hashtable<String, String> tempCache = new Hashtable<>();

    private WFCacheManager(Context context)
    {
        if(context != null) {
            mContext = context;
        } else {
            mContext = WFApplication.getAppContext();
        }
    }

    public static WFCacheManager instance = null;

    //create an object and validate for singleton
    public static WFCacheManager getInstance(Context context) {
        if(instance == null) {
            instance = new WFCacheManager(context);
        }
        if(context != null) {
            // Each non-null context replaces the stored one, so later database calls use the
            // context passed most recently.
            instance.mContext = context;
        }
        return instance;
    }

    /**
     * Should run before putData and removeData are relied on, because both decide what to do from
     * the in-memory table.
     */
    public void initialize() {
        fetchDataFromDB();
    }

    private void fetchDataFromDB() {
        WFPwdOperations dbOperation = new WFPwdOperations(mContext);
        dbOperation.open();

        List<WFPassword> values = dbOperation.getAllPassword();

        for (WFPassword row : values) {
            sharedCache.put(row.getSsid(), row.getPassword());
        }
        dbOperation.close();
    }

    @Nullable
    public String getData(String key){
        if(key == null) {
            return null;
        }
        return sharedCache.get(key);
    }

    public void putData(String key, @NonNull String data){
        if(key != null) {
            String password = sharedCache.get(key);
            WFPwdOperations dbOperation = new WFPwdOperations(mContext);
            dbOperation.open();
            // The choice between insert and update comes from the in-memory table, so it matches
            // the database only after initialize has loaded it; a key missing from memory gets a
            // new row.
            if(password == null){
                dbOperation.addPassword(key, data);
                Log.v(TAG, "created new cache ssid " + key);
            } else {
                // The row is looked up again by ssid so the update can target its id; if no row is
                // found, only memory changes.
                WFPassword row = dbOperation.getPassword(key);
                if(row != null) {
                    row.setSsid(key);
                    row.setPassword(data);
                    dbOperation.updatePassword(row);
                }
                Log.v(TAG, "updated cache ssid " + key);
            }
            sharedCache.put(key, data);
            dbOperation.close();
        }
    }

    public void removeData(String key){
        if(key != null) {
            String data = sharedCache.get(key);
            WFPwdOperations dbOperation = new WFPwdOperations(mContext);
            dbOperation.open();
            // A key absent from memory is only logged, and no database row is deleted for it.
            if(data != null){
                sharedCache.remove(key);
                WFPassword row = dbOperation.getPassword(key);
                if(row != null) {
                    dbOperation.deletePassword(row);
                }
                Log.v(TAG, "removed cache ssid " + key);
            } else {
                Log.v(TAG, "invalid remove cache ssid " + key);
            }
            dbOperation.close();
        }
    }

    @Nullable
    public String getTemporaryData(String key){
        if(key == null) {
            return null;
        }
        return tempCache.get(key);
    }

    public void insertTemporaryData(String key, String data){
        if(key != null) {
            Log.v(TAG, "insert temp cache ssid " + key);
            tempCache.put(key, data);
        }
    }

    public void saveTemporaryData(String key) {
        if(key != null) {
            Log.v(TAG, "save temp cache ssid " + key);
            String password = tempCache.get(key);
            if(password != null){
                // Moving the entry through putData persists it and updates the shared table before
                // the temporary copy is removed.
                putData(key, password);
                tempCache.remove(key);
            } else {
                Log.v(TAG, "invalid temporary cache ssid " + key);
            }
        }
    }

    public void clearCache() {
        sharedCache.clear();
        tempCache.clear();
        WFPwdOperations dbOperation = new WFPwdOperations(mContext);
        dbOperation.open();
        // dropData removes the password table itself, not just its rows.
        dbOperation.dropData();
        dbOperation.close();
        Log.v(TAG, "removed all caches");
    }
}
