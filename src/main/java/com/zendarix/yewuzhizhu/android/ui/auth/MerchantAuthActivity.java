/*
 * Collects a merchant certification form (seven text fields plus one certificate photo) and
 * submits it. On a fresh start it fetches the earlier submission and prefills the form, with the
 * server image marked by the path "UP". After recreation it rebuilds the image state from the
 * saved bundle instead. Picking a photo uploads it at once to OSS under Temp/ and sets mUploadImg,
 * which blocks a new pick and keeps submit disabled until the upload ends. initSubmit runs after
 * each text change and each upload result, and enables submit only when everything is filled. A
 * submit answered with code 200 copies the photo to Audit/, updates the stored user auth value,
 * broadcasts refreshes and closes the screen.
 */
package com.zendarix.yewuzhizhu.android.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.PhotoMenu;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OSS;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;
import root.task.HttpTask;
import root.view.ImageView;

import task.TimerTask;

import util.MD5;
import util.StringUtil;
import util.TouchListenerUtil;

import view.FrameView;

//商家认证
public class MerchantAuthActivity extends BaseActivity {

	private View vBack;
	private EditText etName;
	private EditText etAddress;
	private EditText etContactName;
	private EditText etPhone;
	private EditText etIntroduce;
	private EditText etLegalPersonName;
	private EditText etBusinessNum;
	private ImageView imgvAuth;
	private PhotoMenu mPhotoMenu;
	private TextView textvTopSubmit;
	/**
	 * Local path of the chosen photo, "UP" when the image comes from the server record, or empty
	 * when there is none; initSubmit treats any non-empty value as an image being present.
	 */
	private String mImgPath = "";
	/**
	 * MD5-based object name of a newly picked photo, used under both Temp/ and Audit/; empty means
	 * no new photo, so the submit sends mImgNameUP instead.
	 */
	private String mImgName = "";
	/**
	 * Server-side image name from ma_old_authimg, resent unchanged when the user keeps the old
	 * image.
	 */
	private String mImgNameUP = "";
	/**
	 * True from the moment a photo is picked until its upload succeeds or the user cancels after a
	 * failure.
	 */
	private boolean mUploadImg = false;
	/**
	 * Set when an upload fails; if the activity is recreated in that state, initData discards the
	 * pending photo.
	 */
	private boolean mUpImgError = false;
	private View vUp;
	private FrameView fvLoading;
	private View vExplain;

	@Override
	public String getBaseAction() {
		return "MerchantAuthActivity";
	}

	@Override
	public void onCreate(Bundle state, String action) {
		setContentView(R.layout.activity_merchant_auth);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys are read back in initData's restore branch to rebuild the image state.
		outState.putString("mImgPath", mImgPath);
		outState.putString("mImgName", mImgName);
		outState.putBoolean("mUpImgError", mUpImgError);
		outState.putString("imgvAuthUrl", imgvAuth.getUrl());
		outState.putString("mImgNameUP", mImgNameUP);
		outState.putString("mPath", mPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy(String action) {
		// Only the prefill request is held in task; the submit request lives in a local variable
		// and is not stopped here.
		if (task != null)
			task.stop();
	}

	@Override
	public void onClick(View view, String action) {
		if (view == vBack) {
			exit();
		} else if (view == vExplain) {
			startActivity(new Intent(App.getContext(), MerchantAuthExplainActivity.class));
		} else if (view == imgvAuth) {
			// Image taps are ignored while an upload is running.
			if (!mUploadImg) {
				hideKeyBoard();
				if (mPhotoMenu.isShow()) {
					mPhotoMenu.hide();
				} else {
					mPhotoMenu.show(false, new String[] { mPath });
				}
			}
		} else if (view == textvTopSubmit) {
			// The loading lock shown in onStart is released here on offline or error; once online,
			// submitAuthTask's callbacks hide it.
			new OnLineTask() {

				@Override
				public void onStart() {
					mLoading.showLock();
				}

				@Override
				public void onLine() {
					submitAuthTask();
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
		}
	}

	@Override
	public void onBackPressed() {
		// While the loading lock is on, back does nothing; otherwise an open dialog is closed
		// first, and only then does exit run.
		if (!mLoading.getLockState()) {
			if (mDialog.isShow()) {
				mDialog.hide();
			} else {
				exit();
			}
		}
	}

	@Override
	public void initView() {
		mLoading = new Loading(this);
		vBack = getTopBackView();
		vBack.setOnClickListener(this);
		vExplain = findViewById(R.id.textv_explain);
		vExplain.setOnClickListener(this);
		vUp = findViewById(R.id.rl_up_img);
		imgvAuth = (ImageView) findViewById(R.id.imgv_auth);
		imgvAuth.setOnTouchClickListener(new ImageView.OnTouchClickListener() {

			@Override
			public void onDown(ImageView imgv) {
			}

			@Override
			public void onClick(ImageView imgv) {
				if (!mUploadImg) {
					hideKeyBoard();
					if (mPhotoMenu.isShow()) {
						mPhotoMenu.hide();
					} else {
						mPhotoMenu.show(false, new String[] { mPath });
					}
				}
			}
		});
		etName = (EditText) findViewById(R.id.et_name);
		// Each field's watcher reruns initSubmit, so the submit button tracks the form on every
		// edit.
		setTextWatcher(etName, false, 50, true, new OnTextChangedListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				initSubmit();
			}
		});
		etAddress = (EditText) findViewById(R.id.et_address);
		setTextWatcher(etAddress, false, 50, true, new OnTextChangedListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				initSubmit();
			}
		});
		etContactName = (EditText) findViewById(R.id.et_contact_name);
		setTextWatcher(etContactName, false, 15, true, new OnTextChangedListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				initSubmit();
			}
		});
		etLegalPersonName = (EditText) findViewById(R.id.et_legal_person_name);
		setTextWatcher(etLegalPersonName, false, 15, true, new OnTextChangedListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				initSubmit();
			}
		});
		etBusinessNum = (EditText) findViewById(R.id.et_business_num);
		setTextWatcher(etBusinessNum, false, 30, true, new OnTextChangedListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				initSubmit();
			}
		});
		etPhone = (EditText) findViewById(R.id.et_phone);
		setTextWatcher(etPhone, false, 20, false, new OnTextChangedListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				initSubmit();
			}
		});
		etIntroduce = (EditText) findViewById(R.id.et_introduce);
		setTextWatcher(etIntroduce, false, -1, false, new OnTextChangedListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				initSubmit();
			}
		});
		textvTopSubmit = (TextView) getTopSubmitView("提交");
		textvTopSubmit.setVisibility(View.VISIBLE);
		// Submit starts dimmed; in this class its click listener is attached only by initSubmit's
		// enabled branch.
		textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
		setTopTitle("商家认证");
		mPhotoMenu = new PhotoMenu(this);
		fvLoading = (FrameView) findViewById(R.id.fv_loading);
		fvLoading.play(App.LoadingImgId, 0);
		clickHideKeyBoard();
	}

	@Override
	public void initData() {
		if (mSavedInstanceState != null) {
			// Restore branch: image state comes from the saved bundle, and the prefill request is
			// not repeated.
			initPhotographResult(false, mSavedInstanceState.getString("mPath"));
			mImgPath = mSavedInstanceState.getString("mImgPath");
			mImgName = mSavedInstanceState.getString("mImgName");
			mUpImgError = mSavedInstanceState.getBoolean("mUpImgError");
			mImgNameUP = mSavedInstanceState.getString("mImgNameUP", "");
			// A failed upload is dropped, so the user must pick again; mImgNameUP is kept.
			if (mUpImgError) {
				mUpImgError = false;
				mImgPath = "";
				mImgName = "";
			} else {
				// Both values set means a new local photo, which is reloaded from disk rather than
				// downloaded.
				if (mImgName.length() != 0 && mImgPath.length() != 0) {
					vUp.setVisibility(View.GONE);
					imgvAuth.setPath(mImgPath);
					imgvAuth.setCropCenter(true);
					imgvAuth.setCache(true);
					imgvAuth.setCacheDir(App.CacheDir);
					imgvAuth.load();
				} else if ("UP".equals(mImgPath)) {
					imgvAuth.setUrl(mSavedInstanceState.getString("imgvAuthUrl"));
					imgvAuth.setCropCenter(true);
					imgvAuth.setCache(true);
					imgvAuth.setCacheDir(App.CacheDir);
					imgvAuth.download();
				}
			}
			initSubmit();
		} else {
			// Fresh start: the capture path is a file in CacheUPDir named by the current time in
			// milliseconds, and the earlier submission is fetched.
			initPhotographResult(false, App.CacheUPDir.concat("/").concat(String.valueOf(System.currentTimeMillis())));
			getMerchantAuthInfoTask();
		}
	}

	@Override
	public void getImgResult(String[] path) {
		// Only the first returned path is used.
		mImgPath = path[0];
		// The name is "Auth" + millisecond time + a random 0–999, then hashed; for time 12345 and
		// random 0.678 the input is "Auth12345678", and its MD5 becomes mImgName.
		mImgName = "Auth".concat(String.valueOf(System.currentTimeMillis())).concat(String.valueOf((int) (Math.random() * 1000)));
		mImgName = MD5.get(mImgName);
		imgvAuth.setPath(mImgPath);
		imgvAuth.setCache(true);
		imgvAuth.setCropCenter(true);
		imgvAuth.setCacheDir(App.CacheDir);
		imgvAuth.load();
		// While uploading, the image is dimmed to 0.1, the spinner shows and the placeholder is
		// hidden.
		imgvAuth.animate().alpha(0.1f).setDuration(0).start();
		fvLoading.setVisibility(View.VISIBLE);
		mUploadImg = true;
		vUp.setVisibility(View.GONE);
		UploadImg(mImgPath, "Temp/".concat(mImgName));
	}

	private void UploadImg(String Path, String OSSPath) {
		// Both callbacks wrap their work in runOnUiThread because they change views and fields
		// that the UI reads.
		new OSS().new Upload(Path, OSSPath) {

			@Override
			public void onSuccess(String OSSPath) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						fvLoading.setVisibility(View.GONE);
						imgvAuth.animate().alpha(1f).setDuration(0).start();
						mUploadImg = false;
						// With mUploadImg now false, initSubmit can enable the submit button.
						initSubmit();
					}
				});
			}

			@Override
			public void onError() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						fvLoading.setVisibility(View.GONE);
						// mUploadImg is left true here, so picks stay blocked until the user
						// chooses cancel or retry in the dialog.
						initUpImgError();
						// The retry dialog set up by initUpImgError is shown from a TimerTask
						// rather than directly.
						new TimerTask(500, 1) {
							
							@Override
							public void onTime() {
								mDialog.show();
							}
						};
					}
				});
			}
		};
	}

	/**
	 * Reconfigures the shared mDialog for an upload failure; touching outside does not close it.
	 */
	private void initUpImgError() {
		mUpImgError = true;
		mDialog.setTitle("图片");
		mDialog.setContent(getString(R.string.up_img_error_01));
		mDialog.setClickTitle("取消", "上传");
		mDialog.setTouchHide(false);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

			@Override
			public void onClickLeft() {
				// Cancel clears the photo and resets mUploadImg, which the error path left true,
				// then shows the placeholder again.
				mUpImgError = false;
				mImgPath = "";
				mImgName = "";
				mUploadImg = false;
				fvLoading.setVisibility(View.GONE);
				imgvAuth.animate().alpha(0).setDuration(0).start();
				vUp.setVisibility(View.VISIBLE);
				mDialog.hide();
			}

			@Override
			public void onClickRight() {
				mUpImgError = false;
				// Retry needs an active network; getImgResult makes a fresh name, so the retry
				// uploads to a new Temp/ object.
				if (App.NetworkUtil.isActiveNetwork()) {
					getImgResult(new String[] { mImgPath });
					mDialog.hide();
				} else {
					Toast.show(App.getContext(), getString(R.string.network_error));
				}
			}
		});
	}

	private void exit() {
		hideKeyBoard();
		// Finishes at once only when no upload runs, no new photo exists and five of the text
		// fields are empty; otherwise it asks for confirmation.
		if ((!mUploadImg && ((!mUploadImg && mImgName.length() == 0)) && etName.getText().length() == 0 && etAddress.getText().length() == 0 && etContactName.getText().length() == 0 && etPhone.getText().length() == 0 && etIntroduce.getText().length() == 0)) {
			finish();
		} else {
			initExit();
			mDialog.show();
		}
	}

	private void initSubmit() {
		// Disabled while uploading, when there is no image (a "UP" server image counts as one), or
		// when any of the seven fields is empty.
		if (mUploadImg || mImgPath.length() == 0 || etLegalPersonName.getText().length() == 0 || etBusinessNum.getText().length() == 0 || etName.getText().length() == 0 || etAddress.getText().length() == 0 || etContactName.getText().length() == 0 || etPhone.getText().length() == 0 || etIntroduce.getText().length() == 0) {
			textvTopSubmit.setOnTouchListener(new TouchListenerUtil());
			textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
		} else {
			textvTopSubmit.setOnClickListener(this);
			textvTopSubmit.setOnTouchListener(null);
			textvTopSubmit.animate().alpha(1f).setDuration(0).start();
		}
	}

	private void initExit() {
		// mDialog is shared with initUpImgError, so its title, buttons and listener are set again
		// before each show.
		mDialog.setTitle("商家认证");
		mDialog.setContent("确定要退出商家认证？");
		mDialog.setClickTitle("取消", "退出");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

			@Override
			public void onClickLeft() {
				mDialog.hide();
			}

			@Override
			public void onClickRight() {
				finish();
				mDialog.hide();
			}
		});
	}

	/**
	 * Prefill request, kept so onDestroy can stop it.
	 */
	HttpTask task;

	private void submitAuthTask() {
		// Fully qualified because root.task.HttpTask is imported under the same simple name.
		task.HttpTask submitTask = new task.HttpTask(this) {

			@Override
			public void onSucceed(Object result) {
				mLoading.hide();
				try {
					// The response is unicode-decoded and then parsed; a parse failure is only
					// logged, because the loading lock is already hidden.
					JSONObject object = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("提交商家认证信息：" + object.toString());
					if (object.get("code").toString().trim().equals("200")) {
						// The upload goes to Temp/ first and is copied to Audit/ under the same
						// name only after the server accepts the submission. A failed copy is
						// retried once, and a second failure shows an error message.
						new OSS().new Copy("Temp/".concat(mImgName), "Audit/".concat(mImgName)) {

							@Override
							public void onError() {
								new OSS().new Copy("Temp/".concat(mImgName), "Audit/".concat(mImgName)) {
									@Override
									public void onError() {
										MerchantAuthActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.show(App.getContext(), "图片保存失败");
											}
										});
									}
								};
							}
						};
						// The stored auth value is changed and saved only when UserInfo.read()
						// returns true, and only then is MeRefresh broadcast.
						if (UserInfo.read()) {
							UserInfo.mAuth = "3";
							UserInfo.save();
							new Broadcast(MerchantAuthActivity.this, "MeRefresh").send(App.BroadcastKey, null);
						}
						// Screens opened with the SystemMsg extra also ask the system message list
						// to refresh.
						if (MerchantAuthActivity.this.getIntent().hasExtra("SystemMsg")) {
							new Broadcast(MerchantAuthActivity.this, "SystemMessageRefresh").send(App.BroadcastKey, null);
						}
						Toast.show(App.getContext(), object.get("msg").toString());
						// The activity finishes without waiting for the OSS copy; a copy failure
						// still shows a toast through the application context.
						MerchantAuthActivity.this.finish();
					} else {
						Toast.show(App.getContext(), object.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(final int code) {
				mLoading.hide();
				MerchantAuthActivity.this.onError(code);
			}
		};
		JSONObject object = new JSONObject();
		try {
			// With no new photo the old server name is sent; otherwise the Audit/ path that the
			// copy creates after success.
			if (mImgName.equals("")) {
				object.put("img", mImgNameUP);
			} else {
				object.put("img", "Audit/".concat(mImgName));
			}
			object.put("cname", etName.getText().toString());
			object.put("addr", etAddress.getText().toString());
			object.put("uname", etContactName.getText().toString());
			object.put("ceoname", etLegalPersonName.getText().toString());
			object.put("orgcode", etBusinessNum.getText().toString());
			object.put("uphone", etPhone.getText().toString());
			object.put("desc", etIntroduce.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		submitTask.toString(API.SubmitAuth, App.parameterInfo(object), null, "POST", "UTF-8", 0);
	}

	private void getMerchantAuthInfoTask() {
		task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {

			@Override
			public void onSucceed(Object result) {
				try {
					// On code 200 the form is prefilled; setText fires the text watchers, so
					// initSubmit re-evaluates the button.
					JSONObject object = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("获取商家认证信息：" + object.toString());
					if (object.get("code").toString().trim().equals("200")) {
						// ma_auth_img is only used to display the image, while ma_old_authimg is
						// the name resent if the image is kept.
						imgvAuth.setUrl(object.getJSONObject("result").getString("ma_auth_img"));
						imgvAuth.setCropCenter(true);
						imgvAuth.setCache(true);
						imgvAuth.setCacheDir(App.CacheDir);
						imgvAuth.download();
						// "UP" lets initSubmit count the server image as present without a new
						// upload.
						mImgPath = "UP";
						mImgNameUP = object.getJSONObject("result").getString("ma_old_authimg");
						etName.setText(object.getJSONObject("result").getString("ma_c_name"));
						etAddress.setText(object.getJSONObject("result").getString("ma_address"));
						etContactName.setText(object.getJSONObject("result").getString("ma_c_uname"));
						etPhone.setText(object.getJSONObject("result").getString("ma_c_uphone"));
						etLegalPersonName.setText(object.getJSONObject("result").getString("ma_ceoname"));
						etBusinessNum.setText(object.getJSONObject("result").getString("ma_orgcode"));
						etIntroduce.setText(object.getJSONObject("result").getString("ma_desc"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int code) {
			}
		});
		task.toString(API.GetMemberAuthInfo, App.parameterInfo(new JSONObject()), "POST", "UTF-8");
	}
}
