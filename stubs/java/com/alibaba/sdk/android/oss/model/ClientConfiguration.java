// Stand-in for the Aliyun OSS SDK's ClientConfiguration (com.alibaba.sdk.android.oss.model): kept, unused
// by the local store.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {

    private int mConnectTimeout;
    private int mSocketTimeout;
    private int mMaxConnections;

    public void setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        mSocketTimeout = socketTimeout;
    }

    public void setMaxConnections(int maxConnections) {
        mMaxConnections = maxConnections;
    }
}
