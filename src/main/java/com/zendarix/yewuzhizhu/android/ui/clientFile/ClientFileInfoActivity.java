/*
 * An Android screen for creating a new client record or editing an existing one, depending on
 * whether the launching intent carries an "Id" extra. initView wires the form fields and sets the
 * mode. initData either restores the picker selections from saved state or, in edit mode, loads
 * the record through getTask. addTask posts the form to the add or save endpoint and finishes with
 * RESULT_OK when the server answers code 200. The isExit flag marks unsaved changes; when it is
 * set, leaving the screen goes through a confirmation dialog instead of closing at once.
 */
package com.zendarix.yewuzhizhu.android.ui.clientFile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.ClientFileInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectSexMenu;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import root.task.HttpTask;
import root.task.TimerTask;

import util.StringUtil;

public class ClientFileInfoActivity extends BaseActivity {

    @Override
    public String getBaseAction() {
        return "ClientFileInfoActivity";
    }

    /**
     * Back first closes whichever picker menu is open, one per press, checking type, then state,
     * then sex. Only when none is showing does it leave the screen, asking for confirmation if the
     * form has unsaved edits. The menus are created later in a TimerTask callback, so each check
     * also guards against null.
     */
    @Override
    public void onBackPressed() {
        if (mSelectTypeMenu != null && mSelectTypeMenu.isShow()) {
            mSelectTypeMenu.hide();
        } else if (mSelectStateMenu != null && mSelectStateMenu.isShow()) {
            mSelectStateMenu.hide();
        } else if (mSelectSexMenu != null && mSelectSexMenu.isShow()) {
            mSelectSexMenu.hide();
        } else {
            if (isExit) {
                initExit();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Only inflates the layout; initView looks up its views and attaches the listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, String base) {
        setContentView(R.layout.activity_client_file_info);
    }

    @Override
    public void onDestroy(String base) {

    }

    /**
     * Only the picker selections are stored here. The EditText fields keep their own text through
     * the framework's view state, and mId and isEdit are read again from the intent in initView.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mSex", mSex);
        outState.putString("mTypeName", mTypeName);
        outState.putString("mTypeId", mTypeId);
        outState.putString("mStateName", mStateName);
        outState.putString("mStateId", mStateId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Stays empty for a new client. It is still sent as "id" by addTask.
     */
    private String mId = "";
    private String mSex = "";
    private String mTypeId = "", mTypeName = "";
    /**
     * A new client starts with state id "1" and its matching display name, so addTask always has a
     * state to send even if the user never opens the state menu.
     */
    private String mStateId = "1", mStateName = "初步沟通";
    private EditText et_company_name, et_industry, et_product, et_address, et_url, et_company_explain, et_name, et_phone, et_mail;
    private TextView textv_sex, textv_type, textv_state;
    private View vBack, vSubmit;
    private LinearLayout ll_sex, ll_business_record;
    private RelativeLayout rl_type, rl_state;
    private ImageView imgv_phone;
    private SelectSexMenu mSelectSexMenu;
    private SelectMenu mSelectTypeMenu, mSelectStateMenu;
    /**
     * Set in initView when the intent has an "Id" extra. It selects the title, the submit label,
     * the endpoint and the exit dialog text.
     */
    private boolean isEdit = false;
    /**
     * Dirty flag: set by any watched field edit or menu pick, and cleared after a successful
     * getTask fills the form.
     */
    private boolean isExit = false;

    /**
     * Every open menu is hidden first, so tapping any view also dismisses a picker left open.
     */
    @Override
    public void onClick(View view, String base) {
        if (mSelectTypeMenu != null) {
            mSelectTypeMenu.hide();
        }
        if (mSelectStateMenu != null) {
            mSelectStateMenu.hide();
        }
        if (mSelectSexMenu != null) {
            mSelectSexMenu.hide();
        }
        if (view == vBack) {
            if (isExit) {
                initExit();
            } else {
                finish();
            }
        } else if (view == vSubmit) {
            addTask();
        } else if (mSelectTypeMenu != null && view == rl_type) {
            hideKeyBoard();
            mSelectTypeMenu.show(mTypeId, mTypeName);
        } else if (mSelectStateMenu != null && view == rl_state) {
            hideKeyBoard();
            mSelectStateMenu.show(mStateId, mStateName);
        } else if (mSelectSexMenu != null && view == ll_sex) {
            hideKeyBoard();
            mSelectSexMenu.show();
        } else if (view == imgv_phone) {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call. The icon is shown only while et_phone is non-empty.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + et_phone.getText().toString())));
        } else if (view == ll_business_record) {
            // Reachable only in edit mode, since the row is hidden for new clients who have no Id
            // yet.
            startActivity(new Intent(App.getContext(), ClientFileInfoBusinessRecordActivity.class).putExtra("Id", mId));
        }
    }

    @Override
    public void initView() {
        // The presence of an Id extra is the sole signal for edit mode; its value becomes mId for
        // the load and save requests.
        if (getIntent().hasExtra("Id")) {
            isEdit = true;
            mId = getIntent().getExtras().getString("Id");
        }
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        imgv_phone = (ImageView) findViewById(R.id.imgv_phone);
        imgv_phone.setOnClickListener(this);
        // Starts hidden; the et_phone watcher shows it once the phone field has text.
        imgv_phone.setVisibility(View.GONE);
        if (isEdit) {
            setTopTitle("客户信息");
            vSubmit = getTopSubmitView("保存");
        } else {
            setTopTitle("新建客户");
            vSubmit = getTopSubmitView("创建");
        }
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
        // Each watcher below sets isExit, so any typed change makes back and the top back view ask
        // for confirmation.
        setTextWatcher(et_company_name, false, 50, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isExit = true;
            }
        });
        setTextWatcher(et_industry, false, 50, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isExit = true;
            }
        });
        setTextWatcher(et_product, false, 50, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isExit = true;
            }
        });
        setTextWatcher(et_url, false, 50, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isExit = true;
            }
        });
        setTextWatcher(et_company_explain, false, 1000, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isExit = true;
            }
        });
        // The name field is what gates submission. While it is empty the submit view is drawn at
        // half opacity and has no click listener. Typing "A" gives length 1, restoring full
        // opacity and the listener; deleting it removes them again.
        setTextWatcher(et_name, true, 10, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_name.getText().toString().length() > 0) {
                    vSubmit.animate().alpha(1).setDuration(0).start();
                    vSubmit.setOnClickListener(ClientFileInfoActivity.this);
                } else {
                    vSubmit.animate().alpha(0.5f).setDuration(0).start();
                    vSubmit.setOnClickListener(null);
                }
                isExit = true;
            }
        });
        // Besides marking the form dirty, this keeps the dial icon's visibility in step with
        // whether a phone number is present.
        setTextWatcher(et_phone, true, 20, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_phone.getText().length() > 0) {
                    imgv_phone.setVisibility(View.VISIBLE);
                } else {
                    imgv_phone.setVisibility(View.GONE);
                }
                isExit = true;
            }
        });
        setTextWatcher(et_mail, false, 50, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isExit = true;
            }
        });
        textv_sex = (TextView) findViewById(R.id.textv_sex);
        textv_type = (TextView) findViewById(R.id.textv_type);
        textv_state = (TextView) findViewById(R.id.textv_state);
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
        ll_sex.setOnClickListener(this);
        ll_business_record = (LinearLayout) findViewById(R.id.ll_business_record);
        ll_business_record.setOnClickListener(this);
        // New clients have no Id to look up business records by, so the entry is hidden.
        if (!isEdit) {
            ll_business_record.setVisibility(View.GONE);
        }
        rl_type = (RelativeLayout) findViewById(R.id.rl_type);
        rl_type.setOnClickListener(this);
        rl_state = (RelativeLayout) findViewById(R.id.rl_state);
        rl_state.setOnClickListener(this);
        // Whenever the Loading view calls onLoad, the record is fetched again through getTask.
        mLoading = new Loading(this) {
            @Override
            public void onLoad() {
                getTask();
            }
        };
        mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
        clickHideKeyBoard();
    }

    @Override
    public void initData() {
        // After a recreation, only the picker values are restored and no fetch is made, because
        // the text fields come back through view state. The null and length checks keep the
        // layout's default label when nothing was chosen.
        if (mSavedInstanceState != null) {
            mSex = mSavedInstanceState.getString("mSex");
            if (mSex != null && mSex.length() > 0) {
                textv_sex.setText(mSex);
            }
            mTypeId = mSavedInstanceState.getString("mTypeId");
            mTypeName = mSavedInstanceState.getString("mTypeName");
            if (mTypeName != null && mTypeName.length() != 0) {
                textv_type.setText(mTypeName);
            }
            mStateId = mSavedInstanceState.getString("mStateId");
            mStateName = mSavedInstanceState.getString("mStateName");
            if (mStateName != null && mStateName.length() != 0) {
                textv_state.setText(mStateName);
            }
        } else {
            // A new client has nothing to load, so only edit mode fetches.
            if (isEdit) {
                getTask();
            }
        }
        // The name watcher fires only on changes, so the submit view's initial enabled or dimmed
        // state is set here from the current name text.
        if (et_name.getText().toString().length() > 0) {
            vSubmit.animate().alpha(1).setDuration(0).start();
            vSubmit.setOnClickListener(this);
        } else {
            vSubmit.animate().alpha(0.5f).setDuration(0).start();
            vSubmit.setOnClickListener(null);
        }
        // The three picker menus are built inside this callback, which is why every use of them
        // elsewhere checks for null.
        new TimerTask(new TimerTask.OnTimerTaskListener() {
            @Override
            public void onTime() {
                mSelectSexMenu = new SelectSexMenu(ClientFileInfoActivity.this) {
                    @Override
                    public void onSelect(String sex) {
                        mSex = sex;
                        textv_sex.setText(mSex);
                        isExit = true;
                    }
                };
                // The state and type lists are read before the menus are built, since the menus
                // are given ClientFileInfo.mType and ClientFileInfo.mState.
                ClientFileInfo.readState();
                ClientFileInfo.readType();
                mSelectTypeMenu = new SelectMenu(ClientFileInfoActivity.this, ClientFileInfo.mType, "选择意向分类", false) {
                    @Override
                    public void onSelect(String id, String name) {
                        mTypeId = id;
                        mTypeName = name;
                        textv_type.setText(mTypeName);
                        isExit = true;
                    }

                    @Override
                    public void onHide() {

                    }
                };
                mSelectStateMenu = new SelectMenu(ClientFileInfoActivity.this, ClientFileInfo.mState, "选择沟通状态", false) {
                    @Override
                    public void onSelect(String id, String name) {
                        mStateId = id;
                        mStateName = name;
                        textv_state.setText(mStateName);
                        isExit = true;
                    }

                    @Override
                    public void onHide() {

                    }
                };
            }
        }).start(300, 1);
    }

    /**
     * Builds the request from every form field plus the picker ids, then sends it only once
     * OnLineTask reports the device is online.
     */
    private void addTask() {
        JSONObject info = new JSONObject();
        try {
            info.put("id", mId);
            info.put("cname", et_company_name.getText().toString());
            info.put("uname", et_name.getText().toString());
            // Sex is encoded for the server: an empty selection stays "", "男" maps to "1", and any
            // other value maps to "2". For example, picking "女" sends "2".
            info.put("sex", mSex.equals("") ? "" : mSex.equals("男") ? "1" : "2");
            info.put("phone", et_phone.getText().toString());
            info.put("email", et_mail.getText().toString());
            info.put("range", et_industry.getText().toString());
            info.put("zycp", et_product.getText().toString());
            info.put("addr", et_address.getText().toString());
            info.put("wzhi", et_url.getText().toString());
            info.put("intro", et_company_explain.getText().toString());
            // The type id stays "" if the user never picked a type and none was loaded.
            info.put("intent", mTypeId);
            info.put("state", mStateId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On code 200 the screen finishes with RESULT_OK. Edit mode also returns id, name,
        // stateName and companyName so the caller can refresh its copy. Any other code shows the
        // server's "msg" as a toast, and the form stays open.
        final HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object object) {
                mLoading.hide();
                try {
                    // The raw response is passed through unicode2string before JSON parsing; a
                    // parse failure is only printed and leaves the loader hidden.
                    JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("添加客户：" + jsonObject.toString());
                    if (jsonObject.get("code").toString().trim().equals("200")) {
                        if (isEdit) {
                            Intent intent = new Intent();
                            intent.putExtra("id", mId);
                            intent.putExtra("name", et_name.getText().toString());
                            intent.putExtra("stateName", mStateName);
                            intent.putExtra("companyName", et_company_name.getText().toString());
                            setResult(RESULT_OK, intent);
                        } else {
                            setResult(RESULT_OK);
                        }
                        finish();
                    } else {
                        Toast.show(App.getContext(), jsonObject.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int http_code) {
                mLoading.hide();
                ClientFileInfoActivity.this.onError(http_code);
            }
        });
        // The locking loader appears before the network check. Each outcome hides it: success or
        // HTTP error in the HttpTask listener, and offline or error here.
        new OnLineTask() {
            @Override
            public void onStart() {
                mLoading.showLock();
            }

            @Override
            public void onLine() {
                // The same payload goes to SaveCusInfo when editing and to AddInfo when creating.
                if (isEdit) {
                    task.toString(API.SaveCusInfo, App.parameterInfo(info), "POST", "UTF-8");
                } else {
                    task.toString(API.AddInfo, App.parameterInfo(info), "POST", "UTF-8");
                }
            }

            @Override
            public void onOffline() {
                mLoading.hide();
            }

            @Override
            public void onError() {
                mLoading.hide();
            }
        }.start(this);
    }

    /**
     * Submit is hidden for the whole load, so a half-filled form cannot be saved over the record.
     * It becomes visible again only after a successful fill.
     */
    private void getTask() {
        mLoading.showLoad();
        vSubmit.setVisibility(View.GONE);
        JSONObject info = new JSONObject();
        try {
            info.put("id", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object object) {
                mLoading.hide();
                try {
                    JSONObject objectJO = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("客户信息：" + objectJO.toString());
                    if (objectJO.get("code").toString().trim().equals("200")) {
                        // getString throws on any missing key, which lands in the catch block and
                        // shows the error view instead of a partly filled form.
                        JSONObject resultJO = objectJO.getJSONObject("result");
                        mSex = resultJO.getString("c_sex");
                        mTypeId = resultJO.getString("c_intentid");
                        mTypeName = resultJO.getString("c_intent");
                        mStateId = resultJO.getString("c_stateid");
                        mStateName = resultJO.getString("c_state");
                        et_company_name.setText(resultJO.getString("c_comname"));
                        // Moves the cursor to the end of the loaded company name.
                        et_company_name.setSelection(et_company_name.getText().toString().length());
                        et_industry.setText(resultJO.getString("c_hyrange"));
                        et_product.setText(resultJO.getString("c_product"));
                        et_address.setText(resultJO.getString("c_address"));
                        et_url.setText(resultJO.getString("c_url"));
                        et_company_explain.setText(resultJO.getString("c_introduce"));
                        // Setting the name also fires its watcher, which enables the submit view
                        // when the loaded name is non-empty.
                        et_name.setText(resultJO.getString("c_uname"));
                        et_phone.setText(resultJO.getString("c_phone"));
                        et_mail.setText(resultJO.getString("c_email"));
                        if (mSex.length() != 0) {
                            textv_sex.setText(mSex);
                        }
                        if (mTypeName.length() != 0) {
                            textv_type.setText(mTypeName);
                        }
                        if (mStateName.length() != 0) {
                            textv_state.setText(mStateName);
                        }
                        // isExit is cleared after all setText calls because each of them fired a
                        // watcher that set it. Without this, a freshly loaded record would ask for
                        // confirmation on exit.
                        vSubmit.setVisibility(View.VISIBLE);
                        isExit = false;
                    } else {
                        // A reply other than code 200 shows the error view.
                        mLoading.showError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mLoading.showError();
                }
            }

            @Override
            public void onError(int http_code) {
                mLoading.showError();
                ClientFileInfoActivity.this.onError(http_code);
            }
        });
        task.toString(API.GetCusInfo, App.parameterInfo(info), "POST", "UTF-8");
    }

    /**
     * The dialog is created once and reused, with its text chosen by mode. The left button only
     * closes the dialog; the right button finishes the screen, discarding the unsaved edits.
     */
    private void initExit() {
        hideKeyBoard();
        if (mDialog == null) {
            mDialog = new Dialog(this);
        }
        mDialog.setTitle("客户归档");
        if (isEdit) {
            mDialog.setContent("确定要退出编辑客户信息？");
        } else {
            mDialog.setContent("确定要退出新建客户信息？");
        }
        mDialog.setClickTitle("取消", "退出");
        mDialog.setTouchHide(true);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                finish();
                mDialog.hide();
            }
        });
        mDialog.show();
    }
}
