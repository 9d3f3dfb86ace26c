/*
 * Shows a paged list of client records fetched from API.CusList and lets the user attach one to
 * the order whose id came in the "OrderID" extra. Each fetch pre-increments mNowPage, merges the
 * results into the ordered set mSet, and copies mSet into the array mMap that the RecyclerView
 * callbacks read by position. Pull-to-refresh and initData restart at page 1, and scrolling near
 * the end requests the next page; the flags isLoadData and isLoading block duplicate fetches and
 * drive the spinner row. Tapping a row posts the order id and client id to API.ChangeState, and on
 * success an "OrderIsOK" broadcast is sent and the page closes.
 */
package com.zendarix.yewuzhizhu.android.ui.clientFile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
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

import root.Broadcast;
import root.task.HttpTask;
import root.view.RecyclerView;
import root.view.SwipeRefreshView;

import util.StringUtil;

import view.FrameView;

public class SelectClientFileActicity extends BaseActivity {
    private RecyclerView rv; // 列表
    private SwipeRefreshView srv; // 下拉、上拉刷新
    /**
     * The adapter's item count and every row read this array, so it must be rebuilt from mSet
     * after each change to mSet; null means zero rows.
     */
    private HashMap<String, String>[] mMap; // 展示用数据集合数组
    private View v_back, vSumbit; // 回退、提交按钮
    private TextView textv_new_client; // 新建客户资料
    /**
     * mNowPage holds the last page requested rather than the last page loaded: the fetch
     * increments it before sending and the error path decrements it back. Starting at 1 total and
     * 0 current lets the first scroll check pass.
     */
    private int mTotalPage = 1, mNowPage = 0; // 总页数、当前页
    private boolean isLoading = false; // 加载中布局开关
    /**
     * Set while a scroll-triggered page fetch is running so further scroll events start no second
     * fetch; both list callbacks and changeStateTask clear it.
     */
    private boolean isLoadData = false; // 获取数据开关
    private Broadcast mBroadcastRefresh; // 广播，订单完成时关闭页面
    private SwipeRefreshUtil mSwipeRefreshUtil; // 下拉、上拉刷新
    /**
     * HashMap equality compares contents, so a record whose four fields equal an earlier one is
     * kept once, while insertion order keeps the server's order across pages.
     */
    private LinkedHashSet<HashMap<String, String>> mSet; // 展示用集合，用于去重并保留顺序
    private HttpTask mHttpTask; // 全局请求
    /**
     * Request code for the edit screen; onActivityResult acts only on results carrying it.
     */
    private int AddClientFileCode = 1989;  //新建修改回调code;
    /**
     * Sent as "id" to API.ChangeState; stays empty if the activity was started without an
     * "OrderID" extra.
     */
    private String orderId="";

    @Override
    public String getBaseAction() {
        return "SelectClientFileActicity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action) {
        // Any sender of "OrderIsOK", including changeStateTask here, makes this page finish.
        mBroadcastRefresh = new Broadcast(SelectClientFileActicity.this, new String("OrderIsOK"));
        mBroadcastRefresh.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object object) {
                finish();
            }
        });
        setContentView(R.layout.activity_select_client_info);
    }

    @Override
    public void onDestroy(String action) {
        // Releases the receiver registered in onCreate.
        if(mBroadcastRefresh != null) {
            mBroadcastRefresh.close();
        }
    }

    @Override
    public void onClick(View view, String action) {
        if(view==v_back){
            finish();
        }else if(view==textv_new_client){
            startActivity(new Intent(this, SeeClientFileInfoActivity.class).putExtra("OrderID", orderId));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit icon starts SeeClientFileInfoActivity for a result with this code; the
        // new-client link uses startActivity and never returns here.
        if (requestCode == AddClientFileCode && resultCode == RESULT_OK) {//新建客户回调
            if(data != null){
                String id = data.getExtras().getString("id");
                String name = data.getExtras().getString("name");
                String companyName = data.getExtras().getString("companyName");
                String phone = data.getExtras().getString("phone");


                //直接UI修改
                int ii=0;
                // Editing a map changes its hashCode while it sits in mSet, so every map is moved
                // into a fresh LinkedHashSet that files it under its current hash; order is kept,
                // and an edited record that now equals another is dropped as a duplicate.
                LinkedHashSet<HashMap<String, String>> mSetEdit = new LinkedHashSet<HashMap<String, String>>();
                for (HashMap<String, String> object : mSet) {
                    HashMap<String, String> mMap = object;
                    if(mMap.get("id").equals(id)){
                        mMap.put("name", name);
                        mMap.put("companyName", companyName);
                        mMap.put("phone", phone);
                    }
                    mSetEdit.add(mMap);
                }
                //局部变量集合中的客户数据
                mSet = mSetEdit;
                // Rows read mMap, not mSet, so the array is rebuilt; three records, for example,
                // fill indices 0 to 2.
                mMap = new HashMap[mSet.size()];
                //遍历集合
                for (HashMap<String, String> object : mSet) {
                    mMap[ii] = object;
                    ii++;
                }
                // ii counts the copied records, so an empty list skips the adapter notification.
                if (ii != 0) {
                    // 更新布局
                    rv.getAdapter().notifyDataSetChanged();
                }
            }else{
                // Without returned data the whole list is reloaded from page 1.
                initData();
            }
        }
    }

    @Override
    public void initView() {
        if(getIntent().hasExtra("OrderID")){
            orderId = getIntent().getExtras().getString("OrderID");
        }
        // 自定义顶部标题
        setTopTitle("选择客户资料");
        // 获取返回布局对象
        v_back = getTopBackView();
        // 添加返回布局事件
        v_back.setOnClickListener(this);
        textv_new_client=(TextView)findViewById(R.id.textv_new_client);
        textv_new_client.setOnClickListener(this);
        srv = (SwipeRefreshView) findViewById(R.id.srv);
        rv = (RecyclerView) findViewById(R.id.rv);
        // Returning false hides the keyboard on any touch but leaves the event for scrolling and
        // row clicks.
        rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 收起软键盘
                hideKeyBoard();
                return false;
            }
        });
        mSwipeRefreshUtil = new SwipeRefreshUtil(SelectClientFileActicity.this, srv, rv, true) {
            @Override
            public void onRefresh() {
                // Stops an in-flight page fetch and clears the spinner row, then resets to page 0
                // so the next request asks for page 1 and replaces mSet.
                if(mHttpTask != null) {
                    mHttpTask.stop();
                    setLoading(false);
                }
                mNowPage = 0;
                getClientInfoTask();
            }
        };
        mSwipeRefreshUtil.setColor(0xFFFFFFFF);// 线色
        rv.setLinearLayout(); // 设置线性布局，默认为线性布局
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(int state) {

            }
            // Loads the next page when the last visible position is within 7 of visibleItemCount,
            // no fetch is running, and the server's page total exceeds the last page requested.
            @Override
            public void onScroll(int firstVisibleItemPosition, int lastVisibleItemPosition, int visibleItemCount) {
                // 判断为当前列表底部进行下一页加载
                if (lastVisibleItemPosition >= visibleItemCount - 7) {
                    // 判断当前页数是否小于总页数，小于才可加载
                    if (mTotalPage > mNowPage && !isLoadData) {
                        // 标记正在获取数据
                        isLoadData = true;
                        // 添加加载中布局
                        setLoading(true);
                        // Requests page mNowPage + 1; after page 2 of 5 has loaded, mNowPage is 2
                        // and page 3 is sent.
                        getClientInfoTask();
                    }
                }
            }

        });
        // 设置数量（adapter对应的总数量）
        rv.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                return mMap != null ? mMap.length : 0;
            }
        });
        rv.setGetView(new RecyclerView.GetView() {

            // Each call inflates a fresh row into fl_root and binds it from mMap[position]; only
            // the last row shows the loading animation (position 19 of 20 rows), and only while
            // isLoading is true.
            @Override
            public void getView(Context context, FrameLayout fl_root, final int position) {
                // 填充布局
                View v_root = View.inflate(context, R.layout.item_select_client_info, null);
                // 填充到父级布局
                fl_root.addView(v_root);
                // 事件处理（注意item也需要设置可点击才可执行点击事件，否则意味着点击后向上传递，也可以直接在根布局处直接填写点击执行）
                v_root.setOnClickListener(new View.OnClickListener() {
                    // Tapping a row assigns that client to the order through changeStateTask.
                    @Override
                    public void onClick(View view) {
                        // 确认完成
                        changeStateTask(orderId,mMap[position].get("id"));
                    }
                });
                // 绑定控件
                final TextView
                        textv_clientName = (TextView) v_root.findViewById(R.id.textv_clientName),
                        textv_clientCompany = (TextView) v_root.findViewById(R.id.textv_clientCompany),
                        textv_clientPhone = (TextView) v_root.findViewById(R.id.textv_clientPhone);
                final ImageView imgv_edit=(ImageView) v_root.findViewById(R.id.imgv_edit);
                imgv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The edit screen receives the client id under "Id" and returns edited
                        // fields to onActivityResult under AddClientFileCode.
                        startActivityForResult(new Intent(App.getContext(), SeeClientFileInfoActivity.class).putExtra("Id", mMap[position].get("id")), AddClientFileCode);
                    }
                });
                // 加载中布局
                RelativeLayout rlLoading = (RelativeLayout) v_root.findViewById(R.id.rl_loading);
                // 加载动画
                FrameView fvLoading = (FrameView) v_root.findViewById(R.id.fv_loading);

                // 赋值
                textv_clientName.setText(mMap[position].get("name"));
                textv_clientCompany.setText(mMap[position].get("companyName"));
                textv_clientPhone.setText(mMap[position].get("phone"));
                // 判断是否为最后一项
                if (position + 1 == mMap.length) {
                    // 判断是否正在获取数据
                    if (isLoading) {
                        // 播放
                        fvLoading.play(App.LoadingImgId, 0);
                        // 显示加载中布局
                        rlLoading.setVisibility(View.VISIBLE);
                    }
                } else {
                    // 隐藏加载中布局
                    rlLoading.setVisibility(View.GONE);
                }
            }
        });

        // 加载框
        mLoading = new Loading(this) {
            // Reloads from page 1 whenever the Loading view triggers a load.
            @Override
            public void onLoad() {
                // 获取数据
                initData();
            }
        };
        // 设置加载框的间距
        mLoading.setPadding(App.DensityUtil.dip2px(48), App.DensityUtil.dip2px(48));
    }

    /**
     * Resets to page 0 so getClientInfoTask asks for page 1, which starts a fresh mSet.
     */
    @Override
    public void initData() {
        // 加载中
        mLoading.showLoad();
        // 归0
        mNowPage = 0;
        // 数据获取，让adapter不为空
        getClientInfoTask();
    }

    // 当前动画执行状态
    private void setLoading(boolean is) {
        // 获取数据判断
        isLoading = is;
        // 更新布局
        rv.getAdapter().notifyDataSetChanged();
    }

    //获取选择客户资料列表
    private void getClientInfoTask() {
        // Only one list request is kept at a time; a new request stops the previous one.
        if(mHttpTask != null) {
            mHttpTask.stop();
        }
        mHttpTask = new HttpTask(SelectClientFileActicity.this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(final Object object) {
                // 加载中View隐藏
                mLoading.hide();
                try {
                    // The reply text passes through StringUtil.unicode2string before parsing; any
                    // parse failure or missing key lands in the catch and shows the error view.
                    JSONObject data = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("客户列表：" + data.toString());

                    // 判断条件
                    if (data.get("code").toString().trim().equals("200")) {
                        //局部变量集合
                        if (mNowPage == 1) {
                            // mNowPage already holds the incremented value here, so 1 means the
                            // first page: old records are discarded, while later pages append.
                            mSet = new LinkedHashSet<HashMap<String, String>>();
                        }
                        // 获取数组
                        JSONArray item = data.getJSONObject("result").getJSONArray("data");
                        // Server fields c_id, c_comname, c_uname and c_phone become the keys id,
                        // companyName, name and phone that the rows and onActivityResult read.
                        int i, length = item.length();
                        //ListView数组字段
                        String jsonKey = "";
                        // 自身结构（obj：{key1: value, key2: value}）
                        for (i = 0; i < length; i++) {
                            // 新建临时列表
                            HashMap<String, String> map = new HashMap<String, String>();
                            // 遍历获取数组中的每个对象放入map中
                            jsonKey = "id";
                            map.put(jsonKey, item.getJSONObject(i).getString("c_id"));
                            jsonKey = "companyName";
                            map.put(jsonKey, item.getJSONObject(i).getString("c_comname"));
                            jsonKey = "name";
                            map.put(jsonKey, item.getJSONObject(i).getString("c_uname"));
                            jsonKey = "phone";
                            map.put(jsonKey, item.getJSONObject(i).getString("c_phone"));
                            //局部变量集合中的数据
                            mSet.add(map);

                        }
                        // After the merge the array is rebuilt, and the counters are taken from
                        // the server's totalPage and p, so mNowPage follows the page actually
                        // returned.
                        mMap = new HashMap[mSet.size()];
                        int ijk = 0;
                        //遍历集合
                        for (HashMap<String, String> object11 : mSet) {
                            mMap[ijk] = object11;
                            ijk++;
                        }
                        // 总页数
                        mTotalPage = data.getJSONObject("result").getInt("totalPage");
                        // 当前页数
                        mNowPage = data.getJSONObject("result").getInt("p");
                        // 判断是否第一次进行
                        if (rv.getAdapter() == null) {
                            // 给列表添加适配器（adapter）
                            rv.setAdapter();
                        } else {
                            // 更新布局
                            setLoading(false);
                        }
                    } else {
                        // A non-200 reply on the first page shows the empty view; on later pages
                        // the loaded rows stay.
                        if (mNowPage == 1) {
                            mLoading.showEmpty(false);
                        }
                        // 隐藏加载中布局
                        if (isLoading) {
                            setLoading(false);
                        }
                    }
                } catch (Exception e) {

                    // 加载错误布局
                    mLoading.showError();
                    e.printStackTrace();
                }
                // 获取数据判断
                isLoadData = false;

                // 已获取到数据
                mSwipeRefreshUtil.recycle();
            }

            @Override
            public void onError(int id) {
                // Only a first-page failure shows the error view. The decrement below undoes the
                // pre-increment: a failed page 3 leaves mNowPage at 2, so the next scroll asks for
                // page 3 again.
                if (mNowPage <= 1) {
                    // 加载错误布局
                    mLoading.showError();
                }
                SelectClientFileActicity.this.onError(id);
                // 隐藏加载中布局
                if (isLoading) {
                    setLoading(false);
                }
                // 页数回弹
                mNowPage--;
                // 获取数据判断
                isLoadData = false;
                // 已获取到数据
                mSwipeRefreshUtil.recycle();
            }
        });
        // The pre-increment picks the page to fetch, and App.parameterInfo receives that page
        // number with an empty JSON object.
        mHttpTask.toString(API.CusList, App.parameterInfo(new JSONObject(), ++mNowPage), "POST", "UTF-8");
    }


    //确认完成访问的接口
    private void changeStateTask(String id, String ids) {
        // A stopped list fetch has already advanced mNowPage, so when a page fetch was running the
        // counter moves back and the flags clear, letting a later scroll request the same page.
        if(mHttpTask != null) {
            mHttpTask.stop();
            if (isLoadData) {
                mNowPage--;
                isLoadData = false;
                setLoading(false);
            }
        }
        // 准备
        final HttpTask httpTask = new HttpTask(SelectClientFileActicity.this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(final Object object) {
                // 加载中View隐藏
                mLoading.hide();
                try {
                    // On "200", an "OrderIsOK" broadcast goes to every page listening for it, then
                    // this one finishes; any other code only shows the server's msg.
                    JSONObject data = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("确认完成：" + data.toString());

                    // 根据后台code判断是否成功
                    if (data.get("code").toString().trim().equals("200")) {
                        // 发送订单完成广播
                        new Broadcast(SelectClientFileActicity.this, "OrderIsOK").send(
                                App.BroadcastKey,
                                null);
                        // 提示
                        Toast.show(App.getContext(), data.get("msg").toString());
                        // 退出
                        finish();
                    } else {
                        // 提示
                        Toast.show(App.getContext(), data.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int id) {
                // 加载中View隐藏
                mLoading.hide();
                // 请求错误
                SelectClientFileActicity.this.onError(id);
            }

        });

        // 参数
        final JSONObject params = new JSONObject();
        try {
            // "id" carries the order id and "ids" the chosen client id.
            params.put("id", id);
            params.put("ids", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is sent only from onLine; onOffline and onError just remove the lock view
        // shown in onStart.
        new OnLineTask() {
            @Override
            public void onStart() {
                // 加载中
                mLoading.showLock();
            }

            @Override
            public void onOffline() {
                mLoading.hide();
            }

            @Override
            public void onError() {
                mLoading.hide();
            }

            @Override
            public void onLine() {
                httpTask.toString(API.ChangeState, App.
                        parameterInfo(params),
                        "POST", "UTF-8");
            }

        }.start(SelectClientFileActicity.this);


    }

}
