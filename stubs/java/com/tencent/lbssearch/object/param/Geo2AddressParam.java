// Stand-in for the Tencent search SDK's Geo2AddressParam (com.tencent.lbssearch.object.param): reverse geocoding.
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

public class Geo2AddressParam {

    Location mLocation;

    public Geo2AddressParam location(Location location) {
        mLocation = location;
        return this;
    }

    public Location getLocation() {
        return mLocation;
    }
}
