// Stand-in for the Aliyun OSS SDK's DeleteCallback (com.alibaba.sdk.android.oss.callback).
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface DeleteCallback {

    void onSuccess(String objectKey);

    void onFailure(String objectKey, OSSException ossException);
}
