/*
 * Loads the native library "getkey" when the class is first used. Each static method returns a
 * configuration string from that library.
 */
package com.zendarix.yewuzhizhu.android.util;

public class GetKey {

    static {
        System.loadLibrary("getkey");
    }

    public static native String getPARTNER();

    public static native String getSELLER();

    public static native String getRSAPRIVATE();

    public static native String getDESKey();

    public static native String getDESIv();

    public static native String getAPPID();

    public static native String getDESUserInfoKey();

    public static native String getDESUserInfoIv();

}
