/*
 * Stores salesman tag entries in a static list, which read() and save() move to and from one file
 * under App.FilesDir/data.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class SalesmanTagInfo {
    public static ArrayList<HashMap<String, String>> mSalesmanTag = null;
    private static String Path = App.FilesDir + "/data/" + MD5.get("SalesmanTagInfo");

    private SalesmanTagInfo() {
    }

    public static boolean read() {
        if (new File(Path).exists()) {
            try {
                // Only the ArrayList type is checked; a null stored object sets the field to null
                // and still returns true.
                mSalesmanTag = (ArrayList) StreamUtil.toObject(Path);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean save() {
        try {
            StreamUtil.output(Path, mSalesmanTag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
