/*
 * Keeps report entries in a static list that read() loads from, and save() writes to, one file
 * under App.FilesDir/data.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class ReportInfo {
    public static ArrayList<HashMap<String, String>> mReport = null;
    private static String Path = App.FilesDir + "/data/" + MD5.get("ReportInfo");

    private ReportInfo() {
    }

    public static boolean read() {
        // With no file, or on any load error, false comes back and mReport is not touched.
        if (new File(Path).exists()) {
            try {
                mReport = (ArrayList) StreamUtil.toObject(Path);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean save() {
        try {
            StreamUtil.output(Path, mReport);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
