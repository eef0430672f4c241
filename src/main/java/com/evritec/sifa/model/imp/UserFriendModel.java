/*
 * Stores friend records in the local SQLite table tab_user_friend and reads them back as
 * UserFriend beans. Each public method opens its own database handle from the base model and
 * closes it in a finally block, so no connection is shared between calls. Writes go through a pair
 * of ContentValues builders and reads through one cursor-to-bean mapper, so a column change must
 * be made in both places. Insert or update is chosen per friend by first looking up its user_id.
 * Failures are logged and returned as false, zero or null rather than thrown.
 */
package com.evritec.sifa.model.imp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.utils.XLog;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.util.ArrayList;
import java.util.List;

public class UserFriendModel extends UserBaseModel {
    public UserFriendModel(Context context) {
        super(context);
    }

    /**
     * Inserts a new row and returns true only when insert reports a positive row id; insert
     * returns -1 on failure, such as a constraint conflict. A null friend skips the database and
     * returns false.
     */
    private boolean saveUserFriend(UserFriend userFriend) {
        boolean successful = false;
        if (userFriend != null) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                long lid = db.insert("tab_user_friend", null, this.getUserFriendContentValues(userFriend));
                if (lid > 0) {
                    successful = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e("UserFriendModel", "saveUserFriend " + e.getMessage());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return successful;
    }

    /**
     * Writes only the non-null fields of the bean to the row with the same user_id, so columns
     * whose getter returns null keep their stored value. The count from update is positive only
     * when at least one row matched, so an unknown user_id yields false.
     */
    private boolean updateUserFriend(UserFriend userFriend) {
        boolean successful = false;
        if (userFriend != null) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                long lid = db.update("tab_user_friend", this.getUserFriendUpdateContentValues(userFriend), "user_id = ? ", new String[]{userFriend.getUserId()});
                if (lid > 0) {
                    successful = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e("UserFriendModel", "updateUserFriend " + e.getMessage());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return successful;
    }

    public List<UserFriend> getUserFriendList() {
        // An empty search builds the pattern %%, which matches every row whose email or nickname
        // is non-null. A row where both are NULL is left out, because NULL LIKE gives no match.
        return getUserFriendList("");
    }

    /**
     * Counts only friends whose status equals the F_ACCEPT enum name, by loading the matching rows
     * and reading the cursor size. Any error leaves the count at 0.
     */
    public int getUserFriendCount() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int count = 0;
        try {
            db = this.getReadableDatabase();
            String table = "tab_user_friend";
            String selection = "status= ? ";
            String[] selectionArgs = new String[]{MemberProPuf.FriendStatus.F_ACCEPT.name()};
            cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("UserFriendModel", "getUserFriendCount " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return count;

    }


    /**
     * Same search as getUserFriendList, narrowed to accepted friends. The parentheses stop the AND
     * from binding only to the email test: for search "li" a row must be accepted and have "li" in
     * its email or nickname.
     */
    public List<UserFriend> getBestUserFriendList(String search) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<UserFriend> friends = null;
        try {
            db = this.getReadableDatabase();
            String table = "tab_user_friend";
            String selection = "status= ?  AND (user_email like ? OR user_nickname like ?)  ";
            // The search text is bound as an argument, so quotes in it are not read as SQL, but %
            // and _ in it still act as LIKE wildcards.
            String[] selectionArgs = new String[]{MemberProPuf.FriendStatus.F_ACCEPT.name(),"%" + search + "%", "%" + search + "%"};
            cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            // With no matching row, friends stays null, so callers get null for both an empty
            // result and a failure, never an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                friends = new ArrayList();
                while (cursor.moveToNext()) {
                    UserFriend friend = this.getUserFriendFromCursor(cursor);
                    friends.add(friend);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("UserFriendModel", "getUserFriendList " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return friends;
    }

    /**
     * Matches friends of any status whose email or nickname contains the search text. For search
     * "ann" the bound pattern is %ann%, which SQLite LIKE compares case-insensitively for ASCII
     * letters.
     */
    public List<UserFriend> getUserFriendList(String search) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<UserFriend> friends = null;
        try {
            db = this.getReadableDatabase();
            String table = "tab_user_friend";
            String selection = "user_email like ? OR user_nickname like ?  ";
            String[] selectionArgs = new String[]{"%" + search + "%", "%" + search + "%"};
            cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                friends = new ArrayList();
                while (cursor.moveToNext()) {
                    UserFriend friend = this.getUserFriendFromCursor(cursor);
                    friends.add(friend);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("UserFriendModel", "getUserFriendList " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return friends;
    }

    /**
     * Upserts each friend by user_id. Each isFriend call and each write opens and closes its own
     * handle, so n friends cost 2n round trips with no transaction. The result is true whatever
     * the individual writes return, and a null or empty list writes nothing.
     */
    public boolean saveUserFriends(List<UserFriend> friends) {
        if (friends != null && friends.size() > 0) {
            for (UserFriend f : friends) {
                if (this.isFriend(f.getUserId())) {
                    this.updateUserFriend(f);
                } else {
                    this.saveUserFriend(f);
                }
            }
        }
        return true;
    }

    /**
     * Reads the whole row only to test whether it exists, then inserts or updates and returns that
     * write's result. userFriend must be non-null, because its id is read before any check.
     */
    public boolean saveOrUpdateUserFriend(UserFriend userFriend) {
        if (this.getUserFriend(userFriend.getUserId()) == null) {
            return this.saveUserFriend(userFriend);
        } else {
            return updateUserFriend(userFriend);
        }
    }

    /**
     * Returns the first row with this user_id, or null when none matches or the query fails. The
     * bean is built before the finally block closes the cursor, so the return inside the try still
     * hands back a complete object.
     */
    public UserFriend getUserFriend(String userId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            String table = "tab_user_friend";
            String selection = "user_id = ? ";
            String[] selectionArgs = new String[]{userId};
            cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return getUserFriendFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("UserFriendModel", "isFriend " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return null;
    }

    /**
     * Unlike getUserFriendCount, this ignores status, so a friend in any state counts as present.
     */
    public boolean isFriend(String userId) {
        boolean exist = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            String table = "tab_user_friend";
            String selection = "user_id = ? ";
            String[] selectionArgs = new String[]{userId};
            cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("UserFriendModel", "isFriend " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return exist;
    }

    /**
     * Removes the row outright instead of changing its status, and returns true only if at least
     * one row was deleted.
     */
    public boolean deleteUserFriend(String userId) {
        boolean successful = false;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            String where = "user_id = ? ";
            String[] whereValue = {userId};
            long lid = db.delete("tab_user_friend", where, whereValue);
            if (lid > 0) {
                successful = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("UserFriendModel", "deleteUserFriend " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return successful;
    }

    /**
     * Insert values are the update values plus the key column, so user_id is written on insert but
     * is never changed by an update.
     */
    private ContentValues getUserFriendContentValues(UserFriend friend) {
        ContentValues values = getUserFriendUpdateContentValues(friend);
        values.put("user_id", friend.getUserId());
        return values;
    }

    /**
     * Skipping null getters lets an update leave those columns as stored, while an insert leaves
     * them unset.
     */
    private ContentValues getUserFriendUpdateContentValues(UserFriend friend) {
        ContentValues values = new ContentValues();
        if (friend.getUserLogo() != null) {
            values.put("user_logo", friend.getUserLogo());
        }
        if (friend.getUserNickName() != null) {
            values.put("user_nickname", friend.getUserNickName());
        }
        if (friend.getUserSex() != null) {
            values.put("user_sex", friend.getUserSex());
        }
        if (friend.getUserRemark() != null) {
            values.put("user_remark", friend.getUserRemark());
        }
        if (friend.getUserEmail() != null) {
            values.put("user_email", friend.getUserEmail());
        }
        if (friend.getUserSign() != null) {
            values.put("user_sign", friend.getUserSign());
        }
        if (friend.getLogo() != null) {
            values.put("logo", friend.getLogo());
        }
        if (friend.getStatus() != null) {
            values.put("status", friend.getStatus());
        }
        return values;
    }

    /**
     * Expects the cursor to sit on a row that has every listed column. The callers query with a
     * null column list, which selects all columns.
     */
    private UserFriend getUserFriendFromCursor(Cursor cursor) {
        UserFriend friend = new UserFriend();
        friend.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        friend.setUserLogo(cursor.getString(cursor.getColumnIndex("user_logo")));
        friend.setUserNickName(cursor.getString(cursor.getColumnIndex("user_nickname")));
        friend.setUserSex(cursor.getString(cursor.getColumnIndex("user_sex")));
        friend.setUserRemark(cursor.getString(cursor.getColumnIndex("user_remark")));
        friend.setUserEmail(cursor.getString(cursor.getColumnIndex("user_email")));
        friend.setUserSign(cursor.getString(cursor.getColumnIndex("user_sign")));
        friend.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
        friend.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        return friend;
    }
}
