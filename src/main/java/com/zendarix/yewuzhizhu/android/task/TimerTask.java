/*
 * Runs a listener on the main thread a set number of times, with a fixed delay between runs. A
 * single-thread scheduled executor fires every delay milliseconds and posts a message to a handler
 * on the main looper. That handler counts down the remaining calls and shuts the executor down
 * once they are used up. setOnTime must be called before start, and each start first stops any
 * earlier run.
 */
package com.zendarix.yewuzhizhu.android.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimerTask
{
    private OnTimeListener mOnTimeListener = null;
    private MainHandler mHandler;

    private ScheduledExecutorService mScheduledExecutorService;

    public interface OnTimeListener
    {
        void onTime(Object object);
    }

    public static TimerTask create()
    {
        return new TimerTask();
    }
    public boolean ifDone()
    {
        // True before any start, after stop, or once the count has reached zero; a negative count
        // never reaches zero.
        return  mHandler == null || mHandler.mTime == 0;
    }

    /*
     * time: 循环次数，负数表示无限循环
     */

    public void start(final int delay)
    {
        start(delay, 1, null);
    }
    public void start(final int delay, final int time)
    {
        start(delay, time, null);
    }
    public void start(final int delay, final Object object)
    {
        start(delay, 1, object);
    }
    /**
     * Without a listener this does nothing. delay is both the initial delay and the gap between
     * runs, so it must be positive for scheduleWithFixedDelay.
     */
    public void start(final int delay, final int time, final Object object)
    {
        if(mOnTimeListener != null)
        {
            stop();
            mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

            mHandler = new MainHandler();
            mHandler.mScheduledExecutorService = mScheduledExecutorService;
            mHandler.mOnTimeListener = mOnTimeListener;
            mHandler.mTime = time;
            // The runnable keeps this local handler. After stop or a new start, an old runnable
            // still posts only to its own handler, whose count stop has set to zero.
            final MainHandler handler = mHandler;

            mScheduledExecutorService.scheduleWithFixedDelay(new Runnable()
            {
                @Override
                public void run()
                {
                    handler.sendMessage(handler.obtainMessage(0, object));
                }
            }, delay, delay, TimeUnit.MILLISECONDS);
        }
    }

    public void stop()
    {
        if(mHandler != null)
        {
            // Zeroing the count makes any message already queued shut the executor down instead of
            // calling the listener.
            mHandler.mTime = 0;
            mHandler = null;
        }

        if(mScheduledExecutorService != null)
        {
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
        }
    }

    public TimerTask setOnTime(OnTimeListener listener)
    {
        mOnTimeListener = listener;

        return this;
    }

    private static class MainHandler extends Handler
    {
        OnTimeListener mOnTimeListener;
        ScheduledExecutorService mScheduledExecutorService;
        int mTime = 0;

        public MainHandler()
        {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            if(mTime != 0)
            {
                // Only positive counts go down, so a negative time repeats forever. Example: time
                // 2 gives two listener calls, and the third message shuts the executor down.
                mTime = mTime > 0 ? mTime - 1 : mTime;

                mOnTimeListener.onTime(msg.obj);
            }
            else
            {
                mScheduledExecutorService.shutdown();
            }
        }
    }
}
