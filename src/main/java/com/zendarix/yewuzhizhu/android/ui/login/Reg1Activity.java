/*
 * First registration step, where the user picks up to five industries from IndustryInfo. The
 * choices appear as tags, 3 per row and 5 rows per page, in a ViewPager with one indicator dot per
 * page. Registration data shared with the later steps lives in static fields of Reg3Activity: a
 * fresh start resets them, and the saved-state bundle carries them across recreation. Submit joins
 * the chosen ids and names with commas into Reg3Activity and opens Reg2Activity. The submit button
 * only accepts clicks while at least one industry is chosen.
 */
package com.zendarix.yewuzhizhu.android.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.IndustryInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.ArrayList;

import root.view.RoundRectView;

import view.ViewPager;

public class Reg1Activity extends BaseActivity {

    @Override
    public String getBaseAction() {
        return "Reg1Activity";
    }

    private View vBack;
    private ViewPager vpTag;
    private RelativeLayout rlTagPage;
    private TextView textvSubmit;

    /**
     * Parallel to IndustryInfo.mIndustry by index; mIndustryChoiceConut is the number of true
     * entries, kept between 0 and 5 by the tag click listener.
     */
    private boolean mIndustryChoice[];
    private int mIndustryChoiceConut = 0;

    @Override
    public void onCreate(Bundle savedInstanceState, String action) {
        setContentView(R.layout.activity_reg_1);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Static fields do not survive the process being killed, so the shared registration data
        // is copied into the bundle with the selection; initData reads it back.
        savedInstanceState.putString("mName", Reg3Activity.mName);
        savedInstanceState.putString("mSex", Reg3Activity.mSex);
        savedInstanceState.putString("mPhone", Reg3Activity.mPhone);
        savedInstanceState.putString("mAuthCode", Reg3Activity.mAuthCode);
        savedInstanceState.putString("mPwd", Reg3Activity.mPwd);
        savedInstanceState.putString("mAuthPwd", Reg3Activity.mAuthPwd);
        savedInstanceState.putString("mIndustryName", Reg3Activity.mIndustryName);
        savedInstanceState.putString("mIndustryID", Reg3Activity.mIndustryID);
        savedInstanceState.putString("mImgPath", Reg3Activity.mImgPath);
        savedInstanceState.putString("mImgName", Reg3Activity.mImgName);
        savedInstanceState.putInt("mAuthCodeTime", Reg3Activity.mAuthCodeTime);
        savedInstanceState.putBoolean("mUploadImg", Reg3Activity.mUploadImg);
        savedInstanceState.putBooleanArray("mIndustryChoice", mIndustryChoice);
        savedInstanceState.putInt("mIndustryChoiceConut", mIndustryChoiceConut);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy(String action) {

    }

    @Override
    protected void onStart() {
        // The flag is not cleared here; LoginActivity resets it when it starts.
        if(Reg3Activity.mReg)   finish();
        super.onStart();
    }

    @Override
    public void onClick(final View view, String action) {
        if (view == vBack) {
            finish();
        } else if (view == textvSubmit) {
            final int IndustryListSize = IndustryInfo.mIndustry.size();

            final StringBuffer sbIndustryName=new StringBuffer();
            final StringBuffer sbmIndustryID=new StringBuffer();

            // Example: choices [true, false, true] with ids 3, 7, 9 build "3,9,", and the
            // substring below strips the trailing comma to give "3,9".
            for(int i=0;i<IndustryListSize;i++){
                if(mIndustryChoice[i]){
                    sbmIndustryID.append(IndustryInfo.mIndustry.get(i).get("id")+",");
                    sbIndustryName.append(IndustryInfo.mIndustry.get(i).get("name")+",");
                }
            }

            // The substring needs at least one appended entry; initSubmit only attaches the click
            // listener when the count is above zero.
            Reg3Activity.mIndustryID=sbmIndustryID.toString().substring(0,sbmIndustryID.length()-1);
            Reg3Activity.mIndustryName=sbIndustryName.toString().substring(0,sbIndustryName.length()-1);

            startActivity(new Intent(App.getContext(), Reg2Activity.class));
        }
    }

    @Override
    public void initView() {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        vpTag = (ViewPager) findViewById(R.id.vp);

        rlTagPage = (RelativeLayout) findViewById(R.id.rl_tag_page);

        // No listener is set here; initSubmit attaches or removes it according to the selection
        // count.
        textvSubmit = (TextView) findViewById(R.id.textv_submit);

        initSubmit();

        findViewById(R.id.rl_top).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void initData() {
        if (mSavedInstanceState != null) {
            // A fresh start sets every field to "", so a null mIndustryID means the statics were
            // lost and must come from the bundle; otherwise the live values are kept.
            if(Reg3Activity.mIndustryID==null) {
                Reg3Activity.mName = mSavedInstanceState.getString("mName");
                Reg3Activity.mSex = mSavedInstanceState.getString("mSex");
                Reg3Activity.mPhone = mSavedInstanceState.getString("mPhone");
                Reg3Activity.mAuthCode = mSavedInstanceState.getString("mAuthCode");
                Reg3Activity.mPwd = mSavedInstanceState.getString("mPwd");
                Reg3Activity.mAuthPwd = mSavedInstanceState.getString("mAuthPwd");
                Reg3Activity.mIndustryName = mSavedInstanceState.getString("mIndustryName");
                Reg3Activity.mIndustryID = mSavedInstanceState.getString("mIndustryID");
                Reg3Activity.mImgPath = mSavedInstanceState.getString("mImgPath");
                Reg3Activity.mImgName = mSavedInstanceState.getString("mImgName");
                Reg3Activity.mAuthCodeTime = mSavedInstanceState.getInt("mAuthCodeTime");
                Reg3Activity.mUploadImg = mSavedInstanceState.getBoolean("mUploadImg");
            }
            // The tag selection is restored in both cases, since it belongs to this screen.
            mIndustryChoice=mSavedInstanceState.getBooleanArray("mIndustryChoice");
            mIndustryChoiceConut =mSavedInstanceState.getInt("mIndustryChoiceConut");
        } else {
            Reg3Activity.mName = "";
            Reg3Activity.mSex = "";
            Reg3Activity.mPhone = "";
            Reg3Activity.mAuthCode = "";
            Reg3Activity.mPwd = "";
            Reg3Activity.mAuthPwd = "";
            Reg3Activity.mIndustryName = "";
            Reg3Activity.mIndustryID = "";
            Reg3Activity.mImgPath = "";
            Reg3Activity.mImgName = "";
            Reg3Activity.mAuthCodeTime = -1;
            Reg3Activity.mUploadImg=false;
        }

        if(IndustryInfo.read()) {
            final int IndustryListSize = IndustryInfo.mIndustry.size();

            // The array is only built when nothing was restored, and it is sized to the current
            // industry list.
            if (mIndustryChoice == null) {
                mIndustryChoice = new boolean[IndustryListSize];

                for (int i = 0; i < IndustryListSize; i++) {
                    mIndustryChoice[i] = false;
                }
            }

            final int page;

            final ArrayList<LinearLayout> tagList = new ArrayList<LinearLayout>();
            // The layout holds 3 tags per row and 5 rows per page, so 15 tags per page.
            int maxRowTagSize = 3;
            int maxLineTagSize = 5;
            int maxTagSize = maxRowTagSize * maxLineTagSize;

            final int leftBorderWidth = App.DensityUtil.dip2px(15);
            final int maxTagLayoutWidth = getScreenWidth() - leftBorderWidth * 2;
            // Three tags at 30% plus two gaps at 5% fill the usable width: at 990 px that gives
            // tags of 297 px and gaps of (int)49.5 = 49 px.
            final int tagWidth = (int) (maxTagLayoutWidth * 0.3);
            final int tagHeight = App.DensityUtil.dip2px(33);
            final int tagRowIntervalSize = (int)(maxTagLayoutWidth * 0.1 * 0.5);
            final int tagLineIntervalSiz = App.DensityUtil.dip2px(10);
            // Page height is five tag heights, four gaps and one extra line interval; with tags of
            // 99 px, gaps of 49 px and an interval of 30 px it is 495 + 196 + 30 = 721 px.
            final int maxTagPageHeight = maxLineTagSize * tagHeight + (maxLineTagSize - 1) * tagRowIntervalSize + tagLineIntervalSiz;


            LinearLayout ll_tag = null;
            LinearLayout ll_row = null;


            // 标签
            for (int i = 0; i < IndustryListSize; i++) {
                TextView tag = new TextView(this);

                tag.setText(IndustryInfo.mIndustry.get(i).get("name"));
                tag.setTextColor(0xff666666);
                tag.setTextSize(13.0F);
                tag.setGravity(Gravity.CENTER);
                tag.setBackgroundResource(R.drawable.selector_button_ffffff);
                tag.setLayoutParams(new LayoutParams(tagWidth, tagHeight));

                // 换行
                if (i % maxRowTagSize == 0) {
                    // 换屏
                    if (i % maxTagSize == 0) {
                        ll_tag = new LinearLayout(this);
                        ll_tag.setLayoutParams(new LayoutParams(getScreenWidth(), maxTagPageHeight));
                        ll_tag.setOrientation(LinearLayout.VERTICAL);
                        ll_tag.setBackgroundColor(Color.WHITE);
                        tagList.add(ll_tag);
                    }

                    ll_row = new LinearLayout(this);
                    ll_row.setOrientation(LinearLayout.HORIZONTAL);
                    ll_row.setGravity(Gravity.CENTER_HORIZONTAL);
                    ll_tag.addView(ll_row);

                    // Each row is followed by a vertical spacer one gap tall.
                    View tagLineIntervalView = new View(this);
                    tagLineIntervalView.setLayoutParams(new LayoutParams(1, tagRowIntervalSize));
                    ll_tag.addView(tagLineIntervalView);
                }

                // 标签间隔
                if (i % maxRowTagSize != 0) {
                    View tagLineIntervalView = new View(this);
                    tagLineIntervalView.setLayoutParams(new LayoutParams(tagRowIntervalSize, 1));
                    ll_row.addView(tagLineIntervalView);
                }

                ll_row.addView(tag);

                final int position = i;
                // Tags are coloured from mIndustryChoice, so a restored selection shows as
                // highlighted.
                if(mIndustryChoice[position]){
                    tag.setTextColor(0xff44c617);
                }else{
                    tag.setTextColor(0xff666666);
                }
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A chosen tag is always deselected. A new choice is only accepted while
                        // fewer than five are chosen; a sixth attempt shows a toast and leaves the
                        // state unchanged. The button is re-checked either way.
                        if(mIndustryChoice[position]){
                            mIndustryChoice[position]=false;
                            mIndustryChoiceConut--;
                            ((TextView)v).setTextColor(0xff666666);
                        }else if(mIndustryChoiceConut <5) {
                            mIndustryChoice[position] = true;
                            mIndustryChoiceConut++;
                            ((TextView)v).setTextColor(0xff44c617);
                        }else{
                            Toast.show(App.getContext(), getString(R.string.reg1_01));
                        }
                        initSubmit();
                    }
                });
            }

            // There is one page per 15 tags, rounded up, so 32 industries give 3 pages.
            page = tagList.size();
            View[] tag_layouts = new View[page];
            for (int i = 0; i < page; i++) {
                tag_layouts[i] = tagList.get(i);
            }

            vpTag.start(tag_layouts, false);
            vpTag.getLayoutParams().width = getScreenWidth();
            vpTag.getLayoutParams().height = maxTagPageHeight;

            // 页面指示点
            for (int i = 0; i < page; i++) {
                RoundRectView pointView = new RoundRectView(this);
                pointView.setLayoutParams(new LayoutParams(
                        App.DensityUtil.dip2px(4), App.DensityUtil.dip2px(4)));
                pointView.setColor(0x35000000);
                // Each dot gets the fixed base number plus its index as its id, so the next dot
                // can be placed RIGHT_OF it; the first dot has no rule and sits at the start.
                pointView.setId(94909990 + i);

                LayoutParams pv_layout = (LayoutParams) pointView
                        .getLayoutParams();

                if (i != 0) {
                    pv_layout.addRule(RelativeLayout.RIGHT_OF, 94909990 + i - 1);
                    pv_layout.setMargins(App.DensityUtil.dip2px(4), 0, 0, 0);
                }

                rlTagPage.addView(pointView, pv_layout);
            }

            vpTag.setOnPageSelected(new ViewPager.OnPageSelectedListener() {
                @Override
                public void onSelection(int visiblePosition, int position) {
                    // Dot i is read as child i of rlTagPage, so the dots must be that layout's
                    // first children, in order; only the visible page's dot is coloured green.
                    for (int i = 0; i < page; i++) {
                        RoundRectView pv = (RoundRectView) rlTagPage.getChildAt(i);
                        if (i == visiblePosition)
                            pv.setColor(0xff44c617);
                        else
                            pv.setColor(0x35000000);
                        pv.invalidate();
                    }
                }
            });
        }

        // Runs after the selection is restored, so a restored non-zero count enables the button at
        // once.
        initSubmit();
    }

    // 初始化提交按钮
    private void initSubmit() {
        // With nothing chosen, the button is dimmed and its listener removed, which prevents the
        // empty join in onClick.
        if (mIndustryChoiceConut ==0) {
            textvSubmit
                    .setBackgroundResource(R.drawable.button_44c617);
            textvSubmit.setOnClickListener(null);
            textvSubmit.animate().alpha(0.5F).setDuration(0).start();
        } else {
            textvSubmit
                    .setBackgroundResource(R.drawable.selector_button_44c617);
            textvSubmit.animate().alpha(1.0F).setDuration(0).start();
            textvSubmit.setOnClickListener(this);
        }
    }
}
