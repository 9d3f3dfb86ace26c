/*
 * Collects a free-text description of a person's or team's abilities and submits it as a bid on
 * the item whose id the screen was opened with. The static start method first runs an AuthTask and
 * launches the screen only when the returned authorization flags allow it. Inside the screen,
 * tapping the contract row toggles agreement, tapping submit posts the id, text and agreement flag
 * once an online check passes, and tapping the contract link fetches a contract URL and opens it
 * in OrderWebActivity. The mode flag isGroup picks the title, hint, notice text and contract type.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.auth.PortraitAuthActivity;
import com.zendarix.yewuzhizhu.android.ui.order.OrderWebActivity;
import com.zendarix.yewuzhizhu.android.util.AuthTask;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import root.task.HttpTask;
import root.view.ImageView;

import util.StringUtil;

/**
 * 【接单】
 * 个人/团队接单申请
 */
public class BusinessApplyActivity extends BaseActivity {

    private View v_back;
    private TextView textv_ht;
    private ImageView imgv_agree;
    /**
     * Starts as "1", so the contract box begins agreed. It is compared as a string and sent as
     * "agree" in both requests.
     */
    private String mAgreeId = "1";// 是否同意合同。1同意，0不同意
    private LinearLayout ll_agree_contract;
    private EditText et;
    private TextView textv_submit;
    private TextView textv_contents;
    private String mId;
    /**
     * Read from the "isGroup" extra. Bundle.getBoolean yields false when the key is absent, which
     * selects personal mode.
     */
    private boolean isGroup = false;

    @Override
    public String getBaseAction() {
        return "BusinessApplyActivity";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle mBundle, String mAction) {
        setContentView(R.layout.activity_business_apply);
        // getExtras() must be non-null here; start supplies both the "id" and "isGroup" extras.
        mId = this.getIntent().getExtras().getString("id");
        isGroup = this.getIntent().getExtras().getBoolean("isGroup");
    }

    @Override
    public void onDestroy(String mAction) {

    }

    @Override
    public void onClick(View v, String mAction) {
        if (v == v_back) {
            finish();
        } else if (v == textv_submit) {
            // Agreement is checked first. With agreement given but an empty text field, the tap
            // does nothing and shows no toast.
            if (mAgreeId.equals("1")) {
                if (et.getText().length() > 0) {
                    submitTask();
                }
            } else {
                Toast.show(App.getContext(), this.getString(R.string.agree_ht));
            }
        } else if (v == ll_agree_contract) {
            // Flips mAgreeId between "1" and "0" and swaps the check image to match.
            if (mAgreeId.equals("1")) {
                mAgreeId = "0";
                imgv_agree.setBackgroundResource(R.drawable.select_nomal);
            } else {
                imgv_agree.setBackgroundResource(R.drawable.select_pressd);
                mAgreeId = "1";
            }
        } else if (v == textv_ht) {
            getPactTask();
        }
    }

    @Override
    public void initView() {
        v_back = getTopBackView();
        v_back.setOnClickListener(this);
        textv_ht = findViewById(R.id.textv_ht);
        textv_ht.setOnClickListener(this);
        imgv_agree = findViewById(R.id.imgv_agree);
        ll_agree_contract = findViewById(R.id.ll_agree_contract);
        ll_agree_contract.setOnClickListener(this);
        et = findViewById(R.id.et);
        // The selector background and full opacity mark submit as usable. An empty field returns
        // to half opacity, matching the initial state set below.
        setTextWatcher(et, false, 50, true, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et.getText().length() > 0) {
                    textv_submit.setBackgroundResource(R.drawable.selector_button_ff8400);
                    textv_submit.animate().alpha(1.0f).setDuration(0).start();
                } else {
                    textv_submit.setBackgroundResource(R.drawable.button_ff8400);
                    textv_submit.animate().alpha(0.5f).setDuration(0).start();
                }
            }
        });
        textv_submit = findViewById(R.id.textv_submit);
        textv_submit.setOnClickListener(this);
        // The field starts empty, so submit starts at half opacity.
        textv_submit.animate().alpha(0.5f).setDuration(0).start();
        textv_contents = findViewById(R.id.textv_contents);
        if (isGroup) {
            setTopTitle("团队能力");
            et.setHint("介绍您的团队力量，介绍得越具体，接单成功率越高。");
            textv_contents.setText("提交订单24小时后不能取消，若没有按时完成业务，将对团队的信誉有影响");
        } else {
            setTopTitle("个人能力");
            et.setHint("介绍您的个人能力，介绍得越具体，接单成功率越高。");
            textv_contents.setText("提交订单24小时后不能取消，若没有按时完成业务，将对您的信誉有影响");
        }
        // Both request methods use this Loading instance.
        mLoading = new Loading(this);
    }

    @Override
    public void initData() {

    }

    /**
     * Type "2" means a team bid, and any other value means a personal bid. The context is cast to
     * BaseActivity, so it must be one. The screen is launched with request code 1.
     */
    public static void start(Context context, String id, String type, Loading loading) {
        BaseActivity activity = (BaseActivity) context;
        new AuthTask() {
            @Override
            public void onStart() {
                loading.showLock();
            }

            @Override
            public void onOffline() {
                loading.hide();
            }

            @Override
            public void onError() {
                loading.hide();
            }

            @Override
            public void onAuth(String auth, String advanced, String group, String groupAdmin) {
                loading.hide();
                // For example, type "2" with groupAdmin "0" shows the business_apply_01 toast
                // instead of opening the screen.
                if (type.equals("2")) {
                    if (groupAdmin.equals("1")) {
                        activity.startActivityForResult(new Intent(App.getContext(), BusinessApplyActivity.class).putExtra("id", id).putExtra("isGroup",true),1);
                    } else {
                        Toast.show(context, context.getResources().getString(R.string.business_apply_01));
                    }
                } else {
                    // When auth is "1" the screen opens, "4" shows the audit toast, and any other
                    // value, such as "0", shows the real-name dialog.
                    if (auth.equals("1")) {
                        activity.startActivityForResult(new Intent(App.getContext(), BusinessApplyActivity.class).putExtra("id", id).putExtra("isGroup",false),1);
                    } else if (auth.equals("4")) {
                        Toast.show(context, context.getResources().getString(R.string.auth_audit));
                    } else {
                        dialogAuth(context);
                    }
                }
            }
        }.start(context);
    }

    private static void dialogAuth(final Context context) {
        // Reuses the host activity's shared mDialog, replacing its title, content, buttons and
        // listener each time.
        final Dialog dialog = ((BaseActivity) context).mDialog;
        dialog.setTitle("实名认证");
        dialog.setContent(context.getString(R.string.portrait_auth_dialog_03));
        dialog.setClickTitle("取消", "认证");
        dialog.setTouchHide(true);
        dialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                dialog.hide();
            }

            @Override
            public void onClickRight() {
                dialog.hide();
                context.startActivity(new Intent(App.getContext(), PortraitAuthActivity.class));
            }
        });
        dialog.show();
    }

    // 请求/接口
    public void submitTask() {
        // The HttpTask is built here but fires only from onLine below. The response is decoded
        // from unicode escapes before parsing. Its code is compared as a trimmed string, so a
        // numeric 200 and a "200" string both match.
        HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object data) {
                mLoading.hide();
                try {
                    JSONObject result = new JSONObject(StringUtil.unicode2string((String) data));
                    App.log("接单：" + result.toString());
                    if (result.get("code").toString().trim().equals("200")) {
                        // The result code 200 tells the caller that started this screen with
                        // request code 1 that the bid was accepted.
                        setResult(200);
                        finish();
                    } else {
                        Toast.show(App.getContext(), result.get("msg").toString());
                    }
                } catch (Exception e) {
                    // A malformed response is only printed, and the loading view was already
                    // hidden above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int status) {
                mLoading.hide();
                BusinessApplyActivity.this.onError(status);
            }
        });
        final JSONObject info = new JSONObject();
        try {
            info.put("id", mId);
            info.put("content", et.getText().toString());
            info.put("agree", mAgreeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OnLineTask() {
            @Override
            public void onStart() {
                // This lock covers the online check.
                mLoading.showLock();
            }

            @Override
            public void onOffline() {
                mLoading.hide();
            }

            @Override
            public void onError() {
                mLoading.hide();
            }

            @Override
            public void onLine() {
                mLoading.hide();
                // Posts the parameters built by App.parameterInfo to API.AddinfoBid with UTF-8
                // encoding.
                task.toString(API.AddinfoBid, App.parameterInfo(info), "POST", "UTF-8");
            }
        }.start(this);
    }

    // 请求/接口
    private void getPactTask() {
        // Unlike submitTask, this shows the lock directly and sends without an online check.
        mLoading.showLock();
        HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object data) {
                mLoading.hide();
                try {
                    JSONObject result = new JSONObject(StringUtil.unicode2string((String) data));// 解码
                    App.log("查看合同：" + result.toString());
                    if (result.get("code").toString().trim().equals("200")) {
                        // The URL is read from result.url and passed to the web screen under the
                        // "Url" extra.
                        String url = result.getJSONObject("result").getString("url");
                        startActivity(new Intent(BusinessApplyActivity.this, OrderWebActivity.class).putExtra("Url", url));
                    } else {
                        // Failure paths call showError rather than hide. This covers a non-200
                        // code, a parse exception, and an HTTP error.
                        mLoading.showError();
                        Toast.show(App.getContext(), result.get("msg").toString());
                    }
                } catch (Exception e) {
                    mLoading.showError();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int status) {
                mLoading.showError();
                BusinessApplyActivity.this.onError(status);
            }
        });
        JSONObject info = new JSONObject();
        try {
            // The numeric type 2 for teams and 1 for individuals parallels the string type "2"
            // that start uses to choose team mode.
            if(isGroup){
                info.put("type", 2);
            }else {
                info.put("type", 1);
            }
            // The item id goes under "infoid" here but under "id" in submitTask.
            info.put("infoid", mId);
            info.put("agree", mAgreeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.toString(API.PubbargainInfos, App.parameterInfo(info), "POST", "utf-8");
    }

}
