/*
 * Handles messages from the XG push service, and only onTextMessage does any work. It parses the
 * message body as JSON and uses the mode field to choose which screen a notification would open.
 * It then refreshes the message list through MessageFragment. Last, it shows a system notification
 * when both the message's show flag and the stored system_notification setting allow it.
 */
package com.zendarix.yewuzhizhu.android.receiver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.SettingInfo;
import com.zendarix.yewuzhizhu.android.ui.WebActivity;
import com.zendarix.yewuzhizhu.android.ui.main.MessageFragment;
import com.zendarix.yewuzhizhu.android.ui.message.OrderMessageListActivity;
import com.zendarix.yewuzhizhu.android.ui.message.SystemMessageListActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

import util.NotificationUtil;
import util.StringUtil;

public class XgReceiver extends XGPushBaseReceiver
{
    /**
     * Registration, unregistration, tag and notification-result callbacks all have empty bodies,
     * so those results are ignored.
     */
    @Override
    public void onRegisterResult(Context context, int error, XGPushRegisterResult message)
    {

    }

    @Override
    public void onUnregisterResult(Context context, int error)
    {

    }

    @Override
    public void onSetTagResult(Context context, int error, String tagName)
    {

    }

    @Override
    public void onDeleteTagResult(Context context, int error, String tagName)
    {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message)
    {
        try
        {
            // Each getString call throws JSONException when its key is missing. A body without
            // mode, title, msg or show therefore skips both the refresh and the notification, and
            // the catch below only prints the trace.
            JSONObject jsonObject = new JSONObject(StringUtil.unicode2string(message.getContent()));
            String mode = jsonObject.getString("mode");
            String title = jsonObject.getString("title");
            String msg = jsonObject.getString("msg");
            String show = jsonObject.getString("show");
            Intent intent = null;

            //通知跳转目标
            switch(mode)
            {
                // Mode "0" opens the system message list and "2" the order message list. Mode "1"
                // opens a web page whose address comes from the url key, which is read only in
                // that case. Any other mode leaves intent null.
                case "0":
                    intent = new Intent(context, SystemMessageListActivity.class);

                    break;
                case "1":
                    String url = jsonObject.getString("url");
                    intent = new Intent(context, WebActivity.class);
                    intent.putExtra("Url", url);

                    break;
                case "2":
                    intent = new Intent(context, OrderMessageListActivity.class);


                    break;
            }

            //刷新消息
            MessageFragment.refreshMessage(context);

            //通知显示
            SettingInfo.read();

            if(show.equals("1") && SettingInfo.mSetting.get("system_notification"))
            {
                // Every notification uses the fixed id 19227 and PendingIntent request code 0.
                // With FLAG_UPDATE_CURRENT, an existing matching PendingIntent has its extras
                // replaced, so a later mode "1" message updates the Url extra.
                NotificationUtil.show(context, 19227, -1, R.drawable.ic_launcher, title, msg, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT), true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt)
    {

    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message)
    {

    }
}
