/*
 * Manages two separate lists, client file types and client file states, each with its own file
 * under App.FilesDir/data and its own read and save pair; neither pair touches the other's field
 * or file.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class ClientFileInfo {
    public static ArrayList<HashMap<String, String>> mType = null;
    public static ArrayList<HashMap<String, String>> mState = null;
    private static String TypePath = App.FilesDir + "/data/" + MD5.get("ClientFileTypeInfo");
    private static String StatePath = App.FilesDir + "/data/" + MD5.get("ClientFileStateInfo");

    private ClientFileInfo() {
    }

    public static boolean readType() {
        // Returns false without touching mType when the file is missing or loading fails.
        if (new File(TypePath).exists()) {
            try {
                mType = (ArrayList) StreamUtil.toObject(TypePath);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean saveType() {
        try {
            StreamUtil.output(TypePath, mType);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean readState() {
        if (new File(StatePath).exists()) {
            try {
                // The cast checks only the ArrayList type; a null object loads as null and still
                // returns true.
                mState = (ArrayList) StreamUtil.toObject(StatePath);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean saveState() {
        try {
            StreamUtil.output(StatePath, mState);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
