/*
 * Keeps two per-user history lists, salesman records and business records, each capped at 50 map
 * entries with the newest last. Every public method reaches initPath, directly or through a read,
 * so the paths follow whatever user UserInfo.read() reports at call time. Inserting reloads the
 * list, drops any entry with the same id, trims the oldest entry when the list is full, appends
 * the new one and writes the list back.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class RecordInfo {
    /**
     * Empty until initPath sets it; an empty path makes reads and inserts return false.
     */
    private static String mSalesmanRecordPath = "";
    private static String mBusinessRecordPath = "";
    public static ArrayList<HashMap<String, String>> mSalesmanRecord = null;
    public static ArrayList<HashMap<String, String>> mBusinessRecord = null;

    private RecordInfo() {
    }

    // Record files are kept per logged-in user; without a user the paths stay empty.
    private static void initPath() {
        if (UserInfo.read()) {
            // The file sits in a record directory under the parent of App.CacheDir, named by
            // MD5.get of a list prefix joined to UserInfo.mId.
            mSalesmanRecordPath = new File(App.CacheDir).getParentFile().toString().concat("/record/").concat(MD5.get("salesman".concat(UserInfo.mId)));
            mBusinessRecordPath = new File(App.CacheDir).getParentFile().toString().concat("/record/").concat(MD5.get("business".concat(UserInfo.mId)));
            return;
        }
        mSalesmanRecordPath = "";
        mBusinessRecordPath = "";
    }

    public static boolean readSalesmanRecord() {
        initPath();
        // Needs both a set path and an existing file; otherwise mSalesmanRecord keeps its old
        // value.
        if (mSalesmanRecordPath.length() != 0 && new File(mSalesmanRecordPath).exists()) {
            try {
                mSalesmanRecord = (ArrayList) StreamUtil.toObject(mSalesmanRecordPath);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static boolean readBusinessRecord() {
        initPath();
        if (mBusinessRecordPath.length() != 0 && new File(mBusinessRecordPath).exists()) {
            try {
                mBusinessRecord = (ArrayList) StreamUtil.toObject(mBusinessRecordPath);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static boolean insertSalesmanRecord(HashMap<String, String> map) {
        initPath();
        try {
            if (mSalesmanRecordPath.length() != 0) {
                if (readSalesmanRecord()) {
                    // Deleting the same id first keeps one entry per id and moves a repeated one
                    // to the end; the delete rereads the file, which holds what the read just
                    // loaded.
                    deleteSalesmanRecord(map.get("id"));
                    // Checked after the delete, so a repeated id never trims: with 50 entries and
                    // a new id, index 0 goes, leaving 49, and the add restores 50.
                    if (mSalesmanRecord.size() >= 50) {
                        mSalesmanRecord.remove(0);
                    }
                    mSalesmanRecord.add(map);
                } else {
                    // A missing or unreadable file starts a fresh list, which then replaces the
                    // file.
                    mSalesmanRecord = new ArrayList<>();
                    mSalesmanRecord.add(map);
                }
                StreamUtil.output(mSalesmanRecordPath, mSalesmanRecord);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return false;
            } catch (Exception e2) {
                e = e2;
                e.printStackTrace();
                return false;
            }
        }
    }

    public static void deleteSalesmanRecord(String id) {
        // Only the first entry whose id matches is removed, and the file is rewritten at once;
        // returning right away keeps the loop off the shortened list.
        if (readSalesmanRecord()) {
            int size = mSalesmanRecord.size();
            for (int i = 0; i < size; i++) {
                HashMap<String, String> map = mSalesmanRecord.get(i);
                if (map.get("id").equals(id)) {
                    mSalesmanRecord.remove(map);
                    StreamUtil.output(mSalesmanRecordPath, mSalesmanRecord);
                    return;
                }
            }
        }
    }

    public static boolean insertBusinessRecord(HashMap<String, String> map) {
        initPath();
        try {
            if (mBusinessRecordPath.length() != 0) {
                if (readBusinessRecord()) {
                    deleteBusinessRecord(map.get("id"));
                    // Same 50-entry cap as the salesman list, with the oldest entry dropped first.
                    if (mBusinessRecord.size() >= 50) {
                        mBusinessRecord.remove(0);
                    }
                    mBusinessRecord.add(map);
                } else {
                    mBusinessRecord = new ArrayList<>();
                    mBusinessRecord.add(map);
                }
                StreamUtil.output(mBusinessRecordPath, mBusinessRecord);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return false;
            } catch (Exception e2) {
                e = e2;
                e.printStackTrace();
                return false;
            }
        }
    }

    public static void deleteBusinessRecord(String id) {
        if (readBusinessRecord()) {
            int size = mBusinessRecord.size();
            for (int i = 0; i < size; i++) {
                HashMap<String, String> map = mBusinessRecord.get(i);
                if (map.get("id").equals(id)) {
                    mBusinessRecord.remove(map);
                    StreamUtil.output(mBusinessRecordPath, mBusinessRecord);
                    return;
                }
            }
        }
    }
}
