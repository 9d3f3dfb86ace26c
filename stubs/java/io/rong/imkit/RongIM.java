// Stand-in for the RongCloud IM SDK's RongIM (io.rong.imkit): connect reports success on the main thread
// (there is no IM server); startConversation opens the app's conversation screen with ACTION_VIEW on
// rong://<package>/conversation/<type name lower-case>?targetId=..&title=..
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.LocationMessage;

public class RongIM {

    public interface LocationProvider {

        interface LocationCallback {
            void onSuccess(LocationMessage message);
        }

        void onStartLocation(Context context, LocationCallback callback);
    }

    private static final RongIM sInstance = new RongIM();
    private static LocationProvider sLocationProvider;

    private RongIMClient mClient;
    private boolean mNotificationQuiet;

    private RongIM() {
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        sInstance.mClient = new RongIMClient();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    public static void setLocationProvider(LocationProvider provider) {
        sLocationProvider = provider;
    }

    /** The provider set by the app; the conversation screen's location button calls it. */
    public static LocationProvider getLocationProvider() {
        return sLocationProvider;
    }

    /** Null before connect and after logout. */
    public RongIMClient getRongIMClient() {
        return mClient;
    }

    public void logout() {
        mClient = null;
    }

    public void setNotificationQuiet(boolean quiet) {
        mNotificationQuiet = quiet;
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
