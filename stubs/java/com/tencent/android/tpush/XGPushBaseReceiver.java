// Stand-in for the XG push SDK's XGPushBaseReceiver (com.tencent.android.tpush): a broadcast with action
// ACTION_TEXT_MESSAGE carrying the message's content in the string extra EXTRA_CONTENT is handed to
// onTextMessage. Declare the subclass in the manifest with an intent-filter for ACTION_TEXT_MESSAGE.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_TEXT_MESSAGE = "com.tencent.android.tpush.stub.TEXT_MESSAGE";
    public static final String EXTRA_CONTENT = "content";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_TEXT_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CONTENT)));
        }
    }

    public abstract void onRegisterResult(Context context, int error, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int error);

    public abstract void onSetTagResult(Context context, int error, String tagName);

    public abstract void onDeleteTagResult(Context context, int error, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);
}
