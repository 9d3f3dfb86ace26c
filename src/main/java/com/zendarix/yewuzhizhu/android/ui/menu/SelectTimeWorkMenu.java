/*
 * Shows a popup for picking a start and an end year-month, where each column is a scrolling list
 * whose items snap to the top. Every scroll or snap calls itemAlignTop, which reads each list's
 * first visible position back into the four selection fields. It also hides the end-month column
 * while the end-year list sits on its 至今 entry, and hides submit while the start is after the end.
 * show seeds the lists through init and setItem, submit hands the fields to the onSelect hook, and
 * every close path goes through hide and then onHide.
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

public class SelectTimeWorkMenu implements View.OnClickListener {
    private RootLayout mRootLayout;

    private View v_month_0;
    private View v_month_1;
    private TextView textv_menu_cancel;
    private TextView textv_menu_submit;
    private RecyclerView rv_start_year;
    private RecyclerView rv_start_month;
    private RecyclerView rv_end_year;
    private RecyclerView rv_end_month;

    private int mStartYear;
    private int mStartMonth;
    private int mEndYear;
    private int mEndMonth;

    /**
     * First year in the year lists is mInitYear + 1; it stays 0 until init runs, and show uses
     * that to tell whether the lists still need setting up.
     */
    private int mInitYear;

    public SelectTimeWorkMenu(Context context) {
        View view = View.inflate(context, R.layout.menu_select_work_time, null);

        view.findViewById(R.id.v_hide).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down event closes the menu, but every event is consumed.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    hide();
                }
                return true;
            }
        });

        // Consuming every touch on the top bar and the picker area keeps those touches from
        // reaching views behind them, such as v_hide.
        view.findViewById(R.id.ll_menu_top).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        view.findViewById(R.id.ll_select_time).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        v_month_0 = view.findViewById(R.id.v_month_0);
        v_month_1 = view.findViewById(R.id.v_month_1);


        textv_menu_cancel = (TextView) view.findViewById(R.id.textv_menu_cancel);
        textv_menu_cancel.setOnClickListener(this);
        textv_menu_submit = (TextView) view.findViewById(R.id.textv_menu_submit);
        textv_menu_submit.setOnClickListener(this);


        rv_start_year = (RecyclerView) view.findViewById(R.id.rv_start_year);
        rv_start_month = (RecyclerView) view.findViewById(R.id.rv_start_month);
        rv_end_year = (RecyclerView) view.findViewById(R.id.rv_end_year);
        rv_end_month = (RecyclerView) view.findViewById(R.id.rv_end_month);

        rv_start_year.setLinearLayout();
        rv_start_month.setLinearLayout();
        rv_end_year.setLinearLayout();
        rv_end_month.setLinearLayout();

        rv_start_year.setItemAlignTop(true);
        rv_start_month.setItemAlignTop(true);
        rv_end_year.setItemAlignTop(true);
        rv_end_month.setItemAlignTop(true);

        // Both listeners are field initializers declared further down; Java runs them before the
        // constructor body, so they are already non-null here.
        rv_start_year.setOnItemAlignTopListener(mOnItemAlignTopListener);
        rv_start_month.setOnItemAlignTopListener(mOnItemAlignTopListener);
        rv_end_year.setOnItemAlignTopListener(mOnItemAlignTopListener);
        rv_end_month.setOnItemAlignTopListener(mOnItemAlignTopListener);

        rv_start_year.setOnScrollListener(mOnScrollListener);
        rv_start_month.setOnScrollListener(mOnScrollListener);
        rv_end_year.setOnScrollListener(mOnScrollListener);
        rv_end_month.setOnScrollListener(mOnScrollListener);

        // Each list gets two blank rows before its values and two after, so the first and last
        // values can reach the row two below the top; the end-year list has one extra row for 至今.
        rv_start_year.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                return mYearCount + 4;
            }
        });
        rv_start_month.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                return mMonthCount + 4;
            }
        });
        rv_end_year.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                return mYearCount + 5;
            }
        });
        rv_end_month.setGetItemCount(new RecyclerView.GetItemCount() {
            @Override
            public int getItemCount() {
                return mMonthCount + 4;
            }
        });

        rv_start_year.setGetView(new RecyclerView.GetView() {
            @Override
            public void getView(Context context, FrameLayout fl_root, int position) {
                // Positions 2..mYearCount+1 show mInitYear+1 to mInitYear+mYearCount, which after
                // init ends at the current year; e.g. position 2 shows mInitYear+1.
                if (position > 1 && position < mYearCount + 2) {
                    getTextView(fl_root, String.valueOf(mInitYear + (position - 1)));
                } else {
                    getTextView(fl_root, "");
                }
            }
        });

        rv_start_month.setGetView(new RecyclerView.GetView() {
            @Override
            public void getView(Context context, FrameLayout fl_root, int position) {
                // Positions 2..13 show months 1..12; the rest are blank padding.
                if (position > 1 && position < mMonthCount + 2) {
                    getTextView(fl_root, String.valueOf(position - 1));
                } else {
                    getTextView(fl_root, "");
                }
            }
        });

        rv_end_year.setGetView(new RecyclerView.GetView() {
            @Override
            public void getView(Context context, FrameLayout fl_root, int position) {
                // Same years as the start list, then position mYearCount+2 shows 至今, which
                // itemAlignTop reads back as year mInitYear+mYearCount+1.
                if (position > 1 && position < mYearCount + 3) {
                    if(position == mYearCount + 2) {
                        getTextView(fl_root, "至今");
                    } else {
                        getTextView(fl_root, String.valueOf(mInitYear + (position - 1)));
                    }
                } else {
                    getTextView(fl_root, "");
                }
            }
        });

        rv_end_month.setGetView(new RecyclerView.GetView() {
            @Override
            public void getView(Context context, FrameLayout fl_root, int position) {
                if (position > 1 && position < mMonthCount + 2) {
                    getTextView(fl_root, String.valueOf(position - 1));
                } else {
                    getTextView(fl_root, "");
                }
            }
        });

        mRootLayout = new RootLayout(context, view);
    }

    /**
     * A list's selected value is the label two rows below its first visible item, so first visible
     * position p maps to year mInitYear+p+1 and month p+1; e.g. p=0 in a month list means month 1,
     * shown at position 2.
     */
    private void itemAlignTop() {
        LinearLayoutManager llm_start_year = (LinearLayoutManager) rv_start_year.getLayoutManager();
        mStartYear = llm_start_year.findFirstVisibleItemPosition() + mInitYear + 1;

        LinearLayoutManager llm_end_year = (LinearLayoutManager) rv_end_year.getLayoutManager();
        mEndYear = llm_end_year.findFirstVisibleItemPosition() + mInitYear + 1;

        LinearLayoutManager llm_start_month = (LinearLayoutManager) rv_start_month.getLayoutManager();
        mStartMonth = llm_start_month.findFirstVisibleItemPosition() + 1;

        LinearLayoutManager llm_end_month = (LinearLayoutManager) rv_end_month.getLayoutManager();
        mEndMonth = llm_end_month.findFirstVisibleItemPosition() + 1;

        // True when the end-year list sits on its 至今 row, position mYearCount+2; the end month
        // then has no meaning and its column is hidden, though mEndMonth is still read.
        boolean isNow = mEndYear == mInitYear + mYearCount + 1;

        if(isNow) {
            v_month_0.setVisibility(View.INVISIBLE);
            v_month_1.setVisibility(View.INVISIBLE);
            rv_end_month.setVisibility(View.INVISIBLE);
        } else {
            v_month_0.setVisibility(View.VISIBLE);
            v_month_1.setVisibility(View.VISIBLE);
            rv_end_month.setVisibility(View.VISIBLE);
        }

        // Submit is offered only while the start is not after the end; with 至今 the end year
        // exceeds every listed start year, so submit stays visible.
        if(mStartYear > mEndYear || (mStartYear == mEndYear && mStartMonth > mEndMonth)) {
            textv_menu_submit.setVisibility(View.GONE);
        } else {
            textv_menu_submit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Field initializers run before the constructor body, so these counts are set before any item
     * count or view is requested.
     */
    private int mYearCount = 25;
    private int mMonthCount = 12;

    private RecyclerView.OnItemAlignTopListener mOnItemAlignTopListener = new RecyclerView.OnItemAlignTopListener() {
        @Override
        public void onItemAlignTop() {
            itemAlignTop();
        }
    };

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScroll(int visibleItemCount, int totalItemCount, int lastVisibleItem) {
            itemAlignTop();
        }

        @Override
        public void onScrollStateChanged(int newState) {

        }
    };

    /**
     * Scrolls so position-1 is first visible, which itemAlignTop turns back into the same value:
     * year Y passes Y-mInitYear, scrolls to Y-mInitYear-1 and reads back Y; month 3 scrolls to 2
     * and reads back 3.
     */
    private void setItem(RecyclerView rv, int position) {
        LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();
        llm.scrollToPositionWithOffset(position - 1, 0);
    }

    /**
     * Builds a centred row label, 48dp high and as wide as the start-year list, and adds it to the
     * cell the list supplies; all four lists share that width.
     */
    private TextView getTextView(FrameLayout fl_root, String text) {
        TextView textv = new TextView(fl_root.getContext());
        fl_root.addView(textv);
        textv.getLayoutParams().width = rv_start_year.getWidth();
        textv.getLayoutParams().height = App.DensityUtil.dip2px(48);
        textv.setText(text);
        textv.setGravity(Gravity.CENTER);
        textv.setTextSize(16);
        textv.setTextColor(0xff3e3e3e);
        return textv;
    }

    @Override
    public void onClick(View v) {
        if (v == textv_menu_cancel) {
            hide();
        } else if (v == textv_menu_submit) {
            // isNow is recomputed from mEndYear with the same test itemAlignTop uses.
            onSelect(mStartYear, mStartMonth, mEndYear, mEndMonth, mEndYear == mInitYear + mYearCount + 1);
            hide();
        }
    }

    /**
     * Resets all four selections to the current year and month and bases the year lists so they
     * end at the current year.
     */
    private void init() {
        long time = System.currentTimeMillis();

        mStartYear = Integer.valueOf(Date.getYear(time));
        mStartMonth = Integer.valueOf(Date.getMonth(time));
        mEndYear = Integer.valueOf(Date.getYear(time));
        mEndMonth = Integer.valueOf(Date.getMonth(time));

        mInitYear = mStartYear - mYearCount;

        // Adapters are set before scrolling so setItem has rows to scroll to.
        rv_start_year.setAdapter();
        rv_start_month.setAdapter();
        rv_end_year.setAdapter();
        rv_end_month.setAdapter();

        setItem(rv_start_year, mStartYear - mInitYear);
        setItem(rv_start_month, mStartMonth);
        setItem(rv_end_year, mEndYear - mInitYear);
        setItem(rv_end_month, mEndMonth);
    }

    public void show(int startYear, int startMonth, int endYear, int endMonth) {
        // Any negative argument means no preset, and the menu opens on the current month for both
        // ends.
        if (startYear < 0 || startMonth < 0 || endYear < 0 || endMonth < 0) {
            init();
        } else {
            // mInitYear is still 0 before the first init, so the adapters and year base are set up
            // once before the given values are applied.
            if (mInitYear == 0) {
                init();
            }
            // Values are used as given, with no check that they fall inside the lists; passing
            // endYear as mInitYear+mYearCount+1 opens on 至今.
            mStartYear = startYear;
            mStartMonth = startMonth;
            mEndYear = endYear;
            mEndMonth = endMonth;

            setItem(rv_start_year, mStartYear - mInitYear);
            setItem(rv_start_month, mStartMonth);
            setItem(rv_end_year, mEndYear - mInitYear);
            setItem(rv_end_month, mEndMonth);
        }

        mRootLayout.show();
    }

    /**
     * The backdrop, cancel and submit all close through here, so onHide runs after each of them.
     */
    public void hide() {
        mRootLayout.hide();
        onHide();
    }

    public boolean isShow() {
        return mRootLayout.isShow();
    }

    /**
     * isNow 是否是至今
     */
    public void onSelect(int startYear, int startMonth, int endYear, int endMonth, boolean isNow) {

    }

    /**
     * Empty hook called by hide after the layout is hidden; a subclass can override it.
     */
    public void onHide() {

    }
}
