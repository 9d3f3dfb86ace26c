/*
 * Searches for places near the last cached location as the user types and returns the picked one
 * through SelectLocationActivity.selectLocation. Every text change runs search(), which clears the
 * list, increments mSearchId and schedules POI(key, 1) on a TimerTask. POI asks TencentSearch for
 * page 1 and then page 2, each of up to 20 results, within radius 3000 of LocationInfo's
 * coordinates. Responses that carry an older search id are dropped, so only the latest keyword
 * fills mPOI. A tap broadcasts the place, sets the static mSelect flag and finishes, which makes
 * SelectLocationActivity close as well.
 */
package com.zendarix.yewuzhizhu.android.ui.selectLocation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.LocationInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.SearchResultObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import task.TimerTask;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;

import view.RecyclerView;

public class SelectLocationSearchActivity extends BaseActivity {

    @Override
    public String getBaseAction() {
        return "SelectLocationSearchActivity";
    }

    // 继承
    public void onCreate(Bundle savedInstanceState, String from) {
        setContentView(R.layout.activity_select_location_search);
    }

    public void onDestroy(String from) {
    }

    public void onClick(View v, String from) {
        if (v == vBack) {
            finish();
        } else if (v == vTopSearchClear) {
            // Clearing the text fires the TextWatcher, so the list is emptied through search().
            etTopSearch.setText("");
        }
    }

    private View vBack;
    private EditText etTopSearch;
    private View vTopSearchClear;
    private RecyclerView rv;
    /**
     * Results for the current keyword; search() replaces it with a new empty list each time it
     * runs.
     */
    private ArrayList<HashMap<String, String>> mPOI;

    /**
     * Shared with SelectLocationActivity: a pick here sets it to true, and initData and that
     * screen's onStart clear it.
     */
    static public boolean mSelect = false;
    
    private TimerTask mSearchTimerTask;
    /**
     * Incremented on each search; the POI callbacks compare their captured copy with it to drop
     * replies for older keywords.
     */
    private int mSearchId;

    public void initView() {
        vBack = getTopSearchBackView();
        vBack.setOnClickListener(this);

        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setPadding(0, 0, 0, -(int) (App.DensityUtil.dip2px(1f) * 0.5));
        rv.setAdapter(new Adapter());

        vTopSearchClear = getTopSearchClearView();
        vTopSearchClear.setOnClickListener(this);

        etTopSearch = getTopSearchEditText();
        etTopSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; search() cancels the pending timer, so only the latest
                // text leads to a request.
                search();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        etTopSearch.requestFocusFromTouch();

        // The retry callback reruns search() with whatever text is in the box now.
        mLoading = new Loading(this) {
            public void onLoad() {
                search();
            }
        };
        mLoading.setPadding(App.DensityUtil.dip2px(48f), 0);

    }

    public void initData() {
        mSelect = false;
        
        search();
    }

    private void initList() {
        mPOI = new ArrayList<HashMap<String, String>>();
    }

    private void search() {
        // Hides any error or empty state left from the previous keyword before the new state is
        // chosen.
        mLoading.hide();
        
        // Stopping the pending timer keeps fast typing from starting one request per keystroke,
        // and the id bump discards replies already in flight.
        if(mSearchTimerTask != null){
            mSearchTimerTask.stop();
        }
        mSearchId++;
        final String key = etTopSearch.getText().toString();
        // The list is replaced before anything is requested, so an empty keyword leaves an empty
        // list and sends no request.
        initList();
        if (key.length() == 0) {
            rv.getAdapter().notifyDataSetChanged();
        } else {
            mLoading.showLoad();
            // 延迟搜索，输入停顿后再请求
            mSearchTimerTask  = new TimerTask(500, 1){

                @Override
                public void onTime() {
                    POI(key, 1);
                }
                
            };
        }
    }

    // 搜索当前位置附近的 POI，先取第 1 页再取第 2 页
    private void POI(final String key, final int page) {
        // Id of the search this call belongs to; page 2 is requested only after this id has
        // matched, so it carries the same id.
        final int searchId = mSearchId;
        // Without a cached location nothing is requested, and the loading view stays as search()
        // left it.
        if (LocationInfo.read()) {
            TencentSearch api = new TencentSearch(this);
            Location location = new Location().lat(Float.valueOf(LocationInfo.mLatitude))
                    .lng(Float.valueOf(LocationInfo.mLongitude));
            SearchParam.Nearby nearBy = new SearchParam.Nearby().point(location);
            nearBy.r(3000);
            // Two pages of 20 give at most 40 results for one keyword.
            SearchParam param = new SearchParam().keyword(key).boundary(nearBy).page_index(page).page_size(20);

            api.search(param, new HttpResponseListener() {

                public void onSuccess(int statusCode, Header[] headers, BaseObject object) {
                    if (searchId != mSearchId) {
                        return;
                    }
                    if (object != null) {
                        SearchResultObject searchResultObject = (SearchResultObject) object;
                        if (searchResultObject.data != null) {
                            for (SearchResultObject.SearchResultData data : searchResultObject.data) {
                                HashMap<String, String> location = new HashMap<String, String>();
                                location.put("name", data.title);
                                location.put("address", data.address);
                                location.put("latitude", String.valueOf(data.location.lat));
                                location.put("longitude", String.valueOf(data.location.lng));
                                mPOI.add(location);

                            }
                        }
                    }

                    // Refreshes after each page, so page 1 results appear before page 2 arrives.
                    rv.getAdapter().notifyDataSetChanged();

                    // Page 1 always leads to page 2, and the final loading state is set only after
                    // page 2; for example, no results on either page shows the empty state.
                    if (page == 1) {
                        POI(key, 2);
                    } else {
                        if (mPOI.size() == 0) {
                            mLoading.showEmpty(false);
                        } else {
                            mLoading.hide();
                        }
                    }

                }

                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (searchId != mSearchId) {
                        return;
                    }
                    // A failed page 1 still tries page 2, while a failed page 2 shows the error
                    // state even when page 1 added rows.
                    if (page == 1) {
                        POI(key, 2);
                    } else {
                        mLoading.showError();
                    }
                }
            });
        }
    }

    // 继承
    class Adapter extends RecyclerAdapter {

        // 获取数目
        public int getItemCount(String from) {
            // There is no header row here, so position p shows mPOI.get(p).
            if (mPOI == null) {
                return 0;
            } else {
                return mPOI.size();
            }
        }

        // 获取类型
        public int getItemViewType(int p, String from) {
            return 0;
        }

        // 创建
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int t, String from) {
            RecyclerViewHolder h;
            {
                View view = View.inflate(parent.getContext(), R.layout.item_select_location, null);
                h = new ItemViewHolder(view);
            }
            return h;
        }

        // 赋值
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder h0, final int p, String from) {
            if (h0 instanceof ItemViewHolder) {
                final ItemViewHolder h = (ItemViewHolder) h0;
                h.rlItem.setBackgroundResource(R.drawable.selector_item_radio);
                h.rlItem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        HashMap<String, String> city = new HashMap<String, String>();
                        city.put("name", mPOI.get(p).get("name"));
                        city.put("address", mPOI.get(p).get("address"));
                        city.put("latitude", mPOI.get(p).get("latitude"));
                        city.put("longitude", mPOI.get(p).get("longitude"));
                        SelectLocationActivity.selectLocation(city);
                        // Set before finish so that SelectLocationActivity.onStart also closes the
                        // picker.
                        mSelect = true;
                        finish();
                    }
                });
                // Clears textv, because the shared item layout also holds the "不显示位置" text view.
                h.textv.setText("");
                h.textvName.setVisibility(View.VISIBLE);
                h.textvAddress.setVisibility(View.VISIBLE);
                h.textvName.setText(mPOI.get(p).get("name"));
                h.textvAddress.setText(mPOI.get(p).get("address"));
            }
        }

        /*** ViewHolder **/
        // ItemViewHolder
        public final class ItemViewHolder extends RecyclerViewHolder {
            public TextView textv;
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

    }

}
