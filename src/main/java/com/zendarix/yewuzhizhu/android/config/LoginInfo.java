/*
 * Keeps a single login ID string in mID and saves it to, or loads it from, its own file under
 * App.FilesDir/data.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;

import util.MD5;
import util.StreamUtil;

public class LoginInfo {
    public static String mID = "";
    private static String Path = App.FilesDir + "/data/" + MD5.get("LoginInfo");

    private LoginInfo() {
    }

    public static boolean read() {
        if (new File(Path).exists()) {
            try {
                // A stored null loads as null and still returns true; a non-String object throws
                // and leaves mID unchanged.
                mID = (String) StreamUtil.toObject(Path);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean save() {
        try {
            StreamUtil.output(Path, mID);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
