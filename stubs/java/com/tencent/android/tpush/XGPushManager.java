// Stand-in for the XG push SDK's XGPushManager (com.tencent.android.tpush): registration only records the
// account; there is no push server.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    private static String sAccount;

    private XGPushManager() {
    }

    public static void registerPush(Context context, String account) {
        sAccount = account;
    }
}
