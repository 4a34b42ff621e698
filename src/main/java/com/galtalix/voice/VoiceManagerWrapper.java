/*
 * Bridges one static VoiceManager to Lua, where each callback parameter is the name of a global
 * Lua function. call2Lua invokes that function on the GL thread with one string argument, such as
 * "duration,path" or "date,id". create must run before the other methods, which reach the manager
 * through sm_voiceMgr. Query results are written to the voices directory before their path is
 * reported.
 */
package com.galtalix.voice;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class VoiceManagerWrapper
{
	static private VoiceManager sm_voiceMgr = null;
	
	public static void create( final String key, final String voiceRootDir )
	{
		assert( sm_voiceMgr == null && voiceRootDir!=null);
		// A second create replaces the manager, and its constructor empties the same voices
		// directory.
		sm_voiceMgr = new VoiceManager(key, voiceRootDir);
		
		Log.i("Info", "create voice manager , voices root directory " + sm_voiceMgr.getVoiceRootDir());
	}
	
	public static void startRecording( String unique_name, final String onRecordFailed )
	{
		assert sm_voiceMgr != null;
		// lua callback onRecordFailed(error_code)
		sm_voiceMgr.startRecording( unique_name, new VoiceManager.IRecorderListener()
			{
				public void handleRecorderError(int ErrorCode)
				{
					// The error code goes to Lua as its decimal string, for example "0" for
					// RECORDER_DENY_ACCESS; this may run on the polling thread.
					call2Lua( onRecordFailed, Integer.toString(ErrorCode) );
				}
			});
	}
	
	public static void stopRecording( final String onRecordingStopped, final String onRecordingFailed )
	{
		assert sm_voiceMgr != null;
		// lua callback onRecordingStopped("duration,audio_path")
		
		String recordPath = sm_voiceMgr.stopRecording();	
		// With a null onRecordingStopped, neither callback runs, even on failure.
		if ( onRecordingStopped != null ) 
		{
			if ( recordPath != null )
			{
				int duration = getAudioDuration( recordPath );	
				// For example, a 3200 ms recording at <root>/voices/a.mp4 gives
				// "3200,<root>/voices/a.mp4".
				call2Lua( onRecordingStopped, Integer.toString(duration) + "," + recordPath );
			}
			else
			{
				Log.w("Warning ", "stop recording failed !");
				// lua callback onRecordingFailed("")
				call2Lua( onRecordingFailed, "" );
			}
		}
	}
	
	public static void cancelRecording( final String onRecordingCancelled )
	{
		assert sm_voiceMgr != null;
		// lua callback onRecordingCancelled("")
				
		sm_voiceMgr.cancelRecording();	
		// Runs even when no recording was active, because cancelRecording only logs that case.
		if ( onRecordingCancelled != null )
		{
			Log.i("Info", "cancel recording ");
			call2Lua( onRecordingCancelled, "" );
		}
	}
		
	public static void postVoice( final String url, final String audioPath, 
			final String onComplete, final String onFailed)
	{
		// lua callback onFailed( error_message ) or onComplete( date, id )
		sm_voiceMgr.postVoice(url, audioPath,
				new VoiceManager.OnPostComplete()
				{
					public void execute(final String date, final String id) 
					{
						if( onComplete != null )
						{
							Log.i("Info", "post voice ok!");
							// Lua receives date and id joined into one "date,id" string.
							call2Lua(onComplete, date+","+id);
						}
					}
				},
				new VoiceManager.OnPostError()
				{
					public void execute(final String errorMsg)
					{
						if(onFailed != null)
						{
							Log.w("Warning", "post voice failed!");
							call2Lua( onFailed, errorMsg );
						}
					}
				});
	}

	public static void queryVoice( final String url, final String date, final String id, final String cacheName,
			final String onSuccess, final String onFailed )
	{
		// lua callback onSuccess( "duration,audio_path" )
		sm_voiceMgr.queryVoice( url, date, id, 
			new VoiceManager.OnQuerySuccess()
			{
				public void execute(final byte[] data)
				{
					// Runs on the query worker thread. A failed cache write gives a null path, and
					// that goes to onFailed.
					String cachePath = sm_voiceMgr.cacheRecording( cacheName, data );
					if ( cachePath == null )
					{
						if ( onFailed != null )
						{
							call2Lua( onFailed, "Cache voice error !" );
						}
					}
					else if ( onSuccess != null )
					{
						Log.i("Info", "query voice ok! date " +  date + " id " + id );
						// The duration is read from the cached file, so data that MediaPlayer
						// cannot open yields 0.
						int duration = getAudioDuration( cachePath );
						call2Lua( onSuccess, Integer.toString(duration) + "," + cachePath );
					}
				}
			},
			new VoiceManager.OnQueryFailed()
			{
				public void execute(final String message)
				{
					if ( onFailed != null )
					{
						Log.w("Warning", "query voice failed! date " +  date + " id " + id );
						call2Lua( onFailed, message );
					}
				}
			});
	}
	
	/**
	 * Callbacks arrive on caller, polling or HTTP worker threads; queuing them with runOnGLThread
	 * makes every Lua call happen on the GL thread.
	 */
	private static void call2Lua(final String func, final String param)
	{
		AppActivity.getInstance().runOnGLThread(new Runnable()
		{
			public void run()
			{
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(func, param);
			}
		});
	}
	
	static int getAudioDuration( String path )
	{
		// MediaPlayer.create returns null for an unplayable file or path, which has no duration.
		MediaPlayer mp = MediaPlayer.create(AppActivity.getInstance(), Uri.parse(path));
		if ( mp == null )
		{
			return 0;
		}
		// getDuration is in milliseconds; the player is released right away because only the
		// length is needed.
		int duration = mp.getDuration();
		mp.reset();
		mp.release();
		return duration;
	}
	
	/**
	 * Deletes the recorder, the files and the directory, but sm_voiceMgr stays set after this
	 * call.
	 */
	public static void destroy()
	{
		assert sm_voiceMgr != null;
		sm_voiceMgr.destory();
	}
}
