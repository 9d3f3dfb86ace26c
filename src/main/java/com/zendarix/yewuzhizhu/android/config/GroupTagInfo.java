/*
 * Stores group tag entries in a static list, loaded by read() from a file under App.FilesDir/data
 * and written back by save().
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class GroupTagInfo {
    public static ArrayList<HashMap<String, String>> mGroupTag = null;
    private static String Path = App.FilesDir + "/data/" + MD5.get("GroupTagInfo");

    private GroupTagInfo() {
    }

    public static boolean read() {
        // True is returned only when the file exists and both loading and the cast succeed.
        if (new File(Path).exists()) {
            try {
                mGroupTag = (ArrayList) StreamUtil.toObject(Path);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean save() {
        try {
            StreamUtil.output(Path, mGroupTag);
            return true;
        } catch (Exception e) {
            // Any exception ends as false and is not rethrown.
            return false;
        }
    }
}
