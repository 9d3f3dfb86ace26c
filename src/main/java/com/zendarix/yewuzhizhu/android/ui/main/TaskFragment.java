/*
 * Loads a task list from the server and shows it under a banner in a RecyclerView. taskListTask
 * shows the loader and then sends the request from a TimerTask. A reply with code 200 fills mUrl,
 * mImgUrl and mTaskList and installs a new Adapter; any other reply shows the error view. The
 * Adapter puts the banner at position 0 and the task rows after it, and each task's id decides its
 * icon, status text and click action. A RefreshTask broadcast and the Loading view's reload hook
 * both rerun taskListTask, and onDestroy closes the receiver and stops the timer.
 */
package com.zendarix.yewuzhizhu.android.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.BaseFragment;
import com.zendarix.yewuzhizhu.android.ui.WebActivity;
import com.zendarix.yewuzhizhu.android.ui.integral.IntegralActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoEditActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.MerchantRedEnvelopeListActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoEditActivity;
import com.zendarix.yewuzhizhu.android.util.AuthTask;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.Share;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import root.Broadcast;

import task.HttpTask;
import task.TimerTask;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.ImageView;
import view.RecyclerView;

//任务Fragment
public class TaskFragment extends BaseFragment {
    /**
     * Host activity, cached in initData; the AuthTask callbacks in the adapter show and hide its
     * mLoading.
     */
    private BaseActivity mBaseActivity;//基本 活动
    /**
     * Link opened in WebActivity when the header banner is tapped, taken from result.adlist.url.
     */
    private String mUrl;//图片 链接地址
    /**
     * Banner image address from result.adlist.img, loaded into the header row.
     */
    private String mImgUrl;//图片 地址
    /**
     * One map per task with keys id, title, integral, red_envelope, new, state and url, rebuilt on
     * each successful load. It stays null until the first success, and an Adapter is only created
     * after it has been filled.
     */
    private ArrayList<HashMap<String, String>> mTaskList;//任务集合

    private Loading mLoading;//组件 载入
    private view.RecyclerView rv;//列视图(扩展)

    private Broadcast mRefreshBroadcast;//广播
    /**
     * Timer that sends the list request; it is replaced on every taskListTask call and stopped in
     * onDestroy.
     */
    private TimerTask mLoadTimerTask;//定时任务

    //适配器
    class Adapter extends RecyclerAdapter {
        public Adapter() {
            super();
        }

        @Override
        public int getItemCount(String tag) {
            // One header row plus one row per task, so 3 tasks give 4 rows.
            return mTaskList.size() + 1;
        }

        @Override
        public int getItemViewType(int position, String tag) {
            // Position 0 is the banner (type 0); every other position is a task row (type 1).
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, String tag) {
            RecyclerViewHolder viewHolder;
            View v;
            if (viewType == 0) {
                // Both layouts are inflated with no parent, so rows are not attached here and
                // RecyclerView adds them itself.
                v = View.inflate(parent.getContext(), R.layout.modules_task_top, null);
                viewHolder = new TopViewHolder(v);
            } else {
                v = View.inflate(parent.getContext(), R.layout.item_task, null);
                viewHolder = new ItemViewHolder(v);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position, String tag) {
            if (holder instanceof ItemViewHolder) {
                // Task rows are offset by the header, so position 1 shows mTaskList index 0. p is
                // captured by the click listeners below, which read the list again at click time.
                final int p = position - 1;
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.textvTask.setText(mTaskList.get(p).get("title"));
                itemViewHolder.textvIntegral.setText(mTaskList.get(p).get("integral"));
                // The red-envelope and new badges show only for the exact string "1"; the values
                // come from getString, so they are non-null.
                if (mTaskList.get(p).get("red_envelope").equals("1")) {
                    itemViewHolder.imgvRedPackets.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.imgvRedPackets.setVisibility(View.GONE);
                }
                if (mTaskList.get(p).get("new").equals("1")) {
                    itemViewHolder.imgvTaskNew.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.imgvTaskNew.setVisibility(View.GONE);
                }

                // Holders are recycled, so row visibility, the points area and the click listener
                // are reset before each bind. Without this, a row that last held an unknown id, a
                // red-envelope task or a promotion task would stay hidden, lose its points area or
                // keep a stale action.
                itemViewHolder.llItem.setVisibility(View.VISIBLE);
                itemViewHolder.llIntegral.setVisibility(View.VISIBLE);
                itemViewHolder.llItem.setOnClickListener(null);
                // The id chooses the icon, status text and action. Ids are compared as exact
                // strings, so "08" or " 8" falls to default.
                switch (mTaskList.get(p).get("id")) {
                    case "10"://抢红包
                        itemViewHolder.imgvTask.setBackgroundResource(R.drawable.task_red_envelope_0);
                        // Red-envelope and promotion tasks hide the points area and show a fixed
                        // call to action instead of a completion state.
                        itemViewHolder.llIntegral.setVisibility(View.GONE);

                        itemViewHolder.textvState.setText("去抢红包");
                        itemViewHolder.textvState.setTextColor(0xffF6960D);
                        itemViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(App.getContext(), MerchantRedEnvelopeListActivity.class));
                            }
                        });
                        break;
                    case "9"://推广
                        //推广
                        itemViewHolder.imgvTask.setBackgroundResource(R.drawable.task_promotion);
                        itemViewHolder.llIntegral.setVisibility(View.GONE);

                        itemViewHolder.textvState.setText("去推广");
                        itemViewHolder.textvState.setTextColor(0xffF6960D);
                        itemViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(App.getContext(), WebActivity.class);
                                // Each promotion row opens its own url under the Url extra, the
                                // same key the banner uses.
                                intent.putExtra("Url", mTaskList.get(p).get("url"));
                                startActivity(intent);
                            }
                        });
                        break;
                    case "8"://分享微信
                        //分享微信
                        itemViewHolder.imgvTask.setBackgroundResource(R.drawable.task_wechat);
                        // Share and sign-in tasks treat only state "0" as not done; any other
                        // value shows the done text in the grey colour.
                        if (mTaskList.get(p).get("state").equals("0")) {
                            itemViewHolder.textvState.setText("未完成");
                            itemViewHolder.textvState.setTextColor(0xffF6960D);
                        } else {
                            itemViewHolder.textvState.setText("已完成");
                            itemViewHolder.textvState.setTextColor(0xffcccccc);
                        }
                        itemViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Share.shareWechat(getContext());
                            }
                        });
                        break;
                    case "3"://分享微信朋友圈
                        //分享微信朋友圈
                        itemViewHolder.imgvTask.setBackgroundResource(R.drawable.task_wechat_moments);
                        if (mTaskList.get(p).get("state").equals("0")) {
                            itemViewHolder.textvState.setText("未完成");
                            itemViewHolder.textvState.setTextColor(0xffF6960D);
                        } else {
                            itemViewHolder.textvState.setText("已完成");
                            itemViewHolder.textvState.setTextColor(0xffcccccc);
                        }
                        itemViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Share.shareWechatMoments(getContext());
                            }
                        });
                        break;
                    case "6"://分享QQ空间
                        //分享QQ空间
                        itemViewHolder.imgvTask.setBackgroundResource(R.drawable.task_qzone);
                        if (mTaskList.get(p).get("state").equals("0")) {
                            itemViewHolder.textvState.setText("未完成");
                            itemViewHolder.textvState.setTextColor(0xffF6960D);
                        } else {
                            itemViewHolder.textvState.setText("已完成");
                            itemViewHolder.textvState.setTextColor(0xffcccccc);
                        }
                        itemViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Share.shareQZone(getContext());
                            }
                        });
                        break;
                    case "7"://分享QQ
                        //分享QQ
                        itemViewHolder.imgvTask.setBackgroundResource(R.drawable.task_qq);
                        if (mTaskList.get(p).get("state").equals("0")) {
                            itemViewHolder.textvState.setText("未完成");
                            itemViewHolder.textvState.setTextColor(0xffF6960D);
                        } else {
                            itemViewHolder.textvState.setText("已完成");
                            itemViewHolder.textvState.setTextColor(0xffcccccc);
                        }
                        itemViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Share.shareQQ(getContext());
                            }
                        });
                        break;
                    case "1"://签到
                        //签到
                        itemViewHolder.imgvTask.setBackgroundResource(R.drawable.task_sign_in);
                        if (mTaskList.get(p).get("state").equals("0")) {
                            itemViewHolder.textvState.setText("未完成");
                            itemViewHolder.textvState.setTextColor(0xffF6960D);
                        } else {
                            itemViewHolder.textvState.setText("已完成");
                            itemViewHolder.textvState.setTextColor(0xffcccccc);
                        }
                            itemViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(App.getContext(), IntegralActivity.class));
                                }
                            });
                        break;
                    case "4"://上传图片
                    case "5"://完善资料
                        // Ids 4 and 5 share the colour and click action and differ only in icon
                        // and text. Id 4 always reads as not done, while id 5 appends the raw
                        // state, so state "3" gives 已完善3.
                        if (mTaskList.get(p).get("id").equals("4")) {
                            itemViewHolder.imgvTask.setBackgroundResource(R.drawable.task_up_img);
                            itemViewHolder.textvState.setText("未完成");
                        } else {
                            itemViewHolder.textvState.setText("已完善" + mTaskList.get(p).get("state"));
                            itemViewHolder.imgvTask.setBackgroundResource(R.drawable.task_edit_data);
                        }
                        itemViewHolder.textvState.setTextColor(0xffF6960D);
                        itemViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The target screen depends on the role returned through AuthTask.
                                // The host's lock loader covers the wait, and each of onAuth,
                                // onOffline and onError hides it again.
                                new AuthTask() {
                                    @Override
                                    public void onStart() {

                                        mBaseActivity.mLoading.showLock();
                                    }

                                    @Override
                                    public void onAuth(String role, String auth, String taskReceive, String authCode) {
                                        // Role "2" opens the merchant editor; every other role
                                        // opens the salesman editor.
                                        if (role.equals("2")) {
                                            startActivity(new Intent(App.getContext(), MerchantInfoEditActivity.class));
                                        } else {
                                            startActivity(new Intent(App.getContext(), SalesmanInfoEditActivity.class));
                                        }

                                        mBaseActivity.mLoading.hide();
                                    }

                                    @Override
                                    public void onOffline() {
                                        mBaseActivity.mLoading.hide();
                                    }

                                    @Override
                                    public void onError() {
                                        mBaseActivity.mLoading.hide();
                                    }
                                }.start(getActivity());
                            }
                        });
                        break;
                    default:
                        // Unknown ids still take a position in the list, but their row is hidden.
                        itemViewHolder.llItem.setVisibility(View.GONE);
                        break;
                }
            } else if (holder instanceof TopViewHolder) {
                TopViewHolder topViewHolder = (TopViewHolder) holder;
                //图片
                topViewHolder.imgv.setImageBitmap(mImgUrl, R.drawable.loading_bg_1080, App.CacheDir, false, true, true);
                topViewHolder.imgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(App.getContext(), WebActivity.class);
                        intent.putExtra("Url", mUrl);
                        startActivity(intent);
                    }
                });
            }
        }

        public final class TopViewHolder extends RecyclerViewHolder {
            public ImageView imgv;//图片

            public TopViewHolder(View view) {
                super(view);
                imgv = (ImageView) view.findViewById(R.id.imgv);
            }
        }

        /**
         * Looks up the row's views once, so binding does not search the layout each time.
         */
        public final class ItemViewHolder extends RecyclerViewHolder {
            public TextView textvTask;//文本框 任务
            public TextView textvIntegral;//文本框 积分
            public TextView textvState;//文本框 状态
            /**
             * Fully qualified because the imported name ImageView refers to view.ImageView, which
             * the header row uses.
             */
            public android.widget.ImageView imgvTask;//图片 任务
            public android.widget.ImageView imgvTaskNew;//图片 任务新
            public android.widget.ImageView imgvRedPackets;//图片 任务红包
            public LinearLayout llItem;//布局 线性
            public LinearLayout llIntegral;//布局 线性 积分

            public ItemViewHolder(View view) {
                super(view);
                textvTask = (TextView) view.findViewById(R.id.textv_task);
                textvIntegral = (TextView) view.findViewById(R.id.textv_integral);
                textvState = (TextView) view.findViewById(R.id.textv_state);
                llItem = (LinearLayout) view.findViewById(R.id.ll_item);
                llIntegral = (LinearLayout) view.findViewById(R.id.ll_integral);
                imgvTask = (android.widget.ImageView) view.findViewById(R.id.imgv_task);
                imgvTaskNew = (android.widget.ImageView) view.findViewById(R.id.imgv_task_new);
                imgvRedPackets = (android.widget.ImageView) view.findViewById(R.id.imgv_task_red_envelope);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //收到刷新广播后刷新任务列表
        mRefreshBroadcast = new Broadcast(getActivity(), new String[]{"RefreshTask"});
        // A RefreshTask broadcast reloads the list. That reload uses mLoading and rv, which
        // initView must have set by then.
        mRefreshBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object obj) {
                taskListTask();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Closing the receiver and stopping the timer ensure no reload or request is started for
        // this destroyed fragment. The timer exists only once a load has begun, hence its null
        // check.
        if (mRefreshBroadcast != null) {
            mRefreshBroadcast.close();
        }
        if (mLoadTimerTask != null) mLoadTimerTask.stop();
        super.onDestroy();
    }

    @Override
    public int getResource() {
        return R.layout.fragment_task;
    }

    @Override
    public void onClick(View v) {
    }

    //任务列表Task
    public final void taskListTask() {
        // Shows the loading state before the request. Success hides it, and a bad code, a parse
        // failure or a network error switches it to the error view.
        mLoading.showLoad();

        final HttpTask httpTask = new HttpTask(getActivity()) {
            @Override
            public void onSucceed(Object result) {
                // 隐藏载入界面
                mLoading.hide();

                try {
                    // The body goes through StringUtil.unicode2string before parsing. The code is
                    // compared as trimmed text, so both the number 200 and the string "200" pass.
                    JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("任务列表 信息：" + jsonObject.toString());

                    if (jsonObject.get("code").toString().trim().equals("200")) {
                        // Banner fields are stored before the task list is parsed. A missing field
                        // anywhere in the reply throws into the catch, which shows the error view
                        // and leaves the current adapter in place.
                        mUrl = jsonObject.getJSONObject("result").getJSONObject("adlist").getString("url");
                        mImgUrl = jsonObject.getJSONObject("result").getJSONObject("adlist").getString("img");

                        // A fresh list is built and then installed with a new Adapter, rather than
                        // by notifying the old one.
                        mTaskList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("tasklist");
                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            // Server names are mapped to the short keys the Adapter reads, for
                            // example t_points to integral and hb_status to red_envelope.
                            hashMap.put("id", jsonArray.getJSONObject(i).getString("t_id"));
                            hashMap.put("title", jsonArray.getJSONObject(i).getString("t_title"));
                            hashMap.put("integral", jsonArray.getJSONObject(i).getString("t_points"));
                            hashMap.put("red_envelope", jsonArray.getJSONObject(i).getString("hb_status"));
                            hashMap.put("new", jsonArray.getJSONObject(i).getString("new"));
                            hashMap.put("state", jsonArray.getJSONObject(i).getString("state"));
                            hashMap.put("url", jsonArray.getJSONObject(i).getString("url"));
                            mTaskList.add(hashMap);
                        }

                        rv.setAdapter(new Adapter());
                    } else {
                        //失败
                        mLoading.showError();
                        // For any other code, the server's msg is shown as a toast over the error
                        // view.
                        Toast.show(App.getContext(), jsonObject.get("msg").toString());
                    }
                } catch (Exception e) {
                    mLoading.showError();
                    e.printStackTrace();
                }
            }

            // Network failures show the error view and pass the type on to the host BaseActivity's
            // onError.
            @Override
            public void onError(int type) {
                // 显示错误界面
                mLoading.showError();

                ((BaseActivity) getActivity()).onError(type);
            }
        };

        // The previous timer is stopped before it is replaced, so repeated refreshes do not leave
        // an older request timer running.
        if (mLoadTimerTask != null) mLoadTimerTask.stop();
        mLoadTimerTask = new TimerTask(1000, 1) {
            @Override
            public void onTime() {
                //上传信息
                JSONObject obj = new JSONObject();
                // Posts an empty JSON object, passed through App.parameterInfo, to API.TaskList as
                // UTF-8. The reply lands in httpTask's onSucceed or onError.
                httpTask.toString(API.TaskList, App.parameterInfo(obj), null, "POST", "UTF-8", 0);
            }
        };
    }

    @Override
    public void initView(View view) {
        //数据
        rv = (RecyclerView) view.findViewById(R.id.rv);
        //加载
        mLoading = new Loading(getActivity(), view.findViewById(R.id.fl_loading)) {
            @Override
            public void onLoad() {
                // The Loading view's reload hook runs the same request again.
                taskListTask();
            }
        };
    }

    @Override
    public void initData() {
        // Cached for the AuthTask callbacks in the adapter, which need the host's mLoading.
        mBaseActivity = (BaseActivity) getActivity();

        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setHasFixedSize(true);
        // Sets a bottom padding of minus half a dp in pixels, truncated toward zero: if
        // dip2px(1.0F) returns 3, this gives 1.5, and the padding becomes -1.
        rv.setPadding(0, 0, 0, -(int) (0.5 * App.DensityUtil.dip2px(1.0F)));

        // First load; it needs rv and mLoading from initView.
        taskListTask();
    }

    @Override
    public void onClick(View v, String tag) {

    }
}
