package util;

import android.content.Context;

/**
 * 密度尺寸帮助类库
 * 
 */
public final class DensityUtil {

	private Context mContext;

	public DensityUtil(Context context) {
		mContext = context;
	}

	/**
	 * dip转px
	 * @param context
	 * @param dip
	 * @return px
	 */
	public static int dip2px(Context context, float dip) {
		float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	/**
	 * px转dip
	 * @param context
	 * @param px
	 * @return dip
	 */
	public static int px2dip(Context context, int px) {
		float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}

	/**
	 * sp转px
	 * @param context
	 * @param sp
	 * @return px
	 */
	public static int sp2px(Context context, float sp) {
		float density = context.getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * density + 0.5f);
	}

	/**
	 * px转sp
	 * @param context
	 * @param px
	 * @return sp
	 */
	public static int px2sp(Context context, int px) {
		float density = context.getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (px / density + 0.5f);
	}

	/**
	 * dip转px
	 * @param dip
	 * @return px
	 */
	public int dip2px(float dip) {
		float density = mContext.getApplicationContext().getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	/**
	 * px转dip
	 * @param px
	 * @return dip
	 */
	public int px2dip(int px) {
		float density = mContext.getApplicationContext().getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}

	/**
	 * sp转px
	 * @param sp
	 * @return px
	 */
	public int sp2px(float sp) {
		float density = mContext.getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * density + 0.5f);
	}

	/**
	 * px转sp
	 * @param px
	 * @return sp
	 */
	public int px2sp(int px) {
		float density = mContext.getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (px / density + 0.5f);
	}

}
