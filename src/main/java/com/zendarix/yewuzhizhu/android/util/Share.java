/*
 * Sends share content to QQ, QZone, Wechat, Wechat Moments or short message through ShareSDK, and
 * reports completed shares to the server. Each share method first stores its context and optional
 * listener in static fields, then runs init to start the SDK and build the default content. It
 * then attaches the one shared completion listener and shares either the caller's params or the
 * default. The last call wins, since a new call overwrites the static state. On completion a
 * refresh broadcast is sent, and then either the caller's listener fires or shareTask posts the
 * share's channel.
 */
package com.zendarix.yewuzhizhu.android.util;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.SystemRedEnvelopeActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;
import root.task.HttpTask;

import util.StringUtil;

public class Share {
    private Share() {
    }

    /**
     * Context of the most recent share call. init, the completion broadcast and shareTask all use
     * it, so a later call from another screen replaces it before an earlier share completes.
     */
    private static Context mContext;
    /**
     * Listener from the most recent QQ, QZone or Wechat call. Null routes a completed share to
     * shareTask instead.
     */
    private static OnShareListener mOnShareListener;
    /**
     * Default content, built once by init on first use and reused by every share that passes null
     * params.
     */
    private static Platform.ShareParams mShareParams;

    public static void shareQQ(Context context) {
        shareQQ(context, null);
    }

    public static void shareQQ(Context context, Platform.ShareParams shareParams) {
        shareQQ(context, shareParams, null);
    }

    /**
     * init must run before mShareParams is read below, because the field stays null until the
     * first call builds it.
     */
    public static void shareQQ(Context context, Platform.ShareParams shareParams, OnShareListener onShareListener) {
        mContext = context;
        mOnShareListener = onShareListener;
        Share.init();
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        platform.setPlatformActionListener(mPlatformActionListener);
        if (shareParams != null) {
            platform.share(shareParams);
        } else {
            platform.share(mShareParams);
        }
    }

    public static void shareQZone(Context context) {
        shareQZone(context, null);
    }

    public static void shareQZone(Context context, Platform.ShareParams shareParams) {
        shareQZone(context, shareParams, null);
    }

    public static void shareQZone(Context context, Platform.ShareParams shareParams, OnShareListener onShareListener) {
        mContext = context;
        mOnShareListener = onShareListener;
        Share.init();
        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        platform.setPlatformActionListener(mPlatformActionListener);
        if (shareParams != null) {
            platform.share(shareParams);
        } else {
            platform.share(mShareParams);
        }
    }

    public static void shareWechat(Context context) {
        shareWechat(context, null);
    }

    public static void shareWechat(Context context, Platform.ShareParams shareParams) {
        shareWechat(context, shareParams, null);
    }

    public static void shareWechat(Context context, Platform.ShareParams shareParams, OnShareListener onShareListener) {
        mContext = context;
        mOnShareListener = onShareListener;
        Share.init();
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(mPlatformActionListener);
        if (shareParams != null) {
            platform.share(shareParams);
        } else {
            platform.share(mShareParams);
        }
    }

    public static void shareWechatMoments(Context context) {
        shareWechatMoments(context, null);
    }

    public static void shareWechatMoments(Context context, Platform.ShareParams shareParams) {
        shareWechatMoments(context, shareParams, null);
    }

    public static void shareWechatMoments(Context context, Platform.ShareParams shareParams, OnShareListener onShareListener) {
        mContext = context;
        mOnShareListener = onShareListener;
        Share.init();
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        platform.setPlatformActionListener(mPlatformActionListener);
        if (shareParams != null) {
            // Copies the text into the title. This writes into the caller's params; the static
            // default is copied first, so later shares keep its title.
            shareParams.setTitle(shareParams.getText());
            platform.share(shareParams);
        } else {
            // getShareParams also takes the default's title URL as the url and the site URL, and
            // init set all three to the same address. The copy therefore matches the default
            // except for the title set on the next line.
            Platform.ShareParams params = getShareParams(mContext, mShareParams.getTitleUrl(), mShareParams.getText());
            params.setTitle(params.getText());
            platform.share(params);
        }
    }

    public static void shareMessage(Context context) {
        shareMessage(context, null);
    }

    /**
     * No listener parameter here, so mOnShareListener keeps whatever the previous call set. The
     * completion switch has no short-message case, so this share only triggers the refresh
     * broadcast.
     */
    public static void shareMessage(Context context, Platform.ShareParams shareParams) {
        mContext = context;
        Share.init();
        Platform platform = ShareSDK.getPlatform(ShortMessage.NAME);
        platform.setPlatformActionListener(mPlatformActionListener);
        if (shareParams != null) {
            platform.share(shareParams);
        } else {
            platform.share(mShareParams);
        }
    }

    /**
     * One listener shared by every platform; it reads the static context and listener when the
     * share completes, not when it starts. Errors and cancels run no code.
     */
    private static PlatformActionListener mPlatformActionListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
            // Sent on every completion, before the platform check and whether or not a caller
            // listener is set.
            new Broadcast(mContext, "RefreshTask").send(App.BroadcastKey, null);
            App.log("Share : " + platform.getName());
            // Matches the platform name; each known platform either notifies the caller's listener
            // or, with none set, reports the share under its own channel key. Any other name ends
            // after the broadcast.
            switch (platform.getName()) {
                case "QQ":
                    if (mOnShareListener != null) {
                        mOnShareListener.onSucceed();
                    } else {
                        shareTask("shareTypeQQ");
                    }
                    break;
                case "QZone":
                    if (mOnShareListener != null) {
                        mOnShareListener.onSucceed();
                    } else {
                        shareTask("shareTypeQQZone");
                    }
                    break;
                case "Wechat":
                    if (mOnShareListener != null) {
                        mOnShareListener.onSucceed();
                    } else {
                        shareTask("shareTypeWeChat");
                    }
                    break;
                case "WechatMoments":
                    if (mOnShareListener != null) {
                        mOnShareListener.onSucceed();
                    } else {
                        shareTask("shareTypeWeChatFriends");
                    }
                    break;
            }
        }

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {

        }

        @Override
        public void onCancel(Platform arg0, int arg1) {

        }
    };

    /**
     * initSDK runs on every share, but the default params are built only once. They take their
     * strings from the first call's context and share as a web page pointing to a fixed site
     * address, with the image at App.FilesDir plus /img/.share.png.
     */
    private static void init() {
        ShareSDK.initSDK(mContext);
        if (mShareParams == null) {
            mShareParams = new Platform.ShareParams();
            mShareParams.setTitle(mContext.getString(R.string.app_name));
            mShareParams.setTitleUrl("http://www.app-home.example");
            mShareParams.setText(mContext.getString(R.string.share_text));
            mShareParams.setImagePath(App.FilesDir + "/img/.share.png");
            mShareParams.setUrl("http://www.app-home.example");
            mShareParams.setSite(mContext.getString(R.string.app_name));
            mShareParams.setSiteUrl("http://www.app-home.example");
            mShareParams.setShareType(Platform.SHARE_WEBPAGE);
        }
    }

    /**
     * Example: titleUrl U and text T give the app name as title and site, text T, url U and site
     * URL U, with the fixed share image and web-page type.
     */
    public static Platform.ShareParams getShareParams(Context context, String titleUrl, String text) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setTitle(context.getString(R.string.app_name));
        shareParams.setTitleUrl(titleUrl);
        shareParams.setText(text);
        shareParams.setImagePath(App.FilesDir + "/img/.share.png");
        shareParams.setUrl(titleUrl);
        shareParams.setSite(context.getString(R.string.app_name));
        shareParams.setSiteUrl(titleUrl);
        shareParams.setShareType(Platform.SHARE_WEBPAGE);

        return shareParams;
    }

    /**
     * Same as the three-argument form, except the image path comes from the caller.
     */
    public static Platform.ShareParams getShareParams(Context context, String titleUrl, String text, String imagePath) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setTitle(context.getString(R.string.app_name));
        shareParams.setTitleUrl(titleUrl);
        shareParams.setText(text);
        shareParams.setImagePath(imagePath);
        shareParams.setUrl(titleUrl);
        shareParams.setSite(context.getString(R.string.app_name));
        shareParams.setSiteUrl(titleUrl);
        shareParams.setShareType(Platform.SHARE_WEBPAGE);

        return shareParams;
    }

    /**
     * Posts the channel with status 1 to API.ExtendApp; request failures run no code.
     */
    private static void shareTask(final String channel) {
        HttpTask task = new HttpTask(mContext, new HttpTask.OnHttpTaskListener() {
            @Override
            public void onError(int type) {

            }

            @Override
            public void onSucceed(Object result) {
                try {
                    JSONObject object = new JSONObject(StringUtil
                            .unicode2string((String) result));
                    App.log("分享任务信息：" + object.toString());
                    // Only code 200 counts. A ShareTask broadcast then goes out, and if
                    // result.hb_status is 1 the red envelope screen opens with hb_desc as Content
                    // and hb_type as Type. Bad JSON or a missing key jumps to the catch and skips
                    // the rest.
                    if (object.get("code").toString().trim().equals("200")) {
                        new Broadcast(mContext, "ShareTask").send(App.BroadcastKey, null);
                        if (object.getJSONObject("result").getString("hb_status").equals("1")) {
                            mContext.startActivity(new Intent(mContext, SystemRedEnvelopeActivity.class)
                                    .putExtra("Content", object.getJSONObject("result").getString("hb_desc"))
                                    .putExtra("Type", object.getJSONObject("result").getString("hb_type")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        JSONObject info = new JSONObject();
        try {
            info.put("channel", channel);
            info.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.toString(API.ExtendApp, App.parameterInfo(info), null, "POST", "UTF-8", 0);
    }

    /**
     * Called after a successful QQ, QZone, Wechat or Wechat Moments share; when set, it replaces
     * the server report.
     */
    public interface OnShareListener {
        void onSucceed();
    }
}
