/*
 * Runs HTTP requests off the main thread for three kinds of result: an input stream, a decoded
 * string, or a file written to a path. Results come back on the main thread through onSucceed and
 * onError, which subclasses override. Each public call packs its arguments into a map under fixed
 * keys and starts one of three Task instances. That task's onBackgound unpacks the map, consults
 * NetworkUtil.isActiveNetwork, calls HttpUtil and returns an Object[] whose first element is a
 * status: 0 when the network check is false, 1 when HttpUtil gives no result, and 200 followed by
 * the result. The mStop flag is shared by all three tasks: stop() sets it, and any new request
 * clears it.
 */
package task;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import util.HttpUtil;
import util.NetworkUtil;

//Http任务
public class HttpTask {
    private Context mContext;
    /**
     * Checked by every onTask before any callback, so one flag governs all three tasks.
     */
    private boolean mStop = false;

    public HttpTask(Context context) {
        mContext = context;
    }

    //获取流
    public final void toStream(String url, String parameter, Map<String, String> header, String method, int timeout) {
        // The map is handed to the worker thread, whose onBackgound reads back these same keys.
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("url", url);
        mHashMap.put("parameter", parameter);
        mHashMap.put("headers", header);
        mHashMap.put("method", method);
        mHashMap.put("readTime", timeout);
        // Clearing mStop re-enables callbacks for all three tasks, not only this one.
        mStop = false;
        mStreamTask.start(mHashMap);
    }

    //获取字符
    public final void toString(String url, String parameter, Map<String, String> header, String method, String charset, int timeout) {
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("url", url);
        mHashMap.put("parameter", parameter);
        mHashMap.put("headers", header);
        mHashMap.put("method", method);
        mHashMap.put("charset", charset);
        mHashMap.put("readTime", timeout);
        mStop = false;
        mStringTask.start(mHashMap);
    }

    //下载文件
    public final void download(String url, String parameter, Map<String, String> header, String method, String path, int timeout) {
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("url", url);
        mHashMap.put("parameter", parameter);
        mHashMap.put("headers", header);
        mHashMap.put("method", method);
        // path is passed to HttpUtil.download and is also returned as the success result.
        mHashMap.put("path", path);
        mHashMap.put("readTime", timeout);
        mStop = false;
        mDownloadTask.start(mHashMap);
    }

    //退出任务
    public final void stop() {
        // Each Task.stop marks its task done and cancels its future with interruption, so a result
        // already posted is dropped by that task's handler; mStop also blocks anything that still
        // reaches onTask.
        mStreamTask.stop();
        mStringTask.stop();
        mDownloadTask.stop();
        mStop = true;
    }

    //任务完成
    public void onSucceed(Object obj) {
    }

    //任务失败
    public void onError(int Error) {
    }

    //获取请求流
    private Task mStreamTask = new Task() {
        @Override
        public Object onBackgound(Object obj) {
            // Runs on a Task pool thread; each argument is copied out only when present, so absent
            // ones stay null.
            HashMap<String, Object> mHashMap = (HashMap<String, Object>) obj;
            String url = null;
            if (mHashMap.get("url") != null) url = (String) mHashMap.get("url");
            String parameter = null;
            if (mHashMap.get("parameter") != null) parameter = (String) mHashMap.get("parameter");
            Map<String, String> headers = null;
            if (mHashMap.get("url") != null) headers = (Map<String, String>) mHashMap.get("headers");
            String method = null;
            if (mHashMap.get("method") != null) method = (String) mHashMap.get("method");
            Integer readTime = null;
            if (mHashMap.get("readTime") != null) readTime = (int) mHashMap.get("readTime");
            // When the network check is false, no request is made and status 0 is returned; a null
            // stream becomes status 1. An exception thrown by HttpUtil is caught by Task's
            // runnable, and neither callback fires.
            if (NetworkUtil.isActiveNetwork(mContext)) {
                InputStream mStream = HttpUtil.toStream(url, parameter, headers, method, readTime);
                return mStream != null ? new Object[]{200, mStream} : new Object[]{1};
            } else {
                return new Object[]{0};
            }
        }

        @Override
        public void onTask(Object obj) {
            // Runs on the main thread through Task's handler and drops the result after stop();
            // nothing here closes the stream handed to onSucceed.
            if (mStop) return;
            Object[] mObj = (Object[]) obj;
            int Error = (int) mObj[0];
            // Statuses 0 and 1 go to onError as the error code; 200 passes element 1 to onSucceed.
            if (Error == 0 || Error == 1) {
                onError(Error);
            } else if (Error == 200) {
                onSucceed(mObj[1]);
            }
        }
    };

    //获取请求字符串
    private Task mStringTask = new Task() {
        @Override
        public Object onBackgound(Object obj) {
            HashMap<String, Object> mHashMap = (HashMap<String, Object>) obj;
            String url = null;
            if (mHashMap.get("url") != null) url = (String) mHashMap.get("url");
            String parameter = null;
            if (mHashMap.get("parameter") != null) parameter = (String) mHashMap.get("parameter");
            Map<String, String> headers = null;
            if (mHashMap.get("url") != null) headers = (Map<String, String>) mHashMap.get("headers");
            String method = null;
            if (mHashMap.get("method") != null) method = (String) mHashMap.get("method");
            String charset = null;
            if (mHashMap.get("charset") != null) charset = (String) mHashMap.get("charset");
            Integer readTime = null;
            if (mHashMap.get("readTime") != null) readTime = (int) mHashMap.get("readTime");
            if (NetworkUtil.isActiveNetwork(mContext)) {
                String mResponse = HttpUtil.toString(url, parameter, headers, method, charset, readTime);
                // A null response becomes status 1; otherwise status 200 carries the string.
                return mResponse != null ? new Object[]{200, mResponse} : new Object[]{1};
            } else {
                return new Object[]{0};
            }
        }

        @Override
        public void onTask(Object obj) {
            if (mStop) return;
            Object[] mObj = (Object[]) obj;
            int Error = (int) mObj[0];
            if (Error == 0 || Error == 1) {
                onError(Error);
            } else if (Error == 200) {
                onSucceed(mObj[1]);
            }
        }
    };

    //下载文件
    private Task mDownloadTask = new Task() {
        @Override
        public Object onBackgound(Object obj) {
            HashMap<String, Object> mHashMap = (HashMap<String, Object>) obj;
            String url = null;
            if (mHashMap.get("url") != null) url = (String) mHashMap.get("url");
            String parameter = null;
            if (mHashMap.get("parameter") != null) parameter = (String) mHashMap.get("parameter");
            Map<String, String> headers = null;
            if (mHashMap.get("url") != null) headers = (Map<String, String>) mHashMap.get("headers");
            String method = null;
            if (mHashMap.get("method") != null) method = (String) mHashMap.get("method");
            String path = null;
            if (mHashMap.get("path") != null) path = (String) mHashMap.get("path");
            Integer readTime = null;
            if (mHashMap.get("readTime") != null) readTime = (int) mHashMap.get("readTime");
            if (NetworkUtil.isActiveNetwork(mContext)) {
                boolean isDownload = HttpUtil.download(url, parameter, headers, method, path, readTime);
                // A false return from HttpUtil.download is reported as status 1; on success the
                // result is the target path, not the file contents.
                return isDownload ? new Object[]{200, path} : new Object[]{1};
            } else {
                return new Object[]{0};
            }
        }

        @Override
        public void onTask(Object obj) {
            if (mStop) return;
            Object[] mObj = (Object[]) obj;
            int Error = (int) mObj[0];
            if (Error == 0 || Error == 1) {
                onError(Error);
            } else if (Error == 200) {
                onSucceed(mObj[1]);
            }
        }
    };
}
