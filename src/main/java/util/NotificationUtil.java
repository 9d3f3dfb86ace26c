/*
 * Posts and removes status-bar notifications through one NotificationManager cached in a static
 * field; show fetches it from the Context it is given, and hide does nothing until show has run
 * once.
 */
package util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationUtil{
	private static NotificationManager mNotificationManager=null;
	/** 显示通知栏图标 */
	public static final void show
		(Context context,
		int id,
		int priority,
		int smallIcon,
		String contentTitle,
		String contentText,
		PendingIntent pendingIntent,
		boolean autoCancel){
		
		// Looked up only on the first call; later calls reuse it whatever Context they pass.
		if(mNotificationManager==null){
			mNotificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);}
		Notification.Builder builder=new Notification.Builder(context);
		builder.setSmallIcon(smallIcon);
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setContentIntent(pendingIntent);
		builder.setPriority(priority);
		builder.setAutoCancel(autoCancel);
		mNotificationManager.notify(id,builder.build());
		
	}
	/** 隐藏通知栏图标 */
	public static final void hide
		(int id){

		if(mNotificationManager!=null){
			mNotificationManager.cancel(id);}

	}

}
