/*
 * Posts a tick to the main thread at a fixed delay and calls onTime there, optionally for a
 * limited number of ticks. Each start creates a new single-thread scheduler. The handler counts
 * ticks down and shuts that scheduler down when the count reaches zero.
 */
package root.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TimerTask {
	
	private MainHandler mHandler;private OnTimerTaskListener mOnTimerTaskListener;
	private ScheduledExecutorService mScheduled;
   
    public TimerTask(OnTimerTaskListener listener){
    	mOnTimerTaskListener = listener;
    }
    
    public void start(int interval, int time){
        if(mOnTimerTaskListener != null){
        	mHandler = new MainHandler();
        	mScheduled = Executors.newSingleThreadScheduledExecutor();
        	mHandler.mScheduled = mScheduled;
        	mHandler.mOnTimerTaskListener = mOnTimerTaskListener;
        	// time counts ticks. A positive value gives that many calls, a negative value runs
        	// until stop, and 0 shuts down on the first tick without a call.
        	mHandler.mTime = time;
            // Both the first delay and the gap between ticks are interval milliseconds.
            mScheduled.scheduleWithFixedDelay(new Runnable() {
				
				@Override
				public void run() {
					mHandler.sendMessage(mHandler.obtainMessage());
				}
			}, interval, interval, TimeUnit.MILLISECONDS);
        }
    }

    public void stop(){
    	if(mScheduled != null) mScheduled.shutdown();
    }
    
    private static class MainHandler extends Handler{

    	OnTimerTaskListener mOnTimerTaskListener;ScheduledExecutorService mScheduled;int mTime = 0;
        
        public MainHandler(){
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            if(mTime != 0)
            {
                // For example, time 3 gives calls at counts 3, 2 and 1, and the fourth tick finds
                // 0 and shuts down.
                mTime = mTime > 0 ? --mTime : mTime;
                mOnTimerTaskListener.onTime();
            }
            else{
            	mScheduled.shutdown();
            }
        }
        
    }
    
    public interface OnTimerTaskListener {
    	
		void onTime();
    	
	}
    
}
