/*
 * Shows a paged list of salesmen fetched by POST, filtered by the public keyword, tag, region,
 * industry and filter fields that the host activity sets before calling load(). Each response page
 * is merged into an ordered set, then copied into the array the recycler adapter reads by
 * position. Scrolling near the end requests the next page, while pull-to-refresh or a broadcast
 * restarts from page one. In nearby mode the latest results are mirrored into static fields, so a
 * new instance can show them without a request. In record mode no request is made, and a long
 * press offers to delete the entry and notify a listener.
 */
package com.zendarix.yewuzhizhu.android.ui.salesman;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.RecordInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import root.Bitmap;
import root.Broadcast;
import root.app.Fragment;
import root.task.HttpTask;
import root.view.FrameView;
import root.view.ImageView;
import root.view.RecyclerView;
import root.view.SwipeRefreshView;

import util.StringUtil;

public class SalesmanListFragment extends Fragment {

    public String mKey = "";// 关键字
    public String mTag = "";// 标签
    /**
     * The three region defaults work as "no filter" markers: getListTask sends an empty string
     * while a field still equals its default text.
     */
    public String mProvince = "全国";// 全国
    public String mCity = "全省";// 全省
    public String mDistrict = "全区";// 全区
    /**
     * Sent unchanged as "cid", so "0" reaches the server as the industry id.
     */
    public String mIndustryId = "0";// 行业
    public String mIndustryName = "不限行业";// 行业
    public String mFiltrateName = "默认筛选";// 筛选
    private BaseActivity mBaseActivity;

    /**
     * Rebuilt from mSet after each successful page; the adapter's item count is its length, or 0
     * while it is null.
     */
    public HashMap<String, String>[] mMap;// 列表Data
    /**
     * Holds every row loaded since the last page-one request, in server order; since HashMap
     * equality compares contents, a row repeated on a later page is kept only once.
     */
    public LinkedHashSet<HashMap<String, String>> mSet;// 列表Data
    public int mTotalPage = 1;// 列表数据总页数
    /**
     * Number of the last page requested: getListTask increments it before sending, so a page-one
     * request sets it to 1 before the reply, and failures step it back.
     */
    public int mNowPage = 0;// 列表数据当前页数
    /**
     * These static copies are shared by every instance of this fragment and outlive it, so
     * initData can restore the nearby list without a request.
     */
    public static int mNearTotalPage = 1;// 摇摇附近的人列表数据总页数
    public static int mNearNowPage = 0;// 摇摇附近的人列表数据当前页数
    public static HashMap<String, String>[] mNearMap;// 摇摇附近的人列表Data
    public static LinkedHashSet<HashMap<String, String>> mNearSet;// 摇摇附近的人列表Data

    /**
     * isRecord is read in initView and in each loading path, so it has to be set before the view
     * is built.
     */
    public boolean isNear = false;// 是否摇一摇列表
    public boolean isRecord = false;// 是否浏览记录

    private Broadcast mBroadcastRefresh;// 刷新

    private HttpTask mHttpTask;

    private FrameLayout fl_loading;
    public RecyclerView rv;
    private SwipeRefreshView srv;
    private SwipeRefreshUtil mSwipeRefreshUtil;
    private Loading mLoading;

    /**
     * isLoading only controls the spinner footer on the last row; isLoadData stops the scroll
     * listener from starting a second request while one is in flight.
     */
    private boolean isLoading = false;// 加载中布局
    private boolean isLoadData = false;// 加载数据中

    private OnDeleteListener mOnDeleteListener;

    @Override
    public int getResource() {
        return R.layout.fragment_salesman_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means this fragment can only be hosted by a BaseActivity.
        mBaseActivity = (BaseActivity) getActivity();
        // ------------------------广播------------------------
        mBroadcastRefresh = new Broadcast(mBaseActivity, new String[]{"Login", "AddBlackList", "Out"});
        mBroadcastRefresh.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {

            @Override
            public void onReceiver(Intent intent, Object key) {
                load();
            }
        });
        // ------------------------广播------------------------
    }

    @Override
    public void onDestroy() {
        if (mBroadcastRefresh != null) {
            // Closing the receiver and stopping the request keeps their callbacks from touching
            // views after the fragment is gone.
            mBroadcastRefresh.close();
        }
        if (mHttpTask != null) {
            mHttpTask.stop();
        }
        super.onDestroy();
    }

    @Override
    public void initView(View view) {
        srv = (SwipeRefreshView) view.findViewById(R.id.srv);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        fl_loading = (FrameLayout) view.findViewById(R.id.fl_loading);

        // Pull-to-refresh resets the page and fetches directly, without the full-screen loading
        // overlay that load() shows.
        mSwipeRefreshUtil = new SwipeRefreshUtil(getContext(), srv, rv, false) {
            @Override
            public void onRefresh() {
                mNowPage = 0;
                getListTask();
            }
        };
        // 是否浏览记录
        if (isRecord) {
            srv.setScrollMian(false);
        }
        // 列表
        rv.setLinearLayout();
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(int newState) {
            }

            @Override
            public void onScroll(int firstVisibleItem, int lastItem, int totalItemCount) {
                if (!isRecord) {
                    // Prefetches when the last visible item is within 7 of the end, more pages
                    // remain and no request is running; e.g. with 20 items, lastItem 13 already
                    // triggers. Record mode never pages.
                    if (lastItem >= (totalItemCount - 7) && mTotalPage > mNowPage && !isLoadData) {
                        setLoading(true);
                        getListTask();
                    }
                }
            }
        });
        rv.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                return (mMap != null) ? mMap.length : 0;
            }
        });
        rv.setGetView(new RecyclerView.GetView() {

            @Override
            public void getView(Context context, FrameLayout fl_root, final int position) {
                View v_root = View.inflate(context, R.layout.item_salesman, null);
                fl_root.addView(v_root);
                RelativeLayout rl_root = (RelativeLayout) v_root.findViewById(R.id.rl_root);
                final RelativeLayout rl_item = (RelativeLayout) v_root.findViewById(R.id.rl_item);
                ImageView imgv_portrait = (ImageView) v_root.findViewById(R.id.imgv_portrait);
                android.widget.ImageView imgv_recommend = (android.widget.ImageView) v_root.findViewById(R.id.imgv_recommend);
                android.widget.ImageView imgv_new_user = (android.widget.ImageView) v_root.findViewById(R.id.imgv_new_user);
                android.widget.ImageView imgv_personal_auth = (android.widget.ImageView) v_root.findViewById(R.id.imgv_personal_auth);
                android.widget.ImageView imgv_team = (android.widget.ImageView) v_root.findViewById(R.id.imgv_team);
                TextView textv_name = (TextView) v_root.findViewById(R.id.textv_name);
                TextView textv_work_years = (TextView) v_root.findViewById(R.id.textv_work_years);
                TextView textv_industry = (TextView) v_root.findViewById(R.id.textv_industry);
                TextView textv_location = (TextView) v_root.findViewById(R.id.textv_location);
                TextView textv_explain = (TextView) v_root.findViewById(R.id.textv_explain);
                RelativeLayout rl_loading = (RelativeLayout) v_root.findViewById(R.id.rl_loading);
                FrameView fv_loading = (FrameView) v_root.findViewById(R.id.fv_loading);
                // 推荐
                if (mMap[position].get("recommend").equals("1")) {
                    imgv_recommend.setVisibility(View.VISIBLE);
                } else {
                    imgv_recommend.setVisibility(View.GONE);
                }
                // 新用户
                if (mMap[position].get("new_user").equals("1")) {
                    imgv_new_user.setVisibility(View.VISIBLE);
                } else {
                    imgv_new_user.setVisibility(View.GONE);
                }
                // 顶级团队
                if (mMap[position].get("team").equals("1")) {
                    imgv_team.setVisibility(View.VISIBLE);
                } else {
                    imgv_team.setVisibility(View.GONE);
                }
                // 个人认证
                if (mMap[position].get("auth").equals("1")) {
                    imgv_personal_auth.setImageResource(R.drawable.tag_personal);
                } else {
                    imgv_personal_auth.setImageResource(-1);
                }
                textv_name.setText(mMap[position].get("name"));
                textv_work_years.setText(mMap[position].get("workYears"));
                textv_industry.setText(mMap[position].get("industryName"));
                textv_explain.setText(mMap[position].get("explain"));
                String area = mMap[position].get("area");
                // An empty area or the whole-country value shows the fixed fallback text;
                // otherwise the area and distance are joined by a space.
                if (area.equals("") || area.equals("全国")) {
                    textv_location.setText("这个家伙在火星");
                } else {
                    textv_location.setText(area + " " + mMap[position].get("distance"));
                }
                imgv_portrait.setUrl(mMap[position].get("img").concat("@2o_0l_120w_80q"));
                imgv_portrait.setDiameter(App.DensityUtil.dip2px(60.0F));
                // A round default portrait, 60dp across, is shown until download() replaces it
                // with the cached or fetched avatar.
                imgv_portrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(getActivity(), R.drawable.portrait), App.DensityUtil.dip2px(60.0F)));
                imgv_portrait.setCache(true);
                imgv_portrait.setCacheDir(App.CacheDir);
                imgv_portrait.setOnTouchClickListener(new ImageView.OnTouchClickListener() {

                    @Override
                    public void onDown(ImageView imageView) {
                    }

                    @Override
                    public void onClick(ImageView imageView) {
                        // Forwards a portrait tap to the row, so both open the same details
                        // screen.
                        rl_item.performClick();
                    }
                });
                imgv_portrait.download();
                rl_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes the row's id under the "Id" extra.
                        startActivity(new Intent(App.getContext(), SalesmanInfoActivity.class).putExtra("Id", mMap[position].get("id")));
                    }
                });
                rl_item.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        boolean res = false;
                        // Long press is handled only in record mode and returns true to consume
                        // it; elsewhere it returns false and the normal click handling stays.
                        if (isRecord) {
                            dialogDeleteRecord(mMap[position].get("id"));
                            rv.cancel();
                            srv.cancel();
                            res = true;
                        }
                        return res;
                    }
                });
                // Only the last row carries the footer: it shows the spinner while a next page
                // loads, otherwise it gets 5dp padding on every side.
                if (position + 1 == rv.getAdapter().getItemCount()) {
                    if (isLoading) {
                        fv_loading.play(App.LoadingImgId, -1);
                        rl_loading.setVisibility(View.VISIBLE);
                    } else {
                        int padding = App.DensityUtil.dip2px(5.0F);
                        rl_root.setPadding(padding, padding, padding, padding);
                    }
                }
            }
        });
        rv.setAdapter();
        // 加载中
        mLoading = new Loading(getActivity(), fl_loading) {

            @Override
            public void onLoad() {
                load();
            }
        };
    }

    @Override
    public void initData() {
        // Nearby mode with cached static data restores the rows and page counters and redraws
        // without a request; any other case loads fresh.
        if (isNear && mNearMap != null) {
            mSet = mNearSet;
            mMap = mNearMap;
            mTotalPage = mNearTotalPage;
            mNowPage = mNearNowPage;
            rv.getAdapter().notifyDataSetChanged();
        } else {
            load();
        }
    }

    public void load() {
        // In record mode nothing is fetched here and the overlay is not shown.
        if (!isRecord) {
            mLoading.showLoad();
            mNowPage = 0;
            getListTask();
        }
    }

    private void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        // Redraw so the last row picks up the new footer state.
        rv.getAdapter().notifyDataSetChanged();
    }

    /**
     * 列表数据
     */
    private void getListTask() {
        if (!isRecord) {
            isLoadData = true;
            // Stopping the earlier request keeps a slower, older reply from overwriting the newer
            // list.
            if (mHttpTask != null) {
                // 停止上个（避免重复）
                mHttpTask.stop();
            }
            JSONObject info = new JSONObject();
            try {
                info.put("cid", mIndustryId);
                info.put("filter", mFiltrateName);
                info.put("sheng", mProvince.equals("全国") ? "" : mProvince);
                info.put("region", mCity.equals("全省") ? "" : mCity);
                info.put("area", mDistrict.equals("全区") ? "" : mDistrict);
                info.put("keys", mKey);
                info.put("tags", mTag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpTask = new HttpTask(mBaseActivity, new HttpTask.OnHttpTaskListener() {

                @Override
                public void onSucceed(Object obj) {
                    // Loading state, request flag, refresh indicator and footer are all cleared
                    // before parsing, so they reset whether or not the reply holds data.
                    mLoading.hide();
                    isLoadData = false;
                    mSwipeRefreshUtil.recycle();
                    setLoading(false);
                    try {
                        JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));
                        App.log("业务员列表：".concat(json.toString()));
                        // The code is compared as a trimmed string; any value other than "200" is
                        // treated as no data.
                        if (json.get("code").toString().trim().equals("200")) {
                            int lenght;
                            JSONArray data;
                            String province, city, district;
                            // mNowPage is already 1 for a fresh load or refresh, so the old set is
                            // dropped; later pages append to it.
                            if (mNowPage == 1) {
                                mSet = new LinkedHashSet<>();
                            }
                            data = json.getJSONObject("result").getJSONArray("data");
                            lenght = data.length();
                            for (int i = 0; i < lenght; i++) {
                                province = data.getJSONObject(i).getString("member_province_name");
                                city = data.getJSONObject(i).getString("member_city_name");
                                district = data.getJSONObject(i).getString("member_area_name");
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("id", data.getJSONObject(i).getString("member_id"));
                                map.put("name", data.getJSONObject(i).getString("member_truename"));
                                map.put("img", data.getJSONObject(i).getString("member_avatar"));
                                map.put("auth", data.getJSONObject(i).getString("member_auth"));
                                map.put("industryName", data.getJSONObject(i).getString("member_class_name"));
                                // Only the first element of getArea's result is stored as the
                                // display area.
                                map.put("area", BaseActivity.getArea(province, city, district)[0]);
                                map.put("distance", data.getJSONObject(i).getString("juli"));
                                map.put("new_user", data.getJSONObject(i).getString("is_new"));
                                map.put("team", data.getJSONObject(i).getString("team_state"));
                                map.put("recommend", data.getJSONObject(i).getString("member_recommend"));
                                map.put("explain", data.getJSONObject(i).getString("member_explain"));
                                map.put("workYears", data.getJSONObject(i).getString("member_work_years"));
                                mSet.add(map);
                            }
                            // Copying the set into an array gives the adapter indexed access by
                            // position.
                            mMap = new HashMap[mSet.size()];
                            Iterator<HashMap<String, String>> iterator = mSet.iterator();
                            for (int count = 0; iterator.hasNext(); count++) {
                                mMap[count] = iterator.next();
                            }
                            // The server's totalPage and p replace the local counters; once they
                            // are equal, e.g. totalPage 3 and p 3, the scroll check stops asking
                            // for more.
                            mTotalPage = json.getJSONObject("result").getInt("totalPage");
                            mNowPage = json.getJSONObject("result").getInt("p");
                            // 摇一摇附近的人
                            if (isNear) {
                                mNearSet = mSet;
                                mNearMap = mMap;
                                mNearTotalPage = mTotalPage;
                                mNearNowPage = mNowPage;
                            }
                            rv.getAdapter().notifyDataSetChanged();
                        } else {
                            // A failed first page shows the empty state; a failed later page steps
                            // the counter back so the next scroll asks for that page again.
                            if (mNowPage == 1) {
                                mLoading.showEmpty(true);
                            } else {
                                mNowPage--;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error or missing key shows the error overlay; the page counter
                        // is not stepped back here.
                        mLoading.showError();
                    }
                }

                @Override
                public void onError(int responseCode) {
                    mLoading.hide();
                    isLoadData = false;
                    mSwipeRefreshUtil.recycle();
                    setLoading(false);
                    mBaseActivity.onError(responseCode);
                    // The error overlay appears only for the first page, but the counter is always
                    // stepped back, so after a failed first page a retry asks for page 1 again.
                    if (mNowPage == 1) {
                        mLoading.showError();
                    }
                    mNowPage--;
                }
            });
            if (isNear) {
                // The pre-increment picks the next page number; after load() or a refresh sets it
                // to 0, page 1 is requested.
                mHttpTask.toString(API.NearUser, App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
            } else {
                mHttpTask.toString(API.GetMemberList, App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
            }
        }
    }

    /**
     * 移除浏览记录
     */
    private void dialogDeleteRecord(final String id) {
        // The activity's shared dialog is reconfigured on every call, so title, buttons and
        // listener are set each time before it is shown.
        mBaseActivity.mDialog.setTitle("浏览记录");
        mBaseActivity.mDialog.setContent(mBaseActivity.getResources().getString(R.string.record_list_01));
        mBaseActivity.mDialog.setClickTitle("取消", "删除");
        mBaseActivity.mDialog.setTouchHide(true);
        mBaseActivity.mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

            @Override
            public void onClickLeft() {
                mBaseActivity.mDialog.hide();
            }

            @Override
            public void onClickRight() {
                // 删除此记录
                RecordInfo.deleteSalesmanRecord(id);
                if (mOnDeleteListener != null) {
                    mOnDeleteListener.OnDelete();
                }
                mBaseActivity.mDialog.hide();
            }
        });
        // 显示
        mBaseActivity.mDialog.show();
    }

    /**
     * 删除改变了事件
     */
    public interface OnDeleteListener {
        public void OnDelete();
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        mOnDeleteListener = onDeleteListener;
    }
}
