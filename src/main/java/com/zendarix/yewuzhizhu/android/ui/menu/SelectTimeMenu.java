/*
 * Shows a five-column wheel for year, month, day, hour and minute, built from custom RecyclerViews
 * and hosted in a RootLayout. Each column pads its values with two blank rows at each end and has
 * item top alignment enabled. Whenever any column aligns or scrolls, itemAlignTop reads every
 * column's first visible position back into the public mYear to mMinute fields and resizes the day
 * column for the chosen year and month. show either scrolls the wheels to given values or, if any
 * is negative, calls init to load the current time and attach the adapters. Submit hands the
 * fields to the onSelect hook, and each hide runs the onHide hook.
 */
package com.zendarix.yewuzhizhu.android.ui.menu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;

import root.Date;
import root.RootLayout;
import root.view.RecyclerView;

/**
 * 选择时间菜单
 */
public class SelectTimeMenu implements View.OnClickListener {
    /**
     * Public picked values, refreshed from the wheel positions on every alignment or scroll and
     * passed to onSelect on submit.
     */
    public int mYear;
    public int mMonth;
    public int mDay;
    public int mHour;
    public int mMinute;

    private int mNowYear;
    /**
     * Real-row counts per column; each column's item count adds four blank rows. init recomputes
     * mYearCount. mDayCount stays 0, leaving the day column blank, until init or a scroll sets it.
     */
    private int mYearCount = 50;
    private int mMonthCount = 12;
    private int mDayCount = 0;
    private int mHourCount = 24;
    private int mMinuteCount = 60;
    private RootLayout mRootLayout;

    public void onClick(View v) {
        // Cancel hides without calling onSelect. Submit delivers the current fields first, and
        // then hide() runs onHide.
        if (v == textv_menu_cancel) {
            hide();
        } else if (v == textv_menu_submit) {
            onSelect(mYear, mMonth, mDay, mHour, mMinute);
            hide();
        }
    }

    private RecyclerView rv_year; //年
    private RecyclerView rv_month; //月
    private RecyclerView rv_day; //日
    private RecyclerView rv_hour; //小时
    private RecyclerView rv_minute; //分钟
    private TextView textv_menu_cancel; //取消
    private TextView textv_menu_submit; //确定

    public SelectTimeMenu(Context context) {
        View view = View.inflate(context, R.layout.menu_select_time, null);
        // Consumes every touch on the dismiss area and hides on each ACTION_DOWN.
        view.findViewById(R.id.v_hide).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    hide();
                }
                return true;
            }
        });
        // Returning true consumes touches on the top bar so they do not fall through to views
        // behind it.
        view.findViewById(R.id.ll_menu_top).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        textv_menu_cancel = (TextView) view.findViewById(R.id.textv_menu_cancel);
        textv_menu_cancel.setOnClickListener(this);
        textv_menu_submit = (TextView) view.findViewById(R.id.textv_menu_submit);
        textv_menu_submit.setOnClickListener(this);
        rv_year = (RecyclerView) view.findViewById(R.id.rv_year);
        rv_month = (RecyclerView) view.findViewById(R.id.rv_month);
        rv_day = (RecyclerView) view.findViewById(R.id.rv_day);
        rv_hour = (RecyclerView) view.findViewById(R.id.rv_hour);
        rv_minute = (RecyclerView) view.findViewById(R.id.rv_minute);
        rv_year.setLinearLayout();
        rv_month.setLinearLayout();
        rv_day.setLinearLayout();
        rv_hour.setLinearLayout();
        rv_minute.setLinearLayout();
        rv_year.setItemAlignTop(true);
        rv_month.setItemAlignTop(true);
        rv_day.setItemAlignTop(true);
        rv_hour.setItemAlignTop(true);
        rv_minute.setItemAlignTop(true);
        rv_year.setOnItemAlignTopListener(mOnItemAlignTopListener);
        rv_month.setOnItemAlignTopListener(mOnItemAlignTopListener);
        rv_day.setOnItemAlignTopListener(mOnItemAlignTopListener);
        rv_hour.setOnItemAlignTopListener(mOnItemAlignTopListener);
        rv_minute.setOnItemAlignTopListener(mOnItemAlignTopListener);
        rv_year.setOnScrollListener(mOnScrollListener);
        rv_month.setOnScrollListener(mOnScrollListener);
        rv_day.setOnScrollListener(mOnScrollListener);
        rv_hour.setOnScrollListener(mOnScrollListener);
        rv_minute.setOnScrollListener(mOnScrollListener);
        //每列首尾各留两个空白项
        rv_year.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                return SelectTimeMenu.this.mYearCount + 4;
            }
        });
        rv_month.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                return SelectTimeMenu.this.mMonthCount + 4;
            }
        });
        rv_day.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                return SelectTimeMenu.this.mDayCount + 4;
            }
        });
        rv_hour.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                return SelectTimeMenu.this.mHourCount + 4;
            }
        });
        rv_minute.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                return SelectTimeMenu.this.mMinuteCount + 4;
            }
        });
        rv_year.setGetView(new RecyclerView.GetView() {
            @Override
            public void getView(Context context, FrameLayout fl_root, int position) {
                // Year rows 2 to mYearCount + 1 show position + 1968, so position 2 shows 1970;
                // rows 0 and 1 and the last two are blank.
                if (position > 1 && position < (SelectTimeMenu.this.mYearCount + 2)) {
                    getTextView(fl_root, String.valueOf(position + 1971 - 3));
                } else {
                    getTextView(fl_root, "");
                }
            }
        });
        rv_month.setGetView(new RecyclerView.GetView() {
            @Override
            public void getView(Context context, FrameLayout fl_root, int position) {
                if (position > 1 && position < (SelectTimeMenu.this.mMonthCount + 2)) {
                    getTextView(fl_root, String.valueOf(position - 1));
                } else {
                    getTextView(fl_root, "");
                }
            }
        });
        rv_day.setGetView(new RecyclerView.GetView() {
            @Override
            public void getView(Context context, FrameLayout fl_root, int position) {
                if (position > 1 && position < (SelectTimeMenu.this.mDayCount + 2)) {
                    getTextView(fl_root, String.valueOf(position - 1));
                } else {
                    getTextView(fl_root, "");
                }
            }
        });
        rv_hour.setGetView(new RecyclerView.GetView() {
            @Override
            public void getView(Context context, FrameLayout fl_root, int position) {
                if (position > 1 && position < (SelectTimeMenu.this.mHourCount + 2)) {
                    // Hours and minutes show position - 2 padded to two digits, from 00 up to 23
                    // or 59.
                    getTextView(fl_root, position - 2 < 10 ? "0" + String.valueOf(position - 2) : String.valueOf(position - 2));
                } else {
                    getTextView(fl_root, "");
                }
            }
        });
        rv_minute.setGetView(new RecyclerView.GetView() {
            @Override
            public void getView(Context context, FrameLayout fl_root, int position) {
                if (position > 1 && position < (SelectTimeMenu.this.mMinuteCount + 2)) {
                    getTextView(fl_root, position - 2 < 10 ? "0" + String.valueOf(position - 2) : String.valueOf(position - 2));
                } else {
                    getTextView(fl_root, "");
                }
            }
        });
        mRootLayout = new RootLayout(context, view);
    }

    /**
     * Field initializers run before the constructor body, so both listeners exist when the
     * constructor registers them.
     */
    private RecyclerView.OnItemAlignTopListener mOnItemAlignTopListener = new RecyclerView.OnItemAlignTopListener() {
        @Override
        public void onItemAlignTop() {
            itemAlignTop();
        }
    };

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(int newState) {
        }

        @Override
        public void onScroll(int firstVisibleItem, int lastVisibleItem, int itemCount) {
            itemAlignTop();
        }
    };

    private void itemAlignTop() {
        LinearLayoutManager llm = (LinearLayoutManager) rv_year.getLayoutManager();
        // Each column's first visible position f pairs with the value at f + 2, just below the two
        // blank rows. For years that is f + 2 + 1968 = f + 1970.
        mYear = llm.findFirstVisibleItemPosition() + 1971 - 1;
        llm = (LinearLayoutManager) rv_month.getLayoutManager();
        mMonth = llm.findFirstVisibleItemPosition() + 1;
        //月份变化后重新计算当月天数
        mDayCount = Date.getMonthDaySize(mYear, mMonth);
        // The day column is rebuilt with the new count before its position is read. Year and month
        // must be read first because the count depends on both.
        rv_day.getAdapter().notifyDataSetChanged();
        llm = (LinearLayoutManager) rv_day.getLayoutManager();
        mDay = llm.findFirstVisibleItemPosition() + 1;
        llm = (LinearLayoutManager) rv_hour.getLayoutManager();
        // Hour and minute values start at 0, so position f + 2 shows f itself.
        mHour = llm.findFirstVisibleItemPosition();
        llm = (LinearLayoutManager) rv_minute.getLayoutManager();
        mMinute = llm.findFirstVisibleItemPosition();
    }

    private void setItem(RecyclerView rv, int item) {
        LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();
        // Puts position item - 1 at the top, so the value at item + 1 is the one read back. For
        // example, setItem(rv_month, 3) tops position 2, and position 4 shows month 3.
        llm.scrollToPositionWithOffset(item - 1, 0);
    }

    private TextView getTextView(FrameLayout fl_root, String text) {
        TextView textv = new TextView(fl_root.getContext());
        fl_root.addView(textv);
        // Every cell takes the year column's current width, whichever column it is in, and is 48
        // dp tall.
        textv.getLayoutParams().width = rv_year.getWidth();
        textv.getLayoutParams().height = App.DensityUtil.dip2px(48.0F);
        textv.setText(text);
        textv.setGravity(Gravity.CENTER);
        textv.setTextSize(16.0F);
        textv.setTextColor(0xFF3E3E3E);
        return textv;
    }

    public void init() {
        long time = System.currentTimeMillis();
        mYear = Integer.valueOf(Date.getYear(time));
        mNowYear = mYear;
        // The year column runs from 1970 to the current year plus 8, since its count is the
        // current year minus 1961.
        mYearCount = mNowYear - 1971 + 10;
        mMonth = Integer.valueOf(Date.getMonth(time));
        mDay = Integer.valueOf(Date.getDay(time));
        mHour = Integer.valueOf(Date.getHour(time));
        mMinute = Integer.valueOf(Date.getMinute(time));
        mDayCount = Date.getMonthDaySize(mYear, mMonth);
        // Adapters are attached only after the counts are set, so the row totals use them.
        rv_year.setAdapter();
        rv_month.setAdapter();
        rv_day.setAdapter();
        rv_hour.setAdapter();
        rv_minute.setAdapter();
        // Offsets match the display formulas. Year 1970 gives setItem(rv_year, 1), putting
        // position 0 on top and position 2, which shows 1970, in the read slot. Hour 0 gives
        // setItem(rv_hour, 1), showing 00.
        setItem(rv_year, mYear - 1969);
        setItem(rv_month, mMonth);
        setItem(rv_day, mDay);
        setItem(rv_hour, mHour + 1);
        setItem(rv_minute, mMinute + 1);
    }

    public void show(int year, int month, int day, int hour, int minute) {
        // Any negative argument falls back to init and the current time, e.g. show(-1, 0, 0, 0,
        // 0).
        if (year >= 0 && month >= 0 && day >= 0 && hour >= 0 && minute >= 0) {
            mYear = year;
            mMonth = month;
            mDay = day;
            mHour = hour;
            mMinute = minute;
            setItem(rv_year, mYear - 1969);
            setItem(rv_month, mMonth);
            setItem(rv_day, mDay);
            setItem(rv_hour, mHour + 1);
            setItem(rv_minute, mMinute + 1);
        } else {
            init();
        }
        mRootLayout.show();
    }

    public void hide() {
        mRootLayout.hide();
        // onHide runs after every hide, including the dismiss-area touch, cancel and submit.
        onHide();
    }

    public boolean isShow() {
        return mRootLayout.isShow();
    }

    /**
     * Empty hook; override it to receive the values shown at submit time, with month and day
     * starting at 1 and hour and minute at 0.
     */
    public void onSelect(int year, int month, int day, int hour, int minute) {
    }

    public void onHide() {
    }
}
