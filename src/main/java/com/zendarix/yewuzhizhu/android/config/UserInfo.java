/*
 * Keeps the signed-in user's profile and tokens in public static string fields and stores them in
 * one file under App.FilesDir/data, named by an MD5 of a fixed string. save encrypts every field
 * with triple-DES in CBC mode and writes a map of short keys to ciphertext. read loads that map,
 * decrypts each key it finds and resets missing keys to empty. delete clears every field and
 * removes the file. read and save return false on failure instead of throwing, and a field change
 * reaches the file only through save.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.util.GetKey;

import java.io.File;
import java.util.HashMap;

import util.DES;
import util.MD5;
import util.StreamUtil;

public class UserInfo {
    /**
     * Empty string is the "unset" value: fields start as "", and delete and read set missing
     * entries back to "".
     */
    public static String mId = "", mName = "", mImgUrl = "", mPhone = "", mAuth = "", mAuthUp = "", mPay = "", mToken = "", mImToken = "", mGroup = "", mOrder = "", mAdmin = "";

    /**
     * Computed once, when the class is initialised, from whatever App.FilesDir holds at that
     * moment.
     */
    private static String Path = App.FilesDir + "/data/" + MD5.get("UserInfo");

    private UserInfo() { }

    public static boolean read() {
        boolean success = false;

        // With no file, the fields keep their current values and the method returns false.
        if(new File(Path).exists()) {
            try {
                HashMap<String, String> userInfo = (HashMap<String, String>)StreamUtil.toObject(Path);

                // A missing key is reset to "" so that a value from an earlier login does not
                // carry over.
                if(userInfo.containsKey("id"))
                    mId = decrypt(userInfo.get("id"));
                else
                    mId = "";
                if(userInfo.containsKey("name"))
                    mName = decrypt(userInfo.get("name"));
                else
                    mName = "";
                if(userInfo.containsKey("img"))
                    mImgUrl = decrypt(userInfo.get("img"));
                else
                    mImgUrl = "";
                if(userInfo.containsKey("phone"))
                    mPhone = decrypt(userInfo.get("phone"));
                else
                    mPhone = "";
                if(userInfo.containsKey("auth"))
                    mAuth = decrypt(userInfo.get("auth"));
                else
                    mAuth = "";
                if(userInfo.containsKey("admin"))
                    mAdmin = decrypt(userInfo.get("admin"));
                else
                    mAdmin = "";
                if(userInfo.containsKey("authUp"))
                    mAuthUp = decrypt(userInfo.get("authUp"));
                else
                    mAuthUp = "";
                if(userInfo.containsKey("pay"))
                    mPay = decrypt(userInfo.get("pay"));
                else
                    mPay = "";
                if(userInfo.containsKey("token"))
                    mToken = decrypt(userInfo.get("token"));
                else
                    mToken = "";
                if(userInfo.containsKey("imToken"))
                    mImToken = decrypt(userInfo.get("imToken"));
                else
                    mImToken = "";
                if(userInfo.containsKey("group"))
                    mGroup = decrypt(userInfo.get("group"));
                else
                    mGroup = "";
                if(userInfo.containsKey("order"))
                    mOrder = decrypt(userInfo.get("order"));
                else
                    mOrder = "";
                // Reached only after all twelve fields have been assigned.
                success = true;
            } catch(Exception e) {
                success = false;
            }
        }

        return success;
    }

    /**
     * Writes all twelve keys every time, empty ones included, so a later read finds each key
     * present.
     */
    public static boolean save() {
        boolean success = false;

        try {
            HashMap<String, String> userInfo = new HashMap<String, String>();

            userInfo.put("id", encrypt(mId));
            userInfo.put("name", encrypt(mName));
            userInfo.put("img", encrypt(mImgUrl));
            userInfo.put("phone", encrypt(mPhone));
            userInfo.put("auth", encrypt(mAuth));
            userInfo.put("admin", encrypt(mAdmin));
            userInfo.put("authUp", encrypt(mAuthUp));
            userInfo.put("pay", encrypt(mPay));
            userInfo.put("token", encrypt(mToken));
            userInfo.put("imToken", encrypt(mImToken));
            userInfo.put("group", encrypt(mGroup));
            userInfo.put("order", encrypt(mOrder));

            // Overwrites the previous file, so the file holds only the latest snapshot.
            StreamUtil.output(Path, userInfo);
            success = true;
        } catch(Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * Clears memory even when no file exists, so the user is logged out in the current process
     * either way.
     */
    public static void delete() {
        mId = "";
        mName = "";
        mImgUrl = "";
        mPhone = "";
        mAuth = "";
        mAdmin = "";
        mAuthUp = "";
        mPay = "";
        mToken = "";
        mImToken = "";
        mGroup = "";
        mOrder = "";

        if(new File(Path).exists())
            new File(Path).delete();
    }

    /**
     * encrypt and decrypt must share the same key, IV and transformation; changing any of them
     * makes existing files undecryptable, and read then returns false.
     */
    private static String encrypt(String input) {
        return DES.encryptString(
            input,
            GetKey.getDESUserInfoKey(),
            GetKey.getDESUserInfoIv().getBytes(),
            "DESede/CBC/PKCS5Padding"
        );
    }

    private static String decrypt(String input) {
        return DES.decryptString(
            input,
            GetKey.getDESUserInfoKey(),
            GetKey.getDESUserInfoIv().getBytes(),
            "DESede/CBC/PKCS5Padding"
        );
    }
}
