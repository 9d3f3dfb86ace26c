// Stand-in for the Aliyun OSS SDK's TokenGenerator (com.alibaba.sdk.android.oss.model). The stand-in
// store needs no signature, so it is kept but never called.
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {

    String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource);
}
