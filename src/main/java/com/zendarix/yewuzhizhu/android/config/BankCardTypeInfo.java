/*
 * Holds bank card type entries in a static list that read() loads from, and save() writes to, one
 * file under App.FilesDir/data.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.MD5;
import util.StreamUtil;

public class BankCardTypeInfo {
    public static ArrayList<HashMap<String, String>> mBankCardType = null;
    private static String Path = App.FilesDir + "/data/" + MD5.get("BankCardTypeInfo");

    private BankCardTypeInfo() {
    }

    public static boolean read() {
        // A missing file or any load error returns false and leaves mBankCardType as it was.
        if (new File(Path).exists()) {
            try {
                // Only the outer ArrayList type is checked here; the element types are not.
                mBankCardType = (ArrayList) StreamUtil.toObject(Path);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean save() {
        try {
            StreamUtil.output(Path, mBankCardType);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
