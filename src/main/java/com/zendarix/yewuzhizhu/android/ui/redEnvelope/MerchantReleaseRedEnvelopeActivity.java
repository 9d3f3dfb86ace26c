/*
 * Collects a merchant's red-envelope campaign (share count, amount, title, linked business,
 * background image, envelope mode and promotion way), posts it as an order and hands the order to
 * payment. Each text watcher, mode switch, menu pick and picker result updates the shared fields
 * such as mPersonNum, mMoney and mSumMoney, then calls initSubmit. initSubmit dims the submit
 * button and attaches its click listener only while all required values are present. On submit,
 * mode-specific minimums are checked before sjPublicHbTask sends the request; a "200" reply opens
 * PayActivity, and a payment result code arriving in onActivityResult opens the success screen and
 * finishes this one. Field values survive recreation through onSaveInstanceState and initData,
 * which touches views and so needs initView to have run first.
 */
package com.zendarix.yewuzhizhu.android.ui.redEnvelope;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListReleaseRedActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectReleasePacketsTaskModeMenu;
import com.zendarix.yewuzhizhu.android.ui.wallet.PayActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import root.task.HttpTask;

import util.StringUtil;
import util.TouchListenerUtil;

/*
* 发布红包 - 商家端
* */
public class MerchantReleaseRedEnvelopeActivity extends BaseActivity {

    private View vBack;

    private TextView textvSubmit;// 提交
    private TextView textvFixedMode, textvRandomMode;// 固定红包模式，随机红包模式
    private TextView textvModeExplain;// 红包模式说明
    private TextView textvTaskExplain;// 推广方式说明
    private TextView textvTaskMode;// 推广方式
    private TextView textvTaskMoney;// 单个推广金额 或者总推广金额
    private TextView textvSumMoney;// 总推广金额
    private TextView textvMoneyExplain;// 金额说明
    private EditText etTaskNum;// 推广总份数
    private EditText etTaskMoney;// 推广金额
    private EditText etTitle;// 推广标题
    private TextView textvSelectBusiness;// 选择关联唯一业务标记
    private RelativeLayout rlSelectBusiness;// 选择关联唯一业务
    private TextView textvSelectPacketsImg;// 选择红包背景标记
    private RelativeLayout rlSelectPacketsImg;// 选择红包背景

    private SelectReleasePacketsTaskModeMenu mSelectReleasePacketsTaskModeMenu;// 选择推广方式

    /**
     * Parsed from etTaskNum and reset to 0 when the box is empty; it multiplies the per-share
     * amount in fixed mode and divides the total in the random-mode check.
     */
    private long mPersonNum = 0;// 推广总人数
    /**
     * Canonical text of mPersonNum, compared with the typed text to detect leading zeros.
     */
    private String mStrPersonNum = "0";
    /**
     * Per-share amount in fixed mode but the whole amount in random mode, matching the label
     * textvTaskMoney switches to.
     */
    private double mMoney = 0;// 推广金额
    /**
     * Fixed mode gives mPersonNum × mMoney, e.g. 10 shares × 0.50 = 5.00; random mode gives mMoney
     * itself. initSubmit requires it to be above zero.
     */
    private double mSumMoney = 0;// 总推广金额
    private String mStrMoney = "0.00";// 作临时存储用
    /**
     * Sent as "1" or "2" in the request's "type" field, not as stored here.
     */
    private String mMode = "0";// 红包模式 0_固定红包 1_随机红包
    private String mTaskMode = "0";// 推广方式 0_查看业务信息 1_分享业务信息

    /**
     * Both request codes only tell the two picker results apart in onActivityResult; each picker
     * must reply with result code 200 to be accepted.
     */
    private int mBusinessSelectCode = 1900;// 选择关联唯一业务请求代码
    private String mBusinessSelectId = "";// 选择关联唯一业务业务id

    private int mPacketsImgSelectCode = 1901;// 选择红包背景请求代码
    private String mPacketsImgSelect = "";// 选择红包背景

    /**
     * Set by any text change or promotion-way pick; when true, back and the top back view ask for
     * confirmation instead of leaving.
     */
    private boolean mEdit = false;// 文本输入框是否编辑过 true_内容改变过 false_内容没改变过

    @Override
    public String getBaseAction() {
        return "MerchantReleaseRedEnvelopeActivity";
    }

    /**
     * Back closes the promotion-way menu first, then asks to confirm if anything was edited, and
     * only otherwise leaves.
     */
    @Override
    public void onBackPressed() {
        if (mSelectReleasePacketsTaskModeMenu.isShow()) {
            mSelectReleasePacketsTaskModeMenu.hide();
        } else if (mEdit) {
            dialogExit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String TAG) {
        setContentView(R.layout.activity_merchant_release_red_envelope);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // initData reads these back under the same key strings, so keys must stay identical in
        // both places.
        outState.putLong("mPersonNum", mPersonNum);
        outState.putString("mStrPersonNum", mStrPersonNum);
        outState.putDouble("mMoney", mMoney);
        outState.putDouble("mSumMoney", mSumMoney);
        outState.putString("mStrMoney", mStrMoney);
        outState.putString("mMode", mMode);
        outState.putString("mTaskMode", mTaskMode);
        outState.putString("mBusinessSelectId", mBusinessSelectId);
        outState.putString("mPacketsImgSelect", mPacketsImgSelect);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy(String TAG) {

    }

    @Override
    public void onClick(View view, String TAG) {
        // Same exit rule as onBackPressed, without the menu check.
        if (view == vBack) {// 返回
            if (mEdit) {
                dialogExit();
            } else {
                finish();
            }
        } else if (view == textvFixedMode) {// 固定红包模式
            fixedMode();
        } else if (view == textvRandomMode) {// 随机红包模式
            randomMode();
        } else if (view == textvTaskExplain) {// 推广方式说明
            dialogTaskExplain();
        } else if (view == textvTaskMode) {// 推广方式
            // Keyboard is hidden first so it does not cover the menu.
            hideKeyBoard();
            mSelectReleasePacketsTaskModeMenu.show();
        } else if (view == rlSelectBusiness) {// 选择关联唯一业务
            startActivityForResult(new Intent(App.getContext(), BusinessListReleaseRedActivity.class), mBusinessSelectCode);
        } else if (view == rlSelectPacketsImg) {// 选择红包背景
            startActivityForResult(new Intent(App.getContext(), SelectRedEnvelopeImgActivity.class).putExtra("Name", mPacketsImgSelect), mPacketsImgSelectCode);
        } else if (view == textvSubmit) {// 提交
            // The click listener is attached only by initSubmit once the required fields are
            // filled, so these checks add the amount minimums: fixed mode needs each share at
            // least 0.5.
            if (mMode.equals("0") && mMoney < 0.5) {// 固定红包模式
                Toast.show(App.getContext(), "固定红包模式 ：" + getString(R.string.red_envelope_fixed_mode_money_explain));
            } else if (mMode.equals("1") && (mPersonNum == 0 || (mMoney / mPersonNum) < 0.2)) {// 运气红包模式
                Toast.show(App.getContext(), "运气红包模式 ：" + getString(R.string.red_envelope_random_mode_money_explain));
            } else {
                sjPublicHbTask();
            }
        }
    }

    /*接受其他窗口回调数据*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extras are read without a null check, so pickers returning 200 must supply "name" or
        // "id".
        if (requestCode == mPacketsImgSelectCode && resultCode == 200) {// 选择红包背景
            mPacketsImgSelect = data.getExtras().getString("name");
            textvSelectPacketsImg.setVisibility(View.VISIBLE);
            initSubmit();
        } else if (requestCode == mBusinessSelectCode && resultCode == 200) {// 选择关联唯一业务返回
            mBusinessSelectId = data.getExtras().getString("id");
            // The business name fills the title only when the merchant has not typed one.
            if (etTitle.getText().length() == 0) {
                etTitle.setText(data.getExtras().getString("name"));
            }
            textvSelectBusiness.setVisibility(View.VISIBLE);
            initSubmit();
        } else if (resultCode == PayActivity.Code) {// 支付成功
            startActivity(new Intent(App.getContext(), MerchantReleaseRedEnvelopeSucceedActivity.class));
            finish();
        }
    }

    @Override
    public void initView() {

        setTopTitle("发布红包");

        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        textvSubmit = (TextView) findViewById(R.id.textv_submit);

        textvFixedMode = (TextView) findViewById(R.id.textv_fixed_mode);
        textvFixedMode.setOnClickListener(this);

        textvRandomMode = (TextView) findViewById(R.id.textv_random_mode);
        textvRandomMode.setOnClickListener(this);

        textvModeExplain = (TextView) findViewById(R.id.textv_mode_explain);

        textvTaskExplain = (TextView) findViewById(R.id.textv_task_explain);
        textvTaskExplain.setOnClickListener(this);

        textvTaskMode = (TextView) findViewById(R.id.textv_task_mode);
        textvTaskMode.setOnClickListener(this);

        textvTaskMoney = (TextView) findViewById(R.id.textv_task_money);

        textvSumMoney = (TextView) findViewById(R.id.textv_sum_money);

        textvMoneyExplain = (TextView) findViewById(R.id.textv_money_explain);

        textvSelectPacketsImg = (TextView) findViewById(R.id.textv_select_packets_img);
        textvSelectBusiness = (TextView) findViewById(R.id.textv_select_business);

        rlSelectBusiness = (RelativeLayout) findViewById(R.id.rl_select_business);
        rlSelectBusiness.setOnClickListener(this);

        rlSelectPacketsImg = (RelativeLayout) findViewById(R.id.rl_select_packets_img);
        rlSelectPacketsImg.setOnClickListener(this);

        etTaskNum = (EditText) findViewById(R.id.et_task_num);
        setTextWatcher(etTaskNum, false, 10, false, new BaseActivity.OnTextChangedListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Long.valueOf drops leading zeros, e.g. "007" becomes 7 and "7".
                mEdit = true;
                String temp = s.toString();
                if (temp.length() > 0) {
                    mPersonNum = Long.valueOf(temp);
                    mStrPersonNum = String.valueOf(mPersonNum);
                    if (!mStrPersonNum.equals(temp)) {
                        // The box is rewritten only when the typed text is longer than its
                        // canonical form; the cursor goes one past the edit but never beyond the
                        // new length.
                        if (temp.length() > mStrPersonNum.length()) {
                            etTaskNum.setText(mStrPersonNum);
                            etTaskNum.setSelection(Math.min(start + 1, mStrPersonNum.length()));
                        }
                    }
                } else {
                    mPersonNum = 0;
                    mStrPersonNum = "0";
                }
                // The total is recomputed on every change so the shown sum follows the current
                // mode.
                if (mMode.equals("0")) {
                    mSumMoney = mPersonNum * mMoney;
                } else {
                    mSumMoney = mMoney;
                }
                // Always two decimals, e.g. 12.5 shows as "12.50 元".
                textvSumMoney.setText(new DecimalFormat("0.00").format(mSumMoney).concat(" 元"));
                initSubmit();
            }

        });

        etTaskMoney = (EditText) findViewById(R.id.et_task_money);
        setTextWatcher(etTaskMoney, false, 13, false, new BaseActivity.OnTextChangedListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEdit = true;
                String temp = s.toString();
                int len = temp.length();
                if (temp.length() > 0) {
                    // A '.' fourth from the end means three digits after the point, so the last
                    // character is dropped, e.g. "1.234" becomes "1.23" and mMoney 1.23; this
                    // keeps at most two decimals.
                    if (len > 3 && temp.charAt(len - 4) == '.') {
                        mStrMoney = temp.substring(0, len - 1);
                        etTaskMoney.setText(mStrMoney);
                        etTaskMoney.setSelection(start);
                        mMoney = Double.valueOf(mStrMoney);
                    } else if (!temp.equals(".")) {
                        mMoney = Double.valueOf(temp);
                    }
                } else {
                    mMoney = 0;
                    mStrMoney = "0.00";
                }
                if (mMode.equals("0")) {
                    mSumMoney = mPersonNum * mMoney;
                } else {
                    mSumMoney = mMoney;
                }
                textvSumMoney.setText(new DecimalFormat("0.00").format(mSumMoney).concat(" 元"));
                initSubmit();
            }

        });

        etTitle = (EditText) findViewById(R.id.et_title);
        // The title only marks the form edited and rechecks the submit state, since initSubmit
        // needs a non-empty title.
        setTextWatcher(etTitle, false, 100, true, new BaseActivity.OnTextChangedListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEdit = true;
                initSubmit();
            }

        });

        mSelectReleasePacketsTaskModeMenu = new SelectReleasePacketsTaskModeMenu(MerchantReleaseRedEnvelopeActivity.this) {

            @Override
            public void onSelect(String type) {
                mEdit = true;
                mTaskMode = type;
                if (mTaskMode.equals("0")) {
                    textvTaskMode.setText("查看业务信息");
                } else if (mTaskMode.equals("1")) {
                    textvTaskMode.setText("分享业务信息");
                }
            }

        };

        mLoading = new Loading(MerchantReleaseRedEnvelopeActivity.this);

        clickHideKeyBoard();
    }

    @Override
    public void initData() {

        // Restoration runs only when the activity is recreated with a saved bundle.
        if (mSavedInstanceState != null) {
            mPersonNum = mSavedInstanceState.getLong("mPersonNum");
            mStrPersonNum = mSavedInstanceState.getString("mStrPersonNum");
            mMoney = mSavedInstanceState.getDouble("mMoney");
            mSumMoney = mSavedInstanceState.getDouble("mSumMoney");
            mStrMoney = mSavedInstanceState.getString("mStrMoney");
            mMode = mSavedInstanceState.getString("mMode");
            mTaskMode = mSavedInstanceState.getString("mTaskMode");
            if (mMode.equals("1")) {
                // randomMode re-styles the tabs and labels and recomputes mSumMoney from the
                // restored count and amount.
                randomMode();
            }
            if (mTaskMode.equals("1")) {
                textvTaskMode.setText("分享业务信息");
            }
            mBusinessSelectId = mSavedInstanceState.getString("mBusinessSelectId");
            // An empty id means no business was picked, so the marker stays hidden.
            if (!mBusinessSelectId.equals("")) {
                textvSelectBusiness.setVisibility(View.VISIBLE);
            }
            mPacketsImgSelect = mSavedInstanceState.getString("mPacketsImgSelect");
            if (!mPacketsImgSelect.equals("")) {
                textvSelectPacketsImg.setVisibility(View.VISIBLE);
            }
        }

        // Runs on every start so the submit button begins in the state matching the current
        // fields.
        initSubmit();
    }

    // 发布红包 -商家端
    private void sjPublicHbTask() {
        HttpTask task = new HttpTask(MerchantReleaseRedEnvelopeActivity.this, new HttpTask.OnHttpTaskListener() {

            @Override
            public void onSucceed(Object mObject) {
                // The loading view is hidden before parsing, so a parse failure leaves the screen
                // usable while the exception is only printed.
                mLoading.hide();
                try {
                    // The reply is unicode-decoded before parsing; a "code" of "200" passes
                    // result.order_id and result.order_money to PayActivity, and any other code
                    // shows the server's "msg".
                    JSONObject jo = new JSONObject(util.StringUtil.unicode2string((String) mObject));
                    App.log("发布红包信息：".concat(jo.toString()));
                    if (jo.get("code").toString().trim().equals("200")) {
                        PayActivity.start(MerchantReleaseRedEnvelopeActivity.this, "0", jo.getJSONObject("result").getString("order_id"), jo.getJSONObject("result").getString("order_money"));
                    } else {
                        Toast.show(App.getContext(), jo.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int mError) {
                mLoading.hide();
                MerchantReleaseRedEnvelopeActivity.this.onError(mError);
            }
        });

        final JSONObject jo = new JSONObject();
        try {
            // The UI codes 0 and 1 map to 1 and 2 for both "way" and "type".
            jo.put("way", mTaskMode.equals("0") ? "1" : "2");// 推广方式 0_查看业务信息 1_分享业务信息
            jo.put("type", mMode.equals("0") ? "1" : "2");// 红包模式 0_固定红包 1_随机红包
            jo.put("number", mPersonNum);// 推广份数
            jo.put("money", mMoney);// 推广金额
            jo.put("title", etTitle.getText().toString());// 标题
            jo.put("imgs", mPacketsImgSelect);// 红包模板背景
            jo.put("infoid", mBusinessSelectId);// 业务(产品)编号
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onStart shows a locking loading view, and each of the other three outcomes (success,
        // offline, error) hides it.
        new OnLineTask() {
            @Override
            public void onStart() {
                mLoading.showLock();
            }

            @Override
            public void onLine() {
                task.toString(API.SjPublicHb, App.parameterInfo(jo), null, "POST", "UTF-8", 0);
            }

            @Override
            public void onOffline() {
                mLoading.hide();
            }

            @Override
            public void onError() {
                mLoading.hide();
            }
        }.start(MerchantReleaseRedEnvelopeActivity.this);
    }

    // 初始化提交按钮
    private void initSubmit() {
        // All four are required: a positive total, which in fixed mode needs both count and amount
        // nonzero, a title, a linked business id and a background image.
        if (mSumMoney > 0 && etTitle.getText().length() > 0 && !mBusinessSelectId.equals("") && !mPacketsImgSelect.equals("")) {
            // Full opacity, the click listener and no touch listener mark the button as active.
            textvSubmit.animate().alpha(1).setDuration(0).start();
            textvSubmit.setOnClickListener(this);
            textvSubmit.setOnTouchListener(null);
        } else {
            // The disabled look is half opacity plus a TouchListenerUtil touch listener; the click
            // listener is not removed here.
            textvSubmit.animate().alpha(0.5f).setDuration(0).start();
            textvSubmit.setOnTouchListener(new TouchListenerUtil());
        }
    }

    // 固定红包模式
    private void fixedMode() {
        // mMode is set before the shared recompute below, so the total here is count × per-share
        // amount.
        mMode = "0";
        textvFixedMode.setTextColor(Color.WHITE);
        textvFixedMode.setBackgroundColor(Color.TRANSPARENT);
        // The inactive tab gets the blue text and a drawable outline, the active one white text on
        // a transparent background.
        textvRandomMode.setTextColor(0xFF56A2F0);
        textvRandomMode.setBackgroundResource(R.drawable.bg_tab_blue_white_2);
        textvModeExplain.setText(R.string.red_envelope_fixed_mode);

        textvMoneyExplain.setText(R.string.red_envelope_fixed_mode_money_explain);
        textvTaskMoney.setText("单个推广金额");

        if (mMode.equals("0")) {
            mSumMoney = mPersonNum * mMoney;
        } else {
            mSumMoney = mMoney;
        }
        textvSumMoney.setText(new DecimalFormat("0.00").format(mSumMoney).concat(" 元"));
        initSubmit();
    }

    // 随机红包模式
    private void randomMode() {
        // Set first so the recompute below uses the entered amount as the total.
        mMode = "1";
        textvFixedMode.setTextColor(0xFF56A2F0);
        textvFixedMode.setBackgroundResource(R.drawable.bg_tab_blue_white_1);
        textvRandomMode.setTextColor(Color.WHITE);
        // Resource id 0 clears the tab's background.
        textvRandomMode.setBackgroundResource(0);
        textvModeExplain.setText(R.string.red_envelope_random_mode);

        textvMoneyExplain.setText(R.string.red_envelope_random_mode_money_explain);
        textvTaskMoney.setText("总推广金额");

        if (mMode.equals("0")) {
            mSumMoney = mPersonNum * mMoney;
        } else {
            mSumMoney = mMoney;
        }
        textvSumMoney.setText(new DecimalFormat("0.00").format(mSumMoney).concat(" 元"));
        initSubmit();

    }

    //  显示推广方式说明对话框
    private void dialogTaskExplain() {
        mDialog.setTitle("推广方式说明");
        mDialog.setContent(getString(R.string.release_packets_task_explain));
        mDialog.setClickTitle("关闭");
        mDialog.setTouchHide(true);
        // The single button only closes the dialog; setTouchHide(true) is also set for this
        // dialog.
        mDialog.setClickListener(new Dialog.OnClickListener() {
            @Override
            public void onClick() {
                mDialog.hide();
            }
        });
        mDialog.show();
    }

    // 退出正式发布红包
    private void dialogExit() {
        mDialog.setTitle("发布红包");
        mDialog.setContent("确定要退出发布红包？");
        mDialog.setClickTitle("取消", "退出");
        mDialog.setTouchHide(true);
        // Left cancels and keeps the form; right closes the dialog and finishes the activity,
        // discarding input.
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                mDialog.hide();
                finish();
            }
        });
        // The keyboard is hidden before showing so it does not cover the dialog.
        hideKeyBoard();
        mDialog.show();
    }

}
