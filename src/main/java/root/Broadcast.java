/*
 * Wraps an Android broadcast receiver for one or more actions. A listener set through either
 * setReceiverListener is registered at once, and every send variant uses only the first action.
 * The keyed send path keeps the payload out of the Intent: it stores the object in a static list
 * shared by all instances and broadcasts only a key and an id. The keyed receiver then looks the
 * payload up by id until a timer removes it. close unregisters the receiver.
 */
package root;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import root.task.TimerTask;

/**
 * <p>
 * 广播
 * </p>
 **/

public final class Broadcast {
	private ReceiverListener mReceiverListener;
	private BroadcastReceiver mBroadcastReceiver;
	private Context mContext;
	private String[] mAction;
	
	/**
	 * Static, so a payload sent through one instance is found by receivers of another in the same
	 * process; entries are maps with "id" and "data".
	 */
	private static ArrayList<HashMap<String, Object>> ObjectList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Id counter: runs 1, 2, ... 10000, then 0, then starts over.
	 */
	private static int Time = 0;
	
	/**
	 * 广播
	 * 
	 * @param context
	 * @param action
	 */
	public Broadcast(Context context, String action) {
		mContext = context;
		mAction = new String[] { action };
	}
	
	/**
	 * 广播
	 * 
	 * @param context
	 * @param action
	 */
	public Broadcast(Context context, String[] action) {
		mContext = context;
		mAction = action;
	}
	
	/**
	 * 设置广播接收器
	 * 
	 * @param receiver
	 */
	public void setReceiverListener(final ReceiverListener receiver){
		mReceiverListener = receiver;
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// An Intent without the message extra reaches the listener with null.
				if (intent.hasExtra("message"))
					mReceiverListener.onReceiver(intent, intent.getSerializableExtra("message"));
				else
					mReceiverListener.onReceiver(intent, null);
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		for (String action : mAction){
			intentFilter.addAction(action);
		}
		
		register(intentFilter);
	}
	
	/**
	 * 设置广播接收器(发送大数据请使用send(String key, Object message))
	 * 
	 * @param key
	 * @param receiver
	 */
	public void setReceiverListener(final String key, final ReceiverListener receiver){
		mReceiverListener = receiver;
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// Broadcasts with a different key, or none, are ignored. Every list entry with a
				// matching id is delivered, and nothing is delivered once the timer has removed
				// it.
				if (intent.hasExtra("key") && intent.getExtras().getString("key").equals(key)){
					
					String id = intent.getExtras().getString("id");
					int size = ObjectList.size();
					
					for (int i = 0; i < size; i++) {
						if (id.equals(ObjectList.get(i).get("id"))){
							mReceiverListener.onReceiver(intent, ObjectList.get(i).get("data"));
						}
					}
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		for (String action : mAction){
			intentFilter.addAction(action);
		}
		
		register(intentFilter);
	}

	/**
	 * 注册接收器：只收本应用发出的广播（API 33 起不导出，更早的系统由签名权限限定发送方）
	 * 
	 * @param intentFilter
	 */
	private void register(IntentFilter intentFilter) {
		if (Build.VERSION.SDK_INT >= 33)
			mContext.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			mContext.registerReceiver(mBroadcastReceiver, intentFilter, mContext.getPackageName() + ".permission.BROADCAST", null);
	}

	/**
	 * 发送
	 */
	public void send() {
		mContext.sendBroadcast(new Intent().setAction(mAction[0]));
	}
	
	/**
	 * 发送
	 * @param message 消息
	 */
	public void send(Object message) {
		Bundle bundle = new Bundle();
		// The cast requires message to be Serializable or null; any other object throws
		// ClassCastException here.
		bundle.putSerializable("message", (Serializable) message);
		mContext.sendBroadcast(new Intent().putExtras(bundle).setAction(mAction[0]));
	}
	
	/**
	 * 发送
	 * @param key 密钥，与setReceiverListener(final String key, final ReceiverListener receiver)中的key对应
	 * @param message 消息（5秒内数据不会清空）
	 */
	public void send(final String key, Object message) {
		
		Time = (Time < 10000) ? (Time + 1) : 0;
		
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", String.valueOf(Time));
		// A null message is stored as an empty string, so the keyed receiver never gets null.
		map.put("data", (message != null) ? message : "");
		
		ObjectList.add(map);
		
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		bundle.putString("id", (String)map.get("id"));
		mContext.sendBroadcast(new Intent().putExtras(bundle).setAction(mAction[0]));
		
		new TimerTask(new TimerTask.OnTimerTaskListener() {
			
			@Override
			public void onTime() {
				// The timer callback removes this exact map, ending its availability to receivers.
				ObjectList.remove(map);				
			}
		}).start(5000, 1);
	}

	/**
	 * 关闭
	 */
	public void close() {
		if (mBroadcastReceiver != null)
			mContext.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * <p>
	 * 广播监听接口，需要在Activity注销时，对广播进行关闭操作。<br>
	 * 调用close()，BroadcastReceiver。
	 * </p>
	 **/
	public interface ReceiverListener {
		public abstract void onReceiver(Intent intent, Object extra);
	}
}
