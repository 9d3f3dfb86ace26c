/*
 * Shows a single-choice popup list built from maps that hold "id" and "name" keys. A tapped row is
 * reported through the overridable onSelect hook, and closing is reported through onHide. The
 * custom RecyclerView is driven by two callbacks: one gives the row count from mList and one
 * inflates and fills each row. setAdapter() runs only after both are installed. mId and mName hold
 * the current choice; the show methods set them and a row tap changes them.
 */
package com.zendarix.yewuzhizhu.android.ui.menu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;

import java.util.ArrayList;
import java.util.HashMap;

import root.RootLayout;
import root.view.RecyclerView;

import util.TouchListenerUtil;

public class SelectMenu implements View.OnClickListener {
    /**
     * Picks the filter layout and the filter row background. When set, the title and cancel text
     * are not wired.
     */
    private boolean mFilter = false;

    private TextView textv_menu_title;
    private TextView textv_menu_cancel;
    private RecyclerView rv;
    private RootLayout mRootLayout;

    private ArrayList<HashMap<String, String>> mList;

    /* 选择的数据 */
    private String mId;
    /**
     * The choice marked with a check. A row is marked when its id or its name matches.
     */
    private String mName;

    public SelectMenu(Context context, ArrayList<HashMap<String, String>> list, String title, boolean filter) {
        mList = list;
        mFilter = filter;

        View mView;
        if (mFilter) {
            mView = View.inflate(context, R.layout.menu_select_filter, null);
        } else {
            mView = View.inflate(context, R.layout.menu_select, null);
        }

        /* 关闭 */
        mView.findViewById(R.id.v_hide).setOnTouchListener(new View.OnTouchListener() {
            // Every touch on v_hide is consumed by returning true, but only ACTION_DOWN closes the
            // menu.
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    hide();
                }
                return true;
            }
        });

        /* 列表 */
        rv = (RecyclerView) mView.findViewById(R.id.rv);
        rv.setLinearLayout();
        rv.setHasFixedSize(true);
        // The list is capped at 323 dp; the padding line below cancels out the half-dp row border.
        rv.setMaxHeight(App.DensityUtil.dip2px(323));
        rv.setPadding(0, 0, 0, -(int) (App.DensityUtil.dip2px(1) * 0.5));// 0.5dp+-0.5dp=0

        // The title and cancel text exist only in the non-filter layout.
        if (!mFilter) {
            textv_menu_cancel = (TextView) mView.findViewById(R.id.textv_menu_cancel);
            textv_menu_cancel.setOnClickListener(this);

            textv_menu_title = (TextView) mView.findViewById(R.id.textv_menu_title);
            textv_menu_title.setText(title);

            /* 中部菜单，防穿透 */
            mView.findViewById(R.id.ll_menu_top).setOnTouchListener(new TouchListenerUtil());
        }

        /* 完成 */
        mRootLayout = new RootLayout(context, mView);

        /* 规则 */
        rv.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                // The row count is read live, so a change in the size of the shared list shows
                // after the next refresh.
                return mList.size();
            }
        });

        rv.setGetView(new RecyclerView.GetView() {
            @Override
            public void getView(Context context, FrameLayout fl_root, final int position) {
                // Each row inflates a new item_radio view into the container the RecyclerView
                // supplies.
                View v_root = View.inflate(context, R.layout.item_radio, null);
                fl_root.addView(v_root);

                TextView textv = (TextView) v_root.findViewById(R.id.textv);
        		ImageView imgv_choice_right = (ImageView) v_root.findViewById(R.id.imgv_choice_right);

                textv.setText(mList.get(position).get("name"));
                if (!mFilter) {
                    textv.setBackgroundResource(R.drawable.selector_item_radio);
                } else {
                    textv.setBackgroundResource(R.drawable.selector_item_radio_filter);
                }

                textv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row tap stores the choice and refreshes the check marks. It calls
                        // hide(), which runs onHide, before onSelect runs.
                        mId = mList.get(position).get("id");
                        mName = mList.get(position).get("name");

                        rv.getAdapter().notifyDataSetChanged();
                        hide();

                        onSelect(mId, mName);
                    }
                });

                boolean b = mList.get(position).get("name").equals(mName);
                // The single | evaluates both comparisons. A row whose id or name matches the
                // current choice shows the check.
                if ((mList.get(position).get("id").equals(mId)) | b) {
                	imgv_choice_right.setVisibility(View.VISIBLE);
                } else {
                	imgv_choice_right.setVisibility(View.GONE);
                }
            }
        });

        // Called after both callbacks are set, so the adapter can use them from its first bind.
        rv.setAdapter();
    }

    public void onClick(View v) {
        if (v == textv_menu_cancel) {
            hide();
        }
    }

    public final void show() {
        // Selects the first entry, so the list must not be empty; an empty list makes get(0)
        // throw.
        mId = mList.get(0).get("id");
        mName = mList.get(0).get("name");

        rv.getAdapter().notifyDataSetChanged();

        int size = mList.size();
        // Scrolls to the first row with the chosen name, which here is index 0, and places it at
        // the top.
        for (int i = 0; i < size; i++) {
            if (mList.get(i).get("name").equals(mName)) {
                ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                break;
            }
        }

        mRootLayout.show();
    }

    /**
     * Marks and scrolls to the given choice. Scrolling matches by name only, so an unknown name
     * leaves the scroll position unchanged.
     */
    public final void show(String id, String name) {
        mId = id;
        mName = name;
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            if (mList.get(i).get("name").equals(mName)) {
                ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                break;
            }
        }

        rv.getAdapter().notifyDataSetChanged();

        mRootLayout.show();
    }

    public void onSelect(String id, String name) {};

    /**
     * Every close goes through here, so onHide fires on row taps, on cancel and on outside
     * touches.
     */
    public final void hide() {
        mRootLayout.hide();
        onHide();
    }

    public void onHide() {};

    public final boolean isShow() {
        return mRootLayout.isShow();
    }
}
