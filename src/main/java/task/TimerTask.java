/*
 * Calls onTime on the main thread every interval milliseconds, the first call one interval after
 * construction. It makes the number of calls given by time, or runs indefinitely when time is
 * negative, until stop().
 */
package task;

import android.os.Message;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimerTask {
    private boolean mStop = false;
    private int mTime = 0;
    private Task.MainHandler mHandler;
    private ScheduledExecutorService mScheduled;

    public TimerTask(int interval, int time) {
        //0.接收参数
        mTime = time;
        //1.创建控制器
        mHandler = new Task().new MainHandler() {
            @Override
            public void handleMessage(Message msg) {
                // A positive count is decremented per call, so time 3 gives three onTime calls and
                // the fourth tick stops the timer. Time 0 stops on the first tick, and a negative
                // count never reaches 0.
                if (mTime != 0) {
                    onTime();
                    if (mTime > 0) mTime--;
                } else {
                    stop();
                }
            }
        };
        //2.创建计时器
        mScheduled = Executors.newSingleThreadScheduledExecutor();
        mScheduled.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                mHandler.sendMessage(mHandler.obtainMessage());
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    //获取运行状态
    public final boolean getRunState() {
        return !mStop;
    }

    //停止控制器
    public final void stop() {
        mTime = 0;
        mStop = true;
        if (mScheduled != null) {
            mScheduled.shutdown();
            mScheduled = null;
        }
    }

    //计时器处理
    public void onTime() {
    }
}
