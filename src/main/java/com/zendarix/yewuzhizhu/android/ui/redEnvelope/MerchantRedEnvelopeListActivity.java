/*
 * Shows a paged list of red-envelope posts fetched by POST from API.SjhbList, with
 * pull-to-refresh, infinite scroll and a full-screen loading, empty and error view. initView wires
 * the refresh control, the scroll listener and the Loading view. Each of them resets or advances
 * the page counter and calls getBlackListTask, and initData starts the first load. Each successful
 * response is merged into mSet and copied into the array mMap, which the nested Adapter reads by
 * position to build rows, including one large image or a grid of thumbnails. mNowPage, mTotalPage
 * and mLoadData are shared between the fetch callbacks and the scroll listener to decide when the
 * next page may be requested.
 */
package com.zendarix.yewuzhizhu.android.ui.redEnvelope;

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
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.WebActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.photo.GalleryActivity;
import com.zendarix.yewuzhizhu.android.ui.photo.ViewImgActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.SmiliesUtil;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;

import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import root.Bitmap;
import root.view.FrameView;
import root.view.ImageView;
import root.view.SwipeRefreshView;

import task.HttpTask;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.RecyclerView;

/**
 * @Description: 商家红包列表
 */

public class MerchantRedEnvelopeListActivity extends BaseActivity {
    /**
     * Back arrow from the shared top bar; onClick compares the clicked view against it to close
     * the screen.
     */
    private View vBack;
    private SwipeRefreshView srv; //下拉刷新
    private RecyclerView rv; //主显示窗口
    /**
     * Replaced by result.totalPage after each successful response; the scroll listener keeps
     * paging only while this exceeds mNowPage.
     */
    private int mTotalPage = 1; //总页数
    /**
     * Last page loaded, 0 meaning none. getBlackListTask pre-increments it before sending, so it
     * holds the requested page while a request is in flight. It is then overwritten by result.p on
     * success or decremented back on failure.
     */
    private int mNowPage = 0; //当前页
    /**
     * True from the start of getBlackListTask until its callback finishes; the scroll listener
     * checks it so that only one next-page request runs at a time.
     */
    private boolean mLoadData = false; //是否正在加载数据标记
    private HttpTask mLoadTask; //页面加载任务
    /**
     * Accumulates rows across pages in arrival order. Elements are HashMaps, which compare by
     * content, so an item whose fields all equal an existing row is not added twice. It is
     * recreated empty whenever page 1 arrives.
     */
    private LinkedHashSet<HashMap<String, String>> mSet; //列表数据
    /**
     * Array copy of mSet, rebuilt after each successful page so the adapter can look rows up by
     * position.
     */
    private HashMap<String, String>[] mMap; //列表数据数组
    private SwipeRefreshUtil mSwipeRefreshUtil; //RecyclerView添加刷新库

    /**
     * Returns this screen's fixed action name to BaseActivity.
     */
    @Override
    public String getBaseAction() {
        return "MerchantRedEnvelopeListActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.activity_merchant_red_envelope_list);
    }

    @Override
    public void onDestroy(String tag) {

    }

    @Override
    public void onClick(View view, String tag) {
        if (view == vBack) {
            finish();
        }
    }

    /**
     * @Description 组件初始化
     */
    @Override
    public void initView() {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        setTopTitle("抢红包");
        //从布局文件中获取刷新和列表组件
        srv = (SwipeRefreshView) findViewById(R.id.srv);
        rv = (RecyclerView) findViewById(R.id.rv_black);
        //组件适配
        mSwipeRefreshUtil = new SwipeRefreshUtil(this, srv, rv, true) {
            @Override
            public void onRefresh() {
                if (mLoadTask != null) {
                    mLoadTask.stop();
                    if (rv.getAdapter() != null)
                        ((Adapter) rv.getAdapter()).setLoading(false);
                }
                mNowPage = 0;
                getBlackListTask();
            }
        };
        //列表初始化
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setOnScrollStateListener(new RecyclerView.OnScrollStateListener() {
            @Override
            public void onScrollStateChanged(int state) {

            }

            @Override
            public void onScroll(int first, int last, int count) {
                // Prefetches when the last visible row is within seven of the end, more pages
                // remain and no request is running. Example: with 20 rows loaded, reaching index
                // 13 requests page mNowPage+1. The footer spinner is switched on first so it shows
                // under the last row.
                if (last >= count - 7 && mTotalPage > mNowPage && !mLoadData) {
                    ((Adapter) rv.getAdapter()).setLoading(true);
                    getBlackListTask();
                }
            }
        });
        //重新加载组件适配
        mLoading = new Loading(this) {
            @Override
            public void onLoad() {
                mNowPage = 0;
                getBlackListTask();
            }
        };
        mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
    }

    /**
     * Must run after initView because it uses the Loading view created there; shows the
     * full-screen spinner and requests page 1.
     */
    @Override
    public void initData() {
        mLoading.showLoad();
        getBlackListTask();
    }

    /**
     * @Description 加载下一页商家红包列表
     */
    private void getBlackListTask() {
        // Set before the request so the scroll listener cannot start a second one; both callbacks
        // clear it again.
        mLoadData = true;
        //加载数据方法
        mLoadTask = new HttpTask(this) {
            @Override
            public void onSucceed(Object returnObj) {
                try {
                    // Unicode escapes in the response text are converted before JSON parsing; any
                    // parse error or missing field falls through to the catch below.
                    JSONObject joData = new JSONObject(StringUtil.unicode2string((String) returnObj));
                    App.log("商家红包列表信息：" + joData.toString());
                    if (joData.get("code").toString().trim().equals("200")) {
                        // mNowPage still holds the requested page here, because result.p is read
                        // only further down. A first-page response therefore discards the previous
                        // rows.
                        if (mNowPage == 1)
                            mSet = new LinkedHashSet<>();
                        JSONArray jaData = joData.getJSONObject("result").getJSONArray("data");
                        // Copies each item's server fields under the short keys the adapter reads.
                        // getString throws if any field is missing, which sends the whole page to
                        // the error view.
                        for (int i = 0, n = jaData.length(); i < n; i++) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("id", jaData.getJSONObject(i).getString("talk_id"));
                            data.put("uId", jaData.getJSONObject(i).getString("talk_member_id"));
                            data.put("uImg", jaData.getJSONObject(i).getString("member_avatar"));
                            data.put("name", jaData.getJSONObject(i).getString("member_truename"));
                            data.put("auth", jaData.getJSONObject(i).getString("member_auth"));
                            data.put("location", jaData.getJSONObject(i).getString("talk_address"));
                            data.put("text", jaData.getJSONObject(i).getString("talk_content"));
                            data.put("time", jaData.getJSONObject(i).getString("talk_addtime"));
                            data.put("replyCount", jaData.getJSONObject(i).getString("talk_comment_count"));
                            data.put("upCount", jaData.getJSONObject(i).getString("talk_praise_count"));
                            data.put("upState", jaData.getJSONObject(i).getString("praise_state"));
                            data.put("img", jaData.getJSONObject(i).getString("talk_imgs"));
                            data.put("url", jaData.getJSONObject(i).getString("talk_wapurl"));
                            data.put("type", jaData.getJSONObject(i).getString("talk_type"));
                            data.put("hb", jaData.getJSONObject(i).getString("hb_status"));
                            data.put("hbMoney", jaData.getJSONObject(i).getString("hb_money"));
                            data.put("isHide", jaData.getJSONObject(i).getString("talk_ischeck"));
                            mSet.add(data);
                        }
                        // Rebuilds the array in the set's insertion order so row positions follow
                        // arrival order.
                        mMap = new HashMap[mSet.size()];
                        int position = 0;
                        for (HashMap<String, String> hashMap : mSet) {
                            mMap[position] = hashMap;
                            position++;
                        }
                        // The server's page count and current page replace the local values, so
                        // mNowPage now matches p from the response.
                        mTotalPage = joData.getJSONObject("result").getInt("totalPage");
                        mNowPage = joData.getJSONObject("result").getInt("p");
                        // The first success installs the adapter. Later ones rebind through
                        // setLoading(false), whose notifyDataSetChanged also makes the new rows
                        // appear, and then call recycle on the refresh helper.
                        if (rv.getAdapter() == null) {
                            rv.setAdapter(new Adapter());
                        } else {
                            ((Adapter) rv.getAdapter()).setLoading(false);
                            mSwipeRefreshUtil.recycle();
                        }
                        mLoading.hide();
                    } else {
                        // A non-200 answer on page 1 empties the list and shows the empty state.
                        // On later pages it undoes the pre-increment, so the next scroll asks for
                        // the same page again, and it hides the footer spinner.
                        if (mNowPage == 1) {
                            rv.setAdapter(null);
                            mLoading.showEmpty(false);
                        } else {
                            mNowPage--;
                            if (rv.getAdapter() != null)
                                ((Adapter) rv.getAdapter()).setLoading(false);
                        }
                        mSwipeRefreshUtil.recycle();
                    }
                } catch (Exception ex) {
                    // Parse failures drop the adapter and show the full-screen error whatever page
                    // was requested.
                    rv.setAdapter(null);
                    mLoading.showError();
                    ex.printStackTrace();
                }
                // Reached on every success path, including exceptions caught above, so paging can
                // resume.
                mLoadData = false;
            }

            @Override
            public void onError(int error) {
                // Only a failed first page replaces the screen with the error view; a failed later
                // page just stops the spinner. The decrement undoes the increment made when
                // sending: a failed request for page 3 leaves mNowPage at 2, so the next scroll
                // asks for page 3 again.
                if (mNowPage <= 1)
                    mLoading.showError();
                mSwipeRefreshUtil.recycle();
                mNowPage--;
                if (rv.getAdapter() != null)
                    ((Adapter) rv.getAdapter()).setLoading(false);
                MerchantRedEnvelopeListActivity.this.onError(error);
                mLoadData = false;
            }
        };
        // Increments mNowPage before passing it, so the first call after a reset to 0 asks for
        // page 1.
        mLoadTask.toString(API.SjhbList, App.parameterInfo(new JSONObject(), ++mNowPage), null, "POST", "UTF-8", 0);
    }

    /**
     * @Description 列表适配器
     */
    class Adapter extends RecyclerAdapter {
        private boolean mLoading = false;

        @Override
        public int getItemCount(String action) {
            // Relies on mMap being non-null, which holds because the adapter is only created after
            // a successful parse has filled it.
            return mMap.length;
        }

        @Override
        public int getItemViewType(int position, String action) {
            // One view type for all rows; the paging spinner lives inside the last row's layout
            // rather than in a separate footer item.
            return 0;
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, String action) {
            View layout = View.inflate(viewGroup.getContext(), R.layout.item_talk, null);
            return new ItemViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, final int position, String action) {
            if (viewHolder instanceof ItemViewHolder) {
                final ItemViewHolder view = (ItemViewHolder) viewHolder;
                // Sets a round default portrait first, so a recycled row does not keep the
                // previous user's avatar while the new one downloads at an 80dp diameter.
                view.imgvPortrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(MerchantRedEnvelopeListActivity.this, R.drawable.portrait), App.DensityUtil.dip2px(80)));
                view.imgvPortrait.setCache(true);
                view.imgvPortrait.setCacheDir(App.CacheDir);
                view.imgvPortrait.setDiameter(App.DensityUtil.dip2px(80));
                view.imgvPortrait.setUrl(mMap[position].get("uImg") + "@2o_0l_120w_80q");
                view.imgvPortrait.download();
                view.imgvPortrait.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
                    @Override
                    public void onDown(ImageView imgv) {
                    }

                    @Override
                    public void onClick(ImageView imgv) {
                        // Opens a profile only for a real member id, not empty and not "0". auth
                        // "2" opens the merchant page; any other value opens the salesman page.
                        if (!mMap[position].get("uId").equals("") && !mMap[position].get("uId").equals("0")) {
                            if (mMap[position].get("auth").equals("2"))
                                startActivity(new Intent(App.getContext(), MerchantInfoActivity.class).putExtra("Id", mMap[position].get("uId")));
                            else
                                startActivity(new Intent(App.getContext(), SalesmanInfoActivity.class).putExtra("Id", mMap[position].get("uId")));
                        }
                    }
                });
                view.textvName.setText(mMap[position].get("name"));
                view.textvLocation.setText(mMap[position].get("location"));
                view.textvTime.setText(mMap[position].get("time"));
                view.textvTalk.setText(SmiliesUtil.getString(mMap[position].get("text")));
                // Tapping the row opens the post's wap URL in the in-app web view.
                view.llItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(App.getContext(), WebActivity.class);
                        intent.putExtra("Url", mMap[position].get("url"));
                        startActivity(intent);
                    }
                });
                // Plain clicks on the portrait are forwarded to the row, alongside the touch-click
                // listener set above.
                view.imgvPortrait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.llItem.performClick();
                    }
                });
                // This list reuses the talk layout: it shows the system strip with the hint text
                // and hides the bottom action bar.
                view.llSystem.setVisibility(View.VISIBLE);
                view.textvHint.setText("抢红包");
                view.llBottom.setVisibility(View.GONE);
                // Recycled holders keep image views from an earlier binding, so the container is
                // emptied before it is rebuilt.
                view.llImg.removeAllViews();
                try {
                    // img holds a JSON array of URLs; an unparseable value is caught below and
                    // leaves the row without images.
                    JSONArray jaImgUrl = new JSONArray(mMap[position].get("img"));
                    final int length = jaImgUrl.length();
                    // Width available for images: the list width minus 18dp.
                    final int area = rv.getWidth() - App.DensityUtil.dip2px(18);
                    // A single image is shown large: at most area wide and area*0.5625 tall (a
                    // 16:9 box), at least 80dp on each side, with long images cropped to centre.
                    // Example: an area of 1000px allows up to 1000x562.
                    if (length == 1) {
                        final ImageView img = new ImageView(MerchantRedEnvelopeListActivity.this);
                        view.llImg.addView(img);
                        img.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        img.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        final String url = jaImgUrl.getString(0);
                        img.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                        img.setUrl(url + "@2o_0l_65q");
                        img.setMaxWidthOrHeight(area);
                        img.setMaxWidthAndHeight(area, (int) (area * 0.5625f));
                        img.setMinWidthAndHeight(App.DensityUtil.dip2px(80), App.DensityUtil.dip2px(80));
                        img.setLongBitmapCropCenter(true);
                        img.setCache(true);
                        img.setCacheDir(App.CacheDir);
                        img.setImageBitmap(Bitmap.compress(Bitmap.drawableToBitmap(MerchantRedEnvelopeListActivity.this, R.drawable.loading_bg_400), App.DensityUtil.dip2px(80), App.DensityUtil.dip2px(80)));
                        img.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
                            @Override
                            public void onDown(ImageView view) {
                            }

                            @Override
                            public void onClick(ImageView img) {
                                // Posts whose type is not "0" open the row's web page; type "0"
                                // shows this image full screen.
                                if (!mMap[position].get("type").equals("0"))
                                    view.llItem.performClick();
                                else
                                    startActivity(new Intent(App.getContext(), ViewImgActivity.class).putExtra("Url", url));
                            }
                        });
                        img.download();
                    } else if (length > 1) {
                        //每行图片数
                        int a = length;
                        // Works out thumbnails per row, counting each as 89dp. The first count j
                        // that overflows area gives j-1, at least 1, capped at 3 when j exceeds 3;
                        // if none overflows, all images share one row. Example: with 89dp = 267px,
                        // an area of 1000px overflows at j=4, giving 3 per row, and 500px
                        // overflows at j=2, giving 1.
                        for (int j = 1; j <= length; j++) {
                            if (App.DensityUtil.dip2px(89) * j > area) {
                                if (j > 3) {
                                    a = 3;
                                } else {
                                    a = Math.max(j - 1, 1);
                                }
                                break;
                            }
                        }
                        // The full URL list is handed to the gallery with each thumbnail's click,
                        // together with that thumbnail's index.
                        final String[] imgUrlString = new String[length];
                        for (int j = 0; j < length; j++) {
                            imgUrlString[j] = jaImgUrl.getString(j);
                        }
                        LinearLayout llImg = null;
                        for (int j = 0; j < length; j++) {
                            // Starts a new horizontal row every a images; rows after the first get
                            // 5dp of top spacing.
                            if (j % a == 0) {
                                llImg = new LinearLayout(MerchantRedEnvelopeListActivity.this);
                                view.llImg.addView(llImg);
                                llImg.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
                                llImg.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                llImg.setOrientation(android.widget.LinearLayout.HORIZONTAL);
                                if (j != 0)
                                    llImg.setPadding(0, App.DensityUtil.dip2px(5), 0, 0);
                            }
                            // Each thumbnail is a fixed 80dp square with centre crop, showing a
                            // placeholder until its download finishes.
                            final ImageView imgPic = new ImageView(MerchantRedEnvelopeListActivity.this);
                            final String url = jaImgUrl.getString(j);
                            llImg.addView(imgPic);
                            imgPic.getLayoutParams().width = App.DensityUtil.dip2px(80);
                            imgPic.getLayoutParams().height = App.DensityUtil.dip2px(80);
                            imgPic.setMaxWidthOrHeight(App.DensityUtil.dip2px(80));
                            imgPic.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                            imgPic.setImageResource(R.drawable.loading_bg_400);
                            imgPic.setCacheDir(App.CacheDir);
                            imgPic.setCache(true);
                            imgPic.setCropCenter(true);
                            imgPic.setUrl(url + "@2o_0l_65q");
                            // Captures the loop index for the listener; it is sent with the URL
                            // array under the "Positio" extra.
                            final int p = j;
                            imgPic.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
                                @Override
                                public void onDown(ImageView view) {
                                }

                                @Override
                                public void onClick(ImageView img) {
                                    if (!mMap[position].get("type").equals("0"))
                                        view.llItem.performClick();
                                    else
                                        startActivity(new Intent(App.getContext(), GalleryActivity.class)
                                                .putExtra("Url", imgUrlString)
                                                .putExtra("Positio", p));
                                }
                            });
                            imgPic.download();
                            // A 5dp square spacer follows each thumbnail to form the horizontal
                            // gap.
                            View blank = new View(MerchantRedEnvelopeListActivity.this);
                            llImg.addView(blank);
                            blank.getLayoutParams().width = App.DensityUtil.dip2px(5);
                            blank.getLayoutParams().height = App.DensityUtil.dip2px(5);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // Every row gets 9dp of top padding. The last row differs: it plays the animated
                // spinner while a next page loads, and otherwise gets 9dp of bottom padding as
                // well.
                if (position + 1 != mMap.length) {
                    view.llItem.setPadding(0, App.DensityUtil.dip2px(9), 0, 0);
                    view.rlLoading.setVisibility(View.GONE);
                } else {
                    if (mLoading) {
                        view.fvLoading.play(App.LoadingImgId, 0);
                        view.rlLoading.setVisibility(View.VISIBLE);
                        view.llItem.setPadding(0, App.DensityUtil.dip2px(9), 0, 0);
                    } else {
                        view.llItem.setPadding(0, App.DensityUtil.dip2px(9), 0, App.DensityUtil.dip2px(9));
                        view.rlLoading.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Holds the child views of item_talk, looked up once per created row; onBindViewHolder
         * uses only some of them.
         */
        public final class ItemViewHolder extends RecyclerViewHolder {
            public RelativeLayout rlLoading;
            public FrameView fvLoading;
            public LinearLayout llItem; //主层
            public LinearLayout llImg;
            public LinearLayout llSystem;
            public LinearLayout llBottom;
            public ImageView imgvPortrait;
            public android.widget.ImageView imgvPersonalAuth;
            public android.widget.ImageView imgvShare;
            public android.widget.ImageView imgvUp;
            public android.widget.ImageView imgvReply;
            public TextView textvName;
            public TextView textvLocation;
            public TextView textvTime;
            public TextView textvTalk;
            public TextView textvBottom;
            public TextView textvDelete;
            public TextView textvShow;
            public TextView textvHint;

            public ItemViewHolder(View layout) {
                super(layout);
                this.rlLoading = (RelativeLayout) layout.findViewById(R.id.rl_loading);
                this.fvLoading = (FrameView) layout.findViewById(R.id.fv_loading);
                this.llItem = (LinearLayout) layout.findViewById(R.id.ll_item);
                this.llImg = (LinearLayout) layout.findViewById(R.id.ll_img);
                this.llSystem = (LinearLayout) layout.findViewById(R.id.ll_system);
                this.llBottom = (LinearLayout) layout.findViewById(R.id.ll_bottom);
                this.imgvPortrait = (ImageView) layout.findViewById(R.id.imgv_portrait);
                this.imgvPersonalAuth = (android.widget.ImageView) layout.findViewById(R.id.imgv_personal_auth);
                this.imgvShare = (android.widget.ImageView) layout.findViewById(R.id.imgv_share);
                this.imgvUp = (android.widget.ImageView) layout.findViewById(R.id.imgv_up);
                this.imgvReply = (android.widget.ImageView) layout.findViewById(R.id.imgv_reply);
                this.textvName = (TextView) layout.findViewById(R.id.textv_name);
                this.textvLocation = (TextView) layout.findViewById(R.id.textv_location);
                this.textvTime = (TextView) layout.findViewById(R.id.textv_time);
                this.textvTalk = (TextView) layout.findViewById(R.id.textv_talk);
                this.textvBottom = (TextView) layout.findViewById(R.id.textv_bottom);
                this.textvDelete = (TextView) layout.findViewById(R.id.textv_delete);
                this.textvShow = (TextView) layout.findViewById(R.id.textv_show);
                this.textvHint = (TextView) layout.findViewById(R.id.textv_hint);
            }
        }

        /**
         * Switches the last-row spinner and rebinds every row. The activity calls this after each
         * page, and that is what makes newly added rows appear.
         */
        public void setLoading(boolean isLoading) {
            this.mLoading = isLoading;
            this.notifyDataSetChanged();
        }
    }
}
