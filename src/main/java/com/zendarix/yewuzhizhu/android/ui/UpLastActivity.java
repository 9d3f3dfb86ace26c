/*
 * Shows an update screen with two buttons, one per app edition, and lets the user download each
 * APK into the app cache directory and then install it. Each button's label and the matching
 * status field (0, 1 or 2) are driven by a timer that polls the system download manager for that
 * edition's download ID. Clicks read the same status field: at 0 a download starts, at 2 the
 * cached APK is handed to the package installer, and at 1 the click does nothing. The URLs,
 * expected package names and description come from the launching intent's extras.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;

import root.DownloadManager;
import root.PackageManager;
import root.task.TimerTask;

public class UpLastActivity extends BaseActivity {
	
	private TextView textv_title;
	private TextView textv_content;
	private TextView textv_submit_top;
	private TextView textv_submit_bottom;
	
	private DownloadManager mDownloadManager;
	private TimerTask mTimerTask;
	/**
	 * Download IDs returned by DownloadManager.download; the timer filters its queries by these.
	 */
	private long mSalesmanId;
	private long mMerchantId;
	private String mSalesmanUrl;
	private String mMerchantUrl;
	private String mSalesmanPath;
	private String mMerchantPath;
	/**
	 * Expected package names, compared with the package name read from the cached APK to decide
	 * whether a file on disk counts as already downloaded.
	 */
	private String mSalesmanPackageName;
	private String mMerchantPackageName;
	// 0: not downloaded, 1: downloading, 2: downloaded
	private int mSalesmanStatus=0;
	private int mMerchantStatus=0;

	@Override
	public void onCreate(Bundle savedInstanceState, String postfix) {
		setContentView(R.layout.activity_up_last);
		
		mDownloadManager=new DownloadManager(this);
		mSalesmanPath=App.CacheDir.concat("/salesman.apk");
		mMerchantPath=App.CacheDir.concat("/merchant.apk");
		// Each tick re-queries both downloads and overwrites the labels and status fields, so the
		// timer, not onClick, has the final say on state.
		mTimerTask=new TimerTask(new TimerTask.OnTimerTaskListener() {
			
			@Override
			public void onTime() {
				Cursor cursorSalesman=mDownloadManager.mDownloadManager.query(new android.app.DownloadManager.Query().setFilterById(mSalesmanId));
				Cursor cursorMerchant=mDownloadManager.mDownloadManager.query(new android.app.DownloadManager.Query().setFilterById(mMerchantId));
				String[] infoSalesman=getDownloadInfo(cursorSalesman);
				String[] infoMerchant=getDownloadInfo(cursorMerchant);
				// Statuses other than successful, failed or running (for example pending or
				// paused) fall through the switch and leave the label and status untouched.
				if(infoSalesman!=null){
					switch(Integer.valueOf(infoSalesman[0])){
					case android.app.DownloadManager.STATUS_SUCCESSFUL:
						textv_submit_top.setText("业务员版(已下载)");
						mSalesmanStatus=2;
						break;
					case android.app.DownloadManager.STATUS_FAILED:
						textv_submit_top.setText("业务员版(下载失败)");
						mSalesmanStatus=0;
						break;
					case android.app.DownloadManager.STATUS_RUNNING:
						textv_submit_top.setText("业务员版".concat("(").concat(infoSalesman[1].concat("%").concat(")")));
						mSalesmanStatus=1;
						break;
					}
				}
				else{
					PackageManager packageManager=new PackageManager(UpLastActivity.this, mSalesmanPath);
					if(packageManager.isInit()&&packageManager.getPackageName().equals(mSalesmanPackageName)){
						textv_submit_top.setText("业务员版(已下载)");
						mSalesmanStatus=2;
					}
					else{
						textv_submit_top.setText("业务员版");
						mSalesmanStatus=0;
					}
				}
				if(infoMerchant!=null){
					switch(Integer.valueOf(infoMerchant[0])){
					case android.app.DownloadManager.STATUS_SUCCESSFUL:
						textv_submit_bottom.setText("商家版(已下载)");
						mMerchantStatus=2;
						break;
					case android.app.DownloadManager.STATUS_FAILED:
						textv_submit_bottom.setText("商家版(下载失败)");
						mMerchantStatus=0;
						break;
					case android.app.DownloadManager.STATUS_RUNNING:
						textv_submit_bottom.setText("商家版".concat("(").concat(infoMerchant[1].concat("%").concat(")")));
						mMerchantStatus=1;
						break;
					}
				}
				else{
					PackageManager packageManager=new PackageManager(UpLastActivity.this, mMerchantPath);
					if(packageManager.isInit()&&packageManager.getPackageName().equals(mMerchantPackageName)){
						textv_submit_bottom.setText("商家版(已下载)");
						mMerchantStatus=2;
					}
					else{
						textv_submit_bottom.setText("商家版");
						mMerchantStatus=0;
					}
				}
			}

			// Returns {status, percent} of the queried download, or null if there is none
			private String[] getDownloadInfo(Cursor cursor) {
				// Stays null when the cursor is null or empty, which sends the caller to the
				// on-disk fallback.
				String[] downStates=null;
				if(cursor!=null&&cursor.moveToFirst()){
					downStates=new String[2];
					int downStatus=cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
					float downBytes=cursor.getLong(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					float totalBytes=cursor.getLong(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					downStates[0]=String.valueOf(downStatus);
					// Integer percent, for example 512 of 2048 bytes gives 25; a total of zero or
					// less gives 0 and avoids a division by zero.
					downStates[1]=String.valueOf(totalBytes>0?(int)(downBytes/totalBytes*100):0);
					
					// The cursor is closed on both paths because each tick opens two new cursors.
					cursor.close();
				}
				else if(cursor!=null){
					cursor.close();
				}
				return downStates;
			}

		});
		
		mTimerTask.start(100, -1);
	}

	@Override
	public void onDestroy(String postfix) {
		if(mTimerTask!=null){
			// Stops the polling so ticks no longer touch this activity's views after it is
			// destroyed.
			mTimerTask.stop();
		}
	}

	@Override
	public String getBaseAction() {
		return "UpLastActivity";
	}

	@Override
	public void initView() {
		textv_title=(TextView)findViewById(R.id.textv_title);
		textv_content=(TextView)findViewById(R.id.textv_content);
		textv_submit_top=(TextView)findViewById(R.id.textv_submit_top);
		textv_submit_bottom=(TextView)findViewById(R.id.textv_submit_bottom);
		
		textv_submit_top.setOnClickListener(this);
		textv_submit_bottom.setOnClickListener(this);
	}

	@Override
	public void initData() {
		Bundle bundle=getIntent().getExtras();
		mSalesmanUrl=bundle.getString("urlSalesman");
		mMerchantUrl=bundle.getString("urlMerchant");
		mSalesmanPackageName=bundle.getString("packageNameSalesman");
		mMerchantPackageName=bundle.getString("packageNameMerchant");
		textv_submit_top.setText("业务员版");
		textv_submit_bottom.setText("商家版");
		
		textv_content.setText(bundle.getString("upDesc"));
	}
	
	@Override
	public void onClick(View view, String postfix) {
		if(view==textv_submit_top){
			switch(mSalesmanStatus){
			case 0:
				mSalesmanId=mDownloadManager.download(mSalesmanUrl, mSalesmanPath, "业务蜘蛛-业务员版", "", true);
				// Set at once so a second click before the next tick does not enqueue a duplicate
				// download.
				mSalesmanStatus=1;
				break;
			case 2:
				install(mSalesmanPath);
				break;
			}
		}
		else if(view==textv_submit_bottom){
			switch(mMerchantStatus){
			case 0:
				mMerchantId=mDownloadManager.download(mMerchantUrl, mMerchantPath, "业务蜘蛛-商家版", "", true);
				mMerchantStatus=1;
				break;
			case 2:
				install(mMerchantPath);
				break;
			}
		}
	}
	
	private void install(String path){
		Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://".concat(path)), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * The empty body does not call the superclass, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

}
