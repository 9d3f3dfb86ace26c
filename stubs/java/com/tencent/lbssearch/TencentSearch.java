// Stand-in for the Tencent search SDK's TencentSearch (com.tencent.lbssearch): answers from the stand-in
// location device's setting (com.tencent.map.geolocation.StubLocationSetting) on the main thread.
// geo2address gives the address of the nearest of the fix and its POIs; search gives the POIs whose
// name or address holds the keyword, paged.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.StubLocationSetting;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentPoi;

import java.util.List;

import org.apache.http.Header;

public class TencentSearch {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    /**
     * The real call asks the reverse-geocoding service; here only result.address is set, where the
     * service fills the rest of the result too.
     */
    public void geo2address(Geo2AddressParam param, HttpResponseListener listener) {
        TencentLocation fix = StubLocationSetting.read();
        Location at = param.getLocation();
        String address = fix.getAddress();
        double best = distance(at, fix.getLatitude(), fix.getLongitude());
        for (TencentPoi poi : fix.getPoiList()) {
            double d = distance(at, poi.getLatitude(), poi.getLongitude());
            if (d < best) {
                best = d;
                address = poi.getAddress();
            }
        }
        Geo2AddressResultObject object = new Geo2AddressResultObject();
        object.result = new Geo2AddressResultObject.Result();
        object.result.address = address;
        answer(listener, object);
    }

    public void search(SearchParam param, HttpResponseListener listener) {
        List<TencentPoi> pois = StubLocationSetting.read().getPoiList();
        SearchResultObject object = new SearchResultObject();
        String keyword = param.getKeyword() == null ? "" : param.getKeyword();
        int skip = (param.getPageIndex() - 1) * param.getPageSize();
        for (TencentPoi poi : pois) {
            if (!poi.getName().contains(keyword) && !poi.getAddress().contains(keyword)) {
                continue;
            }
            if (skip-- > 0) {
                continue;
            }
            if (object.data.size() == param.getPageSize()) {
                break;
            }
            SearchResultObject.SearchResultData data = new SearchResultObject.SearchResultData();
            data.title = poi.getName();
            data.address = poi.getAddress();
            data.location = new Location().lat((float) poi.getLatitude()).lng((float) poi.getLongitude());
            object.data.add(data);
        }
        answer(listener, object);
    }

    private void answer(final HttpResponseListener listener, final BaseObject object) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The real search reports network or service errors through onFailure; this stub
                // always answers onSuccess with status 200 and no headers.
                listener.onSuccess(200, new Header[0], object);
            }
        });
    }

    private static double distance(Location at, double latitude, double longitude) {
        if (at == null) {
            return 0;
        }
        double dLat = at.lat - latitude;
        double dLng = at.lng - longitude;
        return dLat * dLat + dLng * dLng;
    }
}
