/*
 * Pop-up menu with report, add-to-blacklist and follow entries, displayed through a RootLayout. A
 * click on any entry passes that entry's index to onSelect and then hides the menu; a down touch
 * on the root area also hides it. The follow row and its label are public so callers can change
 * them, and the blacklist row can be shown or removed before display.
 */
package com.zendarix.yewuzhizhu.android.ui.menu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.R;

import root.RootLayout;

import util.TouchListenerUtil;

public class MoreMenu implements View.OnClickListener{

    private Context mContext;

    private LinearLayout llReport;
    private LinearLayout llAddBlacklist;
    public LinearLayout llFollow;
    public TextView textv_follow;

    private RootLayout mRootLayout;

    @Override
    public void onClick(View v) {
        // Indices are report 0, blacklist 1, follow 2. The hide below runs for every click routed
        // here, even from a view not matched above.
        if(v == llReport){
            onSelect(0);
        }else if(v == llAddBlacklist){
            onSelect(1);
        }else if (v == llFollow){
            onSelect(2);
        }
        mRootLayout.hide();
    }

    /**
     * Does nothing in this class; a subclass can override it to handle the index.
     */
    public void onSelect(int pos){

    }

    public MoreMenu(Context context){
        mContext = context;
        init();
    }

    private void init(){

        View vMenu = View.inflate(mContext, R.layout.menu_more, null);
        mRootLayout = new RootLayout(mContext, vMenu);

        vMenu.findViewById(R.id.rl_root).setOnTouchListener(new TouchListenerUtil() {
            @Override
            public void onDown(View v, MotionEvent event) {
                mRootLayout.hide();
            }
        });

        llReport = (LinearLayout) vMenu.findViewById(R.id.ll_report);
        llReport.setOnClickListener(this);
        llAddBlacklist = (LinearLayout) vMenu.findViewById(R.id.ll_add_blacklist);
        llAddBlacklist.setOnClickListener(this);
        llFollow = (LinearLayout) vMenu.findViewById(R.id.ll_follow);
        llFollow.setOnClickListener(this);
        textv_follow = (TextView) vMenu.findViewById(R.id.textv_follow);
    }

    public final void show(){
        mRootLayout.show();
    }

    public final void hide(){
        mRootLayout.hide();
    }

    public final void showAddBlacklist(){
        llAddBlacklist.setVisibility(View.VISIBLE);
    }

    public final void hideAddBlacklist(){
        // GONE takes the row out of layout entirely, so the remaining rows close up instead of
        // leaving a gap.
        llAddBlacklist.setVisibility(View.GONE);
    }

    public final boolean isShow(){
        return mRootLayout.isShow();
    }
}
