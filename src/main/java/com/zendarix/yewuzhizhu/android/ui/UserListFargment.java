/*
 * Shows one paged list of users, picked by the public flags isCompanyFollow, isTalkUp or
 * isBlackList and the id in mId, all of which must be set before initData runs. getListTask posts
 * for the next page, merges the rows into mSet and copies them into the mMap array, which the
 * RecyclerView callbacks read for the item count and each row's binding. Pull-to-refresh, the
 * loading overlay's retry and scrolling near the end all go back through getListTask. In blacklist
 * mode each row gets a remove button whose request, delBlacklistTask, drops the entry locally and
 * then redraws the list or reloads it.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import root.Bitmap;
import root.app.Fragment;
import root.task.HttpTask;
import root.view.FrameView;
import root.view.ImageView;
import root.view.RecyclerView;
import root.view.SwipeRefreshView;

import util.StringUtil;

public class UserListFargment extends Fragment {

    /**
     * Host activity, cast in initView; it also owns the lock overlay (mLoading) and the shared
     * onError handling used by both requests.
     */
    private BaseActivity mBaseActivity;

    private FrameLayout fl_loading;
    private Loading mLoading;
    /**
     * The list request in flight, kept so a new getListTask call can stop it before starting
     * another.
     */
    private HttpTask mHttpTask;
    private SwipeRefreshView srv;
    private RecyclerView rv;
    private SwipeRefreshUtil mSwipeRefreshUtil;

    /**
     * Sent as the "id" parameter of every list request; it stays empty unless the caller sets it.
     */
    public String mId = "";
    /**
     * Page count from the last successful response; the scroll listener fetches only while this is
     * greater than mNowPage.
     */
    private int mTotalPage = 1;
    /**
     * Last page loaded, 0 before any. getListTask pre-increments it when sending and each failure
     * decrements it, so a retry asks for the same page again.
     */
    private int mNowPage = 0;
    public boolean isCompanyFollow = false;
    public boolean isTalkUp = false;
    public boolean isBlackList = false;
    /**
     * Shows the spinner row at the end of the list; changed only through setLoading, which also
     * redraws the rows.
     */
    private boolean isLoading = false;
    /**
     * True from the moment a list request is sent until it succeeds or fails; this stops the
     * scroll listener from firing duplicate page requests.
     */
    private boolean isLoadData = false;

    /**
     * Collects rows across pages in arrival order; because HashMap equality compares contents, a
     * row repeated with identical fields is stored once.
     */
    private LinkedHashSet<HashMap<String, String>> mSet;
    /**
     * Array copy of mSet, needed because the adapter reads rows by position; rebuilt after every
     * change to mSet.
     */
    private HashMap<String, String> mMap[];

    @Override
    public int getResource() {
        return R.layout.fragment_user_list;
    }

    @Override
    public void initView(View view) {
        mBaseActivity = (BaseActivity) getActivity();

        srv = (SwipeRefreshView) view.findViewById(R.id.srv);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        fl_loading = (FrameLayout) view.findViewById(R.id.fl_loading);

        // A pull-down refresh resets the page to 0, so the request asks for page 1 and the success
        // path replaces mSet instead of adding to it.
        mSwipeRefreshUtil = new SwipeRefreshUtil(getContext(), srv, rv, false) {
            @Override
            public void onRefresh() {
                mNowPage = 0;
                getListTask();
            }
        };

        rv.setLinearLayout();
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(int state) {
            }

            @Override
            public void onScroll(int first, int last, int count) {
                // Prefetches once the last visible row is within 7 of the end. For example, with
                // 20 rows, showing row 13 starts the next page, provided more pages exist and no
                // request is running.
                if (last >= count - 7 && mTotalPage > mNowPage && !isLoadData) {
                    setLoading(true);
                    getListTask();
                }
            }
        });
        rv.setClearItem(new RecyclerView.ClearItem() {
            @Override
            public boolean clearItem(int position) {
                // Returning false for every position leaves all rows in place.
                return false;
            }
        });
        rv.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                // Reports 0 until the first page has loaded and mMap exists.
                return mMap != null ? mMap.length : 0;
            }
        });
        rv.setGetView(new RecyclerView.GetView() {
            @Override
            public void getView(Context context, FrameLayout flRoot, int position) {
                final UserItem userItem;

                // Rows are recycled: the item layout is inflated and its UserItem stored as the
                // tag once, then reused on later binds.
                if (flRoot.getTag() == null) {
                    View vRoot = View.inflate(context, R.layout.item_user, null);
                    userItem = new UserItem(vRoot);

                    flRoot.addView(vRoot);
                    flRoot.setTag(userItem);
                } else {
                    userItem = (UserItem) flRoot.getTag();
                }

                // Company-follow mode shows name and explanation with a verification tag; the
                // centred name, time, submit and red views are hidden.
                if (isCompanyFollow) {
                    userItem.imgv_choice.setVisibility(View.GONE);
                    userItem.textv_name_center.setVisibility(View.GONE);
                    userItem.textv_time.setVisibility(View.GONE);
                    userItem.textv_submit.setVisibility(View.GONE);
                    userItem.textv_red.setVisibility(View.GONE);
                    userItem.textv_name.setText(mMap[position].get("name"));
                    userItem.textv_desc.setText(mMap[position].get("explain"));

                    // "1" shows the personal tag and "2" the merchant tag. Any other value clears
                    // the image, so a recycled row does not keep the tag of the user it showed
                    // before.
                    if (mMap[position].get("auth").equals("1")) {
                        userItem.imgv_personal_auth.setImageResource(R.drawable.tag_personal);
                    } else if (mMap[position].get("auth").equals("2")) {
                        userItem.imgv_personal_auth.setImageResource(R.drawable.tag_merchant);
                    } else {
                        userItem.imgv_personal_auth.setImageResource(0);
                    }

                    // A fixed suffix is appended to the avatar URL; the default portrait, rounded
                    // to 50dp, is shown until the download finishes, and results are cached in
                    // App.CacheDir.
                    userItem.imgv_portrait.setUrl(mMap[position].get("img") + "@2o_0l_120w_80q");
                    userItem.imgv_portrait.setDiameter(App.DensityUtil.dip2px(50));
                    userItem.imgv_portrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(getActivity(), R.drawable.portrait), App.DensityUtil.dip2px(50)));
                    userItem.imgv_portrait.setCache(true);
                    userItem.imgv_portrait.setCacheDir(App.CacheDir);
                    userItem.imgv_portrait.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
                        @Override
                        public void onDown(ImageView imgv) {

                        }

                        @Override
                        public void onClick(ImageView imgv) {
                            // A tap on the avatar is passed on to the row, so both open the same
                            // page.
                            userItem.ll_item.performClick();
                        }
                    });
                    userItem.imgv_portrait.download();

                    userItem.ll_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Rows with auth "2" open the merchant page, all others the salesman
                            // page, each given the row's id as the "Id" extra. The row is looked
                            // up in mMap when tapped, not when bound.
                            if (mMap[position].get("auth").equals("2")) {
                                startActivity(new Intent(App.getContext(), MerchantInfoActivity.class).putExtra("Id", mMap[position].get("id")));
                            } else {
                                startActivity(new Intent(App.getContext(), SalesmanInfoActivity.class).putExtra("Id", mMap[position].get("id")));
                            }
                        }
                    });
                } else if (isTalkUp) {
                    userItem.imgv_choice.setVisibility(View.GONE);
                    userItem.textv_name.setVisibility(View.GONE);
                    userItem.textv_desc.setVisibility(View.GONE);
                    userItem.textv_time.setVisibility(View.GONE);
                    userItem.textv_submit.setVisibility(View.GONE);
                    userItem.textv_red.setVisibility(View.GONE);
                    userItem.textv_name_center.setText(mMap[position].get("name"));

                    if (mMap[position].get("auth").equals("1")) {
                        userItem.imgv_personal_auth.setImageResource(R.drawable.tag_personal);
                    } else if (mMap[position].get("auth").equals("2")) {
                        userItem.imgv_personal_auth.setImageResource(R.drawable.tag_merchant);
                    } else {
                        userItem.imgv_personal_auth.setImageResource(0);
                    }

                    userItem.imgv_portrait.setUrl(mMap[position].get("img") + "@2o_0l_120w_80q");
                    userItem.imgv_portrait.setDiameter(App.DensityUtil.dip2px(50));
                    userItem.imgv_portrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(getActivity(), R.drawable.portrait), App.DensityUtil.dip2px(50)));
                    userItem.imgv_portrait.setCache(true);
                    userItem.imgv_portrait.setCacheDir(App.CacheDir);
                    userItem.imgv_portrait.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
                        @Override
                        public void onDown(ImageView imgv) {

                        }

                        @Override
                        public void onClick(ImageView imgv) {
                            userItem.ll_item.performClick();
                        }
                    });
                    userItem.imgv_portrait.download();

                    userItem.ll_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mMap[position].get("auth").equals("2")) {
                                startActivity(new Intent(App.getContext(), MerchantInfoActivity.class).putExtra("Id", mMap[position].get("id")));
                            } else {
                                startActivity(new Intent(App.getContext(), SalesmanInfoActivity.class).putExtra("Id", mMap[position].get("id")));
                            }
                        }
                    });
                }
                // A separate if, not else-if: blacklist rows show name and industry, with no
                // verification tag or row click, and keep the submit view as a remove button.
                if (isBlackList) {
                    userItem.imgv_choice.setVisibility(View.GONE);
                    userItem.textv_name_center.setVisibility(View.GONE);
                    userItem.textv_time.setVisibility(View.GONE);
                    userItem.textv_red.setVisibility(View.GONE);
                    userItem.textv_name.setText(mMap[position].get("name"));
                    userItem.textv_desc.setText(mMap[position].get("industryName"));

                    userItem.imgv_portrait.setUrl(mMap[position].get("img") + "@2o_0l_120w_80q");
                    userItem.imgv_portrait.setDiameter(App.DensityUtil.dip2px(50));
                    userItem.imgv_portrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(getActivity(), R.drawable.portrait), App.DensityUtil.dip2px(50)));
                    userItem.imgv_portrait.setCache(true);
                    userItem.imgv_portrait.setCacheDir(App.CacheDir);
                    userItem.imgv_portrait.download();

                    userItem.textv_submit.setText("移除");
                    userItem.textv_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the stored id, which for blacklist rows comes from the "b_id"
                            // field rather than a user id.
                            delBlacklistTask(mMap[position].get("id"));
                        }
                    });
                }
                // Only the first row shows the top spacer.
                if (position == 0) {
                    userItem.v_top.setVisibility(View.VISIBLE);
                } else {
                    userItem.v_top.setVisibility(View.GONE);
                }

                // The last row swaps the divider for a bottom spacer and carries the spinner while
                // a page loads, which is why setLoading redraws every row.
                if (position + 1 == rv.getAdapter().getItemCount()) {
                    userItem.v_bottom.setVisibility(View.VISIBLE);
                    userItem.v.setVisibility(View.GONE);
                    if (isLoading) {
                        userItem.fv_loading.play(App.LoadingImgId, -1);
                        userItem.rl_loading.setVisibility(View.VISIBLE);
                    } else {
                        userItem.rl_loading.setVisibility(View.GONE);
                    }
                } else {
                    userItem.v_bottom.setVisibility(View.GONE);
                    userItem.v.setVisibility(View.VISIBLE);
                    userItem.rl_loading.setVisibility(View.GONE);
                }
            }
        });
        rv.setAdapter();

        // Full-screen loading overlay; its retry action calls initData, which restarts from page
        // 1.
        mLoading = new Loading(getActivity(), fl_loading) {
            @Override
            public void onLoad() {
                initData();
            }
        };

        // Replaces the activity's overlay with one built on this fragment's context;
        // delBlacklistTask shows and hides it as a lock during removal.
        mBaseActivity.mLoading = new Loading(getContext());
    }

    @Override
    public void initData() {
        // Shows the loading state and requests page 1, which discards rows already held.
        mLoading.showLoad();
        mNowPage = 0;
        getListTask();
    }


    /**
     * Holds the views of one item_user row so a recycled row does not look them up again on every
     * bind.
     */
    public class UserItem {
        public LinearLayout ll_item;
        public View v_top;
        public View v;
        public View v_bottom;
        public ImageView imgv_portrait;
        public android.widget.ImageView imgv_choice;
        public android.widget.ImageView imgv_personal_auth;
        public TextView textv_name;
        public TextView textv_name_center;
        public TextView textv_desc;
        public TextView textv_time;
        public TextView textv_submit;
        public TextView textv_red;
        public RelativeLayout rl_loading;
        public FrameView fv_loading;

        public UserItem(View v_root) {
            ll_item = (LinearLayout) v_root.findViewById(R.id.ll_item);
            v_top = (View) v_root.findViewById(R.id.v_top);
            v = (View) v_root.findViewById(R.id.v);
            v_bottom = (View) v_root.findViewById(R.id.v_bottom);
            imgv_portrait = (ImageView) v_root.findViewById(R.id.imgv_portrait);
            imgv_choice = (android.widget.ImageView) v_root.findViewById(R.id.imgv_choice);
            imgv_personal_auth = (android.widget.ImageView) v_root.findViewById(R.id.imgv_personal_auth);
            textv_name = (TextView) v_root.findViewById(R.id.textv_name);
            textv_name_center = (TextView) v_root.findViewById(R.id.textv_name_center);
            textv_desc = (TextView) v_root.findViewById(R.id.textv_desc);
            textv_time = (TextView) v_root.findViewById(R.id.textv_time);
            textv_submit = (TextView) v_root.findViewById(R.id.textv_submit);
            textv_red = (TextView) v_root.findViewById(R.id.textv_red);
            rl_loading = (RelativeLayout) v_root.findViewById(R.id.rl_loading);
            fv_loading = (FrameView) v_root.findViewById(R.id.fv_loading);
        }
    }

    /**
     * Changing the flag alone would not move the spinner, so the adapter is told to redraw.
     */
    private void setLoading(boolean loading) {
        isLoading = loading;
        rv.getAdapter().notifyDataSetChanged();
    }

    private void getListTask() {
        isLoadData = true;

        // Stops the previous request so an older page cannot arrive after this one.
        if (mHttpTask != null) {
            mHttpTask.stop();
        }

        JSONObject info = new JSONObject();
        try {
            info.put("id", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mHttpTask = new HttpTask(mBaseActivity, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object result) {
                // Overlay, in-flight flag, refresh indicator and footer spinner are all reset
                // first, so they clear even if parsing fails below.
                mLoading.hide();
                isLoadData = false;
                mSwipeRefreshUtil.recycle();
                setLoading(false);

                try {
                    // The response text is passed through StringUtil.unicode2string before it is
                    // parsed as JSON.
                    JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("用户列表：" + jsonObject.toString());

                    if (jsonObject.get("code").toString().trim().equals("200")) {
                        // mNowPage is already the requested page here; page 1 means a fresh load
                        // or refresh, so previous rows are dropped.
                        if (mNowPage == 1) {
                            mSet = new LinkedHashSet<>();
                        }

                        int length = jsonObject.getJSONObject("result").getJSONArray("data").length();
                        JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("data");
                        for (int i = 0; i < length; i++) {
                            HashMap<String, String> map = new HashMap<>();
                            // Each mode reads different JSON field names and writes them to the
                            // same map keys that the row binding reads.
                            if (isCompanyFollow) {
                                map.put("id", jsonArray.getJSONObject(i).getString("who_follow"));/*用户id*/
                                map.put("name", jsonArray.getJSONObject(i).getString("truename"));/*用户姓名*/
                                map.put("img", jsonArray.getJSONObject(i).getString("avatar"));/*头像*/
                                map.put("auth", jsonArray.getJSONObject(i).getString("auth"));/*是否实名认证 * 1是 * 2商家*/
                                map.put("explain", jsonArray.getJSONObject(i).getString("explain"));

                            } else if (isTalkUp) {
                                map.put("id", jsonArray.getJSONObject(i).getString("member_id"));/*用户id*/
                                map.put("name", jsonArray.getJSONObject(i).getString("member_truename"));/*用户姓名*/
                                map.put("img", jsonArray.getJSONObject(i).getString("member_avatar"));/*头像*/
                                map.put("auth", jsonArray.getJSONObject(i).getString("member_auth"));/*是否实名认证 * 1是 * 2商家*/

                            } else if (isBlackList) {
                                map.put("id", jsonArray.getJSONObject(i).getString("b_id"));
                                map.put("name", jsonArray.getJSONObject(i).getString("member_truename"));/*用户姓名*/
                                map.put("img", jsonArray.getJSONObject(i).getString("member_avatar"));/*头像*/
                                map.put("industryName", jsonArray.getJSONObject(i).getString("member_class_name"));/*行业*/
                            }
                            mSet.add(map);
                        }

                        // Rebuilt from the whole set, so mMap holds all pages loaded so far in
                        // order, not just this page.
                        mMap = new HashMap[mSet.size()];
                        Iterator<HashMap<String, String>> iterator = mSet.iterator();
                        int i = 0;
                        while (iterator.hasNext()) {
                            mMap[i] = iterator.next();
                            i++;
                        }

                        mTotalPage = jsonObject.getJSONObject("result").getInt("totalPage");
                        // The page number is taken from the server's "p" field instead of keeping
                        // the requested value.
                        mNowPage = jsonObject.getJSONObject("result").getInt("p");
                        rv.getAdapter().notifyDataSetChanged();
                    } else {
                        // A non-200 code on page 1 shows the empty state; on later pages the list
                        // already shown stays as it is.
                        if (mNowPage == 1) {
                            mLoading.showEmpty(true);
                        }
                        mNowPage--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parsing failure, such as a missing field, shows the error overlay and
                    // rolls the page back.
                    mLoading.showError();
                    mNowPage--;
                }
            }

            @Override
            public void onError(int flag) {
                mLoading.hide();
                isLoadData = false;
                mSwipeRefreshUtil.recycle();
                setLoading(false);

                // The activity handles the error flag; the error overlay appears only when nothing
                // has loaded yet, and the page is rolled back so the next attempt repeats it.
                mBaseActivity.onError(flag);
                if (mNowPage == 1) {
                    mLoading.showError();
                }
                mNowPage--;
            }
        });

        // The page is incremented only inside the chosen branch, and the mode picks the endpoint.
        // With no mode flag set, nothing is sent and isLoadData stays true.
        if (isCompanyFollow) {
            mHttpTask.toString(API.CompFollow, App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
        } else if (isTalkUp) {
            mHttpTask.toString(API.HeadsList, App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
        } else if (isBlackList) {
            mHttpTask.toString(API.Blacklist, App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
        }
    }

    /**
     * Sends the removal for one blacklist entry, then removes it locally instead of reloading
     * every page.
     */
    private void delBlacklistTask(final String id) {
        JSONObject info = new JSONObject();
        try {
            info.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final HttpTask task = new HttpTask(getContext(), new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object result) {
                mBaseActivity.mLoading.hide();

                try {
                    JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("删除黑名单信息：" + jsonObject.toString());
                    if (jsonObject.get("code").toString().trim().equals("200")) {
                        // Builds a new set without every entry whose id matches, keeping the order
                        // of the rest.
                        LinkedHashSet<HashMap<String, String>> set = new LinkedHashSet<>();

                        Iterator<HashMap<String, String>> iterator = mSet.iterator();
                        while (iterator.hasNext()) {
                            HashMap<String, String> map = iterator.next();
                            if (!map.get("id").equals(id)) {
                                set.add(map);
                            }
                        }
                        mSet = set;

                        mMap = new HashMap[mSet.size()];
                        iterator = mSet.iterator();
                        int i = 0;
                        while (iterator.hasNext()) {
                            mMap[i] = iterator.next();
                            i++;
                        }
                        // The next list request will ask for page 1 and so replace the set. If no
                        // rows remain, the list is reloaded from the server instead of redrawing
                        // an empty array.
                        mNowPage = 0;
                        if (i != 0) {
                            rv.getAdapter().notifyDataSetChanged();
                        } else {
                            initData();
                        }
                    } else {
                        // A non-200 code shows the server's "msg" text and leaves the list
                        // unchanged.
                        Toast.show(App.getContext(), jsonObject.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(int flag) {
                mBaseActivity.mLoading.hide();
                mBaseActivity.onError(flag);
            }
        });

        // Locks the screen, then sends the request only when the connectivity check reports
        // online; being offline or the check failing just removes the lock.
        new OnLineTask() {
            @Override
            public void onStart() {
                mBaseActivity.mLoading.showLock();
            }

            @Override
            public void onLine() {
                task.toString(API.DelBlacklist, App.parameterInfo(info), null, "POST", "UTF-8", 0);
            }

            @Override
            public void onOffline() {
                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onError() {
                mBaseActivity.mLoading.hide();
            }
        }.start(getContext());
    }
}
