/*
 * Prepares app-wide state when the process starts and offers static helpers that the rest of the
 * app calls. onCreate stores the application context and helpers, fills the directory paths and
 * creates those directories, reads the version name and copies the bundled district database once.
 * It then configures OSS, hooks the chat location picker, connects chat if a user is stored, and
 * registers push. parameterInfo merges the caller's fields with the stored user, location and
 * version into a form-encoded body. Every static field here is filled in onCreate, so nothing may
 * read them before it runs.
 */
package com.zendarix.yewuzhizhu.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGPushManager;
import com.zendarix.yewuzhizhu.android.config.LocationInfo;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.LocationActivity;
import com.zendarix.yewuzhizhu.android.util.OSS;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

import util.DensityUtil;
import util.MD5;
import util.NetworkUtil;

/**
 * Application：全局上下文、目录、请求参数与第三方服务的初始化
 */
public class App extends Application
{
	/**
	 * 接口根地址，API.java 在类加载时读取一次：由设置项 app.server（系统属性）给出，默认本机，须以 "/" 结尾
	 */
	public static final String API_2 = System.getProperty("app.server", "http://127.0.0.1:8090/");
	/** 文件服务地址（OSS），与接口同一服务器 */
	public static final String Host = API_2;
	/** OSS 存储空间 */
	public static final String BucketName = "yewuzhizhu";
	/** OSS 访问密钥：不内置任何密钥 */
	public static final String AccessKey = "", ScrectKey = "";
	/** 微信开放平台 AppID（未配置） */
	public static final String APPID = "";
	/** 全局广播的 key */
	public static final String BroadcastKey = "com.zendarix.yewuzhizhu.android.BroadcastKey";
	/** 加载动画帧 */
	public static final int[] LoadingImgId = { R.drawable.loading_01, R.drawable.loading_02, R.drawable.loading_03, R.drawable.loading_04 };
	/** 顶部加载动画帧 */
	public static final int[] LoadingImgTopId = { R.drawable.loading_top_1, R.drawable.loading_top_2, R.drawable.loading_top_3, R.drawable.loading_top_4 };

	/**
	 * Null until onCreate runs; getContext and regXG hand it out or use it as is.
	 */
	private static Context mContext;
	public static DensityUtil DensityUtil;
	public static NetworkUtil NetworkUtil;
	/** 文件目录（其下 data/ 存放配置与数据库）、缓存目录、上传图片缓存目录 */
	public static String FilesDir, CacheDir, CacheUPDir;
	/** 软件版本 */
	public static String Version = "";
	/** 聊天中发送位置的回调，由 LocationActivity 回传 */
	public static RongIM.LocationProvider.LocationCallback mRongIMLocationCallback;

	@Override
	public void onCreate()
	{
		super.onCreate();
		mContext = getApplicationContext();
		DensityUtil = new DensityUtil(mContext);
		NetworkUtil = new NetworkUtil(mContext);
		FilesDir = getFilesDir().getAbsolutePath();
		// CacheDir is the "img" subfolder of the cache directory, not the cache directory itself;
		// uploads use the sibling "up" folder.
		CacheDir = getCacheDir().getAbsolutePath() + "/img";
		CacheUPDir = getCacheDir().getAbsolutePath() + "/up";
		// The data folder must exist before putDistrict writes into it below; mkdirs on an
		// existing folder just returns false.
		new File(FilesDir + "/data").mkdirs();
		new File(FilesDir + "/img").mkdirs();
		new File(CacheDir).mkdirs();
		new File(CacheUPDir).mkdirs();
		new File(getCacheDir().getAbsolutePath() + "/record").mkdirs();
		try
		{
			// If this fails, Version stays "" and every request is sent with an empty version.
			Version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		putDistrict();
		// 文件上传服务（OSS）的全局配置
		new OSS(mContext);

		// 聊天中发送位置：打开地图选点
		RongIM.setLocationProvider(new RongIM.LocationProvider()
		{
			@Override
			public void onStartLocation(Context context, LocationCallback callback)
			{
				// The callback is kept in a static field so that LocationActivity can hand back
				// the chosen place. NEW_TASK lets the start work when the given context is not an
				// Activity.
				mRongIMLocationCallback = callback;
				context.startActivity(new Intent(context, LocationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		// Chat connects at start only when a stored user can be read; regXG below runs in both
		// cases.
		if (UserInfo.read())
		{
			connectIm();
		}
		regXG();
	}

	public static Context getContext()
	{
		return mContext;
	}

	public static void log(String msg)
	{
		Log.d("App", msg);
	}

	/**
	 * 请求参数：调用者的参数加上登录用户的 id、token，当前位置与软件版本，编码为表单
	 */
	public static String parameterInfo(JSONObject json)
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			// Parsing the text into a new object keeps the added user, location and device fields
			// out of the caller's object.
			JSONObject info = new JSONObject(json.toString());
			if (UserInfo.read())
			{
				info.put("user_id", UserInfo.mId);
				info.put("token", UserInfo.mToken);
			}
			// A caller-supplied longitude blocks both coordinates, so passing longitude without
			// latitude sends no latitude at all.
			if (LocationInfo.read() && !info.has("longitude"))
			{
				info.put("longitude", LocationInfo.mLongitude);
				info.put("latitude", LocationInfo.mLatitude);
			}
			// version and device overwrite any keys of the same name that the caller set.
			info.put("version", Version);
			info.put("device", "android");
			Iterator<String> keys = info.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				if (sb.length() > 0)
				{
					sb.append('&');
				}
				// Keys and values are encoded as UTF-8 form text, so "a b&c" is sent as "a+b%26c".
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(info.optString(key), "UTF-8"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// If encoding fails, the pairs built so far are returned, possibly an empty string.
		return sb.toString();
	}

	/**
	 * 分页请求参数：页码为 p
	 */
	public static String parameterInfo(JSONObject json, int page)
	{
		try
		{
			// The page goes into the caller's own object, so "p" stays on it afterwards and
			// overwrites the page on the next call.
			json.put("p", page);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return parameterInfo(json);
	}

	/**
	 * 连接聊天服务器
	 */
	public static void connectIm()
	{
		if (!UserInfo.read())
		{
			return;
		}
		// All three callbacks only log; a failed or rejected connection is not retried here.
		RongIM.connect(UserInfo.mImToken, new RongIMClient.ConnectCallback()
		{
			@Override
			public void onSuccess(String userId)
			{
				log("聊天连接成功：" + userId);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode)
			{
				log("聊天连接失败：" + errorCode);
			}

			@Override
			public void onTokenIncorrect()
			{
				log("聊天 token 无效");
			}
		});
	}

	/**
	 * 注册推送：登录时以用户 id 为账号，未登录时注销账号
	 */
	public static void regXG()
	{
		if (UserInfo.read())
		{
			XGPushManager.registerPush(mContext, UserInfo.mId);
		}
		else
		{
			// Without a stored user, "*" is registered as the account.
			XGPushManager.registerPush(mContext, "*");
		}
	}

	/**
	 * 聊天消息通知免打扰
	 * 
	 * @param quiet
	 *            是否免打扰
	 */
	public static void setNotification(boolean quiet)
	{
		RongIM.getInstance().setNotificationQuiet(quiet);
	}

	/**
	 * 清除目录下的缓存文件
	 */
	public static void cleanCache(String dir)
	{
		// listFiles returns null for a missing path or a plain file, and then nothing is deleted.
		File[] files = new File(dir).listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				if (file.isDirectory())
				{
					// A subfolder is emptied first because File.delete fails on a folder that is
					// not empty. The folder passed in is kept; only its contents go.
					cleanCache(file.getAbsolutePath());
				}
				file.delete();
			}
		}
	}

	/**
	 * 省市区数据库随软件发布（assets/district.db），首次启动时放到 DistrictDB 打开的位置
	 */
	private void putDistrict()
	{
		// The file name is the MD5 of "district.db", and the existence check makes the copy happen
		// only once. A failed copy deletes the partial file, so the next start tries again.
		File file = new File(FilesDir + "/data/" + MD5.get("district.db"));
		if (file.exists())
		{
			return;
		}
		InputStream in = null;
		FileOutputStream out = null;
		try
		{
			in = getAssets().open("district.db");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, length);
			}
			// Closing inside the try means a write error raised at close also goes to the catch,
			// which removes the file. The second close in finally does nothing harmful.
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The stream is closed before the delete so that no open handle remains on the file.
			closeQuietly(out);
			file.delete();
		}
		finally
		{
			closeQuietly(out);
			closeQuietly(in);
		}
	}

	/**
	 * Null is ignored and close errors are only printed, so cleanup never throws.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c == null)
		{
			return;
		}
		try
		{
			c.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
