/*
 * Reports whether the device has a connected active network, either through a static check on any
 * Context or through an instance that keeps one Context and forwards to that check.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络帮助类库
 */
public final class NetworkUtil {

	private Context mContext;

	public NetworkUtil(Context context) {
		mContext = context;
	}

	/**
	 * 是否有可用网络
	 * @param context
	 * @return 是否有可用网络
	 */
	public static boolean isActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network are both read as no network,
		// so the result is false rather than an exception.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 是否有可用网络
	 * @return 是否有可用网络
	 */
	public boolean isActiveNetwork() {
		return isActiveNetwork(mContext);
	}
}
