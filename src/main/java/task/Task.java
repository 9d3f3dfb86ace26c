/*
 * Runs onBackgound on a static two-thread pool shared by every Task and passes its return value to
 * onTask on the main thread. stop marks the task done and cancels its future with interruption.
 * The handler calls onTask only if the task was not done, so a stopped task's result is dropped.
 */
package task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

//线程任务
public class Task {
    //任务状态
    private boolean mDone = true;
    private MainHandler mHandler;
    private Future<Object> mFuture;
    //静态线程池，多线程模式
    private static ExecutorService ExecutorService = null;

    public Task() {
        //1.任务线程
        if (ExecutorService == null) ExecutorService = Executors.newFixedThreadPool(2);
    }

    //开始任务
    public final void start() {
        start(null);
    }

    //开始任务
    public final void start(Object obj) {
        mHandler = new MainHandler() {
            @Override
            public void handleMessage(Message msg) {
                // stop() runs first, so onTask sees the task done with its future cleared;
                // exceptions from onTask are printed, not rethrown.
                if (!mDone) {
                    stop();
                    try {
                        onTask(msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    stop();
                }
            }
        };
        mFuture = (Future<Object>) ExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                mDone = false;
                try {
                    // If onBackgound throws, nothing is posted and onTask never runs.
                    mHandler.sendMessage(mHandler.obtainMessage(-1, onBackgound(obj)));
                } catch (Exception e) {
                    e.printStackTrace();
                    stop();
                }
            }
        });
    }

    //结束任务
    public final void stop() {
        if (!mDone) mDone = true;
        if (mFuture != null) {
            mFuture.cancel(true);
            mFuture = null;
        }
    }

    //后台任务
    public Object onBackgound(Object obj) {
        return null;
    }

    //UI任务
    public void onTask(Object obj) {
    }

    //主线程
    public class MainHandler extends Handler {
        /**
         * Bound to the main looper, so handleMessage runs on the UI thread whatever thread creates
         * the handler.
         */
        public MainHandler() {
            super(Looper.getMainLooper());
        }
    }
}
