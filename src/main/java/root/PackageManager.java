/*
 * Reads metadata from an APK archive at a given path without installing it, using the platform
 * package manager. The constructor parses the archive once. The getters then read the label,
 * package name, version and icon from that parsed info.
 */
package root;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class PackageManager {
	
	private PackageInfo mPackageInfo;
	private android.content.pm.PackageManager mPackageManager;private boolean isInit = false;
	
	public PackageManager(Context context, String path){
		mPackageManager = context.getPackageManager();
		mPackageInfo = mPackageManager.getPackageArchiveInfo(path, android.content.pm.PackageManager.GET_ACTIVITIES);
		// A null result means the archive could not be parsed. Every getter dereferences
		// mPackageInfo, so callers need isInit() to be true first.
		if(mPackageInfo != null) isInit = true;
	}public boolean isInit(){return isInit;}
	
	public String getAppName(){
		return mPackageManager.getApplicationLabel(mPackageInfo.applicationInfo).toString();
	}
	
	public String getPackageName(){
		return mPackageInfo.applicationInfo.packageName;
	}
	
	public String getVersionName(){
		return mPackageInfo.versionName;
	}
	
	public int getVersionCode(){
		return mPackageInfo.versionCode;
	}
	
	
	public Drawable getIcon(){
		return mPackageManager.getApplicationIcon(mPackageInfo.applicationInfo);
	}
	
	
}
