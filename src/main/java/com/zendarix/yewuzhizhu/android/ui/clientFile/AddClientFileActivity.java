/*
 * An Android screen collects a new client's company and contact details, lets the user pick sex,
 * intent category and communication state from pop-up menus, and posts the record to the server.
 * initView binds the fields and click targets, and initData restores picks saved by
 * onSaveInstanceState and builds the three menus inside a TimerTask callback. The submit view
 * responds only while the name field has text. addTask turns every field and chosen id into one
 * JSON object, sends it through HttpTask, and closes the screen when the server answers with code
 * 200. The menus stay null until that callback runs, so every use checks for null first.
 */
package com.zendarix.yewuzhizhu.android.ui.clientFile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectSexMenu;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import root.task.HttpTask;
import root.task.TimerTask;

import util.StringUtil;

public class AddClientFileActivity extends BaseActivity {

    private View vBack, vSubmit;

    private EditText et_company_name, et_industry, et_product, et_address, et_url, et_company_explain;

    private EditText et_name, et_phone, et_mail;

    private TextView textv_sex, textv_type, textv_state;

    private LinearLayout ll_sex;

    private SelectSexMenu mSelectSexMenu;

    private RelativeLayout rl_type, rl_state;

    private SelectMenu mSelectTypeMenu, mSelectStateMenu;

    /**
     * Picks kept across recreation: empty mSex and mTypeId mean nothing chosen, while the state
     * defaults to id "1", whose name matches the first state entry, so a state is always sent even
     * if the user never opens that menu.
     */
    private String mSex = "", mTypeId = "", mTypeName = "", mStateId = "1", mStateName = "初步沟通";

    @Override
    public String getBaseAction() {
        return AddClientFileActivity.class.getSimpleName();
    }

    @Override
    public void onBackPressed() {
        // Back closes whichever menu is showing, checked in the order type, state, sex, and leaves
        // the screen only when none is open; the null checks cover the time before the menus are
        // built.
        if (null != mSelectTypeMenu && mSelectTypeMenu.isShow()) {
            mSelectTypeMenu.hide();
        } else if (null != mSelectStateMenu && mSelectStateMenu.isShow()) {
            mSelectStateMenu.hide();
        } else if (null != mSelectSexMenu && mSelectSexMenu.isShow()) {
            mSelectSexMenu.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String activityBroadcoastAction) {
        setContentView(R.layout.activity_add_client_file);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the five picked values under the keys initData reads back; EditText contents are
        // not written here.
        outState.putString("mSex", mSex);
        outState.putString("mTypeName", mTypeName);
        outState.putString("mTypeId", mTypeId);
        outState.putString("mStateName", mStateName);
        outState.putString("mStateId", mStateId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy(String activityBroadcoastAction) {

    }

    @Override
    public void onClick(View v, String v_action) {
        // Every click first closes all menus, so tapping another row while one menu is open swaps
        // to the new menu instead of stacking them.
        if (null != mSelectTypeMenu) mSelectTypeMenu.hide();
        if (null != mSelectStateMenu) mSelectStateMenu.hide();
        if (null != mSelectSexMenu) mSelectSexMenu.hide();
        // vSubmit can only reach this branch while its listener is attached, which happens only
        // when et_name holds text.
        if (v == vBack) finish();
        else if (v == vSubmit) addTask();
        else if (null != mSelectTypeMenu && v == rl_type) {
            // Hides the soft keyboard before a menu appears, then passes the current choice to the
            // menu.
            hideKeyBoard();
            mSelectTypeMenu.show(mTypeId, mTypeName);
        } else if (null != mSelectStateMenu && v == rl_state) {
            hideKeyBoard();
            mSelectStateMenu.show(mStateId, mStateName);
        } else if (null != mSelectSexMenu && v == ll_sex) {
            hideKeyBoard();
            mSelectSexMenu.show();
        }
    }

    @Override
    public void initView() {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        vSubmit = getTopSubmitView("创建");
        vSubmit.setVisibility(View.VISIBLE);
        et_company_name = (EditText) findViewById(R.id.et_company_name);
        et_industry = (EditText) findViewById(R.id.et_industry);
        et_product = (EditText) findViewById(R.id.et_product);
        et_address = (EditText) findViewById(R.id.et_address);
        et_url = (EditText) findViewById(R.id.et_url);
        et_company_explain = (EditText) findViewById(R.id.et_company_explain);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_mail = (EditText) findViewById(R.id.et_mail);
        setTextWatcher(et_company_name, true, 50, true);
        setTextWatcher(et_industry, true, 50, true);
        setTextWatcher(et_product, true, 50, true);
        setTextWatcher(et_url, true, 50, true);
        setTextWatcher(et_company_explain, true, 1000, true);
        // The name field gates submission: any text makes the submit view fully opaque and
        // clickable, and clearing it drops the view to half opacity and removes the listener so
        // taps do nothing. For example, typing "A" enables it and deleting that letter disables it
        // again.
        setTextWatcher(et_name, true, 10, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_name.getText().toString().length() > 0) {
                    vSubmit.animate().alpha(1f).setDuration(0).start();
                    vSubmit.setOnClickListener(AddClientFileActivity.this);
                } else {
                    vSubmit.animate().alpha(0.5f).setDuration(0).start();
                    vSubmit.setOnClickListener(null);
                }
            }
        });
        setTextWatcher(et_phone, true, 20, true);
        setTextWatcher(et_mail, true, 50, true);
        textv_sex = (TextView) findViewById(R.id.textv_sex);
        textv_type = (TextView) findViewById(R.id.textv_type);
        textv_state = (TextView) findViewById(R.id.textv_state);
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
        ll_sex.setOnClickListener(this);
        rl_type = (RelativeLayout) findViewById(R.id.rl_type);
        rl_type.setOnClickListener(this);
        rl_state = (RelativeLayout) findViewById(R.id.rl_state);
        rl_state.setOnClickListener(this);
        mLoading = new Loading(this);
        setTopTitle("新建客户");
        clickHideKeyBoard();
    }

    @Override
    public void initData() {
        // Restores the values written in onSaveInstanceState and shows only the non-empty ones, so
        // empty picks keep the layout's own labels.
        if (null != mSavedInstanceState) {
            mSex = mSavedInstanceState.getString("mSex");
            if (mSex.length() != 0) {
                textv_sex.setText(mSex);
            }
            mTypeId = mSavedInstanceState.getString("mTypeId");
            mTypeName = mSavedInstanceState.getString("mTypeName");
            if (mTypeName.length() != 0) {
                textv_type.setText(mTypeName);
            }
            mStateId = mSavedInstanceState.getString("mStateId");
            mStateName = mSavedInstanceState.getString("mStateName");
            if (mStateName.length() != 0) {
                textv_state.setText(mStateName);
            }
        }
        // Applies the same rule as the name watcher once at start, so the submit view matches
        // whatever the name field already holds.
        if (et_name.getText().toString().length() > 0) {
            vSubmit.animate().alpha(1f).setDuration(0).start();
            vSubmit.setOnClickListener(this);
        } else {
            vSubmit.animate().alpha(0.5f).setDuration(0).start();
            vSubmit.setOnClickListener(null);
        }
        // The menus are created in this callback rather than directly, so until it runs, clicks on
        // the rows and the back key skip them.
        new TimerTask(new TimerTask.OnTimerTaskListener() {
            @Override
            public void onTime() {
                mSelectSexMenu = new SelectSexMenu(AddClientFileActivity.this) {
                    @Override
                    public void onSelect(String Sex) {
                        // Sex is stored as the displayed label itself, and addTask maps it to an
                        // id later.
                        mSex = Sex;
                        textv_sex.setText(Sex);
                    }
                };
                // Intent options: the "id" values "1" to "4" are what is sent as "intent", and the
                // "name" is what the user sees.
                ArrayList<HashMap<String, String>> AList = new ArrayList<>();
                HashMap<String, String> Amap = new HashMap<>();
                Amap.put("id", "1");
                Amap.put("name", "A:即将签单");
                AList.add(Amap);
                Amap = new HashMap<>();
                Amap.put("id", "2");
                Amap.put("name", "B:有意向");
                AList.add(Amap);
                Amap = new HashMap<>();
                Amap.put("id", "3");
                Amap.put("name", "C:有潜力");
                AList.add(Amap);
                Amap = new HashMap<>();
                Amap.put("id", "4");
                Amap.put("name", "D:暂不需要");
                AList.add(Amap);
                mSelectTypeMenu = new SelectMenu(AddClientFileActivity.this, AList, "选择意向分类", false) {
                    @Override
                    public void onSelect(String id, String TypeName) {
                        // The id goes to the server, while the name is shown and saved for
                        // recreation.
                        mTypeId = id;
                        mTypeName = TypeName;
                        textv_type.setText(mTypeName);
                    }

                    @Override
                    public void onHide() {
                    }
                };
                // State options "1" to "7"; entry "1" matches the default mStateId and mStateName,
                // so the pre-filled label agrees with the list.
                ArrayList<HashMap<String, String>> BList = new ArrayList<>();
                HashMap<String, String> Bmap = new HashMap<>();
                Bmap.put("id", "1");
                Bmap.put("name", "初步沟通");
                BList.add(Bmap);
                Bmap = new HashMap<>();
                Bmap.put("id", "2");
                Bmap.put("name", "确定意向");
                BList.add(Bmap);
                Bmap = new HashMap<>();
                Bmap.put("id", "3");
                Bmap.put("name", "签订合同");
                BList.add(Bmap);
                Bmap = new HashMap<>();
                Bmap.put("id", "4");
                Bmap.put("name", "正式报价");
                BList.add(Bmap);
                Bmap = new HashMap<>();
                Bmap.put("id", "5");
                Bmap.put("name", "业务成交");
                BList.add(Bmap);
                Bmap = new HashMap<>();
                Bmap.put("id", "6");
                Bmap.put("name", "停滞客户");
                BList.add(Bmap);
                Bmap = new HashMap<>();
                Bmap.put("id", "7");
                Bmap.put("name", "流失客户");
                BList.add(Bmap);
                mSelectStateMenu = new SelectMenu(AddClientFileActivity.this, BList, "选择沟通状态", false) {
                    @Override
                    public void onSelect(String id, String StateName) {
                        mStateId = id;
                        mStateName = StateName;
                        textv_state.setText(mStateName);
                    }

                    @Override
                    public void onHide() {
                    }
                };
            }
        }).start(300, 1);
    }

    private void addTask() {
        // Shows a locking loading view before the request is built; both HttpTask callbacks hide
        // it again.
        mLoading.showLock();
        JSONObject info = new JSONObject();
        try {
            info.put("cname", et_company_name.getText().toString());
            info.put("uname", et_name.getText().toString());
            // Maps the sex label to an id: no pick stays "", "男" gives "1", and any other label
            // gives "2". Picking the second option of the sex menu therefore sends "2".
            String sexId = "";
            if (!mSex.equals("")) {
                sexId = mSex.equals("男") ? "1" : "2";
            }
            info.put("sex", sexId);
            info.put("phone", et_phone.getText().toString());
            info.put("email", et_mail.getText().toString());
            info.put("range", et_industry.getText().toString());
            info.put("zycp", et_product.getText().toString());
            info.put("addr", et_address.getText().toString());
            info.put("wzhi", et_url.getText().toString());
            info.put("intro", et_company_explain.getText().toString());
            // mTypeId is still "" if no intent was picked, while state always carries at least
            // "1".
            info.put("intent", mTypeId);
            info.put("state", mStateId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends info, wrapped by App.parameterInfo, to API.AddInfo as a UTF-8 POST; the listener
        // below handles the reply.
        new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object s_info) {
                mLoading.hide();
                try {
                    // The reply is passed through StringUtil.unicode2string before parsing, and
                    // "code" is compared as trimmed text with "200". Any other code shows the
                    // server's "msg" in a toast and keeps the form open for another try, and a
                    // parse failure is only printed, leaving the screen as it is.
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) s_info));
                    App.log("添加客户：" + json.toString());
                    if (!json.get("code").toString().trim().equals("200")) {
                        Toast.show(App.getContext(), json.get("msg").toString());
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int e_code) {
                // On a network failure the loading view is hidden and the error code is handed to
                // the activity's own onError handling.
                mLoading.hide();
                AddClientFileActivity.this.onError(e_code);
            }
        }).toString(API.AddInfo, App.parameterInfo(info), "POST", "UTF-8");
    }

}
