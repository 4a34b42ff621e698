/*
 * Static helpers that Lua calls through the Cocos2d-x bridge. They read device facts such as MAC,
 * IP, model, OS version, screen size and network type, format the current local date and time as
 * strings, and forward account and role data to the platform manager. They also show or hide UI on
 * the Android UI thread. Device and UI helpers reach Android services through
 * AppActivity.getInstance(), so that activity must exist before they are called. Results that
 * reach Lua later are delivered by calling named global Lua functions on the GL thread through
 * runOnGLThread.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.galtalix.platform.core.FCManager;
import com.galtalix.platform.core.user.RoleInfo;
import com.galtalix.platform.core.user.UserSession;
import com.galtalix.platform.core.utils.CommonData;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/*
	Device, time, account and dialog helpers called from Lua.
*/
public class GaltaLixLog {
	
	/**
	 * Preference key for the device id. It is read before any derivation, so the id stays the same
	 * across launches.
	 */
	protected static final String PREFS_DEVICE_ID = "gank_device_id";
	/**
	 * Preferences name passed to getSharedPreferences for the device id store.
	 */
	protected static final String PREFS_FILE = "gank_device_id.xml";
	/**
	 * Process-wide cache of the device id. It is null until getUDID first resolves it; after that
	 * it is returned without touching preferences.
	 */
	protected static String uuid = null;
	/**
	 * Overlay last created by showVideoSkip and used by skipViewHide. It is not cleared when
	 * SkipFloatView.hide() drops that class's own singleton.
	 */
	static SkipFloatView skipview = null;
	/**
	 * Returns the MAC address reported by the Wi-Fi adapter. It substitutes the all-zero dashed
	 * form when the service is missing, the address is null, or any call throws, so the caller
	 * always gets a string.
	 */
	public static String getMacAddress() {
        try {
        	Log.i("GaltaLixLog", "getMacAddress start");
            WifiManager wifi = (WifiManager) AppActivity.getInstance().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                String addr = info.getMacAddress();
				if (addr == null)
					addr = "00-00-00-00-00-00";
            	Log.i("GaltaLixLog", "getMacAddress success:"+addr);
                return addr;
            }
        } catch (Exception e) {
        	Log.i("GaltaLixLog", "getMacAddress exception:"+e.toString());
            e.printStackTrace();
        }
        return "00-00-00-00-00-00";
    }
    
    /**
     * Walks the interfaces in enumeration order and returns the first address that is neither
     * loopback nor link-local. This may be IPv4 or IPv6, whichever comes first. With no such
     * address, or on any exception such as a null enumeration, it returns 0.0.0.0.
     */
    public static String getIpAddress() {
    	try {
    		Log.i("GaltaLixLog", "getIpAddress start");
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
						String ipstr = inetAddress.getHostAddress();
						Log.i("GaltaLixLog", "getIpAddress success:"+ipstr);
						return ipstr;
					}
				}
			}
    	} catch (Exception ex) {
    		Log.i("GaltaLixLog", "getIpAddress exception:"+ex.toString());
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return "0.0.0.0";
    }
	
	/**
	 * Joins manufacturer and model with '#'. For example, manufacturer M and model X1 give M#X1.
	 */
	public static String getDeviceModel()
	{
		Log.i("GaltaLixLog", "getDeviceModel");
		return String.format("%s#%s",android.os.Build.MANUFACTURER,android.os.Build.MODEL);
	}
	
	public static String getOSVer()
	{
		Log.i("GaltaLixLog", "getOSVer");
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * Returns a per-install device id using double-checked locking on the class. The first caller
	 * to find the cache empty either loads the persisted id or derives and stores one; later
	 * callers return the cached value without locking.
	 */
	public static String getUDID()
	{
		Log.i("GaltaLixLog", "getUDID start");
		if (uuid == null) { 
			synchronized (GaltaLixLog.class) { 
				if (uuid == null) { 
					final SharedPreferences prefs = AppActivity.getInstance().getSharedPreferences( 
							PREFS_FILE, Context.MODE_PRIVATE); 
					// A stored id always wins over derivation, so the id does not change if the
					// inputs below change.
					final String id = prefs.getString(PREFS_DEVICE_ID, null); 
					if (id != null) { 
						uuid = id; 
					} else { 
						// The id is a name-based UUID of the ANDROID_ID bytes. If ANDROID_ID
						// equals the excluded constant, the telephony device id is hashed instead,
						// or a random UUID is used when that id is null. A null ANDROID_ID throws
						// at getBytes and falls back to a random UUID below.
						final String androidId = Settings.Secure.getString(AppActivity.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID); 
						try { 
							if (!"9774d56d682e549c".equals(androidId)) { 
									uuid = UUID.nameUUIDFromBytes(androidId 
										.getBytes("utf8")).toString();
							} else { 
								final String deviceId = ((TelephonyManager) AppActivity.getInstance().getSystemService( 
										Context.TELEPHONY_SERVICE)).getDeviceId(); 
								uuid = deviceId!=null ? UUID.nameUUIDFromBytes(deviceId 
										.getBytes("utf8")).toString() : UUID 
										.randomUUID().toString(); 
							} 
	
							// Only a fresh derivation that did not throw reaches this point. So
							// globalOnApkInstall fires only when no stored id existed, and it is
							// posted to the GL thread where Lua runs.
							AppActivity.getInstance().runOnGLThread(new Runnable() {
			                    public void run() {
								Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("globalOnApkInstall", "param");
			                    }
			                });
						} catch (Exception e) { 
							e.printStackTrace(); 
						} 
						// A derivation that threw falls back to a random id, as a device without a
						// telephony id does.
						if (uuid == null)
							uuid = UUID.randomUUID().toString();
						// commit() writes synchronously, so the id is on disk before the lock is
						// released.
						prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit(); 
					} 
				} 
			}
			Log.i("GaltaLixLog", "getUDID end1:"+uuid);
    		return uuid; 
		}
		// Calls that find the cache already filled skip the lock and return here.
		Log.i("GaltaLixLog", "getUDID end2:"+uuid);
		return uuid;
	}
	
	/**
	 * Returns wifi when a Wi-Fi network is available and connected, otherwise mobile for a
	 * connected mobile network, otherwise none. Wi-Fi is checked first, so it wins when both are
	 * up.
	 */
	public static String getNetworkState() {
		Log.i("GaltaLixLog", "getNetworkState start");
		String stateStr;
		ConnectivityManager conMan = (ConnectivityManager) AppActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfoWifi = conMan
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo netInfoMobile = conMan
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (netInfoWifi != null
				&& netInfoWifi.isAvailable()
				&& netInfoWifi.isConnected())
		{
			Log.i("GaltaLixLog", "getNetworkState:"+"wifi");
			stateStr = "wifi";
		}
		else if (netInfoMobile != null
				&& netInfoMobile.isAvailable()
				&& netInfoMobile.isConnected())
		{
			Log.i("GaltaLixLog", "getNetworkState:"+"mobile");
			stateStr = "mobile";
		}
		else
		{
			Log.i("GaltaLixLog", "getNetworkState:"+"none");
			stateStr = "none";
		}
		return stateStr;
	}
	
	/**
	 * Formats the local date as yyyyMMdd with zero padding. Calendar.MONTH is zero-based, hence
	 * the +1. For example, month index 2 becomes 3 and is padded to 03, and day 5 becomes 05,
	 * giving year followed by 0305.
	 */
	public static String getYMD()
	{
		Log.i("GaltaLixLog", "getYMD start");
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH)+1;
		int day = c.get(Calendar.DATE);
		String monthStr = "";
		if (month < 10)
			monthStr = "0"+month;
		else
			monthStr = month+"";
		String dayStr = "";
		if (day < 10)
			dayStr = "0"+day;
		else
			dayStr = day+"";
		String str = ""+year+monthStr+dayStr;
		Log.i("GaltaLixLog", "getYMD:"+str);
		return str;
	}
	
	/**
	 * Uses the same padding as getYMD but without the day. For example, month index 10 becomes 11
	 * and needs no padding.
	 */
	public static String getYM()
	{
		Log.i("GaltaLixLog", "getYM start");
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH)+1;
		String monthStr = "";
		if (month < 10)
			monthStr = "0"+month;
		else
			monthStr = month+"";
		String str = ""+year+monthStr;
		Log.i("GaltaLixLog", "getYM:"+str);
		return str;
	}
	
	public static String getYear()
	{			
		Log.i("GaltaLixLog", "getYear start");
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		String str = ""+year;
		Log.i("GaltaLixLog", "getYear:"+str);
		return str;
	}
			
	/**
	 * Returns the 1-based month without padding, unlike getYM. Month index 0 gives 1.
	 */
	public static String getMonth()
	{			
		Log.i("GaltaLixLog", "getMonth start");
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH)+1;
		String str = ""+month;
		Log.i("GaltaLixLog", "getMonth:"+str);
		return str;
	}
			
	/**
	 * Day of month, unpadded.
	 */
	public static String getDay()
	{			
		Log.i("GaltaLixLog", "getDay start");
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DATE);
		String str = ""+day;
		Log.i("GaltaLixLog", "getDay:"+str);
		return str;
	}
			
	/**
	 * Hour on the 24-hour clock, from 0 to 23, unpadded.
	 */
	public static String getHour()
	{			
		Log.i("GaltaLixLog", "getHour start");
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		String str = ""+hour;
		Log.i("GaltaLixLog", "getHour:"+str);
		return str;
	}
	/**
	 * Minute from 0 to 59, unpadded.
	 */
	public static String getMiniute()
	{			
		Log.i("GaltaLixLog", "getMiniute start");
		Calendar c = Calendar.getInstance();
		int miniute = c.get(Calendar.MINUTE);
		String str = ""+miniute;
		Log.i("GaltaLixLog", "getMiniute:"+str);
		return str;
	}
			
	/**
	 * The week number follows the default locale's Calendar rules for first day of week and
	 * minimal days in the first week. The same date can therefore yield different numbers on
	 * differently configured devices.
	 */
	public static String getWeekOfTheYear()
	{			
		Log.i("GaltaLixLog", "getWeekOfTheYear start");
		Calendar c = Calendar.getInstance();
		int currentWeekOfYear = c.get(Calendar.WEEK_OF_YEAR);  //获取指定日期是一年中的第几周
		String str = ""+currentWeekOfYear;
		Log.i("GaltaLixLog", "getWeekOfTheYear:"+str);
		return str;
	}
	
	/**
	 * Passes through the logging URL held in the platform's shared data.
	 */
	public static String getDataLogUrl()
	{
		Log.i("GaltaLixLog", "getDataLogUrl start");
		String datalogurl = CommonData.logurl;
    	Log.i("GaltaLixLog", "getDataLogUrl:"+datalogurl);
		return datalogurl;
	}
	/**
	 * Reads the platform tag from the current user session.
	 */
	public static String getPlatFormTag()
	{
		Log.i("GaltaLixLog", "getPlatFormTag start");
		String platform_tag = UserSession.instance().getAofeiPlatform_Tag();
    	Log.i("GaltaLixLog", "getPlatFormTag:"+platform_tag);
		return platform_tag;
	}
	/**
	 * Reads the channel id from the user session. Unlike the string getters, the closing log line
	 * omits the value.
	 */
	public static int getChannelId()
	{
		Log.i("GaltaLixLog", "getChannelId start");
		int channelid = UserSession.instance().getAofeiChannelId();
    	Log.i("GaltaLixLog", "getChannelId end");
		return channelid;
	}
	
	public static String getUserAccount()
	{
        Log.i("GaltaLixLog", "getUserAccount");
        return UserSession.instance().getUserId();
	}
	
	/**
	 * Returns width X height in pixels from the default display's metrics. If the activity or
	 * window lookup throws, it falls back to 100X100.
	 */
	public static String getDeviceScreen()
	{	
        Log.i("GaltaLixLog", "getDeviceScreen");
        String str = "";
        try {
        	 DisplayMetrics dm = new DisplayMetrics();
             WindowManager wm1= AppActivity.getInstance().getWindowManager(); 
             wm1.getDefaultDisplay().getMetrics(dm);
             str = dm.widthPixels + "X" + dm.heightPixels;

        } catch (Exception e) {
            e.printStackTrace();
            str = "100X100";
        }
        return str;
	}
	
	/**
	 * Builds a RoleInfo from the fields Lua supplies and hands it to the platform manager.
	 */
	public static void setRoleInfo(String roleid, String rolename, int level, String serverid,String servername ,int money, String type, int timestamp ,String extdata)
	{
		System.out.println("++++++++setRoleInfo+++++++++++");
		RoleInfo roleInfo = new RoleInfo();
		roleInfo.setRoleId(roleid); //角色id
	    roleInfo.setRoleName(rolename);//角色名称
	    roleInfo.setRoleLevel(level); //角色等级
	    roleInfo.setServerId(serverid); //游戏区id
	    roleInfo.setServerName(servername);//游戏区名称
	    roleInfo.setMoney(money);//当前角色拥有货币币值数

	    roleInfo.setRoleCreateTime(timestamp); //角色创建时间

	    // Maps the type word to a data type code: select 0, login 1, create 2, upgrade 3, logout
	    // 4, pay 5, exit 7. Any other word leaves the data type unset here.
	    if("select".equals(type))
	    	roleInfo.setDataType("0");
	    else if("login".equals(type))
	    	roleInfo.setDataType("1");
	    else if("create".equals(type))
	    	roleInfo.setDataType("2");
	    else if("upgrade".equals(type))
	    	roleInfo.setDataType("3");
	    else if("logout".equals(type))
	    	roleInfo.setDataType("4");
	    else if("pay".equals(type))
	    	roleInfo.setDataType("5");
	    else if("exit".equals(type))
	    	roleInfo.setDataType("7");
	    
		FCManager.onRoleInfoLoaded(roleInfo,"");
	}
	
    /**
     * On the UI thread, gets or creates the skip overlay, registers a tap listener and shows the
     * overlay. Exceptions during setup are printed and swallowed, so Lua gets no error signal.
     */
    public static void showVideoSkip() {
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	try {
            		skipview = SkipFloatView.instance(AppActivity.getInstance());
            		SkipFloatView.setListener(new SkipFloatView.SkipEventListener() {
     					@Override
     					public void onSuccess() {
        	                AppActivity.getInstance().runOnGLThread(new Runnable() {
        	                    public void run() {
        						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("globalSkipVideoPlay", "param");
        	                    }
        	                });
        	                // The Lua callback is queued on the GL thread before the overlay is
        	                // removed, so the removal does not wait for Lua.
        	                skipview.hide();
     					}
     				});
            		skipview.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Returns 1 when the platform supplies its own exit view and 0 otherwise, which Lua receives
     * as a number.
     */
    public static int isUseSdkExit()
    {
    	return FCManager.hasExitView() ? 1 : 0;
    }
    
    /**
     * Hands exit to the platform manager with the current activity.
     */
    public static void sdkExit() {
    	FCManager.exit(AppActivity.getInstance(),"");
    }
	
	/**
	 * Does nothing if showVideoSkip never ran. Otherwise it hides the last overlay on the UI
	 * thread, because window views must be changed on the thread that added them.
	 */
	public static void skipViewHide()
	{
		if (skipview != null) {
			AppActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					skipview.hide();
				}
			});
		}
	}
    
    /**
     * Shows a confirm dialog on the UI thread. The positive button only dismisses it, while the
     * negative button ends the process.
     */
    public static void eixtGameDialogue() {
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
              AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppActivity.getInstance());
              alertDialog.setTitle("提示");
              alertDialog.setMessage("不多玩玩了吗？");
              alertDialog.setPositiveButton("再玩玩", new DialogInterface.OnClickListener() { 
            	  public void onClick(DialogInterface dialog, int which) {  
	              }
              });
              alertDialog.setNegativeButton("稍后再来", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) { 
                	  System.exit(0);
                	  AppActivity.getInstance().finish();
                  }
              });
              alertDialog.show();
            }
        });
    }
    
    /**
     * A dialog with one OK button that calls globalReloginGame on the GL thread. Because the
     * dialog is cancelable by default, it can also be dismissed without triggering the relogin.
     */
    public static void deviceLoginFailDialogue() {
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
              AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppActivity.getInstance());
              alertDialog.setTitle("提示");
              alertDialog.setMessage("帐号重登录");
              alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
            	  public void onClick(DialogInterface dialog, int which) { 
            		  AppActivity.getInstance().runOnGLThread(new Runnable() {
            				public void run() {                        
            					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("globalReloginGame", "param");
            				}
            			});
	              }
              });
              alertDialog.show();
            }
        });
    }
    
    /**
     * A fixed version string returned to Lua; it is not read from the package.
     */
    public static String getGameVersion()
    {
    	return "10.0";
    }
    
    /**
     * Ends the process at once, with no confirmation.
     */
    public static void processVersionUpdate() {
  	  	System.exit(0);
    	AppActivity.getInstance().finish();
    }
}
