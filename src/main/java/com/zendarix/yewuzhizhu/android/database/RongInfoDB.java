/*
 * Caches display info for users and groups in a local SQLite database keyed by id, with insertTime
 * set to the write time in epoch milliseconds. getUserInfo and getGroupInfo return one row as a
 * map of column name to string, or null when the id is absent. insertUser and insertGroup insert
 * or update: an existing id is updated in place; a new id is inserted, after first deleting one
 * row once the table holds 9000 users or 3000 groups. Both write methods report errors as false
 * instead of throwing. A static handle opened by the first constructor serves every instance.
 */
package com.zendarix.yewuzhizhu.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendarix.yewuzhizhu.android.App;

import java.util.HashMap;

import util.MD5;

public class RongInfoDB {
    private static SQLiteDatabase mDataBase = null;

    public RongInfoDB() {
        if(mDataBase == null)
            mDataBase = SQLiteDatabase.openOrCreateDatabase(App.FilesDir + "/data/" + MD5.get("rong_info.db"), null);
    }

    /**
     * When several rows share the id, the last row read wins; with no rows the method returns
     * null.
     */
    public HashMap<String, String> getUserInfo(String id) {
        Cursor cursor = mDataBase.rawQuery("select id,img,name,auth,companyName,insertTime from userInfo where id=?", new String[] { String.valueOf(id) });

        HashMap<String, String> data = null;

        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            data = new HashMap<String, String>();
            data.put("id", cursor.getString(cursor.getColumnIndex("id")));
            data.put("img", cursor.getString(cursor.getColumnIndex("img")));
            data.put("name", cursor.getString(cursor.getColumnIndex("name")));
            data.put("auth", cursor.getString(cursor.getColumnIndex("auth")));
            data.put("companyName", cursor.getString(cursor.getColumnIndex("companyName")));
            data.put("insertTime", cursor.getString(cursor.getColumnIndex("insertTime")));
            cursor.moveToNext();
        }

        cursor.close();

        return data;
    }

    public HashMap<String, String> getGroupInfo(String id) {
        Cursor cursor = mDataBase.rawQuery("select id,img,name,type,insertTime from groupInfo where id=?", new String[] { String.valueOf(id) });

        HashMap<String, String> data = null;

        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            data = new HashMap<String, String>();
            data.put("id", cursor.getString(cursor.getColumnIndex("id")));
            data.put("img", cursor.getString(cursor.getColumnIndex("img")));
            data.put("name", cursor.getString(cursor.getColumnIndex("name")));
            data.put("type", cursor.getString(cursor.getColumnIndex("type")));
            data.put("insertTime", cursor.getString(cursor.getColumnIndex("insertTime")));
            cursor.moveToNext();
        }

        cursor.close();

        return data;
    }

    /**
     * Every argument goes through String.valueOf, so a null is stored as the text "null".
     */
    public boolean insertUser(String id, String name, String img, String auth, String companyName) {
        boolean success = false;

        try {
            Cursor cursor = mDataBase.rawQuery("select id from userInfo where id=?", new String[] { String.valueOf(id) });

            // Zero rows means a new id, so the branch inserts; otherwise it updates.
            if(cursor.getCount() == 0) {
                cursor.close();
                cursor = mDataBase.rawQuery("select id from userInfo", null);

                // Cache full: drop the first stored row
                if(cursor.getCount() >= 9000) {
                    // A select without ORDER BY has no fixed order in SQLite, so the deleted row
                    // is whichever comes first, not necessarily the oldest insertTime.
                    cursor.moveToFirst();
                    mDataBase.execSQL("delete from userInfo where id=?", new Object[] { cursor.getString(cursor.getColumnIndex("id")) });
                }

                // Positional values: the table columns must be in the order id, name, img, auth,
                // companyName, insertTime.
                mDataBase.execSQL("insert into userInfo values (?,?,?,?,?,?)", new Object[] { String.valueOf(id), String.valueOf(name), String.valueOf(img), String.valueOf(auth), String.valueOf(companyName), String.valueOf(System.currentTimeMillis()) });
            } else {
                // Refreshes insertTime as well, so each upsert stamps the current time.
                mDataBase.execSQL("update userInfo set name=?,img=?,auth=?,companyName=?,insertTime=? where id=?", new Object[] { String.valueOf(name), String.valueOf(img), String.valueOf(auth), String.valueOf(companyName), String.valueOf(System.currentTimeMillis()), String.valueOf(id) });
            }

            // Closes whichever cursor is current: the id lookup, or the full-table count from the
            // insert branch.
            cursor.close();
            success = true;
        } catch(Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * Same flow as insertUser, with a limit of 3000 rows and type in place of auth and
     * companyName.
     */
    public boolean insertGroup(String id, String name, String img, String type) {
        boolean success = false;

        try {
            Cursor cursor = mDataBase.rawQuery("select id from groupInfo where id=?", new String[] { String.valueOf(id) });

            if(cursor.getCount() == 0) {
                cursor.close();
                cursor = mDataBase.rawQuery("select id from groupInfo", null);

                // Cache full: drop the first stored row
                if(cursor.getCount() >= 3000) {
                    cursor.moveToFirst();
                    mDataBase.execSQL("delete from groupInfo where id=?", new Object[] { cursor.getString(cursor.getColumnIndex("id")) });
                }

                // Column order must be id, name, img, type, insertTime.
                mDataBase.execSQL("insert into groupInfo values (?,?,?,?,?)", new Object[] { String.valueOf(id), String.valueOf(name), String.valueOf(img), String.valueOf(type), String.valueOf(System.currentTimeMillis()) });
            } else {
                // id is also set, to the value it already has, so the row keeps its key.
                mDataBase.execSQL("update groupInfo set id=?,name=?,img=?,type=?,insertTime=? where id=?", new Object[] { String.valueOf(id), String.valueOf(name), String.valueOf(img), String.valueOf(type), String.valueOf(System.currentTimeMillis()), String.valueOf(id) });
            }

            cursor.close();
            success = true;
        } catch(Exception e) {
            success = false;
        }

        return success;
    }
}
