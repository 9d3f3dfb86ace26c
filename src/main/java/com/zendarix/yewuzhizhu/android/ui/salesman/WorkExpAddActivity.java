/*
 * Adds or edits one work-experience entry made of a company name, position, time range and
 * description. Each input change stores its text in a string field and calls initSubmit, which
 * enables the top submit button only when all four strings are non-empty. Tapping submit runs an
 * online check and then addWorksTask, which posts the strings as JSON; a "200" reply sends a
 * broadcast and closes the screen. When the intent carries "WorkExpMap", initData fills the form
 * from it and its "id" is added to the request. initData reads views that initView assigns.
 */
package com.zendarix.yewuzhizhu.android.ui.salesman;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectTimeWorkMenu;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;

import task.HttpTask;
import task.TimerTask;

import util.StringUtil;
import util.TouchListenerUtil;

/**
 * 添加工作经验页面
 * 
 */
public class WorkExpAddActivity extends BaseActivity {
	@Override
	public String getBaseAction() {
		return "WorkExpAddActivity";
	}

	/**
	 * 返回按钮
	 */
	private View vBack;
	/**
	 * 标题栏提交按钮
	 */
	private TextView textvTopSubmit;
	/**
	 * 时间选择菜单
	 */
	private SelectTimeWorkMenu mSelectTimeWorkMenu;
	/**
	 * 开始时间(年)
	 */
	private int mStartYear = -1;
	/**
	 * 开始时间(月)
	 */
	private int mStartMonth = -1;
	/**
	 * 结束时间(年)
	 */
	private int mEndYear = -1;
	/**
	 * 结束时间(月)
	 */
	private int mEndMonth = -1;
	/**
	 * 时间TextView
	 */
	private TextView textvTime;
	/**
	 * 公司名称EditText
	 */
	private EditText etCompanyName;
	/**
	 * 职位EditText
	 */
	private EditText etPosition;
	/**
	 * 描述EditText
	 */
	private EditText etDesc;
	/**
	 * 公司名称字符串内容
	 */
	private String mCompanyName = "";
	/**
	 * 职位名称字符串内容
	 */
	private String mPosition = "";
	/**
	 * 时间字符串内容
	 */
	private String mTime = "";
	/**
	 * 描述字符串内容
	 */
	private String mDesc = "";

	@Override
	public void onCreate(Bundle savedInstanceState, String yewuzhizhu) {
		setContentView(R.layout.activity_work_exp_add);
	}

	@Override
	public void onDestroy(String yewuzhizhu) {
	}

	/**
	 * 保存界面信息
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the four strings are saved; the year and month ints restart at -1 after recreation,
		// so only the time text comes back.
		outState.putString("mCompanyName", mCompanyName);
		outState.putString("mPosition", mPosition);
		outState.putString("mTime", mTime);
		outState.putString("mDesc", mDesc);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v, String yewuzhizhu) {
		if (v == vBack) {
			finish();
		} else if (v == textvTopSubmit) {
			// The loading lock is shown before the check and hidden on offline or error; when
			// online, addWorksTask's callbacks hide it.
			new OnLineTask() {
				@Override
				public void onStart() {
					mLoading.showLock();
				}

				@Override
				public void onLine() {
					addWorksTask();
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
		} else if (mSelectTimeWorkMenu != null) {
			// The keyboard is hidden before the menu opens, and the current selection is passed
			// in, which is -1 for each part until one is picked.
			if (v == textvTime) {
				hideKeyBoard();
				mSelectTimeWorkMenu.show(mStartYear, mStartMonth, mEndYear, mEndMonth);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open time menu first and leaves the screen only on a later press.
		if (mSelectTimeWorkMenu != null && mSelectTimeWorkMenu.isShow()) {
			mSelectTimeWorkMenu.hide();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void initView() {
		// 标题栏提交按钮
		textvTopSubmit = (TextView) getTopSubmitView("添加");
		textvTopSubmit.setVisibility(View.VISIBLE);
		// Submit starts dimmed at half alpha and has no click listener until initSubmit sees every
		// field filled.
		textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();

		vBack = getTopBackView();
		vBack.setOnClickListener(this);

		mLoading = new Loading(this);

		etCompanyName = (EditText) findViewById(R.id.et_company_name);
		// Each edit stores the current text and re-evaluates the submit button, so the button
		// tracks the fields as the user types.
		setTextWatcher(etCompanyName, false, 50, true, new OnTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mCompanyName = s.toString();
				initSubmit();
			}
		});
		etCompanyName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When a field with text gains focus, a TimerTask moves the cursor to the end of
				// the text.
				if (hasFocus && etCompanyName.getText().toString().length() >= 1) {
					new TimerTask(10, 1) {
						@Override
						public void onTime() {
							etCompanyName.setSelection(etCompanyName.getText().toString().length());
						}
					};
				}
			}
		});

		etPosition = (EditText) findViewById(R.id.et_position);
		setTextWatcher(etPosition, true, 10, true, new OnTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mPosition = s.toString();
				initSubmit();
			}
		});
		etPosition.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && etPosition.getText().toString().length() >= 1) {
					new TimerTask(10, 1) {
						@Override
						public void onTime() {
							etPosition.setSelection(etPosition.getText().toString().length());
						}
					};
				}
			}
		});
		final TextView textvCount = (TextView) findViewById(R.id.textv_count);
		etDesc = (EditText) findViewById(R.id.et_desc);
		etDesc.setHint("<工作职责>\n" + "简单描述您在工作岗位的工作内容或职责范围等\n" + "\n" + "<项目职责>\n" + "简单描述您在岗位的项目经历以及获取的成就等\n");
		setTextWatcher(etDesc, false, 400, true, new OnTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mDesc = s.toString();
				initSubmit();
				// The counter shows (800 minus StringUtil.getChinaLength) divided by 2, using
				// integer division; a value of 101 gives 699 / 2 = 349.
				textvCount.setText(String.valueOf((800 - StringUtil.getChinaLength(s.toString())) / 2));
			}
		});

		textvTime = (TextView) findViewById(R.id.textv_time);
		textvTime.setOnClickListener(this);

		// 设置标题
		setTopTitle("添加工作经验");

		mSelectTimeWorkMenu = new SelectTimeWorkMenu(this) {
			@Override
			public void onSelect(int startYear, int startMonth, int endYear, int endMonth, boolean isNow) {
				// The picked range is kept so the menu can reopen on it. For 2018, 3, 2020, 7 the
				// text is "2018年3月 至 2020年7月"; with isNow it is "2018年3月 至今" and the end values
				// are left out.
				mStartYear = startYear;
				mStartMonth = startMonth;
				mEndYear = endYear;
				mEndMonth = endMonth;
				if (isNow) {
					mTime = String.valueOf(mStartYear).concat("年").concat(String.valueOf(mStartMonth))
							.concat("月 ").concat("至今");
				} else {
					mTime = String.valueOf(mStartYear).concat("年").concat(String.valueOf(mStartMonth))
							.concat("月 至 ").concat(String.valueOf(mEndYear)).concat("年")
							.concat(String.valueOf(mEndMonth)).concat("月");
				}
				textvTime.setText(mTime);
				initSubmit();
			}
		};

		clickHideKeyBoard();
	}

	private void initSubmit() {
		// Disabled state: a TouchListenerUtil is attached and the button is dimmed to half alpha.
		if (mCompanyName.length() == 0 || mPosition.length() == 0 || mTime.length() == 0|| mDesc.length() == 0) {
			textvTopSubmit.setOnTouchListener(new TouchListenerUtil());
			textvTopSubmit.animate().alpha(0.5f).setDuration(0).start();
		} else {
			// Enabled state: clicks are routed to onClick, the touch listener is removed, and the
			// button is drawn at full alpha.
			textvTopSubmit.setOnClickListener(this);
			textvTopSubmit.setOnTouchListener(null);
			textvTopSubmit.animate().alpha(1f).setDuration(0).start();
		}
	}

	@Override
	public void initData() {
		if (mSavedInstanceState != null) {
			// Restoring only sets the string fields and the time text. The map is read again so
			// that a restored edit still sends its id.
			mCompanyName = mSavedInstanceState.getString("mCompanyName");
			mPosition = mSavedInstanceState.getString("mPosition");
			mTime = mSavedInstanceState.getString("mTime");
			textvTime.setText(mTime);
			mDesc = mSavedInstanceState.getString("mDesc");
			if (getIntent().hasExtra("WorkExpMap")) {
				mWorkExpMap = (HashMap<String, String>) getIntent().getExtras().getSerializable("WorkExpMap");
			}

			initSubmit();
		} else if (getIntent().hasExtra("WorkExpMap")) {
			// 显示编辑界面
			mWorkExpMap = (HashMap<String, String>) getIntent().getExtras().getSerializable("WorkExpMap");
			mCompanyName = mWorkExpMap.get("companyName");
			mPosition = mWorkExpMap.get("position");
			mTime = mWorkExpMap.get("time");
			mDesc = mWorkExpMap.get("desc");

			etCompanyName.setText(mCompanyName);
			etPosition.setText(mPosition);
			etDesc.setText(mDesc);
			textvTime.setText(mTime);
		}
	}
	
	/**
	 * Null when adding a new entry; when set, its "id" value is put into the request body.
	 */
	private HashMap<String, String> mWorkExpMap;

	final public void addWorksTask() {
		HttpTask task = new HttpTask(this) {
			@Override
			public void onSucceed(Object content) {
				mLoading.hide();
				try {
					// The reply is unicode-decoded before parsing, and its code is compared as the
					// trimmed string "200". Any other code shows the reply's "msg" in a toast and
					// keeps the screen open. Parse failures are only printed.
					JSONObject jObject = new JSONObject(StringUtil.unicode2string((String) content));
					App.log("工作经验信息：" .concat(jObject.toString()));

					if (jObject.get("code").toString().trim().equals("200")) {
						// Sends a "WorkExpEdit" broadcast under App.BroadcastKey before closing.
						new Broadcast(WorkExpAddActivity.this, "WorkExpEdit").send(App.BroadcastKey, null);
						finish();
					} else {
						Toast.show(App.getContext(), jObject.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int responseCode) {
				mLoading.hide();
				// Hands the HTTP response code to the activity's own onError.
				WorkExpAddActivity.this.onError(responseCode);
			}
		};

		// The body keys are cname, position, wtime and desc. wtime holds the display text built in
		// onSelect or read from the map.
		JSONObject jObject2 = new JSONObject();
		try {
			if (mWorkExpMap != null) {
				jObject2.put("id", mWorkExpMap.get("id"));
			}
			jObject2.put("cname", mCompanyName);
			jObject2.put("position", mPosition);
			jObject2.put("wtime", mTime);
			jObject2.put("desc", mDesc);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The JSON is wrapped by App.parameterInfo and sent to API.AddWorks as a UTF-8 POST.
		task.toString(API.AddWorks, App.parameterInfo(jObject2), null, "POST", "UTF-8", 0);
	}
}
