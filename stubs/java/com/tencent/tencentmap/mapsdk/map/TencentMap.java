// Stand-in for the Tencent map SDK's TencentMap (com.tencent.tencentmap.mapsdk.map): keeps the center,
// zoom and markers; nothing is drawn. It starts centred on the stand-in device's fix.
package com.tencent.tencentmap.mapsdk.map;

import android.os.Handler;
import android.os.Looper;

import com.tencent.map.geolocation.StubLocationSetting;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private LatLng mCenter;
    private int mZoom;
    private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();

    TencentMap() {
        TencentLocation location = StubLocationSetting.read();
        mCenter = new LatLng(location.getLatitude(), location.getLongitude());
    }

    public LatLng getMapCenter() {
        return mCenter;
    }

    public void animateTo(LatLng latLng) {
        mCenter = latLng;
    }

    public void setZoom(int zoom) {
        mZoom = zoom;
    }

    public void addMarker(MarkerOptions markerOptions) {
        mMarkers.add(markerOptions);
    }

    /** The stand-in map is loaded at once: the listener is called on the main thread. */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMapLoaded();
            }
        });
    }
}
