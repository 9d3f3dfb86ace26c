/*
 * Hosts two tabs, one per list mode, above a container that shows either the merchant list or the
 * salesman list, each flagged as a nearby list. initView sets up the header icons and finds the
 * two tab labels. initData and tab clicks both go through initMerchant or initSalesman, which
 * record the mode, restyle both labels and swap the child fragment. The instance is retained, so
 * mMode and both list fragments outlive activity recreation, and a later initData call reopens the
 * tab stored in mMode.
 */
package com.zendarix.yewuzhizhu.android.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.BaseFragment;
import com.zendarix.yewuzhizhu.android.ui.SearchActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantListFargment;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanListFragment;

//附近Fragment
public class NearFragment extends BaseFragment {
    /**
     * Read by initData to choose the tab to load; only 1 and 2 are handled, so any other value
     * loads no list and leaves the labels as initView set them.
     */
    private int mMode = 1;//整数 1:商家 2:业务员

    private LinearLayout llTabTitle;//布局 选项卡标题
    private TextView textvTabMerchaant;//文本框 商家
    private TextView textvTabSalesman;//文本框 业务员


    /**
     * Created once per fragment instance and reused on every tab switch, so each list keeps its
     * own field values, such as isNear, between switches.
     */
    private MerchantListFargment mMerchantListFargment = new MerchantListFargment();//商家列表Fragment
    private SalesmanListFragment mSalesmanListFragment = new SalesmanListFragment();//业务员列表Fragment

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, including mMode and both list fragments, when the activity is
        // recreated instead of building a new one.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //初始化商家
    private void initMerchant() {
        // The mode is set first so a later initData call reloads this tab. This label then gets
        // the selected colour and bg_tab_30, and the other label is cleared; initSalesman mirrors
        // this. Both labels must already have been found by initView.
        mMode = 1;
        textvTabMerchaant.setTextColor(0xff44C617);
        textvTabSalesman.setTextColor(0xff3E3E3E);
        textvTabMerchaant.setBackgroundResource(R.drawable.bg_tab_30);
        textvTabSalesman.setBackgroundResource(R.drawable.drawable_null);
        //--------------------载入fragment----------------------------
        mMerchantListFargment.isNear = true;
        // isNear is set just before the swap so the merchant list already holds it when attached.
        // replace removes whichever list is in fl_near_fragment, and commitAllowingStateLoss lets
        // the switch go through even after state has been saved, though that change may then not
        // be restored.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_near_fragment, mMerchantListFargment).commitAllowingStateLoss();
    }

    //初始化业务员
    private void initSalesman() {
        // Mirror of initMerchant for mode 2, with the highlight moved to the salesman label.
        mMode = 2;
        textvTabMerchaant.setTextColor(0xff3E3E3E);
        textvTabSalesman.setTextColor(0xff44C617);
        textvTabSalesman.setBackgroundResource(R.drawable.bg_tab_30);
        textvTabMerchaant.setBackgroundResource(R.drawable.drawable_null);
        //--------------------载入fragment----------------------------
        mSalesmanListFragment.isNear = true;
        // Same swap as in initMerchant, putting the salesman list into fl_near_fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_near_fragment, mSalesmanListFragment).commitAllowingStateLoss();
    }


    @Override
    public int getResource() {
        return R.layout.fragment_near;
    }

    @Override
    public void initView(View view) {
        //--------------------顶部----------------------------

        //后退
        View vTopBack = view.findViewById(R.id.imgv_top_back);
        // Of the header icons only back is hidden; search and release are made visible below.
        vTopBack.setVisibility(View.GONE);
        //标题
        TextView textvTitle = (TextView) view.findViewById(R.id.textv_top_title);
        textvTitle.setText("附近");
        //搜索
        View vTopSearch = view.findViewById(R.id.imgv_top_search);
        vTopSearch.setVisibility(View.VISIBLE);
        vTopSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches search from the host activity, building the Intent with the application
                // context.
                getActivity().startActivity(new Intent(App.getContext(), SearchActivity.class));
            }
        });
        //发布
        View vTopRelease = view.findViewById(R.id.imgv_top_release);
        vTopRelease.setVisibility(View.VISIBLE);
        // The release icon calls the host's businessTask with "0", which requires the host
        // activity to be a BaseActivity or the cast fails.
        vTopRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)getActivity()).businessTask("0");
            }
        });
        //--------------------选项卡----------------------------
        // 找到“选项卡标题布局” 找到“文本框1” 设置监听
        llTabTitle = (LinearLayout) view.findViewById(R.id.ll_tab_title);
        // Both labels are found by position. Child 0 of ll_tab_title must be a LinearLayout whose
        // children 0 and 2 are the merchant and salesman TextViews, so reordering that layout
        // breaks the casts or binds the wrong view.
        textvTabMerchaant = (TextView) ((LinearLayout) llTabTitle.getChildAt(0)).getChildAt(0);
        // Clicks come back to this fragment and end in onClick(View, String), which tells the two
        // labels apart by identity.
        textvTabMerchaant.setOnClickListener(this);

        // 找到“选项卡标题布局” 找到“文本框2” 设置监听
        textvTabSalesman = (TextView) ((LinearLayout) llTabTitle.getChildAt(0)).getChildAt(2);
        textvTabSalesman.setOnClickListener(this);

        // 设置选项卡标题初始状态
        textvTabMerchaant.setTextColor(0xff44C617);
        textvTabMerchaant.setBackgroundResource(R.drawable.bg_tab_30);
        textvTabSalesman.setBackgroundResource(R.drawable.drawable_null);
    }

    @Override
    public void initData() {
        // Needs the labels found by initView, since both branches restyle them.
        switch (mMode) {
            case 1:
                initMerchant();
                break;
            case 2:
                initSalesman();
                break;
        }
    }

    @Override
    public void onClick(View v, String tag) {
        // Views are matched by identity; clicks from any other view are ignored.
        if (v == textvTabMerchaant) {//商家
            initMerchant();
        } else if (v == textvTabSalesman) {//业务员
            initSalesman();
        }
    }
}
