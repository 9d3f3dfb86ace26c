/*
 * Holds MeMenu entries in a static list, loaded from and saved to one file under
 * App.FilesDir/data.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class MeMenuInfo {
    public static ArrayList<HashMap<String, String>> mMeMenu = null;
    private static String Path = App.FilesDir + "/data/" + MD5.get("MeMenuInfo");

    private MeMenuInfo() {
    }

    public static boolean read() {
        // Returns false and keeps mMeMenu as before when the file is absent or cannot be loaded.
        if (new File(Path).exists()) {
            try {
                mMeMenu = (ArrayList) StreamUtil.toObject(Path);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean save() {
        try {
            // Errors are swallowed and turned into false.
            StreamUtil.output(Path, mMeMenu);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
