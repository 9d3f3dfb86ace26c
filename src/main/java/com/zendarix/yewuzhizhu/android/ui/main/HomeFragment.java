/*
 * Drives the home screen: a six-entry menu, a city label, a sign-in button and an auto-advancing
 * banner carousel. Three broadcasts are registered in onCreate and closed in onDestroy. They let
 * other code change the city text, enable or disable sign-in, and rebuild the carousel once banner
 * data is stored. The carousel keeps one TimerTask in mBannerTask that is replaced on each start
 * and stopped in onStop and on touch; it shares mBannerPageNum with the page-selection listener
 * that records the current page. Sign-in first checks connectivity through OnLineTask, then posts
 * to the check-in API and animates the awarded points.
 */
package com.zendarix.yewuzhizhu.android.ui.main;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.CityLocationInfo;
import com.zendarix.yewuzhizhu.android.config.HomeBannerInfo;
import com.zendarix.yewuzhizhu.android.config.LocationInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.BaseFragment;
import com.zendarix.yewuzhizhu.android.ui.SearchActivity;
import com.zendarix.yewuzhizhu.android.ui.WebActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListActivity;
import com.zendarix.yewuzhizhu.android.ui.contacts.ContactsActivity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantListActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.SignInRedEnvelopeActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanListActivity;
import com.zendarix.yewuzhizhu.android.ui.selectCity.SelectCityActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;

import org.json.JSONObject;

import root.Broadcast;
import root.view.RoundRectView;

import task.HttpTask;
import task.TimerTask;

import util.StringUtil;
import util.TouchListenerUtil;

import view.ImageView;
import view.ViewPager;

/**
 * 首页页面
 */
public class HomeFragment extends BaseFragment {
    //选择城市广播
    private Broadcast mSelectCityBroadcast;
    //设置签到模块广播
    private Broadcast mSetIntegralBroadcast;
    //初始化首页轮播诩
    private Broadcast mSetInitBannerBroadcast;
    //菜单列表视图数组
    private FrameLayout[] mMenuArray = new FrameLayout[6];
    //首页广告栏视图
    private ViewPager vpBanner;
    //轮播当前页
    private int mBannerPageNum = 0;
    //轮播页点列表视图
    private RelativeLayout rlBannerPage;
    //签到布局
    private RelativeLayout rlSignIn;
    //搜索布局
    private RelativeLayout rlSearch;
    //签到文本
    private TextView textvSignIn;
    //积分加积分文本
    private TextView textvAddIntegral;
    //城市布局
    private LinearLayout llCity;
    //城市文本
    private TextView textvCity;
    //首页广告轮播定时器
    private TimerTask mBannerTask;

    /**
     * 设置城市名称
     *
     * @param city 城市名称
     */
    private void setCity(String city) {
        textvCity.setText(city);
    }

    /**
     * 设置积分
     *
     * @param b 启动
     */
    private void setIntegral(boolean b) {
        // Sign-in is clickable only while b is true; false also swaps the label to the signed-in
        // text. The null guards let a broadcast run this while the views are not yet found.
        if (b) {
            if (rlSignIn != null)
                rlSignIn.setOnClickListener(this);
            if (textvSignIn != null)
                textvSignIn.setText("签到");
        } else {
            if (rlSignIn != null)
                rlSignIn.setOnClickListener(null);
            if (textvSignIn != null)
                textvSignIn.setText("已签到");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置城市监听器
        mSelectCityBroadcast = new Broadcast(App.getContext(), "SelectCity");
        // The message is cast straight to String, so the sender must put the city name as a String
        // under App.BroadcastKey.
        mSelectCityBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object message) {
                setCity((String) message);
            }
        });
        //设置签到监听器
        mSetIntegralBroadcast = new Broadcast(App.getContext(), "SetIntegral");
        mSetIntegralBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object message) {
                // The message is unboxed as a boolean, so a null or non-Boolean payload throws
                // here instead of reaching setIntegral.
                if ((boolean) message)
                    setIntegral(true);
                else
                    setIntegral(false);
            }
        });
        //设置初始加载首页广告监听器
        mSetInitBannerBroadcast = new Broadcast(App.getContext(), "InitBanner");
        mSetInitBannerBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object message) {
                // Rebuilds the pager, dots and timer from the stored banner list, replacing
                // whatever initVpBanner built before.
                initVpBanner();
            }
        });
    }

    @Override
    public void onDestroy() {
        //关闭城市广播
        if (mSelectCityBroadcast != null)
            mSelectCityBroadcast.close();
        //关闭积分广播
        if (mSetIntegralBroadcast != null)
            mSetIntegralBroadcast.close();
        //关闭首页广告栏广播
        if (mSetInitBannerBroadcast != null)
            mSetInitBannerBroadcast.close();
        // The three broadcasts are closed before the base teardown runs; each guard covers an
        // object that was never created.
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop so the carousel only auto-advances while the fragment is started.
        bannerStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        bannerStop();
    }

    @Override
    public int getResource() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView(View view) {
        //菜单列表视图数组
        mMenuArray[0] = (FrameLayout) view.findViewById(R.id.fl_menu_0);
        mMenuArray[1] = (FrameLayout) view.findViewById(R.id.fl_menu_1);
        mMenuArray[2] = (FrameLayout) view.findViewById(R.id.fl_menu_2);
        mMenuArray[3] = (FrameLayout) view.findViewById(R.id.fl_menu_3);
        mMenuArray[4] = (FrameLayout) view.findViewById(R.id.fl_menu_4);
        mMenuArray[5] = (FrameLayout) view.findViewById(R.id.fl_menu_5);
        // The menu uses the inflated item layout for each frame and makes every frame clickable.
        initMenu();
        //首页广告栏视图
        vpBanner = ((ViewPager) view.findViewById(R.id.vp_banner));
        //轮播页点列表视图
        rlBannerPage = (RelativeLayout) view.findViewById(R.id.rl_banner_page);
        // Runs after vpBanner and rlBannerPage are assigned, since initVpBanner reads both.
        initVpBanner();
        //签到按钮
        rlSignIn = (RelativeLayout) view.findViewById(R.id.rl_sign_in);
        //搜索按钮
        rlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);
        // rlSignIn gets no listener here; sign-in becomes clickable only when setIntegral(true)
        // runs.
        rlSearch.setOnClickListener(this);
        //签到文本
        textvSignIn = (TextView) view.findViewById(R.id.textv_sign_in);
        //积分加积分文本
        textvAddIntegral = (TextView) view.findViewById(R.id.textv_add_integral);
        //城市布局
        llCity = (LinearLayout) view.findViewById(R.id.ll_city);
        llCity.setOnClickListener(this);
        //城市文本
        textvCity = ((TextView) view.findViewById(R.id.textv_city));
        //设置当前城市名称
        if (CityLocationInfo.read()) {
            // A stored city choice wins. When it is the whole-province entry "全省", the province
            // name is shown instead.
            if (CityLocationInfo.mCity.equals("全省"))
                setCity(CityLocationInfo.mProvince);
            else
                setCity(CityLocationInfo.mCity);
        } else {
            // Without a stored choice, the located city is used, with "全省" shown as "全国". If
            // neither read succeeds, the label keeps its layout text.
            if (LocationInfo.read()) {
                if (LocationInfo.mCity.equals("全省"))
                    setCity("全国");
                else
                    setCity(LocationInfo.mCity);
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view, String tag) {
        // The request is only sent from onLine, after OnLineTask has confirmed the device is
        // online.
        if (view == rlSignIn) {
            //签到按钮
            new OnLineTask() {
                @Override
                public void onLine() {
                    checkInTask();
                }
            }.start(getActivity());
        } else if (view == llCity) {
            //城市布局
            startActivity(new Intent(App.getContext(), SelectCityActivity.class));
        } else if (view == mMenuArray[0]) {
            // Menu indexes follow the order of the name and img arrays in initMenu, so index 0
            // "找业务员" opens the salesman list, 1 the business list and 2 the merchant list.
            startActivity(new Intent(App.getContext(), SalesmanListActivity.class));
        } else if (view == mMenuArray[1]) {
            startActivity(new Intent(App.getContext(), BusinessListActivity.class));
        } else if (view == mMenuArray[2]) {
            startActivity(new Intent(App.getContext(), MerchantListActivity.class));
        } else if (view == mMenuArray[3]) {
            ((BaseActivity) getActivity()).businessTask("0");
        } else if (view == mMenuArray[4]) {
            // Reuses the host activity's Loading, creating it on first use. showLock runs in
            // onStart, and every outcome (online, offline, error) calls hide, so the lock is
            // always lifted.
            if (((BaseActivity) getActivity()).mLoading == null)
                ((BaseActivity) getActivity()).mLoading = new Loading(getActivity());
            final Loading loading = ((BaseActivity) getActivity()).mLoading;
            new OnLineTask() {
                @Override
                public void onStart() {
                    loading.showLock();
                }

                @Override
                public void onLine() {
                    // The contacts screen is started before hide, so the lock stays up until the
                    // navigation is issued.
                    getActivity().startActivity(new Intent(App.getContext(), ContactsActivity.class));
                    loading.hide();
                }

                @Override
                public void onOffline() {
                    loading.hide();
                }

                @Override
                public void onError() {
                    loading.hide();
                }
            }.start(getActivity());
        } else if (view == mMenuArray[5]) {
            // Index 5, "业务团队", opens the group screen.
            getActivity().startActivity(new Intent(App.getContext(), GroupActivity.class));
        } else if (view == rlSearch) {
            getActivity().startActivity(new Intent(App.getContext(), SearchActivity.class));
        }
    }

    private void initMenu() {
        // name, img and mMenuArray are parallel by index. Their length of 6 must match
        // mMenuArray's size, or mMenuArray[i] goes out of bounds.
        String[] name = {"找业务员", "接单", "商家信息", "发布业务", "人脉管理", "业务团队"};
        Integer[] img = {R.drawable.selector_salesman, R.drawable.selector_business, R.drawable.selector_merchant, R.drawable.selector_business_release, R.drawable.selector_contacts_manage, R.drawable.selector_group};
        int length = name.length;
        for (int i = 0; i < length; i++) {
            // Each entry is inflated without a parent and added to its frame. The frame, not the
            // inflated item, takes the click, so onClick can compare it against mMenuArray.
            View view = View.inflate(getActivity(), R.layout.item_home_menu, null);
            view.findViewById(R.id.imgv).setBackgroundResource(img[i]);
            ((TextView) view.findViewById(R.id.textv)).setText(name[i]);
            mMenuArray[i].addView(view);
            mMenuArray[i].setOnClickListener(this);
        }
    }

    /**
     * 初始化首页轮播
     */
    private void initVpBanner() {
        // If no banner data can be read, nothing is rebuilt and no timer is started from here.
        if (HomeBannerInfo.read()) {
            //list.size()+2 属于首尾比list.size多加两个的情况
            final int size = HomeBannerInfo.mHomeBanner.size() + 2;
            final View[] views = new View[size];
            for (int i = 0; i < size; i++) {
                ImageView imgv = new ImageView(getActivity());
                imgv.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                imgv.setLayoutParams(new ViewGroup.LayoutParams(vpBanner.getWidth(), vpBanner.getHeight()));
                views[i] = imgv;
            }
            //移除广告页控件
            rlBannerPage.removeAllViews();
            //添加广告页控件
            for (int i = 0; i < size - 2; i++) {
                RoundRectView rrv = new RoundRectView(getActivity());
                // Each dot is 6dp square. Inactive dots use translucent black, and the selected
                // dot turns white in the listener below.
                rrv.setLayoutParams(new RelativeLayout.LayoutParams(App.DensityUtil.dip2px(6), App.DensityUtil.dip2px(6)));
                rrv.setColor(0x35000000);
                // Ids 93909990 + i let each dot be placed right of the one before it. For example,
                // dot 2 sits RIGHT_OF 93909991 with a 4dp left margin, while dot 0 has no rule and
                // starts at the left.
                rrv.setId(93909990 + i);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rrv.getLayoutParams();
                if (i != 0) {
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, 93909990 + i - 1);
                    layoutParams.setMargins(App.DensityUtil.dip2px(4), 0, 0, 0);
                }
                rlBannerPage.addView(rrv, layoutParams);
            }
            // The views are handed to the pager before the selection listener is set, so the
            // listener sees the same views array it indexes by pageNum.
            vpBanner.start(views, true);
            vpBanner.setOnPageSelected(new ViewPager.OnPageSelectedListener() {
                // visiblePosition indexes the banner list and dots, while pageNum indexes the
                // pager's views array, which has two extra entries.
                @Override
                public void onSelection(final int visiblePosition, int pageNum) {
                    //判断页码
                    if (visiblePosition + 1 <= HomeBannerInfo.mHomeBanner.size()) {
                        //记录页码
                        mBannerPageNum = pageNum;
                        //控制广告图片
                        final ImageView imgv = (ImageView) views[pageNum];
                        //控制广告资源以不重复加载
                        if (imgv.getUrl() == null || !imgv.getUrl().equals(HomeBannerInfo.mHomeBanner.get(visiblePosition).get("imgUrl")) || !imgv.getLoad())
                            imgv.setImageBitmap(HomeBannerInfo.mHomeBanner.get(visiblePosition).get("imgUrl"), R.drawable.loading_bg_1080, App.CacheDir, false, true, true);
                        //广告图片点击监听
                        imgv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener is replaced on each selection and captures this
                                // visiblePosition, so a tap opens the "url" of the banner
                                // currently shown.
                                Intent intent = new Intent(App.getContext(), WebActivity.class);
                                intent.putExtra("Url", HomeBannerInfo.mHomeBanner.get(visiblePosition).get("url"));
                                startActivity(intent);
                            }
                        });
                        //控制广告页点颜色
                        for (int i = 0; i < size - 2; i++) {
                            RoundRectView rrv = (RoundRectView) rlBannerPage.getChildAt(i);
                            if (i == visiblePosition) {
                                rrv.setColor(0xFFFFFFFF);
                            } else {
                                rrv.setColor(0x35000000);
                            }
                            rrv.invalidate();
                        }
                    }
                }
            });
            // A touch stops auto-advance; release starts a fresh timer, so the next automatic move
            // comes a full interval after the drag ends.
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
            bannerStart();
        }
    }

    /**
     * 首页轮播停止
     */
    private void bannerStop() {
        // Only the timer is stopped; mBannerTask keeps its reference and is replaced by the next
        // bannerStart.
        if (mBannerTask != null)
            mBannerTask.stop();
    }

    /**
     * 首页轮播开始
     */
    private void bannerStart() {
        // Any running timer is stopped before being replaced, so at most one timer created here
        // advances the pager.
        if (mBannerTask != null)
            mBannerTask.stop();
        mBannerTask = new TimerTask(3000, -1) {
            @Override
            public void onTime() {
                // Advances one page from the last recorded page while mBannerPageNum is at most
                // the banner count. For example, with 3 banners, pages 0 to 3 move on and page 4
                // does not.
                if (mBannerPageNum <= HomeBannerInfo.mHomeBanner.size() && vpBanner != null)
                    vpBanner.setCurrentItem(mBannerPageNum + 1);
            }
        };
    }

    /**
     * 签到任务
     */
    private void checkInTask() {
        // Clicks are removed before the request so repeated taps cannot send it twice. Every
        // failure path below puts the listener back, while success leaves it removed.
        rlSignIn.setOnClickListener(null);
        HttpTask task = new HttpTask(App.getContext()) {
            @Override
            public void onSucceed(Object obj) {
                try {
                    // The response text is unescaped from unicode sequences before JSON parsing; a
                    // parse failure falls into the catch and re-enables the button.
                    JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) obj));
                    App.log("签到信息：" + jsonObject.toString());
                    // code is compared as trimmed text, so both a numeric 200 and the string "200"
                    // count as success.
                    if (jsonObject.get("code").toString().trim().equals("200")) {
                        // hb_status "1" opens the red-envelope screen, passing jf as Integral and
                        // hb_type as Type.
                        if (jsonObject.getJSONObject("result").getString("hb_status").equals("1"))
                            //提起红包
                            startActivity(new Intent(App.getContext(), SignInRedEnvelopeActivity.class).putExtra("Integral", jsonObject.getJSONObject("result").getString("jf")).putExtra("Type", jsonObject.getJSONObject("result").getString("hb_type")));
                        // The sign-in area is hidden now and faded back in by the third animator,
                        // starting 1500 ms later.
                        rlSignIn.setAlpha(0f);
                        textvSignIn.setText("已签到");
                        //添加积分
                        textvAddIntegral.setText("+" + jsonObject.getJSONObject("result").getString("jf"));
                        // Start state for the points pop-in: invisible and at 0.7 scale, matching
                        // the threshold the first listener checks.
                        textvAddIntegral.setAlpha(0f);
                        textvAddIntegral.setScaleX(0.7f);
                        textvAddIntegral.setScaleY(0.7f);
                        // The named property is not used to draw. The update listener applies each
                        // value, so alpha tracks it up to 1 and scale tracks it from 0.7 up to
                        // 1.3.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(textvAddIntegral, "animator", 0, 1.3f).setDuration(1000);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float value = (float) valueAnimator.getAnimatedValue();
                                if (value <= 1f)
                                    textvAddIntegral.setAlpha(value);
                                if (value >= 0.7f) {
                                    textvAddIntegral.setScaleX(value);
                                    textvAddIntegral.setScaleY(value);
                                }
                            }
                        });
                        animator.start();
                        //加积分淡出
                        animator = ObjectAnimator.ofFloat(textvAddIntegral, "animator", 1f, 0f).setDuration(500);
                        animator.setStartDelay(1000);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float value = (float) valueAnimator.getAnimatedValue();
                                textvAddIntegral.setAlpha(value);
                            }
                        });
                        animator.start();
                        //签到文本淡入
                        animator = ObjectAnimator.ofFloat(textvAddIntegral, "animator", 0f, 1f).setDuration(500);
                        animator.setStartDelay(1500);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float value = (float) valueAnimator.getAnimatedValue();
                                rlSignIn.setAlpha(value);
                            }
                        });
                        animator.start();
                    } else {
                        // A non-200 code re-enables the button so the user can try again.
                        rlSignIn.setOnClickListener(HomeFragment.this);
                    }
                } catch (Exception e) {
                    rlSignIn.setOnClickListener(HomeFragment.this);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCodeNum) {
                ((MainActivity) getActivity()).onError(errorCodeNum);
                rlSignIn.setOnClickListener(HomeFragment.this);
            }
        };
        // Sends a POST request in UTF-8 to API.Check_in, with parameters App.parameterInfo builds
        // from an empty JSON object. The reply arrives in onSucceed or onError above.
        task.toString(API.Check_in, App.parameterInfo(new JSONObject()), null, "POST", "UTF-8", 0);
    }
}
