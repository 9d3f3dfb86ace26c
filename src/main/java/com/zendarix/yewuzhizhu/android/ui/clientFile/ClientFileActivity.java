/*
 * Shows a paged, searchable list of client archive records fetched from the server, with a filter
 * menu, a creation/update time menu, add and edit through ClientFileInfoActivity, and delete on
 * long press. Every full reload goes through initData, which resets the page counter and calls
 * getCusInfoTask. That method raises mNowPage before posting, and its listener then takes the page
 * number the server returns, so scroll-triggered loads ask for the page after it. Records live in
 * the LinkedHashSet mSet and are copied into the array mMap, which the RecyclerView callbacks read
 * for the count and the rows. initFiltrate keeps the two header tabs and the two menus in step
 * whenever focus moves.
 */
package com.zendarix.yewuzhizhu.android.ui.clientFile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectClientFileFilterMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectMenu;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.SwipeRefreshUtil;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import root.task.HttpTask;
import root.task.TimerTask;
import root.view.RecyclerView;
import root.view.SwipeRefreshView;

import util.StringUtil;

import view.FrameView;

public class ClientFileActivity extends BaseActivity{

	@Override
	public String getBaseAction(){
		return "ClientFileActivity";
	}
	
	/**顶部*/
	private View v_top,v_top_search,v_top_search_clear,
	
	/**顶部返回键*/
	v_back,

	/**顶部搜索键返回键*/
	v_search_back,

	/**顶部搜索键*/
	v_search;

	/**加号*/
	private ImageView imgv_add,

	/**筛选*/
	imgv_filtrate_arrows,

	/**时间*/
	imgv_time_arrows;
	
	/**顶部搜索框*/
	private EditText et_search;
	
	/**筛选*/
	private LinearLayout ll_filtrate,

	/**时间*/
	ll_time;
	
	/**筛选*/
	private TextView textv_filtrate,

	/**时间*/
	textv_time;
	
	/**
	 * While the search bar is open, back closes it instead of leaving the screen; clearing the
	 * text there reloads the unfiltered list if a key had been applied.
	 */
	@Override
	public void onBackPressed(){
		if(isSearch){
			hideSearch();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState,String action){
		this.setContentView(R.layout.activity_client_file);
	}
	
	private SwipeRefreshView srv;
	
	private SwipeRefreshUtil mSwipeRefreshUtil;

	private RecyclerView rv;
	
	private SelectMenu mSelectTimeMenu;;

	private SelectClientFileFilterMenu mSelectClientFileFilterMenu;

	/**
	 * Search key last sent to the server; the debounce timer compares the trimmed text with it so
	 * the same key is not sent twice in a row.
	 */
	private String mKey = "",
			
	/**筛选状态*/
	mStateId = "",
	
	/**筛选类型*/
	mTypeId = "",
	
	/**时间id(默认：更新)*/
	mTimeId = TIME_UPDATE_ID,
	
	/**时间名称(默认：更新时间)*/
	mTimeName = TIME_UPDATE_NAME;
	
	/**
	 * mNowPage is the last page requested or received, with 0 meaning none yet; mTotalPage comes
	 * from the server's totalPage and stops load-more once it is reached.
	 */
	private int mTotalPage = 1, mNowPage = 0;
	
	/**
	 * True while a list request is in flight; the scroll listener checks it so that only one page
	 * request runs at a time.
	 */
	private boolean isLoadData = false;
	
	/**
	 * Drives the spinner on the last row during load-more.
	 */
	private boolean isLoading = false;
	
	private boolean isSearch = false;
	
	private HttpTask mHttpTask;
	
	/**
	 * Array snapshot of mSet in insertion order; the adapter reads the count and rows from it, so
	 * it must be rebuilt after every change to mSet.
	 */
	private HashMap<String, String>[] mMap;
	
	/** 创建时间 */
	private static final String TIME_ADD_ID = "1";
	
	/** 创建时间 */
	private static final String TIME_ADD_NAME = "创建时间";

	/** 更新时间 */
	private static final String TIME_UPDATE_ID = "2";
	
	/** 更新时间 */
	private static final String TIME_UPDATE_NAME = "更新时间";
	
	/**
	 * Holds all loaded records in server order; because it is a set of HashMaps, two records with
	 * identical fields collapse into one.
	 */
	private LinkedHashSet<HashMap<String, String>> mSet;
	
	@Override
	public void onDestroy(String action){
		
	}
	
	/**
	 * Request code shared by the add button and by row taps, so both return through
	 * onActivityResult.
	 */
	private int AddClientFileCode = 1989;
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == AddClientFileCode){
			if(resultCode == RESULT_OK){
				// Closes any open menu and clears the tab highlight before the list is updated.
				initFiltrate(0);
				if(data != null){
					System.out.println("test");
					String id = data.getExtras().getString("id");
					String name = data.getExtras().getString("name");
					String state = data.getExtras().getString("stateName");
					String companyName = data.getExtras().getString("companyName");
					// Edited maps are copied into a fresh set because a HashMap's hash code
					// follows its contents; after the put calls the old set would hold them under
					// stale hashes, while re-adding rehashes them.
					LinkedHashSet<HashMap<String, String>> linkedHashSet = new LinkedHashSet<>();
					Iterator<HashMap<String, String>> iterator = mSet.iterator();
					while(iterator.hasNext()){
						HashMap<String, String> map = iterator.next();
						if(map.get("id").equals(id)){
							map.put("name", name);
							map.put("companyName", companyName);
							map.put("state", state);
						}
						linkedHashSet.add(map);
					}
					mSet = linkedHashSet;
					// Rebuilds the adapter array in set order; for example, a 3-record set gives
					// mMap[0] to mMap[2].
					mMap = new HashMap[mSet.size()];
					iterator = mSet.iterator();
					int i = 0;
					while(iterator.hasNext()){
						mMap[i] = iterator.next();
						i++;
					}
					if(i != 0){
						rv.getAdapter().notifyDataSetChanged();
					}
				}else{
					// Without result data the whole list is reloaded from page 1.
					initData();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v,String action){
		if(v == v_back){
			finish();
		}else{
			if(v == v_search_back){
				hideSearch();
			}else{
				if(v == imgv_add){
					startActivityForResult(new Intent(App.getContext(), ClientFileInfoActivity.class), AddClientFileCode);
				}else{
					if(v == ll_filtrate){
						hideKeyBoard();
						// Highlights the filter tab before its menu opens; initFiltrate also hides
						// the time menu if that was open.
						initFiltrate(1);
						mSelectClientFileFilterMenu.show();
					}else{
						if(v == ll_time){
							hideKeyBoard();
							initFiltrate(2);
							mSelectTimeMenu.show(mTimeId, mTimeName);
						}else{
							if(v == v_search){
								// Swaps the header for the search bar; isSearch makes back close
								// the search first.
								isSearch = true;
								v_top.setVisibility(View.GONE);
								v_top_search.setVisibility(View.VISIBLE);
								initFiltrate(0);
								et_search.requestFocus();
								shiftKeyBoard();
							}else{
								if(v == v_top_search_clear){
									et_search.setText("");
								}
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void initView(){
		
		v_back = getTopBackView();
		v_back.setOnClickListener(this);
		
		v_search_back = getTopSearchBackView();
		v_search_back.setOnClickListener(this);
		
		v_search = getTopSearchView();
		v_search.setVisibility(View.VISIBLE);
		v_search.setOnClickListener(this);
		
		v_top = findViewById(R.id.v_top);
		v_top_search = findViewById(R.id.v_top_search);
		
		v_top_search_clear = getTopSearchClearView();
		v_top_search_clear.setOnClickListener(this);
		
		et_search = getTopSearchEditText();
		// Touching the search box closes any open menu; returning false lets the box still take
		// focus and the touch.
		et_search.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				initFiltrate(0);
				return false;
			}
		});
		setTextWatcher(et_search, false, 50, true, new OnTextChangedListener() {
			
			private TimerTask mSearchTimerTask;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change stops the pending timer and starts a new one, so quick typing leads
				// to at most one reload per pause.
				if(mSearchTimerTask != null){
					mSearchTimerTask.stop();
				}
				// The key is captured when the text changes, so the timer acts on that text even
				// if more is typed later.
				final String key = et_search.getText().toString().trim();
				if(key.length() != 0){
					v_top_search_clear.setVisibility(View.VISIBLE);
				}else{
					v_top_search_clear.setVisibility(View.GONE);
				}
				mSearchTimerTask = new TimerTask(new TimerTask.OnTimerTaskListener() {
					
					@Override
					public void onTime() {
						// Only a changed trimmed key reloads; adding a trailing space, for
						// example, leaves it equal to mKey and sends nothing.
						if(!key.equals(mKey)){
							mKey = key;
							initData();
						}
					}
				});
				mSearchTimerTask.start(250, 1);
			}
		});
		
		imgv_add = (ImageView)getTopAddView();
		imgv_add.setImageResource(R.drawable.selector_add_1);
		imgv_add.setVisibility(View.VISIBLE);
		imgv_add.setOnClickListener(this);
		
		ll_filtrate = (LinearLayout)findViewById(R.id.ll_filtrate);
		ll_filtrate.setOnClickListener(this);
		
		ll_time = (LinearLayout)findViewById(R.id.ll_time);
		ll_time.setOnClickListener(this);
		
		// Label and arrow are taken by child position, so each tab layout must keep the TextView
		// first and the ImageView second.
		textv_filtrate = (TextView)ll_filtrate.getChildAt(0);
		
		textv_time = (TextView)ll_time.getChildAt(0);
		
		imgv_filtrate_arrows = (ImageView)ll_filtrate.getChildAt(1);
		
		imgv_time_arrows = (ImageView)ll_time.getChildAt(1);
		
		srv = (SwipeRefreshView)findViewById(R.id.srv);
		
		rv = (RecyclerView)findViewById(R.id.rv);
		rv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on any list touch; returning false keeps scrolling working.
				hideKeyBoard();
				return false;
			}
		});
		
		mSwipeRefreshUtil = new SwipeRefreshUtil(this, srv, rv, true) {
			
			@Override
			public void onRefresh() {
				// A pull-to-refresh stops any in-flight request, clears the footer spinner and
				// restarts at page 1 without the full-screen loading view.
				if(mHttpTask != null){
					mHttpTask.stop();
					setLoading(false);
				}
				mNowPage = 0;
				getCusInfoTask();
			}
		};
		mSwipeRefreshUtil.setColor(0xffffffff);
		
		rv.setLinearLayout();
		rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(int ev) {
				
			}
			
			@Override
			public void onScroll(int startLine, int endLine, int maxLine) {
				// Loads the next page once the last visible row is within 7 of the end; with 20
				// rows, for example, reaching row 13 triggers it, provided more pages exist and no
				// request is running.
				if(endLine >= (maxLine - 7)){
					if(mTotalPage > mNowPage){
						if(!isLoadData){
							setLoading(true);
							getCusInfoTask();
						}
					}
				}
			}
		});
		rv.setGetItemCount(new RecyclerView.GetItemCount() {
			
			@Override
			public int getItemCount() {
				return mMap != null ? mMap.length : 0;
			}
		});
		rv.setGetView(new RecyclerView.GetView() {
			
			@Override
			public void getView(Context context, FrameLayout fl_root, final int position) {
				View v_root = View.inflate(context, R.layout.item_client_file, null);
				fl_root.addView(v_root);
				
				v_root.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A row tap opens the same screen as add, passing the record id, so an
						// edit comes back through onActivityResult.
						startActivityForResult(new Intent(App.getContext(), ClientFileInfoActivity.class).putExtra("Id", mMap[position].get("id")), AddClientFileCode);
					}
				});
				v_root.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// A long press asks for confirmation before the record is deleted.
						initdelTask(mMap[position].get("id"));
						rv.cancel();
						srv.cancel();
						return true;
					}
				});
				
				TextView textv_name = (TextView)v_root.findViewById(R.id.textv_name);
				
				TextView textv_company_name = (TextView)v_root.findViewById(R.id.textv_company_name);
				
				TextView textv_state = (TextView)v_root.findViewById(R.id.textv_state);
				
				RelativeLayout rlLoading = (RelativeLayout)v_root.findViewById(R.id.rl_loading);
				
				FrameView fvLoading = (FrameView)v_root.findViewById(R.id.fv_loading);
				
				textv_name.setText(mMap[position].get("name"));
				textv_company_name.setText(mMap[position].get("companyName"));
				textv_state.setText(mMap[position].get("state"));
				
				// Only the last row can show the load-more spinner, and only while isLoading is
				// set.
				if(position + 1 == mMap.length){
					if(isLoading){
						fvLoading.play(App.LoadingImgId, 0);
						rlLoading.setVisibility(View.VISIBLE);
					}
				}else{
					rlLoading.setVisibility(View.GONE);
				}
			}
		});
		
		// The loading view's retry action reloads from page 1.
		mLoading = new Loading(this) {
			
			@Override
			public void onLoad() {
				initData();
			}
		};
		mLoading.setPadding(App.DensityUtil.dip2px(88.0F), 0);
		
		mSelectClientFileFilterMenu = new SelectClientFileFilterMenu(this) {
			
			@Override
			public void onSelect(String stateId, String typeId) {
				// Stores the chosen filter ids, which getCusInfoTask sends as state and type, then
				// reloads.
				mStateId = stateId;
				mTypeId = typeId;
				initData();
				initFiltrate(0);
			}
			
			@Override
			public void onHide() {
				initFiltrate(0);
			}
		};
		
		// Two time options whose ids are sent as the time parameter.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("id", TIME_ADD_ID);
		item.put("name", TIME_ADD_NAME);
		list.add(item);
		HashMap<String, String> item2 = new HashMap<String, String>();
		item2.put("id", TIME_UPDATE_ID);
		item2.put("name", TIME_UPDATE_NAME);
		list.add(item2);
		
		mSelectTimeMenu = new SelectMenu(this, list, "", true) {
			
			@Override
			public void onSelect(String id, String name) {
				mTimeId = id;
				mTimeName = name;
				// The tab label follows the chosen option.
				textv_time.setText(name);
				initData();
				initFiltrate(0);
			}
			
			@Override
			public void onHide() {
				initFiltrate(0);
			}
		};

		setTopTitle("客户归档");
		
	}

	@Override
	public void initData(){
		// Shows the full loading view and restarts; getCusInfoTask raises mNowPage from 0 to 1
		// before sending.
		mLoading.showLoad();
		mNowPage = 0;
		getCusInfoTask();
	}
	
	/**
	 * Redraws the whole list so the last row shows or hides its spinner; before the adapter exists
	 * only the flag changes.
	 */
	private void setLoading(boolean state){
		isLoading = state;
		if(rv.getAdapter() != null){
			rv.getAdapter().notifyDataSetChanged();
		}
	}
	
	private void hideSearch(){
		hideKeyBoard();
		isSearch = false;
		v_top.setVisibility(View.VISIBLE);
		v_top_search.setVisibility(View.GONE);
		et_search.setText("");
		initFiltrate(0);
	}
	
	/**
	 * from picks the tab to highlight: 1 the filter tab, 2 the time tab, any other value none.
	 * Both tabs are reset and both menus hidden first, so at most one tab stays highlighted.
	 */
	private void initFiltrate(int from){
		textv_filtrate.setTextColor(0xff3e3e3e);
		textv_time.setTextColor(0xff3e3e3e);
		imgv_filtrate_arrows.setImageResource(R.drawable.arrows_filtrate);
		imgv_time_arrows.setImageResource(R.drawable.arrows_filtrate);
		if(mSelectClientFileFilterMenu.isShow()){
			mSelectClientFileFilterMenu.hide();
		}
		if(mSelectTimeMenu.isShow()){
			mSelectTimeMenu.hide();
		}
		switch (from) {
		case 1:{
			textv_filtrate.setTextColor(0xff44c617);
			imgv_filtrate_arrows.setImageResource(R.drawable.arrows_filtrate_press);
		}break;
		case 2:{
			textv_time.setTextColor(0xff44c617);
			imgv_time_arrows.setImageResource(R.drawable.arrows_filtrate_press);
		}break;
		default:
			break;
		}
	}
	
	private void getCusInfoTask(){
		// Stops any earlier list request before sending a new one.
		if(mHttpTask != null){
			mHttpTask.stop();
		}
		JSONObject param = new JSONObject();
		try {
			param.put("time", mTimeId);
			param.put("keys", mKey);
			param.put("type", mTypeId);
			param.put("state", mStateId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set before sending; cleared in both listener callbacks.
		isLoadData = true;
		mHttpTask = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
			
			@Override
			public void onSucceed(Object data) {
				
				mLoading.hide();
				
				try {
					JSONObject obj = new JSONObject(StringUtil.unicode2string((String)data));
					App.log("客户列表：" + obj.toString());
					String resultCode = obj.get("code").toString().trim();
					if(resultCode.equals("200")){
						// mNowPage here is the page just requested, so page 1 starts a fresh set
						// and later pages append to it.
						if (mNowPage == 1) {
							mSet = new LinkedHashSet<HashMap<String,String>>();
						}
						JSONArray array = obj.getJSONObject("result").getJSONArray("data");
						int i, j = array.length();
						for (i = 0; i < j; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", array.getJSONObject(i).getString("c_id"));
							map.put("companyName", array.getJSONObject(i).getString("c_comname"));
							map.put("name", array.getJSONObject(i).getString("c_uname"));
							map.put("state", array.getJSONObject(i).getString("c_state"));
							mSet.add(map);
						}
						mMap = new HashMap[mSet.size()];
						Iterator<HashMap<String, String>> iterator = mSet.iterator();
						i = 0;
						while(iterator.hasNext()){
							mMap[i] = iterator.next();
							i++;
						}
						// The server's page number replaces the local counter, so the next
						// load-more asks for p + 1.
						mTotalPage = obj.getJSONObject("result").getInt("totalPage");
						mNowPage = obj.getJSONObject("result").getInt("p");
						// The first successful load attaches the adapter; later loads only clear
						// the spinner, which also redraws the list.
						if(rv.getAdapter() == null){
							rv.setAdapter();
						}else{
							setLoading(false);
						}
					}else{
						// A non-200 code on a load-more leaves the list as it is and steps the
						// counter back so that page is asked for again; only the first page falls
						// back to the empty view.
						if (mNowPage == 1) {
							mLoading.showEmpty(false);
						} else {
							mNowPage--;
						}
						setLoading(false);
					}
				} catch (Exception e) {
					// A response that cannot be parsed shows the error view whatever the page.
					mLoading.showError();
					e.printStackTrace();
				}
				// Released on every success path so scrolling can request again, and the refresh
				// indicator is reset.
				isLoadData = false;
				mSwipeRefreshUtil.recycle();
			}
			
			@Override
			public void onError(int resultCode) {
				// Only a failed first page replaces the list with the error view; the counter
				// steps back so the same page is asked for next time, e.g. a failed page 3 leaves
				// mNowPage at 2.
				if (mNowPage <= 1) {
					mLoading.showError();
				}
				ClientFileActivity.this.onError(resultCode);
				mNowPage--;
				setLoading(false);
				isLoadData = false;
				mSwipeRefreshUtil.recycle();
			}
		});
		// Raised before sending, so the request carries the next page: 0 becomes 1 after initData
		// or a refresh.
		mNowPage++;
		mHttpTask.toString(API.CusList, App.parameterInfo(param, mNowPage), "POST", "UTF-8");
	}
	

	private void initdelTask(final String id){
		hideKeyBoard();
		// One dialog is reused and its text and listeners are set again on each call, so the
		// delete button acts on the row last long-pressed.
		if(mDialog == null){
			mDialog = new Dialog(this);
		}
		mDialog.setTitle("客户归档");
		mDialog.setContent(getString(R.string.client_file_dialog_01));
		mDialog.setClickTitle("取消", "删除");
		mDialog.setTouchHide(true);
		mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
			
			@Override
			public void onClickLeft() {
				mDialog.hide();
			}
			
			@Override
			public void onClickRight() {
				delTask(id);
				mDialog.hide();
			}
		});
		mDialog.show();
	}
	
	private void delTask(final String id){
		final HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
					
			@Override
			public void onSucceed(Object data) {
				mLoading.hide();
				try {
					JSONObject obj = new JSONObject(StringUtil.unicode2string((String)data));
					App.log("删除客户信息：" + obj.toString());
					String resultCode = obj.get("code").toString().trim();
					if(resultCode.equals("200")){
						// Keeps every record except the deleted id in a new set, then rebuilds
						// mMap from it.
						LinkedHashSet<HashMap<String, String>> linkedHashSet = new LinkedHashSet<>();
						Iterator<HashMap<String, String>> iterator = mSet.iterator();
						while(iterator.hasNext()){
							HashMap<String, String> map = iterator.next();
							if(!map.get("id").equals(id)){
								linkedHashSet.add(map);
							}
						}
						mSet = linkedHashSet;
						mMap = new HashMap[mSet.size()];
						iterator = mSet.iterator();
						int i = 0;
						while(iterator.hasNext()){
							mMap[i] = iterator.next();
							i++;
						}
						// The counter resets to 0; if no records remain, initData reloads from
						// page 1.
						mNowPage = 0;
						if(i != 0){
							rv.getAdapter().notifyDataSetChanged();
						}else{
							initData();
						}
					}else{
						Toast.show(App.getContext(), obj.get("msg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int resultCode) {
				mLoading.hide();
				ClientFileActivity.this.onError(resultCode);
			}
		});
		final JSONObject param = new JSONObject();
		try {
			param.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Shows the locking loading view, sends the delete only once the device is online, and
		// hides the view when offline or on error.
		new OnLineTask() {
			
			@Override
			public void onStart() {
				mLoading.showLock();
			}
			
			@Override
			public void onOffline() {
				mLoading.hide();
			}
			
			@Override
			public void onLine() {
				task.toString(API.DelCusById, App.parameterInfo(param), null, "POST", "UTF-8", 0);
			}
			
			@Override
			public void onError() {
				mLoading.hide();
			}
		}.start(this);
		
	}
	
}
