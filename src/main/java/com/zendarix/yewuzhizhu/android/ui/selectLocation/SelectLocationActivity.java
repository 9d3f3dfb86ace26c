/*
 * Shows a pick list of places near the device and reports the chosen one through a broadcast.
 * initData reads the current choice from the "Location" extra, attaches the adapter, then asks the
 * Tencent location manager for one POI-level fix. The listener caches that fix in LocationInfo,
 * fills mPOI and refreshes the list. The list holds a search row, a "不显示位置" row and one row per
 * place, and tapping a row sends its map through selectLocation and closes the screen. The static
 * SelectLocationSearchActivity.mSelect flag lets a pick made on the search screen close this
 * screen as well.
 */
package com.zendarix.yewuzhizhu.android.ui.selectLocation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.LocationInfo;
import com.zendarix.yewuzhizhu.android.database.DistrictDB;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentPoi;

import java.util.ArrayList;
import java.util.HashMap;

import root.Broadcast;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;

import view.RecyclerView;

public class SelectLocationActivity extends BaseActivity {

    @Override
    public String getBaseAction() {
        return "SelectLocationActivity";
    }

    public void onCreate(Bundle savedInstanceState, String from) {
        setContentView(R.layout.activity_select_location);
    }

    /**
     * Unregisters the listener in case the screen closes before the first fix arrives; otherwise
     * the listener has already removed itself after its first callback.
     */
    public void onDestroy(String from) {
        if (mLocationListener != null) {
            TencentLocationManager.getInstance(this).removeUpdates(mLocationListener);
        }
    }

    public void onClick(View v, String from) {
        if (v == vBack) {
            finish();
        }
    }

    private View vBack;
    private RecyclerView rv;
    /**
     * Places from the fix, each a map with name, address, latitude and longitude strings; while
     * this is null or empty the adapter shows no rows at all.
     */
    private ArrayList<HashMap<String, String>> mPOI;
    /**
     * Place passed in under the "Location" extra; its "name" decides which row is drawn green, and
     * it stays null when the extra is absent.
     */
    private HashMap<String, String> mLocation;
    /**
     * Kept only so onDestroy can unregister it.
     */
    private TencentLocationListener mLocationListener;

    @Override
    protected void onStart() {
        // The search screen sets this after the user picks a result there; that pick was already
        // broadcast, so this screen closes as soon as it is visible again, and the flag is cleared
        // so the next visit is not closed.
        if (SelectLocationSearchActivity.mSelect) {
            SelectLocationSearchActivity.mSelect = false;
            finish();
        }
        super.onStart();
    }

    public void initView() {
        setTopTitle("所在位置");
        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);
        rv.setPadding(0, 0, 0, -(int) (App.DensityUtil.dip2px(1f) * 0.5));

        // The loading view's onLoad reruns initData, which starts a new empty list and requests a
        // new fix.
        mLoading = new Loading(this) {
            public void onLoad() {
                initData();
            }
        };
        mLoading.setPadding(App.DensityUtil.dip2px(48f), 0);

    }

    @SuppressWarnings("unchecked")
    public void initData() {
        if (getIntent().hasExtra("Location")) {
            Bundle data = getIntent().getExtras();
            mLocation = (HashMap<String, String>) data.getSerializable("Location");
        }

        // The list must exist before the adapter and listener touch it; while it is empty the
        // adapter reports zero rows, so not even the search row shows until the fix arrives.
        initList();

        rv.setAdapter(new Adapter());

        location();

        mLoading.showLoad();

    }

    private void initList() {
        mPOI = new ArrayList<HashMap<String, String>>();
    }

    /**
     * Sends the chosen place as a "SelectLocation" broadcast under App.BroadcastKey; both screens
     * use it, and the "不显示位置" choice sends a map holding only a name.
     */
    static public void selectLocation(HashMap<String, String> location) {
        Broadcast mRefreshBroadcast = new Broadcast(App.getContext(), "SelectLocation");
        mRefreshBroadcast.send(App.BroadcastKey, location);
    }

    // 位置
    private void location() {
        TencentLocationManager manager = TencentLocationManager.getInstance(this);
        TencentLocationRequest request = TencentLocationRequest.create();
        // POI level makes the fix carry a nearby-place list, which supplies the rows; only the
        // first callback is used, because the listener unregisters itself.
        request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_POI);
        request.setInterval(5 * 1000);
        request.setAllowCache(true);

        TencentLocationListener listener = new TencentLocationListener() {
            public void onLocationChanged(TencentLocation location, int error, String reason) {
                if (error == TencentLocation.ERROR_OK) {
                    LocationInfo.mTime = String.valueOf(System.currentTimeMillis());
                    LocationInfo.mLatitude = String.valueOf(location.getLatitude());
                    LocationInfo.mLongitude = String.valueOf(location.getLongitude());
                    LocationInfo.mAddress = location.getAddress();
                    // Suffix characters such as "省", "市", "特别行政区", "区" and "县" are stripped so
                    // that the names can be matched in DistrictDB; when nothing matches, the
                    // placeholders "全国", "全省" and "全区" are stored instead.
                    String province = location.getProvince().replaceAll("省", "").replaceAll("市", "").replaceAll("特别行政区", "");
                    String city = location.getCity().replaceAll("市", "");
                    String district = location.getDistrict().replaceAll("区", "").replaceAll("市", "").replaceAll("县", "");
                    DistrictDB districtDB = new DistrictDB();
                    HashMap<String, String> district0 = districtDB.getCity(province, city, district);
                    if (district0 != null) {
                        LocationInfo.mProvince = district0.get("province");
                        LocationInfo.mCity = district0.get("city");
                        LocationInfo.mDistrict = district0.get("district");
                    } else {
                        LocationInfo.mProvince = "全国";
                        LocationInfo.mCity = "全省";
                        LocationInfo.mDistrict = "全区";
                    }
                    // save() persists the fields set above; the search screen reads them back with
                    // LocationInfo.read() to centre its nearby search.
                    App.log("缓存数据 定位信息：" + LocationInfo.save());

                    // *** 位置
                    if (location.getPoiList() != null) {
                        for (TencentPoi tencentPoi : location.getPoiList()) {
                            HashMap<String, String> location0 = new HashMap<String, String>();
                            location0.put("name", tencentPoi.getName());
                            location0.put("address", tencentPoi.getAddress());
                            location0.put("latitude", String.valueOf(tencentPoi.getLatitude()));
                            location0.put("longitude", String.valueOf(tencentPoi.getLongitude()));
                            mPOI.add(location0);
                        }
                    }

                    rv.getAdapter().notifyDataSetChanged();
                    mLoading.hide();
                } else {
                    // On a failed fix the list stays empty and the loading view switches to its
                    // error state.
                    mLoading.showError();
                }
                // Removing the listener on both branches makes this a one-shot request.
                manager.removeUpdates(this);
            }

            public void onStatusUpdate(String name, int status, String desc) {

            }
        };
        mLocationListener = listener;
        manager.requestLocationUpdates(request, listener);
    }

    /**
     * Maps list positions onto rows: position 0 is the search header, position 1 is the "不显示位置"
     * row, and any position p of 2 or more shows mPOI.get(p - 2).
     */
    class Adapter extends RecyclerAdapter {

        // 获取数目
        public int getItemCount(String from) {
            if (mPOI == null || mPOI.size() == 0) {
                return 0;
            } else {
                // Two extra rows come before the places, so with 3 places the count is 5 and
                // position 4 shows mPOI.get(2).
                return mPOI.size() + 2;
            }
        }

        // 获取类型
        public int getItemViewType(int p, String from) {
            // Type 0 inflates the search header; every other position, including the "不显示位置" row,
            // uses the shared item layout.
            if (p == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        // 创建
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int t, String from) {
            RecyclerViewHolder h;
            if (t == 0) {
                View view = View.inflate(parent.getContext(), R.layout.modules_select_location_top, null);
                h = new TopViewHolder(view);

            } else {
                View view = View.inflate(parent.getContext(), R.layout.item_select_location, null);
                h = new ItemViewHolder(view);
            }
            return h;
        }

        // 赋值
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder h0, int p, String from) {
            if (h0 instanceof ItemViewHolder) {
                final ItemViewHolder h = (ItemViewHolder) h0;

                h.rlItem.setBackgroundResource(R.drawable.selector_item_radio);

                // Holders are reused, so each branch resets the listener, the visibility and the
                // text of every view it relies on.
                if (p == 1) {

                    h.rlItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            HashMap<String, String> city = new HashMap<String, String>();
                            city.put("name", "不显示位置");
                            selectLocation(city);
                            finish();
                        }
                    });
                    h.textvName.setVisibility(View.GONE);
                    h.textvAddress.setVisibility(View.GONE);
                    h.textv.setText("不显示位置");

                    // Green marks the current choice; this row turns green only when the passed-in
                    // place is named "不显示位置".
                    if (mLocation == null || !mLocation.get("name").equals("不显示位置")) {
                        h.textv.setTextColor(0xff3e3e3e);
                    } else {
                        h.textv.setTextColor(0xff44c617);
                    }
                } else {
                    // Skips the header and the "不显示位置" row to get an index into mPOI.
                    final int newP = p - 2;
                    h.rlItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            HashMap<String, String> city = new HashMap<String, String>();
                            city.put("name", mPOI.get(newP).get("name"));
                            city.put("address", mPOI.get(newP).get("address"));
                            city.put("latitude", mPOI.get(newP).get("latitude"));
                            city.put("longitude", mPOI.get(newP).get("longitude"));
                            selectLocation(city);
                            finish();
                        }
                    });
                    // Clears textv, which a recycled holder may still show from the "不显示位置" row.
                    h.textv.setText("");
                    h.textvName.setVisibility(View.VISIBLE);
                    h.textvAddress.setVisibility(View.VISIBLE);
                    h.textvName.setText(mPOI.get(newP).get("name"));
                    h.textvAddress.setText(mPOI.get(newP).get("address"));
                    // The match is by name only, so any place that shares the current place's name
                    // is also drawn green.
                    if (mLocation == null || !mLocation.get("name").equals(mPOI.get(newP).get("name"))) {
                        h.textvName.setTextColor(0xff3e3e3e);
                    } else {
                        h.textvName.setTextColor(0xff44c617);
                    }
                }

            } else if (h0 instanceof TopViewHolder) {
                TopViewHolder h = (TopViewHolder) h0;
                h.rlSearch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Opens the search screen; if the user picks a result there, onStart
                        // closes this screen on return.
                        startActivity(new Intent(App.getContext(), SelectLocationSearchActivity.class));
                    }
                });
            }
        }

        /** ** ViewHolder **** */
        // ItemViewHolder
        public final class ItemViewHolder extends RecyclerViewHolder {
            public TextView textv;  // 暂时用作“不显示位置”
            public TextView textvName;
            public TextView textvAddress;
            public RelativeLayout rlItem;

            public ItemViewHolder(View view) {
                super(view);
                this.textv = (TextView) view.findViewById(R.id.textv);
                this.textvName = (TextView) view.findViewById(R.id.textv_name);
                this.textvAddress = (TextView) view.findViewById(R.id.textv_address);
                this.rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
            }
        }

        // TopViewHolder
        public final class TopViewHolder extends RecyclerViewHolder {
            public RelativeLayout rlSearch;

            public TopViewHolder(View view) {
                super(view);
                this.rlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);
            }
        }

    }

}
