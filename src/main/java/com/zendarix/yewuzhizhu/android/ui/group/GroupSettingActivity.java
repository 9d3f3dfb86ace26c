/*
 * Edits a group's settings. Fields are filled either from saved instance state or from an "Info"
 * map passed in the intent. refreshSubmitState keeps the save button enabled only while every
 * required field is present. The logo upload and the tag selection report back through broadcasts
 * registered on create. saving sends the collected values as JSON to the edit-team endpoint.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.TagActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.PhotoMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectDistrictMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectMenu;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import task.HttpTask;

import util.TouchListenerUtil;
import util.ViewUtil;

import view.FrameView;
import view.ImageView;

public class GroupSettingActivity extends BaseActivity
{
	/**
	 * Receives "UpLogo" broadcasts; it is released in onDestroy along with tagTask.
	 */
	util.BroadcastHelper uploadLogoTask;
	private util.BroadcastHelper tagTask;
	SelectDistrictMenu districtMenu;
	SelectMenu selectMenu;
	PhotoMenu photoMenu;
	private View backView, dissolveView;
	private RelativeLayout logoRow;
	ImageView logoView;
	FrameView logoFrame;
	EditText nameInput;
	private EditText introInput;
	private TextView submitView;
	TextView tagView, industryView, districtView;

	ViewUtil viewUtil = new ViewUtil();
	/**
	 * "全国", "全省" and "全区" are sentinels for a whole region; saveGroupInfoTask sends empty strings
	 * for the city and district sentinels.
	 */
	String groupName = "", groupExplain = "", province = "全国", city = "全省",
			district = "全区", imgPath = "", imgName = "", industryName = "",
			industryId = "";
	String[] tags = new String[0];
	/**
	 * upImgError marks a failed logo upload and blocks the back key from closing the dialog.
	 * editMode makes back ask before leaving.
	 */
	boolean upImgError = false, saving = false, hasCustomLogo = false,
			submitting = false, loaded = false, editMode = false;
	/*
	 * dismiss group
	 */
	public static boolean mDismissGroup = false;

	/**
	 * These static helpers let the listener classes flip private-state flags on this activity.
	 */
	static void access$8100(GroupSettingActivity activity)
	{
		activity.upImgError = false;
	}

	static void access$8500(GroupSettingActivity activity)
	{
		activity.hasCustomLogo = true;
	}

	static void access$8800(GroupSettingActivity activity)
	{
		activity.editMode = true;
	}

	@Override
	public String getBaseAction()
	{
		return "GroupSettingActivity";
	}

	@Override
	public void onCreate(Bundle bundle, String s)
	{
		setContentView(R.layout.activity_group_setting);
		// 上传图片
		uploadLogoTask = new util.BroadcastHelper(this, "UpLogo");
		// Upload results reach LogoBroadcastListener under App.BroadcastKey.
		uploadLogoTask.register(App.BroadcastKey, new LogoBroadcastListener(
				this));
		// 标签数据
		tagTask = new util.BroadcastHelper(this, "Tag");
		tagTask.register(App.BroadcastKey, new TagBroadcastListener(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The keys written here must match those that initData reads back when restoring.
		outState.putString("mName", groupName);
		outState.putString("mGroupExplain", groupExplain);
		outState.putString("mProvince", province);
		outState.putString("mCity", city);
		outState.putString("mDistrict", district);
		outState.putString("mIndustryId", industryId);
		outState.putString("mIndustryName", industryName);
		outState.putString("mImgPath", imgPath);
		outState.putString("mImgName", imgName);
		outState.putStringArray("mTag", tags);
		outState.putBoolean("mUpImgError", upImgError);
		outState.putBoolean("mEdit", editMode);
		outState.putString("imgvLogoUrl", logoView.getUrl());
		outState.putString("mPath", mPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy(String s)
	{
		if (uploadLogoTask != null)
		{
			uploadLogoTask.unregister();
		}
		if (tagTask != null)
		{
			tagTask.unregister();
		}
	}

	@Override
	public void onClick(View v, String s)
	{
		if (v == backView)
		{
			// While editing, back asks for confirmation instead of finishing at once.
			if (editMode)
			{
				showExitDialog();
			} else
			{
				finish();
			}
		}
		// 选择标签
		else if (v == tagView)
		{
			Intent intent = new Intent(App.getContext(), TagActivity.class);
			intent.putExtra("Title", "团队亮点");
			// The current tags are passed so TagActivity can show the existing selection.
			intent.putExtra("Tag", tags);
			intent.putExtra("Mode", 3);
			startActivity(intent);
		}
		// 选择行业
		else if (v == industryView)
		{
			// The industry menu opens only once it exists.
			if (selectMenu != null)
			{
				hideKeyBoard();
				new IndustryMenuOpener(
						this);
			}
		}
		// 提交
		else if (v == submitView)
		{
			// The save click is wired only by refreshSubmitState, so this branch runs only when
			// the form is complete.
			new SaveGroupAction(
					GroupSettingActivity.this).execute(this);
		}
		// 上传图片
		else if (v == logoRow && !submitting)
		{
			hideKeyBoard();
			new PhotoMenuOpener(
					GroupSettingActivity.this);
		}
		// 选择地区
		else if (v == districtView)
		{
			if (districtMenu != null)
			{
				hideKeyBoard();
				new DistrictMenuOpener(
						GroupSettingActivity.this);
			}
		}
		// 解散团队
		else if (v == dissolveView)
		{
			mDialog.setTitle("团队");
			mDialog.setContent(getString(R.string.dissolve_group_message));
			mDialog.setClickTitle("取消", "解散");
			mDialog.setTouchHide(true);
			// The dismiss request is sent only if the user confirms in DismissGroupDialogListener.
			mDialog.setClickLeftOrRightListener(new DismissGroupDialogListener(
					this));
			mDialog.mRootL.show();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back closes the topmost overlay first, in this order: selection menu, photo menu,
		// dialog, district menu. Only then can it leave the screen.
		if (selectMenu.mRootL.mState)
		{
			selectMenu.hide();
		} else if (photoMenu.mRootL.mState)
		{
			photoMenu.mRootL.hide();
		} else if (mDialog.mRootL.mState)
		{
			// The upload-failure dialog stays open on back so the user must pick cancel or retry.
			if (upImgError == false)
			{
				mDialog.mRootL.hide();
			}
		} else if (districtMenu.mRootL.mState)
		{
			districtMenu.hide();
		}
		// 数据已加载才可后退
		else if (!mLoading.isLoading())
		{
			// Leaving is allowed only after loading finishes, so an in-flight request cannot be
			// abandoned with back.
			if (editMode)
			{
				showExitDialog();
			} else
			{
				super.onBackPressed();
			}
		}
	}

	@Override
	public void initView()
	{
		mLoading = new com.zendarix.yewuzhizhu.android.util.LoadingUtil(this);
		photoMenu = new PhotoMenu(this);
		mLoading.setMarginTop(App.DensityUtil.dp2px(48.0f));
		// 提交
		submitView = (TextView) getTopSubmitView("保存");
		// The save button starts visible but dimmed, and refreshSubmitState brightens it once the
		// form is valid.
		submitView.setVisibility(View.VISIBLE);
		submitView.setAlpha(0.7f);
		// 返回
		backView = getTopBackView();
		backView.setOnClickListener(this);
		// 解散
		dissolveView = findViewById(R.id.textView_Dissolve);
		dissolveView.setOnClickListener(this);
		// logo
		logoRow = (RelativeLayout) findViewById(R.id.relativeLayout_Logo);
		logoRow.setOnClickListener(this);
		logoView = (ImageView) findViewById(R.id.imageView_TeamIcon);
		logoView.setRound(App.DensityUtil.dp2px(60.0f));
		logoFrame = (FrameView) findViewById(R.id.view_TeamIcon);
		logoFrame.setLoadingImage(App.LoadingImgId);
		// 名称
		nameInput = (EditText) findViewById(R.id.editText_GroupName);
		setTextWatcher(nameInput, true, 10, true, new GroupNameWatcher(
				this));
		nameInput.setOnFocusChangeListener(new GroupNameFocusListener(
				GroupSettingActivity.this));
		// 简介
		TextView introHintView = (TextView) findViewById(R.id.textView_IntroHint);
		introInput = (EditText) findViewById(R.id.editText_Intro);
		setTextWatcher(introInput, false, 400, true, new IntroWatcher(this, introHintView));
		// 团队亮点
		tagView = (TextView) findViewById(R.id.textView_Tags);
		tagView.setOnClickListener(this);
		// 行业
		industryView = (TextView) findViewById(R.id.textView_Industry);
		industryView.setOnClickListener(this);
		// 地区
		districtView = (TextView) findViewById(R.id.textView_City);
		districtView.setOnClickListener(this);
		// Builds the menus that the industry and district clicks depend on.
		new MenuInitializer(
				this);
		// 标题
		setTopTitle("团队设置");
		// 键盘管理
		clickHideKeyBoard();
		setKeyBoardStateChange(new KeyboardStateListener(this));
	}

	@Override
	public void initData()
	{
		// Clears the static dismiss flag each time data is initialized.
		mDismissGroup = false;

		// A restore reuses the saved photo path so that an ongoing capture result still reaches
		// the same file.
		if (mSavedInstanceState != null)
		{
			// 图片
			initPhotographResult("UpLogo", 720, true,
					mSavedInstanceState.getString("mPath"));
			// 名称
			groupName = mSavedInstanceState.getString("mName");
			nameInput.setText(groupName);
			// 团队简介
			groupExplain = mSavedInstanceState.getString("mGroupExplain");
			// 地区
			province = mSavedInstanceState.getString("mProvince");
			city = mSavedInstanceState.getString("mCity");
			district = mSavedInstanceState.getString("mDistrict");
			// 行业
			industryId = mSavedInstanceState.getString("mIndustryId");
			industryName = mSavedInstanceState.getString("mIndustryName");
			industryView.setText(industryName);
			// 图片
			imgPath = mSavedInstanceState.getString("mImgPath");
			imgName = mSavedInstanceState.getString("mImgName");
			// 标签
			tags = mSavedInstanceState.getStringArray("mTag");
			// Joins the tags with commas and trims the last one; for example, {"a","b"} gives
			// "a,b,", which is shown as "a,b". Empty tags leave the view untouched.
			StringBuffer buf = new StringBuffer();
			for (String vString : tags)
				buf.append(vString.concat(","));
			if (buf.length() != 0)
				tagView.setText(buf.toString().subSequence(0, buf.length() - 1));
			// 图片上传未成功
			upImgError = mSavedInstanceState.getBoolean("mUpImgError");

			// A failed upload is forgotten on restore: the path and name are cleared so the stale
			// image is not reused.
			if (upImgError)
			{
				upImgError = false;
				// 清空图片路径和名称
				imgPath = "";
				imgName = "";
			} else if (imgName.length() != 0 && imgPath.length() != 0)
				logoView.loadLocalImage(imgPath, false);
			else if (mSavedInstanceState.getString("imgvLogoUrl") != null)
				logoView.loadImage(mSavedInstanceState.getString("imgvLogoUrl"),
						R.drawable.loading, App.CacheDir, true, true);
			// 编辑资料状态
			editMode = mSavedInstanceState.getBoolean("mEdit");
		}
		// 默认团队数据
		else
		{
			// Requires the "Info" extra as a HashMap on first open.
			HashMap<String, Object> info = (HashMap<String, Object>) getIntent()
					.getExtras().getSerializable("Info");
			nameInput.setText((CharSequence) info.get("name"));
			introInput.setText((CharSequence) info.get("introduce"));
			tagView.setText((CharSequence) info.get("tag"));
			// An empty tag string would split into one empty element, so it gives no tags instead.
			tags = ((String) info.get("tag")).length() == 0 ? new String[0]
					: ((String) info.get("tag")).split(",");
			industryView.setText((CharSequence) info.get("industryName"));
			logoView.loadImage((String) info.get("img"), R.drawable.loading,
					App.CacheDir, true, true);
			province = (String) info.get("province");
			city = (String) info.get("city");
			district = (String) info.get("district");
			imgName = (String) info.get("imgName");
			industryId = (String) info.get("industryId");
			industryName = (String) info.get("industryName");
			// Each fresh open uses a new file under CacheUPDir, named by the current time in
			// milliseconds.
			initPhotographResult("UpLogo", 720, true, App.CacheUPDir.concat("/")
					.concat(String.valueOf(System.currentTimeMillis())));
		}
		// 团队地区
		if (district.equals("全区"))
		{
			if (city.equals("全省"))
				districtView.setText(province);
			else
				districtView.setText(province.concat("  ").concat(city));
		} else
		{
			districtView.setText(province.concat("  ").concat(city).concat("  ").concat(district));
		}
		// Run last so the button state reflects all restored or loaded values.
		refreshSubmitState();
	}

	static void access$8900(GroupSettingActivity activity)
	{
		// Creates the request task first, then hands it to the action that runs it.
		DismissGroupTask dismissTask = new DismissGroupTask(activity, activity);
		new DismissGroupAction(activity, dismissTask).execute(activity);
	}

	static void access$9000(GroupSettingActivity activity, String path, String name)
	{
		activity.refreshSubmitState();
		// The button state is refreshed before the upload starts, because the flags may have
		// changed.
		new LogoUploadTask(activity, new com.zendarix.yewuzhizhu.android.util.UploadHelper(), path, name);
	}

	static void access$9100(GroupSettingActivity activity)
	{
		// The dialog is only configured here and is not shown. touch-hide is off, and back cannot
		// close it while upImgError is true.
		activity.upImgError = true;
		activity.mDialog.setTitle("图片");
		activity.mDialog.setContent(activity.getString(R.string.upload_image_failed_message));
		activity.mDialog.setClickTitle("取消", "上传");
		activity.mDialog.setTouchHide(false);
		activity.mDialog.setClickLeftOrRightListener(new UploadRetryListener(activity));
	}

	private void showExitDialog()
	{
		mDialog.setTitle("编辑资料");
		mDialog.setContent("确定要退出编辑资料？");
		mDialog.setClickTitle("取消", "退出");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new ExitEditListener(
				this));
		hideKeyBoard();
		// The keyboard is hidden before the dialog appears.
		new ExitDialogDelay(
				this);

		mDialog.mRootL.show();
	}

	final void refreshSubmitState()
	{
		// Requires a non-null industryId and a non-empty imgName, tags, name and intro while no
		// submit is running. Any missing value leaves the button dimmed at 0.7 with a
		// TouchListenerUtil attached.
		if (!submitting)
			if (industryId != null
					&& imgName.length() != 0
					&& tags.length != 0
					&& nameInput.getText().length() != 0
					&& introInput.getText().length() != 0)
			{
				// Clears the touch listener so the click reaches onClick.
				submitView.setOnClickListener(this);
				submitView.setOnTouchListener(null);
				submitView.setAlpha(1f);
				return;
			}
		submitView.setOnTouchListener(new TouchListenerUtil());
		submitView.setAlpha(0.7f);
	}

	public final void saveGroupInfoTask()
	{
		// 保存资料请求
		HttpTask task = new EditTeamInfoTask(this, this);
		// 拼接标签
		StringBuffer buffer = new StringBuffer();
		// Needs at least one tag so that there is a trailing comma to trim; refreshSubmitState
		// enables saving only when tags is non-empty.
		for (String string : tags)
		{
			buffer.append(string.concat(","));
		}
		JSONObject info = new JSONObject();
		try
		{
			// When hasCustomLogo is set, the name is sent under the "UserHeads/" prefix; otherwise
			// it is sent as loaded from the group info.
			if (hasCustomLogo)
			{
				info.put("img", "UserHeads/".concat(imgName));
			} else
			{
				info.put("img", imgName);
			}
			info.put("title", groupName);
			info.put("ldian", buffer.toString().subSequence(0,
					buffer.length() - 1));
			info.put("hyid", industryId);
			info.put("p_name", province);
			info.put("c_name", city.equals("全省") ? "" : city);
			info.put("a_name", district.equals("全区") ? "" : district);
			info.put("brief", groupExplain);
		} catch (JSONException e)
		{
			// A JSON error is only printed, and the request is still sent with whatever fields
			// were already put.
			e.printStackTrace();
		}
		task.startRequest(API.EditTeamsInfo,
				App.parameterInfo(info), null,
				"POST", "UTF-8", 0);
	}
}
