/*
 * Keeps industry entries in a static list, read from and saved to a single file under
 * App.FilesDir/data.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class IndustryInfo {
    public static ArrayList<HashMap<String, String>> mIndustry = null;
    /**
     * Evaluated once at class load, so it reflects App.FilesDir at that moment.
     */
    private static String Path = App.FilesDir + "/data/" + MD5.get("IndustryInfo");

    private IndustryInfo() {
    }

    public static boolean read() {
        // A missing file or a load error returns false and leaves mIndustry unchanged.
        if (new File(Path).exists()) {
            try {
                mIndustry = (ArrayList) StreamUtil.toObject(Path);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean save() {
        try {
            StreamUtil.output(Path, mIndustry);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
