/*
 * Shows a short toast 70dp above the bottom, using a new white 16sp TextView with 9dp padding on
 * the bg_toast background. Each call builds its toast and view from the application context, and
 * the static fields only hold the last ones.
 */
package com.zendarix.yewuzhizhu.android.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;

/**
 * 自定义Toast
 */

public class Toast {
	private Toast() {
	}

	private static android.widget.Toast toast = null;
	private static TextView textv = null;
	private static int m9Px = 9;

	public static void show(Context context, CharSequence msg) {
		toast = new android.widget.Toast(context.getApplicationContext());

		toast.setGravity(Gravity.BOTTOM, 0, App.DensityUtil.dip2px(70));

		m9Px = App.DensityUtil.dip2px(9);
		textv = new TextView(context.getApplicationContext());
		textv.setBackgroundResource(R.drawable.bg_toast);
		textv.setTextColor(Color.rgb(255, 255, 255));
		textv.setPadding(m9Px,m9Px,m9Px,m9Px);
		textv.setTextSize(16f);
		toast.setView(textv);

		textv.setText(msg);
		toast.setDuration(android.widget.Toast.LENGTH_SHORT);
		toast.show();
	}
}
