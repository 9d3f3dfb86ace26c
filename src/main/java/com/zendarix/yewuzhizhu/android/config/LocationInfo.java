/*
 * Holds the last known location as seven static strings (province, city, district, address, time,
 * latitude and longitude) and persists them together as one key-value map in a file under
 * App.FilesDir/data. read() unpacks the map into the fields and save() packs them back under the
 * same keys.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class LocationInfo {
    /**
     * Every field starts empty and keeps that value until a read succeeds.
     */
    public static String mProvince = "";
    public static String mCity = "";
    public static String mDistrict = "";
    public static String mAddress = "";
    public static String mTime = "";
    public static String mLatitude = "";
    public static String mLongitude = "";
    private static String Path = App.FilesDir + "/data/" + MD5.get("LocationInfo");

    private LocationInfo() {
    }

    public static boolean read() {
        if (new File(Path).exists()) {
            try {
                HashMap<String, String> locationInfo = (HashMap) StreamUtil.toObject(Path);
                // Fields are set one by one from the map, and a missing key sets its field to
                // null; a null loaded object throws here, before any field changes.
                mProvince = locationInfo.get("province");
                mCity = locationInfo.get("city");
                mDistrict = locationInfo.get("district");
                mAddress = locationInfo.get("address");
                mTime = locationInfo.get("time");
                mLatitude = locationInfo.get("latitude");
                mLongitude = locationInfo.get("longitude");
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean save() {
        try {
            HashMap<String, String> locationInfo = new HashMap<>();
            locationInfo.put("province", mProvince);
            locationInfo.put("city", mCity);
            locationInfo.put("district", mDistrict);
            locationInfo.put("address", mAddress);
            locationInfo.put("time", mTime);
            locationInfo.put("latitude", mLatitude);
            locationInfo.put("longitude", mLongitude);
            StreamUtil.output(Path, locationInfo);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
