// Part of the Aliyun OSS SDK stand-in (not an SDK class): the local object store. Each object is one file
// at <stub.oss.dir>/<object key> (the key's '/' make sub-folders); stub.oss.dir is a system property,
// default <java.io.tmpdir>/stub-oss. Work runs in order on one background thread.
package com.alibaba.sdk.android.oss.storage;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class LocalStore {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "stub-oss");
            thread.setDaemon(true);
            return thread;
        }
    });

    private LocalStore() {
    }

    static void run(Runnable work) {
        EXECUTOR.execute(work);
    }

    /** The file of an object key; keys that would leave the store folder are refused. */
    static File file(String objectKey) throws IOException {
        File dir = new File(System.getProperty("stub.oss.dir",
                new File(System.getProperty("java.io.tmpdir"), "stub-oss").getPath())).getCanonicalFile();
        File file = new File(dir, objectKey).getCanonicalFile();
        if (!file.getPath().startsWith(dir.getPath() + File.separator)) {
            throw new IOException("bad object key: " + objectKey);
        }
        return file;
    }
}
