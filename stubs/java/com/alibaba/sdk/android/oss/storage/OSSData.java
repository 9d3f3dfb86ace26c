// Stand-in for the Aliyun OSS SDK's OSSData (com.alibaba.sdk.android.oss.storage): deletes the object or
// copies another object onto it, in the background (see LocalStore).
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.CopyCallback;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OSSData {

    private final OSSBucket mBucket;
    private final String mObjectKey;

    public OSSData(OSSBucket bucket, String objectKey) {
        mBucket = bucket;
        mObjectKey = objectKey;
    }

    /** Deleting a missing object succeeds too. */
    public void deleteInBackground(final DeleteCallback callback) {
        LocalStore.run(new Runnable() {
            @Override
            public void run() {
                try {
                    Files.deleteIfExists(LocalStore.file(mObjectKey).toPath());
                } catch (Exception e) {
                    callback.onFailure(mObjectKey, new OSSException("delete failed: " + mObjectKey, e));
                    return;
                }
                callback.onSuccess(mObjectKey);
            }
        });
    }

    /** Copies the object sourceKey (same store) onto this object; a missing source fails. */
    public void copyFromInBackgroud(final String sourceKey, final CopyCallback callback) {
        LocalStore.run(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = LocalStore.file(mObjectKey);
                    file.getParentFile().mkdirs();
                    Files.copy(LocalStore.file(sourceKey).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    callback.onFailure(mObjectKey, new OSSException("copy failed: " + sourceKey + " -> " + mObjectKey, e));
                    return;
                }
                callback.onSuccess(mObjectKey);
            }
        });
    }
}
