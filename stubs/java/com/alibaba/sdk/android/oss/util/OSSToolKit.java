// Stand-in for the Aliyun OSS SDK's OSSToolKit (com.alibaba.sdk.android.oss.util): the request signature,
// "OSS <accessKey>:<base64 HMAC-SHA1 of content>" (empty signature for an empty secret key).
package com.alibaba.sdk.android.oss.util;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

    private OSSToolKit() {
    }

    public static String generateToken(String accessKey, String secretKey, String content) {
        String signature = "";
        if (secretKey != null && secretKey.length() > 0) {
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA1"));
                signature = Base64.encodeToString(mac.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "OSS " + accessKey + ":" + signature;
    }
}
