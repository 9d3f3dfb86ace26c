// Stand-in for the Aliyun OSS SDK's OSSFile (com.alibaba.sdk.android.oss.storage): uploads a local file's
// bytes as the object, in the background (see LocalStore).
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OSSFile {

    private final OSSBucket mBucket;
    private final String mObjectKey;
    private String mUploadFilePath;
    private String mContentType;

    public OSSFile(OSSBucket bucket, String objectKey) {
        mBucket = bucket;
        mObjectKey = objectKey;
    }

    public void setUploadFilePath(String path, String contentType) {
        mUploadFilePath = path;
        mContentType = contentType;
    }

    /** The local copy cannot be corrupted in transit; nothing to check. */
    public void enableUploadCheckMd5sum() {
    }

    /**
     * The real upload sends parts, reporting progress along the way; here the file is written
     * whole, onProgress fires once with the full size, and the content type goes unused.
     */
    public void ResumableUploadInBackground(final SaveCallback callback) {
        LocalStore.run(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = Files.readAllBytes(new File(mUploadFilePath).toPath());
                    File file = LocalStore.file(mObjectKey);
                    file.getParentFile().mkdirs();
                    File part = new File(file.getPath() + ".part");
                    Files.write(part.toPath(), bytes);
                    Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    callback.onProgress(mObjectKey, bytes.length, bytes.length);
                } catch (Exception e) {
                    callback.onFailure(mObjectKey, new OSSException("upload failed: " + mObjectKey, e));
                    return;
                }
                callback.onSuccess(mObjectKey);
            }
        });
    }
}
