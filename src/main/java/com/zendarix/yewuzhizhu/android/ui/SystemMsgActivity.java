/*
 * Shows the user's system notices as a paged list with pull-to-refresh, and lets the user act on
 * each notice: clear all, delete one, accept or refuse a team invite, re-submit a rejected
 * verification, or open a linked screen. getSysInfosListTask fetches one page at a time and merges
 * it into the ordered set mSystemMsgSet. It then copies that set into the array mSystemMsgMap,
 * which SystemAdapter reads by position. Each action task changes the set only after the server
 * replies with code 200, then rebuilds the array and notifies the adapter, so the set and the
 * array have to be refreshed together. The Loading overlay, the shared Dialog and the mLoadData
 * flag keep the screen consistent while requests run, and a SystemMsgRefresh broadcast reloads the
 * list from page one.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.auth.GroupEnterpriseAuthActivity;
import com.zendarix.yewuzhizhu.android.ui.auth.MerchantAuthActivity;
import com.zendarix.yewuzhizhu.android.ui.auth.PortraitAuthActivity;
import com.zendarix.yewuzhizhu.android.ui.contacts.NewFriendActivity;
import com.zendarix.yewuzhizhu.android.util.AuthTask;
import com.zendarix.yewuzhizhu.android.util.Dialog;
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

import root.view.SwipeRefreshView;

import task.HttpTask;

import root.Broadcast;
import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.FrameView;
import view.ImageView;
import view.RecyclerView;

public class SystemMsgActivity extends BaseActivity {

    private View vBack;

    private TextView textvTopSubmit;

    /**
     * Bottom gap in pixels that every row except the last gets. It is computed from 9dp in
     * initView.
     */
    private int m9dp;

    private SwipeRefreshUtil mSwipeRefreshUtil;
    /**
     * Listens for the SystemMsgRefresh broadcast. It is created in onCreate and closed in
     * onDestroy.
     */
    private Broadcast mRefreshBroadcast;

    private RecyclerView rv;
    private SwipeRefreshView srv;
    /**
     * The most recent list request. It is kept so that pull-to-refresh can stop it before starting
     * over.
     */
    private HttpTask mLoadTask;

    /**
     * Rows in arrival order. HashMap equality compares contents, so a row whose fields all match a
     * row already stored is kept only once.
     */
    private LinkedHashSet<HashMap<String, String>> mSystemMsgSet;
    /**
     * Array snapshot of mSystemMsgSet that the adapter indexes by position. Its length is the item
     * count, so rebuild it after every change to the set.
     */
    private HashMap<String, String>[] mSystemMsgMap;

    /**
     * mNowPage is the last page loaded; 0 means nothing is loaded yet. getSysInfosListTask
     * pre-increments it, so the next request asks for page 1. More pages load only while
     * mTotalPage is greater than mNowPage.
     */
    private int mTotalPage = 1, mNowPage = 0;
    /**
     * True while a list request is running. It stops scroll-triggered loads from firing a second
     * request on top of the first.
     */
    private boolean mLoadData = false;

    @Override
    public String getBaseAction() {
        return "SystemMsgActivity";
    }

    @Override
    public void onCreate(Bundle bundle, String action) {
        setContentView(R.layout.activity_system_msg);

        // Any sender of SystemMsgRefresh causes a full reload through initData.
        mRefreshBroadcast = new Broadcast(this, new String[]{"SystemMsgRefresh"});
        mRefreshBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object object) {
                initData();
            }
        });
    }

    @Override
    public void onDestroy(String action) {
        // Guards the case where onCreate did not get as far as creating the broadcast.
        if (mRefreshBroadcast != null)
            mRefreshBroadcast.close();
    }

    @Override
    public void onClick(View view, String action) {
        // The toolbar button passes id "0" and type "1", which selects the clear-all mode of
        // initDelSysInfo.
        if (view == vBack)
            finish();
        else if (view == textvTopSubmit)
            initDelSysInfo("0", "1");
    }

    @Override
    public void initView() {
        m9dp = App.DensityUtil.dip2px(9f);

        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        setTopTitle("系统消息");
        textvTopSubmit = (TextView) getTopSubmitView("清理消息");
        textvTopSubmit.setOnClickListener(this);

        srv = (SwipeRefreshView) findViewById(R.id.srv);
        rv = (RecyclerView) findViewById(R.id.rv_system_msg);

        // Pull-to-refresh stops any running list request and hides the footer spinner before
        // restarting at page 1.
        mSwipeRefreshUtil = new SwipeRefreshUtil(this, srv, rv, true) {
            @Override
            public void onRefresh() {
                if (mLoadTask != null) {
                    mLoadTask.stop();
                    if (rv.getAdapter() != null)
                        ((SystemAdapter) rv.getAdapter()).setLoading(false);
                }
                // Resetting to 0 makes the pre-increment request page 1. onSucceed then starts a
                // fresh set instead of appending to the old one.
                mNowPage = 0;
                getSysInfosListTask();
            }
        };

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setOnScrollStateListener(new RecyclerView.OnScrollStateListener() {
            @Override
            public void onScrollStateChanged(int state) {

            }

            @Override
            public void onScroll(int dx, int dy, int end) {
                // Loads more once the scroll position is within 7 of the end value. For example,
                // with end 500, dy 493 triggers a load and dy 492 does not.
                if (dy >= end - 7) {
                    // Loads only while pages remain and no request is running. The footer spinner
                    // is shown before the request goes out.
                    if (mTotalPage > mNowPage && !mLoadData) {
                        ((SystemAdapter) rv.getAdapter()).setLoading(true);
                        getSysInfosListTask();
                    }
                }
            }
        });

        // The Loading view's retry callback also starts over at page 1.
        mLoading = new Loading(this) {
            @Override
            public void onLoad() {
                mNowPage = 0;
                getSysInfosListTask();
            }
        };

        mLoading.setPadding(App.DensityUtil.dip2px(48f), 0);
    }

    /**
     * Full reload from page 1 behind the loading view. It uses mLoading, so initView must have run
     * first.
     */
    @Override
    public void initData() {
        mNowPage = 0;
        mLoading.showLoad();
        getSysInfosListTask();
    }

    @Override
    public void onBackPressed() {
        // While the overlay is locked during a request, back is ignored. Otherwise an open dialog
        // is closed before the screen itself is allowed to close.
        if (!mLoading.getLockState()) {
            if (mDialog.isShow())
                mDialog.hide();
            else
                super.onBackPressed();
        }
    }

    private void getSysInfosListTask() {
        // Set before the request is built. Each reply path clears it again at its end.
        mLoadData = true;
        mLoadTask = new HttpTask(this) {
            @Override
            public void onSucceed(Object object) {
                mLoading.hide();
                try {
                    // The reply is decoded from unicode escapes before it is parsed as JSON.
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("系统消息列表信息：" + json.toString());
                    if (json.get("code").toString().trim().equals("200")) {
                        // mNowPage holds the page just requested, because it was pre-incremented
                        // before sending. A page-1 reply therefore drops the old rows, which is
                        // how refresh and initData replace the list instead of appending to it.
                        if (mNowPage == 1) {
                            mSystemMsgSet = new LinkedHashSet<>();
                        }
                        // Each entry's server fields are renamed to the short keys the adapter and
                        // the action tasks read. A missing field throws and ends in the catch
                        // below.
                        JSONArray array = json.getJSONObject("result").getJSONArray("data");
                        int dataSize = array.length();
                        for (int i = 0; i < dataSize; i++) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", array.getJSONObject(i).getString("n_id"));
                            map.put("groupId", array.getJSONObject(i).getString("n_team_id"));
                            map.put("read", array.getJSONObject(i).getString("n_isread"));
                            map.put("state", array.getJSONObject(i).getString("n_state"));
                            map.put("type", array.getJSONObject(i).getString("n_type"));
                            map.put("finish", array.getJSONObject(i).getString("n_isdeal"));
                            map.put("text", array.getJSONObject(i).getString("n_body"));
                            map.put("url", array.getJSONObject(i).getString("n_url"));
                            mSystemMsgSet.add(map);
                        }
                        // The array is rebuilt from the set in iteration order, so array position
                        // matches arrival order.
                        mSystemMsgMap = new HashMap[mSystemMsgSet.size()];
                        int zhi = 0;
                        Iterator<HashMap<String, String>> iterator = mSystemMsgSet.iterator();
                        while (iterator.hasNext()) {
                            mSystemMsgMap[zhi] = iterator.next();
                            zhi++;
                        }
                        // The server's page values overwrite the local counter, so later
                        // pre-increments continue from the page the server reports.
                        mTotalPage = json.getJSONObject("result").getInt("totalPage");
                        mNowPage = json.getJSONObject("result").getInt("p");

                        // The first successful load creates the adapter. Later loads only clear
                        // the footer, and setLoading(false) also notifies the list.
                        if (rv.getAdapter() == null)
                            rv.setAdapter(new SystemAdapter());
                        else {
                            ((SystemAdapter) rv.getAdapter()).setLoading(false);
                            mSwipeRefreshUtil.recycle();
                        }

                        // The clear button is shown only when there is something to clear.
                        if (mSystemMsgSet.size() == 0)
                            textvTopSubmit.setVisibility(View.GONE);
                        else
                            textvTopSubmit.setVisibility(View.VISIBLE);
                    } else {
                        // A non-200 reply for page 1 empties the screen. For any page, the counter
                        // is stepped back. For example, if page 3 is refused, mNowPage returns to
                        // 2, so the next scroll asks for page 3 again.
                        if (mNowPage == 1) {
                            rv.setAdapter(null);
                            textvTopSubmit.setVisibility(View.GONE);
                            mLoading.showEmpty(true);
                        }
                        mNowPage--;
                        mSwipeRefreshUtil.recycle();
                        if (rv.getAdapter() != null)
                            ((SystemAdapter) rv.getAdapter()).setLoading(false);
                    }
                } catch (Exception e) {
                    // Any parse or field error drops the adapter and shows the error view instead
                    // of a partial list.
                    rv.setAdapter(null);
                    textvTopSubmit.setVisibility(View.GONE);
                    mLoading.showError();
                    e.printStackTrace();
                }

                // Re-enables scroll loading, whichever branch ran above.
                mLoadData = false;
            }

            @Override
            public void onError(int error) {
                // mNowPage is still the page that was requested here. A failure on the first page
                // (counter at 1 or below) shows the error view.
                if (mNowPage <= 1) {
                    textvTopSubmit.setVisibility(View.GONE);
                    mLoading.showError();
                }
                mSwipeRefreshUtil.recycle();
                // Undoes the pre-increment so the same page is asked for again next time.
                mNowPage--;
                // no adapter yet when the first page fails
                if (rv.getAdapter() != null)
                    ((SystemAdapter) rv.getAdapter()).setLoading(false);
                // Passes the error code on to the activity's own onError.
                SystemMsgActivity.this.onError(error);

                mLoadData = false;
            }
        };
        JSONObject info = new JSONObject();
        try {
            // The body always carries a page field of 30. The page number itself goes to
            // App.parameterInfo as a separate argument.
            info.put("page", 30);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The pre-increment here is what moves the counter forward. Each failure path above undoes
        // it.
        mLoadTask.toString(API.SysInfosList, App.parameterInfo(info, ++mNowPage), null, "POST", "UTF-8", 0);
    }

    /**
     * Shared confirm dialog for deleting. Type "1" clears every notice and type "0" deletes the
     * one with this id. The right button sends the request but does not close the dialog; only a
     * successful reply closes it, so after a failure it stays open.
     */
    private void initDelSysInfo(final String id, final String type) {
        mDialog.setTitle("系统消息");
        if (type.equals("1")) {
            mDialog.setContent("确定要清理系统消息？");
            mDialog.setClickTitle("取消", "清理");
        } else {
            mDialog.setContent("确定要删除该条系统消息？");
            mDialog.setClickTitle("取消", "删除");
        }
        // Touching outside the dialog also closes it.
        mDialog.setTouchHide(true);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                delSysInfoTask(id, type);
            }
        });
        mDialog.show();
    }

    /**
     * Sends the delete while the overlay is locked, then updates the list locally on code 200.
     * Other codes show the server's msg in a toast and leave the dialog open.
     */
    private void delSysInfoTask(final String id, final String type) {
        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object object) {
                mLoading.hide();
                try {
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("删除系统信息：" + json.toString());
                    // A non-200 code shows the server's msg text as a toast.
                    if (json.get("code").toString().trim().equals("200")) {
                        // Clear-all reloads from the server instead of editing the local list.
                        if (type.equals("1")) {
                            initData();
                            mDialog.hide();
                        } else {
                            // Builds a new set without the deleted id, keeping the order of the
                            // remaining rows.
                            LinkedHashSet<HashMap<String, String>> zSet = new LinkedHashSet<>();
                            Iterator<HashMap<String, String>> iterator = mSystemMsgSet.iterator();
                            while (iterator.hasNext()) {
                                HashMap<String, String> map = iterator.next();
                                if (!map.get("id").equals(id))
                                    zSet.add(map);
                            }
                            mSystemMsgSet = zSet;
                            mSystemMsgMap = new HashMap[mSystemMsgSet.size()];
                            int zhi = 0;
                            iterator = mSystemMsgSet.iterator();
                            while (iterator.hasNext()) {
                                mSystemMsgMap[zhi] = iterator.next();
                                zhi++;
                            }
                            // Resets paging, so the next fetch starts again from page 1.
                            mNowPage = 0;
                            // If the last row was deleted, the list reloads so the empty state can
                            // come from the server.
                            if (zhi != 0)
                                rv.getAdapter().notifyDataSetChanged();
                            else
                                initData();
                            mDialog.hide();
                        }
                    } else
                        Toast.show(App.getContext(), json.get("msg").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int error) {
                mLoading.hide();
                SystemMsgActivity.this.onError(error);
            }
        };
        JSONObject info = new JSONObject();
        try {
            info.put("nid", id);
            info.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // onStart shows the locking overlay, which also blocks back. The request goes out only in
        // onLine, and the offline and error callbacks just drop the overlay.
        new OnLineTask() {
            @Override
            public void onStart() {
                mLoading.showLock();
            }

            @Override
            public void onLine() {
                task.toString(API.DelSysInfo, App.parameterInfo(info), null, "POST", "UTF-8", 0);

            }

            @Override
            public void onOffline() {
                mLoading.hide();
            }

            @Override
            public void onError() {
                mLoading.hide();
            }
        }.start(this);
    }

    /**
     * Answers a team invite: agree "1" accepts and "2" refuses. The request is sent only when
     * AuthTask reports dataId "1".
     */
    private void AgreeJoinTeamTask(final String id, final String agree) {
        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object object) {
                mLoading.hide();
                try {
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("团队邀请信息：" + json.toString());
                    if (json.get("code").toString().trim().equals("200")) {
                        // Code 200 marks the row unfinished, with state set to the answer. For
                        // example, agree "1" sets state "1", and the bind for types 5 and 7 then
                        // shows 已同意 instead of the two buttons.
                        setFinish(id, "0", agree);
                    } else if (json.get("code").toString().trim().equals("1038")) {
                        // Code 1038 sets finish "1" and state "0". The invite row then shows 已处理.
                        setFinish(id, "1", "0");
                    } else {
                        Toast.show(App.getContext(), json.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int error) {
                mLoading.hide();
                SystemMsgActivity.this.onError(error);
            }
        };
        JSONObject info = new JSONObject();
        try {
            info.put("nid", id);
            info.put("agree", agree);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new AuthTask() {
            @Override
            public void onStart() {
                mLoading.showLock();
            }

            @Override
            public void onAuth(String dataId, String data, String groupId, String isTeamAdmin) {
                // Only dataId "1" sends the answer. Each other value shows a toast or the identity
                // prompt instead.
                if (dataId.equals("1"))
                    task.toString(API.AgreeJoinTeam, App.parameterInfo(info), null, "POST", "UTF-8", 0);
                else {
                    // dataId "4" shows the auth_audit toast, "2" and "3" show merchant_error_03,
                    // and any other value opens the identity-verification prompt.
                    if (dataId.equals("4"))
                        Toast.show(App.getContext(), getString(R.string.auth_audit));
                    else if (dataId.equals("2") || dataId.equals("3"))
                        Toast.show(App.getContext(), getString(R.string.merchant_error_03));
                    else
                        initAuth();
                }
                // The overlay is hidden as soon as onAuth returns, whichever branch ran.
                mLoading.hide();
            }

            @Override
            public void onOffline() {
                mLoading.hide();
            }

            @Override
            public void onError() {
                mLoading.hide();
            }
        }.start(this);
    }

    /**
     * Confirm dialog that opens PortraitAuthActivity when the right button is tapped.
     */
    private void initAuth() {
        mDialog.setTitle("实名认证");
        mDialog.setContent(getString(R.string.portrait_auth_dialog_01));
        mDialog.setClickTitle("取消", "认证");
        mDialog.setTouchHide(true);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                mDialog.hide();
                startActivity(new Intent(App.getContext(), PortraitAuthActivity.class));
            }
        });
        mDialog.show();
    }

    @SuppressWarnings("ConstantConditions")
    private void submitCheckTask(final String id, final String tId, final String type, final String state) {
        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object object) {
                mLoading.hide();
                try {
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("系统消息检测信息：" + json.toString());
                    if (json.get("code").toString().trim().equals("200")) {
                        // On code 200, the type picks the verification screen to open. A type
                        // other than 1, 2 or 11 opens nothing.
                        switch (type) {
                            case "1":
                                startActivity(new Intent(App.getContext(), PortraitAuthActivity.class));
                                break;
                            case "2":
                                // The SystemMsg extra is sent with an empty value; its presence is
                                // the only information it carries.
                                startActivity(new Intent(App.getContext(), MerchantAuthActivity.class).putExtra("SystemMsg", ""));
                                break;
                            case "11":
                                startActivity(new Intent(App.getContext(), GroupEnterpriseAuthActivity.class).putExtra("Tid", tId));
                                break;
                        }
                    } else {
                        // A refused check sets finish "1" and state "1". The row then shows 已处理
                        // and loses its re-verify click.
                        setFinish(id, "1", "1");
                        Toast.show(App.getContext(), json.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int error) {
                mLoading.hide();
                SystemMsgActivity.this.onError(error);
            }
        };
        JSONObject info = new JSONObject();
        try {
            info.put("nid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OnLineTask() {
            @Override
            public void onStart() {
                mLoading.showLock();
            }

            @Override
            public void onLine() {
                task.toString(API.SubmitCheck, App.parameterInfo(info), null, "POST", "UTF-8", 0);

            }

            @Override
            public void onOffline() {
                mLoading.hide();
            }

            @Override
            public void onError() {
                mLoading.hide();
            }
        }.start(this);
    }

    /**
     * Rewrites one row's finish and state, then rebuilds both the set and the array. The maps are
     * edited while they are inside the set, which changes their hash codes. Adding each map into a
     * fresh set re-hashes it under its current contents. If the edit makes two rows equal, they
     * collapse into one.
     */
    private void setFinish(String id, String finish, String state) {
        LinkedHashSet<HashMap<String, String>> zhiSet = new LinkedHashSet<>();
        Iterator<HashMap<String, String>> iterator = mSystemMsgSet.iterator();
        while (iterator.hasNext()) {
            HashMap<String, String> map = iterator.next();
            if (map.get("id").equals(id)) {
                map.put("finish", finish);
                map.put("state", state);
            }
            zhiSet.add(map);
        }
        mSystemMsgSet = zhiSet;
        mSystemMsgMap = new HashMap[mSystemMsgSet.size()];
        int zhi = 0;
        iterator = mSystemMsgSet.iterator();
        while (iterator.hasNext()) {
            mSystemMsgMap[zhi] = iterator.next();
            zhi++;
        }
        // With no rows left, the notify call is skipped.
        if (zhi != 0)
            rv.getAdapter().notifyDataSetChanged();
    }

    /**
     * Inside this class, mLoading is the footer flag and hides the activity's Loading field of the
     * same name.
     */
    class SystemAdapter extends RecyclerAdapter {
        private boolean mLoading = false;

        @Override
        public int getItemCount(String action) {
            // Read from the array, so the array must be built before the adapter is attached.
            // getSysInfosListTask does this.
            return mSystemMsgMap.length;
        }

        @Override
        public int getItemViewType(int pos, String action) {
            // Every row uses the same layout. Look and behavior vary only by the fields set in
            // onBindViewHolder.
            return 0;
        }

        @Override
        public void onBindViewHolder(final android.support.v7.widget.RecyclerView.ViewHolder viewHolder, final int pos,
                String action) {
            if (viewHolder instanceof ItemViewHolder) {
                final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

                // Holders are reused, so each bind first clears the click listener, visibility and
                // text color left over from a previous row.
                itemViewHolder.llItem.setOnClickListener(null);
                itemViewHolder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Cancels touch handling on the list and the refresh view before the
                        // dialog opens.
                        rv.cancel();
                        srv.cancel();
                        // A long press deletes just this row (type "0").
                        initDelSysInfo(mSystemMsgMap[pos].get("id"), "0");
                        return true;
                    }
                });

                itemViewHolder.llItem.setVisibility(View.VISIBLE);
                itemViewHolder.llFinish.setVisibility(View.GONE);
                itemViewHolder.llDialog.setVisibility(View.GONE);

                itemViewHolder.textvFinish.setTextColor(0xff666666);

                itemViewHolder.textvText.setText(mSystemMsgMap[pos].get("text"));

                // Rounds the portrait using a 40dp value converted to pixels.
                itemViewHolder.imgvPortrait.setRound(true, App.DensityUtil.dip2px(40f));

                // Only the last row carries the footer spinner, and it has no bottom gap. Every
                // other row gets m9dp below it.
                if (pos + 1 == mSystemMsgMap.length) {
                    if (mLoading) {
                        itemViewHolder.fvLoading.play(App.LoadingImgId, 0);
                        itemViewHolder.rlLoading.setVisibility(View.VISIBLE);
                    } else
                        itemViewHolder.rlLoading.setVisibility(View.GONE);
                    itemViewHolder.llItem.setPadding(0, 0, 0, 0);
                } else {
                    itemViewHolder.llItem.setPadding(0, 0, 0, m9dp);
                    itemViewHolder.rlLoading.setVisibility(View.GONE);
                }

                // Each notice type sets the label, the buttons and the tap action. Types 0, 4, 6
                // and 8 show only the text.
                switch (mSystemMsgMap[pos].get("type")) {
                    case "0":
                        break;
                    case "1":
                        // For verification notices (types 1, 2 and 11), finish "1" shows 已处理.
                        // State "2" on an unfinished row shows an orange 重新认证 that re-submits the
                        // check.
                        if (mSystemMsgMap[pos].get("finish").equals("1")) {
                            itemViewHolder.llFinish.setVisibility(View.VISIBLE);
                            itemViewHolder.textvFinish.setText("已处理");
                        } else {
                            if (mSystemMsgMap[pos].get("state").equals("2")) {
                                itemViewHolder.textvFinish.setTextColor(0xfff6960d);
                                itemViewHolder.textvFinish.setText("重新认证");
                                itemViewHolder.llFinish.setVisibility(View.VISIBLE);
                                itemViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The team id is "" because type 1 does not use it.
                                        submitCheckTask(mSystemMsgMap[pos].get("id"), "", "1", "0");
                                    }
                                });
                            }
                        }
                        break;
                    case "2":
                        if (mSystemMsgMap[pos].get("finish").equals("1")) {
                            itemViewHolder.llFinish.setVisibility(View.VISIBLE);
                            itemViewHolder.textvFinish.setText("已处理");
                        } else {
                            if (mSystemMsgMap[pos].get("state").equals("2")) {
                                itemViewHolder.textvFinish.setTextColor(0xfff6960d);
                                itemViewHolder.textvFinish.setText("重新认证");
                                itemViewHolder.llFinish.setVisibility(View.VISIBLE);
                                itemViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        submitCheckTask(mSystemMsgMap[pos].get("id"), "", "2", "0");
                                    }
                                });
                            }
                        }
                        break;
                    // A tap on a type 3 notice calls businessTask with "1".
                    case "3":
                        itemViewHolder.textvFinish.setText("查看我发布的业务");
                        itemViewHolder.llFinish.setVisibility(View.VISIBLE);
                        itemViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                businessTask("1");
                            }
                        });
                        break;
                    case "4":
                        break;
                    case "5":
                    case "7":
                        // Team invites (types 5 and 7). State "0" that is not finished shows
                        // refuse and accept buttons. State "1" or "2", as written by setFinish,
                        // shows the result instead.
                        if (mSystemMsgMap[pos].get("state").equals("0")) {
                            if (mSystemMsgMap[pos].get("finish").equals("1")) {
                                itemViewHolder.llFinish.setVisibility(View.VISIBLE);
                                itemViewHolder.textvFinish.setText("已处理");
                            } else {
                                itemViewHolder.llDialog.setVisibility(View.VISIBLE);
                                itemViewHolder.textvLeft.setText("拒绝");
                                itemViewHolder.textvLeft.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AgreeJoinTeamTask(mSystemMsgMap[pos].get("id"), "2");
                                    }
                                });
                                itemViewHolder.textvRight.setText("同意");
                                itemViewHolder.textvRight.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AgreeJoinTeamTask(mSystemMsgMap[pos].get("id"), "1");
                                    }
                                });
                            }
                        } else if (mSystemMsgMap[pos].get("state").equals("1")) {
                            // State 1 or 2 is the answer stored by AgreeJoinTeamTask on code 200.
                            itemViewHolder.llFinish.setVisibility(View.VISIBLE);
                            itemViewHolder.textvFinish.setText("已同意");
                        } else if (mSystemMsgMap[pos].get("state").equals("2")) {
                            itemViewHolder.llFinish.setVisibility(View.VISIBLE);
                            itemViewHolder.textvFinish.setText("已拒绝");
                        }
                        break;
                    case "6":
                    case "8":
                        break;
                    case "9":
                        //网页展示
                        itemViewHolder.textvFinish.setText("查看详情");
                        itemViewHolder.llFinish.setVisibility(View.VISIBLE);
                        itemViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url = mSystemMsgMap[pos].get("url");
                                // The row's url field is passed to WebActivity under the Url key.
                                Intent intent = new Intent(SystemMsgActivity.this, WebActivity.class);
                                intent.putExtra("Url", url);
                                startActivity(intent);
                            }
                        });
                        break;
                    case "10":
                        //新好友消息(查看新的朋友)
                        itemViewHolder.textvFinish.setText("查看新的朋友");
                        itemViewHolder.llFinish.setVisibility(View.VISIBLE);
                        // Opens the new-friend screen. No row data is passed.
                        itemViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(App.getContext(), NewFriendActivity.class));
                            }
                        });
                        break;
                    case "11":
                        //企业认证
                        if (mSystemMsgMap[pos].get("finish").equals("1")) {
                            itemViewHolder.llFinish.setVisibility(View.VISIBLE);
                            itemViewHolder.textvFinish.setText("已处理");
                        } else {
                            if (mSystemMsgMap[pos].get("state").equals("2")) {
                                itemViewHolder.textvFinish.setTextColor(0xfff6960d);
                                itemViewHolder.textvFinish.setText("重新认证");
                                itemViewHolder.llFinish.setVisibility(View.VISIBLE);
                                itemViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The row's groupId becomes the Tid extra for
                                        // GroupEnterpriseAuthActivity.
                                        submitCheckTask(mSystemMsgMap[pos].get("id"), mSystemMsgMap[pos].get("groupId"), "11", "0");
                                    }
                                });
                            }
                        }
                        break;
                    default:
                        // unknown message types are hidden
                        itemViewHolder.llItem.setVisibility(View.GONE);
                        break;
                }
            }
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType,
                String action) {
            // The row is inflated with no parent.
            View view = View.inflate(viewGroup.getContext(), R.layout.item_system_msg, null);
            return new ItemViewHolder(view);
        }

        /**
         * Notifies the whole list so the last row rebinds and shows or hides the footer spinner.
         */
        public void setLoading(boolean state) {
            mLoading = state;
            notifyDataSetChanged();
        }

        /**
         * Caches the views of one row layout so each bind skips the findViewById lookups.
         */
        public final class ItemViewHolder extends RecyclerViewHolder {
            public RelativeLayout rlLoading;
            public FrameView fvLoading;
            public TextView textvText;
            public TextView textvFinish;
            public TextView textvLeft, textvRight;
            public LinearLayout llItem;
            public LinearLayout llFinish;
            public LinearLayout llDialog;
            public ImageView imgvPortrait;

            public ItemViewHolder(View itemView) {
                super(itemView);

                rlLoading = (RelativeLayout) itemView.findViewById(R.id.rl_loading);
                fvLoading = (FrameView) itemView.findViewById(R.id.fv_loading);
                textvText = (TextView) itemView.findViewById(R.id.textv_text);
                textvFinish = (TextView) itemView.findViewById(R.id.textv_finish);
                textvLeft = (TextView) itemView.findViewById(R.id.textv_left);
                textvRight = (TextView) itemView.findViewById(R.id.textv_right);
                llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
                llFinish = (LinearLayout) itemView.findViewById(R.id.ll_finish);
                llDialog = (LinearLayout) itemView.findViewById(R.id.ll_dialog);
                imgvPortrait = (ImageView) itemView.findViewById(R.id.imgv_portrait);
            }
        }
    }
}
