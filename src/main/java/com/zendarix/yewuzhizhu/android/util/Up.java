/*
 * Checks the server for a newer app version as soon as it is constructed and, depending on mode,
 * reports the result or opens UpActivity. Mode 0 toasts errors and the up-to-date result, and
 * opens the screen for any update. Mode 1 stays quiet on errors and code 200, and on code 201
 * opens the screen only when ver_type isn't 0. Any other mode toasts errors but neither toasts
 * code 200 nor opens the screen.
 */
package com.zendarix.yewuzhizhu.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.UpActivity;

import org.json.JSONObject;

import task.HttpTask;

import util.StringUtil;

public class Up {
    private Context mContext;

    public Up(Context context, int mode) {
        mContext = context;
        upTask(mode);
    }

    private void upTask(final int mode) {
        HttpTask task = new HttpTask(mContext) {
            @Override
            public void onError(int type) {
                // Mode 1 skips errors; otherwise type 0 shows the network message, type 1 the
                // server message and other types nothing.
                if (mode == 1) {
                    return;
                }
                if (type == 0) {
                    Toast.show(App.getContext(), App.getContext().getString(R.string.network_error));
                } else if (type == 1) {
                    Toast.show(App.getContext(), App.getContext().getString(R.string.server_error));
                }
            }

            @Override
            public void onSucceed(Object result) {
                try {
                    JSONObject object = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("检测版本更新信息" + object.toString());
                    // 200 means no update and 201 carries the update details in result; other
                    // codes do nothing.
                    if (object.getString("code").trim().equals("200")) {
                        if (mode == 0) {
                            Toast.show(mContext,"已经是最新版本");
                        }
                    } else if (object.getString("code").trim().equals("201")) {
                        Intent intent = new Intent(App.getContext(), UpActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Url", object.getJSONObject("result").getString("ver_downurl"));
                        bundle.putString("Type", object.getJSONObject("result").getString("ver_type"));
                        bundle.putString("Version", object.getJSONObject("result").getString("ver_number").trim());
                        // The server marks line breaks with <nn>, which become newlines for the
                        // update screen.
                        bundle.putString("Desc", object.getJSONObject("result").getString("ver_desc").replace("<nn>", "\n"));
                        intent.putExtras(bundle);
                        if (mode == 0) {
                            mContext.startActivity(intent);
                        } else if (mode == 1) {
                            if (!object.getJSONObject("result").getString("ver_type").equals("0")) {
                                mContext.startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Sends no fields of its own beyond what App.parameterInfo builds from this empty object.
        JSONObject info = new JSONObject();
        task.toString(API.GetVersion, App.parameterInfo(info), null, "POST", "UTF-8", 0);
    }
}
