/*
 * Lets the user pick images from the device's media store and returns them as files written to
 * caller-supplied destination paths. initData reads every image, groups them into folders, and
 * shows a three-column grid of folder covers. Tapping a folder switches mMode to 1 and lists that
 * folder's images for selection. Submit re-encodes the chosen images to the paths in mPath,
 * optionally through a square crop for a single image, and finishes with those paths. The
 * isSubmitClick flag and the loading lock keep one submission running at a time.
 */
package com.zendarix.yewuzhizhu.android.ui.photo;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import root.Bitmap;
import root.Stream;
import root.task.Task;
import root.task.TimerTask;
import root.view.ImageView;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.TouchListenerUtil;

import view.RecyclerView;

public class PhotoActivity extends BaseActivity {

	private View vBack;

	private RecyclerView rvPhoto;

	private LinearLayout ll_submit;
	private TextView textv_view;
	private TextView textv_submit;

	/**
	 * Folder entries with keys name, path (the directory) and imgPath (the cover image), built
	 * once in initData.
	 */
	private ArrayList<HashMap<String, String>> mDir = new ArrayList<HashMap<String, String>>();
	/**
	 * Images of the currently opened folder; mImgChoice and the mode-1 grid positions index into
	 * this list.
	 */
	private ArrayList<HashMap<String, String>> mNowDir = new ArrayList<HashMap<String, String>>();
	/**
	 * Every media-store image as name, dir and path; reversed after loading, so folder covers and
	 * folder contents follow that order.
	 */
	private ArrayList<HashMap<String, String>> mImgPath = new ArrayList<HashMap<String, String>>();
	/**
	 * Paths of the selected images in mNowDir order, rebuilt by getChoicePath after every
	 * selection tap.
	 */
	private ArrayList<String> mChoicePath = new ArrayList<String>();
	private HashSet<ImageView> mSetImgv = new HashSet<ImageView>();

	/**
	 * Destination files from the launching intent; the selection limit and single-or-batch
	 * behaviour depend on its length.
	 */
	private String[] mPath;
	/**
	 * Filled by the batch task: entry i is mPath[i] once selection i has been encoded there.
	 */
	private String[] mZoomPath;

	private int GalleryActivityCode = 1899;

	/**
	 * When true, compress skips the quality passes and opens the crop screen before submitting;
	 * onActivityResult clears it after cropping.
	 */
	private boolean mCrop = false;
	/**
	 * Set on the first submit tap and cleared in each task's onTask, so repeated taps cannot start
	 * a second encode.
	 */
	private boolean isSubmitClick = false;

	/**
	 * 0 shows the folder grid from mDir, 1 shows one folder's images from mNowDir; the adapter,
	 * back handling and margins all branch on it.
	 */
	private int mMode = 0;
	private int mImgConut = 0;
	/**
	 * Equals mPath.length, so a batch never selects more images than there are destination paths.
	 */
	private int mMaxSize = 0;
	/**
	 * Parallel to mNowDir; reallocated whenever a folder is opened or a single-mode selection
	 * restarts.
	 */
	private boolean[] mImgChoice;

	@Override
	public String getBaseAction() {
		return "PhotoActivity";
	}

	/**
	 * Expects the intent to carry a "path" string array and a "crop" boolean; a one-element array
	 * selects single-image mode.
	 */
	@Override
	public void onCreate(Bundle bundle, String action) {
		setContentView(R.layout.activity_photo);
		mPath = getIntent().getExtras().getStringArray("path");
		mCrop = getIntent().getExtras().getBoolean("crop");
		mMaxSize = mPath.length;
	}

	@Override
	public void onDestroy(String action) {

	}

	@Override
	public void onClick(View view, String action) {
		if (view == vBack) {
			// In the image list, back returns to the folder grid: loads are stopped, a fresh
			// adapter is set, the bottom margin is removed and the submit bar hidden.
			if (mMode == 1) {
				stopLoad();
				mMode = 0;
				setTopTitle("相册");
				rvPhoto.setAdapter(new PhotoAdapter());
				rvPhoto.scrollToPosition(0);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rvPhoto.getLayoutParams();
				params.setMargins(0, App.DensityUtil.dip2px(48), 0, 0);
				ll_submit.setVisibility(View.GONE);
			} else {
				finish();
			}
		} else if (view == textv_view) {
			// Copies the selection into an array for the preview screen; its RESULT_OK reply
			// triggers submit in onActivityResult.
			int count = mChoicePath.size();
			int index = 0;
			String[] array = new String[count];
			for (String item : mChoicePath) {
				array[index++] = item;
			}
			Intent intent = new Intent(App.getContext(), GalleryActivity.class).putExtra("isPreview", true).putExtra("Path", array);
			startActivityForResult(intent, GalleryActivityCode);
		} else if (view == textv_submit) {
			if (!isSubmitClick) {
				isSubmitClick = true;
				// Single mode first copies the chosen file's bytes to mPath[0], then compress
				// re-encodes it in place; isSubmitClick is reset only in the failure branch or by
				// compress.
				if (mPath.length == 1) {
					Task task = new Task(new Task.OnTaskListener() {
						@Override
						public Object onBackgound(Object object) {
							return Stream.output(mPath[0], Stream.toByte(mChoicePath.get(0)));
						}

						@Override
						public void onTask(Object object) {
							boolean isSuccess = (Boolean) object;
							if (isSuccess) {
								compress(mPath[0]);
							} else {
								mLoading.hide();
								isSubmitClick = false;
								Toast.show(App.getContext(), getString(R.string.photo_01));
							}
						}
					});
					task.singleMode();
					task.start();
				} else {
					// Batch mode: image i is encoded to mPath[i]; at most mMaxSize selections
					// keeps i within mPath.
					mLoading.showLock();
					Task task = new Task(new Task.OnTaskListener() {
						@Override
						public Object onBackgound(Object object) {
							int size = mChoicePath.size();
							mZoomPath = new String[size];
							for (int i = 0; i < size; i++) {
								int w = Bitmap.getWidth(mChoicePath.get(i));
								int h = Bitmap.getHeight(mChoicePath.get(i));
								int zoomSize = 720;
								float quality = 1;
								// scale down so that the shorter side is about 720px
								if (w < h) {
									if (w > zoomSize) {
										quality = (float) w / zoomSize;
									}
								} else {
									if (h > zoomSize) {
										quality = (float) h / zoomSize;
									}
								}

								// The float factor is truncated: a 1080x1920 image gives 1080/720
								// = 1.5, passed as 1, while 1440x2560 gives exactly 2.
								android.graphics.Bitmap bitmap = Bitmap.toZoomBitmap(mChoicePath.get(i), (int) quality, 0);
								if (Bitmap.compress(bitmap, 80, Bitmap.JPEG, mPath[i])) {
									// The limit is 500 * 1024 = 512000 bytes; a quality-80 file
									// above 256000 bytes is rewritten at quality 40, and one still
									// above 512000 goes through the size-targeted compress.
									long compressSize = 500 * 1024;
									if (new File(mPath[i]).length() > (compressSize * 0.5f)) {
										if (!Bitmap.compress(bitmap, 40, Bitmap.JPEG, mPath[i])) {
											// Any failed pass ends the whole batch with false;
											// files already written for earlier indices stay on
											// disk.
											return false;
										}
									}

									if (new File(mPath[i]).length() > compressSize) {
										if (!Bitmap.compress(bitmap, Bitmap.JPEG, compressSize, mPath[i])) {
											return false;
										}
									}
									mZoomPath[i] = mPath[i];
								} else {
									return false;
								}
							}
							return true;
						}

						@Override
						public void onTask(Object object) {
							mLoading.hide();
							isSubmitClick = false;
							boolean isSuccess = (Boolean) object;
							if (isSuccess) {
								submit(mZoomPath);
							} else {
								Toast.show(App.getContext(), getString(R.string.photo_01));
							}
						}
					});
					task.singleMode();
					task.start();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the loading lock is shown, so the activity cannot close during an
		// encode.
		if (!mLoading.getLockState()) {
			if (mMode == 1) {
				stopLoad();
				mMode = 0;
				setTopTitle("相册");
				rvPhoto.setAdapter(new PhotoAdapter());
				rvPhoto.scrollToPosition(0);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rvPhoto.getLayoutParams();
				params.setMargins(0, App.DensityUtil.dip2px(48), 0, 0);
				ll_submit.setVisibility(View.GONE);
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void initView() {
		setTopTitle("相册");
		vBack = getTopBackView();
		vBack.setOnClickListener(this);

		rvPhoto = (RecyclerView) findViewById(R.id.rv_photo);
		rvPhoto.setLayoutManager(new GridLayoutManager(this, 3));

		ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
		textv_view = (TextView) findViewById(R.id.textv_view);
		textv_view.setBackgroundResource(R.drawable.button_ffffff);
		// Both buttons start dimmed and without listeners; the selection handler enables them once
		// something is chosen.
		textv_view.animate().alpha(0.7f).setDuration(0).start();
		textv_submit = (TextView) findViewById(R.id.textv_submit);
		textv_submit.setBackgroundResource(R.drawable.button_44c617);
		textv_submit.animate().alpha(0.7f).setDuration(0).start();

		mLoading = new Loading(this);
	}

	/**
	 * The background step fills mImgPath and mDir, and onTask sets the grid adapter only when at
	 * least one image was found.
	 */
	@Override
	public void initData() {
		new task.Task() {
			@Override
			public Object onBackgound(Object object) {
				// Only the DATA column is read; name and dir are derived from that file path.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
				try {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						HashMap<String, String> map = new HashMap<String, String>();
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						map.put("name", new File(path).getName());
						map.put("dir", new File(path).getParent());
						map.put("path", path);
						mImgPath.add(map);
						cursor.moveToNext();
					}
				} finally {
					cursor.close();
				}

				// newest images first
				ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
				for (int i = mImgPath.size() - 1; i >= 0; i--) {
					array.add(mImgPath.get(i));
				}
				mImgPath = array;

				// one entry per folder, using its first image as cover
				for (int i = 0, l = mImgPath.size(); i < l; i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", new File(mImgPath.get(i).get("dir")).getName());
					map.put("path", mImgPath.get(i).get("dir"));
					map.put("imgPath", mImgPath.get(i).get("path"));
					boolean okAdd = true;
					// A folder is skipped when an entry with the same name and path already
					// exists, so each directory appears once with the first image met after
					// reversal as its cover.
					for (int j = 0, ls = mDir.size(); j < ls; j++) {
						if (mDir.get(j).get("name").equals(map.get("name"))) {
							if (mDir.get(j).get("path").equals(map.get("path"))) {
								okAdd = false;
							}
						}
					}
					if (okAdd) {
						mDir.add(map);
					}
				}

				return object;
			}

			@Override
			public void onTask(Object object) {
				if (mImgPath.size() > 0) {
					rvPhoto.setAdapter(new PhotoAdapter());
				}
			}
		}.start();
	}

	/**
	 * One adapter class serves both modes; a new instance is set on every mode switch rather than
	 * notifying the old one.
	 */
	final class PhotoAdapter extends RecyclerAdapter {
		public final class ItemViewHolder extends RecyclerViewHolder {
			public ImageView imgv;
			public TextView textvName;
			public android.widget.ImageView imgvChoice;

			public ItemViewHolder(View itemView) {
				super(itemView);
				imgv = (ImageView) itemView.findViewById(R.id.imgv);
				textvName = (TextView) itemView.findViewById(R.id.textv_name);
				imgvChoice = (android.widget.ImageView) itemView.findViewById(R.id.imgv_choice);
			}
		}

		@Override
		public int getItemViewType(int position, String action) {
			return 0;
		}

		@Override
		public int getItemCount(String action) {
			int count = 0;
			if (mMode == 0) {
				count = mDir.size();
			} else if (mMode == 1) {
				count = mNowDir.size();
			}
			return count;
		}

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, String action) {
			View convertView = View.inflate(parent.getContext(), R.layout.item_photo, null);
			ItemViewHolder holder = new ItemViewHolder(convertView);
			return holder;
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position, String action) {
			if (holder instanceof ItemViewHolder) {
				final TextView textvName = ((ItemViewHolder) holder).textvName;
				textvName.setVisibility(View.VISIBLE);

				ImageView imgv = ((ItemViewHolder) holder).imgv;
				// Every bound image view is recorded so stopLoad can cancel all pending loads
				// before the grid content changes.
				if (!mSetImgv.contains(imgv)) {
					mSetImgv.add(imgv);
				}
				imgv.stopLoad();
				imgv.setImageBitmap(null);
				final android.widget.ImageView imgvChoice = ((ItemViewHolder) holder).imgvChoice;

				// Cells are square: a 1080px-wide grid where dip2px(3) gives 9 yields 360 - 9 =
				// 351px per side, also used as the decode limit.
				int cacheSize = rvPhoto.getWidth() / 3 - App.DensityUtil.dip2px(3);
				imgv.getLayoutParams().width = cacheSize;
				imgv.getLayoutParams().height = cacheSize;
				imgv.setMaxWidthOrHeight(cacheSize);
				imgv.setCache(true);
				imgv.setCropCenter(true);
				imgv.setDelayLoad(true);

				final ImageView dImgv = imgv;
				// Folder cells always show at full opacity; tapping one builds mNowDir by exact
				// directory match and resets the selection state before switching to mode 1.
				if (mMode == 0) {
					textvName.setText(mDir.get(position).get("name"));
					dImgv.setPath(mDir.get(position).get("imgPath")).load();
					dImgv.animate().alpha(1f).setDuration(0).start();
					new TouchListenerUtil(dImgv) {
						@Override
						public void onDown(View view, MotionEvent event) {
							view.animate().alpha(0.7f).setDuration(0).start();
						}

						@Override
						public void onUp(View view, MotionEvent event) {
							view.animate().alpha(1f).setDuration(0).start();
						}

						@Override
						public void onCancel(View view, MotionEvent event) {
							view.animate().alpha(1f).setDuration(0).start();
						}

						@Override
						public void onClick(View view, MotionEvent event) {
							stopLoad();
							mNowDir = new ArrayList<HashMap<String, String>>();
							for (int i = 0, l = mImgPath.size(); i < l; i++) {
								if (mImgPath.get(i).get("dir").equals(mDir.get(position).get("path"))) {
									mNowDir.add(mImgPath.get(i));
								}
							}

							setTopTitle(mDir.get(position).get("name"));
							mImgConut = 0;
							mImgChoice = new boolean[mNowDir.size()];
							for (int i = 0, l = mImgChoice.length; i < l; i++) {
								mImgChoice[i] = false;
							}
							mMode = 1;
							rvPhoto.setAdapter(new PhotoAdapter());
							rvPhoto.scrollToPosition(0);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rvPhoto.getLayoutParams();
							// Mode 1 adds a 48dp bottom margin so the now-visible submit bar does
							// not cover the last row.
							params.setMargins(0, App.DensityUtil.dip2px(48), 0, App.DensityUtil.dip2px(48));
							ll_submit.setVisibility(View.VISIBLE);
						}
					};
				} else if (mMode == 1) {
					// Selected images stay dimmed with the check mark visible, so the touch
					// feedback below only changes alpha for unselected cells.
					if (mImgChoice[position]) {
						dImgv.animate().alpha(0.7f).setDuration(0).start();
						imgvChoice.setVisibility(View.VISIBLE);
					} else {
						dImgv.animate().alpha(1f).setDuration(0).start();
						imgvChoice.setVisibility(View.GONE);
					}
					textvName.setText(mNowDir.get(position).get("name"));
					dImgv.setPath(mNowDir.get(position).get("path")).load();
					new TouchListenerUtil(dImgv) {
						@Override
						public void onDown(View view, MotionEvent event) {
							if (!mImgChoice[position]) {
								view.animate().alpha(0.7f).setDuration(0).start();
							}
						}

						@Override
						public void onUp(View view, MotionEvent event) {
							if (!mImgChoice[position]) {
								view.animate().alpha(1f).setDuration(0).start();
							}
						}

						@Override
						public void onCancel(View view, MotionEvent event) {
							if (!mImgChoice[position]) {
								view.animate().alpha(1f).setDuration(0).start();
							}
						}

						@Override
						public void onClick(View view, MotionEvent event) {
							if (mImgChoice[position]) {
								mImgChoice[position] = false;
								mImgConut--;
								dImgv.animate().alpha(1f).setDuration(0).start();
								imgvChoice.setVisibility(View.GONE);
							} else {
								// Single mode replaces the selection: the array is reset and
								// notifyDataSetChanged redraws the previously checked cell before
								// this one is marked.
								if (mPath.length == 1) {
									// single selection: clear the previous choice first
									mImgConut = 0;
									mImgChoice = new boolean[mNowDir.size()];
									for (int i = 0, l = mImgChoice.length; i < l; i++) {
										mImgChoice[i] = false;
									}
									PhotoAdapter.this.notifyDataSetChanged();
									mImgChoice[position] = true;
									mImgConut++;
									dImgv.animate().alpha(0.7f).setDuration(0).start();
									imgvChoice.setVisibility(View.VISIBLE);
								} else {
									// In batch mode a tap beyond mMaxSize selections is ignored
									// without feedback.
									if (mImgConut < mMaxSize) {
										mImgChoice[position] = true;
										mImgConut++;
										dImgv.animate().alpha(0.7f).setDuration(0).start();
										imgvChoice.setVisibility(View.VISIBLE);
									}
								}
							}
							// The buttons get this activity as listener only while something is
							// selected, which also keeps performClick from onActivityResult doing
							// nothing on an empty selection.
							getChoicePath();
							if (mChoicePath.size() > 0) {
								textv_view.setOnClickListener(PhotoActivity.this);
								textv_view.setBackgroundResource(R.drawable.selector_button_ffffff);
								textv_view.animate().alpha(1f).setDuration(0).start();
								textv_submit.setOnClickListener(PhotoActivity.this);
								textv_submit.setBackgroundResource(R.drawable.selector_button_44c617);
								textv_submit.animate().alpha(1f).setDuration(0).start();
							} else {
								textv_view.setOnClickListener(null);
								textv_view.setBackgroundResource(R.drawable.button_ffffff);
								textv_view.animate().alpha(0.7f).setDuration(0).start();
								textv_submit.setOnClickListener(null);
								textv_submit.setBackgroundResource(R.drawable.button_44c617);
								textv_submit.animate().alpha(0.7f).setDuration(0).start();
							}
						}
					};
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Crop is the request code crop() uses. mCrop is cleared first, so this compress runs
			// the full quality passes and submits instead of cropping again.
			if (requestCode == Crop) {
				mCrop = false;
				compress(mPath[0]);
			}
			// Confirming the preview shows the lock and, through a TimerTask, clicks submit as if
			// the user had tapped it.
			if (requestCode == GalleryActivityCode) {
				mLoading.showLock();
				new TimerTask(new TimerTask.OnTimerTaskListener() {
					@Override
					public void onTime() {
						textv_submit.performClick();
					}
				}).start(1000, 1);
			}
		}
	}

	/**
	 * Indices follow mImgChoice, so it must be called while mImgChoice and mNowDir have the same
	 * length.
	 */
	private void getChoicePath() {
		mChoicePath = new ArrayList<String>();
		for (int i = 0, l = mNowDir.size(); i < l; i++) {
			if (mImgChoice[i]) {
				mChoicePath.add(mNowDir.get(i).get("path"));
			}
		}
	}

	private void stopLoad() {
		Iterator<ImageView> iterator = mSetImgv.iterator();
		while (iterator.hasNext()) {
			ImageView imgv = iterator.next();
			imgv.stopLoad();
		}
		mSetImgv.clear();
	}

	/**
	 * Asks a crop activity to write a square result back over the same file, so the later compress
	 * and submit use the cropped image at that path.
	 */
	private void crop(String path) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.parse("file://" + path), "image/*");
		intent.putExtra("output", Uri.parse("file://" + path));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, Crop);
	}

	/**
	 * Used for single-image mode, both before and after cropping; the result goes to crop or to
	 * submit depending on mCrop at the time onTask runs.
	 */
	private void compress(final String path) {
		mLoading.showLock();
		Task task = new Task(new Task.OnTaskListener() {
			@Override
			public Object onBackgound(Object object) {
				int w = Bitmap.getWidth(path);
				int h = Bitmap.getHeight(path);
				int zoomSize = 720;
				float quality = 1;
				// Same scaling as the batch path: 900x1200 gives 900/720 = 1.25, decoded with
				// factor 1.
				if (w < h) {
					if (w > zoomSize) {
						quality = (float) w / zoomSize;
					}
				} else {
					if (h > zoomSize) {
						quality = (float) h / zoomSize;
					}
				}

				android.graphics.Bitmap bitmap = null;
				try {
					bitmap = Bitmap.toZoomBitmap(path, (int) quality, 0);
					// With mCrop set only the 512000-byte size pass can rewrite the file, leaving
					// full-quality input for the crop step.
					if (!mCrop) {
						Bitmap.compress(bitmap, 85, Bitmap.JPEG, path);
					}
					long compressSize = 500 * 1024;
					if (!mCrop && new File(path).length() > (compressSize * 0.5f)) {
						if (!Bitmap.compress(bitmap, 40, Bitmap.JPEG, path)) {
							return false;
						}
					}
					// This pass also runs for the crop case, so an oversized file is shrunk before
					// the crop screen opens.
					if (new File(path).length() > compressSize) {
						if (!Bitmap.compress(bitmap, Bitmap.JPEG, compressSize, path)) {
							return false;
						}
					}
				} catch (Exception e) {
					return false;
				} finally {
					// a missing bitmap always counts as failure
					if (bitmap == null) {
						return false;
					}
				}
				return true;
			}

			@Override
			public void onTask(Object object) {
				mLoading.hide();
				isSubmitClick = false;
				boolean isSuccess = (Boolean) object;
				if (isSuccess) {
					if (mCrop) {
						crop(path);
					} else {
						submit(new String[] { path });
					}
				} else {
					Toast.show(App.getContext(), getString(R.string.photo_01));
				}
			}
		});
		task.singleMode();
		task.start();
	}

	/**
	 * Returns the written paths under the "path" extra with RESULT_OK; in batch mode the array has
	 * one entry per selected image, not one per mPath slot.
	 */
	private void submit(String[] path) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		setResult(RESULT_OK, intent);
		finish();
	}
}
