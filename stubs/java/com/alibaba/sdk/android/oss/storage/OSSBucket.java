// Stand-in for the Aliyun OSS SDK's OSSBucket (com.alibaba.sdk.android.oss.storage): a bucket's name. The
// local store keeps one folder for all buckets, so the name is not part of an object's path.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {

    private final String mName;

    public OSSBucket(String name) {
        mName = name;
    }

    public String getBucketName() {
        return mName;
    }
}
