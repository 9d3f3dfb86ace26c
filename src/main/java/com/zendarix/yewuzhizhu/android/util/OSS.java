/*
 * Wraps the static OSS SDK service. The Context constructor configures that shared service:
 * request signing, host, default ACL, clock and connection limits. Each inner Upload, Delete and
 * Copy class starts one background operation on bucket App.BucketName in its constructor and
 * reports back through overridable no-op hooks. Because the inner classes use the shared static
 * service, they run with whatever configuration the last Context constructor set. The no-argument
 * constructor configures nothing and only supplies an outer instance, for example oss.new
 * Delete(path).
 */
package com.zendarix.yewuzhizhu.android.util;

import android.content.Context;
import android.os.StrictMode;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.CopyCallback;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.zendarix.yewuzhizhu.android.App;

public class OSS {

    /**
     * Fetched once when the class loads and shared by every OSS instance.
     */
    private static OSSService mOSSService = OSSServiceProvider.getService();

    public OSS() {
    }

    public OSS(Context context) {
        // Replaces the calling thread's StrictMode policy with one that permits everything, so
        // StrictMode does not flag disk or network work on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mOSSService.setApplicationContext(context.getApplicationContext());
        // Builds the string to sign as method, MD5, content type and date, each followed by a
        // newline. The OSS headers and the resource are then appended with no separator between
        // them, and the result is signed with App.AccessKey and App.ScrectKey.
        mOSSService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
            @Override
            public String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource) {
                String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeaders + resource;
                return OSSToolKit.generateToken(App.AccessKey, App.ScrectKey, content);
            }
        });
        mOSSService.setGlobalDefaultHostId(App.Host);
        // Gives the service the device clock in whole seconds; for example, 12,345 ms becomes 12.
        mOSSService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
        mOSSService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectTimeout(15000); // 连接超时
        conf.setSocketTimeout(15000); // socket超时
        conf.setMaxConnections(50); // 最大连接数
        mOSSService.setClientConfiguration(conf);
    }

    public class Upload {

        /**
         * path is the local file and OSSPath is the object key in the bucket. The upload is
         * resumable, runs in the background and checks the MD5 sum.
         */
        public Upload(String path, String OSSPath) {
            OSSBucket bucket = OSSServiceProvider.getService().getOssBucket(App.BucketName);
            OSSFile file = mOSSService.getOssFile(bucket, OSSPath);
            // If setup throws, the exception is printed and onError runs.
            try {
                file.setUploadFilePath(path, "raw/binary");
                file.enableUploadCheckMd5sum();
                file.ResumableUploadInBackground(new SaveCallback() {
                    @Override
                    public void onSuccess(String OSSPath) {
                        Upload.this.onSuccess(OSSPath);
                    }

                    @Override
                    public void onProgress(String OSSPath, int byteCount, int totalSize) {
                        // Progress reports with zero bytes are skipped. Float division keeps the
                        // fraction, so 512 of 2048 gives 25, where int division would give 0.
                        if(byteCount != 0) {
                            Upload.this.onProgress((int) ((float) byteCount / (float) totalSize * 100));
                        }
                    }

                    @Override
                    public void onFailure(String OSSPath, OSSException ossException) {
                        // Only the stack trace keeps the exception; onError() tells subclasses
                        // that the operation failed, not why.
                        ossException.printStackTrace();
                        Upload.this.onError();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                onError();
            }
        }

        public void onSuccess(String OSSPath) {

        }

        public void onProgress(int percent) {

        }

        public void onError() {

        }

    }

    public class Delete {

        /**
         * Unlike Upload and Copy, this constructor has no try/catch, so an exception thrown while
         * starting the delete reaches the caller directly.
         */
        public Delete(String OSSPath) {
            OSSBucket bucket = OSSServiceProvider.getService().getOssBucket(App.BucketName);
            OSSData data = mOSSService.getOssData(bucket, OSSPath);
            data.deleteInBackground(new DeleteCallback() {
                @Override
                public void onSuccess(String OSSPath) {
                    Delete.this.onSuccess(OSSPath);
                }

                @Override
                public void onFailure(String OSSPath, OSSException ossException) {
                    ossException.printStackTrace();
                    Delete.this.onError();
                }
            });
        }

        public void onSuccess(String OSSPath) {

        }

        public void onError() {

        }

    }

    public class Copy {

        /**
         * Copies object OSSPath to toOSSPath within App.BucketName. An exception thrown while
         * starting the copy is printed and routed to onError().
         */
        public Copy(String OSSPath, String toOSSPath) {
            OSSBucket bucket = OSSServiceProvider.getService().getOssBucket(App.BucketName);
            OSSData toData = mOSSService.getOssData(bucket, toOSSPath);
            try {
                toData.copyFromInBackgroud(OSSPath, new CopyCallback() {
                    @Override
                    public void onSuccess(String toOSSPath) {
                        Copy.this.onSuccess(toOSSPath);
                    }

                    @Override
                    public void onFailure(String toOSSPath, OSSException ossException) {
                        ossException.printStackTrace();
                        Copy.this.onError();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                onError();
            }
        }

        /**
         * Like the other inner classes' onSuccess and onError, this is a no-op hook that an
         * anonymous subclass overrides.
         */
        public void onSuccess(String toOSSPath) {

        }

        public void onError() {

        }

    }

}
