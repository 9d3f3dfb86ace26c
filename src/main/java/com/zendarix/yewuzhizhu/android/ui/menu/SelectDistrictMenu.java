/*
 * Shows a three-level province, city and district picker in a popup and reports each tap through
 * the overridable onSelect and onHide hooks. The constructor builds the views and starts a Task
 * that reads the provinces from DistrictDB and sets mLoad when it finishes. show() and hide() do
 * nothing until mLoad is set. show() restores a given selection and scrolls each list to it.
 * Tapping a province row loads its cities into the shared mCity list, and tapping a city row loads
 * its districts into mDistrict. Each adapter reads these shared lists and the m*Name fields to
 * draw its rows.
 */
package com.zendarix.yewuzhizhu.android.ui.menu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.database.DistrictDB;

import java.util.ArrayList;
import java.util.HashMap;

import root.RootLayout;

import task.Task;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.TouchListenerUtil;

import view.RecyclerView;

public class SelectDistrictMenu implements OnClickListener {
    /**
     * Province rows from DistrictDB. Each map is read by its "name" and "id" keys; the names are
     * shown in the list and the ids are used to look up cities.
     */
    private ArrayList<HashMap<String, String>> mProvince;
    /**
     * Cities of the current province. show() and a province tap replace this list; it starts empty
     * when loading ends.
     */
    private ArrayList<HashMap<String, String>> mCity;
    /**
     * Districts of the current city. show() and a city tap replace this list; it starts empty when
     * loading ends.
     */
    private ArrayList<HashMap<String, String>> mDistrict;

    private RecyclerView rvProvince;
    private RecyclerView rvCity;
    private RecyclerView rvDistrict;
    private RootLayout mRootLayout;
    private LinearLayout llCity;
    private LinearLayout llDistrict;

    /* 选择的数据 */
    private String mShowProvinceName = "全国";
    /**
     * The mShow*Name fields keep the selection exactly as it was passed to show(), so that hide()
     * can tell whether the user changed anything.
     */
    private String mShowCityName = "全省";
    private String mShowDistrictName = "全区";
    /**
     * The current selection. Row taps update these fields, and the adapters compare row names
     * against them to colour the selected row.
     */
    private String mProvinceName = "全国";
    private String mCityName = "全省";
    private String mDistrictName = "全区";

    /**
     * Half a dp in whole pixels, truncated. For example, if dip2px(1) returns 3, then 3 * 0.5 =
     * 1.5, which becomes 1 pixel.
     */
    private int m05dp = 1;
    /**
     * Set only at the end of the load task; show() and hide() check it first.
     */
    private boolean mLoad = false;// 数据是否已加载

    private TextView textvCancel;

    private boolean mCityMode = true;// 是否为城市选择，城市（包括直辖市）和省级即可返回
    private boolean mAllMode = true;// 从全国到地区

    /**
     * Uses the default mode: city mode is off and mAllMode stays true, so the load task keeps
     * every province row.
     */
    public SelectDistrictMenu(Context context, boolean filter) {
        init(context, filter, false);
    }

    /**
     * Takes the city-mode choice from the caller, then sets mAllMode to false after init has
     * already started the load task.
     */
    public SelectDistrictMenu(Context context, boolean filter, boolean cityMode) {
        init(context, filter, cityMode);
        mAllMode = false;
    }

    /**
     * Takes both the city-mode flag and the all-mode flag from the caller.
     */
    public SelectDistrictMenu(Context context, boolean filter, boolean cityMode, boolean allMode) {
        init(context, filter, cityMode);
        mAllMode = allMode;
    }

    /**
     * Builds the popup views and wires their listeners, then starts loading the province data.
     */
    private void init(Context context, boolean filter, boolean cityMode) {
        View mView;
        // The filter flag picks between two layouts. Only the non-filter layout has its cancel
        // text and middle-block touch handling wired below.
        if (filter) {
            mView = View.inflate(context, R.layout.menu_select_district_filter, null);
        } else {
            mView = View.inflate(context, R.layout.menu_select_district, null);
        }
        /* 关闭 */
        mView.findViewById(R.id.v_hide).setOnTouchListener(new TouchListenerUtil() {
            // A touch on the v_hide area closes the menu through hide(), so onHide still fires.
            public void onDown(View v, MotionEvent event) {
                hide();
            };
        });

        /* 选择城市模式 */
        mCityMode = cityMode;

        /* 0.5dp */
        m05dp = (int) (App.DensityUtil.dip2px(1) * 0.5);

        /* 列表 */
        rvProvince = (RecyclerView) mView.findViewById(R.id.rv_province);
        // All three lists use the same setup: a vertical linear layout, a fixed size, and top and
        // bottom padding of plus and minus m05dp.
        rvProvince.setLayoutManager(new LinearLayoutManager(context));
        rvProvince.setHasFixedSize(true);
        rvProvince.setPadding(0, m05dp, 0, -m05dp);// 0.5dp+-0.5dp=0

        rvCity = (RecyclerView) mView.findViewById(R.id.rv_city);
        rvCity.setLayoutManager(new LinearLayoutManager(context));
        rvCity.setHasFixedSize(true);
        rvCity.setPadding(0, m05dp, 0, -m05dp);

        rvDistrict = (RecyclerView) mView.findViewById(R.id.rv_district);
        rvDistrict.setLayoutManager(new LinearLayoutManager(context));
        rvDistrict.setHasFixedSize(true);
        rvDistrict.setPadding(0, m05dp, 0, -m05dp);

        llCity = (LinearLayout) mView.findViewById(R.id.ll_city);
        llDistrict = (LinearLayout) mView.findViewById(R.id.ll_district);

        /* 完成 */
        mRootLayout = new RootLayout(context, mView);

        // The cancel text and the touch blocker on ll_menu_top are wired only for the non-filter
        // layout.
        if (!filter) {
            textvCancel = (TextView) mView.findViewById(R.id.text_menu_cancel);
            textvCancel.setOnClickListener(this);

            /* 中部菜单，防穿透 */
            mView.findViewById(R.id.ll_menu_top).setOnTouchListener(new TouchListenerUtil());
        }

        /* 加载数据 */
        new Task() {
            @Override
            public Object onBackgound(Object lock) {
                // Reads the province rows from DistrictDB in the Task callback, so mProvince is
                // filled before mLoad becomes true.
                mProvince = new DistrictDB().getProvince();
                // In city mode, the first province entry is dropped when mAllMode is false, and
                // the three names checked below are always removed.
                if (mCityMode) {
                    // 去掉第一项
                    if (!mAllMode) {
                        mProvince.remove(0);
                    }

                    // When a row is removed, the later rows shift down by one, so i-- makes the
                    // loop check the same index again. For example, removing the row at 5 moves
                    // the old row 6 to index 5.
                    for (int i = 0; i < mProvince.size(); i++) {
                        String name = mProvince.get(i).get("name");
                        if (name.equals("台湾") || name.equals("香港") || name.equals("澳门")) {
                            mProvince.remove(mProvince.get(i));
                            i--;
                        }
                    }
                }

                // The city and district lists start empty, so the size checks in show() work
                // before any province has been chosen.
                mCity = new ArrayList<>();
                mDistrict = new ArrayList<>();

                // Set last so that show() never runs against a half-built province list.
                mLoad = true;
                return lock;
            };
        }.start();
    }

    /**
     * Only the cancel text is handled here; it closes the menu through hide().
     */
    public void onClick(View v) {
        if (v == textvCancel) {
            hide();
        }
    }

    /**
     * Restores the given names as the current selection and records them for comparison in hide().
     * It then attaches new adapters, loads the matching cities and districts, scrolls to each
     * match, decides which lists are visible, and shows the popup.
     */
    public final void show(String province, String city, String district) {
        // Until loading has finished, the call returns without showing anything.
        if (mLoad) {
            mProvinceName = province;
            mCityName = city;
            mDistrictName = district;

            /* 纪录原来的 */
            mShowProvinceName = province;
            mShowCityName = city;
            mShowDistrictName = district;

            // New adapter instances are attached on every show, so each list rebinds from the
            // current fields.
            rvProvince.setAdapter(new ProvinceAdapter());
            rvCity.setAdapter(new CityAdapter());
            rvDistrict.setAdapter(new DistrictAdapter());

            /* 滚动到指定位置 */
            for (int i = 0; i < mProvince.size(); i++) {
                // Finds the first province whose name matches. It loads that province's cities
                // and, in city mode, drops the first city row. If no province matches, mCity keeps
                // whatever list it held before.
                if (mProvince.get(i).get("name").equals(mProvinceName)) {
                    rvProvince.scrollToPosition(i);
                    mCity = new DistrictDB().getCity(mProvince.get(i).get("id"));
                    if (mCityMode) {
                        if (mCity.size() != 0) {
                            mCity.remove(0);// 删除全省
                        }
                    }
                    break;
                }
            }
            if (mCity != null) {
                // The district list is reloaded only when the city name is found in mCity;
                // otherwise mDistrict keeps its earlier contents.
                for (int i = 0; i < mCity.size(); i++) {
                    if (mCity.get(i).get("name").equals(mCityName)) {
                        rvCity.scrollToPosition(i);
                        mDistrict = new DistrictDB().getDistrict(mCity.get(i).get("id"));
                        break;
                    }
                }
            }
            if (mDistrict != null) {
                for (int i = 0; i < mDistrict.size(); i++) {
                    if (mDistrict.get(i).get("name").equals(mDistrictName)) {
                        rvDistrict.scrollToPosition(i);
                        break;
                    }
                }
            }

            /* 是否展开后两项选择 */
            if (mCityName.equals("全省")) {
                // The visibility rules run in order, and each later rule can only hide a list. For
                // example, a province of "全国" hides both lists no matter what the earlier rules
                // set.
                llDistrict.setVisibility(View.GONE);
            } else {
                llDistrict.setVisibility(View.VISIBLE);
            }

            /* 默认全国不显示任何地区 */
            if (!mProvinceName.equals("全国")) {
                llCity.setVisibility(View.VISIBLE);
            } else {
                llCity.setVisibility(View.GONE);
                llDistrict.setVisibility(View.GONE);
            }

            /* 部分地区无市或无区 */
            if (mCity.size() == 0) {
                // An empty city or district list hides its column even if an earlier rule made it
                // visible.
                llCity.setVisibility(View.GONE);
            }
            if (mDistrict.size() == 0) {
                llDistrict.setVisibility(View.GONE);
            }

            /* 城市模式下直辖市及港澳不显示城市，且都不显示地区 */
            if (mCityMode) {
                // In city mode, the listed province names show no city column, and the district
                // column is hidden for every province.
                if (mProvinceName.equals("北京") || mProvinceName.equals("上海") || mProvinceName.equals("天津")
                        || mProvinceName.equals("重庆") || mProvinceName.equals("香港") || mProvinceName.equals("澳门")) {
                    llCity.setVisibility(View.GONE);
                }
                llDistrict.setVisibility(View.GONE);
            }

            // The popup is shown only after all the lists and visibility states are set.
            mRootLayout.show();
        }
    }

    /* 选择回调 */
    public void onSelect(String province, String city, String district) {};

    /**
     * Closes the popup and calls onHide(true) if any of the three names differs from the values
     * recorded in show(). For example, choosing a new province after show("全国", "全省", "全区") gives
     * onHide(true).
     */
    public final void hide() {
        if (mLoad) {
            mRootLayout.hide();
            if (mProvinceName.equals(mShowProvinceName) && mCityName.equals(mShowCityName)
                    && mDistrictName.equals(mShowDistrictName)) {
                onHide(false);
            } else {
                onHide(true);
            }
        }
    }

    /* 参数为是否有过改变 */
    public void onHide(boolean refresh) {};

    /**
     * Reports whether the RootLayout is currently displayed.
     */
    public final boolean isShow() {
        return mRootLayout.isShow();
    }

    /**
     * Binds one radio-style row for each entry in mProvince. A tap on a row makes that province
     * the current choice and opens or closes the city list.
     */
    class ProvinceAdapter extends RecyclerAdapter {
        @Override
        public int getItemCount(String msg) {
            // The row count is read from the shared field each time, so replacing mProvince
            // changes what the list shows.
            return mProvince.size();
        }

        @Override
        public int getItemViewType(int position, String msg) {
            // All rows use the single view type 0.
            return 0;
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
                String msg) {
            View mView = View.inflate(parent.getContext(), R.layout.item_radio, null);
            ItemViewHolder holder = new ItemViewHolder(mView);
            return holder;
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position,
                String msg) {
            // Only ItemViewHolder instances are bound; any other holder type is skipped.
            if (holder instanceof ItemViewHolder) {
                TextView textv = ((ItemViewHolder) holder).textv;
                textv.setText(mProvince.get(position).get("name"));
                textv.setBackgroundResource(R.drawable.selector_item_radio_filter);
                textv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A province tap resets the city and district to their placeholders, then
                        // reloads mCity from the tapped province's id. In city mode it drops the
                        // first city row.
                        mProvinceName = mProvince.get(position).get("name");
                        mCityName = "全省";
                        mDistrictName = "全区";
                        mCity = new DistrictDB().getCity(mProvince.get(position).get("id"));
                        if (mCityMode) {
                            if (mCity.size() != 0) {
                                mCity.remove(0);// 删除全省
                            }
                        }

                        // onSelect fires here with the province and both placeholders, before any
                        // list visibility changes.
                        onSelect(mProvinceName, mCityName, mDistrictName);

                        /* 收起地区选择 */
                        llDistrict.setVisibility(View.GONE);

                        /* 城市模式下直辖市直接完成选择 */
                        if (mCityMode) {
                            // In city mode, the listed names finish the selection at the province
                            // level. The menu closes without opening a city list.
                            if (mProvinceName.equals("北京") || mProvinceName.equals("上海") || mProvinceName.equals("天津")
                                    || mProvinceName.equals("重庆") || mProvinceName.equals("香港")
                                    || mProvinceName.equals("澳门")) {
                                llCity.setVisibility(View.GONE);// 相当于全省了
                                hide();
                                // The province list is refreshed on this early-return path too, so
                                // the highlight moves to the tapped row.
                                notifyDataSetChanged();
                                return;
                            }
                        }

                        /* 没数据就不展开 */
                        if (mCity.size() != 0) {
                            // A new CityAdapter is attached so the city list binds to the newly
                            // loaded mCity.
                            rvCity.setAdapter(new CityAdapter());
                            llCity.setVisibility(View.VISIBLE);
                        } else {
                            llCity.setVisibility(View.GONE);
                            // A province with no cities completes the selection, so the menu
                            // closes.
                            hide();
                        }

                        notifyDataSetChanged();
                    }
                });

                // A row is highlighted when its name equals mProvinceName. Rows are recoloured on
                // every bind, so recycled views never keep a stale colour.
                boolean b = mProvince.get(position).get("name").equals(mProvinceName);
                if (b) {
                    textv.setTextColor(0xff44c617);
                } else {
                    textv.setTextColor(0xff666666);
                }
            }
        }

        /**
         * Holds the row's TextView, which is found once when the holder is created.
         */
        public final class ItemViewHolder extends RecyclerViewHolder {
            public TextView textv;

            public ItemViewHolder(View mView) {
                super(mView);
                textv = (TextView) mView.findViewById(R.id.textv);
            }
        }
    }

    /**
     * Binds the rows of mCity. A tap on a row selects that city and either opens the district list
     * or closes the menu.
     */
    class CityAdapter extends RecyclerAdapter {
        @Override
        public int getItemCount(String msg) {
            return mCity.size();
        }

        @Override
        public int getItemViewType(int position, String msg) {
            return 0;
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
                String msg) {
            View mView = View.inflate(parent.getContext(), R.layout.item_radio, null);
            ItemViewHolder holder = new ItemViewHolder(mView);
            return holder;
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position,
                String msg) {
            if (holder instanceof ItemViewHolder) {
                TextView textv = ((ItemViewHolder) holder).textv;
                textv.setText(mCity.get(position).get("name"));
                textv.setBackgroundResource(R.drawable.selector_item_radio_filter);
                textv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A city tap resets the district to its placeholder and reloads mDistrict
                        // from the tapped city's id.
                        mCityName = mCity.get(position).get("name");
                        mDistrictName = "全区";
                        // 加载该城市的地区
                        mDistrict = new DistrictDB().getDistrict(mCity.get(position).get("id"));

                        // onSelect reports the city with the district placeholder before the
                        // district list is opened.
                        onSelect(mProvinceName, mCityName, mDistrictName);

                        // 展开二级选择
                        if (mDistrict.size() != 0 && !mCityMode) {
                            rvDistrict.setAdapter(new DistrictAdapter());
                            llDistrict.setVisibility(View.VISIBLE);
                        } else {
                            // 此时已经选择好了
                            llDistrict.setVisibility(View.GONE);
                            hide();
                        }

                        notifyDataSetChanged();
                    }
                });

                /* 选中状态 */
                boolean b = mCity.get(position).get("name").equals(mCityName);
                // Same highlight rule as the province rows, but matched against mCityName.
                if (b) {
                    textv.setTextColor(0xff44c617);
                } else {
                    textv.setTextColor(0xff666666);
                }
            }
        }

        public final class ItemViewHolder extends RecyclerViewHolder {
            public TextView textv;

            public ItemViewHolder(View mView) {
                super(mView);
                textv = (TextView) mView.findViewById(R.id.textv);
            }
        }
    }

    /**
     * Binds the rows of mDistrict. A tap on a row completes the selection.
     */
    class DistrictAdapter extends RecyclerAdapter {
        @Override
        public int getItemCount(String msg) {
            return mDistrict.size();
        }

        @Override
        public int getItemViewType(int position, String msg) {
            return 0;
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
                String msg) {
            View mView = View.inflate(parent.getContext(), R.layout.item_radio, null);
            ItemViewHolder holder = new ItemViewHolder(mView);
            return holder;
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position,
                String msg) {
            if (holder instanceof ItemViewHolder) {
                TextView textv = ((ItemViewHolder) holder).textv;
                textv.setText(mDistrict.get(position).get("name"));
                textv.setBackgroundResource(R.drawable.selector_item_radio_filter);
                textv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A district tap is the last step, so onSelect fires with all three levels
                        // chosen.
                        mDistrictName = mDistrict.get(position).get("name");

                        onSelect(mProvinceName, mCityName, mDistrictName);

                        // The list is refreshed before hide() runs, so the new highlight is
                        // already in place if the menu is shown again.
                        notifyDataSetChanged();
                        hide();
                    }
                });

                /* 选中状态 */
                boolean b = mDistrict.get(position).get("name").equals(mDistrictName);
                // Same highlight rule as the other rows, but matched against mDistrictName.
                if (b) {
                    textv.setTextColor(0xff44c617);
                } else {
                    textv.setTextColor(0xff666666);
                }
            }
        }

        public final class ItemViewHolder extends RecyclerViewHolder {
            public TextView textv;

            public ItemViewHolder(View mView) {
                super(mView);
                textv = (TextView) mView.findViewById(R.id.textv);
            }
        }
    }
}
