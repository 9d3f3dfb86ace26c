// Stand-in for the Aliyun OSS SDK's CopyCallback (com.alibaba.sdk.android.oss.callback).
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface CopyCallback {

    void onSuccess(String objectKey);

    void onFailure(String objectKey, OSSException ossException);
}
