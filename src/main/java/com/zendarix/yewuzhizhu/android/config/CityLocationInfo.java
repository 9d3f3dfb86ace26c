/*
 * Keeps the chosen province, city and district as three static strings and stores them together as
 * one key-value map in a file under App.FilesDir/data; read() splits the map into the fields and
 * save() rebuilds it.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class CityLocationInfo {
    private static String Path = App.FilesDir + "/data/" + MD5.get("CityLocationInfo");
    /**
     * These defaults hold until a read succeeds, which then overwrites all three.
     */
    public static String mProvince = "全国";
    public static String mCity = "全省";
    public static String mDistrict = "全区";

    private CityLocationInfo() {
    }

    public static boolean read() {
        if (new File(Path).exists()) {
            try {
                HashMap<String, String> cityLocationInfo = (HashMap) StreamUtil.toObject(Path);
                // A key absent from the map sets its field to null; if the loaded object is null,
                // this line throws and no field changes.
                mProvince = cityLocationInfo.get("province");
                mCity = cityLocationInfo.get("city");
                mDistrict = cityLocationInfo.get("district");
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean save() {
        try {
            HashMap<String, String> cityLocationInfo = new HashMap<>();
            cityLocationInfo.put("province", mProvince);
            cityLocationInfo.put("city", mCity);
            cityLocationInfo.put("district", mDistrict);
            StreamUtil.output(Path, cityLocationInfo);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
