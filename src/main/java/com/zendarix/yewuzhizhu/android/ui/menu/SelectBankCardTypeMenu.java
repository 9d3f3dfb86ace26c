/*
 * Scrollable single-choice list of bank card types, displayed through a RootLayout and backed by
 * maps with "id" and "name" keys. The RecyclerView callbacks read mList at call time, so changes
 * to that list appear on the next refresh. show records the current choice, scrolls to it and
 * refreshes. Tapping a row stores that row's values, refreshes, hides the menu and reports the
 * values through onSelect. Every way of closing (cancel, outside touch, row tap) goes through hide
 * and so calls onHide.
 */
package com.zendarix.yewuzhizhu.android.ui.menu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;

import java.util.ArrayList;
import java.util.HashMap;

import root.RootLayout;
import root.view.RecyclerView;

import util.TouchListenerUtil;

public class SelectBankCardTypeMenu implements View.OnClickListener{

    private TextView textv_menu_cancel;
    private TextView textv_menu_title;
    private RecyclerView rv;

    private RootLayout mRootLayout;

    //********我的数据********
    private String mId;
    private String mName;
    /**
     * Shared by reference with the caller. Every map needs a non-null "id" and "name", because the
     * binder and show call equals on them.
     */
    private ArrayList<HashMap<String, String>> mList;

    /**
     * Does nothing in this class; a subclass can override it to receive the tapped row. It runs
     * after onHide.
     */
    public void onSelect(String id, String name){

    }

    /**
     * Called by every hide, including the one that runs before onSelect on a row tap.
     */
    public void onHide(){

    }

    @Override
    public void onClick(View v) {
        if (v == textv_menu_cancel){
            hide();
        }
    }

    public SelectBankCardTypeMenu(
            Context context,
            ArrayList<HashMap<String, String>> list,
            String title){
        mList = list;
        View vMenu = View.inflate(context, R.layout.menu_select, null);

        // Returning true delivers the whole gesture (down, move, up) here, so hide and onHide run
        // only on the down event.
        vMenu.findViewById(R.id.v_hide).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    hide();
                }
                return true;
            }
        });

        rv = (RecyclerView) vMenu.findViewById(R.id.rv);
        rv.setLinearLayout();
        rv.setHasFixedSize(true);
        // Caps the list height at 323 dp, converted to pixels.
        rv.setMaxHeight(App.DensityUtil.dip2px(323f));
        // Negative bottom padding of half a dp, truncated to an int. For example, a dip2px(1f)
        // result of 3 gives 1.5, which casts to 1, so the padding is -1.
        rv.setPadding(0, 0, 0,
                -(int)(App.DensityUtil.dip2px(1f) * 0.5 ));

        textv_menu_cancel = (TextView) vMenu.findViewById(R.id.textv_menu_cancel);
        textv_menu_cancel.setOnClickListener(SelectBankCardTypeMenu.this);
        textv_menu_title = (TextView) vMenu.findViewById(R.id.textv_menu_title);
        textv_menu_title.setText(title);
        vMenu.findViewById(R.id.ll_menu_top).setOnTouchListener(new TouchListenerUtil());

        mRootLayout = new RootLayout(context, vMenu);

        rv.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                return mList.size();
            }
        });
        rv.setGetView(new RecyclerView.GetView() {
            @Override
            public void getView(final Context context, FrameLayout fl_root, final int position) {
                View v_root = View.inflate(context, R.layout.item_bank_card_type, null);
                fl_root.addView(v_root);

                final TextView textv_name = (TextView) v_root.findViewById(R.id.textv_name);

                textv_name.setText(mList.get(position).get("name"));
                textv_name.setBackgroundResource(R.drawable.selector_item_radio);

                v_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mId = mList.get(position).get("id");
                        mName = mList.get(position).get("name");

                        // Refreshes every row so the new choice takes the highlight color and the
                        // previous one loses it.
                        rv.getAdapter().notifyDataSetChanged();
                        hide();

                        onSelect(mId, mName);
                    }
                });

                // A row is highlighted when its id equals mId or its name equals mName, and the
                // single | evaluates both tests. With mId "2" and mName "B", both row {id 2, name
                // A} and row {id 5, name B} are highlighted.
                boolean c = mList.get(position).get("name").equals(mName);
                if (mList.get(position).get("id").equals(mId) | c ){
                    textv_name.setTextColor(0xFF44C617);
                }else{
                    textv_name.setTextColor(0xFF3E3E3E);
                }
            }
        });

        rv.setAdapter();
    }

    public final void show(String id, String name){
        mId = id;
        mName = name;

        // Only names are searched. The first match is scrolled to the top edge (offset 0); with no
        // match, the scroll position stays as it was.
        for (int i = 0, size = mList.size(); i < size; i++) {
            if (mList.get(i).get("name").equals(mName)){
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
                linearLayoutManager.scrollToPositionWithOffset(i, 0);
                break;
            }
        }

        rv.getAdapter().notifyDataSetChanged();
        mRootLayout.show();
    }

    public final void hide(){
        mRootLayout.hide();
        onHide();
    }

    public final boolean isShow(){
        return mRootLayout.isShow();
    }
}
