/*
 * Recharges the wallet with an amount typed by the user, paid through either Alipay or WeChat. The
 * text watcher parses and bounds the amount and enables the submit button only when it is above
 * zero. payTask posts the amount and pay method to API.Recharge; on a 200 reply it either builds
 * and signs an Alipay order from the returned order_id and runs the Alipay SDK on a worker thread,
 * whose result reaches the main-thread AlipayHandler, or sends the returned WeChat parameters as a
 * PayReq. The WeChat outcome is read in onResume from the static WXPayEntryActivity.Code and then
 * reset.
 */
package com.zendarix.yewuzhizhu.android.ui.wallet;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.AlipayUitl;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.PayResult;
import com.zendarix.yewuzhizhu.android.util.Toast;
import com.zendarix.yewuzhizhu.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import root.task.HttpTask;

import util.StringUtil;
import util.TouchListenerUtil;

/**
 * 钱包支付
 */
public class WalletPayActivity extends BaseActivity {
    private View v_back; //返回键
    private View v_choice_0,v_choice_1; //选择支付
    private LinearLayout ll_mode_0,ll_mode_1; //选择支付方式
    private TextView textv_submit; //支付
    private EditText et;

    /**
     * Message "what" value that marks Alipay results posted to mAlipayHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created with the activity; onCreate gives it the activity reference it finishes on success.
     */
    private AlipayHandler mAlipayHandler = new AlipayHandler();
    private IWXAPI mWXAPI;

    /**
     * Parsed amount, capped at 50000 and set to 0 when the text is empty or unparseable; this is
     * what is sent to the server and to Alipay.
     */
    private double mMoney = 0; // 充值金额
    private String mStrMoney = "0.00"; // 充值金额
    /**
     * 支付模式
     * 0-支付宝 1-微信
     */
    private int mMode = 0;


    @Override
    public String getBaseAction() {
        return "WalletPayActivity";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String base_action) {
        setContentView(R.layout.activity_wallet_pay);
        mAlipayHandler.mWalletPayActivity = WalletPayActivity.this;
        // Registers the app with WeChat under App.APPID before the API object used by payWx is
        // created.
        WXAPIFactory.createWXAPI(WalletPayActivity.this, null).registerApp(App.APPID);
        mWXAPI = WXAPIFactory.createWXAPI(WalletPayActivity.this, App.APPID);
    }

    @Override
    public void onDestroy(String base_action) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // WXPayEntryActivity stores the WeChat result in a static field; 0 closes this screen, -1
        // shows a failure toast and any other value does nothing.
        switch (WXPayEntryActivity.Code){
            case 0:
                //微信支付成功
                finish();
                break;
            case -1:
                //微信支付失败
                Toast.show(App.getContext(),"支付失败");
                break;
        }
        // Reset afterwards so the same result is not handled again on the next resume.
        WXPayEntryActivity.Code = -3;
    }

    @Override
    public void onClick(View v, String base_action) {
        if (v == v_back) { finish(); }
        else if (v == textv_submit) { payTask();
        }else if(v == ll_mode_0) { initMode(0);
        }else if(v == ll_mode_1) { initMode(1);
        }
    }

    @Override
    public void initView() {
        v_back = getTopBackView();
        v_back.setOnClickListener(this);
        v_choice_0 = findViewById(R.id.imgv_choice_0);
        v_choice_1 = findViewById(R.id.imgv_choice_1);
        ll_mode_0 = (LinearLayout)findViewById(R.id.ll_mode_0);
        ll_mode_1 = (LinearLayout)findViewById(R.id.ll_mode_1);
        ll_mode_0.setOnClickListener(this);
        ll_mode_1.setOnClickListener(this);
        textv_submit = (TextView) findViewById(R.id.textv_submit);
        // Starts half-transparent because the amount is 0 until the user types one.
        textv_submit.animate().alpha(0.5F).setDuration(0L).start();
        et = (EditText) findViewById(R.id.et);
        setTextWatcher(et, false, 8, false,
                new OnTextChangedListener() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String str = s.toString();
                        int len = str.length();
                        if(!str.equals("")) {
                            try {
                            // A dot fourth from the end means a third decimal was typed, so the
                            // last character is dropped, e.g. "12.345" becomes "12.34". setText
                            // runs this listener again, and on "12.34" the check fails and the
                            // value is parsed normally.
                            if (len>3&&str.charAt(len - 4) == '.' ) {
                                mStrMoney = str.substring(0, len - 1);
                                et.setText(mStrMoney);
                                et.setSelection(start);
                                mMoney = Double.valueOf(mStrMoney);
                            } else {
                                mMoney = Double.valueOf(str);
                            }
                            } catch (NumberFormatException e) {
                                mMoney = 0;
                            }
                        }else{
                            mMoney=0;
                            mStrMoney="0.00";
                        }
                        // Amounts above 50000 are replaced by 50000 in both value and field; the
                        // re-triggered callback then sees exactly 50000 and leaves it.
                        if(mMoney>50000){
                            mMoney=50000;
                            mStrMoney="50000";
                            et.setText(mStrMoney);
                            et.setSelection(mStrMoney.length());
                        }
                        // Submit gets the click listener once the amount is positive; at zero it
                        // fades back and gets TouchListenerUtil as its touch listener.
                        if (mMoney > 0D) {
                            textv_submit.animate().alpha(1f);
                            textv_submit.setOnClickListener(WalletPayActivity.this);
                            textv_submit.setOnTouchListener(null);
                        } else {
                            textv_submit.animate().alpha(0.5F).setDuration(0L).start();
                            textv_submit.setOnTouchListener(new TouchListenerUtil());
                        }
                    }});
        clickHideKeyBoard();
        mLoading = new Loading(this);
    }

    @Override
    public void initData() {
        setTopTitle("选择支付方式");
        // Alipay is preselected.
        initMode(0);
    }

    /**
     * 切换
     * @param i 0-支付宝 1.微信
     */
    private void initMode(int i) {
        // Both markers are cleared first so only the chosen mode is highlighted.
        v_choice_0.setBackgroundColor(Color.TRANSPARENT);
        v_choice_1.setBackgroundColor(Color.TRANSPARENT);
        mMode = i;
        switch (i) {
            case 0:
                v_choice_0.setBackgroundResource(R.drawable.choice_press);
                break;
            case 1:
                v_choice_1.setBackgroundResource(R.drawable.choice_press);
                break;
        }
    }

    /**
     * 联网支付请求获取订单
     */
    private void payTask() {
        // Both callbacks hide the locking loading view shown by OnLineTask.onStart before handling
        // the reply.
        final HttpTask task = new HttpTask(WalletPayActivity.this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object result) {
                mLoading.hide();
                try {
                    JSONObject responseObject = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("支付信息：" + responseObject.toString());
                    // 提交订单成功返回
                    if (responseObject.get("code").toString().trim().equals("200")) {
                        // mMode is read when the reply arrives, so the pay path follows the mode
                        // selected at that moment.
                        switch (mMode){
                            case 0:
                                // The order total is String.valueOf(mMoney), e.g. 12.5 gives
                                // "12.5", with the server's order_id as the trade number.
                                payAlipay (AlipayUitl.getOrderInfo("钱包充值", "钱包充值",
                                        String.valueOf(mMoney), responseObject.getJSONObject("result").getString("order_id"),"1"));
                                break;
                            case 1:
                                // For WeChat every request field comes from the server's "param"
                                // object and is passed through unchanged.
                                JSONObject json = responseObject.getJSONObject("result").getJSONObject("param");
                                payWx(json.getString("appid"), json.getString("partnerid"), json.getString("prepayid"), json.getString("noncestr"), json.getString("timestamp"), json.getString("package"), json.getString("sign"));
                                break;
                        }

                    } else {
                        // Non-200 replies show the server's "msg" text.
                        Toast.show(App.getContext(), responseObject.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.show(App.getContext(), "支付失败");
                }
            }
            @Override
            public void onError( int status_code) {
                mLoading.hide();
                WalletPayActivity.this.onError(status_code);
            }
        });

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("money",mMoney);
            switch (mMode){
                case 0:
                    // Pay mode 0 (Alipay) is sent as payway 2 and mode 1 (WeChat) as payway 3.
                    jsonObject.put("payway",2);
                    break;
                case 1:
                    jsonObject.put("payway",3);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is sent only from onLine; onStart shows a locking loading view, and the
        // offline and error paths just hide it.
        new OnLineTask() {
            public void onLine() { task.toString(API.Recharge, App.parameterInfo(jsonObject), null, "POST", "UTF-8", 0); }
            public void onOffline(){ mLoading.hide(); }
            public void onStart(){ mLoading.showLock(); }
            public void onError(){ mLoading.hide(); }
        }.start(WalletPayActivity.this);
    }

    /**
     * 支付宝支付
     *
     * @param orderInfo 未加签的订单信息
     */
    private void payAlipay(String orderInfo) {
        String sign = "";
        try {
            // The signature is URL-encoded as UTF-8; if encoding throws, sign stays empty and the
            // order is still sent.
            sign = URLEncoder.encode(AlipayUitl.sign(orderInfo, AlipayUitl.RSA_PRIVATE), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Appends the signature and its type to the order string in the quoted key="value" form.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        // PayTask.pay blocks until the Alipay flow finishes, so it runs on a new thread and the
        // result string is handed to the handler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(WalletPayActivity.this);
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mAlipayHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Bound to the main looper so handleMessage, with its toasts and finish call, runs on the UI
     * thread.
     */
    private static class AlipayHandler extends Handler {
        WalletPayActivity mWalletPayActivity;
        public AlipayHandler() {
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.show(App.getContext(), "充值成功");
                        mWalletPayActivity.finish();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.show(App.getContext(), "支付结果确认中");
                        } else {
                            // 其他值判断为支付失败
                            Toast.show(App.getContext(), "支付失败");
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * 微信进行支付
     */
    private void payWx(String appid,String partnerid,String prepayid,String noncestr,String timestamp,String packaged,String sign){
        PayReq req = new PayReq();
        req.appId			= appid;
        req.partnerId		= partnerid;
        req.prepayId		= prepayid;
        req.nonceStr		= noncestr;
        req.timeStamp		= timestamp;
        req.packageValue	= packaged;
        req.sign			= sign;
        // Fixed extra data attached to every WeChat request.
        req.extData			= "app data";
        mWXAPI.sendReq(req);
    }

}
