/*
 * Counts from 1 to 100 in equal steps over about time milliseconds, passing each value to
 * onProgress on the main thread, then shuts its scheduler down.
 */
package task;

import android.os.Message;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

//进度计时器
public class TimerProgressTask {
    private int mProgress = 1;
    private Task.MainHandler mHandler;
    private ScheduledExecutorService mScheduled;

    public TimerProgressTask(int time) {
        //1.创建控制器
        mHandler = new Task().new MainHandler() {
            @Override
            public void handleMessage(Message msg) {
                int progress = msg.what;
                if (progress <= 100) {
                    onProgress(progress);
                } else {
                    stop();
                }
            }
        };
        mScheduled = Executors.newSingleThreadScheduledExecutor();
        // The period is time * 0.01 ms, truncated: 3000 gives 30 ms, so 100 ticks span about 3 s,
        // the first firing at once. time must be at least 100, because scheduleAtFixedRate rejects
        // a 0 ms period.
        mScheduled.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                mHandler.sendMessage(mHandler.obtainMessage(mProgress));
                mProgress++;
            }
        }, 0, (long) (time * 0.01), TimeUnit.MILLISECONDS);
    }

    //获取当前进度
    public final int getProgress() {
        return mProgress;
    }

    //停止控制器
    public final void stop() {
        mProgress = 101;
        if (mScheduled != null) {
            mScheduled.shutdown();
            mScheduled = null;
        }
    }

    //进度条处理
    public void onProgress(int progress) {
    }
}
