// Stand-in for the Tencent map SDK's MarkerOptions (com.tencent.mapsdk.raster.model).
package com.tencent.mapsdk.raster.model;

public class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }
}
