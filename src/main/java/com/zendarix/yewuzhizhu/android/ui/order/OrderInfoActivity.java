/*
 * Shows one business order, loaded from the server by the "id" extra, and offers the actions its
 * current state allows: cancelling, requesting a refund, paying, extending the deadline,
 * confirming completion or agreeing to payment. The Loading built in initView calls initData from
 * its onLoad hook. initData reads the "mode" extra, and getDataTask posts the request, then resets
 * and redraws every section and rebinds the button listeners from the JSON result. Extending time,
 * agreeing to payment and cancelling each post their own request through OnLineTask. On a "200"
 * reply they call initData again and set isResult, so finish hands result code 200 back to the
 * screen that called start. The same reload also runs when the "OrderIsOK" broadcast arrives or a
 * child screen returns 200 or PayActivity.Code.
 */
package com.zendarix.yewuzhizhu.android.ui.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.clientFile.SeeClientFileInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.clientFile.SelectClientFileActicity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.wallet.PayActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.DialogPwd;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import root.Bitmap;
import root.Broadcast;
import root.task.HttpTask;

import util.StringUtil;

public class OrderInfoActivity extends BaseActivity {
    private View v_back;
    private ImageView imgv_personal_auth, imgv_auth, imgv_hint;
    private root.view.ImageView imgv_portrait;
    private ImageView imgv_call;
    private TextView textv_money, textv_state, textv_max_time, textv_introduce, textv_explain, textv_user_title, textv_name;
    private TextView textv_call, textv_conversation, textv_menu_submit, textv_submit, textv_top_submit, textv_pay, textv_pay_desc, textv_hint;
    private LinearLayout ll_explain, ll_menu, ll_stars, ll_pay, ll_hint, ll_client;
    private RelativeLayout rl_user;
    /**
     * Created in onCreate to listen for "OrderIsOK" and closed in onDestroy. While open, every
     * matching broadcast triggers a full reload of the order.
     */
    private Broadcast mBroadcastRefresh;
    /**
     * The value "0" selects the SellerOrderDetail endpoint and the layout that reads the
     * counterpart from the result's "bid" object. Any other value, including this default "1",
     * takes the OrderDetail endpoint and the top-level seller fields. initData overwrites it from
     * the "mode" extra when present.
     */
    public String mMyBusinessMode = "1";
    private RelativeLayout rl_client;
    private TextView textv_look;
    private TextView textv_clientName;
    private TextView textv_clientPhone;
    private TextView textv_clientCompany;
    /**
     * Stays false until a state change succeeds here or a child screen reports a change through
     * onActivityResult. Once true, finish reports result code 200 so the caller can refresh its
     * own list.
     */
    private boolean isResult = false;

    @Override
    public String getBaseAction() {
        return "OrderInfoActivity";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String TAG) {
        // The receiver is registered before setContentView, so a broadcast can call initData at
        // any time after this point. The listener uses App.BroadcastKey as its key and ignores the
        // intent and object it receives.
        mBroadcastRefresh = new Broadcast(this, new String[]{"OrderIsOK"});
        mBroadcastRefresh.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object object) {
                initData();
            }
        });
        setContentView(R.layout.activity_order_info);
    }

    @Override
    public void onDestroy(String TAG) {
        // Closing the Broadcast here stops further reloads after the screen is gone. The null
        // check covers a destroy that runs without onCreate having assigned the field.
        if (mBroadcastRefresh != null) {
            mBroadcastRefresh.close();
        }
    }

    @Override
    public void finish() {
        // When nothing changed, no result is set, so the caller receives the Android default
        // RESULT_CANCELED instead of 200.
        if (isResult) {
            setResult(200);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child returning 200 (for example, after the client-file selection opened from
        // dialogChangeStateTask) or PayActivity.Code means the order may have changed. The detail
        // is reloaded, and the change is passed up to this screen's own caller through isResult.
        if (resultCode == 200 || resultCode == PayActivity.Code) {
            initData();
            isResult = true;
        }
    }

    @Override
    public void onClick(View v, String V) {
        // Only the back view and the call icon are handled here. All other buttons get their own
        // anonymous listeners inside getDataTask.
        if (v == v_back) {
            finish();
        } else if (v == imgv_call) {
            try {
                // Dials whatever number the client phone text holds, which getDataTask sets from
                // "cus_phone" on each successful load. ACTION_DIAL opens the dialer without
                // placing the call. Any exception, such as no activity handling the intent, is
                // printed and the tap is dropped.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + textv_clientPhone.getText().toString()));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void initView() {
        setTopTitle("业务详情");

        // The top "取消业务" action starts out as whatever the top bar shows. Each load decides its
        // visibility: only order state "6" shows it, and auth "2" hides it again in that state.
        textv_top_submit = (TextView) getTopSubmitView("取消业务");
        ll_stars = findViewById(R.id.ll_stars);
        ll_menu = findViewById(R.id.ll_menu);
        ll_pay = findViewById(R.id.ll_pay);
        ll_hint = findViewById(R.id.ll_hint);
        ll_explain = findViewById(R.id.ll_explain);
        ll_client = findViewById(R.id.ll_client);
        rl_user = findViewById(R.id.rl_user);
        rl_client = findViewById(R.id.rl_client);
        // When the order has a linked client, getDataTask replaces this listener with one that
        // opens the client file.
        rl_client.setOnClickListener(this);
        imgv_personal_auth = findViewById(R.id.imgv_personal_auth);
        imgv_auth = findViewById(R.id.imgv_auth);
        imgv_hint = findViewById(R.id.imgv_hint);
        imgv_portrait = findViewById(R.id.imgv_portrait);
        imgv_call = findViewById(R.id.imgv_call);
        imgv_call.setOnClickListener(this);
        v_back = getTopBackView();
        v_back.setOnClickListener(this);
        textv_money = findViewById(R.id.textv_money);
        textv_state = findViewById(R.id.textv_state);
        textv_max_time = findViewById(R.id.textv_max_time);
        textv_introduce = findViewById(R.id.textv_introduce);
        textv_explain = findViewById(R.id.textv_explain);
        textv_user_title = findViewById(R.id.textv_user_title);
        textv_name = findViewById(R.id.textv_name);
        textv_call = findViewById(R.id.textv_call);
        textv_conversation = findViewById(R.id.textv_conversation);
        textv_menu_submit = findViewById(R.id.textv_menu_submit);
        textv_submit = findViewById(R.id.textv_submit);
        textv_pay = findViewById(R.id.textv_pay);
        textv_pay_desc = findViewById(R.id.textv_pay_desc);
        textv_hint = findViewById(R.id.textv_hint);
        textv_look = findViewById(R.id.textv_look);
        textv_clientPhone = findViewById(R.id.textv_clientPhone);
        textv_clientCompany = findViewById(R.id.textv_clientCompany);
        textv_clientName = findViewById(R.id.textv_clientName);

        // The retry hook of the loading view reruns initData, so an error screen shown by
        // showError can reload the whole order.
        mLoading = new Loading(this) {
            @Override
            public void onLoad() {
                initData();
            }
        };
        mLoading.setPadding(App.DensityUtil.dip2px(48.0F), 0);
    }

    @Override
    public void initData() {
        // Without a "mode" extra the field keeps its earlier value, which is "1" on first use.
        // getExtras is only read after hasExtra returns true.
        if (getIntent().hasExtra("mode")) {
            mMyBusinessMode = getIntent().getExtras().getString("mode");
        }

        // 获取我的业务.
        getDataTask();
    }

    /**
     * Shows the loading view, posts the order id and, on success, rebuilds every section from
     * result. Every listener is rebound on each call, so a reload after a state change replaces
     * the previous buttons' behaviour.
     */
    private void getDataTask() {
        mLoading.showLoad();

        // 上传参数.
        JSONObject json = new JSONObject();
        try {
            String id = getIntent().getExtras().getString("id");
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 执行任务.
        HttpTask mTask = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object object) {
                // 处理返回数据.
                try {
                    // The raw reply goes through StringUtil.unicode2string before parsing. "code"
                    // is compared as a trimmed string, so either a numeric 200 or the text "200"
                    // counts as success.
                    JSONObject returnObject = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("订单详情：" + returnObject.toString());
                    if (returnObject.get("code").toString().trim().equals("200")) {
                        // 业务金额.
                        String money = "业务金额：" + "<font color='red'>" + returnObject.getJSONObject("result").getString("order_amount") + "</font>" + "元";
                        textv_clientName.setText(returnObject.getJSONObject("result").getString("cus_uname"));
                        textv_clientPhone.setText(returnObject.getJSONObject("result").getString("cus_phone"));
                        // The contract URL is captured by the listener below, and tapping "look"
                        // opens OrderWebActivity with it under the "Url" extra.
                        String url = returnObject.getJSONObject("result").getString("ht_url");
                        textv_look.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(OrderInfoActivity.this, OrderWebActivity.class).putExtra("Url", url));
                            }
                        });

                        String clientId = returnObject.getJSONObject("result").getString("cus_id");
                        // A "cus_id" of "0" hides the whole client section. Any other id shows it,
                        // with the company line hidden when "cus_comname" is empty.
                        if (clientId.equals("0")) {
                            ll_client.setVisibility(View.GONE);
                        } else {
                            ll_client.setVisibility(View.VISIBLE);
                            String clientCompany = returnObject.getJSONObject("result").getString("cus_comname");
                            if (clientCompany.equals("") || clientCompany == null) {
                                textv_clientCompany.setVisibility(View.GONE);
                            } else {
                                textv_clientCompany.setVisibility(View.VISIBLE);
                                textv_clientCompany.setText(clientCompany);
                            }

                            rl_client.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only users whose UserInfo.mAuth is "1" can open the client
                                    // file, and it opens in view mode ("isLook" true). Taps from
                                    // other auth values do nothing.
                                    if (UserInfo.mAuth.equals("1")) {
                                        startActivity(new Intent(OrderInfoActivity.this, SeeClientFileInfoActivity.class).putExtra("isLook", true).putExtra("ClientID", clientId));
                                    }
                                }
                            });
                        }

                        textv_money.setText(Html.fromHtml(money));

                        // 最迟完成时间.
                        textv_max_time.setText(returnObject.getJSONObject("result").getString("pro_finishtime"));

                        if (returnObject.getJSONObject("result").getString("pro_explain").equals("")) {
                            ll_explain.setVisibility(View.GONE);
                        } else {
                            ll_explain.setVisibility(View.VISIBLE);
                            textv_explain.setText(returnObject.getJSONObject("result").getString("pro_explain"));
                        }
                        textv_introduce.setText(returnObject.getJSONObject("result").getString("pro_notes"));

                        // 用户信息.
                        imgv_portrait.setCache(true);
                        // Caches the downloaded portrait in App.CacheDir at a 50dp diameter. Until
                        // download below fetches the URL set in the branch that follows, the
                        // rounded default portrait drawable is shown.
                        imgv_portrait.setCacheDir(App.CacheDir);
                        imgv_portrait.setDiameter(App.DensityUtil.dip2px(50.0F));
                        imgv_portrait.setImageBitmap(Bitmap.getRoundBitmap(Bitmap.drawableToBitmap(OrderInfoActivity.this, R.drawable.portrait), App.DensityUtil.dip2px(50.0F)));
                        // 判断视图是 买家 或 卖家.
                        if (mMyBusinessMode.equals("0")) {
                            // In mode "0", name and phone come from the "bid" object, and "isTeam"
                            // equal to "1" selects the team layout. Any other value selects the
                            // individual salesman layout.
                            String name = returnObject.getJSONObject("result").getJSONObject("bid").getString("name");
                            String phone = returnObject.getJSONObject("result").getJSONObject("bid").getString("member_phone");
                            boolean isGroup = returnObject.getJSONObject("result").getJSONObject("bid").getString("isTeam").equals("1");

                            // 用户权限.
                            imgv_auth.setVisibility(View.VISIBLE);
                            if (isGroup) {
                                // 团队信息.
                                String groupId = returnObject.getJSONObject("result").getJSONObject("bid").getString("tid");

                                // 团队认证状态显隐.
                                if (returnObject.getJSONObject("result").getJSONObject("bid").getString("authState").equals("1")) {
                                    imgv_auth.setImageResource(R.drawable.group_auth_3);
                                } else {
                                    imgv_auth.setImageResource(R.drawable.group_auth_4);
                                }

                                imgv_personal_auth.setImageResource(R.drawable.tag_group);
                                textv_user_title.setText("合作团队");
                                textv_name.setText(name);
                                // A fixed suffix is appended to "headimg" before it is used as the
                                // portrait URL. The same suffix is used for every portrait on this
                                // screen.
                                imgv_portrait.setUrl(returnObject.getJSONObject("result").getJSONObject("bid").getString("headimg").concat("@2o_0l_120w_80q"));
                                rl_user.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(App.getContext(), GroupInfoActivity.class).putExtra("Id", groupId));
                                    }
                                });
                            } else {
                                // 个人信息.
                                String salesmanId = returnObject.getJSONObject("result").getString("buyer_id");
                                imgv_auth.setImageResource(R.drawable.personal_auth_0);
                                imgv_personal_auth.setImageResource(R.drawable.tag_personal);
                                textv_user_title.setText("合作业务员");
                                textv_name.setText(name);
                                imgv_portrait.setUrl(returnObject.getJSONObject("result").getJSONObject("bid").getString("headimg").concat("@2o_0l_120w_80q"));
                                rl_user.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(App.getContext(), SalesmanInfoActivity.class).putExtra("Id", salesmanId));
                                    }
                                });
                            }

                            // The chat target is "buyer_id" in both the team and the individual
                            // case, while calls go to the phone from the "bid" object.
                            String id = returnObject.getJSONObject("result").getString("buyer_id");
                            textv_call.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            textv_conversation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The name is appended to the chat URI as the title parameter,
                                    // encoded for the query string.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.zendarix.yewuzhizhu.android/conversation/private?targetId=" + id + "&title=" + Uri.encode(name))));
                                }
                            });

                        } else {
                            // 卖家.
                            String id = returnObject.getJSONObject("result").getString("seller_id");
                            String name = returnObject.getJSONObject("result").getString("companyName");
                            String phone = returnObject.getJSONObject("result").getString("member_phone");
                            // The auth badge only applies to the "bid" counterpart, so it is
                            // hidden for merchants.
                            imgv_auth.setVisibility(View.GONE);
                            textv_user_title.setText("合作商家");
                            textv_name.setText(name);
                            imgv_personal_auth.setImageResource(R.drawable.tag_merchant);
                            imgv_portrait.setUrl(returnObject.getJSONObject("result").getString("member_avatar").concat("@2o_0l_120w_80q"));
                            textv_call.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            textv_conversation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.zendarix.yewuzhizhu.android/conversation/private?targetId=" + id + "&title=" + Uri.encode(name))));
                                }
                            });

                            rl_user.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(App.getContext(), MerchantInfoActivity.class).putExtra("Id", id));
                                }
                            });

                            // The star row is cleared first so reloads do not stack icons. With
                            // "stars" = 3, three 18x15dp red star icons are added, each with 3dp
                            // of right padding. A value of zero or less adds none. A missing or
                            // non-numeric value throws, which the outer catch turns into the error
                            // view.
                            ll_stars.removeAllViews();
                            int mStars = returnObject.getJSONObject("result").getInt("stars");
                            for (int i = 0; i < mStars; i++) {
                                root.view.ImageView img_star = new root.view.ImageView(OrderInfoActivity.this);
                                img_star.setLayoutParams(new ViewGroup.LayoutParams(App.DensityUtil.dip2px(18.0F), App.DensityUtil.dip2px(15.0F)));
                                img_star.setImageResource(R.drawable.stars_red);
                                img_star.setPadding(0, 0, App.DensityUtil.dip2px(3.0F), 0);
                                ll_stars.addView(img_star);
                            }

                        }
                        // A tap on the portrait is forwarded to the user row through performClick,
                        // so both open the same profile screen. Press-down is ignored.
                        imgv_portrait.setOnTouchClickListener(new root.view.ImageView.OnTouchClickListener() {
                            @Override
                            public void onDown(root.view.ImageView img) {

                            }

                            @Override
                            public void onClick(root.view.ImageView img) {
                                rl_user.performClick();
                            }
                        });
                        // The download runs after setUrl has been called in whichever branch
                        // applied, replacing the placeholder set above.
                        imgv_portrait.download();

                        // 重置按钮.
                        textv_submit.setVisibility(View.GONE);
                        textv_menu_submit.setVisibility(View.GONE);
                        ll_menu.setVisibility(View.VISIBLE);
                        ll_pay.setVisibility(View.GONE);
                        ll_hint.setVisibility(View.GONE);

                        String orderState = returnObject.getJSONObject("result").getString("order_state");
                        // 业务状态.
                        String state = "业务状态：";
                        // 更改业务.
                        final String orderId = returnObject.getJSONObject("result").getString("order_id");
                        // "isRefund" equal to "1" turns textv_submit into a refund button that
                        // opens OrderComplainActivity with type "0". The switch below can reuse
                        // textv_submit. For example, state "9" keeps the refund button, but states
                        // "2" and "3" replace it with cancel, and state "6" either replaces or
                        // hides it.
                        if (returnObject.getJSONObject("result").getString("isRefund").equals("1")) {
                            textv_submit.setVisibility(View.VISIBLE);
                            textv_submit.setText("申请退款");
                            textv_submit.setTextColor(0xff44c617);
                            textv_submit.setBackgroundResource(R.drawable.selector_button_ffffff);
                            textv_submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OrderComplainActivity.start(OrderInfoActivity.this, orderId, "0");
                                }
                            });
                        } else {
                            textv_submit.setVisibility(View.GONE);
                        }
                        // The top cancel action is tied only to state "6". In that state both the
                        // top bar and, for states "2"/"3", textv_submit lead to the same cancel
                        // dialog.
                        if (orderState.equals("6")) {
                            textv_top_submit.setVisibility(View.VISIBLE);
                            textv_top_submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogCancelBusiness(orderId);
                                }
                            });
                        } else {
                            textv_top_submit.setVisibility(View.GONE);
                        }
                        // The label starts as the prefix and each case appends its text. An
                        // order_state not listed here, such as "5", keeps only the prefix and the
                        // baseline buttons.
                        switch (orderState) {
                            // 1：待签订
                            case "1":
                                state = state.concat("等待对方签订");
                                break;
                            // States "2" and "3" share the same label and replace any refund
                            // button with a cancel action.
                            case "2":
                            case "3":
                                state = state.concat("等待商家打款");
                                textv_submit.setVisibility(View.VISIBLE);
                                textv_submit.setText("取消业务");
                                textv_submit.setTextColor(0xff44c617);
                                textv_submit.setBackgroundResource(R.drawable.selector_button_ffffff);
                                textv_submit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogCancelBusiness(orderId);
                                    }
                                });
                                break;
                            case "4":
                                // 4：待打款
                                state = state.concat("待打款");

                                // The pay row replaces the menu row in this state. The reset above
                                // makes the menu row visible again on the next load.
                                ll_menu.setVisibility(View.GONE);
                                ll_pay.setVisibility(View.VISIBLE);

                                // "order_amount" is read again as the amount to pay, and
                                // PayActivity is opened with type "1". When PayActivity returns
                                // PayActivity.Code, onActivityResult reloads the order. The
                                // description text is chosen by "bid.isTeam" in the same way as
                                // the team layout above.
                                final String proMoney = returnObject.getJSONObject("result").getString("order_amount");
                                if (returnObject.getJSONObject("result").getJSONObject("bid").getString("isTeam").equals("1")) {
                                    textv_pay_desc.setText("缴纳业务提成金额，团队才能放心帮您完成业务。");
                                } else {
                                    textv_pay_desc.setText("缴纳业务提成金额，业务员才能放心帮您完成业务。");
                                }

                                textv_pay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PayActivity.start(OrderInfoActivity.this, "1", orderId, proMoney);
                                    }
                                });
                                break;
                            case "6":
                                // 6：进行中
                                state = state.concat("进行中");

                                // Auth "2" hides all three action buttons in this state, including
                                // the top cancel action shown just before the switch.
                                if (UserInfo.mAuth.equals("2")) {
                                    textv_submit.setVisibility(View.GONE);
                                    textv_menu_submit.setVisibility(View.GONE);
                                    textv_top_submit.setVisibility(View.GONE);
                                } else {
                                    // 是否可以延长时间.
                                    String is_lock = returnObject.getJSONObject("result").getString("overtime");

                                    // 按钮样式.
                                    textv_menu_submit.setVisibility(View.VISIBLE);
                                    // "确认完成" does not post anything itself. dialogChangeStateTask
                                    // leads to the client-file selection screen, and its 200
                                    // result triggers the reload.
                                    textv_menu_submit.setText("确认完成");
                                    textv_menu_submit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogChangeStateTask(orderId);
                                        }
                                    });

                                    textv_submit.setVisibility(View.VISIBLE);
                                    // Only an "overtime" value of "0" shows the extend-time
                                    // button, which opens dialogAddTime. Any other value hides
                                    // textv_submit, which also drops a refund button set earlier.
                                    if (is_lock.equals("0")) {
                                        textv_submit.setText("申请延长时间");
                                        textv_submit.setTextColor(0xff44c617);
                                        textv_submit.setBackgroundResource(R.drawable.selector_button_ffffff);
                                        textv_submit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogAddTime(orderId);
                                            }
                                        });
                                    } else {
                                        textv_submit.setVisibility(View.GONE);
                                    }
                                }
                                break;
                            case "7":
                                // 7：待付款
                                state = state.concat("待付款");

                                textv_menu_submit.setVisibility(View.VISIBLE);
                                // Agreeing to payment goes through the password dialog of
                                // dialogSellerChangeStateTask before any request is sent.
                                textv_menu_submit.setText("同意付款");
                                textv_menu_submit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogSellerChangeStateTask(orderId);
                                    }
                                });
                                break;
                            case "8":
                                // 8：等待商家确定
                                state = state.concat("等待商家确定");
                                break;
                            case "9":
                                // 9：交易成功
                                state = state.concat("交易成功");
                                break;
                            case "10":
                                // 10：已申请退款
                                state = state.concat("已申请退款");
                                break;
                            case "11":
                                // 11：交易失败
                                state = state.concat("交易失败");
                                break;
                            case "12":
                                // 12：投诉中
                                state = state.concat("投诉中");
                                break;
                            case "13":
                                // 13：已退款
                                state = state.concat("已退款");
                                // States "13" to "17" show the hint row with the server's "hint"
                                // text. The success icon is used for "13" and "16", and the error
                                // icon for "14", "15" and "17".
                                ll_hint.setVisibility(View.VISIBLE);
                                imgv_hint.setImageResource(R.drawable.success);
                                textv_hint.setText(returnObject.getJSONObject("result").getString("hint"));
                                break;
                            case "14":
                                // 14：退款失败
                                state = state.concat("退款失败");
                                ll_hint.setVisibility(View.VISIBLE);
                                imgv_hint.setImageResource(R.drawable.error);
                                textv_hint.setText(returnObject.getJSONObject("result").getString("hint"));
                                break;
                            case "15":
                                // 15：投诉失败
                                state = state.concat("投诉失败");
                                ll_hint.setVisibility(View.VISIBLE);
                                imgv_hint.setImageResource(R.drawable.error);
                                textv_hint.setText(returnObject.getJSONObject("result").getString("hint"));
                                break;
                            case "16":
                                // 16：投诉成功
                                state = state.concat("投诉成功");
                                ll_hint.setVisibility(View.VISIBLE);
                                imgv_hint.setImageResource(R.drawable.success);
                                textv_hint.setText(returnObject.getJSONObject("result").getString("hint"));
                                break;
                            case "17":
                                // 17：交易失败
                                state = state.concat("交易失败");
                                ll_hint.setVisibility(View.VISIBLE);
                                imgv_hint.setImageResource(R.drawable.error);
                                textv_hint.setText(returnObject.getJSONObject("result").getString("hint"));
                                break;
                            case "18":
                                // 18：已取消
                                if (mMyBusinessMode.equals("0")) {
                                    // 卖家.
                                    state = state.concat("对方已取消");
                                } else {
                                    // 买家.
                                    state = state.concat("已取消");
                                }
                                break;
                        }
                        textv_state.setText(state);

                        // This check runs after the switch because the switch decides whether the
                        // menu submit button is shown. When it is hidden, the conversation button
                        // becomes the filled green button. Otherwise it takes the white style with
                        // green text.
                        if (textv_menu_submit.getVisibility() == View.GONE) {
                            textv_conversation.setBackgroundResource(R.drawable.selector_button_44c617);
                            textv_conversation.setTextColor(0xffFFFFFF);
                        } else {
                            textv_conversation.setBackgroundResource(R.drawable.selector_button_ffffff);
                            textv_conversation.setTextColor(0xff44c617);
                        }

                        // 显示内容.
                        mLoading.hide();
                    } else {
                        // A non-"200" reply shows the server's "msg" and the error view, from
                        // which the Loading retry hook can reload.
                        Toast.show(App.getContext(), returnObject.getString("msg"));
                        mLoading.showError();
                    }
                } catch (Exception e) {
                    // Any parse failure, missing key or wrong type ends here with the error view.
                    // Views already updated before the failing field keep their new values.
                    e.printStackTrace();
                    mLoading.showError();
                }
            }

            @Override
            public void onError(int error) {
                // Network failures show the error view and also pass the error code to the
                // activity's own onError handler.
                mLoading.showError();
                OrderInfoActivity.this.onError(error);
            }
        });

        // 执行任务.
        if (mMyBusinessMode.equals("0")) {
            // The listener is attached before the request is sent. Both endpoints receive the same
            // "id" body, wrapped by App.parameterInfo and posted as UTF-8.
            mTask.toString(API.SellerOrderDetail, App.parameterInfo(json), "POST", "UTF-8");
        } else {
            mTask.toString(API.OrderDetail, App.parameterInfo(json), "POST", "UTF-8");
        }
    }

    /**
     * Opens a confirmation dialog that an outside tap cannot dismiss. The right button opens
     * SelectClientFileActicity with the order id and sends no request here. The reload happens
     * when that screen returns result 200.
     */
    public void dialogChangeStateTask(final String orderId) {
        mDialog.setTitle("提示");
        mDialog.setContent(getString(R.string.business_list_07));
        mDialog.setClickTitle("取消", "提交客户");
        mDialog.setTouchHide(false);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                startActivity(new Intent(OrderInfoActivity.this, SelectClientFileActicity.class).putExtra("OrderID", orderId));
                mDialog.hide();
            }
        });
        mDialog.show();
    }

    /**
     * The DialogPwd field is shared with dialogSellerChangeStateTask, which replaces it with a
     * fresh instance. Each call sets its own title, submit text and listener before showing it.
     */
    public void dialogAddTime(final String id) {
        if (mDialogPwd == null) {
            mDialogPwd = new DialogPwd(this);
        }
        mDialogPwd.setTitle("请输入延长天数");
        mDialogPwd.setSubmitTitle("确定");
        // The numeric input type and the watcher below are re-applied on each call because the
        // shared dialog may have been created by dialogSellerChangeStateTask.
        mDialogPwd.et_dialog_pwd.setInputType(InputType.TYPE_CLASS_NUMBER); // 设置输入类型.
        setTextWatcher(mDialogPwd.et_dialog_pwd, false, 10, false, new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Normalises the typed day count. "007" parses to 7 and is rewritten as "7", and
                // "0" parses to zero and clears the field. The rewrite only happens when the text
                // differs, so the setText call, which fires this listener again, stops after one
                // round. The selection is moved to the end so typing continues after the last
                // digit.
                String tString = mDialogPwd.et_dialog_pwd.getText().toString().trim();
                String data = "";
                long tData = 0;
                if (tString.length() != 0) {
                    tData = Long.valueOf(tString);
                }
                if (tData != 0) {
                    data = String.valueOf(tData);
                }
                if (!tString.equals(data)) {
                    mDialogPwd.et_dialog_pwd.setText(data);
                    mDialogPwd.et_dialog_pwd.setSelection(data.length());
                }
            }
        });
        // The submitted text is sent unchanged as the "time" value. The dialog stays open until
        // the server answers "200".
        mDialogPwd.setClickLeftOrRightListener(new DialogPwd.OnPwdListener() {
            @Override
            public void onPwd(String pwd) {
                // 延长业务时间任务.
                addTimeTask(id, pwd);
            }
        });
        mDialogPwd.show();
    }

    /**
     * Posts the order id and day count to AddServiceTime. OnLineTask shows the locking loader in
     * onStart, hides it when offline or on error, and sends the request only from onLine.
     */
    private void addTimeTask(String id, String str) {
        final HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object object) {
                // The lock is hidden first on every reply. On success, initData then shows the
                // regular loading view again while the detail reloads.
                mLoading.hide();

                // 处理返回数据.
                try {
                    JSONObject returnObject = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("延长时间：" + returnObject.toString());
                    // On success the detail reloads, the change is recorded for finish, and the
                    // dialog closes. On failure only the server message is shown, and the dialog
                    // stays open so the user can correct the value. A parse exception is printed,
                    // and the dialog stays open without a message.
                    if (returnObject.get("code").toString().trim().equals("200")) {
                        initData();
                        isResult = true;
                        Toast.show(App.getContext(), returnObject.get("msg").toString());
                        mDialogPwd.hide();
                    } else {
                        Toast.show(App.getContext(), returnObject.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int error) {
                mLoading.hide();
                OrderInfoActivity.this.onError(error);
            }
        });

        // 上传参数.
        final JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("time", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 执行请求.
        new OnLineTask() {
            @Override
            public void onStart() {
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
                task.toString(API.AddServiceTime, App.parameterInfo(json), "POST", "UTF-8");
            }
        }.start(this);
    }

    /**
     * Only the submit text and listener are set here. A fresh dialog is made, so the title and
     * input settings are the defaults.
     */
    public void dialogSellerChangeStateTask(final String id) {
        // A new dialog replaces the shared field on every call, so settings from dialogAddTime do
        // not carry over.
        mDialogPwd = new DialogPwd(this);
        mDialogPwd.setSubmitTitle("同意");
        mDialogPwd.setClickLeftOrRightListener(new DialogPwd.OnPwdListener() {
            @Override
            public void onPwd(String pwd) {
                // 卖家操作业务状态任务,同意付款.
                sellerChangeStateTask(id, pwd);
            }
        });
        mDialogPwd.show();
    }

    /**
     * Posts the order id together with the text entered in the password dialog, as "loginpwd", to
     * SellerChangeState. It uses the same OnLineTask loader handling as addTimeTask.
     */
    private void sellerChangeStateTask(String id, String str) {
        final HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object object) {
                mLoading.hide();

                // 处理返回数据.
                try {
                    JSONObject returnObject = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("同意付款：" + returnObject.toString());
                    // Unlike the other actions, success shows no message. The reload and the
                    // closed dialog are the only feedback, and on failure the dialog stays open
                    // with the server message.
                    if (returnObject.get("code").toString().trim().equals("200")) {
                        initData();
                        isResult = true;
                        mDialogPwd.hide();
                    } else {
                        Toast.show(App.getContext(), returnObject.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int error) {
                mLoading.hide();
                OrderInfoActivity.this.onError(error);
            }
        });

        // 上传参数.
        final JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("loginpwd", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 执行请求.
        new OnLineTask() {
            @Override
            public void onStart() {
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
                task.toString(API.SellerChangeState, App.parameterInfo(json), "POST", "UTF-8");
            }
        }.start(this);
    }

    /**
     * Reached from the top cancel action in state "6" and from the cancel button in states "2" and
     * "3". This dialog can be dismissed by an outside tap, and its right button closes it before
     * the request starts.
     */
    private void dialogCancelBusiness(final String id) {
        mDialog.setTitle("我的业务");
        mDialog.setContent(getString(R.string.business_list_06));
        mDialog.setClickTitle("取消", "确定");
        mDialog.setTouchHide(true);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
            @Override
            public void onClickLeft() {
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                mDialog.hide();
                cancelBusinessTask(id);
            }
        });
        mDialog.show();
    }

    /**
     * Posts only the order id to CancelOrder. Because the dialog is already closed, a failure only
     * shows the server message, and the user has to open the dialog again to retry.
     */
    private void cancelBusinessTask(String id) {
        final HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object object) {
                mLoading.hide();
                try {
                    JSONObject returnObject = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("取消业务：" + returnObject.toString());
                    if (returnObject.get("code").toString().trim().equals("200")) {
                        // A successful cancel reloads the detail, so the new state's label and
                        // buttons replace the old ones, and it marks isResult for the caller.
                        initData();
                        isResult = true;
                        Toast.show(App.getContext(), returnObject.get("msg").toString());
                    } else {
                        Toast.show(App.getContext(), returnObject.get("msg").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int error) {
                mLoading.hide();
                OrderInfoActivity.this.onError(error);
            }
        });

        final JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new OnLineTask() {
            @Override
            public void onStart() {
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
                task.toString(API.CancelOrder, App.parameterInfo(json), "POST", "UTF-8");
            }
        }.start(this);
    }

    /**
     * The context must be a BaseActivity, because the cast throws otherwise. The screen is started
     * with request code 1, and the caller receives result 200 from finish when the order changed
     * here.
     */
    public static void start(Context context, String id, String mBusinessMode) {
        ((BaseActivity) context).startActivityForResult(new Intent(App.getContext(), OrderInfoActivity.class).putExtra("id", id).putExtra("mode", mBusinessMode), 1);
    }
}
