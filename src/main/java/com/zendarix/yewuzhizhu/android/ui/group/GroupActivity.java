/*
 * Shows a paged list of teams with an optional region filter. Outside search mode a header row
 * sits above the list with a search entry, a create-team entry and the user's own teams; in search
 * mode only the result rows are shown. getGroupListTask posts the region, key and tag filters with
 * the next page number, merges each reply into an ordered set and copies it into the arrays that
 * GroupAdapter reads. initData, pull-to-refresh, the loading retry, the district menu and
 * broadcasts all restart it at page 1, while scrolling near the end asks for the following page.
 * mNowPage, mTotalPage and mLoadData are shared between these entry points and the reply callbacks
 * so that pages are requested in sequence. The create-team entry runs checkCreateTeamsTask, whose
 * reply code picks the next screen, a toast or an auth dialog.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.SearchActivity;
import com.zendarix.yewuzhizhu.android.ui.auth.PortraitAuthActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectDistrictMenu;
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

import root.Broadcast;
import root.view.SwipeRefreshView;

import task.HttpTask;
import task.TimerTask;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.FrameView;
import view.ImageView;
import view.RecyclerView;

public class GroupActivity extends BaseActivity {
    private View vBack;
    private View vSearchBack;
    private TextView textvTopSubmitText;
    private View vTop;
    private View vTopSearch;
    private EditText etTopSearch;
    private RelativeLayout rlTopSearch;
    private RecyclerView rv;
    private SwipeRefreshView srv;
    
    /**
     * Array copy of mGroupSet, rebuilt after every successful page so the adapter can index rows
     * by position; set to null after a non-200 reply, which the adapter treats as an empty list.
     */
    private HashMap<String, String>[] mGroupMap;
    /**
     * Teams read from result.myTeam, rebuilt from each successful reply and drawn only inside the
     * header row.
     */
    private HashMap<String, String>[] mMyGroupMap;
    
    /**
     * Stays null until the TimerTask callback in initView builds it, which is why onClick and
     * onBackPressed test for null first.
     */
    private SelectDistrictMenu mSelectDistrictMenu;
    private Broadcast mLoginBroadcast;
    private SwipeRefreshUtil mSwipeRefreshUtil;
    /**
     * Search key and tag sent with every list request; set by startSearchMode and saved across
     * recreation.
     */
    private String mKey = "";
    private String mTag = "";
    /**
     * Taken from result.teamid of each list reply and passed as TId when the create-team check
     * answers with code 5; before any reply it is the empty default.
     */
    private String mGroupId = "";
    
    /**
     * Region filter values. The defaults are the sentinels that getGroupListTask sends as empty
     * strings, so a fresh screen requests every region.
     */
    private String mProvince = "全国";
    private String mCity = "全省";
    private String mDistrict = "全区";
    private int m05dp;
    
    /**
     * Accumulates rows across pages in arrival order and is recreated when a reply for page 1
     * arrives; because HashMap equality compares contents, a row identical to one already held is
     * not added a second time.
     */
    private LinkedHashSet<HashMap<String, String>> mGroupSet;
    private HttpTask mLoadTask;
    /**
     * mNowPage is the last page requested or, after a reply, the page the server reports; 0 means
     * nothing is loaded, so the next request asks for page 1. mTotalPage caps loading on scroll.
     */
    private int mTotalPage = 1;
    private int mNowPage = 0;
    /**
     * True while a list request is in flight; the scroll listener starts no other page until one
     * of the callbacks clears it.
     */
    private boolean mLoadData = false;
    private boolean mSearchMode = false;
    /**
     * Makes the saved state apply only once, since initData runs again on broadcasts and on some
     * create-team replies and would otherwise restore the old filters over a newer selection.
     */
    private boolean mStateRestored = false;

    @Override
    public String getBaseAction() {
        return "GroupActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String baseAction) {
        setContentView(R.layout.activity_group);
        //广播
        setBroadcast();
    }

    @Override
    public void onDestroy(String baseAction) {
        // Guarded because the field is only assigned in setBroadcast.
        if (mLoginBroadcast != null) mLoginBroadcast.close();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the region filters and the search key and tag survive recreation; the list itself
        // is requested again by initData.
        outState.putString("mProvince", mProvince);
        outState.putString("mCity", mCity);
        outState.putString("mDistrict", mDistrict);
        outState.putString("mKey", mKey);
        outState.putString("mTag", mTag);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onBackPressed() {
        // While the loading view is locked, as checkCreateTeamsTask sets it, back presses are
        // ignored; otherwise the dialog closes first, then the district menu, and only then the
        // activity.
        if (!mLoading.getLockState()) {
            if (mDialog.isShow()) {
                mDialog.hide();
            } else if (mSelectDistrictMenu != null && mSelectDistrictMenu.isShow()) {
                mSelectDistrictMenu.hide();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v, String baseAction) {
        //返回
        if (v == vBack || v == vSearchBack || v == rlTopSearch) {
            // The search-bar back view and the hidden search bar close the screen just as the
            // normal back arrow does.
            finish();
        //选择区域
        } else if (mSelectDistrictMenu != null && v == textvTopSubmitText) {
            // The keyboard is dismissed before the menu opens, and the menu starts from the
            // current selection.
            hideKeyBoard();
            mSelectDistrictMenu.show(mProvince, mCity, mDistrict);
        }
    }

    @Override
    public void initView() {
        // Wires both the standard top bar and the search top bar; which one is visible is decided
        // further down from mSearchMode.
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        vSearchBack = getTopSearchBackView();
        vSearchBack.setOnClickListener(this);
        vTop = findViewById(R.id.modules_activity_top);
        vTopSearch = findViewById(R.id.modules_activity_top_search);
        etTopSearch = getTopSearchEditText();
        rlTopSearch = (RelativeLayout) findViewById(R.id.rl_top_search_hide);
        rlTopSearch.setOnClickListener(this);
        // The submit text of the top bar doubles as the region picker and later shows the chosen
        // province, city or district.
        textvTopSubmitText = (TextView) getTopSubmitTextView("选择区域");
        textvTopSubmitText.setOnClickListener(this);
        textvTopSubmitText.setVisibility(View.VISIBLE);
        
        srv = (SwipeRefreshView) findViewById(R.id.srv);
        rv = (RecyclerView) findViewById(R.id.rv_group);
        //刷新设置
        mSwipeRefreshUtil = new SwipeRefreshUtil(this, srv, rv, false) {
            @Override
            public void onRefresh() {
                // The running load is stopped so a late reply cannot append to the list being
                // reset. Its footer, if a list is shown, is cleared before page 1 is requested.
                if (mLoadTask != null) {
                    mLoadTask.stop();
                    if (rv.getAdapter() != null) {
                        ((GroupAdapter) rv.getAdapter()).setLoading(false);
                    }
                }
                // Resetting to 0 makes getGroupListTask request page 1, whose reply rebuilds
                // mGroupSet and attaches a new adapter.
                mNowPage = 0;
                getGroupListTask();
            }
        };
        
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setOnScrollStateListener(new RecyclerView.OnScrollStateListener() {
            @Override
            public void onScrollStateChanged(int scrollState) {}

            @Override
            public void onScroll(int firstVisibleItem, int lastVisibleItem, int totalItemCount) {
                // Loads the next page once the last visible row is within seven of the end.
                // Example: the header plus 20 rows gives 21 items, so when row 14 becomes visible,
                // page 1 of 3 is loaded and no request is running, the footer spinner is shown and
                // page 2 is requested.
                if (lastVisibleItem >= totalItemCount - 7 && mTotalPage > mNowPage && !mLoadData) {
                    ((GroupAdapter) rv.getAdapter()).setLoading(true);
                    getGroupListTask();
                }
            }
        });
        rv.setPadding(0, m05dp, 0, -m05dp);
        // The retry action of the loading view restarts the list from page 1.
        mLoading = new Loading(this) {
            @Override
            public void onLoad() {
                mNowPage = 0;
                getGroupListTask();
            }
        };
        
        //搜索模式
        if (mSearchMode) {
            ((ViewGroup) srv.getChildAt(0)).getChildAt(0).setPadding(0, App.DensityUtil.dip2px(5), 0, App.DensityUtil.dip2px(5));
            // In search mode the normal top bar is swapped for the search bar, the list's inner
            // view is padded by 5dp top and bottom, and the search box shows the key, or the tag
            // when the key is empty.
            vTop.setVisibility(View.GONE);
            vTopSearch.setVisibility(View.VISIBLE);
            if (mKey.length() != 0) {
                etTopSearch.setText(mKey);
            } else if (mTag.length() != 0) {
                etTopSearch.setText(mTag);
            }
        }
        
        mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
        
        setTopTitle("业务团队");
        
        // The district menu is built in a delayed callback rather than directly here, so it stays
        // null until that callback has run.
        new TimerTask(100, 1) {
            @Override
            public void onTime() {
                mSelectDistrictMenu = new SelectDistrictMenu(GroupActivity.this, false, true, true) {
                    @Override
                    public void onSelect(String province, String city, String district) {
                        GroupActivity.this.mProvince = province;
                        GroupActivity.this.mCity = city;
                        GroupActivity.this.mDistrict = district;
                        
                        // A district other than the all-district sentinel labels the button
                        // directly, and otherwise the city does. When the city is the all-province
                        // sentinel too, a concrete province is copied into mCity, so the request
                        // filters by that name as both sheng and region. Example: province P with
                        // both sentinels gives mCity = P, sheng = P, region = P and the label P;
                        // the all-country sentinel keeps the default label text.
                        if (GroupActivity.this.mDistrict.equals("全区")) {
                            if (GroupActivity.this.mCity.equals("全省")) {
                                if (!GroupActivity.this.mProvince.equals("全国")) {
                                    GroupActivity.this.mCity = GroupActivity.this.mProvince;
                                }
                                if (!GroupActivity.this.mProvince.equals("全国")) {
                                    textvTopSubmitText.setText(GroupActivity.this.mProvince);
                                } else {
                                    textvTopSubmitText.setText("选择区域");
                                }
                            } else {
                                textvTopSubmitText.setText(GroupActivity.this.mCity);
                            }
                        } else {
                            textvTopSubmitText.setText(GroupActivity.this.mDistrict);
                        }
                    }
                    
                    @Override
                    public void onHide(boolean refresh) {
                        // The menu reports on hide whether the selection should reload; if it
                        // should, the list restarts at page 1 behind the loading view.
                        if (refresh) {
                            GroupActivity.this.mLoading.showLoad();
                            GroupActivity.this.mNowPage = 0;
                            getGroupListTask();
                        }
                    }
                };
            }
        };
    }

    @Override
    public void initData() {
        // Applies the saved filters once, with the same label rules as onSelect; a city that was
        // replaced by its province shows that name through the city branch.
        if (mSavedInstanceState != null && !mStateRestored) {
            mStateRestored = true;
            mProvince = mSavedInstanceState.getString("mProvince");
            mCity = mSavedInstanceState.getString("mCity");
            mDistrict = mSavedInstanceState.getString("mDistrict");
            mKey = mSavedInstanceState.getString("mKey");
            mTag = mSavedInstanceState.getString("mTag");
            
            if (mDistrict.equals("全区")) {
                if (mCity.equals("全省")) {
                    if (!mProvince.equals("全国")) {
                        textvTopSubmitText.setText(mProvince);
                    } else {
                        textvTopSubmitText.setText("选择区域");
                    }
                } else {
                    textvTopSubmitText.setText(mCity);
                }
            } else {
                textvTopSubmitText.setText(mDistrict);
            }
        }
        
        // Every call, including those from broadcasts and create-team replies, shows the loading
        // view and reloads from page 1 with the current filters.
        mLoading.showLoad();
        
        mNowPage = 0;
        getGroupListTask();
    }
    
    private void checkCreateTeamsTask() {
        // Asks the server whether the user may create a team; the loading view stays locked from
        // onStart until one of the callbacks hides it.
        final HttpTask _task = new HttpTask(GroupActivity.this) {
            @Override
            public void onSucceed(Object result) {
                mLoading.hide();
                
                try {
                    // Unicode escapes in the raw reply are converted before parsing; a parse or
                    // cast failure is only printed, leaving the screen as it is after the hide
                    // above.
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("创建团队状态信息：".concat(json.toString()));
                    // The trimmed code picks the outcome, and any code not listed shows the
                    // server's msg text as a toast.
                    switch (json.get("code").toString().trim()) {
                        case "200":
                            startActivity(new Intent(GroupActivity.this, GroupReg1Activity.class));
                            break;
                        case "1038":
                        case "1037":
                            initData();
                            break;
                        case "1033":
                            Toast.show(App.getContext(), getString(R.string.merchant_error_01));
                            break;
                        case "1016":
                            initAuth(); // 未认证
                            break;
                        case "3":
                            Toast.show(App.getContext(), getString(R.string.auth_audit));
                            break;
                        case "5":
                            // mGroupId comes from the latest list reply, so this depends on
                            // getGroupListTask having succeeded at least once; otherwise the empty
                            // default is sent.
                            startActivity(new Intent(App.getContext(), GroupAuthActivity.class).putExtra("TId", mGroupId));
                            break;
                        case "4":
                            Toast.show(App.getContext(), getString(R.string.auth_audit));
                            break;
                        default:
                            Toast.show(App.getContext(), json.get("msg").toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int responseCode) {
                mLoading.hide();
                // Hides the lock before passing the response code on to the activity's own
                // onError.
                GroupActivity.this.onError(responseCode);
            }
        };
        
        // The request is sent only from onLine; being offline or failing the check just releases
        // the lock, with no message shown here.
        new OnLineTask() {
            @Override
            public void onStart() {
                mLoading.showLock();
            }

            @Override
            public void onLine() {
                // The check needs no filters, so an empty JSON object is wrapped by
                // App.parameterInfo.
                _task.toString(API.CheckCreateTeams, App.parameterInfo(new JSONObject()), null, "POST", "UTF-8", 0);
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
    
    private void getGroupListTask() {
        // Set before the request so the scroll listener cannot start a second page; both callbacks
        // clear it at their end.
        mLoadData = true;
        
        // Kept in mLoadTask so pull-to-refresh can stop it.
        mLoadTask = new HttpTask(this) {
            @Override
            public void onSucceed(Object result) {
                try {
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("团队列表信息：".concat(json.toString()));
                    // Read before the code check, so every reply that parses up to this point
                    // updates the team id used by checkCreateTeamsTask.
                    mGroupId = json.getJSONObject("result").getString("teamid");
                    
                    if (json.get("code").toString().trim().equals("200")) {
                        // mNowPage still holds the page number sent with the request here, so a
                        // page-1 reply starts a fresh set while later pages add to it.
                        if (mNowPage == 1) {
                            mGroupSet = new LinkedHashSet<HashMap<String, String>>();
                        }
                        
                        JSONArray array = json.getJSONObject("result").getJSONArray("data");
                        int mapSize = array.length();
                        // Each row becomes a map of string fields; area is the first element that
                        // BaseActivity.getArea returns for the province, city and district names.
                        for (int i = 0; i < mapSize; i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", array.getJSONObject(i).getString("team_id"));
                            map.put("name", array.getJSONObject(i).getString("team_name"));
                            map.put("img", array.getJSONObject(i).getString("team_logo"));
                            map.put("industryName", array.getJSONObject(i).getString("team_cname"));
                            map.put("desc", array.getJSONObject(i).getString("team_brief"));
                            map.put("conut", array.getJSONObject(i).getString("curr_team_member"));
                            map.put("maxSize", array.getJSONObject(i).getString("team_member_count"));
                            map.put("recommend", array.getJSONObject(i).getString("team_recomend"));
                            
                            String province = array.getJSONObject(i).getString("team_province_name"), city = array.getJSONObject(i).getString("team_city_name"), district = array.getJSONObject(i).getString("team_area_name");
                            map.put("area", BaseActivity.getArea(province, city, district)[0]);
                            
                            map.put("auth", array.getJSONObject(i).getString("authState"));
                            mGroupSet.add(map);
                        }
                        
                        // The set is copied into an array in its insertion order so the adapter
                        // can read rows by index.
                        mGroupMap = new HashMap[mGroupSet.size()];
                        Iterator<HashMap<String, String>> iterator = mGroupSet.iterator();
                        int size = 0;
                        while (iterator.hasNext()) {
                            mGroupMap[size++] = iterator.next();
                        }
                        
                        // My-team rows use the same fields but are rebuilt from scratch on every
                        // reply, whatever the page.
                        array = json.getJSONObject("result").getJSONArray("myTeam");
                        mapSize = array.length();
                        mMyGroupMap = new HashMap[mapSize];
                        for (int i = 0; i < mapSize; i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", array.getJSONObject(i).getString("team_id"));
                            map.put("name", array.getJSONObject(i).getString("team_name"));
                            map.put("img", array.getJSONObject(i).getString("team_logo"));
                            map.put("industryName", array.getJSONObject(i).getString("team_cname"));
                            map.put("desc", array.getJSONObject(i).getString("team_brief"));
                            map.put("conut", array.getJSONObject(i).getString("curr_team_member"));
                            map.put("maxSize", array.getJSONObject(i).getString("team_member_count"));
                            map.put("recommend", array.getJSONObject(i).getString("team_recomend"));
                            
                            String province = array.getJSONObject(i).getString("team_province_name"), city = array.getJSONObject(i).getString("team_city_name"), district = array.getJSONObject(i).getString("team_area_name");
                            map.put("area", BaseActivity.getArea(province, city, district)[0]);
                            
                            map.put("auth", array.getJSONObject(i).getString("authState"));
                            mMyGroupMap[i] = map;
                        }
                        
                        // The server's page count and current page replace the local values.
                        // Example: a reply for page 2 leaves mNowPage at 2, so the next scroll
                        // asks for page 3 as long as totalPage is larger.
                        mTotalPage = json.getJSONObject("result").getInt("totalPage");
                        mNowPage = json.getJSONObject("result").getInt("p");
                        rv.setBackgroundColor(0xffffffff);
                        // A new adapter for page 1, or when none is attached, starts the list
                        // over; for later pages the existing adapter is kept, and hiding its
                        // footer rebinds every row against the longer array.
                        if (rv.getAdapter() == null || mNowPage == 1) {
                            rv.setAdapter(new GroupAdapter());
                            mSwipeRefreshUtil.recycle();
                        } else {
                            ((GroupAdapter) rv.getAdapter()).setLoading(false);
                            mSwipeRefreshUtil.recycle();
                        }
                        mLoading.hide();
                    } else {
                        // A non-200 code clears the list but still attaches a fresh adapter, so
                        // outside search mode the header row stays visible.
                        mGroupMap = null;
                        rv.setBackgroundColor(0xfff5f5f5);
                        rv.setAdapter(new GroupAdapter());
                        mSwipeRefreshUtil.recycle();
                        
                        // The empty view covers the list only when the stored auth state is 2 or 3
                        // or in search mode; otherwise it is hidden so the header, with its
                        // create-team entry, can be seen.
                        if ((UserInfo.read() && (UserInfo.mAuth.equals("2") || UserInfo.mAuth.equals("3"))) || mSearchMode) {
                            mLoading.showEmpty(true);
                        } else {
                            mLoading.hide();
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure detaches the adapter and shows the error view, whose retry
                    // restarts at page 1.
                    rv.setAdapter(null);
                    mLoading.showError();
                    e.printStackTrace();
                }
                mLoadData = false;
            }

            @Override
            public void onError(int responseCode) {
                // Only a failed first page replaces the screen with the error view; a failed later
                // page keeps the rows already shown.
                if (mNowPage <= 1) {
                    mLoading.showError();
                }
                mSwipeRefreshUtil.recycle();
                // Undoes the increment made when the request was sent. Example: a scroll request
                // for page 3 raised mNowPage from 2 to 3; the failure drops it back to 2 so the
                // next scroll asks for page 3 again.
                --mNowPage;
                if (rv.getAdapter() != null) {
                    ((GroupAdapter) rv.getAdapter()).setLoading(false);
                }
                GroupActivity.this.onError(responseCode);
                mLoadData = false;
            }
        };
        
        JSONObject requestObj = new JSONObject();
        try {
            // The all-region sentinels are sent as empty strings, and real names are sent as they
            // are.
            requestObj.put("sheng", mProvince.equals("全国") ? "" : mProvince);
            requestObj.put("region", mCity.equals("全省") ? "" : mCity);
            requestObj.put("area", mDistrict.equals("全区") ? "" : mDistrict);
            requestObj.put("keys", mKey);
            requestObj.put("tags", mTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The page number is incremented while the request is built, so mNowPage holds the
        // requested page while the reply is pending.
        mLoadTask.toString(API.TeamsList, App.parameterInfo(requestObj, ++mNowPage), null, "POST", "UTF-8", 0);
    }
    
    /**
     * Lists mGroupMap, preceded outside search mode by a header row with search, create-team and
     * the user's own teams.
     */
    class GroupAdapter extends RecyclerAdapter {
        /**
         * Shadows the activity's Loading field, so inside this class mLoading is the flag for the
         * footer spinner.
         */
        private boolean mLoading = false;
        
        @Override
        public int getItemCount(String baseAction) {
            if (!mSearchMode) {
                // Outside search mode one extra row is the header, so a null list still shows it:
                // 20 teams give 21 rows, and none gives 1.
                return mGroupMap != null ? mGroupMap.length + 1 : 1;
            } else {
                return mGroupMap != null ? mGroupMap.length : 0;
            }
        }

        @Override
        public int getItemViewType(int position, String baseAction) {
            // Type 0 is the header, used only at position 0 outside search mode;
            // onCreateViewHolder inflates by the same numbers.
            if (!mSearchMode && position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position, String baseAction) {
            if (holder instanceof ItemViewHolder) {
                // the header row occupies position 0 outside search mode
                position = !mSearchMode ? position - 1 : position;
                final ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.textvName.setText(mGroupMap[position].get("name"));
                itemHolder.textvDesc1.setText(mGroupMap[position].get("industryName").concat("  ")
                        .concat(mGroupMap[position].get("conut")).concat("/").concat(mGroupMap[position].get("maxSize")));
                itemHolder.textvDesc2.setText(mGroupMap[position].get("desc"));
                itemHolder.textvLocation.setText(mGroupMap[position].get("area"));
                itemHolder.imgvPortrait.setRound(true, App.DensityUtil.dip2px(60));
                // A fixed suffix is appended to the image URL before loading, with the portrait
                // drawable as fallback and the app cache dir for storage.
                itemHolder.imgvPortrait.setImageBitmap(mGroupMap[position].get("img").concat("@2o_0l_120w_80q"), R.drawable.portrait, App.CacheDir, true, true, true);
                if (mGroupMap[position].get("recommend").equals("1")) {
                    itemHolder.imgvRecommend.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.imgvRecommend.setVisibility(View.GONE);
                }
                if (mGroupMap[position].get("auth").equals("1")) {
                    itemHolder.imgvAuth.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.imgvAuth.setVisibility(View.GONE);
                }
                // The top spacer shows only on the first team row.
                if (position == 0) {
                    itemHolder.vTop.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.vTop.setVisibility(View.GONE);
                }
                // Only the index is captured; the map is read from mGroupMap at click time, so it
                // follows the array current then.
                final int startNewPosition = position;
                itemHolder.llItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(App.getContext(), GroupInfoActivity.class).putExtra("Id", mGroupMap[startNewPosition].get("id"))); //团队信息
                    }
                });
                // Only the last row carries the footer spinner, and only while setLoading(true) is
                // in effect, as the scroll listener sets it.
                if (position + 1 == mGroupMap.length) {
                    if (mLoading) {
                        itemHolder.fvLoading.play(App.LoadingImgId, 0);
                        itemHolder.rlLoading.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.rlLoading.setVisibility(View.GONE);
                    }
                } else {
                    itemHolder.rlLoading.setVisibility(View.GONE);
                }
            } else if (holder instanceof TopViewHolder) {
                TopViewHolder topHolder = (TopViewHolder) holder;
                // The llGroup block of the header is hidden when the stored auth state is 2 or 3.
                if (UserInfo.read() && (UserInfo.mAuth.equals("2") || UserInfo.mAuth.equals("3"))) {
                    topHolder.llGroup.setVisibility(View.GONE);
                } else {
                    topHolder.llGroup.setVisibility(View.VISIBLE);
                }
                topHolder.rlSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(App.getContext(), SearchActivity.class).putExtra("Mode", "Group"));
                    }
                });
                
                topHolder.imgvRegGroup.setImageResource(R.drawable.group);
                topHolder.imgvRegGroup.setRound(true, App.DensityUtil.dip2px(40));
                topHolder.llRegGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkCreateTeamsTask();
                    }
                });
                
                // The header is rebuilt on every bind, so the old my-team rows are removed before
                // they are added again.
                topHolder.llMyGroup.removeAllViews();
                // vGroupNull is visible only when the team list has rows.
                if (mGroupMap == null || mGroupMap.length == 0) {
                    topHolder.vGroupNull.setVisibility(View.GONE);
                } else {
                    topHolder.vGroupNull.setVisibility(View.VISIBLE);
                }
                // When the user has teams they are listed and the create-team entry is hidden.
                if (mMyGroupMap != null && mMyGroupMap.length > 0) {
                    topHolder.llMyGroupTop.setVisibility(View.VISIBLE);
                    topHolder.llRegGroup.setVisibility(View.GONE);
                    int myGroupMapSize = mMyGroupMap.length;
                    for (int i = 0; i < myGroupMapSize; i++) {
                        // Rows are inflated from the same item layout as the list but added
                        // straight into llMyGroup, so they are not recycled.
                        View itemView = View.inflate(GroupActivity.this, R.layout.item_group, null);
                        LinearLayout llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
                        TextView textvName = (TextView) itemView.findViewById(R.id.textv_name);
                        TextView textvDesc1 = (TextView) itemView.findViewById(R.id.textv_desc1);
                        TextView textvDesc2 = (TextView) itemView.findViewById(R.id.textv_desc2);
                        TextView textvLocation = (TextView) itemView.findViewById(R.id.textv_location);
                        ImageView imgvPortrait = (ImageView) itemView.findViewById(R.id.imgv_portrait);
                        android.widget.ImageView imgvRecommend = (android.widget.ImageView) itemView.findViewById(R.id.imgv_recommend);
                        android.widget.ImageView imgvAuth = (android.widget.ImageView) itemView.findViewById(R.id.imgv_auth);
                        View vTop = itemView.findViewById(R.id.v_top);
                        View v = itemView.findViewById(R.id.v);
                        View vBottom = itemView.findViewById(R.id.v_bottom);
                        
                        textvName.setText(mMyGroupMap[i].get("name"));
                        textvDesc1.setText(mMyGroupMap[i].get("industryName").concat("  ").concat(mMyGroupMap[i].get("conut")).concat("/").concat(mMyGroupMap[i].get("maxSize")));
                        textvDesc2.setText(mMyGroupMap[i].get("desc"));
                        textvLocation.setText(mMyGroupMap[i].get("area"));
                        imgvPortrait.setRound(true, App.DensityUtil.dip2px(60));
                        imgvPortrait.setImageBitmap(mMyGroupMap[i].get("img").concat("@2o_0l_120w_80q"), R.drawable.portrait, App.CacheDir, true, true, true);
                        if (mMyGroupMap[i].get("recommend").equals("1")) {
                            imgvRecommend.setVisibility(View.VISIBLE);
                        } else {
                            imgvRecommend.setVisibility(View.GONE);
                        }
                        if (mMyGroupMap[i].get("auth").equals("1")) {
                            imgvAuth.setVisibility(View.VISIBLE);
                        } else {
                            imgvAuth.setVisibility(View.GONE);
                        }
                        if (i == 0) {
                            vTop.setVisibility(View.VISIBLE);
                        } else {
                            vTop.setVisibility(View.GONE);
                        }
                        // On the last row the divider v is hidden and vBottom shown; other rows
                        // keep the layout's defaults, since each row is freshly inflated.
                        if (i == myGroupMapSize - 1) {
                            v.setVisibility(View.GONE);
                            vBottom.setVisibility(View.VISIBLE);
                        }
                        final int startNewPosition = i;
                        llItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens a group conversation through an app URI, with the team id
                                // as target and the URL-encoded team name as title.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.zendarix.yewuzhizhu.android/conversation/group?targetId="
                                        .concat(mMyGroupMap[startNewPosition].get("id"))
                                        .concat("&title=")
                                        .concat(Uri.encode(mMyGroupMap[startNewPosition].get("name"))))));
                            }
                        });
                        topHolder.llMyGroup.addView(itemView);
                    }
                } else {
                    topHolder.llMyGroupTop.setVisibility(View.GONE);
                }
                if (mGroupMap != null && mGroupMap.length > 0) {
                    topHolder.llGroupTop.setVisibility(View.VISIBLE);
                } else {
                    topHolder.llGroupTop.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, String baseAction) {
            RecyclerViewHolder holder;
            if (viewType == 0) {
                View v = View.inflate(viewGroup.getContext(), R.layout.modules_group_top, null);
                holder = new TopViewHolder(v);
            } else {
                View v = View.inflate(viewGroup.getContext(), R.layout.item_group, null);
                holder = new ItemViewHolder(v);
            }
            return holder;
        }

        /**
         * Changes the footer flag and rebinds every row, which also rebuilds the header.
         */
        public void setLoading(boolean isLoading) {
            mLoading = isLoading;
            notifyDataSetChanged();
        }
        
        /**
         * Holds one team row; rlLoading is the footer spinner area inside the row itself.
         */
        public final class ItemViewHolder extends RecyclerViewHolder {
            public RelativeLayout rlLoading;
            public FrameView fvLoading;
            public LinearLayout llItem;
            public TextView textvName;
            public TextView textvDesc1;
            public TextView textvDesc2;
            public TextView textvLocation;
            public ImageView imgvPortrait;
            public android.widget.ImageView imgvRecommend;
            public android.widget.ImageView imgvAuth;
            public View vTop;
            public View v;

            public ItemViewHolder(View itemView) {
                super(itemView);
                rlLoading = (RelativeLayout) itemView.findViewById(R.id.rl_loading);
                fvLoading = (FrameView) itemView.findViewById(R.id.fv_loading);
                llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
                textvName = (TextView) itemView.findViewById(R.id.textv_name);
                textvDesc1 = (TextView) itemView.findViewById(R.id.textv_desc1);
                textvDesc2 = (TextView) itemView.findViewById(R.id.textv_desc2);
                textvLocation = (TextView) itemView.findViewById(R.id.textv_location);
                imgvPortrait = (ImageView) itemView.findViewById(R.id.imgv_portrait);
                imgvRecommend = (android.widget.ImageView) itemView.findViewById(R.id.imgv_recommend);
                imgvAuth = (android.widget.ImageView) itemView.findViewById(R.id.imgv_auth);
                vTop = itemView.findViewById(R.id.v_top);
                v = itemView.findViewById(R.id.v);
            }
        }
        
        /**
         * Holds the header views; the inflated my-team rows go into llMyGroup.
         */
        public final class TopViewHolder extends RecyclerViewHolder {
            public RelativeLayout rlSearch;
            public LinearLayout llGroup;
            public LinearLayout llRegGroup;
            public LinearLayout llMyGroup;
            public LinearLayout llMyGroupTop;
            public LinearLayout llGroupTop;
            public ImageView imgvRegGroup;
            public View vGroupNull;

            public TopViewHolder(View itemView) {
                super(itemView);
                rlSearch = (RelativeLayout) itemView.findViewById(R.id.rl_search);
                llGroup = (LinearLayout) itemView.findViewById(R.id.ll_group);
                llRegGroup = (LinearLayout) itemView.findViewById(R.id.ll_reg_group);
                llMyGroup = (LinearLayout) itemView.findViewById(R.id.ll_my_group);
                llMyGroupTop = (LinearLayout) itemView.findViewById(R.id.ll_my_group_top);
                llGroupTop = (LinearLayout) itemView.findViewById(R.id.ll_group_top);
                imgvRegGroup = (ImageView) itemView.findViewById(R.id.imgv_reg_group);
                vGroupNull = itemView.findViewById(R.id.v_group_null);
            }
        }
    }
    
    /**
     * Reuses the activity's dialog with cancel and authenticate buttons; touching outside hides
     * it, and the right button opens portrait authentication.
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
    
    /**
     * 启动为搜索模式
     */
    public final void startSearchMode(String key, String tag) {
        // initView reads mSearchMode once to choose the top bar, so a later call leaves the normal
        // bar in place; the key and tag go into every list request from then on.
        mKey = key;
        mTag = tag;
        mSearchMode = true;
    }

    /**
     * 广播设置
     */
    public final void setBroadcast() {
        // Listens for the Login and RefreshGroupList actions; any delivery reruns initData, which
        // reloads page 1 with the current filters.
        mLoginBroadcast = new Broadcast(this, new String[]{"Login", "RefreshGroupList"});
        mLoginBroadcast.setReceiverListener(App.BroadcastKey,
                new Broadcast.ReceiverListener() {
                    @Override
                    public void onReceiver(Intent intent, Object obj) {
                        initData();
                    }
                });
    }
}
