/*
 * Shows a set of images full screen in a swipeable GalleryView, in one of two modes chosen by the
 * "isPreview" extra. Preview mode shows the local paths from "Path" under a visible title bar that
 * has a select button. The default mode hides the top bar and loads the "Url" array through
 * App.CacheDir, starting at the "Positio" index. A single tap closes the activity after a delay
 * that the next touch cancels, and in URL mode a long press offers to save the image to the public
 * Pictures folder.
 */
package com.zendarix.yewuzhizhu.android.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.io.File;

import root.Bitmap;
import root.task.TimerTask;
import root.view.GalleryView;
import root.view.ImageView;

import task.Task;

import util.BitmapUtil;
import util.MD5;
import util.StreamUtil;

/**
 * 图片全图查看
 * 
 */
public class GalleryActivity extends BaseActivity {
	/**
	 * Only one of mPath and mUrl is filled, depending on isPreview, and the other stays null, so
	 * any reader of them checks isPreview first.
	 */
	private String[] mPath;
	private String[] mUrl;
	private boolean isPreview = false;

	private GalleryView gv;
	private TextView textvPage;

	private View vBack;
	private View vSubmit;

	@Override
	public String getBaseAction() {
		return "GalleryActivity";
	}

	@Override
	public void onCreate(Bundle mSavedInstanceState, String mAction) {
		setContentView(R.layout.activity_gallery);
	}

	@Override
	public void onDestroy(String mAction) {
		gv.destroy();
	}

	@Override
	public void onClick(View v, String mAction) {
		if (v == vBack) {
			finish();
		} else if (v == vSubmit) {
			// The result intent carries no extras, so the caller learns only that the user
			// confirmed.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void initView() {
		gv = (GalleryView) findViewById(R.id.gv);
		textvPage = (TextView) findViewById(R.id.textv_page);

		vBack = getTopBackView();
		vBack.setOnClickListener(this);

		vSubmit = getTopSubmitView("选择");
		vSubmit.setOnClickListener(this);
		vSubmit.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		// A recreated instance is finished instead of restored; finish() does not return, so the
		// setup below still runs.
		if (mSavedInstanceState != null) {
			finish();
		}

		if (getIntent().hasExtra("isPreview")) {
			isPreview = getIntent().getExtras().getBoolean("isPreview");
		}
		if (isPreview) {
			mPath = getIntent().getExtras().getStringArray("Path");
			setTopTitle("预览");
			RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) gv.getLayoutParams());
			// The top bar stays visible in preview, so the gallery is pushed down 48dp to sit
			// below it; the other mode hides rl_top instead.
			params.setMargins(0, App.DensityUtil.dip2px(48), 0, 0);
		} else {
			findViewById(R.id.rl_top).setVisibility(View.GONE);
			mUrl = getIntent().getExtras().getStringArray("Url");
		}

		gv.setOnPositionListener(new GalleryView.OnPositionListener() {
			@Override
			public void onPosition(int position) {
				if (isPreview) {
					// The counter is one-based, e.g. position 0 of 5 paths reads "1 / 5".
					textvPage.setText(String.valueOf(position + 1).concat(" / ").concat(String.valueOf(mPath.length)));
				} else {
					textvPage.setText(String.valueOf(position + 1).concat(" / ").concat(String.valueOf(mUrl.length)));
				}
			}
		});
		if (!isPreview) {
			gv.setOnTouchLongClickListener(new ImageView.OnTouchLongClickListener() {
				@Override
				public boolean onLongClick(ImageView view) {
					initSave(view);
					return true;
				}
			});
		}
		gv.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
			// Held across callbacks so that onDown can stop a close that an earlier tap scheduled.
			private TimerTask mFinishTask;

			@Override
			public void onDown(ImageView view) {
				if (mFinishTask != null) {
					mFinishTask.stop();
				}
			}

			@Override
			public void onClick(ImageView view) {
				mFinishTask = new TimerTask(new TimerTask.OnTimerTaskListener() {
					@Override
					public void onTime() {
						finish();
					}
				});
				// The close is delayed rather than immediate so that a following touch, through
				// onDown, can cancel it.
				mFinishTask.start(700, 1);
			}
		});
		gv.setDefaultBitmap(Bitmap.drawableToBitmap(this, R.drawable.loading_black));
		if (isPreview) {
			gv.setPath(mPath);
		} else {
			// The start index comes from the "Positio" extra that OnLinePhotoActivity sends;
			// getInt yields 0 when the key is absent.
			gv.setUrl(mUrl, App.CacheDir, getIntent().getExtras().getInt("Positio"));
		}
	}

	/**
	 * Reuses the inherited mDialog and reconfigures its title, text and listeners on every long
	 * press; the right button saves and the left only hides.
	 */
	private void initSave(final ImageView view) {
		// 保存到本地
		if (mDialog == null) {
			mDialog = new Dialog(this);
		}
		mDialog.setTitle("图片");
		mDialog.setContent(getString(R.string.phone_save));
		mDialog.setClickTitle("取消", "保存");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
			@Override
			public void onClickLeft() {
				mDialog.hide();
			}

			@Override
			public void onClickRight() {
				File mFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				if (!mFile.exists()) {
					mFile.mkdirs();
				}
				// PNG maps to "png" and JPEG to "jpg"; any other type string is used as the
				// extension as returned.
				String mExtension = BitmapUtil.getType(view.getPath());
				if (mExtension.equals(BitmapUtil.PNG)) {
					mExtension = "png";
				} else if (mExtension.equals(BitmapUtil.JPEG)) {
					mExtension = "jpg";
				}
				// The name is "ywzz" plus the MD5 of the image's source path plus the extension,
				// so saving the same image again reuses the same file name.
				String mPath = mFile.toString().concat("/").concat("ywzz").concat(MD5.get(view.getPath())).concat(".").concat(mExtension);
				new Task() {
					@Override
					public void onTask(Object mTaskResult) {
						Toast.show(GalleryActivity.this, "图片已保存手机");
					}

					@Override
					public Object onBackgound(Object mRunData) {
						// The bytes at view.getPath() are read and written to the target path
						// passed in as run data, off the main thread; onTask then shows the toast.
						StreamUtil.output((String) mRunData, StreamUtil.toByte(view.getPath()));
						return mRunData;
					}
				}.start(mPath);
				// The dialog hides at once and does not wait for the copy to finish.
				mDialog.hide();
			}
		});
		mDialog.show();
	}

}
