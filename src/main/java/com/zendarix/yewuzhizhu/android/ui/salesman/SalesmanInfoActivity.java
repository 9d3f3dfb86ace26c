/*
 * Shows one member's profile page, chosen by the Id extra, as a single RecyclerView. The first two
 * rows are a profile card and a second row that holds either the feed's empty state or the data
 * section; in feed mode the member's talk posts follow. getInfoTask fetches the profile and one
 * page of talks per call. Its success handler fills mInfo, appends talks to mTalkSet, copies that
 * set into the mTalkMap array the adapter indexes, and sets the bottom contact buttons from the
 * friend state. Pulling down and the refresh broadcasts restart from page 1 through initData,
 * scrolling requests further pages, and praise, hide, delete and reply updates edit mTalkSet in
 * place before rebuilding mTalkMap, so the two must always change together.
 */
package com.zendarix.yewuzhizhu.android.ui.salesman;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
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
import com.zendarix.yewuzhizhu.android.ui.CallPhoneActivity;
import com.zendarix.yewuzhizhu.android.ui.ReportActivity;
import com.zendarix.yewuzhizhu.android.ui.auth.PortraitAuthActivity;
import com.zendarix.yewuzhizhu.android.ui.main.PiazzaFragment;
import com.zendarix.yewuzhizhu.android.ui.menu.MoreMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectShareMenu;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoEditActivity;
import com.zendarix.yewuzhizhu.android.ui.photo.ViewImgActivity;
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

/**
 * Switches one list between feed mode (profile rows plus talks) and data mode (profile rows with
 * tags and work history), tracked by isPiazzaMode and isInfoMode; initMode clears both before
 * exactly one is set again. The unchecked suppression covers the creation of raw HashMap arrays
 * for mTalkMap.
 */
@SuppressWarnings("unchecked")
public class SalesmanInfoActivity extends BaseActivity {

    private View v_back, v_more, v_top_title;
    /**
     * Bottom-bar actions; getInfoTask resets their visibility and text on each load according to
     * the friend state and whether the page belongs to the signed-in user.
     */
    private TextView textv_add_friend, textv_call, textv_conversation, textv_data, textv_edit, textv_piazza;
    /**
     * ll_info is not looked up in initView; it is taken from row 0 each time that row is bound, so
     * it refers to the most recently inflated profile card.
     */
    private LinearLayout ll_info, ll_contact, ll_top;

    private RecyclerView rv;
    /**
     * Frame animation shown in the top bar while a pull-triggered refresh runs, and hidden again
     * when the profile request finishes either way.
     */
    private FrameView fv_loading_top;
    /**
     * Top bar container whose background scrollTop switches between transparent and a solid colour
     * depending on whether the profile card is under it.
     */
    private View rl_top;

    private SwipeRefreshView srv;
    private SelectShareMenu mSelectShareMenu;
    private MoreMenu mMoreMenu;
    /**
     * Loader placed inside row 1; it is recreated on every bind of rows 0 and 1, so calls reach
     * whichever of those rows was bound last, and it stays null until the first bind.
     */
    private Loading mItemLoading;
    /**
     * Only the profile and talk request is kept in a field, so that a new getInfoTask can stop the
     * previous request before starting another; the other requests use local tasks.
     */
    private HttpTask mHttpTask;

    /**
     * Member whose page is shown; read from the Id extra in onCreate, replaced in onNewIntent, and
     * sent as mid in the profile and blacklist requests.
     */
    private String mId;
    /**
     * Profile fields stored under short keys taken from the response; null until the first
     * successful load and reset to null on a new intent, which makes the item count return 0.
     */
    private HashMap<String, String> mInfo;
    /**
     * Array copy of mTalkSet in the same order; adapter positions 2 and up read index position
     * minus 2, so this array must be rebuilt after every change to the set.
     */
    private HashMap<String, String>[] mTalkMap;
    /**
     * Insertion-ordered talks across all loaded pages, replaced only when page 1 arrives. Elements
     * are HashMaps, so equality is by content and two talks with identical fields would collapse
     * into one entry.
     */
    private LinkedHashSet<HashMap<String, String>> mTalkSet;

    /**
     * Value 1 routes the call button through the server's free-call request; value 2 opens the
     * dialer with the stored phone. Every successful load sets it to 1 and only friend state 2
     * sets it to 2.
     */
    private String mCallMode = "1";

    /**
     * mTalkNowPage holds the last page requested or confirmed: getInfoTask pre-increments it
     * before sending, a successful response overwrites it with the server's p, and onError steps
     * it back by one.
     */
    private int mTalkTotalPage = 1, mTalkNowPage = 0;
    /**
     * mFirst is the first adapter position not covered by the top bar, updated by onScroll;
     * mPiazzaFirst saves it when switching to data mode so that piazzaMode can return to the same
     * row.
     */
    private int mFirst = 0, mPiazzaFirst = 0;
    /**
     * Top bar height in pixels. A row whose bottom edge is at or above this offset counts as
     * covered by the bar.
     */
    private int mTopHeight = App.DensityUtil.dip2px(93);

    /**
     * Three receivers opened in onCreate and closed in onDestroy: one reloads the page, one
     * patches reply counts and one patches praise state.
     */
    private Broadcast mBroadcastRefresh, mBroadcastReplyTalk, mBroadcastUpTalk;
    /**
     * Time of the last pull-triggered refresh, used to allow at most one refresh per 5000 ms.
     */
    private long mRefreshTime = 0;

    /**
     * isLoadData is true while a profile request is in flight and blocks both pull refresh and
     * paging. isUpTask and isShowTask block repeat taps until a praise or hide request returns,
     * isLoading is handed to the talk row binder, and isTop records whether the bar is currently
     * transparent.
     */
    private boolean isInfoMode = false,
            isPiazzaMode = true,
            isTop = false,
            isUpTask = false,
            isShowTask = false,
            isLoadData = false,
            isLoading = false;

    @Override
    public String getBaseAction() {
        return "SalesmanInfoActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String play) {
        // The receivers and the id lookup below only set state; views and menus are created later
        // in initView.
        setContentView(R.layout.activity_salesman_info);

        // Sign-in, friend, sign-out and talk-deletion events all reload the page from page 1
        // through initData.
        mBroadcastRefresh = new Broadcast(this, new String[]{
                "Login",
                "AddFriend",
                "Out",
                "DeleteTalk"
        });
        mBroadcastRefresh.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object object) {
                initData();
            }
        });

        // UpTalk carries a String array holding the talk id, the new praise state and the new
        // praise count, in that order; they are applied to the talk whose id matches.
        mBroadcastUpTalk = new Broadcast(this, new String[]{"UpTalk"});
        mBroadcastUpTalk.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object object) {
                int i = 0;
                String[] params = (String[]) object;
                // The set is rebuilt because a HashMap's hash code depends on its contents. After
                // put changes a talk, copying every talk into a fresh LinkedHashSet keeps the
                // order and files each map under its current hash.
                LinkedHashSet<HashMap<String, String>> lhs = new LinkedHashSet<>();
                for (HashMap<String, String> tm : mTalkSet) {
                    if (tm.get("id").equals(params[0])) {
                        tm.put("upState", params[1]);
                        tm.put("upCount", params[2]);
                    }
                    lhs.add(tm);
                    i++;
                }
                mTalkSet = lhs;
                // mTalkMap is refilled from the rebuilt set so that adapter indexes see the same
                // order as the set.
                mTalkMap = new HashMap[mTalkSet.size()];
                i = 0;
                for (HashMap<String, String> hm : mTalkSet) {
                    mTalkMap[i] = hm;
                    i++;
                }
                rv.getAdapter().notifyDataSetChanged();
            }
        });

        // ReplyTalk carries the talk id and the new reply count, applied to the matching talk the
        // same way as UpTalk.
        mBroadcastReplyTalk = new Broadcast(this, new String[]{"ReplyTalk"});
        mBroadcastReplyTalk.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object object) {
                int i = 0;
                String[] params = (String[]) object;
                LinkedHashSet<HashMap<String, String>> lhs = new LinkedHashSet<>();
                for (HashMap<String, String> tm : mTalkSet) {
                    if (tm.get("id").equals(params[0])) {
                        tm.put("replyCount", params[1]);
                    }
                    lhs.add(tm);
                    i++;
                }
                mTalkSet = lhs;
                mTalkMap = new HashMap[mTalkSet.size()];
                i = 0;
                for (HashMap<String, String> hm : mTalkSet) {
                    mTalkMap[i] = hm;
                    i++;
                }
                rv.getAdapter().notifyDataSetChanged();
            }
        });

        // getExtras() must be non-null and hold Id; without it this line throws before the screen
        // can load anything.
        mId = getIntent().getExtras().getString("Id");
    }

    @Override
    public void onDestroy(String play) {
        // Closes each receiver opened in onCreate; the null checks cover a creation step that did
        // not complete.
        if (mBroadcastRefresh != null) mBroadcastRefresh.close();
        if (mBroadcastReplyTalk != null) mBroadcastReplyTalk.close();
        if (mBroadcastUpTalk != null) mBroadcastUpTalk.close();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the locking loader is up. Otherwise an open dialog is dismissed
        // first, and only a press with no dialog open leaves the screen.
        if (!mLoading.getLockState()) {
            if (mDialog.isShow()) {
                mDialog.hide();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v, String play) {
        if (v == v_back) {
            finish();
        } else if (v == textv_add_friend) {
            // Opens the add-friend screen for mId once OnLineTask calls onLine.
            new OnLineTask() {
                @Override
                public void onLine() {
                    startActivity(new Intent(App.getContext(), AddFriendActivity.class).putExtra("Id", mId));
                }
            }.startLocal(this);
        } else if (v == textv_edit) {
            // Checks the signed-in user's auth code behind the locking loader: code 2 opens the
            // merchant editor, and any other code opens the salesman editor. The loader is hidden
            // on success, offline and error alike.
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
        } else if (v == textv_call) {
            new OnLineTask() {
                @Override
                public void onLine() {
                    // Mode 1 asks the server for a free call through callPhoneTask. Mode 2 opens
                    // the dialer with a tel: URI built from the profile phone; ACTION_DIAL only
                    // fills in the number, so the user still places the call.
                    if (mCallMode.equals("1")) {
                        callPhoneTask();
                    } else {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mInfo.get("phone"))));
                    }
                }
            }.startLocal(this);
        } else if (v == textv_conversation) {
            // Shows the locking loader and then opens the chat for the profile's id and name
            // through onIm; offline and error only hide the loader.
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
        } else if (v == v_more) {
            // Toggles the more menu: the same button opens it or closes it.
            if (!mMoreMenu.isShow()) {
                mMoreMenu.show();
            } else {
                mMoreMenu.hide();
            }
        } else if (v == textv_piazza) {
            // Same mode switches as the tab buttons inside row 0, which call piazzaMode and
            // infoMode too.
            piazzaMode();
        } else if (v == textv_data) {
            infoMode();
        }
    }

    @Override
    public void initView() {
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

        textv_data = (TextView) findViewById(R.id.textv_data);
        textv_data.setOnClickListener(this);

        ll_contact = (LinearLayout) findViewById(R.id.ll_contact);

        ll_top = (LinearLayout) findViewById(R.id.ll_top);

        fv_loading_top = (FrameView) findViewById(R.id.fv_loading_top);

        // Main loader for the whole screen; its reload action calls initData, so retrying after an
        // error restarts from page 1.
        mLoading = new Loading(this) {
            @Override
            public void onLoad() {
                initData();
            }
        };
        mLoading.setPadding(App.DensityUtil.dip2px(48), 0);

        // Position 0 opens a report for this member with Type 1, and position 1 builds and shows
        // the blacklist confirmation dialog.
        mMoreMenu = new MoreMenu(this) {
            @Override
            public void onSelect(int position) {
                switch (position) {
                    case 0:
                        startActivity(new Intent(App.getContext(), ReportActivity.class).putExtra("Id", mId).putExtra("Type", "1"));
                        break;
                    case 1:
                        dialogAddBlackList();
                        mDialog.show();
                        break;
                }
            }
        };

        mSelectShareMenu = new SelectShareMenu(this);

        srv = (SwipeRefreshView) findViewById(R.id.srv);
        rv = (RecyclerView) findViewById(R.id.rv);

        srv.init();
        // The pull distance is capped at 90dp and springs back over 500 ms. onRefresh below only
        // recycles the pull, because the actual reload is started from onSwipe.
        srv.setSwipeHeight(App.DensityUtil.dip2px(90));
        srv.setRecycleDuration(500);
        srv.setRefreshPercent(0);
        srv.setScrollMian(false);
        srv.setOnSwipeRefreshListener(new SwipeRefreshView.OnSwipeRefreshListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSwipe(float percent) {
                // The pull fraction becomes top padding on the profile card, so the card stretches
                // with the finger; e.g. with a swipe height of 270 px and percent 0.5 the padding
                // is 135 px.
                if (mInfo != null) {
                    ll_info.setPadding(0, (int) (srv.getSwipeHeight() * percent), 0, 0);
                    // Refresh feedback runs only while no load is in flight and at least 5000 ms
                    // have passed since the last pull refresh; e.g. a pull 3000 ms after the
                    // previous one only pads the card.
                    if (!isLoadData && System.currentTimeMillis() - mRefreshTime >= 5000) {
                        // Data mode shows no refresh indicator and never triggers a reload from a
                        // pull.
                        if (!isInfoMode) {
                            fv_loading_top.setImageResource(R.drawable.loading_top_1);
                            // Past half the pull, the more button gives way to the loading frame;
                            // below half, the more button returns except on the user's own page,
                            // where it stays hidden.
                            if (percent > 0.5f) {
                                v_more.setVisibility(View.GONE);
                                fv_loading_top.setVisibility(View.VISIBLE);
                            } else {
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
                            // Past 80% of the pull, a reload starts from page 1. Setting
                            // mRefreshTime here opens the 5000 ms window, and isLoadData, set by
                            // getInfoTask, keeps later swipe events in the same pull from
                            // repeating the reload.
                            if (percent > 0.8f) {
                                initData();
                                mRefreshTime = System.currentTimeMillis();
                                fv_loading_top.play(App.LoadingImgTopId, 30);
                            }
                        }
                    }
                }
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onRefresh() {
                srv.recycle();
            }
        });

        rv.setLinearLayout();
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(int newState) {

            }

            @Override
            public void onScroll(int firstVisibleItem, int lastVisibleItem, int visibleItemCount) {
                if (rv.getChildCount() > 0) {
                    View v = rv.getChildAt(0);
                    // The first child counts as covered when its bottom is at or above mTopHeight
                    // and another row is visible; e.g. with mTopHeight 279 px, top -200 and height
                    // 450 the bottom is 250, so mFirst becomes firstVisibleItem + 1.
                    boolean isHeadView = (v.getTop() + v.getHeight() <= mTopHeight && visibleItemCount > 1);
                    if (isHeadView) {
                        mFirst = firstVisibleItem + 1;
                    } else {
                        mFirst = firstVisibleItem;
                    }
                    // The bar stays transparent only while row 0 is first and its bottom is still
                    // below the bar. State 1 lets scrollTop skip calls that repeat the current bar
                    // state, so scroll events do not redraw it each time.
                    if (firstVisibleItem == 0) {
                        if (v.getTop() + v.getHeight() <= mTopHeight) {
                            scrollTop(false, 1);
                        } else {
                            scrollTop(true, 1);
                        }
                    } else {
                        scrollTop(false, 1);
                    }
                }
                // Requests the next page when lastVisibleItem reaches visibleItemCount minus 7,
                // but only if pages remain and no request is in flight. setLoading runs first so
                // that talk rows can show the loading state.
                if (lastVisibleItem >= visibleItemCount - 7) {
                    if (mTalkTotalPage > mTalkNowPage && !isLoadData) {
                        setLoading(true);
                        getInfoTask();
                    }
                }
            }
        });
        rv.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                // Rows 0 and 1 exist once mInfo is loaded, and feed mode adds one row per talk;
                // e.g. a loaded profile with 8 talks gives 10 rows in feed mode and 2 in data
                // mode.
                int size = 0;
                if (isPiazzaMode) {
                    size = (mInfo == null ? 0 : 2) + (mTalkMap == null ? 0 : mTalkMap.length);
                } else {
                    size = (mInfo == null ? 0 : 2);
                }
                return size;
            }
        });
        rv.setClearItem(new RecyclerView.ClearItem() {
            @Override
            public boolean clearItem(int position) {
                return false;
            }
        });
        rv.setGetView(new RecyclerView.GetView() {
            @Override
            public void getView(Context context, FrameLayout frameLayout, int position) {
                // Rows 0 and 1 share one layout and are inflated again on every bind. The frame
                // tag is cleared so that a talk holder is never reused from this frame.
                if (position <= 1) {
                    View vRoot = View.inflate(context, R.layout.modules_salesman_info, null);
                    frameLayout.removeAllViews();
                    frameLayout.addView(vRoot);
                    frameLayout.setTag(null);
                    LinearLayout ll_data = vRoot.findViewById(R.id.ll_data);
                    FrameLayout fl_loading = vRoot.findViewById(R.id.fl_loading);
                    LinearLayout ll_tag = vRoot.findViewById(R.id.ll_tag);
                    LinearLayout ll_work_exp = vRoot.findViewById(R.id.ll_work_exp);
                    RelativeLayout rl_info = vRoot.findViewById(R.id.rl_info);
                    ImageView imgv_portrait = vRoot.findViewById(R.id.imgv_portrait);
                    android.widget.ImageView imgv_personal_auth = vRoot.findViewById(R.id.imgv_personal_auth);
                    android.widget.ImageView imgv_info_bg = vRoot.findViewById(R.id.imgv_info_bg);
                    TextView textv_piazza = vRoot.findViewById(R.id.textv_piazza);
                    TextView textv_data = vRoot.findViewById(R.id.textv_data);
                    TextView textv_name = vRoot.findViewById(R.id.textv_name);
                    TextView textv_info = vRoot.findViewById(R.id.textv_info);
                    TextView textv_explain = vRoot.findViewById(R.id.textv_explain);
                    TextView textv_tag_empty = vRoot.findViewById(R.id.textv_tag_empty);
                    TextView textv_work_exp_empty = vRoot.findViewById(R.id.textv_work_exp_empty);
                    // mItemLoading is replaced here on each bind, so later calls reach the loader
                    // of the last bound profile row.
                    mItemLoading = new Loading(context, fl_loading);
                    // Row 0 shows the profile card and the two tab buttons; row 1 takes the else
                    // branch.
                    if (position < 1) {
                        ll_info = vRoot.findViewById(R.id.ll_info);
                        imgv_info_bg.setImageResource(R.drawable.bg_salesman_info_top);
                        textv_name.setText(mInfo.get("name"));
                        String area = mInfo.get("area");
                        // The area follows the industry only when it is neither empty nor the
                        // fixed literal checked here; otherwise the industry is shown alone.
                        if (!area.equals("") && !area.equals("全国")) {
                            textv_info.setText("行业：".concat(mInfo.get("industryName")).concat("  |  ").concat(mInfo.get("area")));
                        } else {
                            textv_info.setText("行业：".concat(mInfo.get("industryName")));
                        }
                        textv_explain.setText(mInfo.get("explain"));
                        // The avatar is downloaded from the URL with a fixed suffix appended,
                        // while a tap opens ViewImgActivity with the plain URL.
                        imgv_portrait.setUrl(mInfo.get("img").concat("@2o_0l_120w_80q"));
                        imgv_portrait.setDiameter(App.DensityUtil.dip2px(80));
                        // A round default portrait stays in place until the download completes.
                        imgv_portrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(context, R.drawable.portrait), App.DensityUtil.dip2px(80)));
                        imgv_portrait.setCache(true);
                        imgv_portrait.setCacheDir(App.CacheDir);
                        imgv_portrait.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
                            @Override
                            public void onDown(ImageView view) {

                            }

                            @Override
                            public void onClick(ImageView view) {
                                startActivity(new Intent(App.getContext(), ViewImgActivity.class).putExtra("Url", mInfo.get("img")));
                            }
                        });
                        imgv_portrait.download();
                        // auth 1 shows the personal tag, 2 shows the merchant tag, and any other
                        // value passes -1 in place of a tag image.
                        if (mInfo.get("auth").equals("1")) {
                            imgv_personal_auth.setImageResource(R.drawable.tag_personal);
                        } else if (mInfo.get("auth").equals("2")) {
                            imgv_personal_auth.setImageResource(R.drawable.tag_merchant);
                        } else {
                            imgv_personal_auth.setImageResource(-1);
                        }
                        textv_piazza.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                piazzaMode();
                            }
                        });
                        textv_data.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                infoMode();
                            }
                        });
                        // Tab backgrounds follow the mode flags, so a rebind keeps the selected
                        // tab marked.
                        if (isPiazzaMode) {
                            textv_piazza.setBackgroundResource(R.drawable.bg_tab_10);
                        } else {
                            textv_piazza.setBackgroundResource(0);
                        }
                        if (isInfoMode) {
                            textv_data.setBackgroundResource(R.drawable.bg_tab_10);
                        } else {
                            textv_data.setBackgroundResource(0);
                        }
                    } else {
                        // Row 1 hides the profile card and shows either the feed's empty state or
                        // the data section.
                        rl_info.setVisibility(View.GONE);
                        if (isPiazzaMode) {
                            // In feed mode with no talks, this row's loader shows the empty state.
                            if ((mTalkMap == null || mTalkMap.length == 0) && mItemLoading != null) {
                                mItemLoading.showEmpty(false);
                            }
                        }
                        if (isInfoMode) {
                            try {
                                // tag and work hold JSON array text. A parse error skips the rest
                                // of the data section, but ll_data is still made visible
                                // afterward.
                                JSONArray jr = new JSONArray(mInfo.get("tag"));
                                int len = jr.length();
                                if (len > 0) {
                                    // size is the 9dp gap used between tags and between lines, and
                                    // maxWidth is the screen width minus one gap.
                                    int size = App.DensityUtil.dip2px(9);
                                    int maxWidth = Density.displayWidth(SalesmanInfoActivity.this) - size;
                                    int nowWidth = 0;
                                    LinearLayout iLine = new LinearLayout(context);
                                    iLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    iLine.setOrientation(LinearLayout.HORIZONTAL);
                                    ll_tag.addView(iLine);
                                    for (int i = 0; i < len; i++) {
                                        String str = jr.getString(i);
                                        TextView textv = new TextView(context);
                                        textv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        textv.setText(str);
                                        textv.setBackgroundResource(R.drawable.button_44c617);
                                        textv.setTextColor(0xffffffff);
                                        textv.setTextSize(13);
                                        textv.setGravity(Gravity.CENTER);
                                        // measure(0, 0) gives the unconstrained text width; the
                                        // padding is applied further down, after this width has
                                        // been used for wrapping.
                                        textv.measure(0, 0);
                                        View view = new View(context);
                                        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                                        // Tags wrap by running width: each tag adds its measured
                                        // width plus three gaps, and when the sum exceeds maxWidth
                                        // it restarts. E.g. with maxWidth 1053, size 27 and tags
                                        // 300 px wide, the sums are 381 and 762, then 1143
                                        // overflows, so the third tag opens a new line at 381.
                                        nowWidth += textv.getMeasuredWidth() + size * 3;
                                        if (nowWidth > maxWidth) {
                                            nowWidth = 0;
                                        }
                                        // nowWidth is 0 here only right after a reset, so the
                                        // first tag normally joins the line added before the loop.
                                        // Each new line gets a gap view above it in ll_tag.
                                        if (nowWidth == 0) {
                                            nowWidth += textv.getMeasuredWidth() + size * 3;
                                            iLine = new LinearLayout(context);
                                            iLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                            iLine.setOrientation(LinearLayout.HORIZONTAL);
                                            iLine.addView(textv);
                                            iLine.addView(view);
                                            view = new View(context);
                                            view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                                            ll_tag.addView(view);
                                            ll_tag.addView(iLine);
                                        } else {
                                            iLine.addView(textv);
                                            iLine.addView(view);
                                        }
                                        textv.setPadding(size, (int) (size * 0.5f), size, (int) (size * 0.5f));
                                        // Each tag opens the tag list filtered by its own text.
                                        final String tag = str;
                                        textv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                startActivity(new Intent(App.getContext(), SalesmanListTagActivity.class).putExtra("Tag", tag));
                                            }
                                        });
                                    }
                                    // Trailing gap below the last line of tags.
                                    View view = new View(context);
                                    view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                                    ll_tag.addView(view);
                                    textv_tag_empty.setVisibility(View.GONE);
                                }
                                JSONArray work = new JSONArray(mInfo.get("work"));
                                int jLen = work.length();
                                if (jLen > 0) {
                                    for (int j = 0; j < jLen; j++) {
                                        View vWorkExp = View.inflate(SalesmanInfoActivity.this, R.layout.modules_work_exp, null);
                                        // The divider view is hidden on the first work entry only.
                                        if (j == 0) vWorkExp.findViewById(R.id.v).setVisibility(View.GONE);
                                        TextView textv_cname = vWorkExp.findViewById(R.id.textv_name);
                                        TextView textv_time = vWorkExp.findViewById(R.id.textv_time);
                                        TextView textv_position = vWorkExp.findViewById(R.id.textv_position);
                                        TextView textv_content = vWorkExp.findViewById(R.id.textv_content);
                                        textv_cname.setText(work.getJSONObject(j).getString("mw_cname"));
                                        textv_time.setText(work.getJSONObject(j).getString("mw_worktime"));
                                        textv_position.setText(work.getJSONObject(j).getString("mw_position"));
                                        textv_content.setText(work.getJSONObject(j).getString("mw_desc"));
                                        ll_work_exp.addView(vWorkExp);
                                    }
                                    textv_work_exp_empty.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ll_data.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Talk rows start at adapter position 2, so position 2 reads mTalkMap index 0.
                    final int newPosition = position - 2;
                    if (isPiazzaMode) {
                        PiazzaFragment.ItemTalk itemTalk;
                        // A holder stored in the frame tag is reused; otherwise the talk layout is
                        // inflated and its holder stored. This is why the profile rows must clear
                        // the tag.
                        if (frameLayout.getTag() != null && frameLayout.getTag() instanceof PiazzaFragment.ItemTalk) {
                            itemTalk = (PiazzaFragment.ItemTalk) frameLayout.getTag();
                        } else {
                            View vRoot = View.inflate(context, R.layout.item_talk, null);
                            // ItemTalk is an inner class, so a new PiazzaFragment instance serves
                            // only as the outer object needed to construct it.
                            itemTalk = new PiazzaFragment().new ItemTalk(vRoot);
                            frameLayout.removeAllViews();
                            frameLayout.addView(vRoot);
                            frameLayout.setTag(itemTalk);
                        }
                        PiazzaFragment.initItemTalk(context, itemTalk, mTalkMap, newPosition, isLoading);
                        // Avatar taps are disabled on this page after the shared binder has set up
                        // the row.
                        itemTalk.imgv_portrait.setOnTouchClickListener(null);

                        // Admins get the show/hide toggle: isHide 2 sends type 2 and any other
                        // value sends type 1. isShowTask blocks a second request until the first
                        // one returns.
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

                        // The talk's author sees delete instead of the admin toggle, so a
                        // signed-in author who is also an admin sees only delete.
                        if (UserInfo.read() && UserInfo.mId.equals(mTalkMap[newPosition].get("uId"))) {
                            itemTalk.textv_delete.setVisibility(View.VISIBLE);
                            itemTalk.textv_delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogDeleteTalk(mTalkMap[newPosition].get("id"));
                                }
                            });
                            itemTalk.textv_show.setVisibility(View.GONE);
                        } else {
                            itemTalk.textv_delete.setVisibility(View.GONE);
                        }

                        itemTalk.imgv_up.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Praise goes through upTask with the talk's current upState,
                                // which chooses between praising and cancelling.
                                if (!isUpTask) {
                                    new OnLineTask() {
                                        @Override
                                        public void onLine() {
                                            upTask(mTalkMap[newPosition].get("id"), mTalkMap[newPosition].get("upState"));
                                        }
                                    }.start(context);
                                }
                            }
                        });
                        itemTalk.imgv_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String title = mTalkMap[newPosition].get("text");
                                // Share titles longer than 20 characters are cut to 20 plus an
                                // ellipsis, e.g. a 25-character text becomes 23 characters; the
                                // talk URL is then appended to the title.
                                if (title.length() > 20) {
                                    title = title.substring(0, 20).concat("...");
                                }
                                mSelectShareMenu.setShareParams(Share.getShareParams(
                                        context,
                                        mTalkMap[newPosition].get("url"),
                                        title.concat(mTalkMap[newPosition].get("url")),
                                        itemTalk.imgv_portrait.getPath()
                                ));
                                mSelectShareMenu.show();
                            }
                        });

                        // Every talk row hides the system section and shows the action bar.
                        itemTalk.ll_system.setVisibility(View.GONE);
                        itemTalk.ll_bottom.setVisibility(View.VISIBLE);

                        itemTalk.ll_item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(App.getContext(), TalkInfoActivity.class).putExtra("Id", mTalkMap[newPosition].get("id")));
                            }
                        });
                    }
                }
            }
        });
        rv.setAdapter();
    }

    @Override
    public void initData() {
        // Resets paging so that getInfoTask requests page 1, whose success replaces mTalkSet
        // instead of appending to it.
        mMoreMenu.hide();
        mTalkNowPage = 0;
        getInfoTask();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new Id reuses this instance. Clearing mInfo and mTalkMap empties the list before page
        // 1 of the new member loads.
        mId = intent.getExtras().getString("Id");
        mInfo = null;
        mTalkMap = null;
        rv.getAdapter().notifyDataSetChanged();
        initData();
    }

    /**
     * Confirmation dialog for blacklisting; the left button only closes it and the right button
     * sends the request.
     */
    private void dialogAddBlackList() {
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
                // Blacklisting runs through OnLineTask behind the locking loader, which is hidden
                // if the device is offline or the check fails.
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
                }.start(SalesmanInfoActivity.this);
            }
        });
        mDialog.show();
    }

    /**
     * On code 200, broadcasts AddBlackList with mId and closes the screen; other codes show the
     * server message. The loader is hidden before parsing, so a parse failure is only logged.
     */
    public void addBlacklistTask() {
        HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object result) {
                mLoading.hide();
                try {
                    JSONObject jb = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("添加黑名单信息：".concat(jb.toString()));
                    if (jb.get("code").toString().trim().equals("200")) {
                        new Broadcast(SalesmanInfoActivity.this, "AddBlackList").send(App.BroadcastKey, mId);
                        finish();
                    } else {
                        Toast.show(App.getContext(), jb.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int type) {
                mLoading.hide();
                SalesmanInfoActivity.this.onError(type);
            }
        });
        JSONObject info = new JSONObject();
        try {
            info.put("mid", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.toString(API.AddBlacklist, App.parameterInfo(info), "POST", "UTF-8");
    }

    public void callPhoneTask() {
        HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object result) {
                mLoading.hide();
                try {
                    JSONObject jb = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("免费电话信息：".concat(jb.toString()));
                    if (jb.get("code").toString().trim().equals("200")) {
                        // The server message is passed on to CallPhoneActivity.
                        startActivity(new Intent(App.getContext(), CallPhoneActivity.class).putExtra("Msg", jb.getString("msg")));
                    } else {
                        Toast.show(App.getContext(), jb.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int type) {
                mLoading.hide();
                SalesmanInfoActivity.this.onError(type);
            }
        });
        // uid is read from mInfo, so this needs a loaded profile.
        JSONObject info = new JSONObject();
        try {
            info.put("uid", mInfo.get("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent only after the auth check: code 0 offers identity verification
        // through a dialog, 1 or 2 send it, and any other code shows the auth_audit message.
        new AuthTask() {
            @Override
            public void onStart() {
                mLoading.showLock();
            }

            @Override
            public void onAuth(String code, String up, String group, String groupAdmin) {
                if (code.equals("0")) {
                    mLoading.hide();
                    dialogCallPhone();
                } else if (code.equals("1") || code.equals("2")) {
                    task.toString(API.CallPhone, App.parameterInfo(info), "POST", "UTF-8");
                } else {
                    mLoading.hide();
                    Toast.show(App.getContext(), getString(R.string.auth_audit));
                }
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
     * Sends a show or hide request for one talk; on code 200 the local isHide flag is updated so
     * the row changes without a reload.
     */
    private void showTask(String id, String type) {
        isShowTask = true;
        HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object result) {
                isShowTask = false;
                try {
                    JSONObject jb = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("屏蔽信息：".concat(jb.toString()));
                    if (jb.get("code").toString().trim().equals("200")) {
                        LinkedHashSet<HashMap<String, String>> lhs = new LinkedHashSet<>();
                        int i = 0;
                        for (HashMap<String, String> tm : mTalkSet) {
                            if (tm.get("id").equals(id)) {
                                // Type 1 marks the talk isHide 2, and type 2 marks it isHide 1,
                                // matching what the toggle will send on the next tap.
                                if (type.equals("1")) {
                                    tm.put("isHide", "2");
                                } else if (type.equals("2")) {
                                    tm.put("isHide", "1");
                                }
                            }
                            lhs.add(tm);
                            i++;
                        }
                        mTalkSet = lhs;
                        mTalkMap = new HashMap[mTalkSet.size()];
                        i = 0;
                        for (HashMap<String, String> hm : mTalkSet) {
                            mTalkMap[i] = hm;
                            i++;
                        }
                        rv.getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int type) {
                isShowTask = false;
                SalesmanInfoActivity.this.onError(type);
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

    /**
     * The right button opens portrait authentication; both buttons close the dialog.
     */
    private void dialogCallPhone() {
        mDialog.setTitle("免费电话");
        mDialog.setContent(getString(R.string.merchant_call_phone_01));
        mDialog.setClickTitle("取消", "认证");
        mDialog.setTouchHide(true);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                startActivity(new Intent(App.getContext(), PortraitAuthActivity.class));
                mDialog.hide();
            }
        });
        mDialog.show();
    }

    /**
     * On confirmation, starts the delete request for id and closes the dialog.
     */
    private void dialogDeleteTalk(final String id) {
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

    /**
     * Loads the profile and the next page of talks. The success handler refills mInfo, appends
     * talks, updates paging and the bottom bar; the error handler restores the page counter.
     */
    private void getInfoTask() {
        isLoadData = true;
        setTopTitle("");
        // When no profile is loaded or a different member is shown, the bottom bar is reset to
        // visitor defaults until the response decides.
        if (mInfo == null || !mInfo.get("id").equals(mId)) {
            textv_call.setVisibility(View.VISIBLE);
            textv_conversation.setVisibility(View.VISIBLE);
            textv_add_friend.setVisibility(View.VISIBLE);
            textv_edit.setVisibility(View.GONE);
            v_more.setVisibility(View.GONE);
            ll_contact.setVisibility(View.GONE);
        }
        // The full-screen loader and solid top bar appear only on the first load; refreshes and
        // later pages keep the current content visible.
        if (mInfo == null) {
            showLoadingTop();
            mLoading.showLoad();
        }
        if (isPiazzaMode) {
            if (mTalkMap == null || mTalkMap.length == 0) {
                if (mItemLoading != null)
                    mItemLoading.showLoad();
            }
        }
        // Stops the previous profile request kept in mHttpTask before replacing it, so only one
        // such request is active at a time.
        if (mHttpTask != null)
            mHttpTask.stop();
        mHttpTask = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object result) {
                mLoading.hide();
                fv_loading_top.setVisibility(View.GONE);
                fv_loading_top.stop();
                isLoadData = false;
                try {
                    JSONObject jb = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("业务员信息：".concat(jb.toString()));
                    // Code 200 fills the page and code 1015 shows the not-found state; any other
                    // code leaves the content as it was, with only the loaders cleared.
                    if (jb.get("code").toString().trim().equals("200")) {
                        String province = jb.getJSONObject("result").getJSONObject("data").getString("member_province_name");
                        String city = jb.getJSONObject("result").getJSONObject("data").getString("member_city_name");
                        String district = jb.getJSONObject("result").getJSONObject("data").getString("member_area_name");

                        mInfo = new HashMap<>();
                        mInfo.put("id", jb.getJSONObject("result").getJSONObject("data").getString("member_id"));
                        mInfo.put("name", jb.getJSONObject("result").getJSONObject("data").getString("member_truename"));
                        mInfo.put("img", jb.getJSONObject("result").getJSONObject("data").getString("member_avatar"));
                        mInfo.put("auth", jb.getJSONObject("result").getJSONObject("data").getString("member_auth"));
                        mInfo.put("phone", jb.getJSONObject("result").getJSONObject("data").getString("member_phone"));
                        mInfo.put("industryName", jb.getJSONObject("result").getJSONObject("data").getString("member_class_name"));
                        // Only the first element of getArea's result is kept as the area text.
                        mInfo.put("area", getArea(province, city, district)[0]);
                        mInfo.put("friend", jb.getJSONObject("result").getJSONObject("data").getString("friend_state"));
                        mInfo.put("workYears", jb.getJSONObject("result").getJSONObject("data").getString("member_work_years"));
                        mInfo.put("explain", jb.getJSONObject("result").getJSONObject("data").getString("member_explain"));
                        mInfo.put("tag", jb.getJSONObject("result").getJSONObject("data").getString("member_liangdian"));
                        mInfo.put("work", jb.getJSONObject("result").getJSONObject("data").getString("work"));

                        setTopTitle(mInfo.get("name"));

                        // A copy of the profile is saved as a salesman record; fields this page
                        // has no value for are stored as empty strings.
                        HashMap<String, String> record = new HashMap<>();
                        record.put("id", mInfo.get("id"));
                        record.put("name", mInfo.get("name"));
                        record.put("img", mInfo.get("img"));
                        record.put("auth", mInfo.get("auth"));
                        record.put("industryName", mInfo.get("industryName"));
                        record.put("area", mInfo.get("area"));
                        record.put("distance", "");
                        record.put("new_user", "");
                        record.put("team", "");
                        record.put("recommend", "");
                        record.put("explain", mInfo.get("explain"));
                        record.put("workYears", mInfo.get("workYears"));
                        RecordInfo.insertSalesmanRecord(record);

                        // Page 1 starts a fresh set and resets the top bar; later pages append to
                        // the existing set.
                        if (mTalkNowPage == 1) {
                            scrollTop(true, 0);
                            mTalkSet = new LinkedHashSet<>();
                        }

                        JSONArray jr = jb.getJSONObject("result").getJSONObject("data").getJSONArray("talk");
                        int arrayLen = jr.length();
                        for (int i = 0; i < arrayLen; i++) {
                            HashMap<String, String> tm = new HashMap<>();
                            tm.put("id", jr.getJSONObject(i).getString("talk_id"));
                            tm.put("uId", jr.getJSONObject(i).getString("talk_member_id"));
                            tm.put("uImg", jr.getJSONObject(i).getString("member_avatar"));
                            tm.put("name", jr.getJSONObject(i).getString("member_truename"));
                            tm.put("auth", jr.getJSONObject(i).getString("member_auth"));
                            tm.put("location", jr.getJSONObject(i).getString("talk_address"));
                            tm.put("text", jr.getJSONObject(i).getString("talk_content"));
                            tm.put("time", jr.getJSONObject(i).getString("talk_addtime"));
                            tm.put("replyCount", jr.getJSONObject(i).getString("talk_comment_count"));
                            tm.put("upCount", jr.getJSONObject(i).getString("talk_praise_count"));
                            tm.put("upState", jr.getJSONObject(i).getString("praise_state"));
                            tm.put("img", jr.getJSONObject(i).getString("talk_imgs"));
                            tm.put("url", jr.getJSONObject(i).getString("talk_wapurl"));
                            tm.put("isHide", jr.getJSONObject(i).getString("talk_ischeck"));
                            mTalkSet.add(tm);
                        }
                        mTalkMap = new HashMap[mTalkSet.size()];
                        int i = 0;
                        for (HashMap<String, String> hm : mTalkSet) {
                            mTalkMap[i] = hm;
                            i++;
                        }

                        v_more.setVisibility(View.VISIBLE);
                        textv_call.setText("免费电话");
                        mCallMode = "1";
                        // Friend state 0 offers a clickable add-friend button, 1 shows a pending
                        // label with clicks removed, 2 hides the button and switches calls to the
                        // dialer, and 3 hides the contact bar and more button.
                        if (mInfo.get("friend").equals("0")) {
                            textv_add_friend.setVisibility(View.VISIBLE);
                            textv_add_friend.setText("加好友");
                            textv_add_friend.setTextColor(0xff44c617);
                            textv_add_friend.setOnClickListener(SalesmanInfoActivity.this);
                            textv_add_friend.setBackgroundResource(R.drawable.selector_button_ffffff);
                        } else if (mInfo.get("friend").equals("1")) {
                            textv_add_friend.setVisibility(View.VISIBLE);
                            textv_add_friend.setText("待验证");
                            textv_add_friend.setTextColor(0xffcccccc);
                            textv_add_friend.setOnClickListener(null);
                            textv_add_friend.setBackgroundResource(R.drawable.button_ffffff);
                        } else if (mInfo.get("friend").equals("2")) {
                            textv_add_friend.setVisibility(View.GONE);
                            textv_call.setText("手机联系");
                            mCallMode = "2";
                        } else if (mInfo.get("friend").equals("3")) {
                            ll_contact.setVisibility(View.GONE);
                            v_more.setVisibility(View.GONE);
                        }

                        // On the user's own page only edit remains visible, whatever the friend
                        // state set above.
                        if (UserInfo.read()) {
                            if (UserInfo.mId.equals(mId)) {
                                textv_edit.setVisibility(View.VISIBLE);
                                textv_call.setVisibility(View.GONE);
                                textv_conversation.setVisibility(View.GONE);
                                textv_add_friend.setVisibility(View.GONE);
                                v_more.setVisibility(View.GONE);
                            }
                        }

                        // The contact bar is shown unless the friend state is 3.
                        if (!mInfo.get("friend").equals("3")) ll_contact.setVisibility(View.VISIBLE);

                        scrollTop(true, 0);

                        // Paging comes from the server; e.g. totalPage 3 with p 1 leaves two more
                        // pages for onScroll to request.
                        mTalkTotalPage = jb.getJSONObject("result").getInt("totalPage");
                        mTalkNowPage = jb.getJSONObject("result").getInt("p");
                        rv.getAdapter().notifyDataSetChanged();
                        setLoading(false);
                    } else if (jb.get("code").toString().trim().equals("1015")) {
                        showLoadingTop();
                        mLoading.show404();
                    }
                } catch (Exception e) {
                    // A missing field or parse failure on any page replaces the screen with the
                    // error state.
                    mLoading.showError();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int type) {
                fv_loading_top.setVisibility(View.GONE);
                fv_loading_top.stop();
                isLoadData = false;
                // An error on the first page shows the error state in place of the content, while
                // on later pages the loaded list stays. Stepping mTalkNowPage back means the same
                // page is requested again next time.
                if (mTalkNowPage <= 1) {
                    showLoadingTop();
                    mLoading.showError();
                } else {
                    v_more.setVisibility(View.VISIBLE);
                }
                setLoading(false);
                mTalkNowPage--;
                SalesmanInfoActivity.this.onError(type);
            }
        });
        JSONObject info = new JSONObject();
        try {
            info.put("mid", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Pre-increment sends the next page number: after initData it sends 1, and after a success
        // that returned p 2 it sends 3.
        mHttpTask.toString(API.TalkMemberInfo, App.parameterInfo(info, ++mTalkNowPage), "POST", "UTF-8");
    }

    /**
     * Solid top bar with no title or header buttons, used behind the full-screen loader, the error
     * state and the not-found state.
     */
    private void showLoadingTop() {
        v_top_title.setVisibility(View.GONE);
        ll_top.setVisibility(View.GONE);
        rl_top.setBackgroundColor(0xff44c617);
        rl_top.setVisibility(View.VISIBLE);
    }

    /**
     * Praises or cancels a praise on one talk. isUpTask stays true until the server answers, and
     * success updates only the local copy.
     */
    private void upTask(String id, String state) {
        isUpTask = true;
        HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object result) {
                isUpTask = false;
                try {
                    JSONObject jb = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("点赞信息：".concat(jb.toString()));
                    if (jb.get("code").toString().trim().equals("200")) {
                        LinkedHashSet<HashMap<String, String>> lhs = new LinkedHashSet<>();
                        int i = 0;
                        for (HashMap<String, String> tm : mTalkSet) {
                            if (tm.get("id").equals(id)) {
                                // Success flips the local state without a reload: upCount 4 with
                                // state 0 becomes 5 and state 1, while state 1 subtracts one and
                                // sets state 0.
                                if (state.equals("0")) {
                                    tm.put("upState", "1");
                                    tm.put("upCount", String.valueOf(Integer.valueOf(tm.get("upCount")) + 1));
                                } else if (state.equals("1")) {
                                    tm.put("upState", "0");
                                    tm.put("upCount", String.valueOf(Integer.valueOf(tm.get("upCount")) - 1));
                                }
                            }
                            lhs.add(tm);
                            i++;
                        }
                        mTalkSet = lhs;
                        mTalkMap = new HashMap[mTalkSet.size()];
                        i = 0;
                        for (HashMap<String, String> hm : mTalkSet) {
                            mTalkMap[i] = hm;
                            i++;
                        }
                        rv.getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int type) {
                isUpTask = false;
                SalesmanInfoActivity.this.onError(type);
            }
        });
        JSONObject info = new JSONObject();
        try {
            info.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // state selects the endpoint: 0 sends a praise and 1 cancels one.
        if (state.equals("0")) {
            task.toString(API.PraiseTalkInfo, App.parameterInfo(info), "POST", "UTF-8");
        } else if (state.equals("1")) {
            task.toString(API.CancelTalkPraise, App.parameterInfo(info), "POST", "UTF-8");
        }
    }

    /**
     * Deletes one talk after OnLineTask reports online, behind the locking loader. On code 200 it
     * is removed from the local list; other codes show the server message.
     */
    private void deleteTalkTask(final String id) {
        final HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object result) {
                mLoading.hide();
                try {
                    JSONObject jb = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("删除说说信息：".concat(jb.toString()));
                    if (jb.get("code").toString().trim().equals("200")) {
                        LinkedHashSet<HashMap<String, String>> lhs = new LinkedHashSet<>();
                        int i = 0;
                        for (HashMap<String, String> tm : mTalkSet) {
                            // The talk with the matching id is dropped, and every other talk keeps
                            // its place.
                            if (!tm.get("id").equals(id)) {
                                lhs.add(tm);
                            }
                            i++;
                        }
                        mTalkSet = lhs;
                        mTalkMap = new HashMap[mTalkSet.size()];
                        i = 0;
                        for (HashMap<String, String> hm : mTalkSet) {
                            mTalkMap[i] = hm;
                            i++;
                        }
                        rv.getAdapter().notifyDataSetChanged();
                    } else {
                        Toast.show(App.getContext(), jb.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int type) {
                mLoading.hide();
                SalesmanInfoActivity.this.onError(type);
            }
        });
        final JSONObject info = new JSONObject();
        try {
            info.put("id", id);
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
     * isTop true makes the bar transparent with the title and header buttons hidden; false makes
     * it solid with them shown. State 1 skips the update when the bar is already in the requested
     * state, and state 0 always applies it.
     */
    private void scrollTop(boolean isTop, int state) {
        if (!(SalesmanInfoActivity.this.isTop == isTop && state == 1)) {
            SalesmanInfoActivity.this.isTop = isTop;
            rl_top.setVisibility(View.VISIBLE);
            if (isTop) {
                rl_top.setBackgroundResource(0);
                v_top_title.setVisibility(View.GONE);
                ll_top.setVisibility(View.GONE);
            } else {
                rl_top.setBackgroundColor(0xff44c617);
                v_top_title.setVisibility(View.VISIBLE);
                ll_top.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Saves the current feed position before jumping to the top, so that piazzaMode can restore it
     * later.
     */
    private void infoMode() {
        initMode();
        isInfoMode = true;
        rv.getAdapter().notifyDataSetChanged();
        mPiazzaFirst = mFirst;
        textv_piazza.setBackgroundResource(0);
        textv_data.setBackgroundResource(R.drawable.bg_tab_10);
        rv.scrollToPosition(0);
        scrollTop(true, 0);
    }

    private void piazzaMode() {
        initMode();
        isPiazzaMode = true;
        rv.getAdapter().notifyDataSetChanged();
        textv_piazza.setBackgroundResource(R.drawable.bg_tab_10);
        textv_data.setBackgroundResource(0);
        // A saved position of 0 only resets the bar. Otherwise the feed returns to the saved row,
        // offset by mTopHeight so that it sits just below the bar.
        if (mPiazzaFirst == 0) {
            scrollTop(true, 0);
        } else {
            ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(mPiazzaFirst, mTopHeight);
        }
    }

    private void initMode() {
        isInfoMode = false;
        isPiazzaMode = false;
    }

    /**
     * Stores the flag and rebinds every row, because talk rows read it while they are bound.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        rv.getAdapter().notifyDataSetChanged();
    }

}
