/*
 * Checks whether the stored user is still online, either through a POST to API.AuthType (start) or
 * from stored user info alone (startLocal). The outcome goes to overridable onStart, onLine,
 * onOffline and onError hooks. On a "200" code, four result fields are copied into UserInfo and
 * saved, and "MeRefresh" is broadcast only if any of them changed. Any other code calls onOffline
 * and broadcasts "OnLineError" to "BaseActivity". Without stored user info, both entry points open
 * LoginActivity.
 */
package com.zendarix.yewuzhizhu.android.util;

import android.content.Context;
import android.content.Intent;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.login.LoginActivity;

import org.json.JSONObject;

import root.Broadcast;
import root.task.HttpTask;

import util.StringUtil;

public class OnLineTask {

    /**
     * Static, so it is shared across all instances. True means no request is pending. start()
     * clears it before sending and sets it again in both callbacks and in the no-user branch.
     */
    private static boolean Task = true;

    public final void start(final Context context) {
        // Runs on every call, even when a request is already pending and nothing new will be sent.
        onStart();
        HttpTask task = new HttpTask(context, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onSucceed(Object result) {
                try {
                    // The cast assumes the HTTP result is a String. Unicode escapes are decoded
                    // before JSON parsing.
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("在线状态信息：" + json.toString());
                    // Comparing the trimmed string lets both a numeric 200 and the text "200"
                    // count as success.
                    if (json.get("code").toString().trim().equals("200") ) {
                        // Fields are updated only when a stored user is found, but onLine() runs
                        // on any "200" response.
                        if (UserInfo.read()) {
                            String auth = json.getJSONObject("result").getString("state");
                            String authUp = json.getJSONObject("result").getString("is_update");
                            String pay = json.getJSONObject("result").getString("is_pay");
                            String group = json.getJSONObject("result").getString("isTeam");
                            // compare with the stored state before overwriting it
                            boolean changed = !(auth.equals(UserInfo.mAuth)
                                && authUp.equals(UserInfo.mAuthUp)
                                && pay.equals(UserInfo.mPay)
                                && group.equals(UserInfo.mGroup));
                            UserInfo.mAuth = auth;
                            UserInfo.mAuthUp = authUp;
                            UserInfo.mPay = pay;
                            UserInfo.mGroup = group;
                            UserInfo.save();
                            // For example, if only is_pay differs from UserInfo.mPay, changed is
                            // true and one broadcast goes out. An identical response saves again
                            // but sends nothing.
                            if(changed) {
                                Broadcast broadcast = new Broadcast(context, "MeRefresh");
                                broadcast.send(App.BroadcastKey, null);
                            }
                        }
                        onLine();
                    } else {
                        onOffline();
                        Broadcast broadcast = new Broadcast(context, "BaseActivity");
                        broadcast.send(App.BroadcastKey, "OnLineError");
                    }
                } catch (Exception e) {
                    // A parse error or missing key lands here. Task is still reset on the next
                    // line, so later calls can send again.
                    e.printStackTrace();
                    OnLineTask.this.onError();
                }
                Task = true;
            }

            @Override
            public void onError(int error) {
                OnLineTask.this.onError();
                // Error 0 shows the network_error toast and 1 shows the server_error toast. Any
                // other code only calls onError().
                if (error == 0) {
                    Toast.show(App.getContext(), context.getString(R.string.network_error));
                } else if (error == 1) {
                    Toast.show(App.getContext(), context.getString(R.string.server_error));
                }
                Task = true;
            }
        });
        // While a request is pending, start() does nothing after onStart().
        if (Task) {
            Task = false;
            if(UserInfo.read()) {
                // POSTs App.parameterInfo of an empty JSONObject, encoded as utf-8.
                task.toString(API.AuthType, App.parameterInfo(new JSONObject()), null, "POST", "utf-8", 0);
            } else {
                onOffline();
                Intent intent = new Intent(App.getContext(), LoginActivity.class);
                context.startActivity(intent);
                Task = true;
            }
        }
    }

    /**
     * Makes no request and does not use Task; it decides only from whether UserInfo.read() finds a
     * stored user.
     */
    public final void startLocal(Context context) {
        onStart();
        if(UserInfo.read()) {
            onLine();
        } else {
            onOffline();
            Intent intent = new Intent(App.getContext(), LoginActivity.class);
            context.startActivity(intent);
        }
    }

    public void onStart() {
    }

    public void onLine() {

    }

    public void onOffline() {

    }

    public void onError() {

    }

}
