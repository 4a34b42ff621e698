/*
 * Turns a local-push broadcast into a status-bar notification, unless the running AppActivity
 * reports that push messages are disabled. The notification uses a custom layout that holds the
 * title, the content and a 12-hour time with a morning or afternoon prefix, and tapping it opens
 * AppActivity. A static counter gives each notification its own ID, so new ones do not replace
 * earlier ones.
 */
package com.galtalix.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.qualaro.mxmalliance.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.cocos2dx.lua.AppActivity;

public class LocalPushReceiver extends BroadcastReceiver {

    /**
     * Static, so it counts across receiver instances for the life of the process and starts again
     * at 1 when the process is recreated.
     */
    private static int messageNotificationID = 1;//通知ID，不能重复

    private String time ;  
  
    private Notification messageNotification = null;  
  
    private NotificationManager messageNotificationManager = null;  
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Defaults to true, so the notification is still shown when no AppActivity instance
		// exists.
		boolean bCanPushMessage = true;
		
		AppActivity activity = AppActivity.getInstance();
		if(activity != null){
			bCanPushMessage = activity.getCanPushMessage();
		}
		if(!bCanPushMessage){
			return;
		}
		
		// "hh" is a 12-hour clock, so the AM/PM prefix comes from the calendar.
		SimpleDateFormat df = new SimpleDateFormat("hh:mm");//设置日期格式  
		GregorianCalendar cd = new GregorianCalendar();  
		// At 15:30 the format gives "03:30", and the afternoon prefix is chosen because AM_PM
		// reports PM.
		if(cd.get(GregorianCalendar.AM_PM) == GregorianCalendar.PM) {
			time = "下午 " + df.format(new Date());
		}
		else {	
			time = "上午 " + df.format(new Date());	
		}
		
		messageNotification = new Notification();  
	    messageNotification.icon = R.drawable.icon;
	    
	    messageNotification.tickerText = intent.getStringExtra("title");
        messageNotification.flags = messageNotification.flags | Notification.FLAG_AUTO_CANCEL ;//点击后消息自动消除
        messageNotification.defaults = Notification.DEFAULT_SOUND; // 声音默认
      //自定义消息视图  
        RemoteViews messageView = new RemoteViews(context.getPackageName(),  
        		R.layout.local_push);  
        messageView.setTextViewText(R.id.push_title, intent.getStringExtra("title"));
        messageView.setTextViewText(R.id.push_content, intent.getStringExtra("content"));  
        messageView.setTextViewText(R.id.push_time, time);  
          
        messageNotification.contentView = messageView;  
          
        Intent messageIntent  = null;
        PendingIntent messagePendingIntent = null; 
        
        messageIntent = new Intent(context, AppActivity.class);  
        // Uses request code 0 with no extras, so every notification shares one PendingIntent that
        // opens AppActivity.
        messagePendingIntent = PendingIntent.getActivity(context, 0,messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
        messageNotification.contentIntent = messagePendingIntent;  
          
        //发出消息  
        messageNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
        messageNotificationManager.notify(messageNotificationID, messageNotification);
          
        // Incremented after posting, so the next broadcast posts under a new ID instead of
        // replacing this notification.
        messageNotificationID++;
	}
	
	/**
	 * Checks only the top running task: returns true when its top activity belongs to another
	 * package, and false when it belongs to this app or when no task is returned.
	 */
	public static boolean isApplicationInBackground(final Context context) {
	    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
	    if (!taskList.isEmpty()) {
	    	ComponentName topActivity = taskList.get(0).topActivity;
	    	if (!topActivity.getPackageName().equals(context.getPackageName())) {
	    		return true;
	    	}
	    }
	    return false;
	}

}
