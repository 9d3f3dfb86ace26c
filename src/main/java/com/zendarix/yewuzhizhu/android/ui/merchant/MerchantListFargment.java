/*
 * Shows a paged list of merchants in a swipe-refresh recycler view, in one of three modes: nearby,
 * followed, or a filtered company list. getListTask posts the filters and the next page number,
 * appends the returned rows to an ordered set, and copies that set into the array the adapter
 * reads. Scrolling within seven rows of the end fetches the next page while pages remain.
 * Pull-to-refresh, the loading view's retry and the three registered broadcasts all restart from
 * page one. In follow mode a long press asks to unfollow. Nearby results are kept in static fields
 * so a later instance can show them without a request.
 */
package com.zendarix.yewuzhizhu.android.ui.merchant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.HashMap;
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

public class MerchantListFargment extends Fragment
{

    /**
     * Host activity; its shared dialog, lock-style loading view and error handler serve the
     * unfollow flow and failed requests.
     */
    private BaseActivity mBaseActivity;
    private Broadcast mBroadcastRefresh;

    /**
     * Current list request, held so getListTask can stop it before starting the next one.
     */
    private HttpTask mHttpTask;
    private Loading mLoading;

    private SwipeRefreshUtil mSwipeRefreshUtil;

    /**
     * Rows as the adapter indexes them by position; rebuilt from mSet after every change to the
     * set.
     */
    private HashMap<String, String>[] mMap;
    /**
     * Ordered source of rows. Entries are HashMaps compared by content, so a row identical to one
     * already held is not added a second time.
     */
    private LinkedHashSet<HashMap<String, String>> mSet;

    private FrameLayout fl_loading;
    private SwipeRefreshView srv;
    private RecyclerView rv;

    /**
     * Filters read by getListTask; the initial region labels stand for no filter.
     */
    String mKey = "";
    String mProvince = "全国";
    String mCity = "全省";
    String mDistrict = "全区";
    String mIndustryId = "0";
    String mIndustryName = "不限行业";

    /**
     * mNowPage is the last page loaded (0 before any) and mTotalPage the count the server reports;
     * the scroll listener fetches more only while mTotalPage exceeds mNowPage.
     */
    private int mTotalPage = 1;
    private int mNowPage = 0;

    /**
     * isNear wins over isFollow when getListTask picks the endpoint; isFollow also selects the
     * follow-list field names and enables long-press unfollow.
     */
    public boolean isNear = false;
    boolean isFollow = false;

    /**
     * isLoading draws the footer spinner on the last row; isLoadData blocks scroll-triggered
     * requests until the current one finishes.
     */
    private boolean isLoading = false;
    private boolean isLoadData = false;

    // 附近商家缓存
    public static LinkedHashSet<HashMap<String, String>> mNearSet;
    /**
     * Static, so they outlive this fragment; written only from nearby-mode results and read back
     * by initData.
     */
    public static HashMap<String, String>[] mNearMap;
    public static int mNearTotalPage = 1;
    public static int mNearNowPage = 0;

    @Override
    public int getResource()
    {
        return R.layout.fragment_merchant_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mBaseActivity = (BaseActivity) getActivity();
        // Receiving any of these three actions calls load, which restarts the list from page one.
        mBroadcastRefresh = new Broadcast(mBaseActivity, new String[] { "Login", "AddBlackList", "Out" });
        mBroadcastRefresh.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener()
        {

            @Override
            public void onReceiver(Intent intent, Object message)
            {
                load();
            }
        });
    }

    @Override
    public void onDestroy()
    {

        // Closing the receiver stops broadcasts from calling load after the fragment is destroyed.
        if (mBroadcastRefresh != null) mBroadcastRefresh.close();
        super.onDestroy();
    }

    @Override
    public void initView(View view)
    {
        srv = (SwipeRefreshView) view.findViewById(R.id.srv);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        fl_loading = (FrameLayout) view.findViewById(R.id.fl_loading);

        // Pull-to-refresh resets to page 0 without the full-screen loading view; getListTask then
        // requests page 1, which replaces the current rows.
        mSwipeRefreshUtil = new SwipeRefreshUtil(getContext(), srv, rv, false)
        {

            @Override
            public void onRefresh()
            {
                mNowPage = 0;
                getListTask();
            }
        };

        rv.setLinearLayout();
        rv.setOnScrollListener(new RecyclerView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(int state)
            {

            }

            @Override
            public void onScroll(int first, int last, int count)
            {
                // Prefetches when within seven rows of the end: with 20 rows, showing row 13
                // triggers it. isLoadData keeps repeated scroll callbacks from sending duplicate
                // requests.
                if (last >= count - 7 && mTotalPage > mNowPage && !isLoadData)
                {

                    // The footer spinner is turned on here and turned off in both the success and
                    // error callbacks.
                    setLoading(true);
                    getListTask();
                }
            }
        });

        rv.setGetItemCount(new RecyclerView.GetItemCount()
        {

            @Override
            public int getItemCount()
            {
                // The adapter sizes itself from mMap, so mSet changes must be copied into mMap
                // before notifying.
                return mMap != null ? mMap.length : 0;
            }
        });
        rv.setGetView(new RecyclerView.GetView()
        {

            @Override
            public void getView(Context context, FrameLayout fl_root, final int position)
            {
                View v_root = View.inflate(context, R.layout.item_merchant, null);
                fl_root.addView(v_root);

                RelativeLayout rl_root = (RelativeLayout) v_root.findViewById(R.id.rl_root);

                final LinearLayout ll_item = (LinearLayout) v_root.findViewById(R.id.ll_item);
                ImageView imgv_company = (ImageView) v_root.findViewById(R.id.imgv_company);
                TextView textv_name = (TextView) v_root.findViewById(R.id.textv_name);
                TextView textv_industry = (TextView) v_root.findViewById(R.id.textv_industry);
                TextView textv_desc = (TextView) v_root.findViewById(R.id.textv_desc);

                RelativeLayout rl_loading = (RelativeLayout) v_root.findViewById(R.id.rl_loading);
                FrameView fv_loading = (FrameView) v_root.findViewById(R.id.fv_loading);

                textv_name.setText(mMap[position].get("cName"));
                textv_industry.setText(mMap[position].get("industryName"));
                textv_desc.setText(mMap[position].get("desc"));

                // A fixed suffix is appended to the image URL; the round default portrait is set
                // first as a placeholder.
                imgv_company.setUrl(mMap[position].get("img").concat("@2o_0l_120w_80q"));
                imgv_company.setDiameter(App.DensityUtil.dip2px(50f));
                imgv_company.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(getActivity(), R.drawable.portrait),
                        App.DensityUtil.dip2px(50f)));
                imgv_company.setCache(true);
                imgv_company.setCacheDir(App.CacheDir);
                imgv_company.setOnTouchClickListener(new ImageView.OnTouchClickListener()
                {

                    @Override
                    public void onDown(ImageView imgv)
                    {

                    }

                    @Override
                    public void onClick(ImageView imgv)
                    {
                        // Tapping the image behaves like tapping the row.
                        ll_item.performClick();
                    }
                });
                imgv_company.download();

                ll_item.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // mMap is read at click time, using the position captured when this row
                        // was bound.
                        startActivity(new Intent(App.getContext(), MerchantInfoActivity.class).putExtra("Id", mMap[position]
                                .get("id")));
                    }
                });

                ll_item.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        // Acts only in follow mode; returning true consumes the long press so the
                        // row's click does not also fire.
                        boolean result = false;
                        if (isFollow)
                        {
                            dialogUnFollowTask(mMap[position].get("id"));
                            rv.cancel();
                            srv.cancel();
                            result = true;
                        }
                        return result;
                    }
                });

                // Only the last row gets the footer: a spinner while the next page loads,
                // otherwise extra padding around the row.
                if (position + 1 == rv.getAdapter().getItemCount())
                {
                    if (isLoading)
                    {
                        fv_loading.play(App.LoadingImgId, -1);
                        rl_loading.setVisibility(View.VISIBLE);
                    } else
                    {
                        int margins = App.DensityUtil.dip2px(5f);
                        rl_root.setPadding(margins, margins, margins, margins);
                    }
                }
            }
        });
        rv.setAdapter();

        mLoading = new Loading(getActivity(), fl_loading)
        {

            @Override
            public void onLoad()
            {
                load();
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initData()
    {
        // Nearby mode restores rows and page counters from the static cache when an earlier
        // instance filled it, with no request; otherwise the list loads from page one.
        if (isNear && mNearMap != null)
        {
            mSet = mNearSet;
            mMap = mNearMap;
            mTotalPage = mNearTotalPage;
            mNowPage = mNearNowPage;
            rv.getAdapter().notifyDataSetChanged();
        } else
        {
            load();
        }
    }

    public void load()
    {
        // Shows the full-screen loading view, then restarts paging: mNowPage 0 becomes page 1
        // inside getListTask.
        mLoading.showLoad();
        mNowPage = 0;
        getListTask();
    }

    private void setLoading(boolean isLoading)
    {
        // Redraws so the last row's footer matches the new state.
        this.isLoading = isLoading;
        rv.getAdapter().notifyDataSetChanged();
    }

    /**
     * 提示警告
     */
    public void dialogUnFollowTask(final String id)
    {
        // Reconfigures the host's shared dialog on each call, replacing any earlier listener; only
        // the right button sends the unfollow request, and touching outside does not dismiss it.
        mBaseActivity.mDialog.setTitle("关注的商家");
        mBaseActivity.mDialog.setContent(getString(R.string.merchant_list_01));
        mBaseActivity.mDialog.setClickTitle("取消", "确定");
        mBaseActivity.mDialog.setTouchHide(false);
        mBaseActivity.mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener()
        {

            @Override
            public void onClickLeft()
            {
                mBaseActivity.mDialog.hide();
            }

            @Override
            public void onClickRight()
            {
                unFollowTask(id);
                mBaseActivity.mDialog.hide();
            }
        });
        mBaseActivity.mDialog.show();
    }

    /**
     * 取消关注商家
     */
    private void unFollowTask(final String id)
    {
        final JSONObject info = new JSONObject();
        try
        {
            info.put("id", id);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // onSucceed and onError both hide the lock loading view that onStart shows.
        final HttpTask task = new HttpTask(mBaseActivity, new HttpTask.OnHttpTaskListener()
        {
            @Override
            public void onSucceed(Object httpResult)
            {
                mBaseActivity.mLoading.hide();
                try
                {
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) httpResult));
                    App.log("取消关注：" + json.toString());
                    // Only code 200 changes the list; any other code shows the server's msg and
                    // leaves the rows unchanged.
                    if (json.get("code").toString().trim().equals("200"))
                    {
                        // Every entry carrying this id is dropped, and the array is sized from
                        // what remains. Entries are rebuilt in their original order.
                        LinkedHashSet<HashMap<String, String>> set = new LinkedHashSet<HashMap<String, String>>();
                        for (HashMap<String, String> map : mSet)
                        {
                            if (!map.get("id").equals(id))
                            {
                                set.add(map);
                            }
                        }
                        mSet = set;
                        mMap = mSet.toArray(new HashMap[mSet.size()]);

                        // Paging resets to page 0 of 1, so the next scroll near the end requests
                        // page 1 again, which replaces the edited list.
                        mNowPage = 0;
                        mTotalPage = 1;
                        rv.getAdapter().notifyDataSetChanged();
                        // Removing the last followed merchant shows the empty state.
                        if (mSet.size() == 0)
                        {
                            mLoading.showEmpty(true);
                        }
                    } else
                    {
                        Toast.show(App.getContext(), json.getString("msg"));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int status)
            {
                mBaseActivity.mLoading.hide();
                mBaseActivity.onError(status);
            }
        });
        // Sends only when online; the offline and error callbacks hide the lock view that onStart
        // showed, since no response will arrive to hide it.
        new OnLineTask()
        {
            @Override
            public void onStart()
            {
                mBaseActivity.mLoading.showLock();
            }

            @Override
            public void onOffline()
            {
                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onError()
            {
                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onLine()
            {
                task.toString(API.Unfollow, App.parameterInfo(info), "POST", "UTF-8");
            }
        }.start(mBaseActivity);
    }

    /**
     * 获取商家列表
     */
    private void getListTask()
    {
        // Set before the request so the scroll listener will not start another; cleared in both
        // callbacks.
        isLoadData = true;

        // Stopping the previous task keeps a refresh or reload from overlapping an in-flight page
        // request.
        if (mHttpTask != null) mHttpTask.stop();

        JSONObject info = new JSONObject();
        try
        {
            info.put("cid", mIndustryId);
            // When a region still holds its initial default label, an empty string is sent
            // instead.
            info.put("sheng", mProvince.equals("全国") ? "" : mProvince);
            info.put("region", mCity.equals("全省") ? "" : mCity);
            info.put("area", mDistrict.equals("全区") ? "" : mDistrict);
            info.put("keys", mKey);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        mHttpTask = new HttpTask(mBaseActivity, new HttpTask.OnHttpTaskListener()
        {

            @Override
            public void onSucceed(Object httpResult)
            {
                mLoading.hide();

                isLoadData = false;
                mSwipeRefreshUtil.recycle();
                setLoading(false);
                try
                {
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) httpResult));
                    App.log("商家列表：" + json.toString());
                    if (json.get("code").toString().trim().equals("200"))
                    {
                        // mNowPage still holds the requested page here; page 1 starts a new set,
                        // later pages append to it.
                        if (mNowPage == 1) mSet = new LinkedHashSet<HashMap<String, String>>();
                        JSONArray data = json.getJSONObject("result").getJSONArray("data");
                        int lenght = data.length();
                        for (int i = 0; i < lenght; i++)
                        {
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Follow results use different field names, mapped onto the same keys
                            // the row view reads.
                            if (isFollow)
                            {
                                map.put("id", data.getJSONObject(i).getString("follow_who"));
                                map.put("img", data.getJSONObject(i).getString("member_avatar"));
                                map.put("cName", data.getJSONObject(i).getString("company_name"));
                                map.put("desc", data.getJSONObject(i).getString("company_brief"));
                                map.put("industryName", data.getJSONObject(i).getString("cname"));
                            } else
                            {
                                map.put("id", data.getJSONObject(i).getString("member_id"));
                                map.put("img", data.getJSONObject(i).getString("member_avatar"));
                                map.put("cName", data.getJSONObject(i).getString("ma_c_name"));
                                map.put("desc", data.getJSONObject(i).getString("ma_desc"));
                                map.put("industryName", data.getJSONObject(i).getString("member_class_name"));
                            }
                            mSet.add(map);
                        }
                        // Copies the set into a fresh array in insertion order for the adapter.
                        mMap = new HashMap[mSet.size()];

                        int i = 0;
                        for (HashMap<String, String> map : mSet)
                        {
                            mMap[i] = map;
                            i++;
                        }

                        // Page counters are taken from the response, so the server's p replaces
                        // the page number that was requested.
                        mTotalPage = json.getJSONObject("result").getInt("totalPage");
                        mNowPage = json.getJSONObject("result").getInt("p");
                        // Publishes nearby results to the static cache so the next nearby fragment
                        // can show them at once in initData.
                        if (isNear)
                        {
                            mNearSet = mSet;
                            mNearMap = mMap;
                            mNearTotalPage = mTotalPage;
                            mNearNowPage = mNowPage;
                        }
                        rv.getAdapter().notifyDataSetChanged();
                    } else
                    {
                        // An empty or failed first page shows the empty state. A later page leaves
                        // the loaded rows as they are and steps the counter back to ask again.
                        if (mNowPage == 1) mLoading.showEmpty(true);
                        else mNowPage--;
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // A parse failure or missing field shows the error view, on any page.
                    mLoading.showError();
                }
            }

            @Override
            public void onError(int status)
            {
                mLoading.hide();
                isLoadData = false;
                mSwipeRefreshUtil.recycle();
                setLoading(false);
                mBaseActivity.onError(status);
                // A failed first page shows the error view; on every page the counter steps back
                // so the same page is asked for again (page 1 falls back to 0).
                if (mNowPage == 1) mLoading.showError();
                mNowPage--;
            }
        });
        // The page number is incremented as the request is built: from 0 this asks for page 1, and
        // the callbacks see that requested page in mNowPage.
        if (isNear)
        {
            mHttpTask.toString(API.NearComp, App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
        } else if (isFollow)
        {
            mHttpTask.toString(API.FollowSj, App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
        } else
        {
            mHttpTask.toString(API.CompList, App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
        }
    }
}
