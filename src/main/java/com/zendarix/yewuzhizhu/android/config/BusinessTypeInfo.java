/*
 * Caches business type entries in a static list and persists it to one file under
 * App.FilesDir/data through read() and save().
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class BusinessTypeInfo {
    public static ArrayList<HashMap<String, String>> mBusinessType = null;
    private static String Path = App.FilesDir + "/data/" + MD5.get("BusinessTypeInfo");

    private BusinessTypeInfo() {
    }

    public static boolean read() {
        if (new File(Path).exists()) {
            try {
                // A failed load throws before the assignment, so the earlier list survives and
                // false is returned.
                mBusinessType = (ArrayList) StreamUtil.toObject(Path);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean save() {
        try {
            // Passes the field as it stands, which is null until a read or an assignment sets it.
            StreamUtil.output(Path, mBusinessType);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
