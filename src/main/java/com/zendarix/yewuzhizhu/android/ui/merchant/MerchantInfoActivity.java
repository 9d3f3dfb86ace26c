/*
 * Shows one merchant's profile page, with a list whose first row is the profile header (portrait,
 * stars, auth tag, counts and tabs) and whose second row is the body of one of four tabs: posts,
 * business listings, company details or photos. getInfoTask posts the member id, a type and a page
 * number, rebuilds mInfo from the reply, adds that page's items to the current tab's
 * LinkedHashSet, then copies the set into the array the adapter reads. Likes, replies, hiding and
 * deleting change the maps in place, rebuild the set and array the same way, and then notify the
 * adapter. The four mode flags are cleared by initMode before a tab method sets one of them, and
 * each list tab keeps its own scroll index and page counters. A top bar with its own copy of the
 * tabs turns solid once the header scrolls under mTopHeight.
 */
package com.zendarix.yewuzhizhu.android.ui.merchant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.RecordInfo;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.AddFriendActivity;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.ReportActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListFragment;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListSucceedActivity;
import com.zendarix.yewuzhizhu.android.ui.main.PiazzaFragment;
import com.zendarix.yewuzhizhu.android.ui.menu.MoreMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectShareMenu;
import com.zendarix.yewuzhizhu.android.ui.photo.GalleryActivity;
import com.zendarix.yewuzhizhu.android.ui.photo.ViewImgActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoEditActivity;
import com.zendarix.yewuzhizhu.android.ui.talk.TalkInfoActivity;
import com.zendarix.yewuzhizhu.android.util.AuthTask;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Share;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import root.Bitmap;
import root.Broadcast;
import root.Density;
import root.task.HttpTask;
import root.view.FrameView;
import root.view.ImageView;
import root.view.RecyclerView;
import root.view.SwipeRefreshView;

import util.StringUtil;

/**商家信息*/
public class MerchantInfoActivity extends BaseActivity {
    
    /**
     * Listens for the Login, AddFriend, Out and DeleteTalk actions, and reloads the whole page
     * through initData on any of them; closed in onDestroy.
     */
    private Broadcast mBroadcastRefresh;
    /**
     * Receives like changes made on other screens and copies the new like state and count into the
     * matching post map.
     */
    private Broadcast mBroadcastUpTalk;
    /**
     * Receives reply changes made on other screens and copies the new reply count into the
     * matching post map.
     */
    private Broadcast mBroadcastReplyTalk;
    
    /**
     * Member id taken from the "Id" extra and replaced in onNewIntent; it is sent with every
     * profile request and compared with UserInfo.mId to detect the user's own page.
     */
    private String mId;
    /**
     * Header threshold of 93dp in pixels: once the first row's bottom edge is at or above it, the
     * solid top bar is shown, and restored scroll positions are offset by it so the item sits just
     * below that bar.
     */
    private int mTopHeight = App.DensityUtil.dip2px(93);
    
    private View rl_top, v_back, v_more, v_top_title;
    private TextView textv_add_friend, textv_call, textv_conversation, textv_edit, textv_piazza, textv_business, textv_data, textv_photo;
    private LinearLayout ll_contact, ll_top, ll_info;
    private FrameView fv_loading_top;
    
    private SwipeRefreshView srv;
    private RecyclerView rv;
    
    /**
     * Profile fields from the last 200 reply, or null before the first one and after onNewIntent;
     * while null the list reports zero items.
     */
    private HashMap<String, String> mInfo;
    /**
     * Array snapshot of mBusinessSet, read by the adapter and the row click handlers at index
     * position minus 2.
     */
    private HashMap<String, String>[] mBusinessMap;
    /**
     * Array snapshot of mTalkSet, rebuilt after every change to the set so that positions match
     * the set's insertion order.
     */
    private HashMap<String, String>[] mTalkMap;
    /**
     * Business items gathered across pages in the order received; a new set is made when page 1
     * arrives.
     */
    private LinkedHashSet<HashMap<String, String>> mBusinessSet;
    /**
     * Post items gathered across pages in the order received; a new set is made when page 1
     * arrives, and it is the set the like, reply, hide and delete handlers iterate.
     */
    private LinkedHashSet<HashMap<String, String>> mTalkSet;
    /**
     * Photo urls from the data.pics array of the most recent successful reply; the whole array is
     * replaced on each page.
     */
    private String[] mPhoto;
    /**
     * Total post pages reported by the server; starting at 1 lets the scroll listener request the
     * first page while mTalkNowPage is still 0.
     */
    private int mTalkTotalPage = 1;
    /**
     * Last post page requested: incremented just before sending, set to the server's "p" on
     * success, decremented on failure, and reset to 0 by initData.
     */
    private int mTalkNowPage = 0;
    /**
     * Total business pages reported by the server; starting at 1 lets the first page load.
     */
    private int mBusinessTotalPage = 1;
    /**
     * Last business page requested, kept the same way as mTalkNowPage.
     */
    private int mBusinessNowPage = 0;
    /**
     * Index of the first list item not hidden behind the top bar, updated on every scroll.
     */
    private int mFirst = 0;
    /**
     * mFirst saved when leaving the posts tab; 0 means no position is restored and only the top
     * bar is reset.
     */
    private int mPiazzaFirst = 0;
    /**
     * mFirst saved when leaving the business tab, used the same way as mPiazzaFirst.
     */
    private int mBusinessFirst = 0;
    
    private MoreMenu mMoreMenu;
    private SelectShareMenu mSelectShareMenu;
    
    /**
     * Time of the last pull refresh in milliseconds; a pull that comes within 5000 ms of it does
     * not start another load.
     */
    private long mRefreshTime = 0;
    /**
     * Loading view built in the fl_loading of whichever of the first two rows was bound last;
     * stays null until a row is bound, so every use except the photo hint checks it first.
     */
    private Loading mItemLoading;
    
    /**
     * Tab flags: posts is the default. Requests send type "1" for any tab that is not business, so
     * the details and photo tabs also load posts.
     */
    private boolean isPiazzaMode = true;
    private boolean isBusinessMode = false;
    private boolean isInfoMode = false;
    private boolean isPhotoMode = false;
    
    /**
     * Last value given to scrollTop; it stops scroll callbacks from reapplying the same top bar
     * state.
     */
    private boolean isTop = false;
    /**
     * Blocks a second like tap while a like request is in flight; cleared in both callbacks.
     */
    private boolean isUpTask = false;
    /**
     * Blocks a second hide tap while a hide request is in flight.
     */
    private boolean isShowTask = false;
    /**
     * True from the start of getInfoTask until its reply or error; stops both pull refresh and
     * scroll paging from starting a second load.
     */
    private boolean isLoadData = false;
    /**
     * Footer loading state read when rows are bound, set through setLoading.
     */
    private boolean isLoading = false;
    /**
     * Blocks a second follow request; cleared on reply, error or offline.
     */
    private boolean isFollowTask = false;
    
    /**
     * Current profile request; getInfoTask stops the previous one before creating the next.
     */
    private HttpTask mHttpTask;
    private HttpTask mHttpTaskFollow;
    
    @Override
    public String getBaseAction() {
        return "MerchantInfoActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.activity_merchant_info);
        
        // Any of these actions reloads the profile and the current tab from page 1.
        mBroadcastRefresh = new Broadcast(this, new String[] {"Login", "AddFriend", "Out", "DeleteTalk"});
        mBroadcastRefresh.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object message) {
                initData();
            }
        });
        
        //点赞
        mBroadcastUpTalk = new Broadcast(this, new String[] {"UpTalk"});
        mBroadcastUpTalk.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object message) {
                // The message is read as {post id, like state, like count}. Matching maps are
                // changed in place and every map is copied, in order, into a new set, so only the
                // values change and the order stays the same.
                String[] info = (String[]) message;
                LinkedHashSet<HashMap<String, String>> s = new LinkedHashSet<HashMap<String, String>>();
                int i = 0;
                for (Iterator<HashMap<String, String>> iterator = mTalkSet.iterator(); iterator.hasNext();) {
                    HashMap<String, String> map = iterator.next();
                    if (map.get("id").equals(info[0])) {
                        map.put("upState", info[1]);
                        map.put("upCount", info[2]);
                    }
                    s.add(map);
                    i++;
                }
                mTalkSet = s;
                // Rebuild the array from the set so that the adapter's positions line up with the
                // updated entries.
                mTalkMap = new HashMap[mTalkSet.size()];
                i = 0;
                for (Iterator<HashMap<String, String>> iterator = mTalkSet.iterator(); iterator.hasNext();) {
                    mTalkMap[i] = iterator.next();
                    i++;
                }
                rv.getAdapter().notifyDataSetChanged();
            }
        });
        
        mBroadcastReplyTalk = new Broadcast(this, new String[] {"ReplyTalk"});
        mBroadcastReplyTalk.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object message) {
                // The message is read as {post id, reply count}; only the replyCount of the
                // matching post changes.
                String[] info = (String[]) message;
                LinkedHashSet<HashMap<String, String>> s = new LinkedHashSet<HashMap<String, String>>();
                int i = 0;
                for (Iterator<HashMap<String, String>> iterator = mTalkSet.iterator(); iterator.hasNext();) {
                    HashMap<String, String> map = iterator.next();
                    if (map.get("id").equals(info[0])) {
                        map.put("replyCount", info[1]);
                    }
                    s.add(map);
                    i++;
                }
                mTalkSet = s;
                mTalkMap = new HashMap[mTalkSet.size()];
                i = 0;
                for (Iterator<HashMap<String, String>> iterator = mTalkSet.iterator(); iterator.hasNext();) {
                    mTalkMap[i] = iterator.next();
                    i++;
                }
                rv.getAdapter().notifyDataSetChanged();
            }
        });
        
        // Requires the starting intent to carry extras with an "Id" string.
        mId = getIntent().getExtras().getString("Id");
    }

    @Override
    public void onDestroy(String tag) {
        // Each receiver is closed only if it was created, so a failed onCreate does not throw
        // here.
        if (mBroadcastRefresh != null) {
            mBroadcastRefresh.close();
        }
        if (mBroadcastReplyTalk != null) {
            mBroadcastReplyTalk.close();
        }
        if (mBroadcastUpTalk != null) {
            mBroadcastUpTalk.close();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back does nothing while the full-screen loader is locked by a network action; otherwise
        // an open dialog is closed before the activity is.
        if (!mLoading.getLockState()) {
            if (mDialog.isShow()) {
                mDialog.hide();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view, String tag) {
        if (view == v_back) { /*返回*/
            finish();
        } else if (view == textv_add_friend) {  /*添加好友*/
            /**检查网络*/
            new OnLineTask() {
                @Override
                public void onLine() {
                    startActivity(new Intent(App.getContext(), AddFriendActivity.class).putExtra("Id", mId));
                }
            }.startLocal(this);
        } else if (view == textv_edit) {    /*编辑个人资料*/
            // The lock covers the auth check. Code "2" opens the merchant editor and any other
            // code opens the salesman editor, and each outcome hides the lock.
            new AuthTask() {
                @Override
                public void onStart() {                    
                    mLoading.showLock();
                }

                @Override
                public void onAuth(String code, String up, String group, String groupAdmin) {
                    if (code.equals("2")) {
                        startActivity(new Intent(App.getContext(), MerchantInfoEditActivity.class));
                    } else {
                        startActivity(new Intent(App.getContext(), SalesmanInfoEditActivity.class));
                    }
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
        } else if (view == textv_call) {    /*打电话*/
            new OnLineTask() {
                @Override
                public void onLine() {
                    // ACTION_DIAL fills the dialer with the company phone; it does not place the
                    // call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mInfo.get("companyPhone"))));
                }
            }.startLocal(this);
        } else if (view == textv_conversation) {    /*私信聊天*/
            // The lock is shown on start and hidden only on offline or error; onLine passes id and
            // name to onIm and does not hide it here.
            new OnLineTask() {
                @Override
                public void onStart() {
                    mLoading.showLock();
                }

                @Override
                public void onLine() {
                    onIm(mInfo.get("id"), mInfo.get("name"));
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
        } else if (view == v_more) {
            // The follow row is shown every time the menu opens, with its label chosen from
            // followState: "0" offers to follow, anything else offers to unfollow.
            if (!mMoreMenu.isShow()) {  /*显示菜单*/
                mMoreMenu.show();
                mMoreMenu.llFollow.setVisibility(View.VISIBLE);
                if (mInfo.get("followState").equals("0")) {
                    mMoreMenu.textv_follow.setText("关注商家");
                } else {
                    mMoreMenu.textv_follow.setText("取消关注");
                }
            } else {
                mMoreMenu.hide();
            }
        } else if (view == textv_piazza) {  /*广场*/
            // These four are the top bar's copies of the tabs; the header row's tab buttons call
            // the same mode methods.
            piazzaMode();
        } else if (view == textv_business) {    //商机
            businessMode();
        } else if (view == textv_data) {    /*资料*/
            infoMode();
        } else if (view == textv_photo) {   /*相片*/
            photoMode();
        }
    }

    @Override
    public void initView() {
        // Back and more buttons come from BaseActivity's top bar.
        v_back = getTopBackView();
        v_back.setOnClickListener(this);
        v_more = getTopMoreView();
        v_more.setOnClickListener(this);
        
        rl_top = findViewById(R.id.rl_top);
        v_top_title = findViewById(R.id.textv_top_title);
        
        textv_add_friend = (TextView) findViewById(R.id.textv_add_friend);
        textv_add_friend.setOnClickListener(this);
        textv_call = (TextView) findViewById(R.id.textv_call);
        textv_call.setOnClickListener(this);
        textv_conversation = (TextView) findViewById(R.id.textv_conversation);
        textv_conversation.setOnClickListener(this);
        textv_edit = (TextView) findViewById(R.id.textv_edit);
        textv_edit.setOnClickListener(this);
        textv_piazza = (TextView) findViewById(R.id.textv_piazza);
        textv_piazza.setOnClickListener(this);
        textv_business = (TextView) findViewById(R.id.textv_business);
        textv_business.setOnClickListener(this);
        textv_data = (TextView) findViewById(R.id.textv_data);
        textv_data.setOnClickListener(this);
        textv_photo = (TextView) findViewById(R.id.textv_photo);
        textv_photo.setOnClickListener(this);
        ll_contact = (LinearLayout) findViewById(R.id.ll_contact);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        fv_loading_top = (FrameView) findViewById(R.id.fv_loading_top);
        
        // Full-screen loader; its retry action reloads through initData.
        mLoading = new Loading(this) {
            @Override
            public void onLoad() {
                initData();
            }
        };
        mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
        
        // Menu positions: 0 opens the report screen with Type "1", 1 asks about blacklisting, 2
        // toggles following.
        mMoreMenu = new MoreMenu(this) {
            @Override
            public void onSelect(int position) {
                switch (position) {
                case 0: /*举报用户*/
                    startActivity(new Intent(App.getContext(), ReportActivity.class).putExtra("Id", mId).putExtra("Type", "1"));
                    break;
                case 1: /*拉黑用户*/
                    dialogAddBlackList();
                    mDialog.show();
                    break;
                case 2: /*关注商家*/
                    followTask();
                    break;
                }
            }
        };
        
        mSelectShareMenu = new SelectShareMenu(this);
        srv = (SwipeRefreshView) findViewById(R.id.srv);
        rv = (RecyclerView) findViewById(R.id.rv);
        
        /**刷新控件*/
        srv.init();
        // Pull distance is 90dp; the refresh itself is started from onSwipe, not onRefresh.
        srv.setSwipeHeight(App.DensityUtil.dip2px(90));
        srv.setRecycleDuration(500);
        srv.setRefreshPercent(0);
        srv.setScrollMian(false);
        // percent is the pull fraction. The header is stretched by padding ll_info, which is set
        // only once row 0 has been bound. With no load running, at least 5000 ms since the last
        // refresh and not on the details tab, above 0.5 the spinner replaces the more button and
        // above 0.8 the reload starts. Example: pulling to 0.85 at t=10000 with the last refresh
        // at 4000 gives 6000 ≥ 5000, so initData runs and mRefreshTime becomes 10000. Later
        // callbacks are skipped because isLoadData is now true.
        srv.setOnSwipeRefreshListener(new SwipeRefreshView.OnSwipeRefreshListener() {
            @Override
            public void onSwipe(float percent) {
                if (mInfo != null) {
                    ll_info.setPadding(0, (int) (srv.getSwipeHeight() * percent), 0, 0);
                    
                    if (!isLoadData && (System.currentTimeMillis() - mRefreshTime >= 5000) && !isInfoMode) {
                        fv_loading_top.setImageResource(R.drawable.loading_top_1);
                        if (percent > 0.5f) {
                            v_more.setVisibility(View.GONE);
                            fv_loading_top.setVisibility(View.VISIBLE);
                        } else {
                            // Below half a pull the more button comes back, except on the user's
                            // own profile.
                            if (UserInfo.read()) {
                                if (UserInfo.mId.equals(mId)) {
                                    v_more.setVisibility(View.GONE);
                                } else {
                                    v_more.setVisibility(View.VISIBLE);
                                }
                            } else {
                                v_more.setVisibility(View.VISIBLE);
                            }
                            fv_loading_top.setVisibility(View.GONE);
                        }
                        if (percent > 0.8f) {
                            initData();
                            mRefreshTime = System.currentTimeMillis();
                            fv_loading_top.play(App.LoadingImgTopId, 30);
                        }
                    }
                }
            }

            @Override
            public void onRefresh() {
                // Releasing only springs the view back; any load has already started in onSwipe.
                srv.recycle();
            }

            @Override
            public void onStart() {
                
            }

            @Override
            public void onStop() {
                
            }
        });
        
        /**列表*/
        rv.setLinearLayout();
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(int state) {
                
            }

            // If the first visible child's bottom edge is above mTopHeight, it is hidden behind
            // the bar, so mFirst points to the next item. Example: at mTopHeight 279px, a header
            // with top -500 and height 700 ends at 200 ≤ 279, so mFirst = first + 1 and the solid
            // bar is shown.
            @Override
            public void onScroll(int first, int last, int count) {
                if (rv.getChildCount() > 0) {
                    View v = rv.getChildAt(0);
                    if (v.getTop() + v.getHeight() <= mTopHeight && count > 1) {
                        mFirst = first + 1;
                    } else {
                        mFirst = first;
                    }
                    // The bar is transparent only while the header row is first and still reaches
                    // below mTopHeight; mode 1 makes scrollTop act only on a change.
                    if (first == 0) {
                        if (v.getTop() + v.getHeight() <= mTopHeight) {
                            scrollTop(false, 1);
                        } else {
                            scrollTop(true, 1);
                        }
                    } else {
                        scrollTop(false, 1);
                    }
                }
                
                // Only the posts and business tabs page; on the other tabs both values stay 0 and
                // nothing loads.
                int totalPage = 0;
                int nowPage = 0;
                if (isPiazzaMode) {
                    totalPage = mTalkTotalPage;
                    nowPage = mTalkNowPage;
                } else if (isBusinessMode) {
                    totalPage = mBusinessTotalPage;
                    nowPage = mBusinessNowPage;
                }
                
                // Loads the next page when the last visible index is within 7 of the end. Example:
                // count 22 (2 fixed rows + 20 posts) with last 15 meets 15 ≥ 15, so the next page
                // loads if one remains.
                if (last >= count - 7) {
                    if (totalPage > nowPage && !isLoadData) {
                        setLoading(true);
                        getInfoTask();
                    }
                }
            }
        });
        // Rows 0 and 1 (header and tab body) are always counted, plus the current list's items;
        // the count is 0 until mInfo arrives. The details and photo tabs show just the two rows.
        rv.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                int i = 2;
                if (isPiazzaMode) {
                    if (mInfo == null) {
                        i = 0;
                    }
                    if (mTalkMap != null) {
                        i += mTalkMap.length;
                    }
                } else if (isBusinessMode) {
                    if (mInfo == null) {
                        i = 0;
                    }
                    if (mBusinessMap != null) {
                        i += mBusinessMap.length;
                    }
                } else {
                    if (mInfo == null) {
                        i = 0;
                    }
                }
                return i;
            }
        });
        rv.setClearItem(new RecyclerView.ClearItem() {
            @Override
            public boolean clearItem(int position) {
                return false;
            }
        });
        rv.setGetView(new RecyclerView.GetView() {
            // Rows 0 and 1 are inflated again on every bind and their tag is cleared, so a post or
            // business holder is never reused for them.
            @Override
            public void getView(final Context context, FrameLayout fl_root, final int position) {
                if (position <= 1) {
                    View v_root = View.inflate(context, R.layout.modules_merchant_info, null);
                    fl_root.removeAllViews();
                    fl_root.addView(v_root);
                    fl_root.setTag(null);
                    RelativeLayout rl_info;
                    LinearLayout ll_tab, ll_data, ll_stars, ll_succeed, ll_follow;
                    FrameLayout fl_loading;
                    RecyclerView rv_img;
                    ImageView imgv_portrait;
                    android.widget.ImageView imgv_personal_auth, imgv_info_bg;
                    TextView textv_piazza, textv_business, textv_data, textv_photo, textv_name, textv_info, textv_address, 
                        textv_company_name, textv_company_info, textv_company_introduce, textv_follow_count, textv_succeed_count;
                    rl_info = (RelativeLayout) v_root.findViewById(R.id.rl_info);
                    ll_tab = (LinearLayout) v_root.findViewById(R.id.ll_tab);
                    ll_data = (LinearLayout) v_root.findViewById(R.id.ll_data);
                    ll_stars = (LinearLayout) v_root.findViewById(R.id.ll_stars);
                    ll_succeed = (LinearLayout) v_root.findViewById(R.id.ll_succeed);
                    ll_follow = (LinearLayout) v_root.findViewById(R.id.ll_follow);
                    fl_loading = (FrameLayout) v_root.findViewById(R.id.fl_loading);
                    rv_img = (RecyclerView) v_root.findViewById(R.id.rv_img);
                    imgv_portrait = (ImageView) v_root.findViewById(R.id.imgv_portrait);
                    imgv_personal_auth = (android.widget.ImageView) v_root.findViewById(R.id.imgv_personal_auth);
                    imgv_info_bg = (android.widget.ImageView) v_root.findViewById(R.id.imgv_info_bg);
                    textv_piazza = (TextView) v_root.findViewById(R.id.textv_piazza);
                    textv_business = (TextView) v_root.findViewById(R.id.textv_business);
                    textv_data = (TextView) v_root.findViewById(R.id.textv_data);
                    textv_photo = (TextView) v_root.findViewById(R.id.textv_photo);
                    textv_name = (TextView) v_root.findViewById(R.id.textv_name);
                    textv_info = (TextView) v_root.findViewById(R.id.textv_info);
                    textv_address = (TextView) v_root.findViewById(R.id.textv_address);
                    textv_company_name = (TextView) v_root.findViewById(R.id.textv_company_name);
                    textv_company_info = (TextView) v_root.findViewById(R.id.textv_company_info);
                    textv_company_introduce = (TextView) v_root.findViewById(R.id.textv_company_introduce);
                    textv_follow_count = (TextView) v_root.findViewById(R.id.textv_follow_count);
                    textv_succeed_count = (TextView) v_root.findViewById(R.id.textv_succeed_count);
                    // Reassigned on each bind of row 0 or 1, so hints go to the row bound most
                    // recently.
                    mItemLoading = new Loading(context, fl_loading);
                    
                    if (position < 1) { /*个人信息*/
                        // Kept so that onSwipe can stretch this header while the list is pulled.
                        ll_info = (LinearLayout) v_root.findViewById(R.id.ll_info);
                        /**个人信息*/
                        imgv_info_bg.setImageResource(R.drawable.bg_salesman_info_top);
                        /**切换菜单*/
                        textv_piazza.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                piazzaMode();
                            }
                        });
                        textv_business.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                businessMode();
                            }
                        });
                        textv_data.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                infoMode();
                            }
                        });
                        textv_photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                photoMode();
                            }
                        });
                        /**按钮*/
                        ll_succeed.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(App.getContext(), BusinessListSucceedActivity.class).putExtra("Id", mInfo.get("id")));
                            }
                        });
                        ll_follow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(App.getContext(), MerchantInfoFollowListActivity.class).putExtra("Id", mInfo.get("id")));
                            }
                        });
                        
                        textv_name.setText(mInfo.get("name"));
                        textv_info.setText(mInfo.get("companyName"));
                        textv_address.setText(mInfo.get("companyAddress"));
                        textv_follow_count.setText(mInfo.get("followCount"));
                        textv_succeed_count.setText(mInfo.get("succeedCount"));
                        
                        /**头像*/
                        imgv_portrait.setUrl(mInfo.get("img").concat("@2o_0l_120w_80q"));
                        imgv_portrait.setCache(true);
                        imgv_portrait.setCacheDir(App.CacheDir);
                        imgv_portrait.setDiameter(App.DensityUtil.dip2px(80));
                        imgv_portrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(context, R.drawable.portrait), 
                                App.DensityUtil.dip2px(80)));
                        imgv_portrait.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
                            @Override
                            public void onDown(ImageView imgv) {
                                
                            }
                            
                            @Override
                            public void onClick(ImageView imgv) {
                                startActivity(new Intent(App.getContext(), ViewImgActivity.class).putExtra("Url", mInfo.get("img")));
                            }
                        });
                        
                        imgv_portrait.download();
                        // stars must be an integer string, or Integer.valueOf throws; one 18×15dp
                        // star is added per unit, so "3" adds three.
                        int length = Integer.valueOf(mInfo.get("stars"));
                        for (int i = 0; i < length; i++) {
                            ImageView imgv = new ImageView(context);
                            imgv.setLayoutParams(new ViewGroup.LayoutParams(App.DensityUtil.dip2px(18), App.DensityUtil.dip2px(15)));
                            imgv.setImageResource(R.drawable.stars_red);
                            imgv.setPadding(0, 0, App.DensityUtil.dip2px(3), 0);
                            ll_stars.addView(imgv);
                        }
                        // auth "1" shows the personal tag and "2" the merchant tag; any other
                        // value keeps the layout's default image.
                        if (mInfo.get("auth").equals("1")) {
                            imgv_personal_auth.setImageResource(R.drawable.tag_personal);
                        } else if (mInfo.get("auth").equals("2")) {
                            imgv_personal_auth.setImageResource(R.drawable.tag_merchant);
                        }
                        
                        // Header tab highlights mirror the mode flags each time the row is bound,
                        // because the row is inflated again.
                        if (isPiazzaMode) {
                            textv_piazza.setBackgroundResource(R.drawable.bg_tab_0);
                        } else {
                            textv_piazza.setBackgroundResource(0);
                        }
                        
                        if (isBusinessMode) {
                            textv_business.setBackgroundResource(R.drawable.bg_tab_0);
                        } else {
                            textv_business.setBackgroundResource(0);
                        }
                        
                        if (isInfoMode) {
                            textv_data.setBackgroundResource(R.drawable.bg_tab_0);
                        } else {
                            textv_data.setBackgroundResource(0);
                        }
                        
                        if (isPhotoMode) {
                            textv_photo.setBackgroundResource(R.drawable.bg_tab_0);
                        } else {
                            textv_photo.setBackgroundResource(0);
                        }
                    } else {
                        // Row 1 reuses the header layout with the profile block and tabs hidden,
                        // leaving only the tab body.
                        rl_info.setVisibility(View.GONE);
                        ll_tab.setVisibility(View.GONE);
                        
                        /**空提示*/
                        if (isPiazzaMode && (mTalkMap == null || mTalkMap.length == 0) && mItemLoading != null) {
                            mItemLoading.showEmpty(false);
                        }
                        
                        if (isBusinessMode && (mBusinessMap == null || mBusinessMap.length == 0) && mItemLoading != null) {
                            mItemLoading.showEmpty(false);
                        }
                        
                        if (isInfoMode) {   /*资料*/
                            // The text is HTML so the certified state can be coloured. It shows
                            // uncertified when the id is "0" or auth is not "2". The website line
                            // is skipped when empty or when it holds the text "null" that a JSON
                            // null is read as.
                            StringBuilder info = new StringBuilder();
                            info.append("营业执照：");
                            if (mInfo.get("id").equals("0")) {
                                info.append("未认证");
                            } else {
                                if (mInfo.get("auth").equals("2")) {
                                    info.append("<font color='#f6960d'>已认证</font>");
                                } else {
                                    info.append("未认证");
                                }
                            }
                            info.append("<br/>");
                            info.append("联系方式：");
                            info.append(mInfo.get("companyPhone"));
                            info.append("<br/>");
                            info.append("联系地址：");
                            info.append(mInfo.get("companyAddress"));
                            if (mInfo.get("companyUrl").length() != 0 && !mInfo.get("companyUrl").equals("null")) {
                                info.append("<br/>");
                                info.append("公司网址：");
                                info.append(mInfo.get("companyUrl"));
                            }
                            
                            textv_company_name.setText(mInfo.get("companyName"));
                            textv_company_info.setText(Html.fromHtml(info.toString()));
                            textv_company_introduce.setText(mInfo.get("companyIntroduce"));
                            ll_data.setVisibility(View.VISIBLE);
                        }
                        
                        if (isPhotoMode) {  /*相片*/
                            // Photos fill a 3-column grid inside this row, sized to its full
                            // height so that it does not scroll on its own.
                            if (mPhoto == null || mPhoto.length == 0) {
                                mItemLoading.showEmpty(false);
                            } else {
                                rv_img.setVisibility(View.VISIBLE);
                                rv_img.setGridLayout(3);
                                rv_img.setGetItemCount(new RecyclerView.GetItemCount() {
                                    @Override
                                    public int getItemCount() {
                                        return mPhoto != null ? mPhoto.length : 0;
                                    }
                                });
                                rv_img.setGetView(new RecyclerView.GetView() {
                                    @Override
                                    public void getView(Context context, FrameLayout fl_root, final int position) {
                                        ImageView imgv = new ImageView(context);
                                        // Column padding gives 2dp inner gaps and a 4dp bottom
                                        // gap; for example position 4 gives 4 % 3 = 1, the middle
                                        // column, padded 2dp on both sides.
                                        switch (position % 3) {
                                        case 0: /*相片间隔*/
                                            fl_root.setPadding(0, 0, App.DensityUtil.dip2px(2), App.DensityUtil.dip2px(4));
                                            break;
                                        case 1: /*相片间隔*/
                                            fl_root.setPadding(App.DensityUtil.dip2px(2), 0, App.DensityUtil.dip2px(2), App.DensityUtil.dip2px(4));
                                            break;
                                        case 2: /*相片间隔*/
                                            fl_root.setPadding(App.DensityUtil.dip2px(2), 0, 0, App.DensityUtil.dip2px(4));
                                            break;
                                        }
                                        fl_root.addView(imgv);
                                        
                                        // Each tile is a square a third of the display width.
                                        int size = Density.displayWidth(context) / 3;
                                        imgv.getLayoutParams().width = size;
                                        imgv.getLayoutParams().height = size;
                                        
                                        imgv.setImageResource(R.drawable.loading_bg_400);
                                        // The suffix is appended to the url for the grid version;
                                        // taps pass the whole url array and this index to the
                                        // gallery.
                                        imgv.setUrl(mPhoto[position].concat("@2o_0l_240w_80q"));
                                        imgv.setCache(true);
                                        imgv.setCacheDir(App.CacheDir);
                                        imgv.setCropCenter(true);
                                        
                                        imgv.download();
                                        
                                        imgv.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
                                            @Override
                                            public void onDown(ImageView imgv) {
                                                
                                            }
                                            
                                            @Override
                                            public void onClick(ImageView imgv) {
                                                startActivity(new Intent(App.getContext(), GalleryActivity.class).putExtra("Url", mPhoto).putExtra("Positio", position));
                                            }
                                        });
                                    }
                                });
                                
                                // The adapter must be set before getTotalHeight is read, so that
                                // the grid's height covers all rows.
                                rv_img.setAdapter();
                                rv_img.getLayoutParams().width = Density.displayWidth(context);
                                rv_img.getLayoutParams().height = rv_img.getTotalHeight();
                                rv_img.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                } else {    /*说说*/
                    // List data starts after the two fixed rows, so position 5 reads index 3 of
                    // the current array.
                    final int newPosition = position - 2;
                    if (isPiazzaMode) { /*动态*/
                        PiazzaFragment.ItemTalk initItemTalk;
                        // The holder is reused only when the tag already holds a post holder;
                        // otherwise the post layout is inflated and tagged.
                        if (fl_root.getTag() != null && fl_root.getTag() instanceof PiazzaFragment.ItemTalk) {
                            initItemTalk = (PiazzaFragment.ItemTalk) fl_root.getTag();
                        } else {
                            View v_root = View.inflate(context, R.layout.item_talk, null);
                            initItemTalk = new PiazzaFragment().new ItemTalk(v_root);
                            fl_root.removeAllViews();
                            fl_root.addView(v_root);
                            fl_root.setTag(initItemTalk);
                        }
                        final PiazzaFragment.ItemTalk itemTalk = initItemTalk;
                        // Fills the shared post row; isLoading is passed in so that the row can
                        // show the footer.
                        PiazzaFragment.initItemTalk(context, itemTalk, mTalkMap, newPosition, isLoading);
                        
                        /**屏蔽*/
                        if (UserInfo.read() && UserInfo.mAdmin.equals("1")) {
                            itemTalk.textv_show.setVisibility(View.VISIBLE);
                            itemTalk.textv_show.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!isShowTask) {
                                        if (mTalkMap[newPosition].get("isHide").equals("2")) {
                                            showTask(mTalkMap[newPosition].get("id"), "2");
                                        } else {
                                            showTask(mTalkMap[newPosition].get("id"), "1");
                                        }
                                    }
                                }
                            });
                        } else {
                            itemTalk.textv_show.setVisibility(View.GONE);
                        }
                        
                        /**删除*/
                        if (UserInfo.read() && UserInfo.mId.equals(mTalkMap[newPosition].get("uId"))) {
                            itemTalk.textv_delete.setVisibility(View.VISIBLE);
                            itemTalk.textv_delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogDeleteTalk(mTalkMap[newPosition].get("id"));
                                }
                            });
                            itemTalk.textv_show.setVisibility(View.GONE);
                        } else {
                            itemTalk.textv_delete.setVisibility(View.GONE);
                        }
                        
                        /**点赞*/
                        itemTalk.imgv_up.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isUpTask) {
                                    /**检查网络*/
                                    new OnLineTask() {
                                        @Override
                                        public void onLine() {
                                            upTask(mTalkMap[newPosition].get("id"), mTalkMap[newPosition].get("upState"));
                                        }
                                    }.start(context);
                                }
                            }
                        });
                        
                        /**分享*/
                        itemTalk.imgv_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Share text is at most the first 20 characters plus "..."
                                // followed by the post url; a 25-character text becomes its first
                                // 20 characters, then "...", then the url.
                                String text = mTalkMap[newPosition].get("text");
                                if (text.length() > 20) {
                                    text = text.substring(0, 20).concat("...");
                                }
                                mSelectShareMenu.setShareParams(Share.getShareParams(context, mTalkMap[newPosition].get("url"), text.concat(mTalkMap[newPosition].get("url")), itemTalk.imgv_portrait.getPath()));
                                mSelectShareMenu.show();
                            }
                        });
                        
                        // Rows here never show the system block and always show the bottom bar.
                        itemTalk.ll_system.setVisibility(View.GONE);
                        itemTalk.ll_bottom.setVisibility(View.VISIBLE);
                        
                        /**说说详情*/
                        itemTalk.ll_item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(App.getContext(), TalkInfoActivity.class).putExtra("Id", mTalkMap[newPosition].get("id")));
                            }
                        });
                    } else if (isBusinessMode) {    /*商机*/
                        BusinessListFragment.ItemBusiness itemBusiness = null;
                        // Holders are reused only if the tag already holds a business holder.
                        if (fl_root.getTag() != null && fl_root.getTag() instanceof BusinessListFragment.ItemBusiness) {
                            itemBusiness = (BusinessListFragment.ItemBusiness) fl_root.getTag();
                        } else {
                            View v_root = View.inflate(context, R.layout.item_business, null);
                            itemBusiness = new BusinessListFragment().new ItemBusiness(v_root);
                            fl_root.removeAllViews();
                            fl_root.addView(v_root);
                            fl_root.setTag(itemBusiness);
                        }
                        
                        // The recommend badge shows only for "1".
                        if (mBusinessMap[newPosition].get("recommend").equals("1")) {
                            itemBusiness.imgv_recommend.setVisibility(View.VISIBLE);
                        } else {
                            itemBusiness.imgv_recommend.setVisibility(View.GONE);
                        }
                        
                        itemBusiness.textv_name.setText(mBusinessMap[newPosition].get("name"));
                        itemBusiness.textv_introduce.setText(mBusinessMap[newPosition].get("introduce"));
                        // The commission is shown in red only when showMoney is "1"; otherwise a
                        // fixed grey notice is shown.
                        if (mBusinessMap[newPosition].get("showMoney").equals("1")) {
                            itemBusiness.textv_money.setText("每单佣金：".concat(mBusinessMap[newPosition].get("money").concat("元")));
                            itemBusiness.textv_money.setTextColor(0xFFef4040);
                        } else {
                            itemBusiness.textv_money.setText("每单佣金：仅队长可见");
                            itemBusiness.textv_money.setTextColor(0xFF666666);
                        }
                        itemBusiness.textv_time.setText(mBusinessMap[newPosition].get("time"));
                        itemBusiness.textv_area.setText(mBusinessMap[newPosition].get("area"));
                        itemBusiness.textv_tuoguan.setVisibility(View.VISIBLE);
                        itemBusiness.textv_state.setVisibility(View.VISIBLE);
                        itemBusiness.textv_state.setTextColor(0xFF3e3e3e);
                        // A count of "0" shows the completed text; otherwise the count is placed
                        // in the remaining text, as "3" in its middle.
                        if (mBusinessMap[newPosition].get("pro_ordercout").equals("0")) {
                            itemBusiness.textv_state.setText("此单已接完");
                        } else {
                            itemBusiness.textv_state.setText("还剩".concat(mBusinessMap[newPosition].get("pro_ordercout")).concat("单"));
                        }
                        // The apply label is hidden for logged-in users whose auth is "2" or "3".
                        if (UserInfo.read() && (UserInfo.mAuth.equals("2") || UserInfo.mAuth.equals("3"))) {
                            itemBusiness.textv_apply.setVisibility(View.GONE);
                        } else {
                            itemBusiness.textv_apply.setVisibility(View.VISIBLE);
                        }
                        
                        /**商机详情*/
                        itemBusiness.ll_item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listing is added to the browsing record before its detail
                                // screen opens.
                                RecordInfo.insertBusinessRecord(mBusinessMap[newPosition]);
                                startActivity(new Intent(App.getContext(), BusinessInfoActivity.class).putExtra("Id", mBusinessMap[newPosition].get("id")));
                            }
                        });
                        
                        int dp5 = App.DensityUtil.dip2px(5);
                        // The footer loader appears only on the last row while a page is loading,
                        // and that row's bottom padding drops to 0; the last row gets 5dp bottom
                        // padding when idle.
                        if (position + 1 == rv.getAdapter().getItemCount()) {
                            if (isLoading) {
                                itemBusiness.fv_loading.play(App.LoadingImgId, -1);
                                itemBusiness.rl_loading.setVisibility(View.VISIBLE);
                                itemBusiness.rl_root.setPadding(dp5, dp5, dp5, 0);
                            } else {
                                itemBusiness.fv_loading.stop();
                                itemBusiness.rl_loading.setVisibility(View.GONE);
                                itemBusiness.rl_root.setPadding(dp5, dp5, dp5, dp5);
                            }
                        } else {
                            itemBusiness.fv_loading.stop();
                            itemBusiness.rl_loading.setVisibility(View.GONE);
                            itemBusiness.rl_root.setPadding(dp5, dp5, dp5, 0);
                        }
                    }
                }
            }
        });
        // The adapter is attached after all item callbacks are set, because it reads them.
        rv.setAdapter();
    }

    @Override
    public void initData() {
        // Both counters go to 0 so that the next request asks for page 1, and the reply starts a
        // new set for the current tab. The other tab's array stays until it next loads page 1.
        mMoreMenu.hide();
        mTalkNowPage = 0;
        mBusinessNowPage = 0;
        getInfoTask();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this activity for another member: clearing mInfo and both arrays empties the list
        // before the reload.
        mId = intent.getExtras().getString("Id");
        mInfo = null;
        mTalkMap = null;
        mBusinessMap = null;
        rv.getAdapter().notifyDataSetChanged();
        initData();
    }
    
    /**加入到黑名单*/
    private void dialogAddBlackList() {
        // Sets up the shared dialog; the right button checks the connection, locks the screen and
        // sends the blacklist request.
        mDialog.setTitle("黑名单");
        mDialog.setContent(getString(R.string.add_blacklist_dialog));
        mDialog.setClickTitle("取消", "添加");
        mDialog.setTouchHide(true);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                /**检查网络*/
                new OnLineTask() {
                    @Override
                    public void onStart() {
                        mLoading.showLock();
                    }

                    @Override
                    public void onLine() {
                        addBlacklistTask();
                    }

                    @Override
                    public void onOffline() {
                        mLoading.hide();
                    }

                    @Override
                    public void onError() {
                        mLoading.hide();
                    }
                }.start(MerchantInfoActivity.this);
            }
        });
        mDialog.show();
    }
    
    /**添加黑名单任务*/
    public void addBlacklistTask() {
        // On code 200 broadcasts AddBlackList with mId and closes the page; otherwise shows the
        // server's msg. The lock is hidden first in both callbacks.
        HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object obj) {
                mLoading.hide();
                try {
                    // Replies are passed through StringUtil.unicode2string before being parsed as
                    // JSON, as in every request here.
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));
                    App.log("添加黑名单信息：".concat(json.toString()));
                    if (json.get("code").toString().trim().equals("200")) {
                        new Broadcast(MerchantInfoActivity.this, "AddBlackList").send(App.BroadcastKey, mId);
                        finish();
                    } else {    /*提示信息*/
                        Toast.show(App.getContext(), json.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code) {
                mLoading.hide();
                MerchantInfoActivity.this.onError(code);
            }
        });
        JSONObject info = new JSONObject();
        try {
            info.put("mid", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body carries this member's id as "mid".
        task.toString(API.AddBlacklist, App.parameterInfo(info), "POST", "UTF-8");
    }
    
    /**屏蔽*/
    private void showTask(final String id, final String type) {
        // On code 200 the post's isHide is flipped locally: type "1" sets "2", type "2" sets "1".
        // Other codes change nothing and show nothing.
        isShowTask = true;
        HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object obj) {
                isShowTask = false;
                try {
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));
                    App.log("屏蔽信息：".concat(json.toString()));
                    if (json.get("code").toString().trim().equals("200")) {
                        // Maps are changed in place and copied into a new set so the order is
                        // kept, then the array is rebuilt for the adapter.
                        LinkedHashSet<HashMap<String, String>> s = new LinkedHashSet<HashMap<String, String>>();
                        int i = 0;
                        for (Iterator<HashMap<String, String>> iterator = mTalkSet.iterator(); iterator.hasNext();) {
                            HashMap<String, String> map = iterator.next();
                            if (map.get("id").equals(id)) {
                                if (type.equals("1")) {
                                    map.put("isHide", "2");
                                } else if (type.equals("2")) {
                                    map.put("isHide", "1");
                                }
                            }
                            s.add(map);
                            i++;
                        }
                        mTalkSet = s;
                        mTalkMap = new HashMap[mTalkSet.size()];
                        i = 0;
                        for (Iterator<HashMap<String, String>> iterator = mTalkSet.iterator(); iterator.hasNext();) {
                            mTalkMap[i] = iterator.next();
                            i++;
                        }
                        rv.getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code) {
                isShowTask = false;
                MerchantInfoActivity.this.onError(code);
            }
        });
        JSONObject info = new JSONObject();
        try {
            info.put("id", id);
            info.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.toString(API.HideTalkInfo, App.parameterInfo(info), "POST", "UTF-8");
    }
    
    /**删除说说*/
    private void dialogDeleteTalk(final String id) {
        // The right button sends the delete and closes the dialog at once, without waiting for the
        // reply.
        mDialog.setTitle("动态");
        mDialog.setContent(getString(R.string.talk_delete));
        mDialog.setClickTitle("取消", "删除");
        mDialog.setTouchHide(true);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                deleteTalkTask(id);
                mDialog.hide();
            }
        });
        mDialog.show();
    }
    
    /**点赞*/
    private void upTask(final String id, final String state) {
        // On code 200 the like is applied locally instead of reloading. Example: state "0" with
        // upCount "7" becomes upState "1" and upCount "8"; state "1" counts down by one.
        isUpTask = true;
        HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object obj) {
                isUpTask = false;
                try {
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));
                    App.log("点赞信息：".concat(json.toString()));
                    if (json.get("code").toString().trim().equals("200")) {
                        LinkedHashSet<HashMap<String, String>> s = new LinkedHashSet<HashMap<String, String>>();
                        int i = 0;
                        for (Iterator<HashMap<String, String>> iterator = mTalkSet.iterator(); iterator.hasNext();) {
                            HashMap<String, String> map = iterator.next();
                            if (map.get("id").equals(id)) {
                                if (state.equals("0")) {
                                    map.put("upState", "1");
                                    map.put("upCount", String.valueOf(Integer.valueOf(map.get("upCount")) + 1));
                                } else if (state.equals("1")) {
                                    map.put("upState", "0");
                                    map.put("upCount", String.valueOf(Integer.valueOf(map.get("upCount")) - 1));
                                }
                            }
                            s.add(map);
                            i++;
                        }
                        mTalkSet = s;
                        mTalkMap = new HashMap[mTalkSet.size()];
                        i = 0;
                        for (Iterator<HashMap<String, String>> iterator = mTalkSet.iterator(); iterator.hasNext();) {
                            mTalkMap[i] = iterator.next();
                            i++;
                        }
                        rv.getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code) {
                isUpTask = false;
                MerchantInfoActivity.this.onError(code);
            }
        });
        JSONObject info = new JSONObject();
        try {
            info.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current state chooses the endpoint: "0" likes and "1" removes the like.
        if (state.equals("0")) {  /*点赞*/
            task.toString(API.PraiseTalkInfo, App.parameterInfo(info), "POST", "UTF-8");
        } else if (state.equals("1")) {   /*取消点赞*/
            task.toString(API.CancelTalkPraise, App.parameterInfo(info), "POST", "UTF-8");
        }
    }
    
    /**删除说说任务*/
    private void deleteTalkTask(final String id) {
        // The request is built first and sent from onLine after the connection check; the lock
        // shown on start is hidden by every outcome.
        final HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object obj) {
                mLoading.hide();
                try {
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));
                    App.log("删除说说信息：".concat(json.toString()));
                    if (json.get("code").toString().trim().equals("200")) {
                        // Every post except the deleted id is copied into the new set, so the
                        // array shrinks by one and later rows move up.
                        LinkedHashSet<HashMap<String, String>> s = new LinkedHashSet<HashMap<String, String>>();
                        int i = 0;
                        for (Iterator<HashMap<String, String>> iterator = mTalkSet.iterator(); iterator.hasNext();) {
                            HashMap<String, String> map = iterator.next();
                            if (!map.get("id").equals(id)) {
                                s.add(map);
                            }
                            i++;
                        }
                        mTalkSet = s;
                        mTalkMap = new HashMap[mTalkSet.size()];
                        i = 0;
                        for (Iterator<HashMap<String, String>> iterator = mTalkSet.iterator(); iterator.hasNext();) {
                            mTalkMap[i] = iterator.next();
                            i++;
                        }
                        rv.getAdapter().notifyDataSetChanged();
                    } else {    /*提示信息*/
                        Toast.show(App.getContext(), json.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code) {
                mLoading.hide();
                MerchantInfoActivity.this.onError(code);
            }
        });
        final JSONObject info = new JSONObject();
        try {
            info.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /**检查网络*/
        new OnLineTask() {
            @Override
            public void onStart() {
                mLoading.showLock();
            }

            @Override
            public void onLine() {
                task.toString(API.DeleteTalkById, App.parameterInfo(info), "POST", "UTF-8");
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
     * Mode 1 comes from scroll callbacks and applies only when top changes; any other mode forces
     * the update. top true gives a transparent bar without title or sticky tabs, false a solid
     * green bar with both.
     */
    private void scrollTop(boolean top, int mode) {
        if (isTop != top || mode != 1) {
            isTop = top;
            rl_top.setVisibility(View.VISIBLE);
            if (top) {
                rl_top.setBackgroundResource(0);
                v_top_title.setVisibility(View.GONE);
                ll_top.setVisibility(View.GONE);
            } else {
                rl_top.setBackgroundColor(0xFF44c617);
                v_top_title.setVisibility(View.VISIBLE);
                ll_top.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**选择广场*/
    private void piazzaMode() {
        // initMode saves the old tab's position first. A saved index of 0 only resets the bar;
        // otherwise the list scrolls to the saved index offset by mTopHeight, and an empty post
        // list is loaded.
        initMode();
        
        isPiazzaMode = true;
        rv.getAdapter().notifyDataSetChanged();
        textv_piazza.setBackgroundResource(R.drawable.bg_tab_0);
        
        if (mPiazzaFirst == 0) {
            scrollTop(true, 0);
        } else {
            ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(mPiazzaFirst, mTopHeight);
        }
        
        if (mTalkMap == null || mTalkMap.length == 0) {
            getInfoTask();
        }
    }
    
    /**商机*/
    private void businessMode() {
        // Same steps as piazzaMode for the business list, using its own saved index and array.
        initMode();
        
        isBusinessMode = true;
        rv.getAdapter().notifyDataSetChanged();
        textv_business.setBackgroundResource(R.drawable.bg_tab_0);
        
        if (mBusinessFirst == 0) {
            scrollTop(true, 0);
        } else {
            ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(mBusinessFirst, mTopHeight);
        }
        
        if (mBusinessMap == null || mBusinessMap.length == 0) {
            getInfoTask();
        }
    }
    
    /**选择资料*/
    private void infoMode() {
        // Details come from mInfo, so no request is made; the list goes back to the top with a
        // transparent bar.
        initMode();
        
        isInfoMode = true;
        rv.getAdapter().notifyDataSetChanged();
        textv_data.setBackgroundResource(R.drawable.bg_tab_0);
        
        rv.scrollToPosition(0);
        scrollTop(true, 0);
    }
    
    /**选择相片*/
    private void photoMode() {
        // Photos come from mPhoto, so no request is made; the list goes back to the top.
        initMode();
        
        isPhotoMode = true;
        rv.getAdapter().notifyDataSetChanged();
        textv_photo.setBackgroundResource(R.drawable.bg_tab_0);
        
        rv.scrollToPosition(0);
        scrollTop(true, 0);
    }
    
    /**
     * Saves mFirst only when leaving a list tab, then clears all flags and top-bar tab highlights;
     * each caller must set one flag afterwards.
     */
    private void initMode() {
        if (isPiazzaMode) {
            mPiazzaFirst = mFirst;
        }
        
        if (isBusinessMode) {
            mBusinessFirst = mFirst;
        }
        
        isPiazzaMode = false;
        isBusinessMode = false;
        isInfoMode = false;
        isPhotoMode = false;
        
        textv_piazza.setBackgroundResource(0);
        textv_business.setBackgroundResource(0);
        textv_data.setBackgroundResource(0);
        textv_photo.setBackgroundResource(0);
    }
    
    /**
     * Changing the footer state needs a full notify because the footer is drawn by whichever row
     * is last.
     */
    public void setLoading(boolean state) {
        this.isLoading = state;
        rv.getAdapter().notifyDataSetChanged();
    }
    
    private void getInfoTask() {
        // Blocks pull and scroll loads until this request finishes; the title is blank until the
        // name arrives.
        isLoadData = true;
        setTopTitle("");
        
        // When no profile is shown yet or it belongs to a different id, the buttons go back to
        // their defaults and the contact bar and more button are hidden until the reply decides.
        if (mInfo == null || !mInfo.get("id").equals(mId)) {
            textv_call.setVisibility(View.VISIBLE);
            textv_conversation.setVisibility(View.VISIBLE);
            textv_add_friend.setVisibility(View.VISIBLE);
            textv_edit.setVisibility(View.GONE);
            v_more.setVisibility(View.GONE);
            ll_contact.setVisibility(View.GONE);
        }
        
        // The full-screen loader is used only on the first load; later pages use the row footer.
        if (mInfo == null) {
            showLoading();
            mLoading.showLoad();
        }
        
        // The previous profile request is stopped before a new one is made.
        if (mHttpTask != null) {
            mHttpTask.stop();
        }
        
        if (isPiazzaMode) {
            if ((mTalkMap == null || mTalkMap.length == 0) && mItemLoading != null) {
                mItemLoading.showLoad();
            }
        }
        
        if (isBusinessMode) {
            if ((mBusinessMap == null || mBusinessMap.length == 0) && mItemLoading != null) {
                mItemLoading.showLoad();
            }
        }
        
        mHttpTask = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object obj) {
                // Every reply clears the loaders and the busy flag before parsing.
                mLoading.hide();
                fv_loading_top.setVisibility(View.GONE);
                fv_loading_top.stop();
                isLoadData = false;
                try {
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));
                    App.log("商家信息：".concat(json.toString()));
                    if (json.get("code").toString().trim().equals("200")) {
                        // mInfo is rebuilt from result.data and its introduce object on every
                        // page, so counts and friend state stay current.
                        mInfo = new HashMap<>();
                        mInfo.put("id", json.getJSONObject("result").getJSONObject("data").getString("member_id"));
                        mInfo.put("name", json.getJSONObject("result").getJSONObject("data").getString("member_truename"));
                        mInfo.put("img", json.getJSONObject("result").getJSONObject("data").getString("member_avatar"));
                        mInfo.put("friend", json.getJSONObject("result").getJSONObject("data").getString("friend_state"));
                        mInfo.put("auth", json.getJSONObject("result").getJSONObject("data").getString("member_auth"));
                        mInfo.put("followCount", json.getJSONObject("result").getJSONObject("data").getString("follow_count"));
                        mInfo.put("succeedCount", json.getJSONObject("result").getJSONObject("data").getString("achieve"));
                        mInfo.put("stars", json.getJSONObject("result").getJSONObject("data").getString("stars"));
                        mInfo.put("followState", json.getJSONObject("result").getJSONObject("data").getString("follow_state"));
                        mInfo.put("companyPhone", json.getJSONObject("result").getJSONObject("data").getJSONObject("introduce").getString("ma_c_uphone"));
                        mInfo.put("companyName", json.getJSONObject("result").getJSONObject("data").getJSONObject("introduce").getString("ma_c_name"));
                        mInfo.put("companyUrl", json.getJSONObject("result").getJSONObject("data").getJSONObject("introduce").getString("ma_c_url"));
                        mInfo.put("companyIntroduce", json.getJSONObject("result").getJSONObject("data").getJSONObject("introduce").getString("ma_desc"));
                        mInfo.put("companyAddress", json.getJSONObject("result").getJSONObject("data").getJSONObject("introduce").getString("ma_address"));
                        setTopTitle(mInfo.get("name"));
                        
                        // The counter was incremented before sending, so 1 means this is the first
                        // page: the post set is replaced. Any tab other than business fills the
                        // post set, matching the type sent.
                        if (!isBusinessMode && mTalkNowPage == 1) {
                            scrollTop(true, 0);
                            mTalkSet = new LinkedHashSet<>();
                        }
                        
                        if (isBusinessMode && mBusinessNowPage == 1) {
                            scrollTop(true, 0);
                            mBusinessSet = new LinkedHashSet<>();
                        }
                        
                        // Items go into the current tab's set; HashMap equality compares contents,
                        // so an item identical to one already held is kept once.
                        JSONArray data = json.getJSONObject("result").getJSONArray("list");
                        int length = data.length();
                        for (int i = 0; i < length; i++) {
                            HashMap<String, String> map = new HashMap<>();
                            if (isBusinessMode) {   /*商机*/
                                String province, city, district;
                                province = data.getJSONObject(i).getString("pro_province_name");
                                city = data.getJSONObject(i).getString("pro_city_name");
                                district = data.getJSONObject(i).getString("pro_area_name");
                                map.put("id", data.getJSONObject(i).getString("pro_id"));
                                map.put("name", data.getJSONObject(i).getString("pro_name"));
                                map.put("uid", data.getJSONObject(i).getString("pro_member_id"));
                                // The area text is the first element of BaseActivity.getArea for
                                // province, city and district.
                                map.put("area", BaseActivity.getArea(province, city, district)[0]);
                                map.put("time", data.getJSONObject(i).getString("pro_addtime"));
                                map.put("introduce", data.getJSONObject(i).getString("pro_notes"));
                                map.put("recommend", data.getJSONObject(i).getString("pro_recommend"));
                                map.put("type", data.getJSONObject(i).getString("pro_infotype"));
                                map.put("money", data.getJSONObject(i).getString("pro_money"));  //每单佣金
                                map.put("pro_ordercout", data.getJSONObject(i).getString("pro_ordercout"));  //剩余单数
                                map.put("showMoney", data.getJSONObject(i).getString("showMoney"));  //是否显示佣金
                                mBusinessSet.add(map);
                            } else {    /*动态*/
                                map.put("id", data.getJSONObject(i).getString("talk_id"));
                                map.put("uId", data.getJSONObject(i).getString("talk_member_id"));
                                map.put("uImg", data.getJSONObject(i).getString("member_avatar"));
                                map.put("name", data.getJSONObject(i).getString("member_truename"));
                                map.put("auth", data.getJSONObject(i).getString("member_auth"));
                                map.put("location", data.getJSONObject(i).getString("talk_address"));
                                map.put("text", data.getJSONObject(i).getString("talk_content"));
                                map.put("time", data.getJSONObject(i).getString("talk_addtime"));
                                map.put("replyCount", data.getJSONObject(i).getString("talk_comment_count"));
                                map.put("upCount", data.getJSONObject(i).getString("talk_praise_count"));
                                map.put("upState", data.getJSONObject(i).getString("praise_state"));
                                map.put("img", data.getJSONObject(i).getString("talk_imgs"));
                                map.put("url", data.getJSONObject(i).getString("talk_wapurl"));
                                map.put("isHide", data.getJSONObject(i).getString("talk_ischeck"));  //是否屏蔽说说
                                mTalkSet.add(map);
                            }
                        }
                        
                        // Photos are replaced from every reply, whichever page it is.
                        JSONArray data1 = json.getJSONObject("result").getJSONObject("data").getJSONArray("pics");
                        int length1 = data1.length();
                        mPhoto = new String[length1];
                        for (int i = 0; i < length1; i++) {
                            mPhoto[i] = data1.getJSONObject(i).getString("mp_img");
                        }
                        
                        // The adapter reads arrays, so only the current tab's array is rebuilt
                        // from its set.
                        if (isBusinessMode) {
                            mBusinessMap = new HashMap[mBusinessSet.size()];
                            int i = 0;
                            for (Iterator<HashMap<String, String>> iterator = mBusinessSet.iterator(); iterator.hasNext();) {
                                mBusinessMap[i] = iterator.next();
                                i++;
                            }
                        } else {
                            mTalkMap = new HashMap[mTalkSet.size()];
                            int i = 0;
                            for (Iterator<HashMap<String, String>> iterator = mTalkSet.iterator(); iterator.hasNext();) {
                                mTalkMap[i] = iterator.next();
                                i++;
                            }
                        }
                        // friend_state: "0" shows an active add button, "1" a grey one that cannot
                        // be clicked, "2" hides it and renames the call button, "3" hides the
                        // contact bar and more button.
                        v_more.setVisibility(View.VISIBLE);
                        if (mInfo.get("friend").equals("0")) {  //非好友
                            textv_add_friend.setVisibility(View.VISIBLE);
                            textv_add_friend.setText("加好友");
                            textv_add_friend.setTextColor(0xFF44c617);
                            textv_add_friend.setOnClickListener(MerchantInfoActivity.this);
                            textv_add_friend.setBackgroundResource(R.drawable.selector_button_ffffff);
                        } else if (mInfo.get("friend").equals("1")) {   //已申请好友等待验证
                            textv_add_friend.setVisibility(View.VISIBLE);
                            textv_add_friend.setText("待验证");
                            textv_add_friend.setTextColor(0xFFCCCCCC);
                            textv_add_friend.setOnClickListener(null);
                            textv_add_friend.setBackgroundResource(R.drawable.button_ffffff);
                        } else if (mInfo.get("friend").equals("2")) {   //好友
                            textv_add_friend.setVisibility(View.GONE);
                            textv_call.setText("手机联系");
                        } else if (mInfo.get("friend").equals("3")) {   //被拉黑
                            ll_contact.setVisibility(View.GONE);
                            v_more.setVisibility(View.GONE);
                        }
                        // On the user's own profile only the edit button stays visible.
                        if (UserInfo.read() && UserInfo.mId.equals(mId)) {
                            textv_edit.setVisibility(View.VISIBLE);
                            textv_call.setVisibility(View.GONE);
                            textv_conversation.setVisibility(View.GONE);
                            textv_add_friend.setVisibility(View.GONE);
                            v_more.setVisibility(View.GONE);
                        }
                        // The contact bar shows unless this member has blocked the user.
                        if (!mInfo.get("friend").equals("3")) ll_contact.setVisibility(View.VISIBLE);
                        scrollTop(true, 0);
                        // Server paging overwrites the local counters, so a skipped or repeated
                        // page number is corrected here.
                        if (isBusinessMode) {
                            mBusinessTotalPage = json.getJSONObject("result").getInt("totalPage");
                            mBusinessNowPage = json.getJSONObject("result").getInt("p");
                        } else {
                            mTalkTotalPage = json.getJSONObject("result").getInt("totalPage");
                            mTalkNowPage = json.getJSONObject("result").getInt("p");
                        }
                        // notify refreshes the items, and setLoading(false) clears the footer with
                        // a second notify.
                        rv.getAdapter().notifyDataSetChanged();
                        setLoading(false);
                    } else if (json.get("code").toString().trim().equals("1015")) {
                        showLoading();
                        mLoading.show404();
                    }
                } catch (Exception e) {
                    // A parse error on any page shows the full error page.
                    showLoading();
                    mLoading.showError();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code) {
                fv_loading_top.setVisibility(View.GONE);
                fv_loading_top.stop();
                isLoadData = false;
                setLoading(false);
                // A failure after page 1 keeps the content and only brings back the more button; a
                // failure on page 1 shows the error page.
                if ((isBusinessMode ? mBusinessNowPage : mTalkNowPage) > 1) {
                    /**刷新失败*/
                    v_more.setVisibility(View.VISIBLE);
                } else {
                    /**进入界面失败*/
                    showLoading();
                    mLoading.showError();
                }
                // Undoes the increment made before sending so that the same page is requested
                // again; for example, a failed page 3 sets the counter back to 2 and the next
                // scroll asks for 3 again.
                if (isPiazzaMode) {
                    mTalkNowPage--;
                }
                if (isBusinessMode) {
                    mBusinessNowPage--;
                }
                MerchantInfoActivity.this.onError(code);
            }
        });
        
        // Type "2" asks for business items and "1" for posts; the incremented page number goes
        // with it.
        JSONObject info = new JSONObject();
        try {
            info.put("id", mId);
            if (isBusinessMode) {
                info.put("type", "2");
            } else {
                info.put("type", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isBusinessMode) {
            // Pre-increment: the stored counter already holds the page being requested, which the
            // success handler checks against 1.
            mHttpTask.toString(API.compInfoDetail, App.parameterInfo(info, ++mBusinessNowPage), "POST", "UTF-8");
        } else {
            mHttpTask.toString(API.compInfoDetail, App.parameterInfo(info, ++mTalkNowPage), "POST", "UTF-8");
        }
    }
    
    /**
     * A solid bar without title or tabs keeps the back button visible over the full-screen loader.
     */
    private void showLoading() {
        v_top_title.setVisibility(View.GONE);
        ll_top.setVisibility(View.GONE);
        rl_top.setBackgroundColor(0xFF44c617);
        rl_top.setVisibility(View.VISIBLE);
    }
    
    /**关注商家*/
    private void followTask() {
        // Sends follow when followState is "0" and unfollow otherwise, chosen when the connection
        // check passes. On code 200 it flips the state and changes the count by one: state "0"
        // with followCount "12" becomes "1" and "13", and the menu label switches.
        if (!isFollowTask) {
            isFollowTask = true;
            
            final JSONObject info = new JSONObject();
            try {
                info.put("id", mInfo.get("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpTaskFollow = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
                @Override
                public void onSucceed(Object obj) {
                    isFollowTask = false;
                    try {
                        JSONObject json = new JSONObject(StringUtil.unicode2string((String) obj));
                        App.log("关注商家：".concat(json.toString()));
                        if (json.get("code").toString().trim().equals("200")) {
                            if (mInfo.get("followState").equals("0")) {
                                mInfo.put("followState", "1");
                                mInfo.put("followCount", String.valueOf(Integer.valueOf(mInfo.get("followCount")) + 1));
                                mMoreMenu.textv_follow.setText("取消关注");
                                rv.getAdapter().notifyDataSetChanged();
                            } else {
                                mInfo.put("followState", "0");
                                mInfo.put("followCount", String.valueOf(Integer.valueOf(mInfo.get("followCount")) - 1));
                                mMoreMenu.textv_follow.setText("关注商家");
                                rv.getAdapter().notifyDataSetChanged();
                            }
                        } else {
                            Toast.show(App.getContext(), json.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int code) {
                    isFollowTask = false;
                    MerchantInfoActivity.this.onError(code);
                }
            });
            
            new OnLineTask() {
                @Override
                public void onLine() {
                    if (mInfo.get("followState").equals("0")) {
                        mHttpTaskFollow.toString(API.Follow, App.parameterInfo(info), "POST", "UTF-8");
                    } else {
                        mHttpTaskFollow.toString(API.Unfollow, App.parameterInfo(info), "POST", "UTF-8");
                    }
                }

                // Offline only clears the guard, so the user can tap again.
                @Override
                public void onOffline() {
                    isFollowTask = false;
                }
            }.startLocal(this);
        }
    }
}
