/*
 * Caches user and group profile rows in a local SQLite database so they can be read back by id.
 * The database handle is a static field shared by every instance, and the constructor opens it on
 * first use, so an instance must be created before any other method runs. The two getters return
 * one row as a string map, or null if the id is absent. The two insert methods update an existing
 * row or add a new one, stamping insertTime with the current epoch milliseconds and deleting one
 * row once a table reaches its size cap; any exception makes them return false.
 */
package com.zendarix.yewuzhizhu.android.database;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendarix.yewuzhizhu.android.App;

import java.util.HashMap;

import util.MD5;

@SuppressLint("DefaultLocale")
public class CacheInfoDB{
	/**
	 * Static, so every instance shares the one connection opened by the first constructor call.
	 */
	private static SQLiteDatabase mDataBase = null;
	
	public CacheInfoDB(){
		if(mDataBase == null)
			mDataBase = SQLiteDatabase.openOrCreateDatabase(App.FilesDir + "/data/" + MD5.get("cacheinfo.db"), null);
	}
	
	public HashMap<String, String> getUserInfo(String id){
		HashMap<String, String> info = null;

		Cursor cursor = mDataBase.rawQuery("select id,img,name,auth,companyName,insertTime from userInfo where id=?", new String[]{String.valueOf(id)});  
		cursor.moveToFirst();
		// Each matching row replaces info, so if several rows share the id the last one wins; with
		// no match the loop body never runs and null is returned.
		while(! cursor.isAfterLast()){
			info = new HashMap<String, String>();
			info.put("id", cursor.getString(cursor.getColumnIndex("id")));
			info.put("img", cursor.getString(cursor.getColumnIndex("img")));
			info.put("name", cursor.getString(cursor.getColumnIndex("name")));
			info.put("auth", cursor.getString(cursor.getColumnIndex("auth")));
			info.put("companyName", cursor.getString(cursor.getColumnIndex("companyName")));
			info.put("insertTime", cursor.getString(cursor.getColumnIndex("insertTime")));
			cursor.moveToNext();
		}
		cursor.close();
		return info;
	}
	
	public HashMap<String, String> getGroupInfo(String id){
		HashMap<String, String> info = null;
 
		Cursor cursor = mDataBase.rawQuery("select id,img,name,type,insertTime from groupInfo where id=?", new String[]{String.valueOf(id)});
		cursor.moveToFirst();
		while(! cursor.isAfterLast()){
			info = new HashMap<String, String>();
			info.put("id", cursor.getString(cursor.getColumnIndex("id")));
			info.put("img", cursor.getString(cursor.getColumnIndex("img")));
			info.put("name", cursor.getString(cursor.getColumnIndex("name")));
			info.put("type", cursor.getString(cursor.getColumnIndex("type")));
			info.put("insertTime", cursor.getString(cursor.getColumnIndex("insertTime")));
			cursor.moveToNext();
		}
		cursor.close();
		return info;
	}
	
	public boolean insertUser(String id, String name, String img, String auth, String companyName){
		try{		
			// The existence check decides between insert and update; String.valueOf turns a null
			// argument into the text "null", which is what gets queried and stored.
			Cursor cursor = mDataBase.rawQuery("select id from userInfo where id=?", new String[]{String.valueOf(id)});
			if(cursor.getCount() == 0){
				cursor.close();
				cursor = mDataBase.rawQuery("select id from userInfo", null);  
				// The select has no ORDER BY, so the deleted row is whichever one SQLite returns
				// first; at 9000 rows one is removed before the insert, so the count stays at
				// 9000.
				if(cursor.getCount() >= 9000){	//记录数达到上限时删除第一条记录.
					cursor.moveToFirst();
					mDataBase.execSQL("delete from userInfo where id=?", new Object[]{cursor.getString(cursor.getColumnIndex("id"))});
				}
				// Values are positional, so the table's columns must be in the order id, name,
				// img, auth, companyName, insertTime.
				mDataBase.execSQL("insert into userInfo values (?,?,?,?,?,?)", new Object[]{String.valueOf(id), String.valueOf(name), String.valueOf(img), String.valueOf(auth), String.valueOf(companyName), String.valueOf(System.currentTimeMillis())});
			}else
				mDataBase.execSQL("update userInfo set name=?,img=?,auth=?,companyName=?,insertTime=? where id=?", new Object[]{String.valueOf(name), String.valueOf(img), String.valueOf(auth), String.valueOf(companyName), String.valueOf(System.currentTimeMillis()), String.valueOf(id)});
			// Closes whichever cursor is still open: the id lookup after an update, or the
			// full-table scan after an insert.
			cursor.close();
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	public boolean insertGroup(String id, String name, String img, String type){
		try{		
			Cursor cursor = mDataBase.rawQuery("select id from groupInfo where id=?", new String[]{String.valueOf(id)});  
			if(cursor.getCount() == 0){
				cursor.close();
				cursor = mDataBase.rawQuery("select id from groupInfo", null);  
				// Same eviction as for users, with a cap of 3000 rows.
				if(cursor.getCount() >= 3000){	//记录数达到上限时删除第一条记录.
					cursor.moveToFirst();
					mDataBase.execSQL("delete from groupInfo where id=?", new Object[]{cursor.getString(cursor.getColumnIndex("id"))});
				}
				mDataBase.execSQL("insert into groupInfo values (?,?,?,?,?)", new Object[]{String.valueOf(id), String.valueOf(name), String.valueOf(img), String.valueOf(type), String.valueOf(System.currentTimeMillis())});
			}else
				mDataBase.execSQL("update groupInfo set id=?,name=?,img=?,type=?,insertTime=? where id=?", new Object[]{String.valueOf(id), String.valueOf(name), String.valueOf(img), String.valueOf(type), String.valueOf(System.currentTimeMillis()), String.valueOf(id)});
			cursor.close();
			return true;
		}catch(Exception e){
			return false;
		}
	}
}
