/*
 * Runs a background job and hands its result to the main thread with the same start/stop life
 * cycle as Task. It uses one static thread shared by all StreamTask instances, so their jobs run
 * one at a time in submission order. Subclasses override onBackgound for the worker side and
 * onTask for the main-thread side.
 */
package task;

import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

//流任务
public class StreamTask {
    //任务状态
    private boolean mDone = true;
    private Task.MainHandler mHandler;
    private Future<Object> mFuture;
    //静态线程池，单线程模式
    private static ExecutorService ExecutorService = null;

    public StreamTask() {
        //1.任务线程
        if (ExecutorService == null) ExecutorService = Executors.newSingleThreadExecutor();
    }

    //开始任务
    public final void start() {
        start(null);
    }

    //开始任务
    public final void start(Object obj) {
        // MainHandler is an inner class of Task, so a Task is built only to create a handler on
        // the main looper; that also creates Task's shared pool if needed.
        mHandler = new Task().new MainHandler() {
            @Override
            public void handleMessage(Message msg) {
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
}
