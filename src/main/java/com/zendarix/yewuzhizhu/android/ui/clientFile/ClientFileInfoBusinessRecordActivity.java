/*
 * Shows a client's business follow-up progress entries in a pull-to-refresh list, and lets the
 * user add an entry, delete one, or clear them all. getListTask posts the "Id" intent extra to the
 * list endpoint and turns the "result" array into maps kept in the insertion-ordered set mSet.
 * Those maps are copied into the array mMap, which the list's count and row callbacks read. The
 * first tap on the bottom bar enters add mode, which puts an editor row first, with its time and
 * text held in mTime and mRecord; the next tap sends them through addTask. addTask and delTask
 * each rebuild mSet and then mMap after a 200 response, so the two always change together.
 */
package com.zendarix.yewuzhizhu.android.ui.clientFile;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectTimeMenu;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import root.task.HttpTask;
import root.view.RecyclerView;
import root.view.SwipeRefreshView;

import util.StringUtil;

/**
 * Screen for one client's progress records; the client is identified by the "Id" extra, which
 * every request reads from the intent.
 */
public class ClientFileInfoBusinessRecordActivity extends BaseActivity{
	
	/*************** View控件 ***************/
	
	private View v_back,v_top_submit;
	private SwipeRefreshView srv;
	private RecyclerView rv;
	private LinearLayout ll_submit;
	private ImageView imgv_submit;
	private TextView textv_submit;
	
	/**
	 * Points to the time label inside the editor row and is reassigned each time that row is
	 * built, so onSelect updates the label on screen; it stays null until add mode first shows the
	 * row.
	 */
	private TextView textv_time;
	
	/*************** 自定义类 ***************/
	
	private SwipeRefreshUtil mSwipeRefreshUtil;
	
	/**
	 * Date-time picker for the editor row; the back button hides it before leaving the screen.
	 */
	private SelectTimeMenu mSelectTimeMenu;
	
	/*************** 变量 ***************/
	
	private HashMap<String,String>[] mMap;
	/**
	 * Holds the entries in display order and is the source from which mMap is rebuilt; maps with
	 * equal id, time and record count as one element.
	 */
	private LinkedHashSet<HashMap<String,String>> mSet;
	
	/*************** Task ***************/
	
	private HttpTask mHttpTask;
	
	/**
	 * Draft time and text for the editor row, kept here so they survive the row being rebuilt
	 * while scrolling.
	 */
	private String mTime="",mRecord="";
	
	/*************** 日历变量 ***************/
	
	public int mYear=-1,mMonth=-1,mDay=-1,mHour=-1,mMinute=-1;
	
	/**
	 * While true, list position 0 is the editor row and the bottom bar acts as "save" instead of
	 * "add".
	 */
	private boolean isAddMode=false;
	
	@Override
	public String getBaseAction(){
		return "ClientFileInfoBusinessRecordActivity";
	}
	
	@Override
	public void onBackPressed(){
		if(mSelectTimeMenu!=null&&mSelectTimeMenu.isShow()){
			mSelectTimeMenu.hide();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState,String action){
		setContentView(R.layout.activity_client_file_info_business_record);
	}
	
	@Override
	public void onDestroy(String action){
		
	}
	
	@Override
	public void onClick(View v,String action){
		if(v==v_back){
			finish();
		}else if(v==ll_submit){
			if(isAddMode){
				// Blank or whitespace-only text is rejected before any request; the time is not
				// checked here.
				if(mRecord.trim().length()<=0){
					Toast.show(App.getContext(),"请输入业务跟进进度");
				}else{
					hideKeyBoard();
					//添加业务跟进进度
					addTask();
				}
			}else{
				// First tap: switch to add mode and seed mTime from the picker's values after
				// init(); hour and minute are zero-padded but month and day are not, so hour 9 and
				// minute 5 give "09:05".
				isAddMode=true;
				imgv_submit.setVisibility(View.GONE);
				textv_submit.setText("保存");
				mSelectTimeMenu.init();
				StringBuffer mBuffer=new StringBuffer();
				mBuffer.append(mSelectTimeMenu.mYear);
				mBuffer.append("-");
				mBuffer.append(mSelectTimeMenu.mMonth);
				mBuffer.append("-");
				mBuffer.append(mSelectTimeMenu.mDay);
				mBuffer.append(" ");
				mBuffer.append(mSelectTimeMenu.mHour<10?"0".concat(String.valueOf(mSelectTimeMenu.mHour)):String.valueOf(mSelectTimeMenu.mHour));
				mBuffer.append(":");
				mBuffer.append(mSelectTimeMenu.mMinute<10?"0".concat(String.valueOf(mSelectTimeMenu.mMinute)):String.valueOf(mSelectTimeMenu.mMinute));
				mTime=mBuffer.toString();
				// Clearing the draft and notifying makes the count grow by one, so an empty editor
				// row appears at position 0; scrolling to 0 brings it into view.
				mRecord="";
				rv.getAdapter().notifyDataSetChanged();
				rv.getLayoutManager().scrollToPosition(0);
			}
		}else if(v==v_top_submit){
			//清理进度
			initdelTask();
		}
	}
	
	@Override
	public void initView(){
		// The loading view's retry path runs initData again, which reloads the list.
		mLoading=new Loading(this){
			@Override
			public void onLoad(){
				initData();
			}
		};
		mLoading.setPadding(App.DensityUtil.dip2px(48),App.DensityUtil.dip2px(48));
		// The picked values are stored in the activity fields so the next show() reopens the
		// picker at the last choice; they stay -1 until something is picked.
		mSelectTimeMenu=new SelectTimeMenu(this){
			@Override
			public void onSelect(int mYear,int mMonth,int mDay,int mHour,int mMinute) {
				ClientFileInfoBusinessRecordActivity.this.mYear=mYear;
				ClientFileInfoBusinessRecordActivity.this.mMonth=mMonth;
				ClientFileInfoBusinessRecordActivity.this.mDay=mDay;
				ClientFileInfoBusinessRecordActivity.this.mHour=mHour;
				ClientFileInfoBusinessRecordActivity.this.mMinute=mMinute;
				StringBuffer mBuffer=new StringBuffer();
				mBuffer.append(mYear);
				mBuffer.append("-");
				mBuffer.append(mMonth);
				mBuffer.append("-");
				mBuffer.append(mDay);
				mBuffer.append(" ");
				// Values of 10 or more are appended as ints, which gives the same text as the
				// padded string branch.
				mBuffer.append(mHour<10?"0".concat(String.valueOf(mHour)):mHour);
				mBuffer.append(":");
				mBuffer.append(mMinute<10?"0".concat(String.valueOf(mMinute)):mMinute);
				ClientFileInfoBusinessRecordActivity.this.mTime=mBuffer.toString();
				ClientFileInfoBusinessRecordActivity.this.textv_time.setText(ClientFileInfoBusinessRecordActivity.this.mTime);
			}
		};
		v_back=getTopBackView();
		v_back.setOnClickListener(this);
		v_top_submit=getTopSubmitView("清理进度");
		v_top_submit.setOnClickListener(this);
		ll_submit=(LinearLayout)findViewById(R.id.ll_submit);
		ll_submit.setOnClickListener(this);
		imgv_submit=(ImageView)findViewById(R.id.imgv_submit);
		textv_submit=(TextView)findViewById(R.id.textv_submit);
		srv=(SwipeRefreshView)findViewById(R.id.srv);
		rv=(RecyclerView)findViewById(R.id.rv);
		// Pull-to-refresh reloads the whole list from the server.
		mSwipeRefreshUtil=new SwipeRefreshUtil(this,srv,rv,true){
			@Override
			public void onRefresh() {
				getListTask();
			}
		};
		rv.setLinearLayout();
		rv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyBoard();
				// Returning false hides the keyboard without consuming the touch, so the list
				// still scrolls.
				return false;
			}
		});
		rv.setGetItemCount(new RecyclerView.GetItemCount() {
			
			@Override
			public int getItemCount() {
				// One extra slot for the editor row when in add mode; for example, add mode with 3
				// entries gives 4 items, and a list that was never loaded gives 1.
				int mCount=isAddMode?1:0;
				return mMap==null?mCount:mCount+mMap.length;
			}
		});
		rv.setGetView(new RecyclerView.GetView() {
			
			@Override
			public void getView(Context context,FrameLayout fl_root, int position) {
				int mCount=isAddMode?1:0;
				// The editor row is built in code on every bind and reads its content back from
				// mTime and mRecord.
				if(isAddMode&&position==0){
					LinearLayout ll_root=new LinearLayout(context);
					fl_root.addView(ll_root);
					ll_root.getLayoutParams().width=LayoutParams.MATCH_PARENT;
					ll_root.setOrientation(LinearLayout.VERTICAL);
					ll_root.setBackgroundColor(0xFFFFFFFF);
					TextView textv_title=new TextView(context);
					ll_root.addView(textv_title);
					textv_title.getLayoutParams().width=LayoutParams.MATCH_PARENT;
					textv_title.getLayoutParams().height=App.DensityUtil.dip2px(48);
					textv_title.setBackgroundColor(0xFFF5F5F5);
					textv_title.setTextSize(14);
					textv_title.setTextColor(0xFF666666);
					// The editor's number is the total item count, so with 3 stored entries it is
					// titled "4.".
					textv_title.setText(String.valueOf(rv.getAdapter().getItemCount()).concat(".业务跟进进度"));
					textv_title.setGravity(Gravity.CENTER_VERTICAL);
					textv_title.setPadding(App.DensityUtil.dip2px(9),0,0,0);
					View v1=new View(context);
					ll_root.addView(v1);
					v1.getLayoutParams().width=LayoutParams.MATCH_PARENT;
					v1.getLayoutParams().height=(int)(0.5*App.DensityUtil.dip2px(1));
					v1.setBackgroundColor(0xFFCCCCCC);
					LinearLayout ll_time=new LinearLayout(context);
					ll_root.addView(ll_time);
					ll_time.getLayoutParams().width=LayoutParams.MATCH_PARENT;
					ll_time.setOrientation(LinearLayout.HORIZONTAL);
					ll_time.setGravity(Gravity.CENTER_VERTICAL);
					ll_time.setBackgroundColor(0xFFFFFFFF);
					// Reassigns the shared field so the picker's callback writes into this row's
					// label.
					textv_time=new TextView(context);
					ll_time.addView(textv_time);
					ll_time.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							hideKeyBoard();
							mSelectTimeMenu.show(mYear, mMonth, mDay, mHour, mMinute);
						}
					});
					LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)textv_time.getLayoutParams();
					lp.width=0;
					lp.height=App.DensityUtil.dip2px(48);
					lp.weight=1;
					textv_time.setTextSize(16);
					textv_time.setTextColor(0xFF3E3E3E);
					textv_time.setText(mTime);
					textv_time.setGravity(Gravity.CENTER_VERTICAL);
					textv_time.setPadding(App.DensityUtil.dip2px(9),0,0,0);
					ImageView imgv_arrows=new ImageView(context);
					ll_time.addView(imgv_arrows);
					imgv_arrows.getLayoutParams().width=App.DensityUtil.dip2px(27);
					imgv_arrows.getLayoutParams().height=App.DensityUtil.dip2px(14);
					imgv_arrows.setImageResource(R.drawable.arrows_right);
					imgv_arrows.setPadding(0,0,App.DensityUtil.dip2px(20),0);
					View v2=new View(context);
					ll_root.addView(v2);
					v2.getLayoutParams().width=LayoutParams.MATCH_PARENT;
					v2.getLayoutParams().height=(int)(0.5*App.DensityUtil.dip2px(1));
					v2.setBackgroundColor(0xFFCCCCCC);
					// Shifts the divider right by the same 9dp used as the text padding.
					v2.animate().translationX(App.DensityUtil.dip2px(9)).setDuration(0).start();
					EditText et=new EditText(context);
					ll_root.addView(et);
					et.getLayoutParams().width=LayoutParams.MATCH_PARENT;
					et.getLayoutParams().height=LayoutParams.WRAP_CONTENT;
					et.setGravity(Gravity.TOP);
					et.setTextSize(16);
					et.setTextColor(0xFF3E3E3E);
					et.setHintTextColor(0xFF9A9A9A);
					et.setMinHeight(App.DensityUtil.dip2px(150));
					et.setHint("说明业务跟进进度");
					et.setBackgroundColor(0xFFFFFFFF);
					// Restores the draft, and the watcher copies every edit back into mRecord,
					// which addTask then sends.
					et.setText(mRecord);
					setTextWatcher(et,false,-1,false,new OnTextChangedListener() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							mRecord=et.getText().toString();
						}
					});
					View v3=new View(context);
					ll_root.addView(v3);
					v3.getLayoutParams().width=LayoutParams.MATCH_PARENT;
					v3.getLayoutParams().height=(int)(0.5*App.DensityUtil.dip2px(1));
					v3.setBackgroundColor(0xFFCCCCCC);
				}else{
					// Index into mMap with the editor row skipped; in add mode position 1 maps to
					// entry 0.
					final int newPosition=position-mCount;
					View v_root=LinearLayout.inflate(context,R.layout.item_client_file_info_business_record,null);
					fl_root.addView(v_root);
					TextView textv_title=(TextView)v_root.findViewById(R.id.textv_title);
					TextView textv_record=(TextView)v_root.findViewById(R.id.textv_record);
					TextView textv_time=(TextView)v_root.findViewById(R.id.textv_time);
					TextView textv_delete=(TextView)v_root.findViewById(R.id.textv_delete);
					// Entries are numbered downward; with 3 entries and no editor, positions 0, 1
					// and 2 are titled 3, 2 and 1, and in add mode (count 4) position 1 still
					// gives 4-0-1=3.
					textv_title.setText(String.valueOf(rv.getAdapter().getItemCount()-newPosition-mCount).concat(".业务跟进进度"));
					textv_record.setText(mMap[newPosition].get("record"));
					textv_time.setText(mMap[newPosition].get("time"));
					textv_delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Deletes just this entry by its id with an empty type, which delTask
							// treats as a single delete.
							delTask(mMap[newPosition].get("id"),"");
						}
					});
				}
			}
		});
		// The adapter is attached only after both callbacks are set, because it reads them for the
		// count and the rows.
		rv.setAdapter();
		setTopTitle("客户进度");
	}

	@Override
	public void initData(){
		// Shows the loading overlay for the first load; getListTask hides it or switches it to the
		// error state.
		mLoading.showLoad();
		getListTask();
	}
	
	//清理进度弹框选择
	private void initdelTask(){
		hideKeyBoard();
		// The dialog is created once and reused; its texts and listener are reset on each call.
		if(mDialog==null){
			mDialog=new Dialog(this);
		}
		mDialog.setTitle("客户进度");
		mDialog.setContent(getString(R.string.client_file_dialog_02));
		mDialog.setClickTitle("取消","清理");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
			
			@Override
			public void onClickLeft() {
				mDialog.hide();
			}
			@Override
			public void onClickRight() {
				// Clearing sends the client Id with type "1"; delTask then empties the local list.
				delTask(getIntent().getExtras().getString("Id"),"1");
				mDialog.hide();
			}
		});
		mDialog.show();
	}
	
	//添加业务跟进进度
	private void addTask(){
		final JSONObject info=new JSONObject();
		try {
			// A JSONException is only printed, and the request is still sent with whatever fields
			// were added.
			info.put("id",getIntent().getExtras().getString("Id"));
			info.put("time",mTime);
			info.put("desc", mRecord);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final HttpTask task=new HttpTask(this,new HttpTask.OnHttpTaskListener() {
			
			@Override
			public void onSucceed(Object o) {
				mLoading.hide();
				try {
					JSONObject json=new JSONObject(StringUtil.unicode2string((String)o));
					App.log("添加客户跟进进度："+json.toString());
					if(json.get("code").toString().trim().equals("200")){
						// A 200 response leaves add mode and restores the bottom bar's icon and
						// label.
						isAddMode=false;
						imgv_submit.setVisibility(View.VISIBLE);
						textv_submit.setText("添加业务跟进进度");
						v_top_submit.setVisibility(View.VISIBLE);
						// The new entry is added to a fresh set first and the old ones after it,
						// so the newest shows at the top; if the list was never loaded, the set
						// holds only the new entry.
						LinkedHashSet<HashMap<String,String>> set=new LinkedHashSet<HashMap<String,String>>();
						if(mSet!=null){
							Iterator<HashMap<String,String>> mIterator=mSet.iterator();
							HashMap<String,String> map=new HashMap<String,String>();
							// The id comes from "result.ci_id", so this entry can be deleted later
							// without a reload.
							map.put("id",json.getJSONObject("result").getString("ci_id"));
							map.put("time", mTime);
							map.put("record", mRecord);
							set.add(map);
							while(mIterator.hasNext()){
								HashMap<String,String> map1=mIterator.next();
								set.add(map1);
							}
						}else{
							HashMap<String,String> map1=new HashMap<String,String>();
							map1.put("id",json.getJSONObject("result").getString("ci_id"));
							map1.put("time",mTime);
							map1.put("record",mRecord);
							set.add(map1);
						}
						mSet=set;
						// mMap is rebuilt from the set in its iteration order, which is the order
						// the row callback shows.
						mMap=new HashMap[mSet.size()];
						Iterator<HashMap<String,String>> mIterator2=mSet.iterator();
						int n2=0;
						while(mIterator2.hasNext()){
							mMap[n2]=mIterator2.next();
							n2++;
						}
						rv.getAdapter().notifyDataSetChanged();
					}else{
						Toast.show(App.getContext(),json.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int status) {
				mLoading.hide();
				ClientFileInfoBusinessRecordActivity.this.onError(status);
			}
		});
		// The request is made only from onLine; the lock overlay shows at start, and going offline
		// or an error just hides it.
		new OnLineTask(){
			
			@Override
			public void onStart(){
				mLoading.showLock();
			}
			
			@Override
			public void onLine() {
				task.toString(API.AddJindu,App.parameterInfo(info),"POST","UTF-8");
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
	
	//删除部分进度及清理所有客户进度
	private void delTask(final String id,final String type){
		final HttpTask task=new HttpTask(this,new HttpTask.OnHttpTaskListener() {
			
			@Override
			public void onSucceed(Object o) {
				mLoading.hide();
				try {
					JSONObject json=new JSONObject(StringUtil.unicode2string((String)o));
					App.log("删除客户信息："+json.toString());
					if(json.get("code").toString().trim().equals("200")){
						LinkedHashSet<HashMap<String,String>> set=new LinkedHashSet<HashMap<String,String>>();
						// Keeps every entry whose id differs from the deleted one.
						Iterator<HashMap<String,String>> mIterator=mSet.iterator();
						while(mIterator.hasNext()){
							HashMap<String,String> map1=mIterator.next();
							if(!map1.get("id").equals(id)){
								set.add(map1);
							}
						}
						mSet=set;
						mMap=new HashMap[mSet.size()];
						Iterator<HashMap<String,String>> mIterator2=mSet.iterator();
						int n2=0;
						while(mIterator2.hasNext()){
							mMap[n2]=mIterator2.next();
							n2++;
						}
						// An empty result or a clear-all (type "1") drops all local data and hides
						// the clear button; otherwise the list is just refreshed.
						if(n2==0||type.equals("1")){
							mSet=null;
							mMap=null;
							// Setting the adapter again rebuilds the list from the now-null data,
							// so the count falls to the editor row or zero.
							rv.setAdapter();
							v_top_submit.setVisibility(View.GONE);
						}else{
							rv.getAdapter().notifyDataSetChanged();
						}
					}else{
						Toast.show(App.getContext(),json.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int status) {
				mLoading.hide();
				ClientFileInfoBusinessRecordActivity.this.onError(status);
			}
		});
		final JSONObject info=new JSONObject();
		try {
			info.put("id",id);
			info.put("type",type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new OnLineTask(){
			
			@Override
			public void onStart(){
				mLoading.showLock();
			}
			
			@Override
			public void onLine() {
				task.toString(API.DelJinduInfo,App.parameterInfo(info),null,"POST","UTF-8",0);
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
	
	//客户进度列表
	private void getListTask(){
		// Stops any list request still running so an older response cannot overwrite newer data.
		if(mHttpTask!=null){
			mHttpTask.stop();
		}
		final JSONObject info=new JSONObject();
		try {
			info.put("id", getIntent().getExtras().getString("Id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHttpTask=new HttpTask(this,new HttpTask.OnHttpTaskListener() {
			
			@Override
			public void onSucceed(Object o) {
				mLoading.hide();
				try {
					JSONObject json=new JSONObject(StringUtil.unicode2string((String)o));
					App.log("客户进度列表："+json.toString());
					if(json.get("code").toString().trim().equals("200")){
						// A 200 response replaces mSet entirely; fields "ci_id", "ci_desc" and
						// "ci_time" map to id, record and time.
						mSet=new LinkedHashSet<HashMap<String,String>>();
						JSONArray data=json.getJSONArray("result");
						int n=0,n2=data.length();
						while(n<n2){
							HashMap<String,String> map=new HashMap<String,String>();
							map.put("id",data.getJSONObject(n).getString("ci_id"));
							map.put("record", data.getJSONObject(n).getString("ci_desc"));
							map.put("time",data.getJSONObject(n).getString("ci_time"));
							mSet.add(map);
							n++;
						}
						mMap=new HashMap[mSet.size()];
						Iterator<HashMap<String,String>> mIterator=mSet.iterator();
						int n1=0;
						while(mIterator.hasNext()){
							mMap[n1]=mIterator.next();
							n1++;
						}
						// Attaches the adapter if none is set yet, otherwise only notifies it of
						// the new data.
						if(rv.getAdapter()==null){
							rv.setAdapter();
						}else{
							rv.getAdapter().notifyDataSetChanged();
						}
						v_top_submit.setVisibility(View.VISIBLE);
					}else{
						// Any non-200 code is treated as an empty list: the data is dropped and
						// the clear button hidden.
						mSet=null;
						mMap=null;
						rv.setAdapter();
						v_top_submit.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// A parse failure or a missing field shows the loading view's error state.
					mLoading.showError();
					e.printStackTrace();
					v_top_submit.setVisibility(View.GONE);
				}
				// Called at the end of both the success and the error path, so each
				// pull-to-refresh is always closed out.
				mSwipeRefreshUtil.recycle();
			}
			
			@Override
			public void onError(int status) {
				mLoading.showError();
				ClientFileInfoBusinessRecordActivity.this.onError(status);
				v_top_submit.setVisibility(View.GONE);
				mSwipeRefreshUtil.recycle();
			}
		});
		mHttpTask.toString(API.JinduList,App.parameterInfo(info),"POST","UTF-8");
	}
}
