/*
 * Keeps business tag entries in a static list, with read() filling it from a file under
 * App.FilesDir/data and save() writing it back.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class BusinessTagInfo {
    public static ArrayList<HashMap<String, String>> mBusinessTag = null;
    /**
     * Built once when the class loads, so a later change to App.FilesDir does not move this path.
     */
    private static String Path = App.FilesDir + "/data/" + MD5.get("BusinessTagInfo");

    private BusinessTagInfo() {
    }

    public static boolean read() {
        if (new File(Path).exists()) {
            try {
                mBusinessTag = (ArrayList) StreamUtil.toObject(Path);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean save() {
        try {
            StreamUtil.output(Path, mBusinessTag);
            return true;
        } catch (Exception e) {
            // Any write error is swallowed and reported only as false.
            return false;
        }
    }
}
