/*
 * Runs one HTTP request at a time on a background Task and reports the result to a listener on the
 * main thread. The three request kinds are stream, string and file download. Each first stops any
 * running request, then submits work that returns a status array: 200 with the result, 404 when
 * the call produced nothing, or 0 when no network is active. The main-thread callback maps that
 * array to onSucceed or onError, unless stop was called in the meantime.
 */
package root.task;

import android.content.Context;

import java.io.InputStream;
import java.util.Map;

import root.Http;
import root.Network;

public final class HttpTask {

	/**
	 * mStop is shared by all three request kinds. Together with Task.stop, it keeps results of
	 * stopped requests from reaching the listener.
	 */
	private OnHttpTaskListener mOnHttpTaskListener;private Context mContext;private Task mStreamTask;private Task mStringTask;private Task mDownloadTask;private boolean mStop = false;
	
	public HttpTask(Context context, OnHttpTaskListener listener) {
		mContext = context;
		mOnHttpTaskListener = listener;
	}
	
	public void toStream(final String url, final String parameter, final String method) {
		// Defaults are no extra headers and readTime 0; Http decides what 0 means.
		toStream(url, parameter, null, method, 0);
	}

	public void toStream(final String url, final String parameter, final Map<String, String> headers, final String method, final int readTime) {
		if(mOnHttpTaskListener != null){
			// Stopping before resetting mStop means a new call replaces any request in flight, of
			// any kind.
			stop();
			mStop = false;
			mStreamTask = new Task(new Task.OnTaskListener() {
				
				@Override
				public void onTask(Object obj) {
					if(!mStop){
						Object[] object = (Object[]) obj;
						int code = (Integer) object[0];
						// These are local status codes, not the server's. 404 stands for any
						// failed call and 0 for no active network; no other value is produced.
						switch (code) {
						case 200:
							mOnHttpTaskListener.onSucceed(object[1]);
							break;
						case 404:
							mOnHttpTaskListener.onError(code);
							break;
						case 0:
							mOnHttpTaskListener.onError(code);
							break;	
						default:
							break;
						}
					}
				}
				
				@Override
				public Object onBackgound(Object obj) {
					Object[] object;
					// This runs on a pool thread, so the network check and the blocking request
					// stay off the main thread.
					if(Network.isActiveNetwork(mContext)) {
						InputStream inputStream = Http.toStream(url, parameter, headers, method, readTime);
						if(inputStream != null){
							object = new Object[] { 200, inputStream };
						}else {
							object = new Object[] { 404 };
						}
					}else {
						object = new Object[] { 0 };
					}
					return object;
				}
			});
			mStreamTask.start();
		}
	}

	public void toString(final String url, final String parameter, final String method, final String charset) {
		toString(url, parameter, null, method, charset, 0);
	}
	
	public void toString(final String url, final String parameter, final Map<String, String> headers, final String method, final String charset, final int readTime) {
		if(mOnHttpTaskListener != null){
			stop();
			mStop = false;
			mStringTask = new Task(new Task.OnTaskListener() {
				
				@Override
				public void onTask(Object obj) {
					if(!mStop){
						Object[] object = (Object[]) obj;
						int code = (Integer) object[0];
						switch (code) {
						case 200:
							mOnHttpTaskListener.onSucceed(object[1]);
							break;
						case 404:
							mOnHttpTaskListener.onError(code);
							break;
						case 0:
							mOnHttpTaskListener.onError(code);
							break;
						default:
							break;
						}
					}
				}
				
				@Override
				public Object onBackgound(Object obj) {
					Object[] object;
					if(Network.isActiveNetwork(mContext)) {
						String junk = Http.toString(url, parameter, headers, method, charset, readTime);
						if(junk != null){
							object = new Object[] { 200, junk };
						}else {
							object = new Object[] { 404 };
						}
					}else {
						object = new Object[] { 0 };
					}
					return object;
				}
			});
			mStringTask.start();
		}
	}
	
	public void download(final String url, final String parameter, final String path) {
		// The method is passed as null, leaving that choice to Http.download.
		download(url, parameter, null, null, path, 0);
	}
	
	public void download(final String url, final String parameter, final Map<String, String> headers, final String method, final String path, final int readTime){
		if(mOnHttpTaskListener != null){
			stop();
			mStop = false;
			mDownloadTask = new Task(new Task.OnTaskListener() {
				
				@Override
				public void onTask(Object obj) {
					if(!mStop){
						Object[] object = (Object[]) obj;
						int code = (Integer) object[0];
						switch (code) {
						case 200:
							mOnHttpTaskListener.onSucceed(object[1]);
							break;
						case 404:
							mOnHttpTaskListener.onError(code);
							break;
						case 0:
							mOnHttpTaskListener.onError(code);
							break;
						default:
							break;
						}
					}
				}
				
				@Override
				public Object onBackgound(Object obj) {
					Object[] object;
					if(Network.isActiveNetwork(mContext)) {
						boolean isDownload = Http.download(url, parameter, headers, method, path, readTime);
						if(isDownload){
							// On success the listener receives the destination path, not the file
							// data.
							object = new Object[] { 200, path };
						}else {
							object = new Object[] { 404 };
						}
					}else {
						object = new Object[] { 0 };
					}
					return object;
				}
			});
			mDownloadTask.start();
		}
	}
	
	/**
	 * Setting mStop first makes the callbacks ignore a result already queued, even if cancelling
	 * the Future comes too late.
	 */
	public void stop(){
		mStop = true;
		if(mStreamTask != null) mStreamTask.stop();
		if(mStringTask != null) mStringTask.stop();
		if(mDownloadTask != null) mDownloadTask.stop();
	}

	/**
	 * onSucceed gets an InputStream, a String or the download path, depending on the request.
	 * onError gets 404 or 0.
	 */
	public interface OnHttpTaskListener {

		void onSucceed(Object obj);

		void onError(int code);

	}

}
