package util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Static HTTP helpers that share one cookie session across every request. The public methods
 * return null or false on failure and never throw.
 */
public class HttpUtil{
	/**
	 * Holds only the first "name=value" pair of the first Set-Cookie header seen. It is static, so
	 * every caller shares it, and once set it is never replaced.
	 */
	private static String mSession=null;//连接会话
	/**
	 * 初始化连接
	 * @param requestPath 请求路径
	 * @param requestParameter 请求参数
	 * @param requestPropertyMap 请求头部参数
	 * @param requestMethod 请求方式(GET或POST)
	 * @param readTime 读取超时时间
	 * @return 连接输入流和长度
	 */
	private static HashMap<String,Object> initialization
		(String requestPath,
		String requestParameter,
		Map<String,String> requestPropertyMap,
		String requestMethod,
		int readTime){
		
		try{
			HttpURLConnection urlConnection=
				(HttpURLConnection)new URL(requestPath).openConnection();
			// The connect timeout is fixed at 3000 ms. The read timeout defaults to 15000 ms, and
			// readTime replaces it only when it is nonzero.
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(15000);//设置读取超时时间
			if(readTime!=0){
				urlConnection.setReadTimeout(readTime);}//若指定读取超时时间,则将时间设置为指定的读取超时时间
			
			//----------设置请求属性----------//
			if(mSession!=null){//设置会话属性
				urlConnection.setRequestProperty("Cookie",mSession);}
			// Caller headers are applied after the session cookie, so a "Cookie" entry in the map
			// overrides it.
			if(requestPropertyMap!=null){//设置其他请求属性
				Set<String> mapSet=requestPropertyMap.keySet();
				Iterator<String> mapSetIterator=mapSet.iterator();
				while(mapSetIterator.hasNext()){
					String requestPropertieswKey=mapSetIterator.next();
					urlConnection.setRequestProperty
						(requestPropertieswKey,
						 requestPropertyMap.get(requestPropertieswKey));
				}
			}
			
			//----------如果是POST请求,则写入请求参数----------//
			if(requestMethod!=null&&requestMethod.equalsIgnoreCase("POST")){
				// Any other method, null included, keeps the default GET and never sends
				// requestParameter.
				urlConnection.setRequestMethod("POST");//设置请求方式
				urlConnection.setDoOutput(true);//允许向服务器端写出数据
				urlConnection.setUseCaches(false);//禁止缓存
				urlConnection.setInstanceFollowRedirects(true);//自动执行页面重定向
				if(requestParameter!=null){
					// The body is encoded with the platform default charset.
					urlConnection.getOutputStream().write(requestParameter.getBytes());//写入POST请求参数
					urlConnection.getOutputStream().close();}
			}
			
			//----------得到会话----------//
			try{
				// Reading a header sends the request. If there is no Set-Cookie header, split on
				// null throws and is swallowed, so the session stays null and is tried again on
				// the next request.
				if(mSession==null){//若未获取会话,则获取会话
					mSession=urlConnection.getHeaderField("Set-Cookie").split(";")[0];}
			}catch(Exception exception){}
			
			//----------返回信息包----------//
			HashMap<String,Object> relationMap=new HashMap<String,Object>();//创建关系映射表
			// HttpURLConnection reports -1 here when the server sends no Content-Length.
			relationMap.put("Length",urlConnection.getContentLength());//设置文件长度
			// The stream is left open for the caller to close. An error status makes
			// getInputStream throw, so the whole call returns null.
			relationMap.put("InputStream",urlConnection.getInputStream());//设置输入流
			return relationMap;
		}catch(Exception exception){
			exception.printStackTrace();
			return null;}
			
	}
	
	/**
	 * 下载连接或上传(并获取反馈)
	 * @param requestPath 请求路径
	 * @param requestParameter 请求参数
	 * @param requestPropertyMap 请求头部参数
	 * @param requestMethod 请求方式(GET或POST)
	 * @param readTime 读取超时时间
	 * @return 连接输入流
	 */
	public static InputStream toStream
		(String requestPath,
		String requestParameter,
		Map<String,String> requestPropertyMap,
		String requestMethod,
		int readTime){
		
		// Null on any connection failure, otherwise an open stream the caller must close.
		InputStream inputStream=null;
		HashMap<String,Object> relationMap=initialization(requestPath,requestParameter,requestPropertyMap,requestMethod,readTime);
		if(relationMap!=null){//地址连接成功
			inputStream=(InputStream)relationMap.get("InputStream");}
		return inputStream;
		
	}
	
	/**
	 * 下载连接或上传(并获取反馈)
	 * @param requestPath 请求路径
	 * @param requestParameter 请求参数
	 * @param requestPropertyMap 请求头部参数
	 * @param requestMethod 请求方式(GET或POST)
	 * @param charset 字符集
	 * @param readTime 读取超时时间
	 * @return 字符串
	 */
	public static String toString
		(String requestPath,
		String requestParameter,
		Map<String,String> requestPropertyMap,
		String requestMethod,
		String charset,
		int readTime){
		
		String backStream=null;
		HashMap<String,Object> relationMap=initialization(requestPath,requestParameter,requestPropertyMap,requestMethod,readTime);
		if(relationMap!=null){//地址连接成功
			// StreamUtil closes the stream and drops line breaks from the text.
			backStream=StreamUtil.toString((InputStream)relationMap.get("InputStream"),charset);}
		return backStream;
		
	}
	
	/**
	 * 下载连接或上传(无反馈)
	 * @param requestPath 请求路径
	 * @param requestParameter 请求参数
	 * @param requestPropertyMap 请求头部参数
	 * @param requestMethod 请求方式(GET或POST)
	 * @param toPath 输出地址
	 * @param readTime 读取超时时间
	 * @return 是否下载成功
	 */
	public static boolean download
		(String requestPath,
		String requestParameter,
		Map<String,String> requestPropertyMap,
		String requestMethod,
		String toPath,
		int readTime){
		
		boolean isDownload=false;
		HashMap<String,Object> relationMap=initialization(requestPath,requestParameter,requestPropertyMap,requestMethod,readTime);
		if(relationMap!=null){//地址连接成功
			// Writes to toPath + ".temp" and renames only on success, so toPath never holds a
			// partial file. The buffer is 1024*256 = 262144 bytes.
			isDownload=download(toPath+".temp",(InputStream)relationMap.get("InputStream"),new byte[1024*256],(int)relationMap.get("Length"));//下载文件
			File file=new File(toPath+".temp");
			if(isDownload){//下载成功
				// After a successful rename no .temp file is left, so this delete only matters
				// when the rename did not happen.
				isDownload=file.renameTo(new File(toPath));
				file.delete();
			}else{//下载失败
				file.delete();}
		}
		return isDownload;
		
	}
	
	/**
	 * 文件下载
	 * @param toPath 输出路径
	 * @param inputStream 输入流
	 * @param bufferByte 缓存数据
	 * @param length 下载长度
	 * @return 是否下载成功
	 */
	private static boolean download
		(String toPath,
		InputStream inputStream,
		byte[] bufferByte,
		int length){
		
		boolean isDownload=false;
		FileOutputStream outputStream=null;
		try{
			outputStream=new FileOutputStream(toPath);
			// Copies chunks until the stream reports end, counting length down from the
			// Content-Length.
			int readInt=inputStream.read(bufferByte);//读出内容
			while(readInt!=-1){//循环输出缓存
				length=length-readInt;//调整进度
				outputStream.write(bufferByte,0,readInt);//将数据写入文件
				outputStream.flush();//刷新缓存流
				readInt=inputStream.read(bufferByte);
			}
			if(length>0){//数据不完整
				return isDownload;}
			outputStream.close();
			isDownload=true;
		}catch(Exception exception){
			// Any I/O error yields false, and the caller then deletes the temp file.
			isDownload=false;
		}finally{
			try{if(outputStream!=null){outputStream.close();}}catch(Exception exception){}
			try{inputStream.close();}catch(Exception exception){}
		}
		return isDownload;
	
	}
	
	
	
	
	
	
	
	
	/**
	 * 下载任务类
	 */
	public class DownloadTask{
		/**
		 * Set only by stop() and never cleared, so after a stop this instance aborts every later
		 * download as well.
		 */
		private volatile boolean mStop=false;//是否停止
		
		/**
		 * 下载文件
		 * @param requestPath 请求路径
		 * @param requestParameter 请求参数
		 * @param requestPropertyMap 请求头部参数
		 * @param requestMethod 请求方式(GET或POST)
		 * @param toPath 输出地址
		 * @param readTime 读取超时时间
		 * @return 是否下载成功
		 */
		public final boolean download
			(String requestPath,
			String requestParameter,
			Map<String,String> requestPropertyMap,
			String requestMethod,
			String toPath,
			int readTime){
			
			boolean isDownload=false;
			HashMap<String,Object> relationMap=initialization(requestPath,requestParameter,requestPropertyMap,requestMethod,readTime);
			if(relationMap!=null){//地址连接成功
				isDownload=download(toPath+".temp",(InputStream)relationMap.get("InputStream"),new byte[1024*256],(int)relationMap.get("Length"));//下载文件
				File file=new File(toPath+".temp");
				if(isDownload){//下载成功
					isDownload=file.renameTo(new File(toPath));
					file.delete();
				}else{//下载失败
					file.delete();}
			}
			// Fires for a connection failure, an I/O error, or a stop().
			if(!isDownload){//下载异常,回调回调函数
				onError();
			}
			return isDownload;
			
		}
		
		/**
		 * 文件下载
		 * @param toPath 输出路径
		 * @param inputStream 输入流
		 * @param bufferByte 缓存数据
		 * @param length 下载长度
		 * @return 是否下载成功
		 */
		private boolean download
			(String toPath,
			InputStream inputStream,
			byte[] bufferByte,
			int length){
			
			boolean isDownload=false;
			FileOutputStream outputStream=null;
			try{
				outputStream=new FileOutputStream(toPath);
				int readInt=inputStream.read(bufferByte);//读出内容
				// Progress is outByte/total*100. For example, 65536 of 262144 bytes reports 25.
				// With no Content-Length, total is -1 and no progress is reported.
				int total=length;//记录总量
				int outByte=0;//已经输出的数据量
				while(readInt!=-1){//循环输出缓存
					// Checked before each chunk is written. The partial temp file is closed here
					// and deleted by the caller as a failed download.
					if(mStop){//中断下载
						outputStream.close();
						return isDownload;
					}else{//仍然需要下载
						length=length-readInt;//调整进度
						outByte=outByte+readInt;//记录当前进度
						outputStream.write(bufferByte,0,readInt);//将数据写入文件
						outputStream.flush();//刷新缓存流
						readInt=inputStream.read(bufferByte);
						// Called on the downloading thread after every chunk.
						if(total>0){onProgress((int)(((float)outByte/total)*100));}//回调进度
					}
				}
				if(length>0){//数据不完整
					return isDownload;}
				outputStream.close();
				isDownload=true;
			}catch(Exception exception){
				isDownload=false;
			}finally{
				try{if(outputStream!=null){outputStream.close();}}catch(Exception exception){}
				try{inputStream.close();}catch(Exception exception){}
			}
			return isDownload;
		
		}
		
		/**
		 * 下载进度
		 * @param progress 当前下载的进度(0-100)
		 */
		public void onProgress
			(int progress){
	
		}
		
		/**
		 * 下载异常
		 */
		public void onError(){

		}
		
		/**
		 * 终止下载
		 */
		public final void stop(){
			// Takes effect at the next chunk, not immediately.
			mStop=true;
		}
	
	}
	
	
}
