// Stand-in for the RongCloud IM SDK's RongIMClient (io.rong.imlib): the connected client. There is no IM
// server, so nothing arrives and the unread count is 0.
package io.rong.imlib;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN
    }

    public static abstract class ConnectCallback {

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public int getTotalUnreadCount() {
        return 0;
    }
}
