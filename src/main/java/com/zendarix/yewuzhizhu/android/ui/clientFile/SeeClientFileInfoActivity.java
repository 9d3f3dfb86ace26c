/*
 * Shows one client profile form in one of three modes chosen from the launching intent: edit when
 * an "Id" extra is present, read-only view when "isLook" is true, otherwise create/select.
 * initView picks the mode, finds the views and attaches text watchers, and initData restores saved
 * state, calls getTask in edit or view mode and later builds the sex menu. getTask fetches the
 * record and fills the fields, while addTask packs the fields into JSON and posts them to one of
 * two endpoints, depending on isEdit. The isExit flag is shared across these paths: edits and sex
 * selection set it, a finished load clears it, and while it is set, leaving goes through a
 * confirmation dialog.
 */
package com.zendarix.yewuzhizhu.android.ui.clientFile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.ClientFileInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectSexMenu;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;
import root.task.HttpTask;
import root.task.TimerTask;

import util.StringUtil;

/**
 * 查看客户资料
 * 1.作用：新建客户，编辑客户，查看客户
 * 2.使用：查看客户和新建客户页面的公用页面
 */
public class SeeClientFileInfoActivity extends BaseActivity {
	
		private EditText et_company_name,et_industry,et_product,et_address,et_url,et_company_explain,et_name,et_phone,et_mail;
		private TextView textv_sex,textv_submit_client;
		private LinearLayout ll_sex;
		private SelectSexMenu mSelectSexMenu;
	    /**
	     * mId comes from "ClientID" in view mode or "Id" in edit mode; mSex holds the displayed
	     * sex text, which addTask maps to a code.
	     */
	    private String mId = "",mSex = "";
	    /**
	     * isExit marks unsaved changes. The text watchers and sex selection set it, and a
	     * successful getTask clears it.
	     */
	    private boolean isEdit = false,isExit = false,isLook = false;
	    private View vBack,vSubmit;
	    
	    /**
	     * Comes from the "OrderID" extra and is sent as the id when not editing. It is also saved
	     * across recreation.
	     */
	    private String orderId = "";
	    
	    private LinearLayout ll_menu;
		
		@Override
	    public void onBackPressed() {
			// Back first closes an open sex menu. Only when no menu is showing does unsaved input
			// trigger the exit dialog instead of leaving.
			if(mSelectSexMenu != null&&mSelectSexMenu.isShow()) {
				mSelectSexMenu.hide();
			} else {
				if(isExit) {
	            	initExit();
	            } else {
	            	super.onBackPressed();
	            }
			}
	    }

		@Override
		public String getBaseAction() {
			return "ClientFileInfoActivity";
		}
		@Override
		public void onCreate(Bundle savedInstanceState, String action) {
			setContentView (R.layout.activity_see_client_info);
		}
		@Override
		protected void onSaveInstanceState(Bundle outState) {	
			// Only mSex and orderId are stored here; initData reads them back from
			// mSavedInstanceState.
			outState.putString("mSex",mSex);
			outState.putString("orderId",orderId);
			super.onSaveInstanceState(outState);
		}
		@Override
		public void onDestroy(String action) { 

		}
		
		@Override
		public void onClick(View v, String action) {
			//隐藏性别选择菜单
			if(mSelectSexMenu != null) {
	            mSelectSexMenu.hide();
	        }
			//返回
			if(v==vBack) {
				if(isExit) {
	            	initExit();
	            } else {
	            	finish();
	            }
				
			//选择
			}else if (v==vSubmit) {
				//编辑客户
				if(isEdit) {
					addTask();
				//选择客户
				} else {
					// Outside edit mode the top button opens the client selection screen instead
					// of saving.
					startActivity(new Intent(this,SelectClientFileActicity.class));
				}
			//性别
			}else if(mSelectSexMenu != null && v==ll_sex) {
				hideKeyBoard();
				mSelectSexMenu.show();
			//保存
			}else if(v==textv_submit_client){
				addTask();
			}
		}


		@Override
		public void initView() {
			setTopTitle("客户资料");
			if(getIntent().hasExtra("isLook")){//当isLook为true时，进入查看客户信息页面
				isLook=getIntent().getExtras().getBoolean("isLook");
				mId=getIntent().getExtras().getString("ClientID");
			}
			
			ll_menu=(LinearLayout)findViewById(R.id.ll_menu);
			// "Id" gives edit mode with a "保存" top button and no bottom bar. View mode only hides
			// the bottom bar. Otherwise the top button reads "选择" and the bottom bar is shown.
			if(getIntent().hasExtra("Id")) { //改变客户资料
				isEdit = true;
				mId = getIntent().getExtras().getString("Id");
				vSubmit = (View)getTopSubmitView("保存");
				vSubmit.setVisibility(View.VISIBLE);
				ll_menu.setVisibility(View.GONE);//隐藏下方栏

			} else if (isLook) {
				ll_menu.setVisibility(View.GONE);
			} else {	//选择客户
				vSubmit = (View)getTopSubmitView("选择");
				vSubmit.setVisibility(View.VISIBLE);
				ll_menu.setVisibility(View.VISIBLE);
			}
			if(getIntent().hasExtra("OrderID")) {
				orderId = getIntent().getExtras().getString("OrderID");
			}
			
			vBack = (View)getTopBackView();
			vBack.setOnClickListener(this);
			// In pure view mode vSubmit is never assigned, so its listener is attached only when
			// not viewing.
			if (!isLook) {
				vSubmit.setOnClickListener(this);
			}
			
			et_company_name = (EditText) findViewById(R.id.et_company_name);
			et_industry = (EditText) findViewById(R.id.et_industry);
			et_product = (EditText) findViewById(R.id.et_product);
			et_address = (EditText) findViewById(R.id.et_address);
			et_url = (EditText) findViewById(R.id.et_url);
			
			et_company_explain = (EditText) findViewById(R.id.et_company_explain);
			et_name = (EditText) findViewById(R.id.et_name);
			et_phone = (EditText) findViewById(R.id.et_phone);
			et_mail = (EditText) findViewById(R.id.et_mail);
			
			// Each watcher callback marks the form dirty; the numeric argument differs per field
			// (50, 1000, 10, 20).
			setTextWatcher(et_company_name,false,50,true,new OnTextChangedListener() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					isExit = true;
				}
			});
			setTextWatcher(et_industry,false,50,true,new OnTextChangedListener() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					isExit = true;
				}
			});
			setTextWatcher(et_product,false,50,true,new OnTextChangedListener() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					isExit = true;
				}
			});
			setTextWatcher(et_url,false,50,true,new OnTextChangedListener() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					isExit = true;
				}
			});
			setTextWatcher(et_company_explain,false,1000,true,new OnTextChangedListener() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					isExit = true;
				}
			});
			// The name and phone watchers also call textChange, so the bottom save button depends
			// on both fields.
			setTextWatcher(et_name,true,10,true,new OnTextChangedListener() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					textChange();
					isExit = true;
				}
			});
			setTextWatcher(et_phone,true,20,true,new OnTextChangedListener() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					textChange();
					isExit = true;
				}
			});
			setTextWatcher(et_mail,false,50,true,new OnTextChangedListener() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					isExit = true;
				}
			});
			
			
			textv_sex = (TextView) findViewById(R.id.textv_sex);
			ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
			if (isLook) {
				ll_sex.setOnClickListener(null);
			} else {
				ll_sex.setOnClickListener(this);
			}
			
			textv_submit_client = (TextView) findViewById(R.id.textv_submit_client);
			textv_submit_client.setOnClickListener(this);
			
			// The Loading view calls getTask from onLoad, so it reloads the record through the
			// same path as initData.
			mLoading = new Loading(this) {
				@Override
				public void onLoad() {
					getTask();
				}
			};
			mLoading.setPadding(App.DensityUtil.dip2px(48f), 0);
			
			clickHideKeyBoard();
		}
		/**
		 * The save button is enabled only when both name and phone are non-empty. For example,
		 * name "A" with an empty phone gives alpha 0.5 and no listener, so taps are ignored.
		 */
		private void textChange() {
			if(et_name.getText().toString().length() > 0&&et_phone.getText().toString().length() > 0) {
				textv_submit_client.animate().alpha(1f).setDuration(0).start();
				textv_submit_client.setOnClickListener(this);
			} else {
				textv_submit_client.animate().alpha(0.5f).setDuration(0).start();
				textv_submit_client.setOnClickListener(null);
			}
		}
		
		@Override
		public void initData() {
			// Restored values replace the orderId that initView read from the intent.
			if(mSavedInstanceState != null) {
				mSex = mSavedInstanceState.getString("mSex");
				orderId = mSavedInstanceState.getString("orderId");
				if(mSex != null && mSex.length() > 0) {
					textv_sex.setText(mSex);
				}
			}
			
	        if(isEdit) {
	        	getTask();
	        }
			
			// getTask fills the fields asynchronously; meanwhile every EditText is made
			// non-focusable and disabled so the form is display-only.
			if(isLook) {
				getTask();
				et_company_name.setFocusable(false);
				et_company_name.setEnabled(false);
				et_industry.setFocusable(false);
				et_industry.setEnabled(false);
				et_product.setFocusable(false);
				et_product.setEnabled(false);
				et_address.setFocusable(false);
				et_address.setEnabled(false);
				et_url.setFocusable(false);
				et_url.setEnabled(false);
				et_company_explain.setFocusable(false);
				et_company_explain.setEnabled(false);
				et_name.setFocusable(false);
				et_name.setEnabled(false);
				et_phone.setFocusable(false);
				et_phone.setEnabled(false);
				et_mail.setFocusable(false);
				et_mail.setEnabled(false);
			}
			
			// Set before any async load returns, this initial button state checks the company name
			// only; later typing in name or phone switches to textChange's rule.
			if(et_company_name.getText().toString().length() > 0) {
				textv_submit_client.animate().alpha(1f).setDuration(0).start();
				textv_submit_client.setOnClickListener(this);
			} else {
				textv_submit_client.animate().alpha(0.5f).setDuration(0).start();
				textv_submit_client.setOnClickListener(null);
			}
			
			// The callback creates the sex menu and reads ClientFileInfo's state and type data;
			// the null checks on mSelectSexMenu elsewhere cover the time before it runs.
			new TimerTask(new TimerTask.OnTimerTaskListener() {
				@Override
				public void onTime() {
					mSelectSexMenu = new SelectSexMenu(SeeClientFileInfoActivity.this) {
		                @Override
		                public void onSelect(String str) {
		                	// Picking a sex stores the text, shows it and counts as an unsaved
		                	// change.
		                	mSex = str;
		                    textv_sex.setText(str);
		                    isExit = true;
		                }
		            };
		            
					ClientFileInfo.readState();
					ClientFileInfo.readType();
				}
			}).start(300, 1);
		}
		
		private void addTask() {
			JSONObject info=new JSONObject(); //存放传给后台的信息
			
			try {
				
				//判断编辑客户
				if(isEdit) {
					info.put("id", mId);
				} else {
					info.put("id", orderId);
				}
				info.put("cname", et_company_name.getText().toString());//公司名称
				info.put("uname", et_name.getText().toString());//联系人名称
				// "" maps to "", "男" maps to "1", and any other non-empty text maps to "2".
				info.put("sex", ((!mSex.equals("")) ? (mSex.equals("男") ? "1" : "2" ) : ""));//性别
				info.put("phone", et_phone.getText().toString());//联系方式
				info.put("email", et_mail.getText().toString());//联系邮件
				info.put("range", et_industry.getText().toString());//所属行业
				info.put("zycp", et_product.getText().toString());//主要产品
				info.put("addr", et_address.getText().toString());//公司地址
				info.put("wzhi", et_url.getText().toString());//网址
				info.put("intro", et_company_explain.getText().toString());//公司简介
				
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			
			//提交
			HttpTask task = new HttpTask(this,new HttpTask.OnHttpTaskListener() { 
				@Override
				public void onSucceed(Object object) {
					mLoading.hide(); 
						try {
							
							JSONObject jsonObject=new JSONObject(StringUtil.unicode2string( (String) object )); 
							App.log("添加客户："+jsonObject.toString());
							
							if(jsonObject.get("code").toString().trim().equals("200")) {
								if(isEdit){
									Intent intent=new Intent();
									intent.putExtra("id", mId);
									intent.putExtra("name",et_name.getText().toString());
									intent.putExtra("companyName",et_company_name.getText().toString());
									intent.putExtra("phone",et_phone.getText().toString());
									setResult(RESULT_OK,intent);					
								} else {
									new Broadcast(SeeClientFileInfoActivity.this, "OrderIsOK").send(App.BroadcastKey, null);
									Toast.show(App.getContext(), jsonObject.get("msg").toString());
								}
								finish();
							} else {
								Toast.show(App.getContext(), jsonObject.get("msg").toString());
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							Toast.show(App.getContext(), "保存失败");
						}
				}
				@Override
				public void onError(int error) {
					mLoading.hide(); 
					SeeClientFileInfoActivity.this.onError(error);
				}
			});
			// The request is sent only from onLine. The locking loader shown in onStart is hidden
			// again on offline or error.
			new OnLineTask() { 
				@Override
				public void onStart() {
					mLoading.showLock(); 
				}
				@Override
				public void onLine() {
					// Editing posts to SaveCusInfo; every other case posts to AddInfoChangeState.
					if(isEdit) {
						task.toString(API.SaveCusInfo, App.parameterInfo(info), "POST", "UTF-8");  //修改客户资料
					} else {
						App.log(info.toString());
						task.toString(API.AddInfoChangeState, App.parameterInfo(info), "POST", "UTF-8");
					}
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
		
/**
 * Posts mId to GetCusInfo and, on code "200", copies the result object's fields into the form.
 * JSONObject.getString throws when a key is missing, and that lands in the catch, which shows the
 * error state.
 */
private void getTask() {
	
	mLoading.showLoad();
	JSONObject params = new JSONObject();
	try {
		params.put("id", mId);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	HttpTask httpTask = new HttpTask(this,new HttpTask.OnHttpTaskListener(){

		@Override
		public void onSucceed(Object object) {
			mLoading.hide();
			try {
				
				JSONObject jsonObject=new JSONObject(StringUtil.unicode2string( (String) object ));
				App.log("客户信息："+jsonObject.toString());
				if(jsonObject.get("code").toString().trim().equals("200")) {
					//赋值
					JSONObject json=jsonObject.getJSONObject("result");
					mSex=json.getString("c_sex");//性别
					et_company_name.setText(json.getString("c_comname"));//公司名称
					// Moves the cursor to the end of the loaded company name.
					et_company_name.setSelection(et_company_name.getText().toString().length());
					et_industry.setText(json.getString("c_hyrange"));//所属行业
					et_product.setText(json.getString("c_product"));//主要产品
					et_address.setText(json.getString("c_address"));//公司地址
					et_url.setText(json.getString("c_url"));//公司网址
					et_company_explain.setText(json.getString("c_introduce"));//公司简介
					et_name.setText(json.getString("c_uname"));//联系人
					et_phone.setText(json.getString("c_phone"));//联系电话
					et_mail.setText(json.getString("c_email"));//联系邮件

					//性别不为空
					if(mSex.length()!=0) {
						textv_sex.setText(mSex);
					}
					
					//判断查看
					if(isLook) {
						//判断空值，用hint
						if(mSex.length()==0) {
							textv_sex.setText("暂无信息");
							textv_sex.setTextColor(0xFF9A9A9A);
						}
						if(json.getString("c_comname").length()==0) {
							et_company_name.setHint("暂无信息");
						}
						if(json.getString("c_hyrange").length()==0) {
							et_industry.setHint("暂无信息");
						}
						if(json.getString("c_product").length()==0) {
							et_product.setHint("暂无信息");
						}
						if(json.getString("c_address").length()==0) {
							et_address.setHint("暂无信息");
						}
						if(json.getString("c_url").length()==0) {
							et_url.setHint("暂无信息");
						}
						if(json.getString("c_introduce").length()==0) {
							et_company_explain.setHint("暂无信息");
						}
						if(json.getString("c_email").length()==0) {
							et_mail.setHint("暂无信息");
						}
					}
					
					// The setText calls above fire the watchers and set isExit. Resetting it here
					// keeps loaded data from counting as unsaved input.
					isExit = false;
					
				} else {
					// A non-"200" code shows the loader's error state rather than a toast.
					mLoading.showError();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				mLoading.showError();
			}
		}

		@Override
		public void onError(int error) {
			// Network errors both show the loader error state and go to the activity-wide onError
			// handler.
			mLoading.showError();
			SeeClientFileInfoActivity.this.onError(error);
			
		}
		
	});
	httpTask.toString(API.GetCusInfo, App.parameterInfo( params ), "POST", "UTF-8");
	
}
private void initExit() {
    hideKeyBoard();
    // The dialog is created once and reused on later exits; only its content text changes with
    // isEdit.
    if(mDialog == null) {
        mDialog = new Dialog(this);

    }
    mDialog.setTitle("客户归档");
    if(isEdit) {
        mDialog.setContent("确定要退出编辑客户信息？");
    }else{
        mDialog.setContent("确定要退出新建客户信息？");
    }
    mDialog.setClickTitle("取消", "退出");
    mDialog.setTouchHide(true);
    mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
        @Override
        public void onClickLeft() {
            mDialog.hide();
        }
        @Override
        public void onClickRight() {
            // The right button ("退出") discards the input by finishing, while the left one only
            // closes the dialog.
            finish();
            mDialog.hide();
        }
    });
    mDialog.show();
}
}
