/*
 * Holds on/off settings in a static map of booleans stored in one file under App.FilesDir/data;
 * read() makes sure conversation_notification and system_notification are present, defaulting both
 * to true.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class SettingInfo {
    public static HashMap<String, Boolean> mSetting = null;
    private static String Path = App.FilesDir + "/data/" + MD5.get("SettingInfo");

    private SettingInfo() {
    }

    public static boolean read() {
        if (new File(Path).exists()) {
            try {
                mSetting = (HashMap) StreamUtil.toObject(Path);
                // Keys missing from the stored map are filled with true in memory only; save()
                // must run to store them.
                if (!mSetting.containsKey("conversation_notification")) {
                    mSetting.put("conversation_notification", true);
                }
                if (!mSetting.containsKey("system_notification")) {
                    mSetting.put("system_notification", true);
                }
                return true;
            } catch (Exception e) {
            }
        } else {
            // With no file, defaults are built and true is returned without writing anything.
            mSetting = new HashMap<>();
            mSetting.put("conversation_notification", true);
            mSetting.put("system_notification", true);
            return true;
        }
        return false;
    }

    public static boolean save() {
        try {
            StreamUtil.output(Path, mSetting);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
