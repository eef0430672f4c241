package com.evritec.sifa.model.imp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evritec.sifa.utils.XLog;

/**
 * Persistent key/value store of the chart caches: one text value (Gson) per key ("code_source")
 * and type ("StockTimes", "StockFiveDays", "StockDay", "StockWeek", "StockMonth"). Writes come from
 * pool threads and reads from the caller's thread, so every access is synchronized on the one
 * shared database handle, which stays open.
 */
public class StockCacheModel extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sifa_stock_cache.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "tab_stock_cache";

    private static StockCacheModel mInstance;

    public static synchronized StockCacheModel getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StockCacheModel(context.getApplicationContext());
        }
        return mInstance;
    }

    private StockCacheModel(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "cache_key TEXT NOT NULL, cache_type TEXT NOT NULL, cache_value TEXT, "
                + "PRIMARY KEY (cache_key, cache_type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Replaces any value stored under the same key and type.
     */
    public synchronized void save(String key, String value, String type) {
        if (key == null || type == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("cache_key", key);
            values.put("cache_type", type);
            values.put("cache_value", value);
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("StockCacheModel", "save " + e.getMessage());
        }
    }

    /**
     * The stored value, or null when absent.
     */
    public synchronized String getValue(String key, String type) {
        if (key == null || type == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE, new String[]{"cache_value"},
                    "cache_key = ? AND cache_type = ?", new String[]{key, type}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("StockCacheModel", "getValue " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public synchronized void remove(String key, String type) {
        if (key == null || type == null) {
            return;
        }
        try {
            getWritableDatabase().delete(TABLE, "cache_key = ? AND cache_type = ?", new String[]{key, type});
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("StockCacheModel", "remove " + e.getMessage());
        }
    }
}
