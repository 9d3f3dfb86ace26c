/*
 * Shows the message tab: four notice rows with unread badges above the chat library's conversation
 * list. The counts are static text shared with MainActivity. refreshMessage fetches them from
 * API.MessageCount, stores them and sends "MessageRed", and this fragment's receiver then redraws
 * the badges through setCount. onResume calls refreshMessage, so each return to the tab fetches
 * fresh counts. initData draws the stored counts and attaches the conversation list again.
 */
package com.zendarix.yewuzhizhu.android.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseFragment;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListFollowActivity;
import com.zendarix.yewuzhizhu.android.ui.message.OrderMessageListActivity;
import com.zendarix.yewuzhizhu.android.ui.message.SystemMessageListActivity;
import com.zendarix.yewuzhizhu.android.ui.talk.TalkMsgActivity;

import io.rong.imkit.fragment.ConversationListFragment;

import org.json.JSONObject;

import root.Broadcast;
import root.task.HttpTask;

import util.StringUtil;

/**
 * 消息页面
 */
public class MessageFragment extends BaseFragment {
    /**
     * Unread counts as text, "0" until the server has answered. MainActivity sums them for the
     * message badge, so each must stay a whole number.
     */
    //商家动态数量
    public static String mFollowCount = "0";
    //系统通知数量
    public static String mSystemCount = "0";
    //说说通知数量
    public static String mTalkCount = "0";
    //订单通知数量
    public static String mOrderCount = "0";

    //刷新消息、消息数量广播
    private Broadcast mMessageBroadcast;

    /**
     * These fields stay null until initView runs; setCount checks textvSystemCount before touching
     * any of them.
     */
    private View vSystem;
    private View vOrder;
    private View vTalk;
    private View vFollow;
    private TextView textvSystemCount;
    private TextView textvOrderCount;
    private TextView textvTalkCount;
    private TextView textvFollowCount;

    /**
     * Fetches the four counts and announces them with "MessageRed". Without a stored user all
     * counts go back to "0" and no request is sent.
     */
    public static void refreshMessage(Context context) {
        // Without a stored user, the counts drop to "0" and "MessageRed" is still sent, so every
        // listener clears its badges.
        if (!UserInfo.read()) {
            mFollowCount = "0";
            mSystemCount = "0";
            mTalkCount = "0";
            mOrderCount = "0";
            new Broadcast(App.getContext(), "MessageRed").send(App.BroadcastKey, null);
            return;
        }
        // onError is empty, so a failed request leaves the old counts and sends no broadcast.
        HttpTask task = new HttpTask(context, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object obj) {
                try {
                    // The reply is decoded with unicode2string before it is parsed.
                    JSONObject jsonObject = new JSONObject(StringUtil.unicode2string((String) obj));
                    App.log("消息数量信息：" + jsonObject.toString());
                    // The code is compared as trimmed text, so a numeric 200 and the string "200"
                    // both pass; any other code stores nothing.
                    if (jsonObject.get("code").toString().trim().equals("200")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        // All four are read before any is stored, so a missing field keeps the
                        // old counts.
                        String follow = String.valueOf(result.getInt("follow_count"));
                        // getInt throws on a missing field; the catch below then drops the whole
                        // update.
                        String system = String.valueOf(result.getInt("system_count"));
                        String talk = String.valueOf(result.getInt("talk_count"));
                        String order = String.valueOf(result.getInt("order_count"));
                        // Counts are stored via String.valueOf of an int, which keeps them whole
                        // numbers for Integer.valueOf in setCount and for MainActivity's sum.
                        mFollowCount = follow;
                        mSystemCount = system;
                        mTalkCount = talk;
                        mOrderCount = order;
                        new Broadcast(App.getContext(), "MessageRed").send(App.BroadcastKey, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int state) {

            }
        });
        // The body carries only the common fields from parameterInfo: user id, token, location,
        // version and device.
        task.toString(API.MessageCount, App.parameterInfo(new JSONObject()), "POST", "UTF-8");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "MessageRed" says new counts are stored; MainActivity answers "RefreshMessage".
        mMessageBroadcast = new Broadcast(App.getContext(), "MessageRed");
        // The receiver is registered in onCreate and closed in onDestroy, so it can fire while no
        // view exists; setCount guards that case.
        mMessageBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object message) {
                setCount();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mMessageBroadcast != null)
            mMessageBroadcast.close();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from a notice list fetches the counts again.
        refreshMessage(App.getContext());
    }

    @Override
    public int getResource() {
        return R.layout.fragment_message;
    }

    @Override
    public void initView(View view) {
        // All four rows share this fragment as their listener and are matched by identity in
        // onClick(view, tag).
        vSystem = view.findViewById(R.id.ll_message_system);
        vSystem.setOnClickListener(this);
        vOrder = view.findViewById(R.id.ll_message_order);
        vOrder.setOnClickListener(this);
        vTalk = view.findViewById(R.id.ll_message_talk);
        vTalk.setOnClickListener(this);
        vFollow = view.findViewById(R.id.ll_message_follow);
        vFollow.setOnClickListener(this);
        textvSystemCount = (TextView) view.findViewById(R.id.textv_message_system_count);
        textvOrderCount = (TextView) view.findViewById(R.id.textv_message_order_count);
        textvTalkCount = (TextView) view.findViewById(R.id.textv_message_talk_count);
        textvFollowCount = (TextView) view.findViewById(R.id.textv_message_follow_count);
    }

    @Override
    public void initData() {
        // The stored counts are drawn first, so the badges show before the next fetch answers.
        setCount();
        //--------------------会话列表----------------------------
        // Child fragments go with each detach, so the list is attached again every time, as
        // NearFragment does.
        ConversationListFragment conversationListFragment = new ConversationListFragment();
        conversationListFragment.setUri(Uri.parse("rong://com.zendarix.yewuzhizhu.android/conversationlist?private=false&group=false&app_public_service=false"));
        // commitAllowingStateLoss lets the replace go through even after the state has been saved,
        // where a plain commit would throw.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_message_conversation, conversationListFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view, String tag) {
        if (view == vSystem) {
            startActivity(new Intent(App.getContext(), SystemMessageListActivity.class));
        } else if (view == vOrder) {
            startActivity(new Intent(App.getContext(), OrderMessageListActivity.class));
        } else if (view == vTalk) {
            startActivity(new Intent(App.getContext(), TalkMsgActivity.class));
        } else if (view == vFollow) {
            startActivity(new Intent(App.getContext(), BusinessListFollowActivity.class));
        }
    }

    /**
     * Shows each count on its row, hidden while it is "0". Counts above 99 show "99".
     */
    private void setCount() {
        if (textvSystemCount == null)
            return;
        setCount(textvSystemCount, mSystemCount);
        setCount(textvOrderCount, mOrderCount);
        setCount(textvTalkCount, mTalkCount);
        setCount(textvFollowCount, mFollowCount);
    }

    private void setCount(TextView textView, String count) {
        // The check compares text: "0" hides the badge, "7" shows "7", and "120" shows "99".
        if (count.equals("0")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(Integer.valueOf(count) > 99 ? "99" : count);
        }
    }
}
