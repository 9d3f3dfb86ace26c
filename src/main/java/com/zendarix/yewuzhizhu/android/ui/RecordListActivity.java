/*
 * Browsing-history screen with a business tab and a salesman tab that share one fragment
 * container. Switching tabs restyles both tab labels, records the active tab, reads the matching
 * RecordInfo list and copies it into the fragment's mMap array in reverse, then puts that fragment
 * in the container; a failed read shows the empty state. onStart reselects the active tab, so
 * records are reloaded each time the screen starts. Delete listeners set on both fragments rebuild
 * the array from the current RecordInfo list after a deletion.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.RecordInfo;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListFragment;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanListFragment;
import com.zendarix.yewuzhizhu.android.util.Loading;

import java.util.HashMap;

public class RecordListActivity extends BaseActivity {

    private TextView textv_business;
    private TextView textv_salesman;
    private View v_back;
    /**
     * Exactly one of the two flags is true, set by initBusiness or initSalesman; business is the
     * default tab.
     */
    private boolean isBusiness = true;
    private boolean isSalesman = false;
    private BusinessListFragment mBusinessListFragment;
    private SalesmanListFragment mSalesmanListFragment;

    @Override
    public String getBaseAction() {
        return "RecordListActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String baseAction) {
        setContentView(R.layout.activity_record_list);
    }

    @Override
    public void onDestroy(String baseAction) {
    }

    @Override
    public void onClick(View v, String baseAction) {
        if (v == v_back) {
            finish();
        } else if (v == textv_business) {
            initBusiness();
        } else if (v == textv_salesman) {
            initSalesman();
        }
    }

    @Override
    public void initView() {

        v_back = getTopBackView();
        v_back.setOnClickListener(this);

        textv_business = (TextView) findViewById(R.id.textv_business);
        textv_business.setOnClickListener(this);
        textv_salesman = (TextView) findViewById(R.id.textv_salesman);
        textv_salesman.setOnClickListener(this);

        setTopTitle("浏览记录");
        mLoading = new Loading(this);
        mLoading.setPadding(App.DensityUtil.dip2px(88f), 0);
    }

    @Override
    public void initData() {

        mBusinessListFragment = new BusinessListFragment();
        mSalesmanListFragment = new SalesmanListFragment();
        // After a delete, the array is rebuilt from RecordInfo.mBusinessRecord as it now stands,
        // without calling readBusinessRecord again, using the same reversed copy.
        mBusinessListFragment.setOnDeleteListener(new BusinessListFragment.OnDeleteListener() {
            @Override
            public void OnDelete() {
                mBusinessListFragment.mMap = new HashMap[RecordInfo.mBusinessRecord.size()];
                int i = RecordInfo.mBusinessRecord.size() - 1;
                for (HashMap<String, String> map : RecordInfo.mBusinessRecord) {
                    mBusinessListFragment.mMap[i] = map;
                    i--;
                }
                // An emptied list shows the empty state instead of refreshing the adapter, which
                // is reached through the fragment's rv.
                if (RecordInfo.mBusinessRecord.size() == 0) {
                    mLoading.showEmpty(false);
                } else {
                    mBusinessListFragment.rv.getAdapter().notifyDataSetChanged();
                }
            }
        });
        // Same rebuild as the business listener, applied to the salesman list and fragment.
        mSalesmanListFragment.setOnDeleteListener(new SalesmanListFragment.OnDeleteListener() {
            @Override
            public void OnDelete() {
                mSalesmanListFragment.mMap = new HashMap[RecordInfo.mSalesmanRecord.size()];
                int i = RecordInfo.mSalesmanRecord.size() - 1;
                for (HashMap<String, String> map : RecordInfo.mSalesmanRecord) {
                    mSalesmanListFragment.mMap[i] = map;
                    i--;
                }
                if (RecordInfo.mSalesmanRecord.size() == 0) {
                    mLoading.showEmpty(false);
                } else {
                    mSalesmanListFragment.rv.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reopens whichever tab was last active, rereading its records and replacing the fragment
        // even if it is already shown.
        if (isBusiness) {
            initBusiness();
        } else if (isSalesman) {
            initSalesman();
        }
    }

    private void initBusiness() {
        // The active tab gets green text on bg_tab_30 and the other gets grey text, with resource
        // 0 clearing its background.
        textv_business.setTextColor(0xFF44C617);
        textv_business.setBackgroundResource(R.drawable.bg_tab_30);
        textv_salesman.setTextColor(0xFF3E3E3E);
        textv_salesman.setBackgroundResource(0);

        isBusiness = true;
        isSalesman = false;
        // The fragment is filled and shown only when readBusinessRecord returns true; otherwise
        // the empty state is shown.
        if (RecordInfo.readBusinessRecord()) {
            mLoading.hide();
            mBusinessListFragment.isRecord = true;
            // newest record first
            mBusinessListFragment.mMap = new HashMap[RecordInfo.mBusinessRecord.size()];
            int i = RecordInfo.mBusinessRecord.size() - 1;
            for (HashMap<String, String> map : RecordInfo.mBusinessRecord) {
                mBusinessListFragment.mMap[i] = map;
                i--;
            }
            // commitAllowingStateLoss lets the swap go through even after the activity's state has
            // been saved, at the cost of the change not being kept in that saved state.
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.fl_fragment, mBusinessListFragment).commitAllowingStateLoss();
        } else {
            mLoading.showEmpty(false);
        }
    }

    /**
     * Mirror of initBusiness for the salesman tab: swaps the tab styling, sets the flags, and
     * loads the reversed salesman records or shows the empty state.
     */
    private void initSalesman() {
        textv_salesman.setTextColor(0xFF44C617);
        textv_salesman.setBackgroundResource(R.drawable.bg_tab_30);
        textv_business.setTextColor(0xFF3E3E3E);
        textv_business.setBackgroundResource(0);

        isBusiness = false;
        isSalesman = true;
        if (RecordInfo.readSalesmanRecord()) {
            mLoading.hide();
            mSalesmanListFragment.isRecord = true;
            // newest record first
            mSalesmanListFragment.mMap = new HashMap[RecordInfo.mSalesmanRecord.size()];
            int i = RecordInfo.mSalesmanRecord.size() - 1;
            for (HashMap<String, String> map : RecordInfo.mSalesmanRecord) {
                mSalesmanListFragment.mMap[i] = map;
                i--;
            }
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.fl_fragment, mSalesmanListFragment).commitAllowingStateLoss();
        } else {
            mLoading.showEmpty(false);
        }
    }
}
