/*
 * Records microphone audio to AMR-encoded MPEG-4 files in a "voices" subdirectory, which is
 * emptied on construction, and moves voice data to and from a server by HTTP POST. startRecording
 * creates a MediaRecorder and a polling thread, and stopRecording or cancelRecording must follow
 * before another start can run. Both go through doStopRecording, which clears m_isRecording so
 * that the polling thread exits. postVoice reads a file and uploads its raw bytes on a worker
 * thread, and it accepts the reply only after XXTEA decryption, inflation and an MD5 match.
 * queryVoice sends an XXTEA-encrypted JSON request and hands the raw response bytes to its
 * callback on a worker thread.
 */
package com.galtalix.voice;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import junit.framework.Assert;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xxtea.XXTEA;

public class VoiceManager
{
	// recorder error id
	// 申请录音权限失败
	final public static int RECORDER_DENY_ACCESS = 0;
	// 录音服务抛出异常
	final public static int RECORDER_FATAL_EXCEPTION = 1;
	
	// recorder error handler
	public interface IRecorderListener
	{
		/**
		 * Called with RECORDER_DENY_ACCESS from the polling thread, or with
		 * RECORDER_FATAL_EXCEPTION on the thread that called startRecording when prepare or start
		 * throws.
		 */
		public void handleRecorderError(int ErrorCode);		
	}
    
    /**
     * Path of the "voices" subdirectory built from the constructor argument; recordings and caches
     * are written directly into it, and destory removes it.
     */
    private String m_voiceRootDir;
	/**
	 * Key given to XXTEA, both to decrypt upload replies and to encrypt query requests.
	 */
	private String XXTEA_KEY;
	
	private static final int CHECK_DURATION = 1000;
	private static final int CHECK_INTV = 100;
    /**
     * One amplitude sample per CHECK_INTV tick over the first CHECK_DURATION ms, so 1000 / 100
     * gives 10 slots.
     */
    private int[] m_recordVolSet = new int[ CHECK_DURATION / CHECK_INTV ];

    /**
     * Written on the caller's thread and read by the polling thread, which loops while it is true.
     */
    private Boolean m_isRecording = false;
    private IRecorderListener m_recorderErrListener = null;
    private String m_currentRecordPath = null;
    private MediaRecorder m_mediaRecorder = null;
    /**
     * Milliseconds counted by the polling thread, which adds CHECK_INTV each tick; it is reset to
     * 0 on each successful start.
     */
    private int m_recordedTime = 0;
    
    /**
     * Runs on its own thread for each recording. Every CHECK_INTV ms it samples getMaxAmplitude
     * until CHECK_DURATION. At exactly CHECK_DURATION it checks whether every sample was 0 and
     * treats that as denied microphone access.
     */
    private Runnable m_checkRoutine = new Runnable() {
    	public void run()
    	{
    		while ( m_isRecording )
    		{
    			try
    			{
    				Thread.sleep(CHECK_INTV);
    				// Checked again after the sleep because a stop during the sleep clears the
    				// flag and nulls the recorder.
    				if ( m_isRecording )
    				{
	    				if ( m_recordedTime < CHECK_DURATION )
	    				{
	    					// Ticks 0, 100, ..., 900 map to slots 0..9; for example,
	    					// m_recordedTime 300 stores into slot 3.
	    					m_recordVolSet[m_recordedTime / CHECK_INTV] = m_mediaRecorder.getMaxAmplitude();
	    				}
	    				else if ( m_recordedTime == CHECK_DURATION )
	    				{
	    					Boolean denied = true;
	    					for ( int i = 0; i < m_recordVolSet.length; i++ )
	    					{
	    						// Stays true only if all ten samples are 0; a single nonzero
	    						// amplitude makes it false.
	    						denied = denied && (m_recordVolSet[i] == 0);
	    					}
	    					if ( denied )
	    					{
				    			if ( m_recorderErrListener != null )
				    			{
				    				m_recorderErrListener.handleRecorderError(RECORDER_DENY_ACCESS);
				    			}
				    			
				    			// Clears m_isRecording, so the loop ends at its next check, and
				    			// deletes the partial output file.
				    			cancelRecording();
	    					}
	    				}

	    				// Past CHECK_DURATION the counter keeps rising, so neither branch above
	    				// runs again and the silence check happens only once.
	    				m_recordedTime += CHECK_INTV;
    				}
    				else
    				{
    					break;
    				}	        				
    			}
    			catch (InterruptedException e)
    			{
    				e.printStackTrace();
    			}
    		}
    	};
    };
    
    /**
     * Builds <voiceRootDir>/voices and at once creates or empties it, so files left in that
     * directory are removed.
     */
    public VoiceManager( String key, String voiceRootDir )
    {
    	XXTEA_KEY = key;
    	setVoiceRootDir( voiceRootDir + File.separator + "voices");
    	buildVoiceRootDir();
    }
    
    private void buildVoiceRootDir()
    {
    	String voiceRootDir = getVoiceRootDir();
    	File rootDir = new File(voiceRootDir);
    	if ( rootDir.exists() )
    	{
    		deleteFilesInDir( rootDir );
    	}
    	else
    	{
    		// mkdir creates only the last level, so the parent directory must already exist.
    		rootDir.mkdir();
    	}
    }
    
    private void deleteFilesInDir( File directory )
    {
    	Assert.assertTrue("voice directory not existed!", directory.isDirectory());
    	// Works on one level only: File.delete returns false for a non-empty subdirectory, so such
    	// a subdirectory stays.
    	for ( String filename : directory.list() )
    	{
    		new File(directory, filename).delete();
    	}
    }
        
    private void resetVolSet()
    {
    	for ( int i = 0; i < m_recordVolSet.length; i++ )
    	{
    		m_recordVolSet[i] = 0;
    	}
    }
    
    private void setVoiceRootDir(String voiceRootDir)
	{
		m_voiceRootDir = voiceRootDir;
	}

	String getVoiceRootDir()
    {
    	return m_voiceRootDir;
    }
    
    /**
     * Only logs if a recording is already running. The source, format, encoder and output-file
     * calls must come in this order, before prepare, as MediaRecorder requires.
     */
    public void startRecording( String unique_filename, IRecorderListener listener )
    {
    	if ( m_isRecording ) 
    	{
    		Log.e("Error", "do not start a new recording before you stop the old one");
    	}
    	else
    	{
    		// The recorder is always nulled by doStopRecording or a failed start, so a leftover one
    		// here means the previous stop did not run.
    		Assert.assertTrue("media recorder is not null, when start recording!", m_mediaRecorder == null);
			
			// Kept for the polling thread and for failures of prepare or start.
			m_recorderErrListener = listener;
    		m_mediaRecorder = new MediaRecorder();
            // 设置音频的来源，这里把麦克风
            m_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置音频的输出格式
            m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // 设置音频的编码
            m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            
            // 设置输出文件
            m_currentRecordPath = getVoiceRootDir() + File.separator + unique_filename; 
            m_mediaRecorder.setOutputFile(m_currentRecordPath);
            
            try 
    		{
    			m_mediaRecorder.prepare();
				m_mediaRecorder.start();
				
				// The flag and the counters are set only after start() succeeds. A failed start
				// releases the recorder, so the next startRecording can run.
				m_isRecording = true;
	            m_recordedTime = 0;
	            resetVolSet();
	            new Thread(m_checkRoutine).start();
			} 
    		catch (IllegalStateException e) 
    		{
    			// The recorder is released and nulled before the listener runs, so a later
    			// startRecording passes its null assertion.
    			m_mediaRecorder.release();
    			m_mediaRecorder = null;
    			if ( m_recorderErrListener != null )
    			{
    				m_recorderErrListener.handleRecorderError(RECORDER_FATAL_EXCEPTION);
    			}
    			Log.e("Error", "Init Recorder Error ", e);
			} 
    		catch (IOException e) 
    		{
    			m_mediaRecorder.release();
    			m_mediaRecorder = null;
    			if ( m_recorderErrListener != null )
    			{
    				m_recorderErrListener.handleRecorderError(RECORDER_FATAL_EXCEPTION);
    			}
    			Log.e("Error", "Init Recorder Error ", e);
			}
    	}
    }
    
    /**
     * Unlike stopRecording, this deletes the recorded file after stopping and forgets its path.
     */
    public void cancelRecording()
    {
    	if ( !m_isRecording )
    	{
    		Log.e("Error", "Try to cancel a non-started recording process");
    	}
    	else
    	{
    		if ( doStopRecording() )
    		{
    			Assert.assertTrue("current record path is null", m_currentRecordPath != null);
	    		File f = new File(m_currentRecordPath);
	    	    Assert.assertTrue("current record file cache not existed", f.exists());
	    	    f.delete();

	    	    m_currentRecordPath = null;
    		}
    	}
    }
    
    /**
     * Returns true only when a running recording was stopped and its recorder released. The flag
     * is cleared first so that the polling thread stops touching the recorder.
     */
    private Boolean doStopRecording()
    {
    	if ( !m_isRecording )
    	{
    		Log.e("Error", "try to stop a recording which is not started!");
    		return false;
    	}
    	else if ( m_mediaRecorder == null )
    	{
    		Log.e("Error", "try to stop a non-inited media recorder!");
    		return false;    		
    	}

    	m_isRecording = false;
    	try
    	{
    		// MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
    		// example when it is called right after start. The exception is logged, the release
    		// below still runs, and true is still returned.
    		m_mediaRecorder.stop();
    	}
    	catch (RuntimeException e)
    	{
    		Log.e("Error", e.getMessage());
    	}

    	m_mediaRecorder.reset();
        m_mediaRecorder.release();
        m_mediaRecorder = null;
        return true;
    }
    
    /**
     * Returns the finished file's path and forgets it, or null when no recording was running.
     */
    public String stopRecording()
    {
    	if ( !doStopRecording() )
    	{
    		return null;
    	}
    	
    	String recordPath = m_currentRecordPath;
    	m_currentRecordPath = null;
    	return recordPath;
    }
    
    public void destory()
    {
    	if ( m_mediaRecorder != null )
    	{
    		m_mediaRecorder.release();
    		m_mediaRecorder = null;
    	}
    	
    	if ( getVoiceRootDir() != null )
    	{
    		File voiceRootDir = new File(getVoiceRootDir());
    		deleteFilesInDir( voiceRootDir );
    		// Deleting a directory succeeds only when it is empty, which deleteFilesInDir above
    		// attempts first.
    		voiceRootDir.delete();    		
    	}
    }
    
    /**
     * Overwrites <root>/<cacheName> with data. Returns the path, or null if the file could not be
     * opened, written or closed.
     */
    public String cacheRecording(String cacheName, byte[] data)
    {
    	String cachePath = getVoiceRootDir() + File.separator + cacheName;
		File f = new File(cachePath);
		
		if ( f.exists() )
		{
			f.delete();
		}
		
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(f);
			fos.write(data);
		}
		catch (FileNotFoundException e)
		{
			// fos stays null here, and the else branch below turns that into a null result.
			Log.e("Error", "Create record cache " + cacheName + " failed", e);
		}
		catch (IOException e)
		{
			// A partial file is not handed on.
			Log.e("Error", "Write record cache " + cacheName + " failed", e);
			cachePath = null;
		}

		if ( fos != null )
		{
			try
			{
				fos.close();
			}
			catch (IOException e)
			{
				Log.e("Error", "Finish writing record cache " + cacheName + " failed", e);
				cachePath = null;
			}
		}
		else
		{
			cachePath = null;
		}
		
		return cachePath;
    }
    
    public byte[] streamRecordFile(String path)
    {
    	// Returns null if the file is missing, is too large for an int-indexed array, or fails to
    	// open or read; otherwise it returns one array sized from File.length.
    	byte[] data = null;
    	File f = new File(path);
    	
    	if (!f.exists())
    	{
    		Log.e("Error", "The record that you want to streaming is not existed, path : " + path );
    	}
    	else if ( f.length() >= Integer.MAX_VALUE )
    	{
    		Log.e("Error", "The record filesize is too big!, path : " + path );
    	}
    	else
    	{
    		FileInputStream fis = null;
    		try
    		{
    			fis = new FileInputStream(path);
				data = new byte[(int) f.length()];
				fis.read(data);	        					
    		}
    		catch (FileNotFoundException e)
    		{
        		Log.e("Error", "The record that you want to streaming can not be open for reading, path : " + path );
        		data = null;
			}
    		catch (IOException e)
    		{
    			Log.e("Error", "The record that you want to streaming is not readable, path : " + path );
    			data = null;
			}
			finally
			{
				if ( fis != null )
				{
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
						Log.e("Error", "Finish steaming record file path " + path + " failed", e);
					}
				}
			}
    	}
    	
    	return data;
    }
    
    // 服务器响应数据 = xxtea(铺平文件md5, id)
    private byte[] parseServerResponse( byte[] data )
    {
    	// Decrypts with XXTEA_KEY, then inflates the zlib stream 1 KB at a time into bos. Returns
    	// null if decryption gives null or the stream is corrupt or truncated.
    	byte[] retVal = null;
    	
    	byte[] decrpytData = XXTEA.decrypt(data, XXTEA_KEY);
    	if ( decrpytData == null )
    	{
    		Log.e("Error", "de Data is null!");
    		return null;
    	}
    	
    	Inflater inflater = new Inflater();
    	inflater.setInput(decrpytData);
    	
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	byte[] readBuffer = new byte[1024];
    	// If the input is truncated, inflate returns 0 without ever finishing, so that counts as
    	// corrupt data too.
    	while (!inflater.finished())
    	{
    		int readCount = 0;
    		try
    		{
    			readCount = inflater.inflate(readBuffer);
    			if ( readCount == 0 && (inflater.needsInput() || inflater.needsDictionary()) )
    			{
    				throw new DataFormatException("truncated data");
    			}
    		}
    		catch (DataFormatException e)
    		{
    			Log.e("Error", e.getMessage());
    			// corrupt data never lets the inflater finish
    			inflater.end();
    			return null;
    		}
    		
    		bos.write(readBuffer, 0, readCount);
    	}
    	// end frees the inflater's native memory; the error path above calls it too.
    	inflater.end();

    	try
    	{
    		retVal = bos.toByteArray();
			bos.close();
		}
    	catch (IOException e)
    	{
    		Log.e("Error", e.getMessage());
    	}
    	
    	return retVal;
    }

    /**
     * Returns the lowercase hex of the 16-byte MD5 digest, 32 characters long, or an empty string
     * if MD5 is unavailable.
     */
    String md5(byte[] data)
    {
    	try
        {
    	  MessageDigest digest = MessageDigest.getInstance("MD5");
    	  digest.update(data);
    	  byte messageDigest[] = digest.digest();
   
    	  StringBuffer hexString = new StringBuffer();
    	  for (int i=0; i<messageDigest.length; i++)
          {
    		// OR-ing with 0x100 forces three hex digits and substring(1,3) keeps the last two; for
    		// example, byte 0x0A gives 0x10A, then "10a", then "0a".
    		String hex = Integer.toHexString(0xFF & messageDigest[i] | 0x100).substring(1,3);
    	    hexString.append(hex);
          }
    	  return hexString.toString();
        }
        catch(NoSuchAlgorithmException e)
        {
          e.printStackTrace();
        }
    	return "";
    }
    
    /**
     * Called on the upload thread with the date and id fields of the decoded reply.
     */
    public interface OnPostComplete
    {
    	void execute(final String date, final String id);
    }

    /**
     * Called on the caller's thread when the file cannot be read, and otherwise on the upload
     * thread.
     */
    public interface OnPostError
    {
    	void execute(final String message);
    }
    
    // url : url request
    // path : voice file path
    public void postVoice(final String url, final String path, final OnPostComplete onComplete, final OnPostError onError)
    {   	
    	// The file is read and hashed on the caller's thread before the worker starts, so the hash
    	// covers exactly the bytes that are uploaded.
    	final byte[] data = streamRecordFile(path);
    	if ( data == null )
    	{
    	   Log.e("Error", "post voice error file : " + path + " can not be streaming");
    	   onError.execute("Stream voice file error !");
    	}
    	else
    	{
    	   final String fileMD5 = md5(data);
      	   new Thread(new Runnable() 
	    	{
	    		public void run()
	    		{ 
	    			HttpClient httpClient; 
	    			try 
	    			{ 
	    				httpClient = new DefaultHttpClient(); 
	    				HttpPost httpPost = new HttpPost(url); 
	               	   
	    				// 上传语音数据
	    				httpPost.setEntity(new ByteArrayEntity(data));
	               	   
	    				HttpResponse response = httpClient.execute(httpPost); 
	    				StatusLine statusLine = response.getStatusLine();
	    				
	    				// Any status other than 200 becomes an IOException whose reason phrase
	    				// reaches onError through the catch below; the body stream is closed
	    				// before the throw.
	    				if (statusLine.getStatusCode() != HttpStatus.SC_OK)
	    				{
	    					response.getEntity().getContent().close();
	    					throw new IOException(statusLine.getReasonPhrase());
	    				}
	    				else
	    				{
	    					ByteArrayOutputStream out = new ByteArrayOutputStream(); 
	    					response.getEntity().writeTo(out);
	    					
	    					// 服务器响应数据 = xxtea(铺平文件md5, id)
	    					byte[] data = parseServerResponse(out.toByteArray());
	    					// The reply must decrypt and inflate to UTF-8 JSON with md5, date and
	    					// id keys; a missing key throws JSONException and goes to onError.
	    					if ( data != null )
	    					{
	    						String jsonContent = null;
	    						try 
	    						{
									jsonContent = new String(data,"utf-8");
								} 
	    						catch (UnsupportedEncodingException e) 
								{
									onError.execute("Parse json error !");
								}
	    						
	    						if(jsonContent != null)
	    						{
	    							try 
	    							{
										JSONObject json = new JSONObject(jsonContent);
										String md5 = json.getString("md5");
										// Completes only when the server's md5 equals the hash of
										// the local bytes; any difference reports "md5 check error
										// !".
										if (fileMD5.equals(md5)) 
										{
											onComplete.execute(json.getString("date"), json.getString("id"));
										}
										else
										{
											onError.execute("md5 check error !");
										}
									} 
									catch (JSONException e) 
									{
										onError.execute("Parse json error !");
									}
	    						}   								
	    					}
	    					else
	    					{
	    						onError.execute("Parse http ack data error !");
	    					}
	    					
	    					out.close();
	    				}
	    			}
	    			catch (ClientProtocolException e) 
	    			{
	    				onError.execute(e.getMessage());
	    				Log.e("Error ", "Post voice to " + url + " exception ", e);
	    			}
	    			catch (IOException e) 
	    			{
	    				onError.execute(e.getMessage());
	    				Log.e("Error ", "Post voice to " + url + " exception ", e);
	    			}
	    		}
	       }).start();
      }
   }
    
    public interface OnQuerySuccess
    {
    	void execute(final byte[] data);
    }
    
    public interface OnQueryFailed
    {
    	void execute(final String message);
    }
    
    /**
     * Posts the JSON {"date","id"}, encrypted with XXTEA_KEY, on a new thread. Unlike postVoice, a
     * 200 response body goes to onSuccess as is, without decryption or inflation.
     */
    public void queryVoice(final String url, final String date, final String id, OnQuerySuccess onSuccess, OnQueryFailed onFailed)
    {
    	JSONObject json = new JSONObject();
		Boolean bBuildJson = false;
		try 
		{
			json.put("date", date);
			json.put("id", id);
			bBuildJson = true;
		} 
		catch (JSONException e) 
		{
			// A JSON failure is reported on the caller's thread, and no request is sent.
			onFailed.execute(e.getMessage());
		}

	    if ( bBuildJson )
	    {
	    	final String strJson = json.toString(); 
	    	new Thread(new Runnable() 
	    	{
	    		public void run()
	    		{ 
	    			HttpClient httpClient; 
	    			try 
	    			{ 
	    				httpClient = new DefaultHttpClient(); 
	               		HttpPost httpPost = new HttpPost(url); 
	               		
	               		// String.getBytes with no argument uses the platform default charset.
	               		byte[] postData = XXTEA.encrypt(strJson.getBytes(), XXTEA_KEY);
	               		httpPost.setEntity(new ByteArrayEntity(postData));
	               	   
	               		HttpResponse response = httpClient.execute(httpPost); 
	               		StatusLine statusLine = response.getStatusLine();
	               		
	               		if (statusLine.getStatusCode() == HttpStatus.SC_OK)
	               		{
	               			ByteArrayOutputStream out = new ByteArrayOutputStream(); 
	               			response.getEntity().writeTo(out);
	               			onSuccess.execute(out.toByteArray());
	               			out.close();
	               		} 
	               		else if ( statusLine.getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR )
	               		{
	               			onFailed.execute( "SC_INTERNAL_SERVER_ERROR" );
	               		}
	               		else 
	               		{
	               			response.getEntity().getContent().close();
	               			throw new IOException(statusLine.getReasonPhrase());
	               		}
	    			}
	    			catch (ClientProtocolException e) 
	    			{
	    				onFailed.execute(e.getMessage());
	    				Log.e("Error ", "Query voice from " + url + " exception ", e);
	    			}
	    			catch (IOException e) 
	    			{
	    				onFailed.execute(e.getMessage());
	    				Log.e("Error ", "Query voice from " + url + " exception ", e);
	    			}} 
	    	}).start();
	    }
    }
}
