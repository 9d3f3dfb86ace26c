// Stand-in for the Aliyun OSS SDK's AccessControlList (com.alibaba.sdk.android.oss.model).
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
    PUBLIC_READ
}
