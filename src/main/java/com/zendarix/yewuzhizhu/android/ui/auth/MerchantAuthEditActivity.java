/*
 * Edits a merchant's four verification fields (address, contact name, phone, introduction) and
 * posts them to the server. initData keeps the starting values in the m* fields. Every text change
 * calls initSubmit, which dims and blocks the top submit button unless all four fields are filled
 * and at least one differs from its starting value. Submitting first runs an OnLineTask
 * connectivity check and then updateAuthInfoTask; on code 200 that sets UserInfo.mAuthUp to "1"
 * and closes the screen. Leaving through the back view or the back key goes through exit, which
 * asks for confirmation only when edits would be lost.
 */
package com.zendarix.yewuzhizhu.android.ui.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import task.HttpTask;

import util.StringUtil;
import util.TouchListenerUtil;

public class MerchantAuthEditActivity extends BaseActivity
{
	/******************************************************************************************************************************************/

	// 按钮
	private View vBack;
	private TextView textvTopSubmit;

	// 信息
	private EditText etAddress, etContactName, etPhone, etIntroduce;
	/**
	 * Starting values of the four fields; exit and initSubmit compare the current text against
	 * them to detect edits.
	 */
	private String mAddress, mContactName, mPhone, mIntroduce; // 初始信息

	/******************************************************************************************************************************************/

	@Override
	public String getBaseAction()
	{
		return "MerchantAuthEditActivity";
	}

	@Override
	public void onCreate(Bundle _mSavedInstanceState, String _mBaseBundle)
	{
		setContentView(R.layout.activity_merchant_auth_edit);
	}

	@Override
	protected void onSaveInstanceState(Bundle _mOutState)
	{
		// Only the starting values are saved here; the EditTexts keep their own typed text through
		// the platform's view-state saving because each has an id.
		_mOutState.putString("mAddress", mAddress);
		_mOutState.putString("mContactName", mContactName);
		_mOutState.putString("mPhone", mPhone);
		_mOutState.putString("mIntroduce", mIntroduce);
		super.onSaveInstanceState(_mOutState);
	}

	@Override
	public void onDestroy(String _mBaseBundle)
	{
	}

	/******************************************************************************************************************************************/

	@Override
	public void onClick(View _vView, String _mBaseBundle)
	{
		if (_vView == vBack)
		{
			exit();
		}
		else if (_vView == textvTopSubmit)
		{
			// onStart shows the locking loader and onLine sends the request; the loader stays
			// locked until onOffline, onError or the HTTP callbacks in updateAuthInfoTask hide it.
			new OnLineTask()
			{
				@Override
				public void onStart()
				{
					mLoading.showLock();
				}

				@Override
				public void onLine()
				{
					updateAuthInfoTask();
				}

				@Override
				public void onOffline()
				{
					mLoading.hide();
				}

				@Override
				public void onError()
				{
					mLoading.hide();
				}
			}.start(this);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back presses are ignored while the loader is locked. Otherwise the first press closes an
		// open dialog, and only a press with no dialog showing goes through exit.
		if (!mLoading.getLockState())
		{
			if (mDialog.isShow())
			{
				mDialog.hide();
			}
			else
			{
				exit();
			}
		}
	}

	/******************************************************************************************************************************************/

	@Override
	public void initView()
	{
		// 基础布局
		mLoading = new Loading(this);

		// 设置顶部按钮
		vBack = getTopBackView();
		vBack.setOnClickListener(this);

		// 用户信息
		etAddress = (EditText) findViewById(R.id.et_address);
		// Each of the four watchers re-runs initSubmit on every change, so the submit button's
		// state always follows the current text.
		setTextWatcher(etAddress, false, 50, true, new BaseActivity.OnTextChangedListener()
		{
			@Override
			public void onTextChanged(CharSequence _cs, int _iStart, int _iBefore, int _iCount)
			{
				initSubmit();
			}
		});
		etContactName = (EditText) findViewById(R.id.et_contact_name);
		setTextWatcher(etContactName, false, 15, true, new BaseActivity.OnTextChangedListener()
		{
			@Override
			public void onTextChanged(CharSequence _cs, int _iStart, int _iBefore, int _iCount)
			{
				initSubmit();
			}
		});
		etPhone = (EditText) findViewById(R.id.et_phone);
		setTextWatcher(etPhone, false, 20, false, new BaseActivity.OnTextChangedListener()
		{
			@Override
			public void onTextChanged(CharSequence _cs, int _iStart, int _iBefore, int _iCount)
			{
				initSubmit();
			}
		});
		etIntroduce = (EditText) findViewById(R.id.et_introduce);
		setTextWatcher(etIntroduce, false, -1, false, new BaseActivity.OnTextChangedListener()
		{
			@Override
			public void onTextChanged(CharSequence _cs, int _iStart, int _iBefore, int _iCount)
			{
				initSubmit();
			}
		});

		// 设置顶部标题
		textvTopSubmit = (TextView) getTopSubmitView("提交");
		textvTopSubmit.setVisibility(View.VISIBLE);
		// The button starts dimmed and has no click listener yet; initSubmit attaches the listener
		// only once all fields are filled.
		textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
		setTopTitle("认证信息编辑");

		// 隐藏键盘
		clickHideKeyBoard();
	}

	@Override
	public void initData()
	{
		// On first launch the starting values come from the intent extras, which must be present,
		// and are copied into the fields. After recreation only the starting values are read back,
		// because the field text is restored by the views themselves.
		if (mSavedInstanceState == null)
		{
			mAddress = getIntent().getExtras().getString("Address");
			mContactName = getIntent().getExtras().getString("ContactName");
			mPhone = getIntent().getExtras().getString("Phone");
			mIntroduce = getIntent().getExtras().getString("Introduce");

			etAddress.setText(mAddress);
			etContactName.setText(mContactName);
			etPhone.setText(mPhone);
			etIntroduce.setText(mIntroduce);
			initSubmit();
		}
		else
		{
			mAddress = mSavedInstanceState.getString("mAddress");
			mContactName = mSavedInstanceState.getString("mContactName");
			mPhone = mSavedInstanceState.getString("mPhone");
			mIntroduce = mSavedInstanceState.getString("mIntroduce");
			initSubmit();
		}
	}

	/******************************************************************************************************************************************/

	// 退出
	private void exit()
	{
		hideKeyBoard();
		// The screen closes without asking if nothing changed, or if every field is empty. For
		// example, clearing all four fields closes silently even when the starting values were
		// filled; any other edit shows the confirm dialog.
		if (etAddress.getText().toString().equals(mAddress) && etContactName.getText().toString().equals(mContactName) && etPhone.getText().toString().equals(mPhone) && etIntroduce.getText().toString().equals(mIntroduce))
		{
			finish();
		}
		else if (etAddress.getText().length() == 0 && etContactName.getText().length() == 0 && etPhone.getText().length() == 0 && etIntroduce.getText().length() == 0)
		{
			finish();
		}
		else
		{
			initExit();
			mDialog.show();
		}
	}

	/******************************************************************************************************************************************/

	// 提交
	private void initSubmit()
	{
		// A single empty field is enough to disable submit; the TouchListenerUtil touch listener
		// and alpha 0.5 mark the disabled state.
		if (etAddress.getText().length() == 0 || etContactName.getText().length() == 0 || etPhone.getText().length() == 0 || etIntroduce.getText().length() == 0)
		{
			// 禁用提交
			textvTopSubmit.setOnTouchListener(new TouchListenerUtil());
			textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
		}
		else
		{
			// 启用提交
			textvTopSubmit.setOnClickListener(this);
			textvTopSubmit.setOnTouchListener(null);
			textvTopSubmit.animate().alpha(1.0f).setDuration(0).start();
			// 信息未修改时禁用提交
			if (etAddress.getText().toString().equals(mAddress) && etContactName.getText().toString().equals(mContactName) && etPhone.getText().toString().equals(mPhone) && etIntroduce.getText().toString().equals(mIntroduce))
			{
				// 禁用提交
				textvTopSubmit.setOnTouchListener(new TouchListenerUtil());
				textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
			}
		}
	}

	// 提交退出弹窗
	private void initExit()
	{
		// The dialog is configured again on every exit that needs confirmation. The right button
		// ("退出") hides it and finishes; the left one only hides it.
		mDialog.setTitle("商家认证");
		mDialog.setContent("确定要退出认证信息编辑？");
		mDialog.setClickTitle("取消", "退出");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener()
		{
			@Override
			public void onClickLeft()
			{
				mDialog.hide();
			}

			@Override
			public void onClickRight()
			{
				mDialog.hide();
				finish();
			}
		});
	}

	/******************************************************************************************************************************************/

	// 提交认证信息
	private void updateAuthInfoTask()
	{
		HttpTask task1 = new HttpTask(MerchantAuthEditActivity.this)
		{
			@Override
			public void onSucceed(Object _mResult)
			{
				// The loader is hidden before parsing, so a parse exception caught below still
				// leaves the screen usable.
				mLoading.hide();

				try
				{
					JSONObject mJSONObject = new JSONObject(StringUtil.unicode2string((String) _mResult));
					App.log("提交商家认证编辑信息：" + mJSONObject.toString());

					// 如果请求成功
					if (mJSONObject.get("code").toString().trim().equals("200"))
					{
						Toast.show(App.getContext(), MerchantAuthEditActivity.this.getString(R.string.merchant_auth_edit_01));

						// 写入
						if (UserInfo.read())
						{
							UserInfo.mAuthUp = "1";
							UserInfo.save();
						}

						MerchantAuthEditActivity.this.finish();
					}
					// 如果请求失败
					else
					{
						Toast.show(App.getContext(), mJSONObject.get("msg").toString());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int _iState)
			{
				mLoading.hide();
				MerchantAuthEditActivity.this.onError(_iState);
			}
		};

		// 请求的参数
		JSONObject paramss = new JSONObject();
		try
		{
			// The server field names differ from the view names: uname is the contact name, addr
			// the address, tel the phone and brief the introduction.
			paramss.put("uname", etContactName.getText().toString());
			paramss.put("addr", etAddress.getText().toString());
			paramss.put("tel", etPhone.getText().toString());
			paramss.put("brief", etIntroduce.getText().toString());
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		// Sends the parameters, wrapped by App.parameterInfo, as a UTF-8 POST to
		// API.UpdateAuthInfo; the result arrives in onSucceed or onError above.
		task1.toString(API.UpdateAuthInfo, App.parameterInfo(paramss), null, "POST", "UTF-8", 0);
	}

	/******************************************************************************************************************************************/

}
