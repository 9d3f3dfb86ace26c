/*
 * Shows a paged feed of posts in a RecyclerView and handles the actions on each row: liking, admin
 * hiding, deleting one's own post, sharing, and system entries that claim red envelopes, open web
 * pages, edit profiles or share. getListTask loads pages from API.TalksList into the static mSet.
 * A new page, a successful action reply and each broadcast handler rebuild the mMap array that
 * getItemCount and getView read, then notify the adapter. The list, page counters and scroll
 * position are static, so a new fragment instance can reuse them in initData for up to 30 seconds
 * after the last first-page load.
 */
package com.zendarix.yewuzhizhu.android.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.BaseFragment;
import com.zendarix.yewuzhizhu.android.ui.WebActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectShareMenu;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoEditActivity;
import com.zendarix.yewuzhizhu.android.ui.photo.GalleryActivity;
import com.zendarix.yewuzhizhu.android.ui.photo.ViewImgActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.SystemRedEnvelopeActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.SystemRedEnvelopeInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoEditActivity;
import com.zendarix.yewuzhizhu.android.ui.talk.TalkInfoActivity;
import com.zendarix.yewuzhizhu.android.util.AuthTask;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Share;
import com.zendarix.yewuzhizhu.android.util.SmiliesUtil;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;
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
import root.task.TimerTask;
import root.view.FrameView;
import root.view.ImageView;
import root.view.RecyclerView;
import root.view.SwipeRefreshView;

import util.StringUtil;

/**
 * Row data lives in static fields, so it outlives any single fragment instance. Instance fields
 * hold the views, the broadcast receivers and the flags for requests that are still running.
 */
public class PiazzaFragment extends BaseFragment {

    /**
     * Set while a like or unlike request is running. The like button ignores taps until that
     * request's reply or error clears it.
     */
    private boolean isUpTask = false;
    /**
     * Works like isUpTask, but guards the admin hide and unhide request started from textv_show.
     */
    private boolean isShowTask = false;
    /**
     * True from the start of getListTask until its reply or error arrives. onScroll checks it, so
     * the same page is not requested twice while the user keeps scrolling.
     */
    private boolean isLoadData = false;

    /**
     * Clock time in milliseconds of the last successful first-page load. Later pages do not update
     * it, so initData's 30000 ms window counts from the last reload.
     */
    private static long mInitTime = 0;
    /**
     * Page count reported by the server. It starts at 1, so the scroll check 1 > 0 can pass before
     * anything has loaded.
     */
    private static int mTotalPage = 1;
    /**
     * Last page held, where 0 means none. getListTask increments it before sending, which is why
     * callers reset it to 0 to fetch page 1. A failure decrements it again, and a success
     * overwrites it with the server's p value.
     */
    private static int mNowPage = 0;
    /**
     * Index of the first visible row. onScroll updates it and initData scrolls back to it.
     */
    private static int mFirst = 0;

    /**
     * All loaded rows in arrival order, one map per post. HashMaps compare by content, so a map
     * whose keys and values all equal those of a map already here is not added again.
     */
    private static LinkedHashSet<HashMap<String, String>> mSet;
    /**
     * Array copy of mSet that the adapter reads by position. Every handler that changes mSet
     * rebuilds it in set order before notifying the adapter.
     */
    private static HashMap<String, String>[] mMap;

    /**
     * When true, the next initData reloads from page 1 instead of reusing the cached list, and
     * clears the flag.
     */
    public static boolean mReceiverData = false;
    /**
     * True after a page loads with code 200 and false after any failed load. initData reuses the
     * cache only while it is true.
     */
    private static boolean mInitData = false;

    private BaseActivity mBaseActivity;

    private Broadcast mBroadcastRefresh;
    private Broadcast mBroadcastUpTalk;
    private Broadcast mBroadcastReplyTalk;
    private Broadcast mBroadcastOpenHB;

    /**
     * Taken from the host activity the first time a delete prompt is shown.
     */
    private Dialog mDialog;

    private SwipeRefreshView srv;
    public RecyclerView rv;

    private SwipeRefreshUtil mSwipeRefreshUtil;

    private Loading mLoading;

    private SelectShareMenu mSelectShareMenu;

    private HttpTask mHttpTask;

    /**
     * Polls until the RecyclerView has child rows, then scrolls to the saved position. onDestroy
     * stops it.
     */
    private TimerTask mTimerTaskScrollToPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be a BaseActivity. Its loading overlay, dialog and onError
        // handler are used by every request below.
        mBaseActivity = (BaseActivity) this.getActivity();

        // Any of these five events reloads the feed from page 1 behind the full-screen loader.
        mBroadcastRefresh = new Broadcast(mBaseActivity, new String[]{"Login", "AddBlackList", "Out", "ReleaseTalk", "DeleteTalk"});
        mBroadcastRefresh.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object object) {

                mLoading.showLoad();

                // Stops a page request that is still running before the reload starts, and clears
                // any footer spinner that request showed.
                if (mHttpTask != null) {
                    mHttpTask.stop();
                    setLoading(false);
                }

                // getListTask raises this to 1, so the reply replaces mSet instead of appending to
                // it.
                mNowPage = 0;

                getListTask();
            }
        });

        mBroadcastUpTalk = new Broadcast(mBaseActivity, new String[]{"UpTalk"});
        mBroadcastUpTalk.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object object) {

                // The payload is a string array holding the post id, the new like state and the
                // new like count, in that order.
                String[] string = (String[]) object;

                int i = 0;
                // Each map moves into a fresh set after any change. A HashMap's hash depends on
                // its entries, so adding it again stores it under the hash of its new contents.
                LinkedHashSet<HashMap<String, String>> set = new LinkedHashSet<HashMap<String, String>>();

                for (Iterator<HashMap<String, String>> iterator = mSet.iterator(); iterator.hasNext(); ) {

                    HashMap<String, String> map = iterator.next();

                    if (map.get("id").equals(string[0])) {
                        map.put("upState", string[1]);
                        map.put("upCount", string[2]);
                    }

                    set.add(map);

                    i++;
                }

                mSet = set;

                // The array is rebuilt in the order of the new set, so rows keep their positions.
                mMap = new HashMap[mSet.size()];

                i = 0;
                for (Iterator<HashMap<String, String>> iterator = mSet.iterator(); iterator.hasNext(); ) {

                    HashMap<String, String> map = iterator.next();

                    mMap[i] = map;

                    i++;
                }

                // Redraws the rows, so the changed icon and count appear.
                rv.getAdapter().notifyDataSetChanged();
            }
        });

        mBroadcastReplyTalk = new Broadcast(mBaseActivity, new String[]{"ReplyTalk"});
        mBroadcastReplyTalk.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object object) {

                // The payload holds the post id followed by the new reply count.
                String[] string = (String[]) object;

                int i = 0;
                // Rebuilt into a fresh set for the same hash reason as in the UpTalk handler. Only
                // replyCount changes.
                LinkedHashSet<HashMap<String, String>> set = new LinkedHashSet<HashMap<String, String>>();

                for (Iterator<HashMap<String, String>> iterator = mSet.iterator(); iterator.hasNext(); ) {

                    HashMap<String, String> map = iterator.next();

                    if (map.get("id").equals(string[0])) {
                        map.put("replyCount", string[1]);
                    }

                    set.add(map);

                    i++;
                }

                mSet = set;

                mMap = new HashMap[mSet.size()];

                i = 0;
                for (Iterator<HashMap<String, String>> iterator = mSet.iterator(); iterator.hasNext(); ) {

                    HashMap<String, String> map = iterator.next();

                    mMap[i] = map;

                    i++;
                }

                rv.getAdapter().notifyDataSetChanged();
            }
        });

        mBroadcastOpenHB = new Broadcast(mBaseActivity, new String[]{"OpenHB"});
        mBroadcastOpenHB.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object object) {

                // The payload is a single post id. getSysHbTask sends this broadcast after a claim
                // reply parses.
                String id = (String) object;

                LinkedHashSet<HashMap<String, String>> set = new LinkedHashSet<HashMap<String, String>>();

                int i = 0;

                Iterator<HashMap<String, String>> it = mSet.iterator();
                while (it.hasNext()) {

                    HashMap<String, String> map = it.next();

                    if (map.get("id").equals(id)) {

                        // Once hb is 1, a tap on this system row calls getSysHbTask instead of
                        // opening SystemRedEnvelopeActivity.
                        map.put("hb", "1");
                    }

                    set.add(map);

                    i++;
                }

                mSet = set;

                mMap = new HashMap[mSet.size()];

                it = mSet.iterator();
                i = 0;
                while (it.hasNext()) {

                    mMap[i] = it.next();

                    i++;
                }

                rv.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {

        // Closes each receiver created in onCreate and stops the scroll-restore timer, whose
        // callback uses rv and mLoading.
        if (mBroadcastRefresh != null) {

            mBroadcastRefresh.close();
        }
        if (mBroadcastUpTalk != null) {

            mBroadcastUpTalk.close();
        }
        if (mBroadcastReplyTalk != null) {

            mBroadcastReplyTalk.close();
        }
        if (mBroadcastOpenHB != null) {

            mBroadcastOpenHB.close();
        }

        if (mTimerTaskScrollToPosition != null) {

            mTimerTaskScrollToPosition.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public int getResource() {

        return R.layout.fragment_piazza;
    }

    @Override
    public void initView(View v) {

        // The onLoad callback of this Loading view reloads from page 1 with the full-screen loader
        // shown.
        mLoading = new Loading(mBaseActivity, v.findViewById(R.id.fl_loading)) {
            @Override
            public void onLoad() {

                mLoading.showLoad();

                mNowPage = 0;

                getListTask();
            }
        };

        // The cast requires the host to be a MainActivity. The share menu object belongs to that
        // activity and is reused for every share here.
        mSelectShareMenu = ((MainActivity) mBaseActivity).mSelectShareMenu;

        srv = (SwipeRefreshView) v.findViewById(R.id.srv);
        rv = (RecyclerView) v.findViewById(R.id.rv);

        // Pull to refresh stops any running page request, clears the footer spinner and fetches
        // page 1 again.
        mSwipeRefreshUtil = new SwipeRefreshUtil(mBaseActivity, srv, rv, false) {
            @Override
            public void onRefresh() {

                if (mHttpTask != null) {
                    mHttpTask.stop();
                    setLoading(false);
                }

                mNowPage = 0;

                getListTask();
            }
        };

        rv.setLinearLayout();//绑定布局
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScroll(int firstVisibleItem, int lastVisibleItem, int totalItemCount) {

                mFirst = firstVisibleItem;

                // Prefetches once the last visible row is within 7 of the end. For example, with
                // 20 rows loaded the check passes once row 13 is visible.
                if (lastVisibleItem >= totalItemCount - 7) {

                    // Fetches only if more pages exist and no page request is running.
                    // setLoading(true) shows the spinner on the last row before the request goes
                    // out.
                    if (mTotalPage > mNowPage && !isLoadData) {

                        setLoading(true);

                        getListTask();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(int scrollState) {
            }
        });
        rv.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {

                // Reports no rows until the first page has arrived.
                return mMap == null ? 0 : mMap.length;
            }
        });
        rv.setClearItem(new RecyclerView.ClearItem() {
            @Override
            public boolean clearItem(int position) {

                //可自行选择清除方式
                return false;
            }
        });
        // Binds one row. The container is reused across positions, so every visibility, label and
        // listener below is set on each bind.
        rv.setGetView(new RecyclerView.GetView() {
            @Override
            public void getView(Context context, FrameLayout fl_root, int position) {

                ItemTalk itemTalk;

                // On the first bind of this container, item_talk is inflated and its holder is
                // kept in the tag. Later binds reuse that holder.
                if (fl_root.getTag() == null) {

                    View v_root = View.inflate(context, R.layout.item_talk, null);

                    itemTalk = new ItemTalk(v_root);

                    fl_root.addView(v_root);

                    fl_root.setTag(itemTalk);
                } else {
                    itemTalk = (ItemTalk) fl_root.getTag();
                }

                // Fills the post fields shared with other screens first. The listeners below need
                // this fragment's state, and they read mMap[position] when tapped, not at bind
                // time.
                initItemTalk(context, itemTalk, mMap, position, isLoading);

                // Admins get the hide toggle. A row with isHide 2 sends type 2 and any other row
                // sends type 1, and showTask's reply then flips isHide between 1 and 2.
                if (UserInfo.read() && UserInfo.mAdmin.equals("1")) {

                    itemTalk.textv_show.setVisibility(View.VISIBLE);

                    itemTalk.textv_show.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!isShowTask) {

                                if (mMap[position].get("isHide").equals("2")) {

                                    showTask(mMap[position].get("id"), "2");
                                } else {

                                    showTask(mMap[position].get("id"), "1");
                                }
                            }
                        }
                    });
                } else {

                    itemTalk.textv_show.setVisibility(View.GONE);
                }

                // The post's author gets the delete button. This runs after the admin branch, so
                // the hide toggle is hidden on an admin's own posts too.
                if (UserInfo.read() && UserInfo.mId.equals(mMap[position].get("uId"))) {

                    itemTalk.textv_delete.setVisibility(View.VISIBLE);

                    itemTalk.textv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialogDeleteTalk(mMap[position].get("id"));
                        }
                    });

                    itemTalk.textv_show.setVisibility(View.GONE);
                } else {

                    itemTalk.textv_delete.setVisibility(View.GONE);
                }

                // The online check runs first. The upState read at tap time decides whether upTask
                // likes or unlikes.
                itemTalk.imgv_up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!isUpTask) {

                            new OnLineTask() {
                                @Override
                                public void onLine() {

                                    upTask(mMap[position].get("id"), mMap[position].get("upState"));
                                }
                            }.startLocal(getContext());
                        }
                    }
                });

                itemTalk.imgv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The share text is the first 20 characters, then an ellipsis, then the
                        // post URL. A 25-character text becomes its first 20 characters, "...",
                        // and the URL, while a shorter text is kept whole.
                        String text = mMap[position].get("text");
                        if (text.length() > 20) {

                            text = text.substring(0, 20).concat("...");
                        }

                        // The portrait view's path is passed as the share image argument.
                        mSelectShareMenu.setShareParams(Share.getShareParams(getContext(), mMap[position].get("url"), text.concat(mMap[position].get("url")), itemTalk.imgv_portrait.getPath()));
                        mSelectShareMenu.show();
                    }
                });

                // type 0 is a user post: the action bar is shown and a tap on the row opens
                // TalkInfoActivity. Any other type is a system entry, which shows a hint label
                // instead of the action bar.
                if (mMap[position].get("type").equals("0")) {

                    itemTalk.ll_system.setVisibility(View.GONE);
                    itemTalk.ll_bottom.setVisibility(View.VISIBLE);

                    itemTalk.ll_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            PiazzaFragment.this.startActivity(new Intent(App.getContext(), TalkInfoActivity.class).putExtra("Id", mMap[position].get("id")));
                        }
                    });
                } else {

                    // Cleared first, so a reused row with an unrecognised type keeps no handler
                    // from an earlier position. Each case below installs its own.
                    itemTalk.ll_item.setOnClickListener(null);

                    // A tap on the portrait forwards to whatever handler the row has.
                    itemTalk.imgv_portrait.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            itemTalk.ll_item.performClick();
                        }
                    });

                    itemTalk.ll_system.setVisibility(View.VISIBLE);
                    itemTalk.ll_bottom.setVisibility(View.GONE);

                    switch (mMap[position].get("type")) {
                        case "1":

                            itemTalk.ll_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // With hb 0 and hbMoney 0 the claim is sent at once. With hb 0
                                    // and an amount, SystemRedEnvelopeActivity opens. Any other hb
                                    // value also calls getSysHbTask.
                                    if (mMap[position].get("hb").equals("0")) {

                                        if (mMap[position].get("hbMoney").equals("0")) {

                                            getSysHbTask(mMap[position].get("id"));
                                        } else {

                                            PiazzaFragment.this.startActivity(new Intent(App.getContext(), SystemRedEnvelopeActivity.class).putExtra("Id", mMap[position].get("id")));
                                        }
                                    } else {

                                        getSysHbTask(mMap[position].get("id"));
                                    }
                                }
                            });

                            // Each case sets the hint text that matches its action.
                            itemTalk.textv_hint.setText("领红包");

                            break;
                        case "2":

                            itemTalk.ll_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    PiazzaFragment.this.startActivity(new Intent(App.getContext(), WebActivity.class).putExtra("Url", mMap[position].get("url")));
                                }
                            });

                            itemTalk.textv_hint.setText("立即查看");

                            break;
                        case "3":

                            itemTalk.ll_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Asks AuthTask for the user's profile type while the
                                    // activity's lock overlay is shown. auth 2 opens the merchant
                                    // editor and any other value opens the salesman editor.
                                    // onAuth, onOffline and onError each hide the overlay.
                                    new AuthTask() {

                                        @Override
                                        public void onStart() {

                                            mBaseActivity.mLoading.showLock();
                                        }

                                        @Override
                                        public void onAuth(String auth, String up, String group, String admin) {

                                            if (auth.equals("2")) {

                                                PiazzaFragment.this.startActivity(new Intent(App.getContext(), MerchantInfoEditActivity.class));
                                            } else {

                                                PiazzaFragment.this.startActivity(new Intent(App.getContext(), SalesmanInfoEditActivity.class));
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
                                    }.start(mBaseActivity);
                                }
                            });

                            itemTalk.textv_hint.setText("去完善资料");

                            break;
                        case "4":

                            itemTalk.ll_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Opens the share menu with no post-specific parameters.
                                    mSelectShareMenu.setShareParams(null);
                                    mSelectShareMenu.show();
                                }
                            });

                            itemTalk.textv_hint.setText("立即分享");

                            break;
                        case "5":

                            itemTalk.ll_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Same action as type 2: opens the post URL in WebActivity.
                                    PiazzaFragment.this.startActivity(new Intent(App.getContext(), WebActivity.class).putExtra("Url", mMap[position].get("url")));
                                }
                            });

                            itemTalk.textv_hint.setText("抢红包");
                            break;
                        // An unknown type keeps the null row listener set above and has no hint
                        // text set here.
                        default:
                            break;
                    }
                }
            }
        });
        // Attaches the adapter after the count, clear and view callbacks are in place.
        rv.setAdapter();
    }

    @Override
    public void initData() {

        // Reuses the static list when a load has succeeded, no reload was requested, and the last
        // first-page load was under 30000 ms ago. Twenty seconds after that load the old rows and
        // scroll position come back; forty seconds after it page 1 is fetched again.
        if (PiazzaFragment.mInitData && !PiazzaFragment.mReceiverData && System.currentTimeMillis() - PiazzaFragment.mInitTime < 30000) {

            // Copied into a final local, so the timer scrolls to the position saved before this
            // instance started receiving scroll callbacks.
            final int first = PiazzaFragment.mFirst;

            mLoading.showLoad();

            mTimerTaskScrollToPosition = new TimerTask(new TimerTask.OnTimerTaskListener() {
                int time = 0;

                @Override
                public void onTime() {

                    // Counts ticks. After 150 ticks with no child rows the loader is hidden, but
                    // the timer keeps polling until rows appear or onDestroy stops it.
                    time++;

                    if (rv.getChildCount() != 0) {//当有子控件时执行

                        ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(first, 0);

                        mLoading.hide();

                        mTimerTaskScrollToPosition.stop();
                    } else {

                        if (time >= 150) {

                            mLoading.hide();
                        }
                    }
                }
            });
            // The first argument sets when polling starts and the second sets how often it
            // repeats.
            mTimerTaskScrollToPosition.start(10, 200);
        } else {

            // Consumes the reload request before fetching page 1.
            PiazzaFragment.mReceiverData = false;

            mLoading.showLoad();

            mNowPage = 0;

            getListTask();
        }
    }

    @Override
    public void onClick(View v, String tag) {
    }

    /**
     * Turns the footer spinner on the last row on or off. Notifying the whole adapter makes
     * initItemTalk redraw that row with the new flag.
     */
    public void setLoading(boolean isLoading) {

        this.isLoading = isLoading;

        rv.getAdapter().notifyDataSetChanged();
    }

    /**
     * Read by getView and passed to initItemTalk. Only the last row reacts to it.
     */
    private boolean isLoading = false;

    /**
     * Asks for confirmation before deleting a post. The dialog belongs to the activity, so its
     * title, text, buttons, touch-to-hide setting and listener are all set again on every call.
     */
    private void dialogDeleteTalk(final String id) {

        if (mDialog == null) {

            mDialog = mBaseActivity.mDialog;
        }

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

                // The delete starts before the dialog hides. DeleteTalkTask shows its own lock
                // overlay while it runs.
                DeleteTalkTask(id);

                mDialog.hide();
            }
        });

        mDialog.show();
    }

    /**
     * Requests the page after mNowPage and merges the reply into mSet. mNowPage goes up before the
     * request. A 200 reply replaces it with the server's page number, and any failure lowers it
     * again, so the next scroll retries the same page.
     */
    private void getListTask() {

        isLoadData = true;

        // Kept in a field, so pull to refresh and the refresh broadcast can stop it.
        mHttpTask = new HttpTask(mBaseActivity, new HttpTask.OnHttpTaskListener() {

            @Override
            public void onSucceed(Object object) {

                // Cleared before parsing, so a malformed reply still lets scrolling start another
                // request.
                isLoadData = false;

                mLoading.hide();

                try {

                    // The body goes through StringUtil.unicode2string before JSON parsing.
                    JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("说说信息：" + jsonObject.toString());

                    if (jsonObject.get("code").toString().trim().equals("200")) {

                        mInitData = true;

                        // mNowPage still holds the requested page here. Page 1 means a fresh load,
                        // so the set is replaced and the freshness clock restarts; later pages
                        // append.
                        if (mNowPage == 1) {

                            mSet = new LinkedHashSet<>();
                            PiazzaFragment.mInitTime = System.currentTimeMillis();
                        }

                        // Each item must contain every key read below. getString throws on a
                        // missing key, which jumps to the catch before mMap is rebuilt, so the
                        // rows on screen do not change.
                        JSONArray mArray = jsonObject.getJSONObject("result").getJSONArray("data");
                        for (int i = 0, length = mArray.length(); i < length; i++) {

                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", mArray.getJSONObject(i).getString("talk_id"));
                            map.put("uId", mArray.getJSONObject(i).getString("talk_member_id"));
                            map.put("uImg", mArray.getJSONObject(i).getString("member_avatar"));
                            map.put("name", mArray.getJSONObject(i).getString("member_truename"));
                            map.put("auth", mArray.getJSONObject(i).getString("member_auth"));
                            map.put("location", mArray.getJSONObject(i).getString("talk_address"));
                            map.put("text", mArray.getJSONObject(i).getString("talk_content"));
                            map.put("time", mArray.getJSONObject(i).getString("talk_addtime"));
                            map.put("replyCount", mArray.getJSONObject(i).getString("talk_comment_count"));
                            map.put("upCount", mArray.getJSONObject(i).getString("talk_praise_count"));
                            map.put("upState", mArray.getJSONObject(i).getString("praise_state"));
                            map.put("img", mArray.getJSONObject(i).getString("talk_imgs"));
                            map.put("url", mArray.getJSONObject(i).getString("talk_wapurl"));
                            map.put("type", mArray.getJSONObject(i).getString("talk_type"));
                            map.put("hb", mArray.getJSONObject(i).getString("hb_status"));
                            map.put("hbMoney", mArray.getJSONObject(i).getString("hb_money"));
                            map.put("isHide", mArray.getJSONObject(i).getString("talk_ischeck"));

                            // A map equal to one already in the set is skipped, so a post repeated
                            // unchanged across pages appears once.
                            mSet.add(map);
                        }

                        mMap = new HashMap[mSet.size()];

                        int i = 0;
                        for (Iterator<HashMap<String, String>> iterator = mSet.iterator(); iterator.hasNext(); ) {

                            HashMap<String, String> map = iterator.next();

                            mMap[i] = map;

                            i++;
                        }

                        // Example: a request for page 3 answered with p 3 and totalPage 5 leaves
                        // two more pages for onScroll to fetch.
                        mTotalPage = jsonObject.getJSONObject("result").getInt("totalPage");
                        mNowPage = jsonObject.getJSONObject("result").getInt("p");

                        // Hides the footer spinner and ends the refresh state before the rows
                        // redraw.
                        setLoading(false);
                        mSwipeRefreshUtil.recycle();

                        rv.getAdapter().notifyDataSetChanged();
                    } else {

                        // A non-200 reply marks the cache unusable, so the next initData reloads.
                        mInitData = false;

                        setLoading(false);
                        mSwipeRefreshUtil.recycle();

                        // A refused first page shows the empty view. A refused later page keeps
                        // the rows already shown.
                        if (mNowPage == 1) {
                            mLoading.showEmpty(true);
                        }

                        // Undoes the increment made before the request.
                        mNowPage--;
                    }
                } catch (Exception e) {

                    mInitData = false;

                    setLoading(false);
                    mSwipeRefreshUtil.recycle();

                    // A reply that does not parse also undoes the increment and shows the error
                    // view, even when rows from earlier pages are on screen.
                    mNowPage--;

                    mLoading.showError();

                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int type) {

                mInitData = false;

                isLoadData = false;

                setLoading(false);
                mSwipeRefreshUtil.recycle();

                mNowPage--;

                // The error view replaces the list only when nothing was loaded. A failed page 1
                // leaves mNowPage at 0 and shows the error; a failed page 4 leaves 3 and keeps the
                // rows.
                if (mNowPage <= 0) {
                    mLoading.showError();
                }

                mBaseActivity.onError(type);
            }
        });

        JSONObject param = new JSONObject();

        // Raised just before sending. The new value goes to App.parameterInfo together with an
        // empty parameter object.
        mNowPage++;

        mHttpTask.toString(API.TalksList, App.parameterInfo(param, mNowPage), "POST", "UTF-8");
    }

    /**
     * Sends a like for state 0 or an unlike for state 1 on one post. On a 200 reply it flips
     * upState and moves upCount by one in the local row; other replies change nothing locally.
     */
    private void upTask(final String id, final String state) {

        isUpTask = true;

        HttpTask task = new HttpTask(getContext(), new HttpTask.OnHttpTaskListener() {

            @Override
            public void onSucceed(Object object) {

                isUpTask = false;

                try {

                    JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) object));

                    App.log("点赞信息：" + jsonObject.toString());

                    if (jsonObject.get("code").toString().trim().equals("200")) {

                        int i = 0;
                        LinkedHashSet<HashMap<String, String>> set = new LinkedHashSet<HashMap<String, String>>();

                        for (Iterator<HashMap<String, String>> iterator = mSet.iterator(); iterator.hasNext(); ) {

                            HashMap<String, String> map = iterator.next();

                            if (map.get("id").equals(id)) {
                                if (state.equals("0")) {
                                    map.put("upState", "1");
                                    // upCount must be a decimal integer string, so 4 becomes 5 on
                                    // a like and 3 on an unlike. A non-numeric count throws into
                                    // the catch before mSet is replaced.
                                    map.put("upCount", String.valueOf(Integer.valueOf(map.get("upCount")) + 1));
                                } else if (state.equals("1")) {
                                    map.put("upState", "0");
                                    map.put("upCount", String.valueOf(Integer.valueOf(map.get("upCount")) - 1));
                                }
                            }

                            set.add(map);

                            i++;
                        }

                        mSet = set;

                        mMap = new HashMap[mSet.size()];

                        i = 0;
                        for (Iterator<HashMap<String, String>> iterator = mSet.iterator(); iterator.hasNext(); ) {

                            HashMap<String, String> map = iterator.next();

                            mMap[i] = map;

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

                mBaseActivity.onError(type);
            }
        });

        JSONObject param = new JSONObject();

        try {

            param.put("id", id);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        // The endpoint is chosen from the same state value that the success handler uses to update
        // the row.
        if (state.equals("0")) {

            task.toString(API.PraiseTalkInfo, App.parameterInfo(param), "POST", "UTF-8");
        } else if (state.equals("1")) {

            task.toString(API.CancelTalkPraise, App.parameterInfo(param), "POST", "UTF-8");
        }
    }

    /**
     * Called from the admin toggle to hide a post (type 1) or unhide it (type 2). A 200 reply
     * mirrors the change locally: type 1 sets isHide to 2 and type 2 sets it to 1.
     */
    private void showTask(final String id, final String type) {

        isShowTask = true;

        HttpTask task = new HttpTask(getContext(), new HttpTask.OnHttpTaskListener() {

            @Override
            public void onSucceed(Object object) {

                isShowTask = false;

                try {

                    JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) object));

                    App.log("屏蔽信息：" + jsonObject.toString());

                    if (jsonObject.get("code").toString().trim().equals("200")) {

                        int i = 0;
                        LinkedHashSet<HashMap<String, String>> set = new LinkedHashSet<HashMap<String, String>>();

                        for (Iterator<HashMap<String, String>> iterator = mSet.iterator(); iterator.hasNext(); ) {

                            HashMap<String, String> map = iterator.next();

                            if (map.get("id").equals(id)) {

                                if (type.equals("1")) {

                                    map.put("isHide", "2");
                                } else if (type.equals("2")) {

                                    map.put("isHide", "1");
                                }
                            }

                            set.add(map);

                            i++;
                        }

                        mSet = set;

                        mMap = new HashMap[mSet.size()];

                        i = 0;
                        for (Iterator<HashMap<String, String>> iterator = mSet.iterator(); iterator.hasNext(); ) {

                            HashMap<String, String> map = iterator.next();

                            mMap[i] = map;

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

                mBaseActivity.onError(type);
            }
        });

        JSONObject param = new JSONObject();

        try {

            param.put("id", id);
            param.put("type", type);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        task.toString(API.HideTalkInfo, App.parameterInfo(param), "POST", "UTF-8");
    }

    /**
     * Deletes a post after an online check. The activity's lock overlay covers the time from the
     * check until the reply. A 200 reply drops the post from mSet and rebuilds the rows; any other
     * code shows the server's msg.
     */
    private void DeleteTalkTask(final String id) {

        final HttpTask task = new HttpTask(getContext(), new HttpTask.OnHttpTaskListener() {

            @Override
            public void onSucceed(Object object) {

                mBaseActivity.mLoading.hide();

                try {

                    JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) object));

                    App.log("删除说说信息：" + jsonObject.toString());

                    if (jsonObject.get("code").toString().trim().equals("200")) {

                        LinkedHashSet<HashMap<String, String>> set = new LinkedHashSet<HashMap<String, String>>();

                        int i = 0;
                        for (Iterator<HashMap<String, String>> iterator = mSet.iterator(); iterator.hasNext(); ) {

                            HashMap<String, String> map = iterator.next();

                            // Any map with this id is left out of the new set.
                            if (!map.get("id").equals(id)) {

                                set.add(map);
                            }

                            i++;
                        }

                        mSet = set;

                        mMap = new HashMap[mSet.size()];

                        i = 0;
                        for (Iterator<HashMap<String, String>> iterator = mSet.iterator(); iterator.hasNext(); ) {

                            HashMap<String, String> map = iterator.next();

                            mMap[i] = map;

                            i++;
                        }

                        rv.getAdapter().notifyDataSetChanged();
                    } else {

                        Toast.show(App.getContext(), jsonObject.get("msg").toString());
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int type) {

                mBaseActivity.mLoading.hide();

                mBaseActivity.onError(type);
            }
        });

        JSONObject param = new JSONObject();

        try {

            param.put("id", id);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        new OnLineTask() {
            @Override
            public void onStart() {

                mBaseActivity.mLoading.showLock();
            }

            @Override
            public void onLine() {

                // Sent only after the online check succeeds. The overlay shown in onStart is
                // hidden by the reply, onOffline or onError.
                task.toString(API.DeleteTalkById, App.parameterInfo(param), null, "POST", "UTF-8", 0);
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

    /**
     * Claims the system red envelope of one post after an online check, with the activity's lock
     * overlay shown until a result. Code 200 opens SystemRedEnvelopeInfoActivity with result as
     * Money, code 1071 opens it with no amount, and other codes show msg.
     */
    private void getSysHbTask(final String id) {

        final HttpTask task = new HttpTask(App.getContext(), new HttpTask.OnHttpTaskListener() {

            @Override
            public void onSucceed(Object object) {

                mBaseActivity.mLoading.hide();

                try {

                    JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) object));

                    App.log("系统红包：" + jsonObject.toString());

                    // Sent before the code is checked, so any reply that parses marks the row's hb
                    // as 1 through the OpenHB receiver.
                    new Broadcast(mBaseActivity, "OpenHB").send(App.BroadcastKey, id);

                    if (jsonObject.get("code").toString().trim().equals("200")) {

                        PiazzaFragment.this.startActivity(new Intent(App.getContext(), SystemRedEnvelopeInfoActivity.class).putExtra("Money", jsonObject.get("result").toString()));
                    } else if (jsonObject.get("code").toString().trim().equals("1071")) {

                        PiazzaFragment.this.startActivity(new Intent(App.getContext(), SystemRedEnvelopeInfoActivity.class));
                    } else {

                        Toast.show(App.getContext(), jsonObject.get("msg").toString());
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int type) {

                mBaseActivity.mLoading.hide();

                mBaseActivity.onError(type);
            }
        });

        JSONObject param = new JSONObject();

        try {

            param.put("id", id);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        new OnLineTask() {
            @Override
            public void onStart() {

                mBaseActivity.mLoading.showLock();
            }

            @Override
            public void onLine() {

                task.toString(API.GetSysHb, App.parameterInfo(param), null, "POST", "UTF-8", 0);
            }

            @Override
            public void onOffline() {

                mBaseActivity.mLoading.hide();
            }

            @Override
            public void onError() {

                mBaseActivity.mLoading.hide();
            }
        }.start(mBaseActivity);
    }

    /**
     * Binds the post-specific parts of a row: avatar, badge, texts, counts, labels, image grid and
     * footer spinner. It is static and takes the array and position as arguments. Its listeners
     * capture that array and position and read them when tapped.
     */
    public static void initItemTalk(final Context context, final ItemTalk itemTalk, final HashMap<String, String>[] map, final int position, boolean isLoading) {

        //加载头像
        itemTalk.imgv_portrait.stopLoad();
        // The round placeholder replaces the previous avatar before the new URL is set, so a
        // reused row does not keep showing the last avatar.
        itemTalk.imgv_portrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(context, R.drawable.portrait), App.DensityUtil.dip2px(80)));
        // A fixed suffix is appended to the avatar URL before downloading.
        itemTalk.imgv_portrait.setUrl(map[position].get("uImg").concat("@2o_0l_" + 120 + "w_80q"));
        itemTalk.imgv_portrait.setDiameter(App.DensityUtil.dip2px(80));
        itemTalk.imgv_portrait.setCache(true);
        itemTalk.imgv_portrait.setCacheDir(App.CacheDir);
        itemTalk.imgv_portrait.download();
        itemTalk.imgv_portrait.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
            @Override
            public void onDown(ImageView imageView) {
            }

            @Override
            public void onClick(ImageView imageView) {

                // An empty or 0 user id has no profile to open. auth 2 opens the merchant profile
                // and any other value opens the salesman profile.
                if (!map[position].get("uId").equals("") && !map[position].get("uId").equals("0")) {

                    if(map[position].get("auth").equals("2")) {

                        context.startActivity(new Intent(App.getContext(), MerchantInfoActivity.class).putExtra("Id", map[position].get("uId")));
                    } else {

                        context.startActivity(new Intent(App.getContext(), SalesmanInfoActivity.class).putExtra("Id", map[position].get("uId")));
                    }
                }
            }
        });

        // Badge: auth 1 shows the personal tag and 2 the merchant tag; any other value clears the
        // badge, so a reused row drops its old one.
        if (map[position].get("auth").equals("1")) {

            itemTalk.imgv_personal_auth.setImageResource(R.drawable.tag_personal);
        } else if (map[position].get("auth").equals("2")) {

            itemTalk.imgv_personal_auth.setImageResource(R.drawable.tag_merchant);
        } else {

            itemTalk.imgv_personal_auth.setImageBitmap(null);
        }

        // Name, location and time are shown exactly as received.
        itemTalk.textv_name.setText(map[position].get("name"));
        itemTalk.textv_location.setText(map[position].get("location"));
        itemTalk.textv_time.setText(map[position].get("time"));

        //文字
        itemTalk.textv_talk.setText(SmiliesUtil.getString(map[position].get("text")));

        //点赞、评论
        String str = "";
        // Builds the counts line and skips zero counts. Replies 3 and likes 5 give "3评论  5赞",
        // replies 0 and likes 2 give "2赞", and both zero hide the line.
        if (!map[position].get("replyCount").equals("0")) {
            str = str.concat(map[position].get("replyCount")).concat("评论");
        }
        if (!map[position].get("upCount").equals("0")) {
            if (!str.equals("")) {
                str = str.concat("  ");
            }
            str = str.concat(map[position].get("upCount")).concat("赞");
        }
        itemTalk.textv_bottom.setText(str);
        if (str.equals("")) {
            itemTalk.textv_bottom.setVisibility(View.GONE);
        } else {
            itemTalk.textv_bottom.setVisibility(View.VISIBLE);
        }

        //屏蔽
        if(map[position].get("isHide").equals("2")) {

            itemTalk.textv_show.setText("取消屏蔽");
        } else {

            itemTalk.textv_show.setText("屏蔽");
        }

        //点赞
        if (map[position].get("upState").equals("1")) {
            itemTalk.imgv_up.setImageResource(R.drawable.talk_up_press);
        } else {
            itemTalk.imgv_up.setImageResource(R.drawable.talk_up);
        }
        //回复
        itemTalk.imgv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the same detail page as a row tap, with ReplyMode set.
                context.startActivity(new Intent(App.getContext(), TalkInfoActivity.class).putExtra("Id", map[position].get("id")).putExtra("ReplyMode", true));
            }
        });

        // 加载图片
        itemTalk.ll_img.removeAllViews();
        try {

            // img is a JSON array of URLs. Text that does not parse is caught below, leaving the
            // cleared image area empty.
            JSONArray jsonArray = new JSONArray(map[position].get("img"));
            final int siz = jsonArray.length();//图片数量
            // The widest area an image may take is the screen width minus 18 dp.
            final int maxDis = Density.displayWidth(context) - App.DensityUtil.dip2px(18);// 圖片最大区域

            // A single image wraps its content within maxDis wide and 9/16 of maxDis high (1026
            // gives 577 px), with an 80 dp minimum each way. Non-zero types get a fixed width of
            // maxDis.
            if (siz == 1) {

                final ImageView imgv = new ImageView(context);

                itemTalk.ll_img.addView(imgv);
                imgv.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                imgv.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

                if(map[position].containsKey("type") && !map[position].get("type").equals("0")) {

                    imgv.setFixedWidthAndHeight(maxDis, 0);
                } else {

                    imgv.setFixedWidthAndHeight(0, 0);
                }

                final String img = jsonArray.getString(0);

                imgv.setUrl(img.concat("@2o_0l_" + 65 + "q"));
                imgv.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                imgv.setMaxWidthOrHeight(maxDis);
                imgv.setMaxWidthAndHeight(maxDis, (int) (maxDis * (9.0f / 16)));
                imgv.setMinWidthAndHeight(App.DensityUtil.dip2px(80), App.DensityUtil.dip2px(80));
                imgv.setLongBitmapCropCenter(true);
                imgv.setCache(true);
                imgv.setCacheDir(App.CacheDir);
                // A compressed loading placeholder is shown until the download finishes.
                imgv.setImageBitmap(Bitmap.compress(Bitmap.drawableToBitmap(context, R.drawable.loading_bg_400), App.DensityUtil.dip2px(80), App.DensityUtil.dip2px(80)));
                imgv.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
                    @Override
                    public void onDown(ImageView imageView) {
                    }

                    @Override
                    public void onClick(ImageView imageView) {

                        // User posts open the single image in ViewImgActivity. System entries
                        // forward the tap to the row's handler.
                        if(map[position].get("type") == null || map[position].get("type").equals("0")) {

                            context.startActivity(new Intent(App.getContext(), ViewImgActivity.class).putExtra("Url", img));
                        } else {

                            itemTalk.ll_item.performClick();
                        }
                    }
                });

                imgv.download();
            } else if (siz > 1) {

                // The column count is the first count of 89 dp cells wider than maxDis, capped at
                // 3, or the image count if none overflows. With 267 px cells and maxDis 1026, 4
                // overflows, giving 3 columns. With maxDis 500, 2 already overflows, giving 2
                // columns.
                int img_siz = siz;// 列數
                for (int mI = 1; mI <= siz; mI++) {
                    if (App.DensityUtil.dip2px(89) * mI > maxDis) {
                        if (mI > 3) {
                            img_siz = 3;
                        } else {
                            img_siz = mI;
                        }
                        break;
                    }
                }

                final String url[] = new String[siz];
                for (int i = 0; i < siz; i++) {
                    url[i] = jsonArray.getString(i);
                }

                LinearLayout ll_hor = null;

                for (int mI = 0; mI < siz; mI++) {
                    // A new row starts after each img_siz images, so 5 images in 3 columns give
                    // rows of 3 and 2. Each row after the first gets 5 dp of top padding.
                    if (mI % img_siz == 0) {

                        ll_hor = new LinearLayout(context);

                        itemTalk.ll_img.addView(ll_hor);
                        ll_hor.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                        ll_hor.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        ll_hor.setOrientation(LinearLayout.HORIZONTAL);

                        if (mI != 0) {
                            ll_hor.setPadding(0, App.DensityUtil.dip2px(5), 0, 0);
                        }
                    }

                    // Copied into a final, so the click opens the gallery at this image.
                    final int I = mI;

                    final ImageView imgv = new ImageView(context);

                    ll_hor.addView(imgv);

                    imgv.setUrl(jsonArray.getString(mI).concat("@2o_0l_" + 65 + "q"));
                    // Each thumbnail is a fixed 80 dp square with the center cropped.
                    imgv.getLayoutParams().width = App.DensityUtil.dip2px(80);
                    imgv.getLayoutParams().height = App.DensityUtil.dip2px(80);
                    imgv.setMaxWidthOrHeight(App.DensityUtil.dip2px(80));
                    imgv.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                    imgv.setImageResource(R.drawable.loading_bg_400);
                    imgv.setCacheDir(App.CacheDir);
                    imgv.setCache(true);
                    imgv.setCropCenter(true);
                    imgv.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
                        @Override
                        public void onDown(ImageView imageView) {
                        }

                        @Override
                        public void onClick(ImageView imageView) {

                            // The gallery receives every URL of the post and the index of the
                            // tapped image.
                            context.startActivity(new Intent(App.getContext(), GalleryActivity.class).putExtra("Url", url).putExtra("Positio", I));
                        }
                    });

                    imgv.download();

                    // A 5 dp spacer follows each thumbnail.
                    View view = new View(context);
                    ll_hor.addView(view);
                    view.getLayoutParams().width = App.DensityUtil.dip2px(5);
                    view.getLayoutParams().height = App.DensityUtil.dip2px(5);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final int DensityUtil5 = App.DensityUtil.dip2px(5);
        // Only the last row shows the paging spinner, and only while isLoading is true; when idle
        // it gets 5 dp of bottom padding instead. Other rows hide the spinner, which matters
        // because containers are reused.
        if (position + 1 != map.length) {
            itemTalk.fv_loading.stop();
            itemTalk.rl_loading.setVisibility(View.GONE);
            itemTalk.ll_item.setPadding(0, DensityUtil5, 0, 0);
        } else {
            if (isLoading) {
                itemTalk.fv_loading.play(App.LoadingImgId, 0);
                itemTalk.rl_loading.setVisibility(View.VISIBLE);
                itemTalk.ll_item.setPadding(0, DensityUtil5, 0, 0);
            } else {
                itemTalk.fv_loading.stop();
                itemTalk.rl_loading.setVisibility(View.GONE);
                itemTalk.ll_item.setPadding(0, DensityUtil5, 0, DensityUtil5);
            }
        }
    }

    /**
     * Holds a row's views, looked up once when item_talk is inflated and then kept in the
     * container's tag. As a non-static inner class it is created from a fragment instance.
     */
    public class ItemTalk {

        public LinearLayout ll_item;
        public LinearLayout ll_img;
        public LinearLayout ll_system;
        public LinearLayout ll_bottom;
        public ImageView imgv_portrait;
        public android.widget.ImageView imgv_personal_auth;
        public android.widget.ImageView imgv_share;
        public android.widget.ImageView imgv_up;
        public android.widget.ImageView imgv_reply;
        public TextView textv_name;
        public TextView textv_location;
        public TextView textv_time;
        public TextView textv_talk;
        public TextView textv_bottom;
        public TextView textv_delete;
        public TextView textv_show;
        public TextView textv_hint;
        public RelativeLayout rl_loading;
        public FrameView fv_loading;

        public ItemTalk(View v) {

            ll_item = (LinearLayout) v.findViewById(R.id.ll_item);
            ll_img = (LinearLayout) v.findViewById(R.id.ll_img);
            ll_system = (LinearLayout) v.findViewById(R.id.ll_system);
            ll_bottom = (LinearLayout) v.findViewById(R.id.ll_bottom);
            imgv_portrait = (ImageView) v.findViewById(R.id.imgv_portrait);
            imgv_personal_auth = (android.widget.ImageView) v.findViewById(R.id.imgv_personal_auth);
            imgv_share = (android.widget.ImageView) v.findViewById(R.id.imgv_share);
            imgv_up = (android.widget.ImageView) v.findViewById(R.id.imgv_up);
            imgv_reply = (android.widget.ImageView) v.findViewById(R.id.imgv_reply);
            textv_name = (TextView) v.findViewById(R.id.textv_name);
            textv_location = (TextView) v.findViewById(R.id.textv_location);
            textv_time = (TextView) v.findViewById(R.id.textv_time);
            textv_talk = (TextView) v.findViewById(R.id.textv_talk);
            textv_bottom = (TextView) v.findViewById(R.id.textv_bottom);
            textv_delete = (TextView) v.findViewById(R.id.textv_delete);
            textv_show = (TextView) v.findViewById(R.id.textv_show);
            textv_hint = (TextView) v.findViewById(R.id.textv_hint);
            rl_loading = (RelativeLayout) v.findViewById(R.id.rl_loading);
            fv_loading = (FrameView) v.findViewById(R.id.fv_loading);
        }
    }
}
