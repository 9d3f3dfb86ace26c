// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): a billing stand-in. pay() answers at once
// with "resultStatus={6001};memo={未支付};result={}" (no payment). Only tests may switch it to paid
// (paid = true, package-private): then it answers "resultStatus={9000};memo={};result={<orderInfo>}".
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Test-only switch; nothing in the app or its start sets it. */
    static boolean paid = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={未支付};result={}";
    }
}
