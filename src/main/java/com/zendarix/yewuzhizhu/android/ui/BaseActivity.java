/*
 * Provides a common base activity that routes the lifecycle and clicks to abstract overloads, each
 * called with the tag "Override". It locks the screen to portrait and watches for a
 * displaced-login broadcast, which only the most recently started activity answers through the
 * shared static StartActivity. It tracks the soft keyboard by polling until the root layout has a
 * height, then comparing later heights against that first one. Camera results pass through
 * onActivityResult to compress, an optional crop and a second compress, then reach getImgResult.
 * It also offers lazily cached top-bar views, text-input limits and filters, an area formatter,
 * merchant-checked publishing and chat launching.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.auth.MerchantAuthActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListReleaseActivity;
import com.zendarix.yewuzhizhu.android.ui.business.ReleaseBusinessActivity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupActivity;
import com.zendarix.yewuzhizhu.android.ui.login.LoginActivity;
import com.zendarix.yewuzhizhu.android.util.AuthTask;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.DialogPwd;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.SmiliesUtil;
import com.zendarix.yewuzhizhu.android.util.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import root.Bitmap;
import root.Broadcast;
import root.task.HttpTask;
import root.task.Task;
import root.task.TimerTask;

import util.CharUtil;
import util.StringUtil;
import util.TouchListenerUtil;

/**
 * Activity基础类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener
{

	/**
	 * onCreate
	 * 
	 * @param savedInstanceState
	 *            保存的数据
	 * @param method
	 *            函数
	 */
	public abstract void onCreate(Bundle savedInstanceState, String method);

	/**
	 * 初始化控件
	 */
	public abstract void initView();

	/**
	 * 初始化数据
	 */
	public abstract void initData();

	/**
	 * onClick
	 * 
	 * @param view
	 *            控件
	 * @param method
	 *            函数
	 */
	public abstract void onClick(View view, String method);

	/**
	 * onDestroy
	 * 
	 * @param method
	 *            函数
	 */
	public abstract void onDestroy(String method);

	/**
	 * Stored in StartActivity by onStart and compared in the broadcast receiver, so each subclass
	 * should return a distinct value; two activities returning the same value would both show the
	 * re-login dialog.
	 */
	public abstract String getBaseAction();

	/**
	 * Static, so it is shared by every live BaseActivity instance and holds the action of
	 * whichever one ran onStart last.
	 */
	private static String StartActivity = "";

	// 顶部View
	/**
	 * 标题
	 */
	private TextView textv_top_title;
	/**
	 * 返回
	 */
	private ImageView imgv_top_back;
	/**
	 * 发布
	 */
	private ImageView imgv_top_release;
	/**
	 * 搜索
	 */
	private ImageView imgv_top_search;
	/**
	 * 更多
	 */
	private ImageView imgv_top_more;
	/**
	 * 设置
	 */
	private ImageView imgv_top_setting;
	/**
	 * 圈子发布动态
	 */
	private ImageView imgv_top_add;
	/**
	 * 收藏
	 */
	private ImageView imgv_top_favorite;
	/**
	 * 分享
	 */
	private ImageView imgv_top_share;
	/**
	 * 我的团队
	 */
	private ImageView imgv_top_group;
	/**
	 * 搜索返回
	 */
	private ImageView imgv_top_searchBack;
	/**
	 * 搜索输入框
	 */
	private EditText et_top_search;
	/**
	 * 清空搜索输入框
	 */
	private ImageView imgv_top_searchClear;
	/**
	 * 提交
	 */
	private TextView textv_top_submit;
	/**
	 * 提交
	 */
	private TextView textv_top_submitText;

	// end

	/** 接收全局广播 */
	private Broadcast mBaseBroadcast;
	/**
	 * Not created in this class; businessTask and onIm call it without a null check, so a subclass
	 * must assign it before using them, while onBackPressed tolerates null.
	 */
	public Loading mLoading;
	public Dialog mDialog;
	/**
	 * Also never created here; it is only read, with a null check, by onBackPressed.
	 */
	public DialogPwd mDialogPwd;
	/**
	 * Kept only so subclasses can reach the restore bundle outside onCreate.
	 */
	public Bundle mSavedInstanceState;

	/*
	 * 拍照相关
	 */
	/** 拍照 */
	public static final int Photograph = 19225;
	/** 裁剪 */
	public static final int Crop = 19226;
	/** 相册 */
	public static final int Photo = 19227;

	/**
	 * Image file path that compress and crop read from and overwrite in place; it must be set
	 * through initPhotographResult before the camera or crop result arrives.
	 */
	public String mPath = "";
	/** 是否需要裁剪 */
	private boolean isCrop = false;

	/*
	 * 键盘
	 */
	/** 键盘是否弹起 */
	public boolean isShowKeyBoard = false;
	/** 键盘状态监听器 */
	private OnKeyBoardStateChangeListener mOnKeyBoardStateChangeListener;
	/** 定时器任务，用以获取根布局高度并注册键盘状态监听 */
	private TimerTask mSetKeyBoardStateTimerTask;

	/**
	 * Order matters: the subclass onCreate overload runs before mDialog is created, so it must not
	 * use mDialog, while initView and initData, which run afterwards, can.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 固定为屏幕竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 软键盘弹出时调整页面大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mSavedInstanceState = savedInstanceState;
		// 接收全局广播
		mBaseBroadcast = new Broadcast(BaseActivity.this, "BaseActivity");
		// Every instance registers on the same key, so all live activities receive each broadcast;
		// the check below filters them.
		mBaseBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener()
		{

			@Override
			public void onReceiver(Intent intent, Object object)
			{
				if (object instanceof String)
				{
					String obj = (String) object;
					switch (obj)
					{
					// 仅当前显示的Activity响应
					case "OnLineError":
						// Only the activity that most recently ran onStart matches, so the dialog
						// appears once instead of on every activity in the back stack.
						if (StartActivity.equals(getBaseAction()))
						{
							dialogOnLineError();
						}
						break;
					default:
						break;
					}
				}
			}

		});
		// 根布局高度确定后，通过布局高度变化判断键盘是否弹起
		mSetKeyBoardStateTimerTask = new TimerTask(new TimerTask.OnTimerTaskListener()
		{

			@Override
			public void onTime()
			{
				// The first child of android.R.id.content is the layout passed to setContentView;
				// a subclass that never sets a content view would fail here.
				final FrameLayout mContent = (FrameLayout) BaseActivity.this.getWindow().getDecorView()
						.findViewById(android.R.id.content);
				final int rootHeight = mContent.getChildAt(0).getHeight();
				// The height stays 0 until the first layout pass, so the timer keeps polling; the
				// first non-zero height is taken as the keyboard-hidden reference.
				if (rootHeight != 0)
				{
					mContent.getChildAt(0).getViewTreeObserver()
							.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
							{

								@Override
								public void onGlobalLayout()
								{
									int height = mContent.getChildAt(0).getHeight();
									// With SOFT_INPUT_ADJUST_RESIZE the root shrinks while the
									// keyboard is up; for example, a reference of 1800 px and a
									// current height of 1100 px gives isShow true and a height of
									// 700.
									if (rootHeight > height)
									{
										isShowKeyBoard = true;
									}
									else
									{
										isShowKeyBoard = false;
									}
									if (mOnKeyBoardStateChangeListener != null)
									{
										mOnKeyBoardStateChangeListener.onKeyBoardStateChange(isShowKeyBoard,
												rootHeight - height);
									}
								}
							});
					// Stopping right after registering keeps the layout listener from being added
					// again on later ticks.
					mSetKeyBoardStateTimerTask.stop();
				}
			}
		});
		mSetKeyBoardStateTimerTask.start(10, -1);
		// Subclass setup runs only after the keyboard timer has been started.
		onCreate(savedInstanceState, "Override");

		mDialog = new Dialog(BaseActivity.this);
		initView();
		initData();
	}

	/**
	 * Without setIntent, getIntent would keep returning the intent that first created the
	 * activity.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// 更新Intent
		setIntent(intent);
	}

	@Override
	public void finish()
	{
		// Hides the keyboard before finishing, while the focused view still has a window token.
		hideKeyBoard();
		super.finish();
	}

	@Override
	protected void onStart()
	{

		// 记录当前显示的Activity
		StartActivity = getBaseAction();
		super.onStart();
	}

	@Override
	protected void onDestroy()
	{
		// Stops the polling timer and unregisters the broadcast before subclass cleanup, so
		// neither fires on a destroyed activity.
		if (mSetKeyBoardStateTimerTask != null)
		{
			mSetKeyBoardStateTimerTask.stop();
		}
		if (mBaseBroadcast != null)
		{
			mBaseBroadcast.close();
		}
		onDestroy("Override");
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Back is consumed in priority order: it first closes an open dialog, then an open
		// password dialog, and it is swallowed entirely while a locked loading view is showing.
		if (mDialog != null && mDialog.isShow())
		{
			mDialog.hide();
		}
		else if (mDialogPwd != null && mDialogPwd.isShow())
		{
			mDialogPwd.hide();
		}
		else if (mLoading != null && mLoading.getLockState())
		{
			return;
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view)
	{
		onClick(view, "Override");
	}

	@Override
	public Resources getResources()
	{
		// Each call resets the configuration to defaults, for example fontScale 1, so text size
		// does not follow the system font-size setting.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 返回照片集合:拍照裁剪功能
	 * 
	 * @param imgs
	 *            图片集合
	 */
	public void getImgResult(String[] imgs)
	{

	}

	/**
	 * 初始化拍照相关设置:拍照裁剪功能
	 * 
	 * @param isCrop
	 *            是否需要裁剪
	 * @param path
	 *            路径
	 */
	public void initPhotographResult(boolean isCrop, String path)
	{
		// compress reads both of these values, so they must be set before launching the camera.
		this.isCrop = isCrop;
		mPath = path;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored; Photo delivers the picker's "path" array
		// unchanged, and Photograph starts the compress step.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == Photo)
			{
				getImgResult(data.getExtras().getStringArray("path"));
			}
			else if (requestCode == Photograph)
			{
				compress();
			}
			else if (requestCode == Crop)
			{
				// Clearing isCrop makes the compress run that follows the crop deliver the result
				// instead of cropping again, ending the camera, compress, crop, compress chain.
				isCrop = false;
				compress();
			}
		}
	}

	/**
	 * 裁剪:拍照裁剪功能
	 */
	private void crop()
	{
		// The crop writes back into mPath itself with a 1:1 aspect ratio; return-data is false, so
		// the result is read from the file rather than from the intent.
		Intent intent = new Intent("com.android.camera.action.CROP"); // 启动
		intent.setDataAndType(Uri.parse("file://" + mPath), "image/*");
		intent.putExtra("output", Uri.parse("file://" + mPath));
		intent.putExtra("crop", "true");// 才能出现剪辑的小方框，不然没有剪辑功能，只能选取图片
		intent.putExtra("aspectX", 1); // 宽高比例
		intent.putExtra("aspectY", 1); // 宽高比例
		intent.putExtra("scale", true);// 黑边
		intent.putExtra("scaleUpIfNeeded", true); // 黑边
		intent.putExtra("noFaceDetection", true); // 不进行人脸识别
		intent.putExtra("return-data", false);// 是否将数据保留在Bitmap中返回
		startActivityForResult(intent, Crop);
	}

	/**
	 * 压缩:拍照裁剪功能
	 */
	private void compress()
	{
		// onTask ignores the value returned by onBackgound, so it proceeds to crop or to
		// getImgResult whether that value is null or false.
		Task task = new Task(new Task.OnTaskListener()
		{

			@Override
			public void onTask(Object result)
			{
				if (isCrop)
				{
					// 需要裁剪
					crop();
				}
				else
				{
					getImgResult(new String[] { mPath });
				}
			}

			@Override
			public Object onBackgound(Object result)
			{
				// The scale divides the shorter side by 720 using integer division: 3000x4000
				// gives 3000/720 = 4, while 1080x1920 gives 1 and stays at full size.
				int width0 = Bitmap.getWidth(mPath);
				int height0 = Bitmap.getHeight(mPath);
				int scale = 1;
				long size = 512000;
				int wh = 720;
				if (width0 < height0)
				{
					if (width0 > wh)
					{
						scale = (int) (width0 / wh);
					}
				}
				else if (height0 > wh)
				{
					scale = (int) (height0 / wh);
				}
				android.graphics.Bitmap bitmap = Bitmap.toZoomBitmap(mPath, scale, 0);
				// When cropping, the quality-85 pass is skipped because the crop rewrites the file
				// and a second compress follows.
				if (!isCrop)
				{
					Bitmap.compress(bitmap, 85, Bitmap.JPEG, mPath);
				}
				// Short-circuits in order: cropping, a file already at or below 256000 bytes (half
				// of size), or a successful quality-40 pass each lead to a final size-limited pass
				// whenever the file still exceeds 512000 bytes. For example, a 300000-byte file
				// after the quality-85 pass gets the quality-40 pass.
				if (isCrop || new File(mPath).length() <= size * 0.5f || Bitmap.compress(bitmap, 40, Bitmap.JPEG, mPath))
				{
					if (new File(mPath).length() > size)
					{
						Bitmap.compress(bitmap, Bitmap.JPEG, size, mPath);
					}
					return null;
				}
				else
				{
					return false;
				}
			}
		});
		task.singleMode();
		task.start();
	}

	/**
	 * 提示对话框:被挤号的提示框
	 */
	public void dialogOnLineError()
	{
		// 发送广播让其他activity结束
		new Broadcast(BaseActivity.this, new String[] { "Out" }).send(App.BroadcastKey, null);
		mDialog.setTitle("帐号");
		mDialog.setContent(getString(R.string.login_error));
		mDialog.setClickTitle("取消", "重新登录");
		// Touching outside cannot dismiss the dialog, so the user has to pick cancel or log in
		// again.
		mDialog.setTouchHide(false);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener()
		{

			@Override
			public void onClickRight()
			{
				mDialog.hide();
				BaseActivity.this.startActivity(new Intent(App.getContext(), LoginActivity.class));
			}

			@Override
			public void onClickLeft()
			{
				mDialog.hide();
			}
		});
		mDialog.show();
	}

	/**
	 * 错误,封装网络错误返回错误信息,建议覆盖重写此方法
	 * 
	 * @param errorCode
	 *            错误码
	 */
	public void onError(int errorCode)
	{
		// Only codes 0 (network) and 1 (server) show a toast; any other code is silently ignored.
		if (errorCode == 0)
		{
			Toast.show(App.getContext(), getString(R.string.network_error));
		}
		else if (errorCode == 1)
		{
			Toast.show(App.getContext(), getString(R.string.server_error));
		}
	}

	/**
	 * 去除市区县省生成显示地区
	 * 
	 * @param province
	 *            省
	 * @param city
	 *            市
	 * @param district
	 *            区
	 * @return 返回字符串数组，[0]格式是省 市、市 区、省、全国 [1]格式是省 市 区、省 区、省 市、省、全国
	 */
	public static String[] getArea(String province,
			String city,
			String district)
	{
		// Removes the characters 省, 区, 县 and 市 wherever they occur, not only as suffixes; a null
		// argument throws before any checks, while the strings "null" and "(null)" are treated as
		// empty.
		String p = province.replace("省", "").replace("区", "").replace("县", "").replace("市", "");
		String c = city.replace("省", "").replace("区", "").replace("县", "").replace("市", "");
		String d = district.replace("省", "").replace("区", "").replace("县", "").replace("市", "");
		String[] areas = new String[2];
		areas[0] = "";
		// A city that is blank or reduced to "全" falls back to the province or to 全国; for example,
		// 广东省, 广州市, 天河区 gives "广州 天河".
		if (c.equals("") || c.equals("全") || c.equals("null") || c.equals("(null)"))
		{
			if (p.equals("") || p.equals("全国") || p.equals("null") || p.equals("(null)"))
			{
				areas[0] = "全国";
			}
			else
			{
				areas[0] = p;
			}
		}
		else if (d.equals("") || d.equals("全") || d.equals("null") || d.equals("(null)"))
		{
			areas[0] = p.concat(" ").concat(c);
		}
		else
		{
			areas[0] = c.concat(" ").concat(d);
		}
		if (p.equals("全国"))
		{
			areas[1] = "全国";
		}
		else if (c.equals("") || c.equals("全") || c.equals("null") || c.equals("(null)"))
		{
			areas[1] = p;
		}
		else if (d.equals("") || d.equals("全") || d.equals("null") || d.equals("(null)"))
		{
			// Keeps a municipality from repeating its name: 北京市, 北京市, 朝阳区 gives p and c both "北京",
			// so areas[1] becomes "北京 朝阳", whereas 广东省, 广州市, 天河区 gives "广东 广州 天河".
			if (!p.equals(c))
			{
				areas[1] = p.concat(" ").concat(c);
			}
			else
			{
				areas[1] = p;
			}
		}
		else
		{
			if (!p.equals(c))
			{
				areas[1] = p.concat(" ").concat(c).concat(" ").concat(d);
			}
			else
			{
				areas[1] = p.concat(" ").concat(d);
			}
		}
		return areas;
	}

	/*
	 * Top
	 */
	/**
	 * 设置标题
	 * 
	 * @param title
	 *            标题
	 */
	public void setTopTitle(String title)
	{
		try
		{
			// The lookup is cached after the first call; if the layout lacks the id, setText
			// throws, and the exception is caught and printed.
			if (textv_top_title == null)
			{
				textv_top_title = (TextView) findViewById(R.id.textv_top_title);
			}
			textv_top_title.setText(title);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取返回键
	 * 
	 * @return 返回View
	 */
	public View getTopBackView()
	{
		try
		{
			// findViewById returns null when the id is absent, so the getter returns null and
			// retries the lookup on the next call; the same pattern holds for every top-bar getter
			// below.
			if (imgv_top_back == null)
			{
				imgv_top_back = (ImageView) findViewById(R.id.imgv_top_back);
			}
			return imgv_top_back;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 发布
	 * 
	 * @return 返回View
	 */
	public View getTopReleaseView()
	{
		try
		{
			if (imgv_top_release == null)
			{
				imgv_top_release = (ImageView) findViewById(R.id.imgv_top_release);
			}
			return imgv_top_release;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 搜索
	 * 
	 * @return 返回View
	 */
	public View getTopSearchView()
	{
		try
		{
			if (imgv_top_search == null)
			{
				imgv_top_search = (ImageView) findViewById(R.id.imgv_top_search);
			}
			return imgv_top_search;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 更多
	 * 
	 * @return 返回View
	 */
	public View getTopMoreView()
	{
		try
		{
			if (imgv_top_more == null)
			{
				imgv_top_more = (ImageView) findViewById(R.id.imgv_top_more);
			}
			return imgv_top_more;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * 设置
	 * 
	 * @return 返回View
	 */
	public View getTopSettingView()
	{
		try
		{
			if (imgv_top_setting == null)
			{
				imgv_top_setting = (ImageView) findViewById(R.id.imgv_top_setting);
			}
			return imgv_top_setting;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 圈子添加
	 * 
	 * @return 返回View
	 */
	public View getTopAddView()
	{
		try
		{
			if (imgv_top_add == null)
			{
				imgv_top_add = (ImageView) findViewById(R.id.imgv_top_add);
			}
			return imgv_top_add;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 收藏
	 * 
	 * @return 返回View
	 */
	public View getTopFavoriteView()
	{
		try
		{
			if (imgv_top_favorite == null)
			{
				imgv_top_favorite = (ImageView) findViewById(R.id.imgv_top_favorite);
			}
			return imgv_top_favorite;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 分享
	 * 
	 * @return 返回View
	 */
	public View getTopShareView()
	{
		try
		{
			if (imgv_top_share == null)
			{
				imgv_top_share = (ImageView) findViewById(R.id.imgv_top_share);
			}
			return imgv_top_share;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 我的团队
	 * 
	 * @return 返回View
	 */
	public View getTopGroupView()
	{
		try
		{
			if (imgv_top_group == null)
			{
				imgv_top_group = (ImageView) findViewById(R.id.imgv_top_group);
			}
			return imgv_top_group;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 获取搜索返回键
	 * 
	 * @return 返回View
	 */
	public View getTopSearchBackView()
	{
		try
		{
			if (imgv_top_searchBack == null)
			{
				imgv_top_searchBack = (ImageView) findViewById(R.id.imgv_top_search_back);
			}
			return imgv_top_searchBack;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 清理搜索信息
	 * 
	 * @return 返回View
	 */
	public View getTopSearchClearView()
	{
		try
		{
			if (imgv_top_searchClear == null)
			{
				imgv_top_searchClear = (ImageView) findViewById(R.id.imgv_top_search_clear);
			}
			return imgv_top_searchClear;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 获取搜索输入框
	 * 
	 * @return 返回EditText
	 */
	public EditText getTopSearchEditText()
	{
		try
		{
			if (et_top_search == null)
			{
				et_top_search = (EditText) findViewById(R.id.et_top_search);
			}
			return et_top_search;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 提交
	 * 
	 * @param title
	 *            标题
	 * @return 返回View
	 */
	public View getTopSubmitView(String title)
	{
		try
		{
			if (textv_top_submit == null)
			{
				// The title is applied on every call, not only the first, so a later call relabels
				// the same cached view.
				textv_top_submit = (TextView) findViewById(R.id.textv_top_submit);
			}
			textv_top_submit.setText(title);
			return textv_top_submit;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 提交
	 * 
	 * @param title
	 *            标题
	 * @return 返回View
	 */
	public View getTopSubmitTextView(String title)
	{
		try
		{
			if (textv_top_submitText == null)
			{
				textv_top_submitText = (TextView) findViewById(R.id.textv_top_submit_text);
			}
			textv_top_submitText.setText(title);
			return textv_top_submitText;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// end Top

	/*
	 * 键盘
	 */

	/**
	 * 收缩键盘
	 */
	public void hideKeyBoard()
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// With no focused view, getCurrentFocus returns null, and the resulting exception is
			// swallowed, so the call does nothing.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * 键盘切换
	 */
	public void shiftKeyBoard()
	{
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
				0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 触屏幕空白处键盘隐藏
	 */
	public void clickHideKeyBoard()
	{
		final FrameLayout mContent = (FrameLayout) this.getWindow().getDecorView().findViewById(android.R.id.content);
		// The listener returns false so the touch still reaches the root's normal handling after
		// the keyboard is hidden.
		mContent.getChildAt(0).setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				hideKeyBoard();
				return false;
			}
		});
		// Must be called after setContentView, and the root must be a ViewGroup; only its direct
		// children are checked.
		ViewGroup vg = (ViewGroup) mContent.getChildAt(0);
		final int count = vg.getChildCount();
		for (int i = 0; i < count; ++i)
		{
			// A ScrollView consumes its own touches, so it gets a separate listener in which
			// movement beyond 15 dp cancels the tap, and scrolling does not hide the keyboard.
			if (vg.getChildAt(i) instanceof ScrollView)
			{
				final TouchListenerUtil l = new TouchListenerUtil()
				{
					/** 当前点击是否有效 */
					private boolean Click = true;

					@Override
					public void onDown(View v, MotionEvent event)
					{
						Click = true;
					}

					@Override
					public void onClick(View v, MotionEvent event)
					{
						if (Click)
						{
							hideKeyBoard();
						}
					}

					@Override
					public void onMoveOutPx(View v, MotionEvent event)
					{
						Click = false;
					}
				};
				l.setMovePx(App.DensityUtil.dip2px(15.0f));

				vg.getChildAt(i).setOnTouchListener(l);
			}
		}
	}

	/**
	 * 设置键盘状态改变，以便监视键盘的隐藏与弹出
	 * 
	 * @param listener
	 *            监听器
	 * */
	public void setKeyBoardStateChange(OnKeyBoardStateChangeListener listener)
	{
		// A single listener is held, so each call replaces the previous one; it is invoked from
		// the global layout listener set up in onCreate.
		this.mOnKeyBoardStateChangeListener = listener;
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return 返回屏幕宽度:px
	 */
	public int getScreenWidth()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return 返回屏幕高度:px
	 */
	public int getScreenHeight()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 设置TextWatcher
	 * 
	 * @param editText
	 *            编辑框
	 * @param isCLN
	 *            是否只允许中文、字母和数字
	 * @param maxLength
	 *            最大长度,-1为不限制
	 * @param isChinaLength
	 *            是否中文按2个字符计算长度
	 */
	public void setTextWatcher(final EditText editText, final boolean isCLN, final int maxLength,
			final boolean isChinaLength)
	{
		setTextWatcher(editText, isCLN, maxLength, isChinaLength, null);
	}

	/**
	 * 设置TextWatcher
	 * 
	 * @param editText
	 *            编辑框
	 * @param isCLN
	 *            是否只允许中文、字母和数字
	 * @param maxLength
	 *            最大长度,-1为不限制
	 * @param isChinaLength
	 *            是否中文按2个字符计算长度
	 * @param listener
	 *            监听器
	 */
	public void setTextWatcher(final EditText editText, final boolean isCLN, final int maxLength,
			final boolean isChinaLength, final OnTextChangedListener listener)
	{
		TextWatcher watcher = new TextWatcher()
		{
			private String text;// 设置文字
			private int mStart = 0;// 记录变化处光标的起始位置
			private int mAfter = 0;// 变化后新字符的长度
			// Units are doubled when Chinese counts as two: maxLength 3 becomes 6, which allows 3
			// Chinese characters or 6 others; -1 stays -1, meaning no limit.
			private int mMaxLength = isChinaLength && maxLength != -1 ? maxLength * 2 : maxLength;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				text = s.toString();
				int length = text.length();
				// Cursor position just after the text inserted in this change, taken from
				// beforeTextChanged.
				int pstart = mStart + mAfter;
				if (isChinaLength)
				{
					// 中文按2个字符计算
					int wordCount = 0;
					for (int i = 0; i < length; i++)
					{
						if (CharUtil.isChinese(text.charAt(i)))
						{
							wordCount += 2;
						}
						else
						{
							wordCount++;
						}

						// Truncates at the first character that pushes the count past the limit;
						// with a limit of 6, "ab中文字" counts 1, 2, 4, 6, 8 and is cut at index 4 to
						// "ab中文".
						if (mMaxLength != -1 && wordCount > mMaxLength)
						{
							text = text.substring(0, i);
							editText.setText(SmiliesUtil.getString(text));

							// The cursor is clamped so it never points past the shortened text.
							if (pstart > i)
							{
								pstart = i;
							}
							editText.setSelection(pstart);
							break;
						}
					}
				}
				else
				{
					if (mMaxLength != -1)
					{
						if (length > mMaxLength)
						{
							text = text.substring(0, mMaxLength);
							editText.setText(text);

							if (pstart > mMaxLength)
							{
								pstart = mMaxLength;
							}
							editText.setSelection(pstart);
						}
					}
				}

				// 监听
				if (listener != null)
				{
					// The count passed on is the length of the possibly truncated text, not the
					// platform's count of changed characters.
					listener.onTextChanged(text, start, before, text.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Records the start and length of the insertion so the later callbacks can locate
				// the new characters.
				mStart = start;
				mAfter = after;
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				text = s.toString();

				if (isCLN)
				{
					// Only the freshly inserted range is scanned, and the first disallowed
					// character found is removed from the whole text, including earlier copies.
					int length = mStart + mAfter;
					for (int i = mStart; i < length; i++)
					{
						char ch = text.charAt(i);
						if (!(CharUtil.isChinese(ch) || CharUtil.isLetter(ch) || CharUtil.isNum(ch)))
						{
							String str = text.replace(String.valueOf(ch), "");
							// setText re-enters this watcher with the whole text as the changed
							// range, so any remaining disallowed characters are removed in further
							// passes.
							editText.setText(SmiliesUtil.getString(str));

							int editLength = editText.getText().toString().length();
							// length - 1 is where the insertion ended after one character was
							// removed; if the text got shorter than that, the cursor moves to the
							// end.
							if ((length - 1) > editLength)
							{
								editText.setSelection(editLength);
							}
							else
							{
								editText.setSelection(length - 1);
							}
							break;
						}
					}
				}
			}
		};
		// setFilters replaces any existing filters, including a length filter from the XML
		// maxLength attribute, so the limit applied here is the one that counts.
		editText.addTextChangedListener(watcher);
		// 过滤表情符号
		editText.setFilters(new InputFilter[] { new InputFilter()
		{

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				// If any part of the inserted text matches, the whole insertion is rejected, not
				// only the matching character; returning null keeps the input unchanged.
				Pattern pattern = Pattern
						.compile(
								"'©'|[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|™|↖|↗|↘|↙|⏩|⏪|▶|◀|☀|☁|☎|☔|☕|☝|☺|♈|♉|♊|♋|♌|♍|♎|♏|♐|♑|♒|♓|♠|♣|♥|♦|♨|♿|⚠|⚡|⚽|⚾|⛄|⛎|⛪|⛲|⛳|⛵|⛺|⛽|✂|✈|✊|✋|✌|✨|✳|✴|❌|❔|❕|❤|➡|➿|⬅|⬆|⬇|⭕|〽|㊗|㊙",
								Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				Matcher matcher = pattern.matcher(source);
				if (matcher.find())
				{
					return "";
				}
				else
				{
					return null;
				}
			}
		} });
	}

	/**
	 * 键盘事件Text变化监听器
	 */
	public interface OnTextChangedListener
	{
		/**
		 * text变化监听事件
		 * 
		 * @param s
		 *            传入CharSequence
		 * @param start
		 *            edit起始位置
		 * @param before
		 *            起点和终点之间文字变化量
		 * @param count
		 *            文字长度
		 */
		void onTextChanged(CharSequence s, int start, int before, int count);
	}

	/**
	 * 键盘状态改变监听器
	 */
	public interface OnKeyBoardStateChangeListener
	{
		/**
		 * 键盘状态改变事件
		 * 
		 * @param isShow
		 *            键盘是否显示
		 * @param height
		 *            高度
		 */
		void onKeyBoardStateChange(boolean isShow, int height);
	}

	/** 业务发布Task */
	public final void businessTask(final String type)
	{
		// The locked loading view shown in onStart also makes onBackPressed ignore back until a
		// callback hides it.
		new AuthTask()
		{

			@Override
			public void onStart()
			{
				mLoading.showLock();
			}

			@Override
			public void onAuth(String verify, String up, String jurisdiction, String baigeCount)
			{
				mLoading.hide();
				// Verify "2" opens a publishing screen chosen by type "0" or "1"; any other type
				// does nothing.
				if (verify.equals("2"))
				{
					if (type.equals("0"))
					{
						startActivity(new Intent(App.getContext(), ReleaseBusinessActivity.class));
					}
					else if (type.equals("1"))
					{
						startActivity(new Intent(App.getContext(), BusinessListReleaseActivity.class));
					}
				}
				else if (verify.equals("3"))
				{
					Toast.show(App.getContext(), getString(R.string.auth_audit));
				}
				else
				{
					// When not verified, jurisdiction decides the outcome: "1" shows the team
					// dialog, "2" shows a toast, and any other value offers merchant
					// authentication.
					switch (jurisdiction)
					{
					case "1":
						dialogMerchantError();
						break;
					case "2":
						Toast.show(App.getContext(), getString(R.string.merchant_error_05));
						break;
					default:
						dialogMerchantAuth();
						break;
					}
				}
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

	/**
	 * 认证审核
	 */
	private void dialogMerchantAuth()
	{
		mDialog.setTitle("发布业务");
		mDialog.setContent(getString(R.string.merchant_auth_dialog_01));
		mDialog.setClickTitle("取消", "认证");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener()
		{

			@Override
			public void onClickRight()
			{
				mDialog.hide();
				// A value of "1" in UserInfo.mOrder blocks the authentication screen and shows an
				// error instead.
				if (UserInfo.mOrder.equals("1"))
				{
					Toast.show(App.getContext(), getString(R.string.order_error));
				}
				else
				{
					startActivity(new Intent(App.getContext(), MerchantAuthActivity.class));
				}
			}

			@Override
			public void onClickLeft()
			{
				mDialog.hide();
			}
		});
		mDialog.show();
	}

	/**
	 * 企业信息错误
	 */
	private void dialogMerchantError()
	{
		mDialog.setTitle("业务");
		mDialog.setContent(getString(R.string.merchant_error_02));
		mDialog.setClickTitle("取消", "我的团队");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener()
		{

			@Override
			public void onClickRight()
			{
				mDialog.hide();
				startActivity(new Intent(App.getContext(), GroupActivity.class));
			}

			@Override
			public void onClickLeft()
			{
				mDialog.hide();
			}
		});
		mDialog.show();
	}

	public final void onIm(final String id, final String title)
	{
		// The request body holds only the target id.
		JSONObject json = new JSONObject();
		try
		{
			json.put("id", id);
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		new HttpTask(BaseActivity.this, new HttpTask.OnHttpTaskListener()
		{

			@Override
			public void onError(int state)
			{
				// mLoading is hidden without a null check here, so it must be set; the error code
				// is passed to onError, which subclasses can override.
				mLoading.hide();
				BaseActivity.this.onError(state);
			}

			@Override
			public void onSucceed(Object result)
			{
				mLoading.hide();
				try
				{
					// The response is unicode-unescaped before parsing; a missing field or a parse
					// failure is only printed, and no message is shown.
					JSONObject json = new JSONObject(StringUtil.unicode2string((String) result));
					App.log("在线聊天信息：".concat(json.toString()));
					// A code of "200" opens a RongIM private conversation through a URI with the
					// id and title encoded; any other code shows the server's msg.
					if (json.get("code").toString().trim().equals("200"))
					{
						// 成功
						BaseActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("rong://com.zendarix.yewuzhizhu.android/conversation/private?targetId=".concat(Uri.encode(id))
										.concat("&title=").concat(Uri.encode(title)))));
						// This extra notice appears only when result.isshow is "1", after the chat
						// has already been opened.
						if (json.getJSONObject("result").getString("isshow").equals("1"))
						{
							Toast.show(App.getContext(), json.get("msg").toString());
						}
					}
					else
					{
						Toast.show(App.getContext(), json.get("msg").toString());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}).toString(API.ChatInfoCount, App.parameterInfo(json), "POST", "UTF-8");
	}

	public void ConversationCustomerService()
	{
		new OnLineTask()
		{

			@Override
			public void onLine()
			{
				// The conversation is skipped when RongIM.getInstance returns null.
				if (RongIM.getInstance() != null)
				{
					RongIM.getInstance().startConversation(BaseActivity.this,
							Conversation.ConversationType.APP_PUBLIC_SERVICE, "KEFU144948801835317", "业务蜘蛛官方客服");
				}
			}

		}.startLocal(BaseActivity.this);
	}

	
}// end BaseActivity
