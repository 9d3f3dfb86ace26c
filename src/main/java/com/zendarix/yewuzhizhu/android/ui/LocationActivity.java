/*
 * Map screen that either shows a received location or lets the user pick one to send as a RongIM
 * LocationMessage. With a "Location" intent extra it shows a marker at that message's point and
 * hides the submit button and the centre pin. Without it, it asks for device location updates and
 * pans to the first good fix. Submitting reverse-geocodes the map centre, builds a static-map
 * image URI, hands the message to App.mRongIMLocationCallback, clears that callback and finishes.
 * Each of the activity's lifecycle callbacks forwards to the MapView.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import io.rong.message.LocationMessage;

import org.apache.http.Header;

public class LocationActivity extends BaseActivity {

    private MapView mapv = null;
    private LocationMessage mLocationMessage;
    private View vBack;
    private View vTopSubmit;
    private TencentLocationListener mTencentLocationListener;

    @Override
    public String getBaseAction() {
        return "LocationActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String baseAction) {
        // finish() only schedules the close, so the layout and map setup below still run on a
        // restored instance.
        if (mSavedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.activity_location);
        mapv = (MapView) findViewById(R.id.mapv);
        // The MapView is handed the bundle and then driven through onPause, onResume, onStop and
        // onDestroy below, mirroring the activity.
        mapv.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy(String baseAction) {
        // The listener exists only in pick mode; unregistering here stops updates when the screen
        // closes before any fix arrives.
        if (mTencentLocationListener != null) {
            TencentLocationManager.getInstance(this).removeUpdates(mTencentLocationListener);
        }
        mapv.onDestroy();
    }

    @Override
    protected void onPause() {
        mapv.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapv.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        mapv.onStop();
        super.onStop();
    }

    @Override
    public void onClick(View v, String baseAction) {
        if (v == vBack) {
            finish();
        } else if (v == vTopSubmit) {
            TencentSearch search = new TencentSearch(this);
            // Both coordinates are cast to float, and these same float values feed the geocode
            // query, the static-map centre and the LocationMessage, so all three agree at float
            // precision.
            final float lat = (float) mapv.getMap().getMapCenter().getLatitude();
            final float lng = (float) mapv.getMap().getMapCenter().getLongitude();

            Geo2AddressParam param = new Geo2AddressParam().location(
                    new Location().lat(lat).lng(lng));
            search.geo2address(param, new HttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, BaseObject baseObject) {
                    // A message is built only when the geocode returns a result; on failure
                    // nothing happens, the screen stays open and the user can press submit again.
                    if (baseObject != null) {
                        Geo2AddressResultObject oj = (Geo2AddressResultObject) baseObject;
                        if (oj.result != null) {
                            // The image URI asks for a 240*240 static map at zoom 16, the same
                            // zoom the live map uses, centred on "lat,lng", for example
                            // "39.90873,116.39748".
                            Uri uri = Uri.parse("http://apis.map.qq.com/ws/staticmap/v2").buildUpon()
                                    .appendQueryParameter("size", "240*240")
                                    .appendQueryParameter("key", "YOUR_TENCENT_MAP_KEY")
                                    .appendQueryParameter("zoom", "16")
                                    .appendQueryParameter("center", lat + "," + lng).build();
                            mLocationMessage = LocationMessage.obtain(lat, lng, oj.result.address, uri);
                            // The callback is used at most once: it is invoked if present and then
                            // set to null, so a later submit cannot deliver to it again.
                            if (App.mRongIMLocationCallback != null) {
                                App.mRongIMLocationCallback.onSuccess(mLocationMessage);
                            }
                            App.mRongIMLocationCallback = null;
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }
            });
        }
    }

    @Override
    public void initView() {

        vTopSubmit = getTopSubmitView("定位");
        setTopTitle("位置信息");
        vTopSubmit.setOnClickListener(this);
        vTopSubmit.setVisibility(View.VISIBLE);

        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        final TencentMap map = mapv.getMap();
        // The zoom is applied once the map has loaded, after which animateTo calls keep that
        // level.
        map.setOnMapLoadedListener(new TencentMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                map.setZoom(16); // 放大倍数
            }
        });


        // View mode: a message passed in is only displayed, so the submit button is hidden and the
        // map pans to its stored point.
        if (getIntent().hasExtra("Location")) {
            vTopSubmit.setVisibility(View.GONE);
            mLocationMessage = getIntent().getParcelableExtra("Location");

            LatLng latLng = new LatLng(mLocationMessage.getLat(), mLocationMessage.getLng());
            map.animateTo(latLng);
            MarkerOptions tMarkerOptions = new MarkerOptions();
            tMarkerOptions.position(latLng);
            tMarkerOptions.title(mLocationMessage.getPoi());
            map.addMarker(tMarkerOptions);

            // The fixed centre pin is hidden because the marker already marks the point.
            findViewById(R.id.imgv_location).setVisibility(View.GONE);
        } else {
            final TencentLocationManager tencentLocationManager;
            TencentLocationRequest request;
            TencentLocationListener tencentLocationListener;

            tencentLocationManager = TencentLocationManager.getInstance(this);
            request = TencentLocationRequest.create();
            request.setRequestLevel(1);
            // Updates are requested every 10000 ms with cached fixes allowed.
            request.setInterval(10000); // 更新的间隔
            request.setAllowCache(true); // 允许使用缓存

            tencentLocationListener = new TencentLocationListener() {
                @Override
                public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                    // Only error 0 counts as a fix; the map pans once and the listener unregisters
                    // itself, so later fixes do not pull the map away from where the user has
                    // dragged it.
                    if (error == 0) {
                        // 定位成功
                        map.animateTo(new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude()));
                        tencentLocationManager.removeUpdates(this);
                    }
                }

                @Override
                public void onStatusUpdate(String name, int status, String desc) {
                }
            };

            // Kept in a field so onDestroy can remove it if no fix ever arrived.
            mTencentLocationListener = tencentLocationListener;
            tencentLocationManager.requestLocationUpdates(request, tencentLocationListener);
        }
    }

    @Override
    public void initData() {
    }
}
