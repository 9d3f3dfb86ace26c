// Stand-in for the XG push SDK's XGPushTextMessage (com.tencent.android.tpush): a pass-through message.
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String mContent;

    XGPushTextMessage(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
