/*
 * Shows four full-screen welcome images as pages in a PagesView, starting at the first, and
 * tapping the last image finishes the activity. When the activity is destroyed, the current
 * App.Version bytes are written to a file under App.FilesDir/data whose name is the MD5 of
 * "Version", and the result of the write is logged.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;

import root.view.PagesView;

import util.BitmapUtil;
import util.MD5;
import util.StreamUtil;

public class WelcomeActivity extends BaseActivity{
	private PagesView pv;
	@Override
	public String getBaseAction() {
		return "WelcomeActivity";
	}
	@Override
	public void onCreate(Bundle savedInstanceState, String Action) {
		setContentView(R.layout.activity_welcome);
	}
	@Override
	public void onDestroy(String Action) {
		// The version file is written whenever onDestroy runs, however the activity was left, and
		// the log records what StreamUtil.output returned.
		App.log("写入软件版本信息："+StreamUtil.output(App.FilesDir+"/data/"+MD5.get("Version"),App.Version.getBytes()));
	}
	@Override
	public void onClick(View v, String Action) {
		finish();
	}
	@Override
	public void initView() {
		pv = (PagesView) findViewById(R.id.pv);
		
		ImageView imgv_0 = new ImageView(WelcomeActivity.this);
		ImageView imgv_1 = new ImageView(WelcomeActivity.this);
		ImageView imgv_2 = new ImageView(WelcomeActivity.this);
		ImageView imgv_3 = new ImageView(WelcomeActivity.this);
		// FIT_XY stretches each image to fill its page, ignoring its aspect ratio, and
		// MATCH_PARENT sizes it to the pager.
		imgv_0.setScaleType(ImageView.ScaleType.FIT_XY);
		imgv_1.setScaleType(ImageView.ScaleType.FIT_XY);
		imgv_2.setScaleType(ImageView.ScaleType.FIT_XY);
		imgv_3.setScaleType(ImageView.ScaleType.FIT_XY);
		imgv_0.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		imgv_1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		imgv_2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		imgv_3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		imgv_0.setImageBitmap(BitmapUtil.drawable2bitmap(WelcomeActivity.this, R.drawable.welcome1));
		imgv_1.setImageBitmap(BitmapUtil.drawable2bitmap(WelcomeActivity.this, R.drawable.welcome2));
		imgv_2.setImageBitmap(BitmapUtil.drawable2bitmap(WelcomeActivity.this, R.drawable.welcome3));
		imgv_3.setImageBitmap(BitmapUtil.drawable2bitmap(WelcomeActivity.this, R.drawable.welcome4));
		// Only the last page listens for clicks, so onClick's finish can be reached only from the
		// final image.
		imgv_3.setOnClickListener(this);
		
		pv.getListView().add(imgv_0);
		pv.getListView().add(imgv_1);
		pv.getListView().add(imgv_2);
		pv.getListView().add(imgv_3);
		// Starts on the first image once all four pages have been added.
		pv.setPosition(0);
	}
	@Override
	public void initData() {
		
	}
}
