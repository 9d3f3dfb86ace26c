// Stand-in for the Tencent location SDK's TencentPoi (com.tencent.map.geolocation): a place near the fix.
package com.tencent.map.geolocation;

public interface TencentPoi {

    String getName();

    String getAddress();

    double getLatitude();

    double getLongitude();
}
