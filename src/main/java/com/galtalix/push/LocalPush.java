/*
 * Schedules and cancels local notifications through AlarmManager. Each alarm fires a broadcast to
 * LocalPushReceiver carrying a title and content, and is identified by an integer request code.
 * The key-based methods derive that code from the key's hash, so the same key always addresses the
 * same alarm.
 */
package com.galtalix.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lua.AppActivity;

public class LocalPush {

	static public void registerLocalPush(long triggerAtMillis,int triggleID,String sTitle,String sContent){//注册本地推送消息
		Context contex = AppActivity.getInstance();
        AlarmManager am = (AlarmManager)contex.getSystemService(Context.ALARM_SERVICE);
        
        Intent intent = new Intent(contex,LocalPushReceiver.class);
        intent.setAction("com.galtalix.push.localpush");
        
        intent.putExtra("title", sTitle);
        intent.putExtra("content", sContent);
        // PendingIntent matching ignores extras, so registering again with the same ID replaces
        // the earlier alarm, and FLAG_UPDATE_CURRENT updates its title and content.
        PendingIntent operation = PendingIntent.getBroadcast(contex, triggleID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //设置闹钟的启动时间
        am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);  
        //AlarmManager.RTC_WAKEUP：表示在睡眠时还有功效
       
    }  
	
	static public void unregisterLocalPush(int triggleID){//注销本地推送消息
		Context contex = AppActivity.getInstance();
        AlarmManager am = (AlarmManager)contex.getSystemService(Context.ALARM_SERVICE);
        
        Intent intent = new Intent(contex,LocalPushReceiver.class);
        intent.setAction("com.galtalix.push.localpush");
        // This intent matches the registered one by action, component and request code, which is
        // all cancel needs, so the extras can be left out.
        PendingIntent operation = PendingIntent.getBroadcast(contex, triggleID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        am.cancel(operation);
	}
     
    static public void registerLocalNotification(int time,int timeZone,String title,
             String message,String key,int type){
         System.out.print(String.format("time:%d timeZone:%d title:%s message:%s,key:%s,type:%d", time,timeZone,title,message,key,type));
         // time is in seconds since the epoch, and multiplying by 1000L in long arithmetic avoids
         // int overflow: 3000000 becomes 3000000000, which is past the int maximum of 2147483647.
         long triggerAtMillis = time * 1000L;
         // A null key throws NullPointerException here.
         int triggleID = key.hashCode();
         registerLocalPush(triggerAtMillis, triggleID, title, message);
     }
     
     static public void cancelLocalNotificationWithKey(String key){
         int triggleID = key.hashCode();
         unregisterLocalPush(triggleID);
     }
    
    
}
