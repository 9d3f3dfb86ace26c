/*
 * Thin wrapper over the platform DownloadManager. It builds a request for a URL with title,
 * description and a local file destination, optionally shows a notification until completion and
 * optionally restricts network types. It then enqueues the request and returns the id that remove
 * accepts.
 */
package root;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class DownloadManager {
public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";
public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";

/**
 * Bit flags that may be OR-ed together and passed as allowedNetworkType.
 */
public static final int NETWORK_MOBILE = 1;
public static final int NETWORK_WIFI = 1<<1;

public android.app.DownloadManager mDownloadManager;

public DownloadManager(Context context) {
    mDownloadManager = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
}

public long download(String url, String destination, String title, String desc, boolean notify) {
    return download(url, destination, title, desc, -7, notify);
}

public long download(String url, String destination, String title, String desc, int allowedNetworkType, boolean notify) {
    android.app.DownloadManager.Request req = new android.app.DownloadManager.Request(Uri.parse(url));

    req.setTitle(title);
    req.setDescription(desc);
    // destination is treated as a file path and turned into a file URI.
    req.setDestinationUri(Uri.fromFile(new File(destination)));

    if(notify)
        req.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

    // -7 表示不限制网络类型
    if(allowedNetworkType != -7)
        req.setAllowedNetworkTypes(allowedNetworkType);

    long id = mDownloadManager.enqueue(req);
    return id;
}

public void remove(long id) {
    mDownloadManager.remove(id);
}
}
