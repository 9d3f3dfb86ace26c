// Stand-in for the Aliyun OSS SDK's OSSService (com.alibaba.sdk.android.oss): hands out buckets, files
// and data objects backed by the local store (see storage/LocalStore); the settings are kept, unused.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;

/**
 * Setters only store values that nothing here reads, so unlike the SDK no request is signed or
 * sent to a host; getters just wrap names for the local store.
 */
public class OSSService {

    private Context mContext;
    private TokenGenerator mTokenGenerator;
    private String mHostId;
    private long mStandardTime;
    private AccessControlList mACL;
    private ClientConfiguration mConfiguration;

    OSSService() {
    }

    public void setApplicationContext(Context context) {
        mContext = context;
    }

    public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
        mTokenGenerator = tokenGenerator;
    }

    public void setGlobalDefaultHostId(String hostId) {
        mHostId = hostId;
    }

    public void setCustomStandardTimeWithEpochSec(long epochSec) {
        mStandardTime = epochSec;
    }

    public void setGlobalDefaultACL(AccessControlList acl) {
        mACL = acl;
    }

    public void setClientConfiguration(ClientConfiguration configuration) {
        mConfiguration = configuration;
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(bucket, objectKey);
    }

    public OSSData getOssData(OSSBucket bucket, String objectKey) {
        return new OSSData(bucket, objectKey);
    }
}
