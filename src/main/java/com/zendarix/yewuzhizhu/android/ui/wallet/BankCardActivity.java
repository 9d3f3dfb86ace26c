/*
 * Lists the user's saved bank cards and routes to the add, manage and withdraw screens. The list
 * arrives in the "BankList" extra or in saved state, and onStart rebuilds the rows from it each
 * time, showing an empty view when there are no cards. Adding first runs an AuthTask. Verified
 * users fetch the bank names and ID data and open MerchantAddBankCardActivity or
 * AddBankCardActivity, while unverified users get a prompt to start portrait verification. Add and
 * manage results with code 200 replace BankList, and a withdrawal result with code 200 closes this
 * screen.
 */
package com.zendarix.yewuzhizhu.android.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.auth.PortraitAuthActivity;
import com.zendarix.yewuzhizhu.android.util.AuthTask;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import task.HttpTask;

import util.StringUtil;

public class BankCardActivity extends BaseActivity {

    private View vBack;
    private View vNull;

    private View vBankCard;
    private View vAdd;
    private View vEdit;

    private LinearLayout llBankCard;

    /**
     * Each entry holds "id", "bankCard" and "bankName". The list must be non-null by the time
     * onStart runs, since onStart calls size() on it.
     */
    private ArrayList<HashMap<String, String>> BankList;

    /**
     * Request codes that let onActivityResult tell apart results from the withdraw, add and manage
     * screens.
     */
    private int WalletWithdrawCode = 1900;
    private int AddBankCardCode = 1901;
    private int BankCardEditCode = 1902;

    @Override
    public String getBaseAction() {
        return "BankCardActivity";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action) {
        setContentView(R.layout.activity_bank_card);
    }

    @Override
    public void onDestroy(String action) {

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The list is saved as a Serializable so that, after recreation, initData can prefer it
        // over the intent's copy.
        savedInstanceState.putSerializable("BankList", BankList);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v, String action) {
        if (v == vBack) {
            finish();
        } else if (v == vAdd) {
            addBankCardTask();
        } else if (v == vEdit) {
            // The manage screen receives the current list and, on result code 200, hands back a
            // replacement.
            startActivityForResult(new Intent(App.getContext(), BankCardEditActivity.class).putExtra("BankList", BankList), BankCardEditCode);
        }
    }

    @Override
    public void initView() {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        vNull = findViewById(R.id.ll_null);
        vBankCard = findViewById(R.id.sv_bank_card);

        vAdd = findViewById(R.id.textv_add);
        vAdd.setOnClickListener(this);

        vEdit = getTopSubmitTextView("管理");
        vEdit.setOnClickListener(this);

        llBankCard = (LinearLayout) findViewById(R.id.ll_bank_card);

        mLoading = new Loading(BankCardActivity.this);
        mDialog = new Dialog(BankCardActivity.this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A successful withdrawal closes this screen as well.
        if (requestCode == WalletWithdrawCode && resultCode == 200) {
            finish();
        }

        // Only code 200 replaces the list; any other result leaves it unchanged. In the 200 case
        // the returned intent is read without a null check.
        if (requestCode == AddBankCardCode || requestCode == BankCardEditCode) {
            if (resultCode == 200) {
                BankList = (ArrayList<HashMap<String, String>>) intent.getExtras().getSerializable("BankList");
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initData() {
        setTopTitle("我的银行卡");

        // The launching intent must carry a "BankList" extra; a saved state replaces it when
        // present.
        BankList = (ArrayList<HashMap<String, String>>) getIntent().getExtras().getSerializable("BankList");
        if (mSavedInstanceState != null) {
            BankList = (ArrayList<HashMap<String, String>>) mSavedInstanceState.getSerializable("BankList");
        }
    }

    /**
     * The rows are rebuilt on every start, with removeAllViews clearing the previous ones, so the
     * screen shows whatever BankList holds at that moment.
     */
    @Override
    protected void onStart() {
        super.onStart();

        int size = BankList.size();

        if (size == 0) {
            vNull.setVisibility(View.VISIBLE);
            vBankCard.setVisibility(View.GONE);
            vEdit.setVisibility(View.GONE);
        } else {
            vNull.setVisibility(View.GONE);
            vBankCard.setVisibility(View.VISIBLE);
            vEdit.setVisibility(View.VISIBLE);

            llBankCard.removeAllViews();

            for (int i = 0; i < size; i++) {
                final int position = i;
                // The row label is the bank name plus the last four characters of the card number,
                // so card "6222000012345678" at bank B reads "B (尾号5678)". A card number shorter
                // than four characters makes substring throw.
                final String info = BankList.get(i).get("bankName").concat(" (尾号").concat(BankList.get(i).get("bankCard").substring(BankList.get(i).get("bankCard").length() - 4, BankList.get(i).get("bankCard").length())).concat(")");

                View vLineTop = new View(BankCardActivity.this);
                llBankCard.addView(vLineTop);
                vLineTop.getLayoutParams().width = -1;
                // Half of one dp in pixels gives a hairline separator. The top line also gets a
                // 9dp top margin that separates consecutive cards.
                vLineTop.getLayoutParams().height = (int) (App.DensityUtil.dip2px(1) * 0.5);
                ((LinearLayout.LayoutParams) vLineTop.getLayoutParams()).setMargins(0, App.DensityUtil.dip2px(9), 0, 0);
                vLineTop.setBackgroundColor(0xFFCCCCCC);

                // Children are added in the first onLayout rather than at creation because the
                // arrow's position depends on getWidth(), which has a value only after layout. The
                // init flag stops later layouts from adding them again.
                FrameLayout llItem = new FrameLayout(BankCardActivity.this) {
                    private boolean init = false;

                    @Override
                    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                        super.onLayout(changed, left, top, right, bottom);

                        if (!init) {
                            init = true;

                            TextView textv = new TextView(BankCardActivity.this);
                            addView(textv);
                            textv.getLayoutParams().width = -1;
                            textv.getLayoutParams().height = App.DensityUtil.dip2px(40);
                            textv.setBackgroundResource(R.drawable.selector_item_radio);
                            textv.setGravity(Gravity.CENTER_VERTICAL);
                            textv.setPadding(App.DensityUtil.dip2px(9), 0, 0, 0);
                            textv.setTextSize(14);
                            textv.setTextColor(0xFF3E3E3E);
                            textv.setText(info);
                            textv.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping a card opens withdrawal with the card's id, its
                                    // label and the "Money" extra this screen was launched with.
                                    startActivityForResult(new Intent(App.getContext(), WalletWithdrawActivity.class).putExtra("BankCardId", BankList.get(position).get("id")).putExtra("Info", info).putExtra("Money", getIntent().getExtras().getString("Money")), WalletWithdrawCode);
                                }
                            });

                            ImageView imgv = new ImageView(BankCardActivity.this);
                            addView(imgv);
                            imgv.getLayoutParams().width = App.DensityUtil.dip2px(7);
                            imgv.getLayoutParams().height = App.DensityUtil.dip2px(12);
                            imgv.setImageResource(R.drawable.arrows_right);
                            // The arrow is pushed to 20dp from the right edge and down by 14dp,
                            // which centres its 12dp height in the 40dp row: (40 - 12) / 2 = 14.
                            imgv.animate().translationX(getWidth() - App.DensityUtil.dip2px(20)).translationY((float) (App.DensityUtil.dip2px(28) * 0.5)).setDuration(0).start();
                        }
                    }
                };
                llBankCard.addView(llItem);
                llItem.getLayoutParams().width = -1;
                llItem.getLayoutParams().height = App.DensityUtil.dip2px(40);

                View vLineButtom = new View(BankCardActivity.this);
                llBankCard.addView(vLineButtom);
                vLineButtom.getLayoutParams().width = -1;
                vLineButtom.getLayoutParams().height = (int) (App.DensityUtil.dip2px(1) * 0.5);
                vLineButtom.setBackgroundColor(0xFFCCCCCC);
            }
        }
    }

    private void addBankCardTask() {
        // The add request is built first but is sent only from onAuth, once the auth status allows
        // it. The loader is shown in onStart, and each outcome hides it.
        final HttpTask task = new HttpTask(BankCardActivity.this) {
            @Override
            public void onSucceed(Object result) {
                mLoading.hide();

                try {
                    JSONObject response = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("添加银行卡信息：".concat(response.toString()));
                    if (response.get("code").toString().trim().equals("200")) {
                        // banklist is copied into a String[] so it can travel as the "Bank" extra,
                        // which AddBankCardActivity turns into its picker.
                        int length = response.getJSONObject("result").getJSONArray("banklist").length();
                        String[] bank = new String[length];
                        for (int i = 0; i < length; i++) {
                            bank[i] = response.getJSONObject("result").getJSONArray("banklist").getString(i);
                        }

                        // UserInfo.mAuth "2" opens the merchant form, which also receives
                        // companyName; any other value opens the personal form. Both report back
                        // under AddBankCardCode.
                        if (UserInfo.mAuth.equals("2")) {
                            startActivityForResult(new Intent(App.getContext(), MerchantAddBankCardActivity.class).putExtra("Name", response.getJSONObject("result").getString("ma_uanme")).putExtra("IdCard", response.getJSONObject("result").getString("ma_idcard")).putExtra("Bank", bank).putExtra("CompanyName", response.getJSONObject("result").getString("companyName")), AddBankCardCode);
                        } else {
                            startActivityForResult(new Intent(App.getContext(), AddBankCardActivity.class).putExtra("Name", response.getJSONObject("result").getString("ma_uanme")).putExtra("IdCard", response.getJSONObject("result").getString("ma_idcard")).putExtra("Bank", bank), AddBankCardCode);
                        }
                    } else {
                        Toast.show(App.getContext(), response.optString("msg", "获取银行卡信息失败"));
                    }
                } catch (Exception e) {
                    // Any parse error, such as a missing key, is printed and shown as a generic
                    // toast.
                    e.printStackTrace();
                    Toast.show(App.getContext(), "获取银行卡信息失败");
                }
            }

            @Override
            public void onError(int request) {
                mLoading.hide();
                BankCardActivity.this.onError(request);
            }
        };

        new AuthTask() {
            @Override
            public void onStart() {
                mLoading.showLock();
            }

            @Override
            public void onAuth(String auth, String up, String group, String admin) {
                // Status "1" or "2" sends the request with an empty parameter object. "0" asks the
                // user to verify, and any other status shows the auth_audit message.
                if (auth.equals("1") || auth.equals("2")) {
                    task.toString(API.AddBankCard, App.parameterInfo(new JSONObject()), null, "POST", "UTF-8", 0);
                } else if (auth.equals("0")) {
                    mLoading.hide();
                    initAuth();
                } else {
                    mLoading.hide();
                    Toast.show(App.getContext(), getString(R.string.auth_audit));
                }
            }

            @Override
            public void onError() {
                mLoading.hide();
            }

            @Override
            public void onOffline() {
                mLoading.hide();
            }
        }.start(BankCardActivity.this);
    }

    /**
     * A two-button dialog: the right button closes it and starts PortraitAuthActivity, and the
     * left button only closes it.
     */
    private void initAuth() {
        mDialog.setTitle("实名认证");
        mDialog.setContent(getString(R.string.portrait_auth_dialog_02));
        mDialog.setClickTitle("取消", "认证");
        mDialog.setTouchHide(true);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickRight() {
                mDialog.hide();
                startActivity(new Intent(App.getContext(), PortraitAuthActivity.class));
            }

            @Override
            public void onClickLeft() {
                mDialog.hide();
            }
        });
        mDialog.show();
    }

}
