/*
 * Hosts a business listing screen: it binds the header, filter bar and tab views, builds four
 * drop-down filter menus, and owns one BusinessListFragment whose public fields hold the current
 * query. Each menu callback writes the chosen value into those fragment fields, relabels the
 * matching filter button and calls the fragment's initData to reload. selectFiltrateMenu closes
 * open menus and highlights at most one button. initView must run before initData, because
 * initData installs the fragment that initView creates. Subclasses call super.initView, then
 * change the fragment's flags and hide parts of the screen through the show methods.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.BusinessTypeInfo;
import com.zendarix.yewuzhizhu.android.config.IndustryInfo;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.SearchActivity;
import com.zendarix.yewuzhizhu.android.ui.login.LoginActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectDistrictMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectMenu;
import com.zendarix.yewuzhizhu.android.util.Loading;

import java.util.ArrayList;
import java.util.HashMap;

import root.task.TimerTask;

public class BusinessListActivity extends BaseActivity {

    View v_back;
    View v_search;
    LinearLayout ll_key;
    TextView textv_key;
    LinearLayout ll_filtrate_root;
    LinearLayout ll_area;
    TextView textv_area;
    ImageView imgv_area;
    LinearLayout ll_industry;
    TextView textv_industry;
    ImageView imgv_industry;
    LinearLayout ll_business_type;
    TextView textv_business_type;
    ImageView imgv_business_type;
    LinearLayout ll_filtrate;
    TextView textv_filtrate;
    ImageView imgv_filtrate;
    LinearLayout ll_menu_delete;
    TextView textv_delete;
    TextView textv_delete_all;
    LinearLayout ll_menu_select;
    TextView textv_select_view;
    TextView textv_select;
    RelativeLayout rl_top_tab;
    LinearLayout ll_top_tab;
    TextView textv_top_single;
    TextView textv_top_group;
    LinearLayout ll_tab;
    TextView textv_single;
    TextView textv_group;
    ImageView imgv_top_tab;
    /**
     * The one list fragment every callback reads and writes. It is created at the end of initView,
     * so no handler that touches it may run before then.
     */
    BusinessListFragment mBusinessListFragment;

    private SelectDistrictMenu mSelectDistrictMenu;
    private SelectMenu mSelectIndustryMenu;
    private SelectMenu mSelectBusinessTypeMenu;
    private SelectMenu mSelectFilterMenu;

    /**
     * Index of the top tab the indicator sits on, 0 or 1. A click on the tab already selected does
     * nothing.
     */
    int mPosition = 0;
    /**
     * Pending delayed reload for a top-tab switch, kept so that a newer switch can stop the older
     * one.
     */
    private TimerTask mTimerTaskTab;

    @Override
    public String getBaseAction() {
        return "BusinessListActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action) {
        setContentView(R.layout.activity_business_list);
    }

    @Override
    public void onDestroy(String action) {

    }

    @Override
    public void onClick(View v, String action) {
        if (v == v_back) {
            finish();
        } else if (v == v_search) {
            startActivity(new Intent(App.getContext(), SearchActivity.class));
        } else if (v == ll_area) {
            selectFiltrateMenu(0);
            // selectFiltrateMenu first closes every open menu and recolours the buttons. The menu
            // is then opened with the fragment's current values.
            if (!mSelectDistrictMenu.isShow()) {
                mSelectDistrictMenu.show(mBusinessListFragment.mProvince,mBusinessListFragment.mCity,mBusinessListFragment.mDistrict);
            }
        } else if (v == ll_industry) {
            selectFiltrateMenu(1);
            if (!mSelectIndustryMenu.isShow()) {
                mSelectIndustryMenu.show(mBusinessListFragment.mIndustryId, mBusinessListFragment.mIndustryName);
            }
        } else if (v == ll_business_type) {
            selectFiltrateMenu(2);
            if (!mSelectBusinessTypeMenu.isShow()) {
                mSelectBusinessTypeMenu.show(mBusinessListFragment.mBusinessTypeId, mBusinessListFragment.mBusinessTypeName);
            }
        } else if (v == ll_filtrate) {
            selectFiltrateMenu(3);
            if (!mSelectFilterMenu.isShow()) {
                // Every filter entry has id "0", so only the current name is passed.
                mSelectFilterMenu.show("", mBusinessListFragment.mFiltrateName);
            }
        } else if (v == textv_top_single) {
            // Guarded by mPosition, so repeated clicks on the active tab neither move the
            // indicator nor reload.
            if (mPosition != 0) {
                animatorTab(0, 500);
                // Any earlier pending reload is stopped before a new one is created. After quick
                // back-and-forth switching, only the last tab's type id is applied.
                if (mTimerTaskTab != null) {
                    mTimerTaskTab.stop();
                }
                mTimerTaskTab = new TimerTask(new TimerTask.OnTimerTaskListener() {
                    @Override
                    public void onTime() {
                        mBusinessListFragment.mTypeId = "1";
                        mBusinessListFragment.initData();
                    }
                });
                // The reload runs from the timer, not at once. The 500 matches the duration given
                // to the indicator animation.
                mTimerTaskTab.start(500, 1);
                mPosition = 0;
            }
        } else if (v == textv_top_group) {
            if (mPosition != 1) {
                animatorTab(1, 500);
                if (mTimerTaskTab != null) {
                    mTimerTaskTab.stop();
                }
                mTimerTaskTab = new TimerTask(new TimerTask.OnTimerTaskListener() {
                    @Override
                    public void onTime() {
                        mBusinessListFragment.mTypeId = "2";
                        mBusinessListFragment.initData();
                    }
                });
                mTimerTaskTab.start(500, 1);
                mPosition = 1;
            }
        } else if (v == textv_single) {
            // The lower tab pair switches at once. The chosen tab gets the highlight colour and
            // background, the other is reset, and the list reloads with the same type ids the top
            // tabs use.
            textv_single.setTextColor(0xFF44c617);
            textv_single.setBackgroundResource(R.drawable.bg_tab_30);
            textv_group.setTextColor(0xFF3e3e3e);
            textv_group.setBackgroundResource(0);
            mBusinessListFragment.mTypeId = "1";
            mBusinessListFragment.initData();
        } else if (v == textv_group) {
            textv_single.setTextColor(0xFF3e3e3e);
            textv_single.setBackgroundResource(0);
            textv_group.setTextColor(0xFF44c617);
            textv_group.setBackgroundResource(R.drawable.bg_tab_30);
            mBusinessListFragment.mTypeId = "2";
            mBusinessListFragment.initData();
        }

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the shared Loading is locked. If no Loading exists yet, back
        // behaves normally.
        if (mLoading == null || !mLoading.getLockState()) {
            super.onBackPressed();
        }
    }

    @Override
    public void initView() {
        v_back = getTopBackView();
        v_back.setOnClickListener(this);
        v_search = getTopSearchView();
        v_search.setOnClickListener(this);

        ll_key = (LinearLayout) findViewById(R.id.ll_key);
        textv_key = (TextView) findViewById(R.id.textv_key);

        ll_filtrate_root = (LinearLayout) findViewById(R.id.ll_filtrate_root);

        ll_area = (LinearLayout) findViewById(R.id.ll_area);
        ll_area.setOnClickListener(this);
        // Filter buttons are read by child position. Each row's child 0 must be the TextView label
        // and child 1 the arrow ImageView, or these casts throw ClassCastException.
        textv_area = (TextView) ll_area.getChildAt(0);
        imgv_area = (ImageView) ll_area.getChildAt(1);
        ll_industry = (LinearLayout) findViewById(R.id.ll_industry);
        ll_industry.setOnClickListener(this);
        textv_industry = (TextView) ll_industry.getChildAt(0);
        imgv_industry = (ImageView) ll_industry.getChildAt(1);
        ll_business_type = (LinearLayout) findViewById(R.id.ll_business_type);
        ll_business_type.setOnClickListener(this);
        textv_business_type = (TextView) ll_business_type.getChildAt(0);
        imgv_business_type = (ImageView) ll_business_type.getChildAt(1);
        ll_filtrate = (LinearLayout) findViewById(R.id.ll_filtrate);
        ll_filtrate.setOnClickListener(this);
        textv_filtrate = (TextView) ll_filtrate.getChildAt(0);
        imgv_filtrate = (ImageView) ll_filtrate.getChildAt(1);

        ll_menu_delete = (LinearLayout) findViewById(R.id.ll_menu_delete);
        textv_delete = (TextView) findViewById(R.id.textv_delete);
        // The delete button starts disabled and has no click listener. onChoice below enables it
        // once a row is chosen.
        textv_delete.setBackgroundResource(R.drawable.button_disable);
        textv_delete_all = (TextView) findViewById(R.id.textv_delete_all);
        textv_delete_all.setOnClickListener(this);

        ll_menu_select = (LinearLayout) findViewById(R.id.ll_menu_select);
        textv_select_view = (TextView) findViewById(R.id.textv_select_view);
        textv_select_view.setOnClickListener(this);
        textv_select = (TextView) findViewById(R.id.textv_select);
        textv_select.setOnClickListener(this);

        // Default labels. "最新发布" must match the mFiltrateName that initData sets, so the filter
        // button and the query agree at start.
        textv_area.setText("全国");
        textv_industry.setText("行业");
        textv_business_type.setText("类型");
        textv_filtrate.setText("最新发布");

        rl_top_tab = (RelativeLayout) findViewById(R.id.rl_top_tab);
        ll_top_tab = (LinearLayout) findViewById(R.id.ll_top_tab);
        textv_top_single = (TextView) ll_top_tab.getChildAt(0);
        textv_top_single.setOnClickListener(this);
        textv_top_group = (TextView) ll_top_tab.getChildAt(1);
        textv_top_group.setOnClickListener(this);
        ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
        // The lower tabs sit inside the first child of ll_tab, at child indexes 0 and 2.
        textv_single = (TextView) ((LinearLayout) ll_tab.getChildAt(0)).getChildAt(0);
        textv_single.setOnClickListener(this);
        textv_group = (TextView) ((LinearLayout) ll_tab.getChildAt(0)).getChildAt(2);
        textv_group.setOnClickListener(this);
        imgv_top_tab = (ImageView) findViewById(R.id.imgv_top_tab);

        mSelectDistrictMenu = new SelectDistrictMenu(this, true) {
            @Override
            public void onSelect(String province, String city, String district) {
                mBusinessListFragment.mProvince = province;
                mBusinessListFragment.mCity = city;
                mBusinessListFragment.mDistrict = district;
                // The label shows the most specific chosen level. With district "全区" and city "全省"
                // it shows the province. With district "全区" and a named city it shows the city.
                // Otherwise it shows the district.
                if (mBusinessListFragment.mDistrict.equals("全区")) {
                    if (mBusinessListFragment.mCity.equals("全省")) {
                        textv_area.setText(mBusinessListFragment.mProvince);
                    } else {
                        textv_area.setText(mBusinessListFragment.mCity);
                    }
                } else {
                    textv_area.setText(mBusinessListFragment.mDistrict);
                }
            }

            @Override
            public void onHide(boolean isSelect) {
                selectFiltrateMenu(-1);
                if (isSelect) {
                    mBusinessListFragment.initData();
                }
            }
        };
        // Industry entries come from IndustryInfo after read(). An extra entry with id "0" is put
        // first as the no-limit choice.
        IndustryInfo.read();
        ArrayList<HashMap<String, String>> mapIndust = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("id", "0");
        map.put("name", "不限行业");
        mapIndust.add(map);
        for (HashMap<String, String> temp : IndustryInfo.mIndustry) {
            mapIndust.add(temp);
        }
        mSelectIndustryMenu = new SelectMenu(this, mapIndust, null, true) {
            @Override
            public void onSelect(String selectId, String selectName) {
                // Picking the id already in use does nothing. A new id is stored with its name,
                // and the list reloads. The no-limit name sets the button label back to "行业".
                if (!mBusinessListFragment.mIndustryId.equals(selectId)) {
                    mBusinessListFragment.mIndustryId = selectId;
                    mBusinessListFragment.mIndustryName = selectName;
                    textv_industry.setText(selectName.equals("不限行业") ? "行业" : selectName);
                    mBusinessListFragment.initData();
                }
            }

            @Override
            public void onHide() {
                selectFiltrateMenu(-1);
            }
        };

        BusinessTypeInfo.read();
        ArrayList<HashMap<String, String>> mapType = new ArrayList<>();
        HashMap<String, String> map2 = new HashMap<>();
        map2.put("id", "0");
        map2.put("name", "不限类型");
        mapType.add(map2);
        for (HashMap<String, String> temp : BusinessTypeInfo.mBusinessType) {
            mapType.add(temp);
        }
        mSelectBusinessTypeMenu = new SelectMenu(this, mapType, null, true) {
            @Override
            public void onSelect(String selectId, String selectName) {
                // Same rule as the industry menu: only a changed id is stored and reloaded, and
                // "不限类型" sets the label back to "类型".
                if (!mBusinessListFragment.mBusinessTypeId.equals(selectId)) {
                    mBusinessListFragment.mBusinessTypeId = selectId;
                    mBusinessListFragment.mBusinessTypeName = selectName;
                    textv_business_type.setText(selectName.equals("不限类型") ? "类型" : selectName);
                    mBusinessListFragment.initData();
                }
            }

            @Override
            public void onHide() {
                selectFiltrateMenu(-1);
            }
        };

        // All three filter entries share id "0", so onSelect below tells them apart by name.
        ArrayList<HashMap<String, String>> mapFilter = new ArrayList<>();
        HashMap<String, String> map3 = new HashMap<>();
        map3.put("id", "0");
        map3.put("name", "智能筛选");
        mapFilter.add(map3);
        HashMap<String, String> map4 = new HashMap<>();
        map4.put("id", "0");
        map4.put("name", "最新发布");
        mapFilter.add(map4);
        HashMap<String, String> map5 = new HashMap<>();
        map5.put("id", "0");
        map5.put("name", "佣金高");
        mapFilter.add(map5);
        mSelectFilterMenu = new SelectMenu(this, mapFilter, null, true) {
            @Override
            public void onSelect(String selectId, String selectName) {
                // Choosing "智能筛选" while UserInfo.read() returns false opens the login screen and
                // leaves the current filter and label unchanged. Any other name is applied only if
                // it differs from the current one.
                if (selectName.equals("智能筛选") && !UserInfo.read()) {
                    startActivity(new Intent(App.getContext(), LoginActivity.class));
                } else if (!mBusinessListFragment.mFiltrateName.equals(selectName)) {
                    mBusinessListFragment.mFiltrateName = selectName;
                    textv_filtrate.setText(selectName);
                    mBusinessListFragment.initData();
                }
            }

            @Override
            public void onHide() {
                selectFiltrateMenu(-1);
            }
        };
        mLoading = new Loading(this);

        mBusinessListFragment = new BusinessListFragment();
        mBusinessListFragment.setOnChoiceListener(new BusinessListFragment.OnChoiceListener() {
            @Override
            public void onChoice(int allSize,int size,boolean isAll) {
                // This applies only in multi-select mode (isRadio false). When size is above zero,
                // the delete button is enabled with this activity as its listener. When size is 0,
                // for example after unticking the last row, it is disabled and its listener is
                // removed.
                if(!mBusinessListFragment.isRadio){
                    if (size==0) {
                        textv_delete.setBackgroundResource(R.drawable.button_disable);
                        textv_delete.setOnClickListener(null);
                    } else {
                        textv_delete.setBackgroundResource(R.drawable.selector_button_44c617);
                        textv_delete.setOnClickListener(BusinessListActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // Resets the sort name before the fragment is placed into fl_fragment.
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved.
        mBusinessListFragment.mFiltrateName = "最新发布";
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_fragment, mBusinessListFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Slides imgv_top_tab by a relative offset. Position 0 moves it by -getX(), so it ends at x 0.
     * Position 1 moves it by its width minus getX(), so it ends at x equal to its width. Example:
     * width 180 at x 0 with position 1 moves it by 180. Other positions add no translation. A
     * duration below 1 jumps straight there; otherwise the move decelerates over that many
     * milliseconds.
     */
    public void animatorTab(int position, int duration) {
        ViewPropertyAnimator propertyAnimator = imgv_top_tab.animate();
        switch (position) {
            case 0:
                propertyAnimator.translationXBy(-imgv_top_tab.getWidth() + (imgv_top_tab.getWidth() - imgv_top_tab.getX()));
                break;
            case 1:
                propertyAnimator.translationXBy(imgv_top_tab.getWidth() - imgv_top_tab.getX());
                break;
        }
        if (duration >= 1) {
            propertyAnimator.setDuration(duration);
            propertyAnimator.setInterpolator(new DecelerateInterpolator());
        } else {
            propertyAnimator.setDuration(0);
        }
        propertyAnimator.start();
    }

    /**
     * Closes every menu that is showing and resets all four buttons to the normal colour and
     * arrow. It then highlights only the button for position 0 to 3, in the order area, industry,
     * type, filter. -1 or any other value leaves all four plain; the menus' onHide callbacks pass
     * -1.
     */
    private void selectFiltrateMenu(int position) {

        if (mSelectDistrictMenu.isShow()) {
            mSelectDistrictMenu.hide();
        }
        if (mSelectIndustryMenu.isShow()) {
            mSelectIndustryMenu.hide();
        }
        if (mSelectBusinessTypeMenu.isShow()) {
            mSelectBusinessTypeMenu.hide();
        }
        if (mSelectFilterMenu.isShow()) {
            mSelectFilterMenu.hide();
        }

        textv_area.setTextColor(0xFF3e3e3e);
        imgv_area.setImageResource(R.drawable.arrows_filtrate);
        textv_industry.setTextColor(0xFF3e3e3e);
        imgv_industry.setImageResource(R.drawable.arrows_filtrate);
        textv_business_type.setTextColor(0xFF3e3e3e);
        imgv_business_type.setImageResource(R.drawable.arrows_filtrate);
        textv_filtrate.setTextColor(0xFF3e3e3e);
        imgv_filtrate.setImageResource(R.drawable.arrows_filtrate);
        switch (position) {
            case 0:
                textv_area.setTextColor(0xFF44C617);
                imgv_area.setImageResource(R.drawable.arrows_filtrate_press);
                break;
            case 1:
                textv_industry.setTextColor(0xFF44C617);
                imgv_industry.setImageResource(R.drawable.arrows_filtrate_press);
                break;
            case 2:
                textv_business_type.setTextColor(0xFF44C617);
                imgv_business_type.setImageResource(R.drawable.arrows_filtrate_press);
                break;
            case 3:
                textv_filtrate.setTextColor(0xFF44C617);
                imgv_filtrate.setImageResource(R.drawable.arrows_filtrate_press);
                break;
        }
    }

    /**
     * Each show method switches between VISIBLE and GONE, so a hidden section takes no layout
     * space. Subclasses use them to trim the screen.
     */
    public void showFiltrateMenu(boolean isVisible) {
        if (isVisible) {
            ll_filtrate_root.setVisibility(View.VISIBLE);
        } else {
            ll_filtrate_root.setVisibility(View.GONE);
        }
    }

    public void showTopTab(boolean isVisible) {
        if (isVisible) {
            rl_top_tab.setVisibility(View.VISIBLE);
        } else {
            rl_top_tab.setVisibility(View.GONE);
        }
    }

    public void showTab(boolean isVisible) {
        if (isVisible) {
            ll_tab.setVisibility(View.VISIBLE);
        } else {
            ll_tab.setVisibility(View.GONE);
        }
    }

    public void showTopSearch(boolean isVisible) {
        if (isVisible) {
            v_search.setVisibility(View.VISIBLE);
        } else {
            v_search.setVisibility(View.GONE);
        }
    }

    public void showMenuDelete(boolean isVisible) {
        if (isVisible) {
            ll_menu_delete.setVisibility(View.VISIBLE);
        } else {
            ll_menu_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the key banner and stores the key on the fragment, without reloading. htmlEncode
     * escapes the key before it is wrapped in markup, so characters such as < or & appear as text
     * instead of being parsed by Html.fromHtml.
     */
    public void setKey(String key) {
        ll_key.setVisibility(View.VISIBLE);
        textv_key.setText(Html.fromHtml("与 \"<font color='#ef4040'>".concat(TextUtils.htmlEncode(key)).concat("</font>\" 有关的信息")));
        mBusinessListFragment.mKey = key;
    }

    /**
     * Same banner as setKey with a different sentence; the value goes into the fragment's mTag
     * instead of mKey.
     */
    public void setTag(String tag) {
        ll_key.setVisibility(View.VISIBLE);
        textv_key.setText(Html.fromHtml("与 \"<font color='#ef4040'>".concat(TextUtils.htmlEncode(tag)).concat("</font>\" 亮点有关的信息")));
        mBusinessListFragment.mTag = tag;
    }
}
