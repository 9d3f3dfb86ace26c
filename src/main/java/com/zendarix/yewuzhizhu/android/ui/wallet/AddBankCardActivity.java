/*
 * Collects the card holder's ID number, bank card number, bank and bank city, then posts them to
 * the save-bank-card endpoint. The name and ID fields are prefilled from the launching intent's
 * "Name" and "IdCard" extras. The bank picker is built from the intent's "Bank" string array, and
 * the city picker is a district menu. Every input change, including a menu selection, reruns
 * initSubmit, which keeps the submit button dimmed until all fields are valid. On a 200 response
 * the returned card list goes back as the "BankList" extra with result code 200, and the screen
 * finishes.
 */
package com.zendarix.yewuzhizhu.android.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectDistrictMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectMenu;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import task.HttpTask;

import util.StringUtil;
import util.TouchListenerUtil;

public class AddBankCardActivity extends BaseActivity {

    private View vBack;
    private View vBankCity;
    private View vBankName;

    private EditText etName;
    private EditText etIdCard;
    private EditText etBankCard;

    private TextView textvBankCity;
    private TextView textvBankName;
    private TextView textvSubmit;

    private SelectMenu mSelectBankMenu;
    private SelectDistrictMenu mSelectDistrictMenu;

    /**
     * mBankId holds the picked bank's index in the "Bank" array as a string, and only mBankName is
     * sent to the server. Both stay empty until a bank is picked.
     */
    private String mBankId = "";
    private String mBankName = "";
    /**
     * These district defaults mean nothing has been picked yet. initSubmit and initData compare
     * against "全国". When the city is "全省", the province stands in for it in the label and in the
     * request.
     */
    private String mProvince = "全国";
    private String mCity = "全省";
    private String mDistrict = "全市";

    @Override
    public String getBaseAction() {
        return "AddBankCardActivity";
    }

    /**
     * Back first closes whichever picker is open, checking the district menu before the bank menu.
     * It leaves the screen only when neither menu is showing.
     */
    @Override
    public void onBackPressed() {
        if (mSelectDistrictMenu != null && mSelectDistrictMenu.isShow()) {
            mSelectDistrictMenu.hide();
        } else if (mSelectBankMenu != null && mSelectBankMenu.isShow()) {
            mSelectBankMenu.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action) {
        setContentView(R.layout.activity_add_bank_card);
    }

    /**
     * The picked bank and district survive recreation under these keys. initData reads them back
     * from mSavedInstanceState after it has built the bank menu.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("mBankId", mBankId);
        savedInstanceState.putString("mBankName", mBankName);
        savedInstanceState.putString("mProvince", mProvince);
        savedInstanceState.putString("mCity", mCity);
        savedInstanceState.putString("mDistrict", mDistrict);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy(String action) {
    }

    /**
     * Any click first hides both menus, so opening one picker closes the other. The null checks
     * cover the time before each menu has been built.
     */
    @Override
    public void onClick(View v, String action) {
        if (mSelectDistrictMenu != null) {
            mSelectDistrictMenu.hide();
        }

        if (mSelectBankMenu != null) {
            mSelectBankMenu.hide();
        }

        if (v == vBack) {
            finish();
        } else if (mSelectBankMenu != null && v == vBankName) {// 选择银行
            hideKeyBoard();
            mSelectBankMenu.show(mBankId, mBankName);
        } else if (mSelectDistrictMenu != null && v == vBankCity) {
            hideKeyBoard();
            mSelectDistrictMenu.show(mProvince, mCity, mDistrict);
        } else if (v == textvSubmit) {
            saveBankCardTask();
        }
    }

    @Override
    public void initView() {
        vBack = getTopBackView();
        vBack.setOnClickListener(AddBankCardActivity.this);

        vBankCity = findViewById(R.id.ll_bank_city);
        vBankCity.setOnClickListener(this);

        vBankName = findViewById(R.id.ll_bank_name);
        vBankName.setOnClickListener(this);

        etName = (EditText) findViewById(R.id.et_name);

        etIdCard = (EditText) findViewById(R.id.et_id_card);
        // Each edit of the ID number or the card number rechecks whether submit can be enabled.
        setTextWatcher(etIdCard, false, 18, false, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initSubmit();
            }
        });

        etBankCard = (EditText) findViewById(R.id.et_bank_card);
        setTextWatcher(etBankCard, false, 19, false, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initSubmit();
            }
        });

        textvBankCity = (TextView) findViewById(R.id.textv_bank_city);
        textvBankName = (TextView) findViewById(R.id.textv_bank_name);
        textvSubmit = (TextView) findViewById(R.id.textv_submit);

        // The district menu reports province, city and district together. The label shows only the
        // province when the city is "全省"; otherwise province P and city C display as "P - C".
        mSelectDistrictMenu = new SelectDistrictMenu(AddBankCardActivity.this, false, true) {
            @Override
            public void onHide(boolean isHide) {
            }

            @Override
            public void onSelect(String province, String city, String district) {
                mProvince = province;
                mCity = city;
                mDistrict = district;

                if (mCity.equals("全省")) {
                    textvBankCity.setText(mProvince);
                } else {
                    textvBankCity.setText(mProvince.concat(" - ").concat(mCity));
                }

                initSubmit();
            }
        };

        mLoading = new Loading(AddBankCardActivity.this);

        clickHideKeyBoard();
    }

    @Override
    public void initData() {
        setTopTitle("添加银行卡");

        // The launcher must supply extras with "Name", "IdCard" and "Bank". A missing extras
        // bundle or a missing Bank array throws here or at bank.length.
        String name = getIntent().getExtras().getString("Name");
        String idcard = getIntent().getExtras().getString("IdCard");

        etName.setText(name);
        etIdCard.setText(idcard);

        // The name is always read-only. The ID number stays editable only when UserInfo.mAuth,
        // refreshed by UserInfo.read(), equals "2".
        etName.setEnabled(false);
        UserInfo.read();
        if (!UserInfo.mAuth.equals("2")) {
            etIdCard.setEnabled(false);
        }

        String[] bank = getIntent().getExtras().getStringArray("Bank");
        // Menu entries use their array index as their id, so banks {"A","B"} become id "0" named
        // "A" and id "1" named "B".
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (int i = 0, length = bank.length; i < length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", String.valueOf(i));
            map.put("name", bank[i]);
            list.add(map);
        }

        mSelectBankMenu = new SelectMenu(AddBankCardActivity.this, list, "选择银行", false) {
            @Override
            public void onSelect(String id, String name) {
                mBankId = id;
                mBankName = name;
                textvBankName.setText(mBankName);
                initSubmit();
            }
        };

        // Restored values overwrite the defaults. The labels are refreshed only when a bank name
        // exists and the province differs from "全国".
        if (mSavedInstanceState != null) {
            mBankId = mSavedInstanceState.getString("mBankId");
            mBankName = mSavedInstanceState.getString("mBankName");
            mProvince = mSavedInstanceState.getString("mProvince");
            mCity = mSavedInstanceState.getString("mCity");
            mDistrict = mSavedInstanceState.getString("mDistrict");
            if (mBankName.length() > 0) {
                textvBankName.setText(mBankName);
            }
            if (!mProvince.equals("全国")) {
                textvBankCity.setText(mCity.equals("全省") ? mProvince : mProvince.concat(" - ").concat(mCity));
            }
        }

        // Runs after prefill and restore so the button starts in the state matching the current
        // inputs.
        initSubmit();
    }

    /**
     * Submit becomes fully opaque and clickable only when the name and ID are non-empty, the card
     * number has at least 16 characters, a province other than "全国" is picked and a bank is
     * chosen. A 15-character card number, for example, keeps the button at half opacity with a
     * TouchListenerUtil attached.
     */
    private void initSubmit() {
        if (etName.getText().length() > 0 && etIdCard.getText().length() > 0 && etBankCard.getText().length() >= 16 && !mProvince.equals("全国") && mBankName.length() > 0) {
            textvSubmit.animate().alpha(1).setDuration(0).start();
            textvSubmit.setOnClickListener(this);
            textvSubmit.setOnTouchListener(null);
        } else {
            textvSubmit.animate().alpha(0.5F).setDuration(0).start();
            textvSubmit.setOnTouchListener(new TouchListenerUtil());
        }
    }

    /**
     * The locking loader is shown before the request, and both callbacks hide it.
     */
    private void saveBankCardTask() {
        mLoading.showLock();

        HttpTask task = new HttpTask(AddBankCardActivity.this) {
            @Override
            public void onSucceed(Object result) {
                mLoading.hide();

                try {
                    JSONObject response = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("保存银行卡信息：".concat(response.toString()));

                    // The code is compared as trimmed text, so a numeric 200 and a string "200"
                    // both pass.
                    if (response.get("code").toString().trim().equals("200")) {
                        // Each element of "result" becomes a map with id, bankCard and bankName,
                        // the same keys BankCardActivity reads when it lists cards.
                        ArrayList<HashMap<String, String>> bankList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", response.getJSONArray("result").getJSONObject(i).getString("mb_id"));
                            map.put("bankCard", response.getJSONArray("result").getJSONObject(i).getString("mb_bankcard"));
                            map.put("bankName", response.getJSONArray("result").getJSONObject(i).getString("mb_bankname"));
                            bankList.add(map);
                        }

                        // Result code 200 is what BankCardActivity checks before it takes the
                        // returned BankList.
                        AddBankCardActivity.this.setResult(200, new Intent().putExtra("BankList", bankList));
                        AddBankCardActivity.this.finish();
                    } else {
                        Toast.show(App.getContext(), response.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int request) {
                mLoading.hide();
                AddBankCardActivity.this.onError(request);
            }
        };

        JSONObject conent = new JSONObject();
        try {
            // Keys are sent exactly as spelled here. "name" carries the bank name, not the
            // holder's name, and the holder's name is not part of the body.
            conent.put("idcard", etIdCard.getText().toString());
            conent.put("bandcard", etBankCard.getText().toString());
            conent.put("name", mBankName);
            conent.put("province", mProvince);
            // When no city was picked ("全省"), the province is sent as the city.
            if (mCity.equals("全省")) {
                conent.put("city", mProvince);
            } else {
                conent.put("city", mCity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.toString(API.SaveBankcardInfo, App.parameterInfo(conent), null, "POST", "UTF-8", 0);
    }

}
