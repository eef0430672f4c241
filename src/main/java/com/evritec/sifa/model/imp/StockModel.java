package com.evritec.sifa.model.imp;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.app.api.protobuf.stockbaseInfo.StockCodeInfoProPuf;
import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.model.IStockModel;
import com.evritec.sifa.utils.SharedPreferencesUtil;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.volley.StockProtoBufRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Local table of all listed securities (tab_stock), filled from the app server's stock code list
 * (QueryStockBaseInfoReq/Resp). The request carries the version of the last list received
 * ("stock_version" preference, "0" before the first complete load, which "init_stock" marks); the
 * rows of each answer are upserted by code and exchange and its version is stored. The list is
 * asked for once per process, and again from a search while no list has been loaded yet.
 */
public class StockModel extends SQLiteOpenHelper implements IStockModel {

    private static final String TAG = "StockModel";
    private static final String DATABASE_NAME = "sifa_stock.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "tab_stock";
    /**
     * Most rows a search returns.
     */
    private static final int SEARCH_LIMIT = 50;
    /**
     * Least time between two list requests while no list has been loaded.
     */
    private static final long RETRY_INTERVAL = 30 * 1000;

    private static StockModel mInstance;

    private final Context mContext;
    private RequestQueue mQueue;
    private boolean isSyncing = false;
    private long lastSyncTime = 0;

    public static synchronized StockModel getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StockModel(context.getApplicationContext());
            mInstance.syncStockList();
        }
        return mInstance;
    }

    private StockModel(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "code TEXT NOT NULL, exchange TEXT NOT NULL, name TEXT, short TEXT, type TEXT, status TEXT, "
                + "PRIMARY KEY (code, exchange))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
        SharedPreferencesUtil.saveInitStock(mContext, false);
        SharedPreferencesUtil.saveStockVersion(mContext, "0");
    }

    @Override
    public Stock getStockByCode(String stockCode, String marketType) {
        if (stockCode == null || marketType == null) {
            return null;
        }
        retrySyncIfEmpty();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE, null, "code = ? AND exchange = ? COLLATE NOCASE",
                    new String[]{stockCode, marketType}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return getStockFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "getStockByCode " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Code or pinyin initials starting with the keyword, or a name containing it, case
     * ignored. Codes that start with the keyword come first. An empty keyword gives an empty list.
     */
    @Override
    public List<Stock> getStock(String keyword) {
        List<Stock> stocks = new ArrayList<>();
        if (keyword == null || keyword.trim().length() == 0) {
            return stocks;
        }
        retrySyncIfEmpty();
        String escaped = escapeLike(keyword.trim());
        String prefix = escaped + "%";
        String contains = "%" + escaped + "%";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE
                            + " WHERE code LIKE ? ESCAPE '\\' OR short LIKE ? ESCAPE '\\' OR name LIKE ? ESCAPE '\\'"
                            + " ORDER BY (CASE WHEN code LIKE ? ESCAPE '\\' THEN 0 ELSE 1 END), code LIMIT " + SEARCH_LIMIT,
                    new String[]{prefix, prefix, contains, prefix});
            while (cursor != null && cursor.moveToNext()) {
                stocks.add(getStockFromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "getStock " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stocks;
    }

    private static String escapeLike(String s) {
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private Stock getStockFromCursor(Cursor cursor) {
        Stock stock = new Stock();
        stock.setStockCode(cursor.getString(cursor.getColumnIndex("code")));
        stock.setSource(cursor.getString(cursor.getColumnIndex("exchange")));
        stock.setStockName(cursor.getString(cursor.getColumnIndex("name")));
        stock.setStockShort(cursor.getString(cursor.getColumnIndex("short")));
        stock.setStockType(cursor.getString(cursor.getColumnIndex("type")));
        stock.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        return stock;
    }

    /**
     * Upserts the rows of one answer in a single transaction.
     */
    synchronized void saveStocks(List<StockCodeInfoProPuf.StockBaseInfo> infos) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (StockCodeInfoProPuf.StockBaseInfo info : infos) {
                Stock stock = BeanUtil.getStock(info);
                ContentValues values = new ContentValues();
                values.put("code", stock.getStockCode());
                values.put("exchange", stock.getSource());
                values.put("name", stock.getStockName());
                values.put("short", stock.getStockShort());
                values.put("type", stock.getStockType());
                values.put("status", stock.getStatus());
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void retrySyncIfEmpty() {
        if (!SharedPreferencesUtil.getInitStock(mContext)
                && System.currentTimeMillis() - lastSyncTime > RETRY_INTERVAL) {
            syncStockList();
        }
    }

    /**
     * Asks the app server for the stock list changed since the stored version.
     */
    private synchronized void syncStockList() {
        if (isSyncing) {
            return;
        }
        isSyncing = true;
        lastSyncTime = System.currentTimeMillis();
        String version = SharedPreferencesUtil.getInitStock(mContext)
                ? SharedPreferencesUtil.getStockVersion(mContext) : "0";
        StockCodeInfoProPuf.QueryStockBaseInfoReq req = StockCodeInfoProPuf.QueryStockBaseInfoReq.newBuilder()
                .setRequest(getRequest())
                .setVersion(version)
                .build();
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mContext);
        }
        mQueue.add(new QueryStockBaseInfoRequest(req, new Response.Listener<StockCodeInfoProPuf.QueryStockBaseInfoResp>() {
            @Override
            public void onResponse(final StockCodeInfoProPuf.QueryStockBaseInfoResp resp) {
                // Thousands of rows may arrive, so they are written off the main thread.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (resp.getInfosCount() > 0) {
                                saveStocks(resp.getInfosList());
                            }
                            SharedPreferencesUtil.saveStockVersion(mContext, resp.getVersion());
                            SharedPreferencesUtil.saveInitStock(mContext, true);
                            XLog.d(TAG, "stock list version " + resp.getVersion() + ", " + resp.getInfosCount() + " rows");
                        } catch (Exception e) {
                            e.printStackTrace();
                            XLog.e(TAG, "saveStocks " + e.getMessage());
                        } finally {
                            syncFinished();
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                XLog.e(TAG, "stock list request failed: " + error);
                syncFinished();
            }
        }));
    }

    private synchronized void syncFinished() {
        isSyncing = false;
    }

    private BaseAgreementProPuf.Request getRequest() {
        BaseAgreementProPuf.DeviceInfo.Builder deviceBuilder = BaseAgreementProPuf.DeviceInfo.newBuilder();
        deviceBuilder.setAppVersion(getVersionName());
        deviceBuilder.setDeviceName(Build.MODEL == null ? "" : Build.MODEL);
        deviceBuilder.setDeviceType(BaseAgreementProPuf.DeviceType.ANDRIOD);
        BaseAgreementProPuf.Request.Builder builder = BaseAgreementProPuf.Request.newBuilder();
        builder.setApi(BaseAgreementProPuf.ActionAPI.QUERY_STOCK_BASE_INFO);
        builder.setVersion(BaseAgreementProPuf.Version.VER_01_00_00);
        builder.setTimestamp("" + System.currentTimeMillis());
        builder.setDevice(deviceBuilder.build());
        return builder.build();
    }

    private String getVersionName() {
        try {
            String name = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static final class QueryStockBaseInfoRequest extends StockProtoBufRequest<StockCodeInfoProPuf.QueryStockBaseInfoReq,
            StockCodeInfoProPuf.QueryStockBaseInfoResp> {

        QueryStockBaseInfoRequest(StockCodeInfoProPuf.QueryStockBaseInfoReq req,
                                  Response.Listener<StockCodeInfoProPuf.QueryStockBaseInfoResp> listener,
                                  Response.ErrorListener errorListener) {
            super(req, listener, errorListener);
        }

        @Override
        protected Response<StockCodeInfoProPuf.QueryStockBaseInfoResp> doParse(NetworkResponse response, Cache.Entry entry) {
            try {
                StockCodeInfoProPuf.QueryStockBaseInfoResp resp = StockCodeInfoProPuf.QueryStockBaseInfoResp.parseFrom(response.data);
                return Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                return Response.error(new VolleyError(e));
            }
        }
    }
}
