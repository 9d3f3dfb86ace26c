// Stand-in for the Aliyun OSS SDK's OSSServiceProvider (com.alibaba.sdk.android.oss): one shared service.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    private static final OSSService SERVICE = new OSSService();

    private OSSServiceProvider() {
    }

    public static OSSService getService() {
        return SERVICE;
    }
}
