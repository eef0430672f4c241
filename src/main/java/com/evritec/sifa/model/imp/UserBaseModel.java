package com.evritec.sifa.model.imp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evritec.sifa.utils.SharedPreferencesUtil;

/**
 * Database of the current user's own data: the watch list (tab_user_stock) and the friends
 * (tab_user_friend). Like the user preferences, it is kept per user id, so accounts and the
 * visitor never see each other's rows.
 */
public abstract class UserBaseModel extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    public UserBaseModel(Context context) {
        super(context.getApplicationContext(), getDatabaseName(context), null, DATABASE_VERSION);
    }

    private static String getDatabaseName(Context context) {
        return "sifa_user_" + SharedPreferencesUtil.getDefaultUser(context.getApplicationContext()) + ".db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_stock ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "code TEXT, name TEXT, exchange TEXT, type TEXT, date TEXT, status TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_friend ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id TEXT, user_logo TEXT, user_nickname TEXT, user_sex TEXT, user_remark TEXT, "
                + "user_email TEXT, user_sign TEXT, logo TEXT, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tab_user_stock");
        db.execSQL("DROP TABLE IF EXISTS tab_user_friend");
        onCreate(db);
    }
}
