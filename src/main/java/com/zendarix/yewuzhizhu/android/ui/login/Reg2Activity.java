/*
 * Runs the second registration step, which collects a name, a sex and an optional portrait. Each
 * value is written straight into static fields of Reg3Activity, which this screen shares with the
 * next step and later reads back. Picking a photo through PhotoMenu ends in getImgResult. That
 * method sets Reg3Activity.mUploadImg, which locks the submit button, and uploads the file to OSS.
 * A successful upload copies the path and name into the shared fields; a failed one opens a
 * cancel/retry dialog. onSaveInstanceState and initData carry both the shared fields and this
 * screen's own fields across recreation.
 */
package com.zendarix.yewuzhizhu.android.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.PhotoMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectSexMenu;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.OSS;
import com.zendarix.yewuzhizhu.android.util.Toast;

import task.TimerTask;

import util.MD5;

import view.FrameView;
import view.ImageView;

public class Reg2Activity extends BaseActivity
{
	private View vBack;
	private TextView textvSubmit;
	private ImageView imgvPortrait;
	private FrameView fvLoading;
	private EditText etName;
    private TextView textvSex;

	private PhotoMenu mPhotoMenu;
	private SelectSexMenu mSelectSexMenu;

	/**
	 * Local path and generated upload name of the picked image; they reach Reg3Activity only after
	 * a successful upload.
	 */
	private String mImgPath = "";
	private String mImgName = "";
	/**
	 * True while the upload-failure dialog is waiting for a choice, so a saved state can tell that
	 * a failure was pending.
	 */
	private boolean mUpImgError = false;

	@Override
	public String getBaseAction()
	{
		return "Reg2Activity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, String action)
	{
		setContentView(R.layout.activity_reg_2);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The shared static fields are saved here because they would be lost if the process is
		// recreated; initData reads them back.
		outState.putString("mName", Reg3Activity.mName);
		outState.putString("mSex", Reg3Activity.mSex);

    	outState.putString("mPhone", Reg3Activity.mPhone);
    	outState.putString("mAuthCode", Reg3Activity.mAuthCode);
    	outState.putString("mPwd", Reg3Activity.mPwd);
    	outState.putString("mAuthPwd", Reg3Activity.mAuthPwd);
    	outState.putString("mIndustryName", Reg3Activity.mIndustryName);
    	outState.putString("mIndustryID", Reg3Activity.mIndustryID);
    	outState.putString("mImgPath", Reg3Activity.mImgPath);
    	outState.putString("mImgName", Reg3Activity.mImgName);
    	outState.putInt("mAuthCodeTime", Reg3Activity.mAuthCodeTime);
    	outState.putBoolean("mUploadImg", Reg3Activity.mUploadImg);

		// mPath is saved so that a restored instance passes the same path back to
		// initPhotographResult.
		outState.putString("mPath", mPath);
		outState.putString("mLocalImgPath", mImgPath);
		outState.putString("mLocalImgName", mImgName);
		outState.putBoolean("mUpImgError", mUpImgError);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy(String action)
	{}

	@Override
	protected void onStart()
	{
		// Once Reg3Activity.mReg is true, this step closes itself whenever it becomes visible
		// again.
		if (Reg3Activity.mReg == true)
		{
			finish();
		}

		super.onStart();
	}
	
	@Override
	public void onClick(View view, String action)
	{
		// Any click first dismisses both menus.
		if (mPhotoMenu != null)
		{
			mPhotoMenu.hide();
		}
		if (mSelectSexMenu != null)
		{
			mSelectSexMenu.hide();
		}

		if (view == vBack)
		{
			finish();
		}
		else if (view == textvSubmit)
		{
			startActivity(new Intent(App.getContext(), Reg3Activity.class));
		}
		else if (view == textvSex)
		{
    		hideKeyBoard();
			mSelectSexMenu.show();
		}
		else if (view == imgvPortrait)
		{
			// The portrait cannot be picked again while an upload is still running.
			if (Reg3Activity.mUploadImg == false)
			{
	    		hideKeyBoard();
				mPhotoMenu.show(true, new String[]{mPath});
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		if (mPhotoMenu != null && mPhotoMenu.isShow())
		{
			mPhotoMenu.hide();
		}
		else if (mSelectSexMenu != null && mSelectSexMenu.isShow())
		{
			mSelectSexMenu.hide();
		}
		else if (mDialog != null && mDialog.isShow())
		{}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	public void initView()
	{
		vBack = getTopBackView();
		vBack.setOnClickListener(this);

		textvSubmit = (TextView)findViewById(R.id.textv_submit);
		imgvPortrait = (ImageView)findViewById(R.id.imgv_portrait);
        imgvPortrait.setOnClickListener(this);
        imgvPortrait.setRound(true, App.DensityUtil.dip2px(40));

        fvLoading = (FrameView)findViewById(R.id.fv_loading);
        fvLoading.play(App.LoadingImgId, 0);

        etName = (EditText)findViewById(R.id.et_name);
        setTextWatcher(etName, true, 10, true, new OnTextChangedListener()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Each edit writes the name into the shared field and rechecks whether submit can
				// be enabled.
				Reg3Activity.mName = s.toString();
				initSubmit();
			}
		});

        textvSex = (TextView)findViewById(R.id.textv_sex);
        textvSex.setOnClickListener(this);

		findViewById(R.id.rl_top).setBackgroundColor(Color.TRANSPARENT);

		clickHideKeyBoard();
	}

	@Override
	public void initData()
	{
		if (mSavedInstanceState != null)
		{
			// The shared fields are restored only when Reg3Activity.mIndustryID is null; otherwise
			// the values still held in memory are kept.
			if (Reg3Activity.mIndustryID == null)
			{
				Reg3Activity.mName = mSavedInstanceState.getString("mName");
				Reg3Activity.mSex = mSavedInstanceState.getString("mSex");

		    	Reg3Activity.mPhone = mSavedInstanceState.getString("mPhone");
		    	Reg3Activity.mAuthCode = mSavedInstanceState.getString("mAuthCode");
		    	Reg3Activity.mPwd = mSavedInstanceState.getString("mPwd");
		    	Reg3Activity.mAuthPwd = mSavedInstanceState.getString("mAuthPwd");
		    	Reg3Activity.mIndustryName = mSavedInstanceState.getString("mIndustryName");
		    	Reg3Activity.mIndustryID = mSavedInstanceState.getString("mIndustryID");
		    	Reg3Activity.mImgPath = mSavedInstanceState.getString("mImgPath");
		    	Reg3Activity.mImgName = mSavedInstanceState.getString("mImgName");
		    	Reg3Activity.mAuthCodeTime = mSavedInstanceState.getInt("mAuthCodeTime");
		    	Reg3Activity.mUploadImg = mSavedInstanceState.getBoolean("mUploadImg");
			}

			initPhotographResult(true, mSavedInstanceState.getString("mPath"));

			mImgPath = mSavedInstanceState.getString("mLocalImgPath");
			mImgName = mSavedInstanceState.getString("mLocalImgName");

			mUpImgError = mSavedInstanceState.getBoolean("mUpImgError");
			// If the state was saved while a failure was pending, the picked image is dropped and
			// the upload flag cleared instead of showing the dialog again.
			if (mUpImgError)
			{
				mUpImgError = false;
				Reg3Activity.mUploadImg = false;

				mImgPath = "";
				mImgName = "";
			}
			else
			{
				if (mImgName.length() != 0 && mImgPath.length() != 0)
				{
					imgvPortrait.setImageBitmap(mImgPath, true, true, false);
				}
			}
		}
		else
		{
			// On a fresh start the photo target is a timestamp-named path in the upload cache
			// directory, for example CacheUPDir + "/" + current milliseconds.
			initPhotographResult(true, App.CacheUPDir.concat("/").concat(String.valueOf(System.currentTimeMillis())));
		}

		if (Reg3Activity.mName.equals("") == false)
		{
			etName.setText(Reg3Activity.mName);
			etName.setSelection(etName.length());
		}
		if (Reg3Activity.mSex.equals("") == false)
		{
            textvSex.setText(Reg3Activity.mSex);
		}
		// A portrait from an earlier completed upload is shown only when no upload is in progress.
		if (Reg3Activity.mImgPath.equals("") == false && Reg3Activity.mImgName.equals("") == false)
		{
			if (Reg3Activity.mUploadImg == false)
			{
				imgvPortrait.setImageBitmap(Reg3Activity.mImgPath, true, true, false);
			}
		}

		mPhotoMenu = new PhotoMenu(this);
		mSelectSexMenu = new SelectSexMenu(this)
		{
			@Override
			public void onSelect(String sex)
			{
                textvSex.setText(sex);
                Reg3Activity.mSex = sex;
                initSubmit();
			}
		};

		initSubmit();
	}
	
	@Override
	public void getImgResult(String[] path)
	{
		mImgPath = path[0];
		// The name is the MD5 of "Portrait" + current millis + a random 0–999, so repeated picks
		// and retries get distinct names. The file is uploaded as "Temp/" + that name.
		mImgName = MD5.get("Portrait" + System.currentTimeMillis() + ((int)(Math.random() * 1000)));

		imgvPortrait.setImageBitmap(mImgPath, true, true, false);
		// The portrait stays dimmed to 0.1 alpha with the loader visible until the upload finishes
		// either way.
		imgvPortrait.animate().alpha(0.1f).setDuration(0).start();

		fvLoading.setVisibility(View.VISIBLE);

		// The flag must be set before initSubmit so the button is disabled for the whole upload.
		Reg3Activity.mUploadImg = true;
		initSubmit();

		UploadImg(mImgPath, "Temp/".concat(mImgName));
	}

    private void UploadImg(String Path, String OSSPath)
    {
    	new OSS().new Upload(Path, OSSPath)
		{
			@Override
			public void onSuccess(String OSSPath)
			{
				// Both callbacks post their work to the UI thread because they change views.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
				    {
				    	// Only on success do the shared fields receive the image path and name.
				    	Reg3Activity.mImgPath = Reg2Activity.this.mImgPath;
				    	Reg3Activity.mImgName = Reg2Activity.this.mImgName;

						Reg3Activity.mUploadImg = false;
						initSubmit();

						fvLoading.setVisibility(View.GONE);
						imgvPortrait.animate().alpha(1f).setDuration(0).start();
				    }
				});
			}

			@Override
			public void onError()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
				    {
						fvLoading.setVisibility(View.GONE);

						initUpImgError();

						// The dialog is shown later from a TimerTask callback, not right away.
						new TimerTask(500, 1)
						{
							@Override
							public void onTime()
							{
								mDialog.show();
							}
						};
				    }
				});
			}
		};
    }
	private void initUpImgError()
	{
		// Set here and cleared by either button, so onSaveInstanceState records whether a choice
		// was still pending.
		mUpImgError = true;

		mDialog.setTitle("图片");
		mDialog.setContent(getString(R.string.up_img_error_01));
		mDialog.setClickTitle("取消", "上传");
		mDialog.setTouchHide(false);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener()
		{
			@Override
			public void onClickLeft()
			{
				// Cancel drops the image completely, resets the default portrait and re-enables
				// submit if name and sex are set.
				mUpImgError = false;

				Reg3Activity.mImgPath = "";
				Reg3Activity.mImgName = "";
				mImgPath = "";
				mImgName = "";

				Reg3Activity.mUploadImg = false;
				initSubmit();

				fvLoading.setVisibility(View.GONE);
				imgvPortrait.setImageResource(R.drawable.portrait);
				imgvPortrait.animate().alpha(1f).setDuration(0).start();

				mDialog.hide();
			}

			@Override
			public void onClickRight()
			{
				mUpImgError = false;

				// Retry runs getImgResult again with the same local path, which makes a new upload
				// name. Without a network the dialog stays open and only a toast appears.
				if (App.NetworkUtil.isActiveNetwork())
				{
			    	getImgResult(new String[]{mImgPath});
			    	mDialog.hide();
				}
				else
				{
					Toast.show(App.getContext(), getString(R.string.network_error));
				}
			}
		});
	}

	private void initSubmit()
	{
		// Submit needs a non-null, non-empty name and sex and no upload in progress; the portrait
		// is not required.
		if (Reg3Activity.mName != null && Reg3Activity.mName.equals("") == false && Reg3Activity.mSex != null && Reg3Activity.mSex.equals("") == false && Reg3Activity.mUploadImg == false)
		{
			textvSubmit.setBackgroundResource(R.drawable.selector_button_44c617);
			textvSubmit.animate().alpha(1f).setDuration(0).start();
			textvSubmit.setOnClickListener(this);
		}
		else
		{
			textvSubmit.setBackgroundResource(R.drawable.button_44c617);
			// The button is disabled by removing its click listener and fading it to half alpha,
			// not through setEnabled.
			textvSubmit.setOnClickListener(null);
			textvSubmit.animate().alpha(0.5f).setDuration(0).start();
		}
	}
}
