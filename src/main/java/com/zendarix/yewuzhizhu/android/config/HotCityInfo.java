/*
 * Caches hot city entries in a static list, with read() loading it from one file under
 * App.FilesDir/data and save() storing it.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class HotCityInfo {
    public static ArrayList<HashMap<String, String>> mHotCity = null;
    private static String Path = App.FilesDir + "/data/" + MD5.get("HotCityInfo");

    private HotCityInfo() {
    }

    public static boolean read() {
        // No file means a false result and an unchanged mHotCity.
        if (new File(Path).exists()) {
            try {
                mHotCity = (ArrayList) StreamUtil.toObject(Path);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean save() {
        try {
            // Stores the list as it is now; a null field is passed through as is.
            StreamUtil.output(Path, mHotCity);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
