/*
 * Shows one paged list of business posts, orders or merchant posts, chosen by the public flags and
 * filter fields a host sets before the list is used. initData resets paging. getListTask posts the
 * filters and a page number to one endpoint, parses the reply into row maps kept in mSet and
 * copied into the array mMap, and notifies the list, whose getView callback binds each row.
 * Scrolling near the end, pull-to-refresh, the registered broadcasts and successful deletes all
 * lead back into getListTask or initData. Row buttons open dialogs whose confirmations run network
 * tasks behind an online check and the host's locking loading overlay.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.RecordInfo;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.WebActivity;
import com.zendarix.yewuzhizhu.android.ui.clientFile.SelectClientFileActicity;
import com.zendarix.yewuzhizhu.android.ui.order.OrderComplainActivity;
import com.zendarix.yewuzhizhu.android.ui.order.OrderInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.wallet.PayActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.DialogPwd;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;
import com.zendarix.yewuzhizhu.android.util.Toast;
import com.zendarix.yewuzhizhu.android.view.RecyclerView;

import java.util.ArrayList;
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
import root.view.RoundRectView;
import root.view.SwipeRefreshView;

import task.TimerTask;

import util.StringUtil;
import util.TouchListenerUtil;

import view.ViewPager;

// 业务列表
public class BusinessListFragment extends Fragment {

    /**
     * Host activity, cast once in onCreate. Its shared dialog, password dialog, loading overlay
     * and onError handler are used by every row action and request below, so this fragment only
     * works inside a BaseActivity.
     */
    private BaseActivity mBaseActivity; // 基础活动
    /**
     * Listens for the six names registered in onCreate and reloads the list from page 1 when any
     * of them arrives. It is closed in onDestroy.
     */
    private Broadcast mBroadcastRefresh; // 广播刷新
    /**
     * The one list request kept by the fragment. getListTask stops the previous task before
     * replacing it, so a pull-to-refresh and a scroll load do not both stay active in this field.
     */
    private HttpTask mHttpTask; // 请求任务
    /**
     * Fragment-level overlay over fl_loading for first load, empty and error states. Its onLoad
     * retry calls initData, so a retry restarts from page 1.
     */
    private Loading mLoading; // 载入
    /**
     * Auto-advance timer for the banner. bannerStart replaces it, and bannerStop halts it while a
     * finger is on the pager.
     */
    private TimerTask mBannerTask;

    private SwipeRefreshView srv; // 刷新
    /**
     * Public so hosts can reach the list directly. Its item count and row views come only from the
     * callbacks installed in initView.
     */
    public RecyclerView rv; // 回收列表
    private FrameLayout fl_loading; // 载入
    /**
     * Banner pager, placed inside rl_top. rl_top is attached as the list's top view only while ads
     * exist.
     */
    private ViewPager vpBanner;
    /**
     * Holds one dot view per ad. initVpBanner rebuilds it each time the banner is rebuilt.
     */
    private RelativeLayout rlBannerPage;
    private RelativeLayout rl_top;
    /**
     * Pull-to-refresh helper. Its onRefresh resets to page 0 and reloads. recycle() is called when
     * a list request ends, whether it succeeded or failed.
     */
    private SwipeRefreshUtil mSwipeRefreshUtil; // 刷新
    /**
     * Told about selection changes in choice mode and about the selection reset when page 1
     * arrives.
     */
    private OnChoiceListener mOnChoiceListener;
    /**
     * Told whether a list load produced rows.
     */
    private OnLoadListener mOnLoadListener;
    /**
     * Told after a delete so the host can update counts or other views.
     */
    private OnDeleteListener mOnDeleteListener;
    /**
     * Rows collected across pages, in arrival order. HashMap equality compares content, so a row
     * whose keys and values exactly match a stored row is not added a second time. The set is
     * replaced only when a page-1 reply arrives.
     */
    public LinkedHashSet<HashMap<String, String>> mSet;
    /**
     * Banner entries, each holding only "url" and "img". Filled from a reply whose result has
     * ad_state "1", otherwise null.
     */
    ArrayList<HashMap<String, String>> mAdList;
    /**
     * Array copy of mSet that the adapter reads by position. It is rebuilt after every page, in
     * initChoice and after a followed post is removed, so any change to mSet must be followed by
     * rebuilding this array.
     */
    public HashMap<String, String>[] mMap;

    /**
     * Sent in every list request under both "id" and "tid".
     */
    public String mId = "";
    /**
     * Search keyword, sent as "keys".
     */
    public String mKey = "";
    /**
     * Sent as "tags" in every list request.
     */
    public String mTag = "";

    /**
     * The three whole-region defaults are turned into empty strings in getListTask. A request
     * therefore filters only by a region level that holds another value.
     */
    public String mProvince = "全国"; // 地区（省）
    public String mCity = "全省"; // 地区（市）
    public String mDistrict = "全区"; // 地区（区）

    /**
     * Only the id is sent, as "cid". The name field is not read anywhere in this class.
     */
    public String mIndustryId = "0"; // 行业
    public String mIndustryName = "不限行业";

    /**
     * Sent as "type" in ordinary lists. In my-business lists mMyBusinessType takes that slot
     * instead.
     */
    public String mBusinessTypeId = "0"; // 类型
    public String mBusinessTypeName = "不限类型";

    /**
     * Sent as "filter" exactly as stored, so the label text itself is the value the server
     * receives.
     */
    public String mFiltrateName = "最新发布"; // 筛选

    /**
     * Sent as "infotype" with every list request.
     */
    public String mTypeId = "1"; // 接单类型

    /**
     * In my-business lists, picks the order endpoint (SjOrder, Order, TeamOrder), how order rows
     * are parsed, which tag icon a row shows and the wording for cancelled orders.
     */
    public String mMyBusinessMode = "0"; // 0 商家端，1 用户端，2 团队接单
    public String mMyBusinessType = "0"; // 我的业务状态
    /**
     * Server-reported page count. Scroll loading continues only while it is greater than mNowPage.
     */
    public int mTotalPage = 1; // 共计页
    /**
     * Last page applied. getListTask pre-increments it into the request, and a successful reply
     * overwrites it with the server's "p". Failures step it back.
     */
    public int mNowPage = 0; // 当前页
    /**
     * Number of selected rows in choice mode. It is reset by initChoice and by a page-1 reply.
     */
    public int mChoiceSize = 0; // 选择大小
    /**
     * List-kind flags. getListTask tests isSucceed, isRelease, isFavorite, isFollow, isReleaseRed
     * and isMyBusiness in that order, and the first true one picks the endpoint. With none set,
     * the general business list is used. isRecord skips requests entirely.
     */
    public boolean isSucceed = false; // 是否交易成功列表
    public boolean isRelease = false; // 是否我发布的
    public boolean isFavorite = false; // 是否我的收藏
    public boolean isFollow = false; // 是否我关注的商家
    public boolean isReleaseRed = false; // 是否商家信息列表
    public boolean isRecord = false; // 是否浏览记录
    public boolean isMyBusiness = false; // 是否我的业务
    /**
     * When true, tapping a business row toggles its "isChoice" value instead of opening details.
     * initChoice sets it.
     */
    public boolean isChoice = false; // 选择
    /**
     * Single-selection mode. Selecting a row first clears all others through initChoice, and the
     * previously tapped row is animated back.
     */
    public boolean isRadio = true; // 单选
    /**
     * True while a row padding animation runs. Taps in choice mode are ignored during that time.
     */
    public boolean isAnimator = false; // 是否动画
    /**
     * Controls the spinner footer on the last row. It is changed only through setLoading, which
     * also notifies the adapter.
     */
    private boolean isLoading = false; // 是否载入
    /**
     * True from the start of a list request until its success or error callback. It stops
     * scrolling from starting a second page load meanwhile.
     */
    private boolean isLoadData = false; // 正在加载数据
    /**
     * Row view tapped last in choice mode, so radio mode can slide it back to the unselected
     * padding on the next tap.
     */
    private LinearLayout ll_item;

    /**
     * 获取 资源(重写)
     */
    @Override
    public int getResource() {
        return R.layout.fragment_business_list;
    }

    /**
     * 创建(重写)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host extends BaseActivity. The broadcast below reloads the list for
        // any of the six registered names under App.BroadcastKey.
        mBaseActivity = (BaseActivity) getActivity(); // 基础活动
        // 刷新广播
        mBroadcastRefresh = new Broadcast(mBaseActivity, new String[]{
                "Login", "AddBlackList",
                "Out", "ReleaseBusiness",
                "Pay", "OrderIsOK"});
        // 刷新广播接收
        mBroadcastRefresh.setReceiverListener(App.BroadcastKey,
                new Broadcast.ReceiverListener() {

                    @Override
                    public void onReceiver(Intent intent, Object bundle) {
                        // Any matching broadcast restarts from page 1 through initData. The
                        // accumulated rows are dropped when that reply arrives.
                        initData(); // 数据初始化
                    }
                });
    }

    /**
     * 销毁(重写)
     */
    @Override
    public void onDestroy() {
        // Closes the receiver before the fragment goes away, so broadcasts no longer call initData
        // on it.
        if (mBroadcastRefresh != null) {
            mBroadcastRefresh.close();
        }
        super.onDestroy();
    }

    /**
     * 界面初始化(重写)
     */
    @SuppressWarnings("ResourceType")
    @Override
    public void initView(View view) {
        // The views are looked up first because the refresh, scroll, count and bind callbacks
        // below all use them.
        srv = (SwipeRefreshView) view.findViewById(R.id.srv); // 刷新
        rv = (RecyclerView) view.findViewById(R.id.rv); // 回收列表
        fl_loading = (FrameLayout) view.findViewById(R.id.fl_loading); // 载入
        rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
        vpBanner = (ViewPager) view.findViewById(R.id.vp_banner);
        rlBannerPage = (RelativeLayout) view.findViewById(R.id.rl_banner_page);
        // 刷新工具
        mSwipeRefreshUtil = new SwipeRefreshUtil(getContext(), srv, rv, false) {

            @Override
            public void onRefresh() {
                // Pull-to-refresh sets page 0, so getListTask requests page 1 and the page-1
                // branch of the reply replaces mSet.
                mNowPage = 0; // 当前页为0
                getListTask(); // 获取列表任务
            }
        };
        // Record lists are never fetched from the server, so their refresher gets a swipe height
        // of zero.
        if (isRecord) {
            srv.setSwipeHeight(0);
        }
        // 设置线性布局
        rv.setLinearLayout();
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(int newState) {

            }

            @Override
            public void onScroll(int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // 滚动实现加载更多
                if (!isRecord) {
                    // Starts the next page once the visible row count comes within 7 of the total.
                    // For example, with 20 rows it fires when 13 or more are visible, but only
                    // while another page exists and no request is running. isLoadData is set
                    // inside getListTask, so repeated scroll events do not queue duplicates.
                    if (visibleItemCount >= totalItemCount - 7  // 接近列表末尾
                            && mTotalPage > mNowPage && !isLoadData) { // 还有下一页并且
                        // 不是加载数据
                        setLoading(true); // 设置载入
                        // The footer spinner is turned on before the request goes out, and both
                        // reply paths turn it off.
                        getListTask(); // 获取列表任务
                    }
                }
            }
        });
        // 回收列表设置获取项目共计(重写)
        rv.setGetItemCount(new RecyclerView.GetItemCount() {

            @Override
            public int getItemCount() {
                // Reports zero rows until the first reply fills mMap.
                return mMap != null ? mMap.length : 0;
            }
        });
        // 回收列表设置获取视图(重写)
        rv.setGetView(new RecyclerView.GetView() {

            @Override
            public void getView(final Context context, FrameLayout fl_root,
                                final int position) {
                // With no data the frame is emptied and its tag cleared, so a later bind inflates
                // a fresh row view.
                if (mMap == null) {
                    fl_root.removeAllViews();
                    fl_root.setTag(null);
                } else {
                    final ItemBusiness itemBusiness;
                    // Each frame inflates item_business once and keeps its ItemBusiness holder in
                    // the tag, so reused frames skip inflation and view lookups. Because frames
                    // are reused, every visibility, text, padding and listener below has to be set
                    // on each bind, or a previous row's state stays visible.
                    if (fl_root.getTag() == null) {
                        View v_root = View.inflate(context,
                                R.layout.item_business, null);
                        itemBusiness = new ItemBusiness(v_root);
                        fl_root.addView(v_root);
                        fl_root.setTag(itemBusiness);
                    } else {
                        itemBusiness = (ItemBusiness) fl_root.getTag();
                    }

                    // Order rows show the top bar with portrait, name and state, plus call and
                    // chat buttons. They hide the area, time, recommend, apply and deposit views
                    // used by business rows.
                    if (isMyBusiness) {
                        itemBusiness.ll_top.setVisibility(View.VISIBLE);
                        itemBusiness.textv_call.setVisibility(View.VISIBLE);
                        itemBusiness.textv_conversation
                                .setVisibility(View.VISIBLE);

                        itemBusiness.textv_area.setVisibility(View.GONE);
                        itemBusiness.textv_time.setVisibility(View.GONE);
                        itemBusiness.imgv_recommend.setVisibility(View.GONE);
                        itemBusiness.textv_apply.setVisibility(View.GONE);
                        itemBusiness.textv_deposit.setVisibility(View.GONE);

                        itemBusiness.textv_name
                                .setText(mMap[position].get("businessName"));
                        // Group orders (isGroup "1") show the team name, other orders show the
                        // member's real name.
                        itemBusiness.textv_top_name
                                .setText(mMap[position].get("isGroup")
                                        .equals("1") ? mMap[position]
                                        .get("groupName") : mMap[position]
                                        .get("uName"));
                        itemBusiness.textv_introduce.setText(mMap[position]
                                .get("businessIntroduce"));
                        itemBusiness.textv_money.setText("每单佣金："
                                + mMap[position].get("money") + "元");

                        // Stops any download still running for the row this frame showed before.
                        // It then shows the round default portrait at 40dp and starts a cached
                        // download of the row's uImg, so a slow old image cannot land on the new
                        // row.
                        itemBusiness.imgv_top_portrait.stopLoad();
                        itemBusiness.imgv_top_portrait
                                .setImageBitmap(Bitmap.getRoundBitmap(Bitmap
                                        .drawableToBitmap(context,
                                                R.drawable.portrait),
                                        App.DensityUtil.dip2px(40)));
                        itemBusiness.imgv_top_portrait
                                .setCacheDir(App.CacheDir);
                        itemBusiness.imgv_top_portrait.setCache(true);
                        itemBusiness.imgv_top_portrait
                                .setDiameter(App.DensityUtil.dip2px(40));
                        itemBusiness.imgv_top_portrait.setUrl(mMap[position]
                                .get("uImg"));
                        itemBusiness.imgv_top_portrait.download();
                        // Merchant mode tags the other party as team or personal according to
                        // isGroup. User and team modes always show the merchant tag.
                        if (mMyBusinessMode.equals("0")) {
                            if (mMap[position].get("isGroup").equals("1")) {
                                itemBusiness.imgv_top_personal_auth
                                        .setImageResource(R.drawable.tag_group);
                            } else {
                                itemBusiness.imgv_top_personal_auth
                                        .setImageResource(R.drawable.tag_personal);
                            }
                        } else {
                            itemBusiness.imgv_top_personal_auth
                                    .setImageResource(R.drawable.tag_merchant);
                        }
                        itemBusiness.imgv_top_portrait
                                .setOnTouchClickListener(new root.view.ImageView.OnTouchClickListener() {

                                    @Override
                                    public void onDown(
                                            ImageView imageView) {

                                    }

                                    @Override
                                    public void onClick(
                                            ImageView imageView) {
                                        // Tapping the portrait behaves like tapping the row, which
                                        // opens the order details.
                                        itemBusiness.ll_item.performClick();
                                    }
                                });
                        itemBusiness.textv_call
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Opens the dialer with the row's phone number. Any
                                        // exception from starting the activity is only printed, so
                                        // the tap then does nothing visible.
                                        try {
                                            startActivity(new Intent(
                                                    Intent.ACTION_DIAL,
                                                    Uri.parse("tel:"
                                                            + mMap[position]
                                                            .get("phone"))));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        itemBusiness.textv_conversation
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Opens a private chat through a custom-scheme VIEW URI.
                                        // The other party's uId is the target and the member name,
                                        // URL-encoded, is the title, so spaces or symbols in names
                                        // do not break the query.
                                        startActivity(new Intent(
                                                "android.intent.action.VIEW",
                                                Uri.parse("rong://com.zendarix.yewuzhizhu.android/conversation/private?targetId="
                                                        + mMap[position].get("uId")
                                                        + "&title="
                                                        + Uri.encode(mMap[position]
                                                        .get("uName")))));
                                    }
                                });
                        // textv_submit is hidden at the start of each bind and shown only for
                        // states 4, 6, 7 and 11. Those cases also set its label and click action,
                        // so a recycled row never keeps another order's button.
                        String state = "";
                        itemBusiness.textv_submit.setVisibility(View.GONE);
                        itemBusiness.ll_item.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Order details receive the order id and the current list mode.
                                OrderInfoActivity.start(context,
                                        mMap[position].get("id"), mMyBusinessMode);
                            }
                        });
                        // Turns order_state into the header label. A state not listed here leaves
                        // the label empty and the submit button hidden.
                        switch (mMap[position].get("state")) {
                            case "1":
                                state = "等待对方签订";
                                break;
                            case "2":
                            case "3":
                                state = "等待商家打款";
                                break;
                            case "4":
                                state = "待打款";
                                itemBusiness.textv_submit.setText("缴纳业务提成");
                                itemBusiness.textv_submit
                                        .setVisibility(View.VISIBLE);
                                itemBusiness.textv_submit
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // State 4 pays the commission. PayActivity receives
                                                // "1", the order id and the order_amount value
                                                // stored under proMoney.
                                                PayActivity.start(mBaseActivity,
                                                        "1",
                                                        mMap[position]
                                                                .get("id"),
                                                        mMap[position]
                                                                .get("proMoney"));
                                            }
                                        });
                                break;
                            case "6":
                                state = "进行中";
                                // Orders in progress get a confirm-completion button unless
                                // UserInfo.mAuth is "2". Confirming leads to choosing a client
                                // file, not to a direct server call.
                                if (!UserInfo.mAuth.equals("2")) {
                                    itemBusiness.textv_submit.setText("确认完成");
                                    itemBusiness.textv_submit
                                            .setVisibility(View.VISIBLE);
                                    itemBusiness.textv_submit
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialogChangeStateTask(mMap[position]
                                                            .get("id"));
                                                }
                                            });
                                } else {
                                    itemBusiness.textv_submit
                                            .setVisibility(View.GONE);
                                }
                                break;
                            case "7":
                                state = "待付款";
                                itemBusiness.textv_submit.setText("同意付款");
                                itemBusiness.textv_submit
                                        .setVisibility(View.VISIBLE);
                                itemBusiness.textv_submit
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Payment approval asks for the login password in
                                                // dialogSellerChangeStateTask before anything is
                                                // sent.
                                                dialogSellerChangeStateTask(mMap[position]
                                                        .get("id"));
                                            }
                                        });
                                break;
                            case "8":
                                state = "等待商家付款";
                                break;
                            case "9":
                                state = "交易成功";
                                break;
                            case "10":
                                state = "已申请退款";
                                break;
                            case "13":
                                state = "已退款";
                                break;
                            case "12":
                                state = "投诉中";
                                break;
                            case "16":
                                state = "投诉成功";
                                break;
                            case "15":
                                state = "投诉失败";
                                break;
                            case "17":
                                state = "交易失败";
                                break;
                            case "11":
                                state = "交易失败";
                                // State 11 offers a complaint against the merchant and passes "1"
                                // to the complaint screen along with the order id.
                                itemBusiness.textv_submit.setText("投诉商家");
                                itemBusiness.textv_submit
                                        .setVisibility(View.VISIBLE);
                                itemBusiness.textv_submit
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                OrderComplainActivity.start(context,
                                                        mMap[position]
                                                                .get("id"), "1");
                                            }
                                        });
                                break;
                            case "14":
                                state = "退款失败";
                                break;
                            case "18":
                                // A cancelled order reads as cancelled by the other party in
                                // merchant mode, and as the business being cancelled in the other
                                // modes.
                                if (mMyBusinessMode.equals("0")) {
                                    state = "对方已取消";
                                } else {
                                    state = "业务已取消";
                                }
                                break;
                            default:
                                break;
                        }
                        itemBusiness.textv_top_state.setText(state);
                    } else {
                        // Business rows show the recommend badge only when recommend is "1". Any
                        // other value hides it, which matters for recycled frames.
                        if (mMap[position].get("recommend").equals("1")) {
                            itemBusiness.imgv_recommend
                                    .setVisibility(View.VISIBLE);
                        } else {
                            itemBusiness.imgv_recommend
                                    .setVisibility(View.GONE);
                        }
                        itemBusiness.textv_name.setText(mMap[position]
                                .get("name"));
                        itemBusiness.textv_introduce.setText(mMap[position]
                                .get("introduce"));
                        itemBusiness.textv_money.setText("每单佣金："
                                + mMap[position].get("money") + "元");
                        // 还剩几单
                        itemBusiness.textv_tuoguan.setVisibility(View.VISIBLE);
                        // The state line is reset to visible and dark grey each bind because
                        // release rows below recolour and relabel it.
                        itemBusiness.textv_state.setVisibility(View.VISIBLE);
                        itemBusiness.textv_state
                                .setTextColor(0xff3e3e3e);
                        // pro_ordercout "0" shows the post as fully taken. Any other value is
                        // shown as the count left, for example "3" gives "还剩3单".
                        if (mMap[position].get("pro_ordercout").equals("0")) {
                            itemBusiness.textv_state.setText("此单已接完");
                        } else {
                            itemBusiness.textv_state.setText("还剩"
                                    + mMap[position].get("pro_ordercout") + "单");
                        }

                        // showMoney "1" shows the commission in red. Otherwise the amount is
                        // replaced by a grey notice that only the team leader can see it.
                        if (mMap[position].get("showMoney").equals("1")) {
                            itemBusiness.textv_money.setText("每单佣金："
                                    + mMap[position].get("money") + "元");
                            itemBusiness.textv_money
                                    .setTextColor(0xffef4040);
                        } else {
                            itemBusiness.textv_money.setText("每单佣金：仅队长可见");
                            itemBusiness.textv_money
                                    .setTextColor(0xff666666);
                        }
                        itemBusiness.textv_time
                                .setText(mMap[position].get("time"));
                        itemBusiness.textv_area
                                .setText(mMap[position].get("area"));
                        // type "2" marks team orders, and any other value shows the personal
                        // label.
                        if (mMap[position].get("type").equals("2")) {
                            itemBusiness.textv_apply.setText("团队接单");
                        } else {
                            itemBusiness.textv_apply.setText("个人接单");
                        }
                        // Left padding encodes selection: 5dp when the row is selected in choice
                        // mode, -17dp otherwise, which shifts the row content left. The click
                        // animation moves between these same two values, so both places must
                        // change together.
                        if (isChoice
                                && mMap[position].get("isChoice").equals("1")) {
                            itemBusiness.ll_item.setPadding(
                                    App.DensityUtil.dip2px(5), 0, 0, 0);
                        } else {
                            itemBusiness.ll_item.setPadding(
                                    -App.DensityUtil.dip2px(17), 0, 0, 0);
                        }

                        itemBusiness.ll_item
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // In choice mode a tap toggles selection. Outside it, the
                                        // row is saved to browsing history and its details are
                                        // opened.
                                        if (isChoice) {
                                            // Taps are ignored while an animation runs, so a
                                            // second tap cannot start a competing padding
                                            // animation on the same row.
                                            if (!isAnimator) {
                                                if (mMap[position].get(
                                                        "isChoice").equals("0")) {
                                                    // Radio mode clears every row first. initChoice also
                                                    // zeroes mChoiceSize, so after the increment below
                                                    // it is exactly 1.
                                                    if (isRadio) {
                                                        initChoice();
                                                    }
                                                    mMap[position].put(
                                                            "isChoice", "1");
                                                    mChoiceSize++;
                                                    if (mOnChoiceListener != null) {
                                                        mOnChoiceListener
                                                                .onChoice(
                                                                        position,
                                                                        mChoiceSize,
                                                                        true);
                                                    }
                                                } else {
                                                    // Deselecting in radio mode clears every row and
                                                    // leaves mChoiceSize at 0 from initChoice, so the
                                                    // decrement is only for multi-select. For example,
                                                    // multi-select with 3 rows chosen goes to 2 when one
                                                    // chosen row is tapped.
                                                    if (isRadio) {
                                                        initChoice();
                                                    }
                                                    mMap[position].put(
                                                            "isChoice", "0");
                                                    if (!isRadio) {
                                                        mChoiceSize--;
                                                    }
                                                    if (mOnChoiceListener != null) {
                                                        mOnChoiceListener
                                                                .onChoice(
                                                                        position,
                                                                        mChoiceSize,
                                                                        false);
                                                    }
                                                }

                                                // The target padding follows the new isChoice value:
                                                // 5dp when selected, -17dp when not.
                                                int toPadding;
                                                if (mMap[position].get(
                                                        "isChoice").equals("1")) {
                                                    toPadding = App.DensityUtil
                                                            .dip2px(5);
                                                } else {
                                                    toPadding = -App.DensityUtil
                                                            .dip2px(17);
                                                }
                                                // Animates from the current left padding to the
                                                // target over 250 ms with deceleration. The update
                                                // listener applies each animated value as left
                                                // padding, and the end listener sets the exact
                                                // target once more.
                                                ObjectAnimator animator = ObjectAnimator
                                                        .ofInt(itemBusiness.ll_item,
                                                                "setPadding",
                                                                new int[]{
                                                                        itemBusiness.ll_item
                                                                                .getPaddingLeft(),
                                                                        toPadding});
                                                animator.setDuration(250);
                                                animator.setInterpolator(new DecelerateInterpolator());
                                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                    @Override
                                                    public void onAnimationUpdate(ValueAnimator animation) {
                                                        itemBusiness.ll_item.setPadding((Integer) animation.getAnimatedValue(), 0, 0, 0);
                                                    }
                                                });
                                                // isAnimator stays true from start to end or cancel,
                                                // which is what blocks taps above.
                                                animator.addListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                        isAnimator = true;
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        itemBusiness.ll_item.setPadding(toPadding, 0, 0, 0);
                                                        isAnimator = false;
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animation) {
                                                        isAnimator = false;
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animation) {

                                                    }
                                                });
                                                animator.start();

                                                // In radio mode the row tapped before, if it is a
                                                // different view, slides back to the unselected
                                                // -17dp over the same 250 ms.
                                                if (isRadio && ll_item != null && ll_item != itemBusiness.ll_item) {
                                                    // Copied into a final local so the listeners keep
                                                    // the old row even after the field moves to the new
                                                    // one below.
                                                    final LinearLayout ll_item_temp = ll_item;
                                                    animator = ObjectAnimator
                                                            .ofInt(ll_item_temp,
                                                                    "setPadding",
                                                                    new int[]{
                                                                            ll_item_temp
                                                                                    .getPaddingLeft(),
                                                                            -App.DensityUtil
                                                                                    .dip2px(17)});
                                                    animator.setDuration(250);
                                                    animator.setInterpolator(new DecelerateInterpolator());
                                                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                        @Override
                                                        public void onAnimationUpdate(ValueAnimator animation) {
                                                            ll_item_temp.setPadding((Integer) animation.getAnimatedValue(), 0, 0, 0);
                                                        }
                                                    });
                                                    animator.addListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {
                                                            isAnimator = true;
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            ll_item_temp.setPadding(-App.DensityUtil
                                                                    .dip2px(17), 0, 0, 0);
                                                            isAnimator = false;
                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animation) {
                                                            isAnimator = false;
                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animation) {

                                                        }
                                                    });
                                                    animator.start();
                                                }
                                                // Remembers this row so the next radio tap can
                                                // deselect it visually.
                                                ll_item = itemBusiness.ll_item;
                                            }
                                        } else {
                                            // Saves the whole row map to browsing history before
                                            // opening the details screen with the row id.
                                            RecordInfo
                                                    .insertBusinessRecord(mMap[position]);
                                            startActivity(new Intent(
                                                    App.getContext(),
                                                    BusinessInfoActivity.class)
                                                    .putExtra(
                                                            "Id",
                                                            mMap[position]
                                                                    .get("id")));
                                        }
                                    }
                                });
                        itemBusiness.ll_item
                                .setOnLongClickListener(new View.OnLongClickListener() {

                                    @Override
                                    public boolean onLongClick(View v) {
                                        // Long press is handled only in record and
                                        // followed-merchant lists. Elsewhere it returns false,
                                        // leaving the event unconsumed.
                                        boolean isLongClick = false;
                                        if (isRecord) {
                                            isLongClick = true;
                                            dialogDeleteRecord(mMap[position]
                                                    .get("id"));
                                            // After opening the dialog, cancels the pending touch
                                            // on both the list and the refresher.
                                            rv.cancel();
                                            srv.cancel();
                                        } else if (isFollow) {
                                            isLongClick = true;
                                            dialogDelFollowSjInfoTask(mMap[position].get
                                                    ("id"));
                                            rv.cancel();
                                            srv.cancel();
                                        }
                                        return isLongClick;
                                    }
                                });
                        // Success lists show the success marker and hide deposit and apply.
                        // Release lists show state controls instead, and other lists keep the
                        // defaults set above.
                        if (isSucceed) {
                            itemBusiness.textv_succeed
                                    .setVisibility(View.VISIBLE);
                            itemBusiness.textv_deposit
                                    .setVisibility(View.GONE);
                            itemBusiness.textv_apply.setVisibility(View.GONE);
                        } else if (isRelease) {
                            itemBusiness.textv_deposit
                                    .setVisibility(View.GONE);
                            itemBusiness.textv_apply.setVisibility(View.GONE);
                            // Posts with pro_paystate "0" hide textv_tuoguan.
                            if (mMap[position].get("pro_paystate").equals("0")) {
                                itemBusiness.textv_tuoguan
                                        .setVisibility(View.GONE);
                            }
                            itemBusiness.textv_state.setVisibility(View.VISIBLE);
                            // pro_state "0" is pending review, "1" is listed and "2" is rejected.
                            // Pay shows only for posts with pro_paystate "0" that have an order
                            // (order_id not "0"). Rejected posts can be edited and deleted but not
                            // refreshed or paid.
                            switch (mMap[position].get("state")) {
                                case "0":
                                    itemBusiness.textv_state
                                            .setTextColor(0xff3e3e3e);
                                    itemBusiness.textv_state.setText("待审核");
                                    itemBusiness.textv_edit
                                            .setVisibility(View.GONE);
                                    itemBusiness.textv_refresh
                                            .setVisibility(View.GONE);
                                    itemBusiness.textv_delete
                                            .setVisibility(View.VISIBLE);
                                    // Pending posts that are unpaid show the pay button and
                                    // relabel the state as payment failed.
                                    if (mMap[position].get("pro_paystate")
                                            .equals("0")) {
                                        itemBusiness.textv_pay
                                                .setVisibility(View.VISIBLE);
                                        itemBusiness.textv_state.setText("支付失败");
                                    } else {
                                        itemBusiness.textv_pay
                                                .setVisibility(View.GONE);
                                    }
                                    // A post without an order (order_id "0") never shows pay, even
                                    // when unpaid.
                                    if (mMap[position].get("order_id")
                                            .equals("0")) {
                                        itemBusiness.textv_pay
                                                .setVisibility(View.GONE);
                                    }
                                    break;
                                case "1":
                                    // Listed posts show no state text and offer refresh and
                                    // delete.
                                    itemBusiness.textv_state.setText("");
                                    itemBusiness.textv_refresh
                                            .setVisibility(View.VISIBLE);
                                    itemBusiness.textv_edit
                                            .setVisibility(View.GONE);
                                    itemBusiness.textv_delete
                                            .setVisibility(View.VISIBLE);
                                    if (mMap[position].get("pro_paystate")
                                            .equals("0")) {
                                        itemBusiness.textv_pay
                                                .setVisibility(View.VISIBLE);
                                    } else {
                                        itemBusiness.textv_pay
                                                .setVisibility(View.GONE);
                                    }
                                    if (mMap[position].get("order_id")
                                            .equals("0")) {
                                        itemBusiness.textv_pay
                                                .setVisibility(View.GONE);
                                    }
                                    break;
                                case "2":
                                    itemBusiness.textv_state
                                            .setTextColor(0xffef4040);
                                    itemBusiness.textv_state.setText("审核未通过");
                                    itemBusiness.textv_refresh
                                            .setVisibility(View.GONE);
                                    itemBusiness.textv_pay
                                            .setVisibility(View.GONE);
                                    itemBusiness.textv_delete
                                            .setVisibility(View.VISIBLE);
                                    itemBusiness.textv_edit
                                            .setVisibility(View.VISIBLE);
                                    break;
                            }

                            // These four listeners are set on every bind, but the buttons only
                            // respond where the state switch above made them visible.
                            itemBusiness.textv_refresh
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            refreshBusinessTask(mMap[position]
                                                    .get("id"));
                                        }
                                    });
                            itemBusiness.textv_edit
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            editBusinessTask(mMap[position]
                                                    .get("id"));
                                        }
                                    });

                            itemBusiness.textv_pay
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Pays the post's order. PayActivity receives
                                            // order_id, the InfosnewChoosePayMethod endpoint,
                                            // order_money as the amount due and available_money.
                                            startActivity(new Intent(App
                                                    .getContext(),
                                                    PayActivity.class)
                                                    .putExtra(
                                                            "id",
                                                            mMap[position]
                                                                    .get("order_id"))
                                                    .putExtra(
                                                            "api",
                                                            API.InfosnewChoosePayMethod)
                                                    .putExtra(
                                                            "payMoney",
                                                            mMap[position]
                                                                    .get("order_money"))
                                                    .putExtra(
                                                            "money",
                                                            mMap[position]
                                                                    .get("available_money")));
                                        }
                                    });
                            itemBusiness.textv_delete
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialogDeleteBusiness(mMap[position]
                                                    .get("id"));
                                        }
                                    });
                        }
                    }

                    // The last adapter position carries the footer. While isLoading, the spinner
                    // plays and the bottom padding stays 0. Otherwise the spinner stops and a 5dp
                    // bottom padding closes the list. Other rows also stop the spinner because a
                    // recycled frame may have been the footer before.
                    int dp5 = App.DensityUtil.dip2px(5);
                    //载入
                    if (position + 1 == rv.getAdapter().getItemCount()) {
                        if (isLoading) {
                            itemBusiness.fv_loading.play(App.LoadingImgId, -1);
                            itemBusiness.rl_loading.setVisibility(View.VISIBLE);
                            itemBusiness.rl_root.setPadding(0, dp5, dp5, 0);
                        } else {
                            itemBusiness.fv_loading.stop();
                            itemBusiness.rl_loading.setVisibility(View.GONE);
                            itemBusiness.rl_root.setPadding(0, dp5, dp5, dp5);
                        }
                    } else {
                        itemBusiness.fv_loading.stop();
                        itemBusiness.rl_loading.setVisibility(View.GONE);
                        itemBusiness.rl_root.setPadding(0, dp5, dp5, 0);
                    }
                }
            }
        });
        // The adapter is created only after the count and view callbacks are in place.
        rv.setAdapter(); // 回收列表
        // The top area starts attached. initVpBanner and initData later keep or remove it
        // depending on ads and list kind.
        rl_top.setVisibility(View.VISIBLE);
        rv.addTop(rl_top);
        // 载入工具
        mLoading = new Loading(getActivity(), fl_loading) {

            @Override
            public void onLoad() {
                initData(); // 数据初始化
            }
        };
    }

    //初始化viewpager
    private void initVpBanner() {
        // Shows the banner only when the latest page-1 reply carried ads. Otherwise the top area
        // is hidden and detached from the list.
        if (mAdList != null && mAdList.size() > 0) {
            rl_top.setVisibility(View.VISIBLE);
            rv.addTop(rl_top);

            // The pager gets two more image views than there are ads. For example, 3 ads give 5
            // views, while the dots and the selection handling cover only the 3 ads.
            final int size = mAdList.size() + 2;
            final View[] imageViews = new View[size];
            for (int i = 0; i < imageViews.length; i++) {
                view.ImageView imgv = new view.ImageView(getActivity());
                imgv.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                // Each image takes the pager's current width and height, which are 0 if the pager
                // has not been laid out yet.
                imgv.setLayoutParams(new ViewGroup.LayoutParams(vpBanner.getWidth(), vpBanner.getHeight()));
                imageViews[i] = imgv;
            }
            // Dots are rebuilt from scratch. Each dot gets a fixed base id plus its index, so
            // every dot after the first can sit 4dp to the right of the previous dot's id.
            rlBannerPage.removeAllViews();
            for (int i = 0; i < size - 2; i++) {
                RoundRectView rrv = new RoundRectView(getActivity());
                rrv.setLayoutParams(new RelativeLayout.LayoutParams(App.DensityUtil.dip2px(6), App.DensityUtil.dip2px(6)));
                rrv.setColor(0x35000000);
                rrv.setId(93909990 + i);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rrv.getLayoutParams();
                if (i != 0) {
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, 93909990 + i - 1);
                    layoutParams.setMargins(App.DensityUtil.dip2px(4), 0, 0, 0);
                }
                rlBannerPage.addView(rrv, layoutParams);
            }

            // Passes every image view to the pager. Images are loaded lazily in onSelection rather
            // than here.
            vpBanner.start(imageViews, true);
            vpBanner.setOnPageSelected(new ViewPager.OnPageSelectedListener() {
                @Override
                public void onSelection(int visiblePosition, int position) {
                    // Acts only for visible positions 0 to n-1 of n ads. The pager's raw position
                    // is kept in mBannerPageNum so the timer can move on from it.
                    if (visiblePosition + 1 <= mAdList.size()) {
                        mBannerPageNum = position;

                        view.ImageView imageView = (view.ImageView) imageViews[position];
                        // Loads the ad image only when the view has no URL, has a different URL,
                        // or getLoad() is false, so revisiting a page does not download again.
                        if (imageView.getUrl() == null || !imageView.getUrl().equals(mAdList.get(visiblePosition).get("img")) || !imageView.getLoad()) {
                            imageView.setImageBitmap(mAdList.get(visiblePosition).get("img"), R.drawable.loading_bg_1080, App.CacheDir, false, true, true);
                        }
                        // The listener is set again on every selection so each view opens the url
                        // of the ad it currently shows, in WebActivity.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(App.getContext(), WebActivity.class);
                                intent.putExtra("Url", mAdList.get(visiblePosition).get("url"));
                                startActivity(intent);
                            }
                        });

                        // Highlights the dot of the visible ad in white and dims the rest to
                        // translucent black, then redraws each dot.
                        for (int pageIndex = 0; pageIndex < size - 2; pageIndex++) {
                            RoundRectView rrv = (RoundRectView) rlBannerPage.getChildAt(pageIndex);
                            if (pageIndex == visiblePosition) {
                                rrv.setColor(0xffffffff);
                            } else {
                                rrv.setColor(0x35000000);
                            }
                            rrv.invalidate();
                        }
                    }
                }
            });
            // Touching the pager pauses the auto-advance, and releasing restarts it with a new
            // timer.
            vpBanner.setOnTouchListener(new TouchListenerUtil() {

                @Override
                public void onDown(View v, MotionEvent event) {
                    bannerStop();
                }

                @Override
                public void onUp(View v, MotionEvent event) {
                    bannerStart();
                }
            });
            // Auto-advance starts as soon as the banner is built.
            bannerStart();
        } else {
            // With no ads the top area is removed, so the list starts directly with rows.
            rl_top.setVisibility(View.GONE);
            rv.removeTop();
        }
    }

    /**
     * Last pager position reported for a visible ad. The timer moves one page past it.
     */
    private int mBannerPageNum = 0;

    private void bannerStop() {
        // Stops the timer if one exists. It is safe to call before any banner has been built.
        if (mBannerTask != null) {
            mBannerTask.stop();
        }
    }

    private void bannerStart() {
        // Stops any existing timer before creating a new one, so the old timer does not keep
        // advancing the pager too.
        if (mBannerTask != null) {
            mBannerTask.stop();
        }
        mBannerTask = new TimerTask(3000, -1) {
            @Override
            public void onTime() {
                // Advances one page while the ads, the stored position and the pager are still
                // valid. Without ads the timer does nothing.
                if (mAdList != null && mBannerPageNum <= mAdList.size() && vpBanner != null) {
                    vpBanner.setCurrentItem(mBannerPageNum + 1);
                }
            }
        };
    }

    /**
     * 数据初始化(重写)
     */
    @Override
    public void initData() {
        // Record lists only hide the banner area, and their rows are whatever mMap holds. All
        // other lists show the loading overlay and restart from page 1, which replaces the
        // collected rows once the reply arrives.
        if (isRecord) {
            rl_top.setVisibility(View.GONE);
            rv.removeTop();
        } else {
            mLoading.showLoad(); // 显示载入
            mNowPage = 0; // 当前页为0
            getListTask(); // 获取列表任务
        }
    }

    private void setLoading(boolean isLoading) {
        // Notifies the whole adapter so the last row rebinds with or without the footer.
        this.isLoading = isLoading;
        rv.getAdapter().notifyDataSetChanged();
    }

    /**
     * 选择初始化
     */
    public void initChoice() {
        // Enters choice mode and marks every row unselected, then rebuilds mMap from mSet in the
        // same order. mChoiceSize returns to 0. If mSet is null, only the flag and count change.
        isChoice = true; // 是选择
        mChoiceSize = 0;
        if (mSet != null) {
            mMap = new HashMap[mSet.size()];
            LinkedHashSet<HashMap<String, String>> newSet = new LinkedHashSet<>();
            int i = 0;
            for (HashMap<String, String> map : mSet) {
                map.put("isChoice", "0");
                mMap[i] = map;
                newSet.add(map);
                i++;
            }
        }
    }

    /**
     * 刷新业务
     */
    private void refreshBusinessTask(final String id) {
        // Asks the server to refresh a listed post through FreshMyInfo. It only shows the reply's
        // msg and does not reload the list.
        HttpTask task = new HttpTask(mBaseActivity,
                new HttpTask.OnHttpTaskListener() {

                    @Override
                    public void onSucceed(Object obj) {
                        mBaseActivity.mLoading.hide();
                        try {
                            JSONObject json = new JSONObject(
                                    StringUtil.unicode2string((String) obj));
                            App.log("刷新业务：" + json.toString());
                            Toast.show(App.getContext(), json.get("msg")
                                    .toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int io) {
                        mBaseActivity.mLoading.hide();
                        mBaseActivity.onError(io);
                    }
                });
        // The request body is only the post id, passed through App.parameterInfo when the request
        // is sent.
        final JSONObject info = new JSONObject();
        try {
            info.put("id", id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // OnLineTask gates the request. onStart shows the host's locking overlay, offline or error
        // hides it, and onLine hides it before posting, after which the reply callbacks hide it
        // again.
        new OnLineTask() {

            @Override
            public void onStart() {
                mBaseActivity.mLoading.showLock();
            }

            @Override
            public void onOffline() {
                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onError() {
                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onLine() {
                mBaseActivity.mLoading.hide();
                task.toString(API.FreshMyInfo, App.parameterInfo(info), "POST",
                        "UTF-8");
            }

        }.start(mBaseActivity);
    }

    /**
     * 编辑业务
     */
    private void editBusinessTask(final String id) {
        // Asks CheckIsEdit whether the post may be edited. Code "200" opens
        // ReleaseBusinessActivity with the id, and any other code shows the server's msg.
        HttpTask task = new HttpTask(mBaseActivity,
                new HttpTask.OnHttpTaskListener() {

                    @Override
                    public void onSucceed(Object obj) {
                        mBaseActivity.mLoading.hide();
                        try {
                            JSONObject json = new JSONObject(
                                    StringUtil.unicode2string((String) obj));
                            App.log("编辑业务：" + json.toString());
                            if (json.get("code").toString().trim().equals("200")) {
                                mBaseActivity.startActivity(new Intent(
                                        App.getContext(),
                                        ReleaseBusinessActivity.class).putExtra(
                                        "Id", id));
                            } else {
                                Toast.show(App.getContext(), json.get("msg")
                                        .toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int io) {
                        mBaseActivity.mLoading.hide();
                        mBaseActivity.onError(io);
                    }
                });
        // Only the post id is sent, in the same request shape as the refresh and delete calls.
        final JSONObject info = new JSONObject();
        try {
            info.put("id", id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new OnLineTask() {

            @Override
            public void onStart() {
                mBaseActivity.mLoading.showLock();
            }

            @Override
            public void onOffline() {
                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onError() {
                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onLine() {
                mBaseActivity.mLoading.hide();
                task.toString(API.CheckIsEdit, App.parameterInfo(info), "POST",
                        "UTF-8");
            }

        }.start(mBaseActivity);
    }

    /**
     * Confirms before deleting a post. The shared host dialog is set up fully on every call
     * because other actions reuse it with their own text and listener.
     */
    private void dialogDeleteBusiness(final String id) {
        mBaseActivity.mDialog.setTitle("业务");
        mBaseActivity.mDialog
                .setContent(getString(R.string.business_list_01));
        mBaseActivity.mDialog.setClickTitle("取消", "删除");
        mBaseActivity.mDialog.setTouchHide(true);
        mBaseActivity.mDialog
                .setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

                    @Override
                    public void onClickLeft() {
                        mBaseActivity.mDialog.hide();
                    }

                    @Override
                    public void onClickRight() {
                        // Deletion starts first and the dialog then closes, without waiting for
                        // the reply.
                        deleteBusinessTask(id);
                        mBaseActivity.mDialog.hide();
                    }
                });
        mBaseActivity.mDialog.show();
    }

    /**
     * Deletes a post through DelMyInfo. On code "200" the host is told through OnDeleteListener
     * and the list reloads from page 1. Other codes show the server's msg.
     */
    private void deleteBusinessTask(final String id) {
        HttpTask task = new HttpTask(mBaseActivity,
                new HttpTask.OnHttpTaskListener() {

                    @Override
                    public void onSucceed(Object obj) {
                        mBaseActivity.mLoading.hide();
                        try {
                            JSONObject json = new JSONObject(
                                    StringUtil.unicode2string((String) obj));
                            App.log("删除业务：" + json.toString());
                            if (json.get("code").toString().trim().equals("200")) {
                                if (mOnDeleteListener != null) {
                                    mOnDeleteListener.OnDelete();
                                }
                                initData(); // 数据初始化
                            } else {
                                Toast.show(App.getContext(), json.get("msg")
                                        .toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int io) {
                        mBaseActivity.mLoading.hide();
                        mBaseActivity.onError(io);
                    }
                });
        final JSONObject info = new JSONObject();
        try {
            info.put("id", id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new OnLineTask() {

            @Override
            public void onStart() {
                mBaseActivity.mLoading.showLock();
            }

            @Override
            public void onOffline() {
                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onError() {
                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onLine() {
                mBaseActivity.mLoading.hide();
                task.toString(API.DelMyInfo, App.parameterInfo(info), "POST",
                        "UTF-8");
            }

        }.start(mBaseActivity);
    }

    /**
     * Public so hosts can open it. type "1" picks a different confirmation text, and type is also
     * sent with the delete request.
     */
    public void dialogDeleteFavoriteBusiness(final String id, final String type) {
        mBaseActivity.mDialog.setTitle("业务");
        if (type.equals("1")) {
            mBaseActivity.mDialog
                    .setContent(getString(R.string.business_list_03));
        } else {
            mBaseActivity.mDialog
                    .setContent(getString(R.string.business_list_02));
        }
        mBaseActivity.mDialog.setClickTitle("取消", "删除");
        mBaseActivity.mDialog.setTouchHide(true);
        mBaseActivity.mDialog
                .setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

                    @Override
                    public void onClickLeft() {
                        mBaseActivity.mDialog.hide();
                    }

                    @Override
                    public void onClickRight() {
                        deleteFavoriteBusinessTask(id, type);
                        mBaseActivity.mDialog.hide();
                    }
                });
        mBaseActivity.mDialog.show();
    }


    /**
     * Browsing history is kept in RecordInfo, so deleting an entry is local. This list is not
     * reloaded here, and the host learns of the delete through OnDeleteListener.
     */
    private void dialogDeleteRecord(final String id) {
        mBaseActivity.mDialog.setTitle("浏览记录");
        mBaseActivity.mDialog.setContent(mBaseActivity.getResources()
                .getString(R.string.record_list_01));
        mBaseActivity.mDialog.setClickTitle("取消", "删除");
        mBaseActivity.mDialog.setTouchHide(true);
        mBaseActivity.mDialog
                .setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

                    @Override
                    public void onClickLeft() {
                        mBaseActivity.mDialog.hide();
                    }

                    @Override
                    public void onClickRight() {
                        RecordInfo.deleteBusinessRecord(id);
                        if (mOnDeleteListener != null) {
                            mOnDeleteListener.OnDelete();
                        }
                        mBaseActivity.mDialog.hide();
                    }
                });
        mBaseActivity.mDialog.show();
    }

    /**
     * Deletes a favourite through DelFavorites with both id and type. On success the host is
     * notified and the list reloads from page 1.
     */
    private void deleteFavoriteBusinessTask(final String id, final String type) {
        HttpTask task = new HttpTask(mBaseActivity,
                new HttpTask.OnHttpTaskListener() {

                    @Override
                    public void onSucceed(Object obj) {
                        mBaseActivity.mLoading.hide();
                        try {
                            JSONObject json = new JSONObject(
                                    StringUtil.unicode2string((String) obj));
                            App.log("删除收藏业务：" + json.toString());
                            if (json.get("code").toString().trim().equals("200")) {
                                if (mOnDeleteListener != null) {
                                    mOnDeleteListener.OnDelete();
                                }
                                initData(); // 数据初始化
                            } else {
                                Toast.show(App.getContext(), json.get("msg")
                                        .toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int io) {
                        mBaseActivity.mLoading.hide();
                        mBaseActivity.onError(io);
                    }
                });
        final JSONObject info = new JSONObject();
        try {
            info.put("id", id);
            info.put("type", type);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new OnLineTask() {

            @Override
            public void onStart() {
                mBaseActivity.mLoading.showLock();
            }

            @Override
            public void onOffline() {
                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onError() {
                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onLine() {
                mBaseActivity.mLoading.hide();
                task.toString(API.DelFavorites, App.parameterInfo(info), "POST",
                        "UTF-8");
            }

        }.start(mBaseActivity);
    }

    /**
     * 删除商家动态信息
     */
    public void dialogDelFollowSjInfoTask(final String id) {
        mBaseActivity.mDialog.setTitle("商家动态");
        mBaseActivity.mDialog.setContent(getString(R.string.business_list_04));
        mBaseActivity.mDialog.setClickTitle("取消", "删除");
        // Passes false to setTouchHide, whereas the delete dialogs above pass true.
        mBaseActivity.mDialog.setTouchHide(false);
        mBaseActivity.mDialog
                .setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
                    @Override
                    public void onClickLeft() {
                        mBaseActivity.mDialog.hide();
                    }

                    @Override
                    public void onClickRight() {
                        delFollowSjInfoTask(id);
                        mBaseActivity.mDialog.hide();
                    }
                });
        mBaseActivity.mDialog.show();
    }

    /**
     * Removes a followed merchant's post, sending the id as "fw_id". The locking overlay stays up
     * until the reply callbacks hide it, since onLine does not hide it here.
     */
    private void delFollowSjInfoTask(final String id) {
        final JSONObject info = new JSONObject();
        try {
            info.put("fw_id", id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final HttpTask task = new HttpTask(mBaseActivity,
                new HttpTask.OnHttpTaskListener() {

                    @Override
                    public void onSucceed(Object obj) {
                        mBaseActivity.mLoading.hide();
                        try {
                            JSONObject json = new JSONObject(
                                    StringUtil.unicode2string((String) obj));
                            App.log("删除关注商家信息：" + json.toString());
                            if (json.get("code").toString().trim().equals("200")) {
                                // Every row having this id is dropped locally and the set rebuilt
                                // in order, without reloading from the server.
                                LinkedHashSet<HashMap<String, String>> newSet = new LinkedHashSet<>();
                                for (HashMap<String, String> map : mSet) {
                                    if (!map.get("id").equals(id)) {
                                        newSet.add(map);
                                    }
                                }
                                mSet = newSet;
                                mMap = mSet.toArray(new HashMap[mSet.size()]);
                                // After the local removal, paging resets to page 0 of 1, so
                                // scrolling loads nothing more until a refresh. A list left empty
                                // switches to the empty state.
                                mNowPage = 0;
                                mTotalPage = 1;
                                rv.getAdapter().notifyDataSetChanged();
                                if (mSet.size() == 0) {
                                    mLoading.showEmpty(true);
                                }
                            } else {
                                Toast.show(App.getContext(),
                                        json.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int io) {
                        mBaseActivity.mLoading.hide();
                        mBaseActivity.onError(io);
                    }
                });
        new OnLineTask() {

            @Override
            public void onStart() {
                mBaseActivity.mLoading.showLock();
            }

            @Override
            public void onOffline() {
                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onError() {
                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onLine() {
                task.toString(API.DelFollowSjInfo, App.parameterInfo(info),
                        "POST", "UTF-8");
            }

        }.start(mBaseActivity);
    }

    /**
     * 同意付款给卖家
     */
    public void dialogSellerChangeStateTask(final String id) {
        // Creates the host's password dialog on first use and reuses it afterwards. The entered
        // password is passed to sellerChangeStateTask with the order id.
        if (mBaseActivity.mDialogPwd == null) {
            mBaseActivity.mDialogPwd = new DialogPwd(mBaseActivity);
        }
        mBaseActivity.mDialogPwd.setSubmitTitle("同意");
        mBaseActivity.mDialogPwd
                .setClickLeftOrRightListener(new DialogPwd.OnPwdListener() {
                    @Override
                    public void onPwd(String pwd) {
                        sellerChangeStateTask(id, pwd);
                    }
                });
        mBaseActivity.mDialogPwd.show();
    }

    /**
     * Approves payment through SellerChangeState, sending the order id and the password as
     * "loginpwd". Code "200" reloads the list from page 1, and any other code shows the server's
     * msg.
     */
    private void sellerChangeStateTask(final String id, final String pwd) {
        final HttpTask task = new HttpTask(mBaseActivity,
                new HttpTask.OnHttpTaskListener() {

                    @Override
                    public void onSucceed(Object obj) {
                        mBaseActivity.mLoading.hide();
                        try {
                            JSONObject json = new JSONObject(
                                    StringUtil.unicode2string((String) obj));
                            App.log("同意付款：" + json.toString());
                            if (json.get("code").toString().trim().equals("200")) {
                                initData(); // 数据初始化
                            } else {
                                Toast.show(App.getContext(), json.get("msg")
                                        .toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int io) {
                        mBaseActivity.mLoading.hide();
                        mBaseActivity.onError(io);
                    }
                });
        final JSONObject info = new JSONObject();
        try {
            info.put("id", id);
            info.put("loginpwd", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new OnLineTask() {

            @Override
            public void onStart() {
                mBaseActivity.mLoading.showLock();
            }

            @Override
            public void onOffline() {
                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onError() {
                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onLine() {
                mBaseActivity.mLoading.hide();
                task.toString(API.SellerChangeState, App.parameterInfo(info),
                        "POST", "UTF-8");
            }

        }.start(mBaseActivity);
        // The password dialog closes as soon as the online check starts, before any reply arrives.
        mBaseActivity.mDialogPwd.hide();
    }

    /**
     * 确认完成，选择提交的客户
     */
    public void dialogChangeStateTask(final String id) {
        // Confirming completion calls no server here. It opens SelectClientFileActicity with the
        // order id under "OrderID".
        mBaseActivity.mDialog.setTitle("提示");
        mBaseActivity.mDialog.setContent(getString(R.string.business_list_07));
        mBaseActivity.mDialog.setClickTitle("取消", "提交客户");
        mBaseActivity.mDialog.setTouchHide(false);
        mBaseActivity.mDialog
                .setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
                    @Override
                    public void onClickLeft() {
                        mBaseActivity.mDialog.hide();
                    }

                    @Override
                    public void onClickRight() {
                        startActivity(new Intent(mBaseActivity,
                                SelectClientFileActicity.class).putExtra(
                                "OrderID", id));
                        mBaseActivity.mDialog.hide();
                    }
                });
        mBaseActivity.mDialog.show();
    }

    /**
     * 获取列表任务
     */
    private void getListTask() {
        // Record lists never request anything, so a call for them changes no state.
        if (!isRecord) {
            // Marked busy before the request so scroll events cannot start a second load until a
            // reply arrives.
            isLoadData = true;
            // Stops the previous list request before replacing the field, so a pull-to-refresh
            // supersedes a scroll load still running.
            if (mHttpTask != null) {
                mHttpTask.stop();
            }
            JSONObject info = new JSONObject();
            try {
                info.put("id", mId);
                info.put("tid", mId);
                info.put("cid", mIndustryId); // 分类id
                info.put("filter", mFiltrateName); // 按条件筛选
                if (isMyBusiness) {
                    info.put("type", mMyBusinessType);
                } else {
                    info.put("type", mBusinessTypeId); // 业务类型
                }
                info.put("infotype", mTypeId); // 业务类型（个人、团队）
                // Region defaults become empty strings. For example, province 全国 sends "sheng" as
                // "", while any other province name is sent unchanged. City and district follow
                // the same rule with their own defaults.
                info.put("sheng", mProvince.equals("全国") ? "" : mProvince); // 省
                info.put("region", mCity.equals("全省") ? "" : mCity); // 市
                info.put("area", mDistrict.equals("全区") ? "" : mDistrict); // 区
                info.put("keys", mKey); // 关键字搜索
                info.put("tags", mTag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpTask = new HttpTask(mBaseActivity,
                    new HttpTask.OnHttpTaskListener() {

                        @Override
                        public void onSucceed(Object obj) {
                            // Both reply paths first clear every busy indicator: the overlay,
                            // isLoadData, the pull spinner and the footer.
                            mLoading.hide();
                            isLoadData = false;
                            mSwipeRefreshUtil.recycle();
                            setLoading(false);
                            try {
                                JSONObject json = new JSONObject(
                                        StringUtil.unicode2string((String) obj));
                                App.log("业务列表：" + json.toString());
                                if (json.get("code").toString().trim().equals("200")) {

                                    // Ads are read only when result has ad_state "1", and each
                                    // ad_list entry keeps only url and img. Any other reply clears
                                    // mAdList, but the banner itself is rebuilt only on page 1.
                                    if (json.getJSONObject("result").has("ad_state") && json.getJSONObject("result").getString("ad_state").equals("1")) {
                                        ArrayList<HashMap<String, String>> listmap = new ArrayList<>();
                                        for (int i = 0; i < json.getJSONObject("result").getJSONArray("ad_list").length(); i++) {
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("url", json.getJSONObject("result").getJSONArray("ad_list").getJSONObject(i).getString("url"));
                                            map.put("img", json.getJSONObject("result").getJSONArray("ad_list").getJSONObject(i).getString("img"));
                                            listmap.add(map);
                                        }
                                        mAdList = listmap;
                                    } else {
                                        mAdList = null;
                                    }

                                    // mNowPage still holds the requested page here. A page-1 reply
                                    // therefore discards old rows, resets the selection count
                                    // (reported to the listener with position -1) and rebuilds the
                                    // banner.
                                    if (mNowPage == 1) {
                                        mSet = new LinkedHashSet<>();
                                        mChoiceSize = 0;
                                        if (mOnChoiceListener != null) {
                                            mOnChoiceListener.onChoice(-1,
                                                    mChoiceSize, false);
                                        }
                                        initVpBanner();
                                    }
                                    // Each row in result.data is appended to mSet. For later pages
                                    // mSet still holds the earlier pages, so the list grows.
                                    JSONArray jarr = json.getJSONObject(
                                            "result").getJSONArray("data");
                                    HashMap<String, String> map;
                                    for (int i = 0, length = jarr.length(); i < length; i++) {
                                        map = new HashMap<>();
                                        // Order rows use order fields as keys: id is order_id,
                                        // state is order_state and proMoney is order_amount. The
                                        // money shown is pro_money.
                                        if (isMyBusiness) {
                                            map.put(
                                                    "id",
                                                    jarr.getJSONObject(i).getString(
                                                            "order_id")); // 订单id
                                            map.put(
                                                    "state",
                                                    jarr.getJSONObject(i).getString(
                                                            "order_state")); // 状态
                                            map.put(
                                                    "proMoney",
                                                    jarr.getJSONObject(i).getString(
                                                            "order_amount")); // 金额
                                            map.put(
                                                    "uName",
                                                    jarr.getJSONObject(i).getString(
                                                            "member_truename"));
                                            map.put(
                                                    "businessId",
                                                    jarr.getJSONObject(i).getString(
                                                            "pro_id"));
                                            map.put(
                                                    "businessName",
                                                    jarr.getJSONObject(i).getString(
                                                            "pro_name"));
                                            map.put(
                                                    "businessIntroduce",
                                                    jarr.getJSONObject(i).getString(
                                                            "pro_notes"));
                                            map.put(
                                                    "phone",
                                                    jarr.getJSONObject(i).getString(
                                                            "member_phone"));
                                            map.put("money",
                                                    jarr.getJSONObject(i).getString(
                                                            "pro_money"));
                                            // Merchant mode reads the buyer's id and avatar and
                                            // sets isGroup "1" when pro_infotype is "2". The user
                                            // and team modes read the seller's id and avatar and
                                            // always use isGroup "0".
                                            if (mMyBusinessMode.equals("0")) { // 商家端
                                                map.put(
                                                        "uId",
                                                        jarr.getJSONObject(i).getString(
                                                                "buyer_id"));
                                                map.put(
                                                        "uImg",
                                                        jarr.getJSONObject(i).getString(
                                                                "headimg"));
                                                map.put("isGroup",
                                                        jarr.getJSONObject(i)
                                                                .getString(
                                                                        "pro_infotype")
                                                                .equals("2") ? "1"
                                                                : "0"); // 是否是团队
                                                map.put(
                                                        "groupId",
                                                        jarr.getJSONObject(i).getString(
                                                                "tid")); // 团队id
                                                map.put(
                                                        "groupName",
                                                        jarr.getJSONObject(i).getString(
                                                                "name")); // 团队名称
                                                map.put("businessType",
                                                        jarr.getJSONObject(i)
                                                                .getString(
                                                                        "pro_infotype"));
                                            } else { // 用户端
                                                map.put(
                                                        "uId",
                                                        jarr.getJSONObject(i).getString(
                                                                "seller_id"));
                                                map.put(
                                                        "uImg",
                                                        jarr.getJSONObject(i).getString(
                                                                "member_avatar"));
                                                map.put(
                                                        "isGroup", "0"
                                                );
                                            }
                                        } else {
                                            // Business rows keep the first element that
                                            // BaseActivity.getArea returns for the three region
                                            // names as their area text.
                                            String province, city, district;
                                            province = jarr
                                                    .getJSONObject(i)
                                                    .getString(
                                                            "pro_province_name");
                                            city = jarr.getJSONObject(i)
                                                    .getString(
                                                            "pro_city_name");
                                            district = jarr.getJSONObject(i)
                                                    .getString(
                                                            "pro_area_name");
                                            map.put(
                                                    "id",
                                                    jarr.getJSONObject(i).getString(
                                                            "pro_id"));
                                            map.put(
                                                    "name",
                                                    jarr.getJSONObject(i).getString(
                                                            "pro_name"));
                                            map.put(
                                                    "uid",
                                                    jarr.getJSONObject(i).getString(
                                                            "pro_member_id"));
                                            map.put(
                                                    "area",
                                                    BaseActivity
                                                            .getArea(
                                                                    province,
                                                                    city,
                                                                    district)[0]);
                                            map.put(
                                                    "time",
                                                    jarr.getJSONObject(i).getString(
                                                            "pro_addtime"));
                                            map.put(
                                                    "introduce",
                                                    jarr.getJSONObject(i).getString(
                                                            "pro_notes"));
                                            map.put("recommend", jarr
                                                    .getJSONObject(i).getString(
                                                            "pro_recommend"));
                                            map.put("type", jarr
                                                    .getJSONObject(i).getString(
                                                            "pro_infotype"));
                                            map.put("money",
                                                    jarr.getJSONObject(i)
                                                            .getString(
                                                                    "pro_money"));
                                            map.put("showMoney", jarr
                                                    .getJSONObject(i).getString(
                                                            "showMoney"));
                                            map.put("pro_ordercout", jarr
                                                    .getJSONObject(i).getString(
                                                            "pro_ordercout"));
                                            // Every business row starts unselected, which the
                                            // choice mode relies on.
                                            map.put("isChoice", "0");
                                            // Only release lists read the payment and review
                                            // fields that the release branch of getView uses.
                                            if (isRelease) {
                                                map.put("pro_paystate", jarr
                                                        .getJSONObject(i)
                                                        .getString(
                                                                "pro_paystate"));
                                                map.put("isEdit",
                                                        jarr.getJSONObject(i)
                                                                .getString(
                                                                        "is_edit"));
                                                map.put("state",
                                                        jarr.getJSONObject(i)
                                                                .getString(
                                                                        "pro_state"));
                                                map.put(
                                                        "order_id",
                                                        jarr.getJSONObject(i).getString(
                                                                "order_id"));
                                                map.put(
                                                        "order_money",
                                                        jarr.getJSONObject(i).getString(
                                                                "order_money"));
                                                map.put(
                                                        "available_money",
                                                        jarr.getJSONObject(i)
                                                                .getString(
                                                                        "available_money"));
                                            }
                                        }
                                        // getString on a missing key throws JSONException, which
                                        // skips the rest of this page and leads to the error state
                                        // in the catch below.
                                        mSet.add(map);
                                    }
                                    // mMap is rebuilt in full from mSet, so the adapter sees old
                                    // and new rows in order.
                                    mMap = new HashMap[mSet.size()];
                                    int i = 0;
                                    for (HashMap<String, String> item : mSet) {
                                        mMap[i] = item;
                                        i++;
                                    }
                                    // The page counters come from the reply. mNowPage takes the
                                    // server's "p", so later loads continue from the page the
                                    // server reports.
                                    mTotalPage = json.getJSONObject("result").getInt(
                                            "totalPage"); // 页数
                                    mNowPage = json.getJSONObject("result").getInt("p"); // 当前页
                                    rv.getAdapter().notifyDataSetChanged();
                                    if (mOnLoadListener != null) {
                                        mOnLoadListener.OnLoad(true);
                                    }
                                } else {
                                    // A non-200 code on page 1 shows the empty state. On later
                                    // pages mNowPage steps back so the same page is requested
                                    // again. For example, if page 3 fails, mNowPage returns to 2
                                    // and the next scroll load asks for 3.
                                    if (mNowPage == 1) {
                                        mLoading.showEmpty(true);
                                        if (mOnLoadListener != null) {
                                            mOnLoadListener.OnLoad(false);
                                        }
                                    } else {
                                        mNowPage--;
                                    }
                                }
                            } catch (Exception e) {
                                // A parse failure on any page shows the error overlay and reports
                                // false to the host.
                                e.printStackTrace();
                                mLoading.showError();
                                if (mOnLoadListener != null) {
                                    mOnLoadListener.OnLoad(false);
                                }
                            }
                        }

                        @Override
                        public void onError(int io) {
                            mLoading.hide();
                            isLoadData = false;
                            mSwipeRefreshUtil.recycle();
                            setLoading(false);
                            mBaseActivity.onError(io);
                            // A failure on page 1 also shows the error overlay. mNowPage is
                            // decremented in every case, so a failed page 1 returns to 0 and a
                            // retry asks for page 1 again.
                            if (mNowPage == 1) {
                                mLoading.showError();
                                if (mOnLoadListener != null) {
                                    mOnLoadListener.OnLoad(false);
                                }
                            }
                            mNowPage--;
                        }
                    });
            // The endpoint is chosen by the first true flag. Each branch pre-increments mNowPage,
            // so the request carries the next page, e.g. 0 becomes 1 after initData.
            if (isSucceed) {
                mHttpTask.toString(API.AchieveList,
                        App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
            } else if (isRelease) {
                mHttpTask.toString(API.MyInfoList,
                        App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
            } else if (isFavorite) {
                mHttpTask.toString(API.FavoritesList,
                        App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
            } else if (isFollow) {
                mHttpTask.toString(API.FollowSjInfo,
                        App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
            } else if (isReleaseRed) {
                mHttpTask.toString(API.SjInfoList,
                        App.parameterInfo(info, ++mNowPage),
                        "POST", "UTF-8");
            } else if (isMyBusiness) {
                // The my-business mode picks the merchant, user or team order endpoint.
                switch (mMyBusinessMode) {
                    case "0":
                        mHttpTask.toString(API.SjOrder,
                                App.parameterInfo(info, ++mNowPage),
                                "POST", "UTF-8");
                        break;
                    case "1":
                        mHttpTask.toString(API.Order,
                                App.parameterInfo(info, ++mNowPage),
                                "POST", "UTF-8");
                        break;
                    case "2":
                        mHttpTask.toString(API.TeamOrder,
                                App.parameterInfo(info, ++mNowPage),
                                "POST", "UTF-8");
                        break;
                }
            } else {
                mHttpTask.toString(API.BusinessList,
                        App.parameterInfo(info, ++mNowPage), "POST", "UTF-8");
            }
        }
    }

    public void setOnChoiceListener(OnChoiceListener onChoiceListener) {
        mOnChoiceListener = onChoiceListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        mOnDeleteListener = onDeleteListener;
    }

    /**
     * position -1 marks the reset when page 1 arrives. choiceSize is the count after the change,
     * and isChoice tells whether the tapped row became selected.
     */
    public interface OnChoiceListener {
        public void onChoice(int position, int choiceSize, boolean isChoice);
    }

    /**
     * Receives true after a page is applied. It receives false when page 1 comes back empty or
     * fails, or when any reply cannot be parsed.
     */
    public interface OnLoadListener {
        public void OnLoad(boolean isLoad);
    }

    /**
     * Called after a successful post or favourite delete, before the reload, and after a
     * browsing-history entry is removed.
     */
    public interface OnDeleteListener {
        public void OnDelete();
    }

    /**
     * Holds the child views of one inflated item_business so each bind reuses them. It is stored
     * in the row frame's tag.
     */
    public class ItemBusiness {

        public RelativeLayout rl_root; // 根
        public LinearLayout ll_top; // 顶部根
        public ImageView imgv_top_portrait; // 顶部头像
        public android.widget.ImageView imgv_top_personal_auth; // 顶部认证
        public TextView textv_top_name; // 顶部名称
        public TextView textv_top_state; // 顶部状态
        public TextView textv_tuoguan; // 托管
        public RelativeLayout rl_loading; // 载入
        public LinearLayout ll_item; // 项目的项目
        public FrameView fv_loading; // 载入
        public android.widget.ImageView imgv_recommend; // 推荐业务
        public android.widget.ImageView imgv_choice; // 选择
        public TextView textv_name; // 名称
        public TextView textv_money; // 每单佣金
        public TextView textv_state; // 状态
        public TextView textv_introduce; // 介绍
        public TextView textv_time; // 时间
        public TextView textv_area; // 地区
        public TextView textv_apply; // 申请（类型）
        public TextView textv_deposit; // 去缴纳保证金
        public TextView textv_succeed; // 交易成功
        public TextView textv_refresh; // 刷新
        public TextView textv_pay; // 支付
        public TextView textv_edit; // 编辑
        public TextView textv_delete; // 删除
        public TextView textv_submit; // 提交按钮
        public TextView textv_call; // 电话沟通
        public TextView textv_conversation; // 聊天沟通

        /**
         * Looks up every field once by id. findViewById returns null for an id missing from the
         * layout, which would fail on the first bind that uses that field.
         */
        public ItemBusiness(View v_root) {
            imgv_top_portrait = (ImageView) v_root.findViewById(R.id.imgv_top_portrait);
            imgv_top_personal_auth = (android.widget.ImageView) v_root.findViewById(R.id.imgv_top_personal_auth);
            rl_root = (RelativeLayout) v_root.findViewById(R.id.rl_root);
            rl_loading = (RelativeLayout) v_root.findViewById(R.id.rl_loading);
            ll_item = (LinearLayout) v_root.findViewById(R.id.ll_item);
            ll_top = (LinearLayout) v_root.findViewById(R.id.ll_top);
            fv_loading = (FrameView) v_root.findViewById(R.id.fv_loading);
            imgv_recommend = (android.widget.ImageView) v_root.findViewById(R.id.imgv_recommend);
            imgv_choice = (android.widget.ImageView) v_root.findViewById(R.id.imgv_choice);
            textv_name = (TextView) v_root.findViewById(R.id.textv_name);
            textv_introduce = (TextView) v_root.findViewById(R.id.textv_introduce);
            textv_money = (TextView) v_root.findViewById(R.id.textv_money);
            textv_time = (TextView) v_root.findViewById(R.id.textv_time);
            textv_area = (TextView) v_root.findViewById(R.id.textv_area);
            textv_deposit = (TextView) v_root.findViewById(R.id.textv_deposit);
            textv_apply = (TextView) v_root.findViewById(R.id.textv_apply);
            textv_succeed = (TextView) v_root.findViewById(R.id.textv_succeed);
            textv_state = (TextView) v_root.findViewById(R.id.textv_state);
            textv_refresh = (TextView) v_root.findViewById(R.id.textv_refresh);
            textv_pay = (TextView) v_root.findViewById(R.id.textv_pay);
            textv_delete = (TextView) v_root.findViewById(R.id.textv_delete);
            textv_call = (TextView) v_root.findViewById(R.id.textv_call);
            textv_conversation = (TextView) v_root.findViewById(R.id.textv_conversation);
            textv_top_name = (TextView) v_root.findViewById(R.id.textv_top_name);
            textv_top_state = (TextView) v_root.findViewById(R.id.textv_top_state);
            textv_submit = (TextView) v_root.findViewById(R.id.textv_submit);
            textv_tuoguan = (TextView) v_root.findViewById(R.id.textv_tuoguan);
            textv_edit = (TextView) v_root.findViewById(R.id.textv_edit);
        }
    }
}
