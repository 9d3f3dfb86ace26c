/*
 * Runs a listener's onBackgound on a background executor and hands its return value to onTask on
 * the main thread through a Handler. Two static executors are created lazily and shared by all
 * tasks. By default a task uses a fixed pool of two threads; after singleMode it uses one thread,
 * which runs such tasks in submission order.
 */
package root.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class Task {

	private Future<?> mFuture;private MainHandler mHandler;private OnTaskListener mOnTaskListener;
	private static ExecutorService ExecutorService;
	private static ExecutorService SingleExecutorService;
	private ExecutorService mExecutorService;
    
	public Task(OnTaskListener listener) {
		mOnTaskListener = listener;
		if(ExecutorService == null) ExecutorService = Executors.newFixedThreadPool(2);
		if(SingleExecutorService == null) SingleExecutorService = Executors.newSingleThreadExecutor();
		mExecutorService = ExecutorService;
	}
	
	public void singleMode(){
		mExecutorService = SingleExecutorService;
	}
	
	public void start() {
		start(null);
	}

	public void start(final Object obj) {
		if(mOnTaskListener != null) {
			// Each start gets a fresh handler, so stopping silences only the most recent run's
			// delivery.
			mHandler = new MainHandler();
			mHandler.mOnTaskListener = mOnTaskListener;
			mHandler.isDone = false;
			mFuture = mExecutorService.submit(new Runnable() {
				
				@Override
				public void run() {
					mHandler.sendMessage(mHandler.obtainMessage(-1, mOnTaskListener.onBackgound(obj)));
				}
			});
		}
	}

	public void stop(){
		// isDone drops a result already posted to the main thread. cancel(true) can only interrupt
		// the worker, not recall a sent message.
		if(mHandler != null) mHandler.isDone = true;
		if(mFuture != null) mFuture.cancel(true);
	}

	private static class MainHandler extends Handler {

		OnTaskListener mOnTaskListener;boolean isDone;

		public MainHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if(!isDone) mOnTaskListener.onTask(msg.obj);
		}

	}

	public interface OnTaskListener {

		Object onBackgound(Object obj);

		void onTask(Object obj);
	}

}
