/*
 * Static screen-size helpers: dip2px delegates to util.DensityUtil, and the width and height read
 * the current display metrics in pixels.
 */
package root;

import android.content.Context;

/**
 * 密度尺寸
 */
public final class Density {

	private Density() {
	}

	/**
	 * dip转px
	 */
	public static int dip2px(float dip, Context context) {
		return util.DensityUtil.dip2px(context, dip);
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int displayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public static int displayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
