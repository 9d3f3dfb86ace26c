/*
 * Static network check that delegates to util.NetworkUtil; it cannot be instantiated.
 */
package root;

import android.content.Context;

/**
 * 网络
 */
public final class Network {

	private Network() {
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isActiveNetwork(Context context) {
		return util.NetworkUtil.isActiveNetwork(context);
	}
}
