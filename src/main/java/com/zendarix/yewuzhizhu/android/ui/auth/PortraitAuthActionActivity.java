/*
 * Takes one verification photo in the mode given by the launching intent's "Mode" extra. Mode 1 is
 * a live portrait that must copy a sample action image fetched from the server; modes 2 and 3 are
 * the ID card front and back with bundled samples. initData picks the mode and a timestamp-named
 * target path under App.CacheUPDir. The photo view either goes straight to PhotoMenu.photograph
 * (mode 1) or shows the PhotoMenu. getImgResult then returns the path, mode, sample id and a
 * random hashed name to the caller. Mode, sample id and path are carried through recreation in the
 * saved state.
 */
package com.zendarix.yewuzhizhu.android.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.PhotoMenu;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONObject;

import root.view.ImageView;

import task.HttpTask;

import util.MD5;
import util.StringUtil;

public class PortraitAuthActionActivity extends BaseActivity
{
	/******************************************************************************************************************************************/

	// 按钮
	private View vBack;
	private TextView textv, textvPhoto;
	private ImageView imgv;

	// 图片菜单
	private PhotoMenu mPhotoMenu;

	// 拍摄模式
	private int mMode;

	// 动作截图ID
	private String mId = "";

	/******************************************************************************************************************************************/

	@Override
	public String getBaseAction()
	{
		return "PortraitAuthActionActivity";
	}

	@Override
	public void onCreate(Bundle _mSavedInstanceState, String _mBaseBundle)
	{
		setContentView(R.layout.activity_portrait_auth_action);
	}

	@Override
	protected void onSaveInstanceState(Bundle _mOutState)
	{
		// mPath, which this class does not declare, is saved together with mode and sample id so
		// that initData can pass it back to initPhotographResult after recreation.
		super.onSaveInstanceState(_mOutState);
		_mOutState.putInt("mMode", mMode);
		_mOutState.putString("mId", mId);
		_mOutState.putString("mPath", mPath);
	}

	@Override
	public void onDestroy(String _mBaseBundle)
	{
		// 关闭图片下载
		imgv.stopLoad();
	}

	/******************************************************************************************************************************************/

	@Override
	public void onClick(View _vView, String _mBaseBundle)
	{
		if (_vView == vBack)
		{
			finish();
		}
		else if (_vView == textvPhoto)
		{
			// 拍照
			if (mMode == 1)
			{
				// In mode 1 the camera is opened directly with mPath as the single target path;
				// the other modes show the menu instead.
				mPhotoMenu.set(false, new String[] { mPath });
				mPhotoMenu.photograph();
			}
			// 显示图片菜单
			else
			{
				mPhotoMenu.show(false, new String[] { mPath });
			}
		}
	}

	/******************************************************************************************************************************************/

	@Override
	public void initView()
	{
		// 顶部按钮
		vBack = getTopBackView();
		vBack.setOnClickListener(this);

		textv = (TextView) findViewById(R.id.textv);

		textvPhoto = (TextView) findViewById(R.id.textv_photo);
		textvPhoto.setOnClickListener(this);

		imgv = (ImageView) findViewById(R.id.imgv);

		// 图片菜单
		mPhotoMenu = new PhotoMenu(this);

		// 顶部标题
		setTopTitle("拍摄照片");
	}

	@Override
	public void initData()
	{
		if (mSavedInstanceState != null)
		{
			// 设置拍摄图片
			initPhotographResult(false, mSavedInstanceState.getString("mPath"));

			// 恢复拍摄模式及动作截图ID
			mMode = mSavedInstanceState.getInt("mMode");
			// Defaults to an empty id if none was saved.
			mId = mSavedInstanceState.getString("mId", "");
		}
		else
		{
			// 拍摄模式
			mMode = getIntent().getExtras().getInt("Mode");

			// 默认拍摄图片
			initPhotographResult(false, App.CacheUPDir + "/" + String.valueOf(System.currentTimeMillis()));
		}

		// 根据拍摄类型设置布局
		switch (mMode)
		{
			// 拍照活体
			case 1:
				// Only mode 1 calls the server. Any mode value other than 1, 2 or 3 leaves both
				// the hint text and the image unset.
				textv.setText(Html.fromHtml("请按照示例<font color=\"#ef4040\">动作图</font>进行拍照，五官清晰可辨认"));
				// 下载示例动作图
				dzheadTask();
				break;
			// 身份证正面
			case 2:
				textv.setText("请确保身份证四角完整，文字清晰可辨认");
				imgv.setImageResource(R.drawable.id_card_2);
				break;
			// 身份证反面
			case 3:
				textv.setText("请确保身份证四角完整，文字清晰可辨认");
				imgv.setImageResource(R.drawable.id_card_3);
				break;
		}
	}

	/******************************************************************************************************************************************/

	// 获取图片路径
	@Override
	public void getImgResult(String[] _mPath)
	{
		Intent mIntent = new Intent();
		// mId is empty for modes 2 and 3, and also in mode 1 if the sample request failed or had
		// not finished.
		mIntent.putExtra("id", mId);
		mIntent.putExtra("mode", mMode);
		// Only the first returned path is used.
		mIntent.putExtra("path", _mPath[0]);
		// The name is the MD5 of "Auth", the current milliseconds and a random integer from 0 to
		// 999, so two results in the same millisecond still differ.
		mIntent.putExtra("name", MD5.get("Auth" + System.currentTimeMillis() + (int) (Math.random() * 1000)));
		// The result is returned with code 19228, not RESULT_OK.
		setResult(19228, mIntent);
		finish();
	}

	/******************************************************************************************************************************************/

	// 加载示例动作图及其ID
	private void dzheadTask()
	{
		HttpTask task1 = new HttpTask(PortraitAuthActionActivity.this)
		{
			@Override
			public void onSucceed(Object _mResult)
			{
				try
				{
					JSONObject mJSONObject = new JSONObject(StringUtil.unicode2string((String) _mResult));
					App.log("动作图片信息：" + mJSONObject.toString());

					// 如果请求成功
					if (mJSONObject.get("code").toString().trim().equals("200"))
					{
						// md_id is kept for getImgResult, and md_img is downloaded into the imgv
						// view with caching under App.CacheDir.
						mId = mJSONObject.getJSONObject("result").getString("md_id");
						imgv.setCacheDir(App.CacheDir);
						imgv.setCache(true);
						imgv.setUrl(mJSONObject.getJSONObject("result").getString("md_img"));
						imgv.download();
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
				// There is no loader on this screen, so errors are handed straight to the base
				// activity's onError.
				PortraitAuthActionActivity.this.onError(_iState);
			}
		};

		// 请求的参数
		JSONObject paramss = new JSONObject();
		// An empty parameter object still goes through App.parameterInfo before the POST to
		// API.Dzhead.
		task1.toString(API.Dzhead, App.parameterInfo(paramss), null, "POST", "UTF-8", 0);
	}

	/******************************************************************************************************************************************/

}
