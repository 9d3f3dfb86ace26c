// Stand-in for the Tencent location SDK's TencentLocation (com.tencent.map.geolocation): one fix.
package com.tencent.map.geolocation;

import java.util.List;

public interface TencentLocation {

    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();

    String getAddress();

    String getProvince();

    String getCity();

    String getDistrict();

    List<TencentPoi> getPoiList();
}
