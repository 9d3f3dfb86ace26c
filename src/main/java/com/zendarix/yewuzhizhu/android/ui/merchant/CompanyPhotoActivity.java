/*
 * Shows a company photo album in a three-column grid loaded from the server, with an edit mode for
 * choosing photos to delete or adding new ones. Loading runs initData then getCompanyPhotoTask,
 * which refills mUrl and installs a new PhotoAdapter; the adapter reads mUrl, mEdit and
 * mImgChoice, so those must agree before it binds. Uploading runs getImgResult then UploadImg,
 * which sends the picked files to OSS under Temp/ one after another; saveCompanyPhotoTask then
 * sends their Company/ names to the server and, on a 200 code, copies each object from Temp/ to
 * Company/ before reloading. Deleting sends the ids of chosen items and also reloads through
 * initData.
 */
package com.zendarix.yewuzhizhu.android.ui.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.PhotoMenu;
import com.zendarix.yewuzhizhu.android.ui.photo.GalleryActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OSS;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import root.view.ImageView;

import task.HttpTask;
import task.TimerTask;

import util.MD5;
import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.RecyclerView;

public class CompanyPhotoActivity extends BaseActivity {

	private View vBack;

	private TextView textvTopSubmit; // 编辑 或者 取消

	private RecyclerView rvPhoto;

	private boolean mEdit = false; // 是否进入编辑模式

	private PhotoMenu mPhotoMenu;

	private TextView textvUp; // 上传
	private TextView textvDelete; // 删除

	private LinearLayout llEdit; // 编辑选项卡

	/**
	 * One flag per entry of mUrl, indexed by adapter position; rebuilt all false each time edit
	 * mode is entered.
	 */
	private boolean[] mImgChoice; // 选取的状态

	/**
	 * Replaced in initView with pixel values; this one becomes 1.5dp and pads every side of the
	 * grid.
	 */
	private int m1_05dp = 1; // 分割线
	private int m48dp = 48; // 48dp

	/**
	 * Each map holds id, imgName and url from the server; the whole list is replaced on every
	 * load.
	 */
	private ArrayList<HashMap<String, String>> mUrl; // 图片地址
	/**
	 * Maps of name (the random OSS object name) and path (the local file) for the files uploaded
	 * in the current batch, in upload order.
	 */
	private ArrayList<HashMap<String, String>> mUpImgPath; // 上传的图片

	/**
	 * The upload button offers only mMaxSize - mUrl.size() slots; for example, with 12 photos, 3
	 * remain.
	 */
	private int mMaxSize = 15; // 最大数量

	@Override
	public String getBaseAction() {
		return "CompanyPhotoActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String mPath) {
		setContentView(R.layout.activity_company_photo);
	}

	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		// Keeps mPath under the key mPath so it is available when the activity is recreated.
		outstate.putString("mPath", mPath);
		super.onSaveInstanceState(outstate);
	}

	@Override
	public void onDestroy(String mPath) {

	}

	@Override
	public void onClick(View v, String mPath) {
		if (v == vBack) {
			finish();
		} else if (v == textvTopSubmit) {
			// The button label doubles as the mode state: 编辑 means not editing, so this click
			// enters edit mode.
			if (textvTopSubmit.getText().toString().equals("编辑")) {
				mEdit = true;
				mImgChoice = new boolean[mUrl.size()];
				int n = mImgChoice.length;
				for (int i = 0; i < n; i++) {
					mImgChoice[i] = false;
				}
				textvTopSubmit.setText("取消");
				llEdit.setVisibility(View.VISIBLE);
				// Adds m48dp to the bottom padding while llEdit is visible; every path that leaves
				// edit mode restores equal padding.
				rvPhoto.setPadding(m1_05dp, m1_05dp, m1_05dp, m48dp + m1_05dp);
				rvPhoto.getAdapter().notifyDataSetChanged();

			} else {
				mEdit = false;
				textvTopSubmit.setText("编辑");
				llEdit.setVisibility(View.GONE);
				rvPhoto.setPadding(m1_05dp, m1_05dp, m1_05dp, m1_05dp);
				rvPhoto.getAdapter().notifyDataSetChanged();
			}
		} else if (v == textvUp) {
			// Remaining capacity. For example, 12 photos give 3 temp paths, temp0 to temp2, under
			// App.CacheUPDir for the photo menu.
			int size = mMaxSize - mUrl.size();
			if (size > 0) {
				String[] path = new String[size];
				for (int i = 0; i < size; i++) {
					path[i] = App.CacheUPDir.concat("/temp").concat(String.valueOf(i));
				}
				mPhotoMenu.show(false, path);
				// Edit mode ends as soon as the menu opens, and the adapter refresh clears any
				// selection marks.
				mEdit = false;
				textvTopSubmit.setText("编辑");
				llEdit.setVisibility(View.GONE);
				rvPhoto.setPadding(m1_05dp, m1_05dp, m1_05dp, m1_05dp);
				rvPhoto.getAdapter().notifyDataSetChanged();
			} else {
				Toast.show(App.getContext(), "最多只能添加" + mMaxSize + "张图片");
			}
		} else if (v == textvDelete) {
			// Continues only if at least one photo is chosen; mImgChoice is indexed in step with
			// mUrl.
			boolean yes = false;
			int n = mUrl.size();
			for (int i = 0; i < n; i++) {
				if (mImgChoice[i]) {
					yes = true;
				}
			}
			if (yes) {
				// Edit mode ends even though the dialog may still be cancelled. The flags stay in
				// mImgChoice, where deleteCompanyPhotoTask reads them.
				initDeleteImg();
				mEdit = false;
				textvTopSubmit.setText("编辑");
				llEdit.setVisibility(View.GONE);
				rvPhoto.setPadding(m1_05dp, m1_05dp, m1_05dp, m1_05dp);
			} else {
				Toast.show(App.getContext(), getString(R.string.photo_02));
			}
		}
	}

	@Override
	public void initView() {
		m48dp = (int) App.DensityUtil.dip2px(48);
		// 1.5dp computed as 1dp plus half of 1dp, then truncated. For example, if dip2px(1)
		// returns 3.0, then 3 + 1.5 = 4.5 becomes 4.
		m1_05dp = (int) (App.DensityUtil.dip2px(1) + App.DensityUtil.dip2px(1) * 0.5);
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		rvPhoto = (RecyclerView) findViewById(R.id.rv_photo);
		// 设置网格布局管理器
		rvPhoto.setLayoutManager(new GridLayoutManager(this, 3));
		// The loading view calls back into initData through onLoad.
		mLoading = new Loading(this) {

			@Override
			public void onLoad() {
				initData();
			}
		};
		mLoading.setBlackMode();
		mLoading.setPadding(m48dp, 0);
		mPhotoMenu = new PhotoMenu(this);
		// 编辑
		textvTopSubmit = (TextView) getTopSubmitView("编辑");
		textvTopSubmit.setOnClickListener(this);
		// 上传
		textvUp = (TextView) findViewById(R.id.textv_up);
		textvUp.setOnClickListener(this);
		// 删除
		textvDelete = (TextView) findViewById(R.id.textv_delete);
		textvDelete.setOnClickListener(this);
		// 编辑选项卡
		llEdit = (LinearLayout) findViewById(R.id.ll_edit);
	}

	@Override
	public void initData() {
		// 初始化拍照结果路径
		initPhotographResult(false, App.CacheUPDir.concat("/temp").concat(String.valueOf(0)));
		setTopTitle("公司相册");
		// The edit button stays hidden until getCompanyPhotoTask has loaded a list to edit.
		textvTopSubmit.setVisibility(View.GONE);
		mLoading.showLoad();
		getCompanyPhotoTask();
	}

	// 图片路径返回结果
	@Override
	public void getImgResult(final String[] path) {
		// Each batch starts a fresh mUpImgPath, and uploading begins at index 0.
		mLoading.showLock();
		// 初始化上传的图片路径
		mUpImgPath = new ArrayList<>();
		UploadImg(0, path);
	}

	// 上传图片
	private void UploadImg(final int index, final String[] path) {
		// Uploads recurse once per file. Each OSS success appends to mUpImgPath and calls index +
		// 1 on the UI thread, so files go up strictly one at a time. Reaching index == path.length
		// means every file is in Temp/.
		if (!mLoading.getLockState()) {
			mLoading.showLock();
		}
		if (index == path.length) {
			new OnLineTask() {

				@Override
				public void onStart() {
					mLoading.showLock();
				}

				@Override
				public void onLine() {
					// 保存公司相册
					saveCompanyPhotoTask(index, path);
				}

				@Override
				public void onOffline() {
					mLoading.hide();
				}

				@Override
				public void onError() {
					mLoading.hide();
				}
			}.start(this);
		} else {
			// 随机名字
			final HashMap<String, String> map = new HashMap<>();
			// The object name is an MD5 of a prefix, the current time and a random number from 0
			// to 999, so the key varies from upload to upload.
			map.put("name", MD5.get("Company" + System.currentTimeMillis() + (int) (Math.random() * 1000)));
			map.put("path", path[index]);
			// OSS
			new OSS().new Upload(map.get("path"), "Temp/".concat(map.get("name"))) {

				@Override
				public void onSuccess(final String OSSPath) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mUpImgPath.add(map);
							UploadImg(index + 1, path);
						}
					});
				}

				@Override
				public void onError() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mLoading.hide();
							// The retry dialog resumes at the failed index, and files already
							// recorded in mUpImgPath are kept.
							initUpImgError(index, path);
							if (!App.NetworkUtil.isActiveNetwork()) {
								Toast.show(App.getContext(), getString(R.string.network_error));
							}
						}
					});
				}
			};
		}
	}

	// 上传图片错误
	private void initUpImgError(final int index, final String[] path) {
		// The right button retries from index. The left button only closes the dialog, so nothing
		// is saved for this batch.
		mDialog.setTitle("图片");
		mDialog.setContent(getString(R.string.up_img_error_01));
		mDialog.setClickTitle("取消", "上传");
		mDialog.setTouchHide(false);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

			@Override
			public void onClickLeft() {
				mDialog.hide();
			}

			@Override
			public void onClickRight() {
				UploadImg(index, path);
				mDialog.hide();
			}
		});
		mDialog.show();
	}

	// 删除图片
	private void initDeleteImg() {
		mDialog.setTitle("图片");
		mDialog.setContent("确定要删除图片？");
		mDialog.setClickTitle("取消", "删除");
		mDialog.setTouchHide(false);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

			@Override
			public void onClickLeft() {
				// onClick already left edit mode without notifying the adapter, so cancelling
				// refreshes it here to drop the selection marks.
				rvPhoto.getAdapter().notifyDataSetChanged();
				mDialog.hide();
			}

			@Override
			public void onClickRight() {
				new OnLineTask() {

					@Override
					public void onStart() {
						mLoading.showLock();
					}

					@Override
					public void onLine() {
						// 删除公司相册
						deleteCompanyPhotoTask();
					}

					@Override
					public void onOffline() {
						mLoading.hide();
					}

					@Override
					public void onError() {
						mLoading.hide();
					}
				}.start(CompanyPhotoActivity.this);
			}
		});
		mDialog.show();
	}

	// 取得公司相册
	private void getCompanyPhotoTask() {
		final JSONObject params = new JSONObject();
		HttpTask task = new HttpTask(this) {

			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {
					// mUrl is reset before parsing, so a non-200 code leaves an empty album
					// instead of the previous one.
					mUrl = new ArrayList<HashMap<String, String>>();
					JSONObject json = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("公司图片信息：" + json.toString());
					if (json.get("code").toString().trim().equals("200")) {
						int n = json.getJSONArray("result").length();
						for (int i = 0; i < n; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							// mp_id becomes id, which deletion sends back; mp_img becomes url,
							// which the grid and the gallery display.
							map.put("id", json.getJSONArray("result").getJSONObject(i).getString("mp_id"));
							map.put("imgName", json.getJSONArray("result").getJSONObject(i).getString("mp_img1"));
							map.put("url", json.getJSONArray("result").getJSONObject(i).getString("mp_img"));
							mUrl.add(map);
						}
					}
					// A new adapter is set on each load so item count and positions follow the
					// fresh mUrl.
					rvPhoto.setAdapter(new PhotoAdapter());
					textvTopSubmit.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					// A parse failure shows the error state of the loading view.
					mLoading.showError();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int status) {
				mLoading.showError();
				CompanyPhotoActivity.this.onError(status);
			}
		};
		task.toString(API.GetCompanyPhoto, App.parameterInfo(params), null, "POST", "UTF-8", 0);
	}

	// 保存公司相册
	private void saveCompanyPhotoTask(final int index, final String[] path) {
		final JSONObject params = new JSONObject();
		HttpTask task = new HttpTask(this) {

			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {
					JSONObject json = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("保存公司图片信息：" + json.toString());
					if (json.get("code").toString().trim().equals("200")) {
						// Objects are copied from Temp/ to Company/ only after the server accepts
						// the names. Each copy is tried twice, and a second failure shows a toast.
						int n = mUpImgPath.size();
						for (int i = 0; i < n; i++) {
							final String imgName = mUpImgPath.get(i).get("name");
							new OSS().new Copy("Temp/" + imgName, "Company/" + imgName) {

								@Override
								public void onError() {
									new OSS().new Copy("Temp/" + imgName, "Company/" + imgName) {

										@Override
										public void onError() {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													Toast.show(App.getContext(), "图片保存失败");
												}
											});
										}
									};
								}
							};
						}
						// The reload through initData is scheduled right away; the OSS copies
						// started above are not awaited.
						new TimerTask(300, 1) {

							@Override
							public void onTime() {
								initData();
							}
						};
					} else {
						// The retry dialog reopens with index equal to path.length, so a retry
						// skips uploading and sends the save request again.
						initUpImgError(index, path);
						Toast.show(App.getContext(), json.get("msg").toString());
					}
				} catch (Exception e) {
					initUpImgError(index, path);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int status) {
				mLoading.hide();
				initUpImgError(index, path);
				CompanyPhotoActivity.this.onError(status);
			}
		};
		try {
			StringBuffer sbImg = new StringBuffer();
			int n = mUpImgPath.size();
			for (int i = 0; i < n; i++) {
				// Joins names with commas and then drops the trailing one; for example, names a
				// and b give Company/a,Company/b.
				sbImg.append("Company/" + mUpImgPath.get(i).get("name") + ",");
			}
			params.put("pics", sbImg.toString().subSequence(0, sbImg.length() - 1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.toString(API.SaveCompanyPhoto, App.parameterInfo(params), null, "POST", "UTF-8", 0);
	}

	// 删除公司相册
	private void deleteCompanyPhotoTask() {
		final JSONObject params = new JSONObject();
		HttpTask task = new HttpTask(this) {

			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {
					JSONObject json = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("删除公司图片信息：" + json.toString());
					if (json.get("code").toString().trim().equals("200")) {
						new TimerTask(300, 1) {

							@Override
							public void onTime() {
								mLoading.hide();
								mDialog.hide();
								initData();
							}
						};
					} else {
						mLoading.hide();
						Toast.show(App.getContext(), json.get("msg").toString());
					}
				} catch (Exception e) {
					mLoading.hide();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int status) {
				mLoading.hide();
				CompanyPhotoActivity.this.onError(status);
			}
		};
		try {
			StringBuffer sbId = new StringBuffer();
			int n = mUrl.size();
			for (int i = 0; i < n; i++) {
				// Collects the server ids of chosen positions; for example, chosen ids 7 and 9 are
				// sent as 7,9.
				if (mImgChoice[i]) {
					sbId.append(mUrl.get(i).get("id") + ",");
				}
			}
			params.put("id", sbId.toString().subSequence(0, sbId.length() - 1));
			params.put("type", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.toString(API.DelCompanyPhoto, App.parameterInfo(params), null, "POST", "UTF-8", 0);
	}

	/**
	 * Grid adapter over mUrl with one view type. In edit mode a tap toggles mImgChoice; otherwise
	 * it opens GalleryActivity at the tapped image.
	 */
	class PhotoAdapter extends RecyclerAdapter {

		@Override
		public int getItemCount(String mPath) {
			return mUrl.size();
		}

		@Override
		public int getItemViewType(int position, String mPath) {
			return 0;
		}

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
				String mPath) {
			View view = View.inflate(parent.getContext(), R.layout.item_photo, null);
			RecyclerViewHolder recyclerViewholder = new ItemViewHolder(view);
			return recyclerViewholder;
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position,
				String mPath) {
			if (holder instanceof ItemViewHolder) {
				final ImageView imgv = ((ItemViewHolder) holder).imgv;
				final android.widget.ImageView imgvChoice = ((ItemViewHolder) holder).imgvChoice;
				// The cell side is a third of the grid width minus 3dp. For example, 1080px wide
				// at 3x density gives 360 - 9 = 351px.
				final int size = rvPhoto.getWidth() / 3 - (int) App.DensityUtil.dip2px(3);
				// Holders are reused, so the previous bitmap is cleared before the new url loads.
				imgv.setImageBitmap(null);
				imgv.getLayoutParams().width = size;
				imgv.getLayoutParams().height = size;
				imgv.setCacheDir(App.CacheDir);
				imgv.setCache(true);
				imgv.setCropCenter(true);
				imgv.setMaxWidthOrHeight(size);
				// Only the grid url gets the fixed suffix; the gallery receives the stored url as
				// is.
				imgv.setUrl(mUrl.get(position).get("url").concat("@2o_0l_" + 240 + "w_" + 80 + "q"));
				// Full alpha and a hidden check mark are reset first, so a reused cell does not
				// keep another item's selected look.
				imgv.animate().alpha(1f).setDuration(0).start();
				imgvChoice.setVisibility(View.GONE);
				if (mEdit) {
					if (mImgChoice[position]) {
						imgv.animate().alpha(0.5f).setDuration(0).start();
						imgvChoice.setVisibility(View.VISIBLE);
					}
				}
				imgv.setOnTouchClickListener(new ImageView.OnTouchClickListener() {

					@Override
					public void onDown(ImageView v) {

					}

					@Override
					public void onClick(ImageView v) {
						// Toggling updates the flag and the cell's look directly, without
						// notifying the adapter.
						if (mEdit) {
							if (mImgChoice[position]) {
								mImgChoice[position] = false;
								imgv.animate().alpha(1f).setDuration(0).start();
								imgvChoice.setVisibility(View.GONE);
							} else {
								mImgChoice[position] = true;
								imgv.animate().alpha(0.5f).setDuration(0).start();
								imgvChoice.setVisibility(View.VISIBLE);
							}
						} else {
							// Passes every url plus the tapped position, the latter under the key
							// Positio.
							String[] url = new String[mUrl.size()];
							int i = 0;
							for (HashMap<String, String> map : mUrl) {
								url[i] = map.get("url");
								i++;
							}
							Intent intent = new Intent(App.getContext(), GalleryActivity.class);
							intent.putExtra("Url", url);
							intent.putExtra("Positio", position);
							startActivity(intent);
						}
					}
				});
				// The download starts only after size, cache and listener are set.
				imgv.download();
			}
		}

		/**
		 * Holds the cell's image view and the check-mark overlay shown for chosen items.
		 */
		public final class ItemViewHolder extends RecyclerViewHolder {

			public ImageView imgv;
			public android.widget.ImageView imgvChoice;

			public ItemViewHolder(View view) {
				super(view);
				imgv = (ImageView) view.findViewById(R.id.imgv);
				imgvChoice = (android.widget.ImageView) view.findViewById(R.id.imgv_choice);
			}
		}
	}
}
