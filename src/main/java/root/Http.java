/*
 * Performs HTTP GET or POST through HttpURLConnection and returns the response as a stream, a
 * decoded string or a file. Every entry point goes through initialization, which opens the
 * connection, applies headers, writes any POST body and captures a session cookie into static
 * state reused by later requests. Downloads write to a ".temp" file, check the byte count against
 * Content-Length, then rename. DownloadTask adds progress and error callbacks and stopping from
 * another thread.
 */
package root;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * Http get / post
 * </p>
 **/

public class Http {
	/**
	 * Holds the text before the first semicolon of the first Set-Cookie received and is sent as
	 * Cookie on every request; once set it is never replaced.
	 */
	private static String mSession = null;

	/**
	 * 初始化Get或Post
	 * 
	 * @param url
	 * @param params
	 * @param property
	 * @param method
	 * @param timeOut
	 * @return
	 */
	private static HashMap<String, Object> initialization(String url, String params, Map<String, String> property, String method, int timeOut) {

		HashMap<String, Object> map = null;

		try {
			HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
			// Connect timeout is fixed at 3000 ms; a timeOut of zero or less means a 15000 ms read
			// timeout.
			httpURLConnection.setConnectTimeout(3000);
			if (timeOut <= 0)
				httpURLConnection.setReadTimeout(15000);
			else
				httpURLConnection.setReadTimeout(timeOut);

			if (mSession != null)
				httpURLConnection.setRequestProperty("Cookie", mSession);

			if (property != null) {
				Iterator<String> iterator = property.keySet().iterator();

				while (iterator.hasNext()) {
					String key = iterator.next();
					httpURLConnection.setRequestProperty(key, property.get(key));
				}
			}

			// Any other method, null included, leaves the connection on its default GET.
			if (method != null && method.equalsIgnoreCase("POST")) {
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setInstanceFollowRedirects(true);

				if (params != null) {
					httpURLConnection.getOutputStream().write(params.getBytes());
					httpURLConnection.getOutputStream().close();
				}

			}

			try {
				// Reading a header makes the request happen. With no Set-Cookie header, split on
				// null throws and is only logged, leaving mSession null for the next call.
				if (mSession == null)
					mSession = httpURLConnection.getHeaderField("Set-Cookie").split(";")[0];
			} catch (Exception e) {
				e.printStackTrace();
			}

			map = new HashMap<String, Object>();
			// Length is -1 when the server sends no Content-Length; any exception above leaves the
			// map null, which callers treat as failure.
			map.put("Length", httpURLConnection.getContentLength());
			map.put("InputStream", httpURLConnection.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * 获取到InputStream 
	 * 
	 * @param url
	 * @param params
	 * @param property
	 * @param method
	 * @param timeOut
	 * @return
	 */
	public static InputStream toStream(String url, String params, Map<String, String> property, String method, int timeOut) {

		InputStream InputStream = null;
		HashMap<String, Object> map = initialization(url, params, property, method, timeOut);
		if (map != null)
			InputStream = (InputStream) map.get("InputStream");

		return InputStream;
	}

	/**
	 * 获取到String
	 * 
	 * @param url
	 * @param params
	 * @param property
	 * @param method
	 * @param timeOut
	 * @return
	 */
	public static String toString(String url, String params, Map<String, String> property, String method, String code, int timeOut) {

		String string = null;
		HashMap<String, Object> map = initialization(url, params, property, method, timeOut);
		if (map != null)
			string = Stream.toString((InputStream) map.get("InputStream"), code);

		return string;
	}

	/**
	 * 下载
	 * 
	 * @param url
	 * @param params
	 * @param property
	 * @param method
	 * @param destination
	 * @param timeOut
	 * @return
	 */
	public static boolean download(String url, String params, Map<String, String> property, String method, String destination, int timeOut) {

		boolean result = false;
		HashMap<String, Object> map = initialization(url, params, property, method, timeOut);
		if (map != null)
			result = download(destination + ".temp", (InputStream) map.get("InputStream"), new byte[256 * 1024], (int) map.get("Length"));
		else
			return result;

		// After a successful rename this delete finds nothing; after a failure it removes the
		// partial file.
		File file = new File(destination + ".temp");
		if (result) {
			result = file.renameTo(new File(destination));
			file.delete();
		} else {
			file.delete();
		}

		return result;
	}

	/**
	 * 下载
	 * 
	 * @param destination
	 * @param InputStream
	 * @param bytes
	 * @param length
	 * @return
	 */
	private static boolean download(String destination, InputStream InputStream, byte[] bytes, int length) {

		boolean result = false;

		try (FileOutputStream fileOutputStream = new FileOutputStream(destination); InputStream inputStream = InputStream) {
			int readLenght = InputStream.read(bytes);

			while (readLenght != -1) {
				// length counts down from Content-Length: 1000 expected with reads of 600 and 400
				// ends at 0 and succeeds, while a stream ending at 900 leaves 100 and fails. An
				// unknown length of -1 only goes more negative, so it always passes.
				length -= readLenght;
				fileOutputStream.write(bytes, 0, readLenght);
				fileOutputStream.flush();
				readLenght = InputStream.read(bytes);
			}

			if (length > 0) {
				return result;
			}

			fileOutputStream.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}
	
	/**
	 * <p>
	 * 下载Task类
	 * </p>
	 **/
	public class DownloadTask{
		/**
		 * volatile so a stop() call from another thread is seen by the read loop.
		 */
		private volatile boolean mStop = false;
		private OnDownloadListener mOnDownloadListener;
		
		public DownloadTask(OnDownloadListener onDownloadListener){
			super();
			mOnDownloadListener = onDownloadListener;	
		}
		
		/**
		 * 下载
		 * 
		 * @param url
		 * @param params
		 * @param property
		 * @param method
		 * @param destination
		 * @param timeOut
		 * @return
		 */
		public final boolean download(String url, String params, Map<String, String> property, String method, String destination, int timeOut){
			
			boolean result = false;
			HashMap<String, Object> map = Http.initialization(url, params, property, method, timeOut);
			if (map != null) {
				result = download(destination + ".temp", (InputStream) map.get("InputStream"), new byte[256 * 1024], (int) map.get("Length"));

				File file = new File(destination + ".temp");
				if (result) {
					result = file.renameTo(new File(destination));
					file.delete();
				} else {
					file.delete();
				}
			}
			
			if (!result){
				// onError fires for any failure: no connection, a short or stopped transfer, an
				// exception or a failed rename.
				mOnDownloadListener.onError();
			}
			
			return result;
		}

		/**
		 * 下载
		 * 
		 * @param destination
		 * @param InputStream
		 * @param bytes
		 * @param length
		 * @return
		 */
		private boolean download(String destination, InputStream InputStream, byte[] bytes, int length) {

			boolean result = false;

			try (FileOutputStream fileOutputStream = new FileOutputStream(destination); InputStream inputStream = InputStream) {
				int totle = 0;
				int progress = length;
				int readLenght = InputStream.read(bytes);

				while (readLenght != -1) {
					
					// Checked once per chunk; a stop returns false, so the caller deletes the temp
					// file and reports onError.
					if (mStop){
						fileOutputStream.close();
						return result;
					}
					
					totle += readLenght;
					length -= readLenght;
					fileOutputStream.write(bytes, 0, readLenght);
					fileOutputStream.flush();
					readLenght = InputStream.read(bytes);
					
					// Percentage of the expected length after each chunk, e.g. 500 of 2000 bytes
					// gives 25; skipped when the length is unknown.
					if (progress > 0)
						mOnDownloadListener.onProgress((int) ((totle / (float) progress) * 100f));
				}

				if (length > 0) {
					return result;
				}

				fileOutputStream.close();
				result = true;
			} catch (Exception e) {
				
			}

			return result;

		}
		
		/**
		 * 停止
		 */
		public final void stop(){
			mStop = true;
		}
	}
	
	/**
	 * <p>
	 * 下载监听接口
	 * </p>
	 **/
	public interface OnDownloadListener {
		public abstract void onProgress(int progress);
		public abstract void onError();
	}
}
