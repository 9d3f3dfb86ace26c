// Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework): one Platform object per name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

    static {
        PLATFORMS.put(QQ.NAME, new QQ());
        PLATFORMS.put(QZone.NAME, new QZone());
        PLATFORMS.put(Wechat.NAME, new Wechat());
        PLATFORMS.put(WechatMoments.NAME, new WechatMoments());
        PLATFORMS.put(ShortMessage.NAME, new ShortMessage());
    }

    private ShareSDK() {
    }

    /**
     * An empty body here, while the real call sets up the SDK before platforms are used.
     */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return PLATFORMS.get(name);
    }
}
