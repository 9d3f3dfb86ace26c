/*
 * Shows the signed-in user's work-experience entries in a list, lets them open an entry for
 * editing or add a new one, and deletes an entry after a long press and confirmation.
 * getWorkListTask posts to the list endpoint and turns each result into a map of id, company name,
 * position, time and description. The maps are kept in an ordered set and copied into an array
 * that WorkExpAdapter reads by position. A delete removes the matching map from both and refreshes
 * the list, and a "WorkExpEdit" broadcast triggers a full reload. After each load or delete,
 * initSubmit enables the add button below ten entries and dims it at ten or more.
 */
package com.zendarix.yewuzhizhu.android.ui.salesman;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;

import task.HttpTask;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;
import util.TouchListenerUtil;

import view.RecyclerView;

/**
 * 工作经验列表页
 *
 */
public class WorkExpListActivity extends BaseActivity {

    /**
     * Top-bar back view; onClick finishes the activity when it is the clicked view.
     */
    private View vBack;
    /**
     * The "添加" button in the top bar; initSubmit decides whether it responds to clicks and how
     * opaque it is.
     */
    private TextView textvTopSubmit;
    private RecyclerView rv;
    /**
     * Array the adapter indexes by position, rebuilt from mWorkExpSet after every load or delete
     * so both hold the same entries in the same order.
     */
    private HashMap<String, String>[] mWorkExpMap;
    /**
     * Entries in server order; two entries whose maps are equal in every field would collapse into
     * one here.
     */
    private LinkedHashSet<HashMap<String, String>> mWorkExpSet;
    /**
     * Receiver on the "WorkExpEdit" channel, opened in onCreate and closed in onDestroy.
     */
    private Broadcast mRefreshBroadcast;

    @Override
    public String getBaseAction() {
        return "WorkExpListActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action) {
        setContentView(R.layout.activity_work_exp);
        // Any message arriving under App.BroadcastKey on this channel reloads the whole list
        // through initData.
        mRefreshBroadcast = new Broadcast(this, "WorkExpEdit");
        mRefreshBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object message) {
                initData();
            }
        });
    }

    @Override
    public void onDestroy(String action) {
        if (mRefreshBroadcast != null) {
            // Closing the receiver here stops reload callbacks from reaching a destroyed activity.
            mRefreshBroadcast.close();
        }
    }

    @Override
    public void onClick(View v, String action) {
        {
            if (v == vBack) {
                finish();
            } else if (v == textvTopSubmit) {
                // The add screen is started without an extra, whereas an item click passes the
                // entry's map as "WorkExpMap".
                startActivity(new Intent(App.getContext(), WorkExpAddActivity.class));
            }
        }
    }

    @Override
    public void initView() {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        // The button gets no click listener here, so it does nothing until initSubmit runs after
        // the first response.
        textvTopSubmit = (TextView) getTopSubmitView("添加");
        textvTopSubmit.setVisibility(View.VISIBLE);
        // Starts dimmed at half opacity; initSubmit sets the real state once the entry count is
        // known.
        textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
        setTopTitle("工作经验");

        rv = (RecyclerView) findViewById(R.id.rv_work_exp);
        rv.setLayoutManager(new LinearLayoutManager(this));

        // The loading view's reload action calls getWorkListTask directly, without the showLoad
        // step that initData adds.
        mLoading = new Loading(this) {
            @Override
            public void onLoad() {
                getWorkListTask();
            }
        };
        // 48 dp is converted to pixels before it is passed as padding to the loading view.
        mLoading.setPadding(App.DensityUtil.dip2px(48.0f), 0);
    }

    @Override
    public void initData() {
        // Shows the loading state first, so the list is covered until the response calls hide,
        // showEmpty or showError.
        mLoading.showLoad();
        getWorkListTask();
    }

    /**
     * 获取工作经验
     */
    public void getWorkListTask() {
        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object result) {
                try {
                    // The raw response string goes through StringUtil.unicode2string before JSON
                    // parsing; a non-String result fails the cast and lands in the catch below.
                    JSONObject obj = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("工作经验列表信息：" + obj.toString());
                    // The code is compared as trimmed text, so both a numeric 200 and the string
                    // "200" match.
                    if (obj.get("code").toString().trim().equals("200")) {
                        // A fresh set replaces the old one, so entries from an earlier load never
                        // stay around.
                        mWorkExpSet = new LinkedHashSet<>();
                        JSONArray array = obj.getJSONArray("result");
                        for (int i = 0, k = array.length(); i < k; i++) {
                            HashMap<String, String> mWorkExp = new HashMap<>();
                            // getString throws if any of the five keys is missing, which sends the
                            // whole response to the error path.
                            mWorkExp.put("id", array.getJSONObject(i).getString("mw_id"));
                            mWorkExp.put("companyName", array.getJSONObject(i).getString("mw_cname"));
                            mWorkExp.put("position", array.getJSONObject(i).getString("mw_position"));
                            mWorkExp.put("time", array.getJSONObject(i).getString("mw_worktime"));
                            mWorkExp.put("desc", array.getJSONObject(i).getString("mw_desc"));
                            mWorkExpSet.add(mWorkExp);
                        }
                        // A raw array of maps, sized to the set after duplicates have been
                        // dropped.
                        mWorkExpMap = new HashMap[mWorkExpSet.size()];
                        int j = 0;
                        for (HashMap<String, String> workExp : mWorkExpSet) {
                            mWorkExpMap[j] = workExp;
                            j++;
                        }
                        // A new adapter is attached on each successful load and reads the array
                        // built just above.
                        rv.setAdapter(new WorkExpAdapter());
                        mLoading.hide();
                    } else {
                        // For a non-200 code the list is detached and the empty state is shown;
                        // mWorkExpMap keeps its previous contents.
                        rv.setAdapter(null);
                        mLoading.showEmpty(false);
                    }
                    // Runs for both the success and the non-200 branch, but not when parsing
                    // throws.
                    initSubmit();
                } catch (Exception e) {
                    // Any parse, key or cast failure clears the list and shows the error state.
                    rv.setAdapter(null);
                    mLoading.showError();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int level) {
                mLoading.showError();
                // The error level is passed on to the activity's own onError after the error state
                // is shown.
                WorkExpListActivity.this.onError(level);
            }
        };
        // Posts a request built by App.parameterInfo from an empty JSONObject and 0 as the form
        // body.
        task.toString(API.Work_list, App.parameterInfo(new JSONObject(), 0), null, "POST", "UTF-8", 0);
    }

    class WorkExpAdapter extends RecyclerAdapter {

        @Override
        public int getItemCount(String action) {
            // Safe to read without a null check because this adapter is only attached after
            // mWorkExpMap is assigned.
            return mWorkExpMap.length;
        }

        @Override
        public int getItemViewType(int position, String action) {
            // Every row uses the single item layout.
            return 0;
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder vh, final int positions,
                String action) {
            if (vh instanceof ItemViewHolder) {
                TextView textvName = ((ItemViewHolder) vh).textvName;
                // positions is final so the click handlers below keep the row index they were
                // bound with.
                textvName.setText(mWorkExpMap[positions].get("companyName"));

                RelativeLayout rlItme = ((ItemViewHolder) vh).rlItme;
                rlItme.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(App.getContext(), WorkExpAddActivity.class);
                        // The edit screen gets the same map object the list holds, under the key
                        // "WorkExpMap".
                        intent.putExtra("WorkExpMap", mWorkExpMap[positions]);
                        startActivity(intent);
                    }
                });
                rlItme.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Called on the list before the delete dialog opens.
                        rv.cancel();
                        initDelWorks(mWorkExpMap[positions].get("id"));
                        // Returning true consumes the long press, so the row's normal click does
                        // not also open the edit screen.
                        return true;
                    }
                });

                TextView textvRight = ((ItemViewHolder) vh).textvRight;
                textvRight.setText(mWorkExpMap[positions].get("time"));

                // Sets the separators by position: with 3 rows, row 0 shows vTop and v, row 1
                // shows only v, and row 2 shows only vBottom; a single row shows vTop and vBottom
                // and hides v.
                if (positions == 0) {
                    ((ItemViewHolder) vh).vTop.setVisibility(View.VISIBLE);
                    if (positions + 1 == mWorkExpMap.length) {
                        ((ItemViewHolder) vh).vBottom.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) vh).v.setVisibility(View.GONE);
                    } else {
                        ((ItemViewHolder) vh).vBottom.setVisibility(View.GONE);
                        ((ItemViewHolder) vh).v.setVisibility(View.VISIBLE);
                    }
                } else if (positions + 1 == mWorkExpMap.length) {
                    ((ItemViewHolder) vh).vTop.setVisibility(View.GONE);
                    ((ItemViewHolder) vh).v.setVisibility(View.GONE);
                    ((ItemViewHolder) vh).vBottom.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) vh).vTop.setVisibility(View.GONE);
                    ((ItemViewHolder) vh).v.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) vh).vBottom.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
                String action) {
            // Inflated without a parent, so the row's layout params come from the RecyclerView
            // rather than the XML root.
            View view = View.inflate(parent.getContext(), R.layout.item_work_exp, null);
            return new ItemViewHolder(view);
        }

        /**
         * Caches the row container, the name and time texts, and the three separator views that
         * onBindViewHolder toggles.
         */
        public final class ItemViewHolder extends RecyclerViewHolder {
            public RelativeLayout rlItme;
            public TextView textvName;
            public TextView textvRight;
            public View vTop;
            public View v;
            public View vBottom;

            public ItemViewHolder(View itemView) {
                super(itemView);
                rlItme = (RelativeLayout) itemView.findViewById(R.id.rl_item);
                textvName = (TextView) itemView.findViewById(R.id.textv_name);
                textvRight = (TextView) itemView.findViewById(R.id.textv_right);
                vTop = (View) itemView.findViewById(R.id.v_top);
                v = (View) itemView.findViewById(R.id.v);
                vBottom = (View) itemView.findViewById(R.id.v_bottom);
            }
        }
    }

    /**
     * 删除工作经验提示信息
     *
     * @param id 工作经验ID
     */
    private void initDelWorks(final String id) {
        mDialog.setTitle("工作经验");
        mDialog.setContent("确定删除该条工作经验?");
        // The left button is cancel and the right button is delete, matching onClickLeft and
        // onClickRight below.
        mDialog.setClickTitle("取消", "删除");
        // Lets a touch outside the dialog hide it, just as the cancel button does.
        mDialog.setTouchHide(true);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                // The delete request is only sent from onLine; onStart locks the screen with the
                // loading view, and the offline and error callbacks just release it.
                new OnLineTask() {
                    @Override
                    public void onStart() {
                        mLoading.showLock();
                    }

                    @Override
                    public void onLine() {
                        // The dialog stays open while the request runs; delWorksTask hides it only
                        // after a 200 response.
                        delWorksTask(id);
                    }

                    @Override
                    public void onOffline() {
                        mLoading.hide();
                    }

                    @Override
                    public void onError() {
                        mLoading.hide();
                    }
                }.start(WorkExpListActivity.this);
            }
        });
        mDialog.show();
    }

    /**
     * 判断工作经验是否超过最大值
     */
    private void initSubmit() {
        // True when no list is loaded or it has fewer than 10 entries: 9 entries enable the
        // button, 10 dim it.
        if ((mWorkExpMap != null && mWorkExpMap.length < 10) || mWorkExpMap == null) {
            textvTopSubmit.setOnClickListener(this);
            // Clearing the touch listener removes the TouchListenerUtil set by the dimmed branch.
            textvTopSubmit.setOnTouchListener(null);
            textvTopSubmit.animate().alpha(1f).setDuration(0).start();
        } else {
            // At the limit, a TouchListenerUtil is attached and the button is dimmed back to half
            // opacity.
            textvTopSubmit.setOnTouchListener(new TouchListenerUtil());
            textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
        }
    }

    /**
     * 删除工作经验
     *
     * @param id 工作经验ID
     */
    public void delWorksTask(final String id) {
        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object result) {
                // Releases the lock from onStart as soon as any response arrives, before it is
                // parsed.
                mLoading.hide();
                try {
                    JSONObject obj = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("删除工作经验 信息：" + obj.toString());
                    if (obj.get("code").toString().trim().equals("200")) {
                        // Builds a new set without the deleted id, keeping the remaining entries
                        // in their order; for example, deleting id "7" from ids 3, 7, 9 leaves 3,
                        // 9.
                        LinkedHashSet<HashMap<String, String>> linkedHashSet = new LinkedHashSet<>();
                        for (HashMap<String, String> hashMap : mWorkExpSet) {
                            if (!hashMap.get("id").equals(id)) {
                                linkedHashSet.add(hashMap);
                            }
                        }
                        mWorkExpSet = linkedHashSet;
                        mWorkExpMap = new HashMap[mWorkExpSet.size()];
                        int j = 0;
                        for (HashMap<String, String> workExp : mWorkExpSet) {
                            mWorkExpMap[j] = workExp;
                            j++;
                        }
                        // j now equals the new entry count; when it reaches 0, initData fetches
                        // the list again instead of updating the adapter.
                        if (j != 0) {
                            // Updates the adapter already attached, which reads the rebuilt array.
                            rv.getAdapter().notifyDataSetChanged();
                        } else {
                            initData();
                        }
                        mDialog.hide();
                        initSubmit();
                    } else {
                        // On a non-200 code the server's "msg" is shown as a toast, and the dialog
                        // and list stay as they were.
                        Toast.show(App.getContext(), obj.get("msg").toString());
                    }
                } catch (Exception e) {
                    // Parse failures are only printed, with no change to the screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int level) {
                mLoading.hide();
                WorkExpListActivity.this.onError(level);
            }
        };
        JSONObject obj = new JSONObject();
        try {
            // The request body carries only the entry's id.
            obj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the single-argument parameterInfo, unlike the list request, which also passes 0.
        task.toString(API.DelWorks, App.parameterInfo(obj), null, "POST", "UTF-8", 0);
    }

}
