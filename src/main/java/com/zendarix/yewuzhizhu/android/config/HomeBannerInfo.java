/*
 * Keeps home banner entries in a static list that read() fills from a file under App.FilesDir/data
 * and save() writes back.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class HomeBannerInfo {
    public static ArrayList<HashMap<String, String>> mHomeBanner = null;
    private static String Path = App.FilesDir + "/data/" + MD5.get("HomeBannerInfo");

    private HomeBannerInfo() {
    }

    public static boolean read() {
        if (new File(Path).exists()) {
            try {
                // If loading throws, mHomeBanner keeps its previous value, which is null before
                // any load.
                mHomeBanner = (ArrayList) StreamUtil.toObject(Path);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean save() {
        try {
            StreamUtil.output(Path, mHomeBanner);
            return true;
        } catch (Exception e) {
            // Write failures are not rethrown; the caller sees only false.
            return false;
        }
    }
}
