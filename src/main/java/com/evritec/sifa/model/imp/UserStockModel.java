/*
 * Keeps the user's stock list in the SQLite table tab_user_stock, with rows keyed by code and
 * exchange and a status column holding a UserStock.Status name. Removal is usually soft:
 * updateUserStockStatus marks a row DELETE, and the plain list and the single-row lookup skip such
 * rows, while the ADD and DELETE lists select by exact status. saveUserStock combines lookup,
 * status update and insert, so re-adding a stock reuses its old row. Each method opens and closes
 * its own database handle and turns errors into null or false.
 */
package com.evritec.sifa.model.imp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.UserStock;
import com.evritec.sifa.utils.XLog;

import java.util.ArrayList;
import java.util.List;

public class UserStockModel extends UserBaseModel {
    public UserStockModel(Context context) {
        super(context);
    }

    /**
     * Returns every row whose status is not DELETE, or null when there are none or the query
     * fails.
     */
    public List<UserStock> getUserStockList() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<UserStock> stocks = null;
        String selection = "status<> ? ";
        String[] selectionArgs = new String[]{UserStock.Status.DELETE.name()};
        try {
            db = this.getReadableDatabase();
            cursor = db.query("tab_user_stock", null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                stocks = new ArrayList();
                while (cursor.moveToNext()) {
                    UserStock stock = getUserStockFromCursor(cursor);
                    stocks.add(stock);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("UserStockModel", "getUserStockList " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return stocks;
    }

    public List<UserStock> getUserAddStockList() {
        return getUserStockListByStatus(UserStock.Status.ADD);
    }

    public List<UserStock> getUserDeleteStockList() {
        return getUserStockListByStatus(UserStock.Status.DELETE);
    }

    /**
     * Selects rows by exact status name. It returns null both when nothing matches and on any
     * error, including a stored status that Status.valueOf cannot parse.
     */
    private List<UserStock> getUserStockListByStatus(UserStock.Status status) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<UserStock> stocks = null;
        String selection = "status= ? ";
        String[] selectionArgs = new String[]{status.name()};
        try {
            db = this.getReadableDatabase();
            cursor = db.query("tab_user_stock", null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                stocks = new ArrayList();
                while (cursor.moveToNext()) {
                    UserStock stock = getUserStockFromCursor(cursor);
                    stocks.add(stock);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("UserStockModel", "getUserStockList " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return stocks;
    }

    public boolean saveUserStock(UserStock stock) {
        boolean successful = false;
        // Trace: with no row for the code and exchange, the lookup is null and the status update
        // matches nothing, so a new row is inserted. A DELETE row makes the update succeed, so the
        // insert is skipped and the else branch sets ADD a second time. A live row short-circuits
        // straight to the else branch.
        if (stock != null && stock.getStock() != null) {
            // getUserStock ignores DELETE rows. So a soft-deleted stock is revived by setting its
            // status to ADD, and a new row is inserted only when no row exists at all.
            if (this.getUserStock(stock.getStock().getStockCode(), stock.getStock().getSource()) == null
                    && !this.updateUserStockStatus(stock.getStock().getStockCode(), stock.getStock().getSource(), UserStock.Status.ADD)) {
                // The inserted status is the bean's own, not forced to ADD. If getStatus returns
                // null, the values builder throws inside this try, and the call logs the error and
                // returns false.
                SQLiteDatabase db = null;
                try {
                    db = this.getWritableDatabase();
                    long lid = db.insert("tab_user_stock", null, this.getUserStockContentValues(stock));
                    if (lid > 0) {
                        successful = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e("UserStockModel", "saveUserStock " + e.getMessage());
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            } else {
                // The stock is already present, so only its status is set to ADD.
                // The other fields of the passed bean are not written.
                successful = this.updateUserStockStatus(stock.getStock().getStockCode(), stock.getStock().getSource(), UserStock.Status.ADD);
            }

        }
        return successful;
    }

    /**
     * Removes the row for good, unlike updateUserStockStatus, which keeps it with a new status.
     * Returns true only if a row was deleted.
     */
    public boolean deleteUserStock(String code, String exchange) {
        boolean successful = false;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            String where = "code=? AND exchange = ? ";
            String[] whereValue = {code, exchange};
            long lid = db.delete("tab_user_stock", where, whereValue);
            if (lid > 0) {
                successful = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("UserStockModel", "deleteUserStock " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return successful;
    }

    /**
     * Treats a row marked DELETE as absent. If several rows match, only the first is mapped.
     */
    public UserStock getUserStock(String code, String exchange) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        UserStock stock = null;
        try {
            db = this.getReadableDatabase();
            String selection = "code=? AND exchange = ? AND status<> ? ";
            String[] selectionArgs = new String[]{code, exchange, UserStock.Status.DELETE.name()};
            cursor = db.query("tab_user_stock", null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    stock = getUserStockFromCursor(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("UserStockModel", "getUserStock " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return stock;
    }

    /**
     * Sets the status on every row with this code and exchange, whatever its current status, and
     * returns true when at least one row changed. Soft deletion and revival both go through here.
     */
    public boolean updateUserStockStatus(String code, String exchange, UserStock.Status status) {
        boolean successful = false;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("status", status.name());
            String whereValue = "code=? AND exchange = ? ";
            String[] whereArgs = {code, exchange};
            long lid = db.update("tab_user_stock", values, whereValue, whereArgs);
            if (lid > 0) {
                successful = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("UserStockModel", "updateUserStockStatus " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return successful;
    }

    /**
     * Stores status as the enum name, the form that getUserStockFromCursor parses back with
     * valueOf. The bean's Stock must be non-null.
     */
    private ContentValues getUserStockContentValues(UserStock stock) {
        ContentValues values = new ContentValues();
        values.put("code", stock.getStock().getStockCode());
        values.put("date", stock.getDate());
        values.put("name", stock.getStock().getStockName());
        values.put("exchange", stock.getStock().getSource());
        values.put("status", stock.getStatus().name());
        values.put("type", stock.getStock().getStockType());
        return values;
    }

    private UserStock getUserStockFromCursor(Cursor cursor) {
        UserStock stock = new UserStock();
        Stock s = new Stock();
        s.setStockCode(cursor.getString(cursor.getColumnIndex("code")));
        s.setStockName(cursor.getString(cursor.getColumnIndex("name")));
        s.setSource(cursor.getString(cursor.getColumnIndex("exchange")));
        s.setStockType(cursor.getString(cursor.getColumnIndex("type")));
        stock.setStock(s);
        stock.setDate(cursor.getString(cursor.getColumnIndex("date")));
        // valueOf throws IllegalArgumentException for a name that is not a Status constant and
        // NullPointerException for a NULL column. The callers catch either one and return null.
        stock.setStatus(UserStock.Status.valueOf(cursor.getString(cursor.getColumnIndex("status"))));
        return stock;
    }
}
