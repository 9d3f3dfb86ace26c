/*
 * Shows the user's own businesses under four local tabs, in place of the base list's filter menu,
 * search and top tab. The intent's "mode", optional "id" and "position" configure the fragment.
 * initTab restyles the tabs, writes the tab index into mMyBusinessType, sets the title from the
 * tab text and reloads when asked. Results from payment, or from activities returning 200, reload
 * the list.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.wallet.PayActivity;

public class BusinessListMyBusinessActivity extends BusinessListActivity {

    /**
     * Tab labels, found by child index in initView; initTab reads their text for the title.
     */
    TextView textv_tab_0, textv_tab_1, textv_tab_2, textv_tab_3;

    @Override
    public String getBaseAction() {
        return "BusinessListMyBusinessActivity";
    }

    @Override
    public void initView() {
        super.initView();

        showFiltrateMenu(false);
        showTopSearch(false);
        showTopTab(false);

        final LinearLayout ll_my_business = (LinearLayout) findViewById(R.id.ll_my_business);
        ll_my_business.setVisibility(View.VISIBLE);
        // The four tabs are taken as the first four children of the layout's first child, so
        // reordering that layout breaks these casts and the tab-to-position mapping.
        textv_tab_0 = (TextView) ((LinearLayout) ll_my_business.getChildAt(0)).getChildAt(0);
        textv_tab_1 = (TextView) ((LinearLayout) ll_my_business.getChildAt(0)).getChildAt(1);
        textv_tab_2 = (TextView) ((LinearLayout) ll_my_business.getChildAt(0)).getChildAt(2);
        textv_tab_3 = (TextView) ((LinearLayout) ll_my_business.getChildAt(0)).getChildAt(3);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user tap restyles and reloads; the initial call in initView passes false
                // instead.
                if(view == textv_tab_0) {
                    initTab(0, true);
                } else if(view == textv_tab_1) {
                    initTab(1, true);
                } else if(view == textv_tab_2) {
                    initTab(2, true);
                } else if(view == textv_tab_3) {
                    initTab(3, true);
                }
            }
        };
        textv_tab_0.setOnClickListener(onClickListener);
        textv_tab_1.setOnClickListener(onClickListener);
        textv_tab_2.setOnClickListener(onClickListener);
        textv_tab_3.setOnClickListener(onClickListener);

        // Tab labels depend on the user's auth level
        if(UserInfo.read() && (UserInfo.mAuth.equals("2") || UserInfo.mAuth.equals("3"))) {
            textv_tab_0.setText("\u5168\u90e8");
            textv_tab_1.setText("\u8fdb\u884c\u4e2d");
            textv_tab_2.setText("\u5f85\u4ed8\u6b3e");
            textv_tab_3.setText("\u6295\u8bc9");
        } else {
            textv_tab_0.setText("\u5168\u90e8");
            textv_tab_1.setText("\u5f85\u786e\u5b9a");
            textv_tab_2.setText("\u5f85\u6536\u6b3e");
            textv_tab_3.setText("\u6295\u8bc9");
        }

        Intent intent = getIntent();
        // Callers must supply extras with "mode" and "position", since getExtras() is dereferenced
        // directly.
        mBusinessListFragment.mMyBusinessMode = intent.getExtras().getString("mode");
        // The "id" extra is optional; without it mId keeps its existing value.
        if(intent.hasExtra("id")) {
            mBusinessListFragment.mId = intent.getExtras().getString("id");
        }
        mBusinessListFragment.isMyBusiness = true;
        // Selects the starting tab without calling initData here.
        initTab(intent.getExtras().getInt("position"), false);
    }

    /**
     * Resets every tab to the inactive colour with no background, then highlights only the given
     * one. For example, position 2 sets mMyBusinessType to "2", turns textv_tab_2 green with
     * bg_tab_10 and copies its label into the title. A position outside 0..3 still sets the type,
     * but highlights nothing and leaves the title alone.
     */
    private void initTab(int position, boolean load) {
        textv_tab_0.setTextColor(0xff3e3e3e);
        textv_tab_1.setTextColor(0xff3e3e3e);
        textv_tab_2.setTextColor(0xff3e3e3e);
        textv_tab_3.setTextColor(0xff3e3e3e);
        textv_tab_0.setBackgroundResource(0);
        textv_tab_1.setBackgroundResource(0);
        textv_tab_2.setBackgroundResource(0);
        textv_tab_3.setBackgroundResource(0);
        mBusinessListFragment.mMyBusinessType = String.valueOf(position);
        switch(position) {
            case 0: {
                textv_tab_0.setTextColor(0xff44c617);
                textv_tab_0.setBackgroundResource(R.drawable.bg_tab_10);
                setTopTitle(textv_tab_0.getText().toString());
                if(load) {
                    mBusinessListFragment.initData();
                }
                break;
            }
            case 1: {
                textv_tab_1.setTextColor(0xff44c617);
                textv_tab_1.setBackgroundResource(R.drawable.bg_tab_10);
                setTopTitle(textv_tab_1.getText().toString());
                if(load) {
                    mBusinessListFragment.initData();
                }
                break;
            }
            case 2: {
                textv_tab_2.setTextColor(0xff44c617);
                textv_tab_2.setBackgroundResource(R.drawable.bg_tab_10);
                setTopTitle(textv_tab_2.getText().toString());
                if(load) {
                    mBusinessListFragment.initData();
                }
                break;
            }
            case 3: {
                textv_tab_3.setTextColor(0xff44c617);
                textv_tab_3.setBackgroundResource(R.drawable.bg_tab_10);
                setTopTitle(textv_tab_3.getText().toString());
                if(load) {
                    mBusinessListFragment.initData();
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the payment result code or 200, which BusinessListReleaseRedActivity returns with
        // its choice, trigger a reload; other results are ignored.
        if(resultCode == PayActivity.Code || resultCode == 200) {
            mBusinessListFragment.initData();
        }
    }

}
