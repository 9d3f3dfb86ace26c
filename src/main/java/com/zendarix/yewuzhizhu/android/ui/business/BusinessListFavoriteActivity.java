/*
 * Reuses the listing screen for saved favorites. It hides the filter bar, search and top tabs,
 * marks the fragment as favorite and multi-select, and adds an edit toggle in the header. Edit
 * mode shows the delete bar, and deletions go through the fragment's dialogDeleteFavoriteBusiness.
 * When the fragment reports a delete, the screen leaves edit mode.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

public class BusinessListFavoriteActivity extends BusinessListActivity {

    private TextView textv_submit;
    private boolean isEdit;

    public BusinessListFavoriteActivity(){
        isEdit=false;
    }

    @Override
    public String getBaseAction() {
        return "BusinessListFavoriteActivity";
    }

    @Override
    public void onClick(View v, String action) {
        super.onClick(v, action);
        // Delete-all passes an empty id list with "1". Deleting selected rows joins the ids of
        // rows whose isChoice is "1" and drops the trailing comma; for example, ids 4 and 9 give
        // "4,9". Nothing is sent when no row is chosen.
        if(v==textv_delete_all){
            mBusinessListFragment.dialogDeleteFavoriteBusiness("","1");
        } else if(v == textv_delete) {
            StringBuilder sb = new StringBuilder();
            for(HashMap<String,String> map:mBusinessListFragment.mMap) {
                // Every row map must carry an isChoice value, or this call throws
                // NullPointerException.
                if(map.get("isChoice").equals("1")) {
                    sb.append(map.get("id").concat(","));
                }
            }
            if(sb.length()>0) {
                mBusinessListFragment.dialogDeleteFavoriteBusiness(sb.toString().substring(0,sb.length()-1),"0");
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        textv_submit = (TextView) getTopSubmitView("编辑");
        textv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode prepares the fragment's choice state and shows the delete
                // bar. Leaving clears isChoice and hides the bar. Both refresh the adapter so the
                // rows redraw.
                if(!isEdit) {
                    isEdit = true;
                    textv_submit.setText("取消");
                    mBusinessListFragment.initChoice();
                    mBusinessListFragment.rv.getAdapter().notifyDataSetChanged();
                    showMenuDelete(true);
                } else {
                    isEdit = false;
                    textv_submit.setText("编辑");
                    mBusinessListFragment.isChoice = false;
                    mBusinessListFragment.rv.getAdapter().notifyDataSetChanged();
                    showMenuDelete(false);
                }
            }
        });
        setTopTitle("我的收藏");
        showFiltrateMenu(false);
        showTopSearch(false);
        showTopTab(false);
        mBusinessListFragment.isFavorite = true;
        mBusinessListFragment.isRadio = false;
        mBusinessListFragment.setOnLoadListener(new BusinessListFragment.OnLoadListener() {
            @Override
            public void OnLoad(boolean isExist) {
                // The edit button is shown only when the loaded list reports existing rows.
                if(isExist) {
                    textv_submit.setVisibility(View.VISIBLE);
                } else {
                    textv_submit.setVisibility(View.GONE);
                }
            }
        });
        mBusinessListFragment.setOnDeleteListener(new BusinessListFragment.OnDeleteListener() {
            @Override
            public void OnDelete() {
              // After a delete made in edit mode, the simulated click toggles the screen back to
              // normal mode.
              if(isEdit){
                  textv_submit.performClick();
              }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the list whenever the activity receives a new intent.
        mBusinessListFragment.initData();
    }

}
