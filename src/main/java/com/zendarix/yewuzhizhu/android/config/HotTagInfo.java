/*
 * Holds hot tag entries in a static list that read() loads and save() stores, both using one file
 * under App.FilesDir/data.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class HotTagInfo {
    public static ArrayList<HashMap<String, String>> mHotTag = null;
    private static String Path = App.FilesDir + "/data/" + MD5.get("HotTagInfo");

    private HotTagInfo() {
    }

    public static boolean read() {
        if (new File(Path).exists()) {
            try {
                // The raw cast verifies only the list type, so wrong element types show up later,
                // when entries are used.
                mHotTag = (ArrayList) StreamUtil.toObject(Path);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean save() {
        try {
            StreamUtil.output(Path, mHotTag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
