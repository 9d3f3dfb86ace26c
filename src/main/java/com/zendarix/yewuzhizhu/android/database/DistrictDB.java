/*
 * Answers region lookups from a local SQLite table named district, whose rows form a tree through
 * parentid, with parentid '0' at the top level. One static database handle, opened by the first
 * constructor, is shared by every instance. Lists come back as maps with "id" and "name" keys.
 * Most lists start with an added "whole" entry: 全国 with id "0" for provinces, and 全省 or 全区 with id
 * "99999999" for cities and districts. getCity(id) returns nothing for the "0" entry, so the
 * country-wide choice never lists cities.
 */
package com.zendarix.yewuzhizhu.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendarix.yewuzhizhu.android.App;

import java.util.ArrayList;
import java.util.HashMap;

import util.MD5;

public class DistrictDB {
    /**
     * Static, so every DistrictDB reuses the connection opened by the first constructor.
     */
    private static SQLiteDatabase mDataBase = null;

    public DistrictDB() {
        if(mDataBase == null)
            mDataBase = SQLiteDatabase.openOrCreateDatabase(App.FilesDir + "/data/" + MD5.get("district.db"), null);
    }

    /**
     * Returns 全国 with id "0" first, then every top-level row in the order SQLite returns them.
     */
    public ArrayList<HashMap<String, String>> getProvince() {
        ArrayList<HashMap<String, String>> province = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("id", "0");
        data.put("name", "全国");
        province.add(data);

        Cursor cursor = mDataBase.rawQuery("select id,name from district where parentid='0'", null);

        // On an empty result the cursor is already after the last row, so the loop adds nothing
        // and only 全国 is returned.
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            data = new HashMap<String, String>();
            data.put("id", cursor.getString(cursor.getColumnIndex("id")));
            data.put("name", cursor.getString(cursor.getColumnIndex("name")));
            province.add(data);

            cursor.moveToNext();
        }

        cursor.close();

        return province;
    }

    public ArrayList<HashMap<String, String>> getAllCity() {
        ArrayList<HashMap<String, String>> allCity = new ArrayList<HashMap<String, String>>();

        // AND binds tighter than OR, so this selects ids 1–4, ids 32–34, and every child of a
        // parent with id 5–31; for example, a row with parentid 10 is included and a row with id
        // 33 is included.
        Cursor cursor = mDataBase.rawQuery("select id,name,initial,initials,pinyin from district where id > 0 and id < 5 or id > 31 and id < 35 or parentid > 4 and parentid < 32", null);

        HashMap<String, String> data = null;
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            data = new HashMap<String, String>();

            data.put("id", cursor.getString(cursor.getColumnIndex("id")));
            data.put("name", cursor.getString(cursor.getColumnIndex("name")));
            // The result renames columns: initial becomes "key" and initials becomes "py".
            data.put("key", cursor.getString(cursor.getColumnIndex("initial")));
            data.put("py", cursor.getString(cursor.getColumnIndex("initials")));
            data.put("pinyin", cursor.getString(cursor.getColumnIndex("pinyin")));
            allCity.add(data);

            cursor.moveToNext();
        }

        cursor.close();

        return allCity;
    }

    /**
     * Looks up the city by exact name among rows with parentid 1–34 and returns the parent's id
     * and name in its place; with no matching row, reading the first row throws to the caller.
     */
    public HashMap<String, String> CityToProvince(String city) {
        HashMap<String, String> data = new HashMap<String, String>();

        Cursor cursor = mDataBase.rawQuery("select id,name,parentid from district where name=? and parentid>0 and parentid<35", new String[] { String.valueOf(city) });
        cursor.moveToFirst();
        // Read before the cursor is closed, because the second query needs it.
        String parentid=cursor.getString(cursor.getColumnIndex("parentid"));
        data.put("id", cursor.getString(cursor.getColumnIndex("id")));
        data.put("name", cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();

        // When the parent row is found, its id and name overwrite the city's own values.
        if(!parentid.equals("0")) {
            cursor = mDataBase.rawQuery("select id,name from district where id=?", new String[] { parentid });
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                data.put("id", cursor.getString(cursor.getColumnIndex("id")));
                data.put("name", cursor.getString(cursor.getColumnIndex("name")));
                cursor.moveToNext();
            }
        }

        cursor.close();

        return data;
    }

    /**
     * Echoes the inputs back, replacing city with the stored name when one is found; any exception
     * makes the result null.
     */
    public HashMap<String, String> getCity(String province, String city, String district) {
        HashMap<String, String> data = null;

        try {
            String _id = "";
            data = new HashMap<String, String>();
            data.put("province", province);
            data.put("city", city);
            data.put("district", district);

            Cursor cursor = mDataBase.rawQuery("select id,name from district where name=?", new String[] { String.valueOf(province) });
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                // When several provinces share the name, the last row's id is used.
                _id = cursor.getString(cursor.getColumnIndex("id"));
                cursor.moveToNext();
            }

            cursor.close();

            // Matches children by the first two characters of city, so a city shorter than two
            // characters throws, is caught, and null is returned; the last match sets "city".
            cursor = mDataBase.rawQuery("select id,name from district where parentid=? and name like ?", new String[] { String.valueOf(_id), city.substring(0, 2) + "%" });

            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
                data.put("city", cursor.getString(cursor.getColumnIndex("name")));
                cursor.moveToNext();
            }

            cursor.close();

            // Municipalities and special regions: the district takes the city's place
            if(city.equals("北京") || city.equals("上海") || city.equals("天津") ||
                city.equals("重庆") || city.equals("香港") || city.equals("澳门")) {
                data.put("city", district);
                data.put("district", "全区");
            }

            // Runs after the city check, so when both apply this result (全省/全区) is the one kept.
            if(district.equals("北京") || district.equals("上海") || district.equals("天津") ||
                district.equals("重庆") || district.equals("香港") || district.equals("澳门")) {
                data.put("city", "全省");
                data.put("district", "全区");
            }
        } catch(Exception e) {
            data = null;
        }

        return data;
    }

    /**
     * Id "0", the whole-country entry, yields an empty list; any other id yields 全省 first, then
     * its children.
     */
    public ArrayList<HashMap<String, String>> getCity(String id) {
        ArrayList<HashMap<String, String>> city = new ArrayList<HashMap<String, String>>();

        if(!id.equals("0")) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("id", "99999999");
            data.put("name", "全省");
            city.add(data);

            Cursor cursor = mDataBase.rawQuery("select id,name from district where parentid=?", new String[] { id });

            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
                data = new HashMap<String, String>();
                data.put("id", cursor.getString(cursor.getColumnIndex("id")));
                data.put("name", cursor.getString(cursor.getColumnIndex("name")));
                city.add(data);

                cursor.moveToNext();
            }

            cursor.close();
        }

        return city;
    }

    /**
     * 全区 is added first and removed again below if no child row follows it.
     */
    public ArrayList<HashMap<String, String>> getDistrict(String id) {
        ArrayList<HashMap<String, String>> dist = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("id", "99999999");
        data.put("name", "全区");
        dist.add(data);

        // A null id becomes the text "null" through String.valueOf, which matches no parentid, so
        // the list comes back empty.
        Cursor cursor = mDataBase.rawQuery("select id,name from district where parentid=?", new String[] { String.valueOf(id) });

        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            data = new HashMap<String, String>();
            data.put("id", cursor.getString(cursor.getColumnIndex("id")));
            data.put("name", cursor.getString(cursor.getColumnIndex("name")));
            dist.add(data);

            cursor.moveToNext();
        }

        // Only the "all districts" entry: no districts at all
        if(dist.size() == 1)
            dist = new ArrayList<HashMap<String,String>>();

        cursor.close();

        return dist;
    }
}
