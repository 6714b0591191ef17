/*
 * Connects a GL render loop to native game code. The surface callbacks initialise native code and
 * pass the screen size. Each frame then paces itself, flushes one deferred file write, updates the
 * store, hands finished HTTP results to native code and runs one native step. Native code calls
 * back into the java* methods for files, sound, analytics, sharing and a pool of up to eight HTTP
 * requests. didComplete, didError and didCancel only record results into per-slot buffers under
 * this object's lock, and passNativeNetworkCallbacks delivers them on the render thread. A packres
 * file lives on internal or external storage, and a one-byte DownloadSuccess file records which
 * one was used.
 */
package com.quanenia.champman;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.HapticFeedbackConstants;
import android.widget.Toast;

import com.jalrolio.sdk.Jalrolio;
import com.flurry.android.FlurryAgent;
import com.quanenia.core.DDStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.talveren.asdk.api.Achievement;
import net.talveren.asdk.api.Leaderboard;
import net.talveren.asdk.api.ui.Dashboard;

class DemoRenderer implements GLSurfaceView.Renderer, DDHttpResponse
{	
	/**
	 * Length of the three parallel arrays; index i in m_connections, m_connectionIds and
	 * m_responses always refers to the same request.
	 */
	private static final int MAX_CONNECTIONS = 8;
	
	//HTTP connection array
	private DDHttpConnection[] m_connections;
	/**
	 * -1 marks a free slot; callbacks find their slot by request id alone, so two live requests
	 * sharing an id would both receive the same result.
	 */
	private int[] m_connectionIds;
	/**
	 * A slot's buffer exists from javaHTTPConnection until passNativeNetworkCallbacks consumes it;
	 * type RESPONSE_NONE means the request is still pending.
	 */
	private ConnectionResponseBuffer[] m_responses; 
	// Toggle for main update thread
    public static boolean m_surfaceCreated = false;
    /**
     * While set, frames are skipped; the next onSurfaceCreated resets the touch state and clears
     * it.
     */
    public boolean m_interupted = false; 
    /**
     * Once set by exit, frames stop, saveState does nothing and success or error results are
     * dropped; cancel results are still recorded.
     */
    public boolean m_exited = false;
    
    // current screen settings
    public int m_screenx = 480;
    public int m_screeny = 320;
    public int m_screenoffx = 0;
    public int m_screenoffy = 0;
    
    /**
     * -1 means no frame has started yet, so the first frame is not delayed.
     */
    private long m_prevFrameTime = -1;
    
    private native void nativeProjectInit(int maxMemory, int totalMemory);
    private native int nativeProjectRun(int hasFocus);
    private native void nativeSetScreenSize(int screenx, int screeny, int offx, int offy);
    private native void nativeHttpConnectionSuccess(int classid, int id, byte[] data, int length);
	private native void nativeHttpConnectionFailure(int classid, int id);
    
    private native void nativeSaveState();
    private native void nativeExit();
    public native void nativeResume();
	private native void nativePause();
	
	public DemoActivity m_main;
	public int m_frameCount = 0;
	/**
	 * The internal paths are resolved under Environment.getDataDirectory() and the external ones
	 * under Environment.getExternalStorageDirectory(), in each case as child paths of that
	 * directory.
	 */
	private static final String INTERNAL_PACKRES_DIRECTORYPATH = "/data/com.distinctivegame.baseball/files";
	private static final String INTERNAL_PACKRES_PATH = "/data/com.distinctivegame.baseball/files/packres.bin";
	private static final String PACKRES_DIRECTORYPATH = "/Android/data/com.distinctivegame.baseball/files";
	private static final String PACKRES_PATH = "/Android/data/com.distinctivegame.baseball/files/packres.bin";
	/**
	 * App-private file holding one byte: 0 means no completed download, 1 means packres is on
	 * internal storage, 2 means external.
	 */
	private static final String DOWNLOADSUCCESS_PATH = "DownloadSuccess";
	/**
	 * Result codes of doesExternalStoragePrivateFileExist: bit 1 is set when packres exists and
	 * bit 0 when external storage is usable, so 3 means both.
	 */
	private static final int NOPACKRES_NO_SDCARD = 0;
	private static final int NOPACKRES_SDCARD_EXISTS = 1;
	private static final int PACKRES_EXISTS_NO_SDCARD = 2;
	private static final int PACKRES_EXISTS_SDCARD_EXISTS = 3;
	/**
	 * Values returned by nativeProjectRun; onDrawFrame acts only on RETURN_EXITAPP.
	 */
	private static final int RETURN_DONOTHING = 0;
	private static final int RETURN_EXITAPP = 1;
	private static final int RETURN_RESTARTAPP = 2;
	
	/**
	 * Opened by openDownloadOutputFile, appended to by writeDownloadPacketToOutputFile, and closed
	 * by closeHTTPConnection or cancelDownload.
	 */
	FileOutputStream m_downloadOutputFile;
	private static byte[] m_successbyte = {1};
	/**
	 * Slot of the most recently started request; closeHTTPConnection and cancelDownload act on
	 * this slot, so starting another request changes which one they affect.
	 */
	private int m_currentConnectionNum;
	
	/**
	 * When true, the next existence check deletes both packres copies, reports NOPACKRES_NO_SDCARD
	 * and clears the flag.
	 */
	private boolean firstrun = false;
	    
	public DemoRenderer()
	{
		super();		
		m_connections = new DDHttpConnection[MAX_CONNECTIONS];
		m_connectionIds = new int[MAX_CONNECTIONS];
		// Every slot starts free, so callbacks find no matching id until a request is started.
		for(int i=0;i<MAX_CONNECTIONS;++i)
			m_connectionIds[i] = -1;
		m_responses = new ConnectionResponseBuffer[MAX_CONNECTIONS];
		// The array is static, so each construction rewrites the values shared by all instances.
		m_leaderboardID[0] = "868416";
		m_leaderboardID[1] = "868436";
		m_leaderboardID[2] = "674476";
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {   	
    	// Pass in the VM's maximum and currently allocated memory in bytes
		nativeProjectInit((int) Runtime.getRuntime().maxMemory(), (int) Runtime.getRuntime().totalMemory());
		DDAdvert.setup(m_main);
		if (this.m_interupted)
		{
            //Reset touch array
            ((DemoGLSurfaceView)m_main.mGLView).initTouchVars();
            this.m_interupted = false;
		}
		// Set last, so the frame loop starts only after native init and ad setup have run.
		m_surfaceCreated = true;
    }
	

    /**
     * Runs on the render thread and shares this object's lock with the did* callbacks, so a slot
     * cannot change while it is read. Finished slots are handed to native code and then fully
     * freed so that javaHTTPConnection can reuse them. A cancelled slot is freed without notifying
     * native code, and pending RESPONSE_NONE slots are left as they are.
     */
    public synchronized void passNativeNetworkCallbacks() {
    	for(int i=0;i<MAX_CONNECTIONS;++i)
    	{
    		if(m_responses[i] != null)
    		{
    			switch(m_responses[i].type){
    				case RESPONSE_SUCCESS:
    	    			nativeHttpConnectionSuccess(m_responses[i].classid, m_responses[i].id, m_responses[i].data, m_responses[i].length);
    	    			m_responses[i] = null;
    	    			m_connectionIds[i] = -1;
    	    			m_connections[i] = null;
    	    			break;
    				case RESPONSE_ERROR:
    	    			nativeHttpConnectionFailure(m_responses[i].classid, m_responses[i].id);
    	    			m_responses[i] = null;
    	    			m_connectionIds[i] = -1;
    	    			m_connections[i] = null;
    	    			break;
    				case RESPONSE_CANCEL:
    					m_responses[i] = null;
    					m_connectionIds[i] = -1;
    					m_connections[i] = null;
    					break;
    				default:
    					break;
    			}
    		}
    	}

    }
	public void onSurfaceChanged(GL10 gl, int w, int h)
    {
		// Heights of 480 and above select a 960x620 target and lower heights select 480x320. For
		// example, h=720 gives 960x620 and h=320 gives 480x320, while the real w and h still go to
		// native code.
		if (h >= 480)
		{
			if (h > 320)
			{
				((DemoGLSurfaceView)m_main.mGLView).m_tScreenW = 960;
				((DemoGLSurfaceView)m_main.mGLView).m_tScreenH = 620;
			}
		}
		else
		{
			((DemoGLSurfaceView)m_main.mGLView).m_tScreenW = 480;
			((DemoGLSurfaceView)m_main.mGLView).m_tScreenH = 320;
		}

		this.m_screenx = w;
		this.m_screeny = h;
		this.m_screenoffx = 0;
		this.m_screenoffy = 0;
		
    	// Offsets are always zero here, so native code draws from the surface origin.
    	nativeSetScreenSize(m_screenx, m_screeny, m_screenoffx, m_screenoffy);
    }
    
    /**
     * Minimum number of milliseconds between frame starts; onDrawFrame sets it to 1 at the start
     * of every frame.
     */
    public static long framewait = 1;
    private static final int READY= 1;
    private static final int SUBMITTING = 2;
    static final int NUM_LEADERBOARDS = 3;
    
    /**
     * READY or SUBMITTING.
     */
    private static int m_collectionState;
    static String m_leaderboardID[] = new String[NUM_LEADERBOARDS];
    private static long[] m_collectedScore = new long[NUM_LEADERBOARDS];
    private static int m_collected;
    /**
     * Read and cleared by javaOFUserChanged, so each user change is reported once.
     */
    public static boolean m_userSubmit = false;
    public static boolean m_scoreReplace = false;    
    
    //GREE 
    private boolean m_greeLoggedIn = false;
    private List<Leaderboard> m_greeLeaderboards;
    private List<Achievement> m_greeAchievements;

		/**
		 * Holds a single pending write that onDrawFrame flushes; a second javaWriteRMSLater call
		 * before then replaces the first, and the caller's array is held by reference, not copied.
		 */
		private static String m_delayedFilename;
		private static byte[] m_delayedData;
		private static int m_delayedLength;

    @Override
	public void onDrawFrame(GL10 gl)
     {  
    	if (m_surfaceCreated && !m_interupted && !m_exited)
		{
    		// Try to slow down frame update rate
            framewait = 1; //Longer framewait allows other activities to work more effectively, but introduces lag!
            // Sleeps 1 ms, then sleeps the rest of framewait measured from the previous frame
            // start. For example, with framewait 33 and 10 ms elapsed, the second sleep is about
            // 23 ms. Any exception, including one from a negative sleep when the clock moves
            // between check and call, is swallowed and the loop checks again.
            if (m_prevFrameTime != -1){ //Don't wait the first time we enter this method.
                try{
                    Thread.sleep(1);
                }catch (Exception e){}
                while ((System.currentTimeMillis() - m_prevFrameTime) < framewait){
                    // Still waiting..
                    try {
                        Thread.sleep(framewait - (System.currentTimeMillis() - m_prevFrameTime));
                    }catch (Exception e){}
                }
            }
            // Taken after the wait, so the next interval is measured from the start of this
            // frame's work.
            m_prevFrameTime = System.currentTimeMillis();
            
        	//SAVE PERSISTANT DATA
    		if (m_delayedFilename != null)
    		{
    			// Done before nativeProjectRun, so a save requested during the previous step lands
    			// on disk before the next one.
    			javaWriteRMS(m_delayedFilename, m_delayedData, m_delayedLength);
    			m_delayedFilename = null;
    			m_delayedData = null;
    			m_delayedLength = 0;
    		}      
        
            //Update ddstore
            DDStore.update();
            // Delivered before nativeProjectRun, so native code sees this frame's finished
            // requests in the same step.
            passNativeNetworkCallbacks();

        	if( RETURN_EXITAPP == nativeProjectRun(m_main.m_hasFocus) )
        	{     		
				// Ends the process at once; no activity lifecycle callbacks run after this.
				android.os.Process.killProcess(android.os.Process.myPid());
        	}

	        ++m_frameCount;
		}        
	}	
	
	////////////////////////////NATIVE CALL BACKS/////////////////////////////////

    /*Load the sound in the background thread before sending audio to stream*/
    public void javaLoadSound() {
        m_main.soundLoad();
    }
    
    public void javaSetupFlurryRewards(String key) {
        m_main.SetupFlurryRewards(key);
    }
    
    //CHAMPBALL SPECIFIC METHODS
	public byte[] javaReadRMS(String name)
	{
		byte[] databuff = null;
		
		System.out.println("jave read rms file " + name);
		
		try
		{
		    FileInputStream fis = m_main.openFileInput(name);
		    FileChannel fc = fis.getChannel();
		    // Get the file's size and then read it into memory
		    long sz = fc.size();
		    // The size is cast to int, which limits this to files under 2 GiB.
		    databuff = new byte[(int)sz];

			fis.read(databuff, 0, (int)sz);
			fis.close();
		}
		catch (OutOfMemoryError e)
		{
			System.out.println("out of memory");
		}
		catch (Error er)
		{
			System.out.println("loadRMSFile: " + er);
		}
		catch (Exception ex)
		{
			System.out.println("loadRMSFile: " + ex);
		}
		return databuff;		
	}
	
	/**
	 * Replaces any earlier name, encoded as UTF-8; failures are silently ignored.
	 */
	public static void writeLastUser(DemoActivity dact, String name)
	{
		try
		{
			FileOutputStream fos = dact.openFileOutput("lastuser", Context.MODE_PRIVATE);
			fos.write(name.getBytes("utf-8"));
			fos.close();
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Returns null if the file is missing or cannot be read.
	 */
	public static String readLastUser(DemoActivity dact)
	{
		String str = null;
		
		try
		{
			FileInputStream fis = dact.openFileInput("lastuser");
			FileChannel fc = fis.getChannel();
			// Get the file's size and then read it into memory
			long sz = fc.size();
			byte[] databuff = new byte[(int)sz];
			
			fis.read(databuff, 0, (int)sz);
			fis.close();
			str = new String(databuff, "utf-8");
		}
		catch (Exception e)
		{
			
		}
		
		return str;

	}
	
		/**
		 * Always returns true; the bytes are written by onDrawFrame at the start of the next frame
		 * on the render thread, so the caller must not change the array before then.
		 */
		public boolean javaWriteRMSLater(String name, byte[] data, int size)
		{
			m_delayedFilename = name;
			m_delayedData = data;
			m_delayedLength = size;
			
			return true;	
		}

	
	/**
	 * MODE_PRIVATE replaces the file's contents. Returns true only if write and close both succeed.
	 */
	public boolean javaWriteRMS(String name, byte[] data, int size)
	{
		boolean result = false;
		FileOutputStream fos = null;
		
		try
		{
			fos = m_main.openFileOutput(name, Context.MODE_PRIVATE);
		    fos.write(data,0, size);
		    fos.close();
			result = true;
			System.out.println("Write RMS file=" + name);
		}
		catch (Exception ex)
		{
			System.out.println("saveRMSFile: " + ex);
			// Closes the stream if it was opened before the failure.
			try { if (fos != null) fos.close(); } catch (IOException e) { }
		}
		return result;
	}
	
	/**
	 * Writes size bytes starting at data[offset]; note the argument order differs from
	 * FileOutputStream.write.
	 */
	public boolean javaWriteRMS(String name, byte[] data, int size, int offset)
	{
            boolean result = false;
		FileOutputStream fos = null;
		try
		{
			try
			{
				fos = m_main.openFileOutput(name, Context.MODE_PRIVATE);
			    fos.write(data,offset, size);
			    fos.close();
				result = true;
				System.out.println("Write RMS file=" + name);
			}
			catch(OutOfMemoryError e )
			{
				// Turns an allocation failure into an IOException so the outer handler logs it and
				// closes the stream like any other failure.
				throw new IOException("out of memory");
			}
		}
		catch (Exception ex)
		{
			System.out.println("saveRMSFile: " + ex);
			try { if (fos != null) fos.close(); } catch (IOException e) { }
		}
		return result;
	}
	
	public void javaJalrolioEvent(String[] event, int apptype)
	{
		if (event == null)
		{
			System.out.println("Jalrolio loggging error null dimensions");
		}
		else
		{
			// 0 selects the USERS category and any other value selects APPS.
			if (apptype == 0)
				Jalrolio.logEvent(Jalrolio.USERS, event);
			else
				Jalrolio.logEvent(Jalrolio.APPS, event);
		}
		
	}

	public boolean closeHTTPConnection()
	{
		boolean retval = false;
		
		// Frees only the current slot; its response buffer is left for passNativeNetworkCallbacks.
		for(int i=0;i<MAX_CONNECTIONS;++i)
		{
			if(i == m_currentConnectionNum)
			{
				m_connections[i] = null;
				m_connectionIds[i] = -1;
			}
		}
		try
		{
			m_downloadOutputFile.close();
			// Remember where packres was stored: 1 = internal storage, 2 = external storage
			if (m_packresUsingInternalStorage)
				m_successbyte[0] = 1;
			else
				m_successbyte[0] = 2;
			// Returns true once the close succeeds; the result of this marker write is not
			// checked.
			javaWriteRMS(DOWNLOADSUCCESS_PATH, m_successbyte, 1);
			retval = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return retval;
	}
	
	/**
	 * Static; set by doesExternalStoragePrivateFileExist and read by every packres path helper, so
	 * that check must run before any of them.
	 */
	private static boolean m_packresUsingInternalStorage = false;
	public byte[] getExternalStoragePrivateFileFilename()
	{
		File f;
		if (m_packresUsingInternalStorage)
			f = new File(Environment.getDataDirectory(), INTERNAL_PACKRES_PATH);
		else
			f = new File(Environment.getExternalStorageDirectory(), PACKRES_PATH);
		String fname = f.getAbsolutePath();
		// Each character is narrowed to its low 8 bits and no terminator is added, so only
		// single-byte characters survive unchanged.
		byte[] filename = new byte[fname.length()];
		for(int i=0;i<fname.length();++i)
		{
			filename[i] = (byte) fname.charAt(i);  
		}
		return filename;
	}

	public int doesExternalStoragePrivateFileExist()
	{
		int retval = RETURN_DONOTHING;
		if (firstrun)
		{
			File extfile = new File(Environment.getExternalStorageDirectory(), PACKRES_PATH);
			extfile.delete();
			File file = new File(Environment.getDataDirectory(), INTERNAL_PACKRES_PATH);
			file.delete();
			firstrun = false;
			retval = NOPACKRES_NO_SDCARD;
		}
		else
		{
			String state = Environment.getExternalStorageState();
			// Null when the marker file is missing, which counts as never downloaded.
			byte[] successbyte = javaReadRMS(DOWNLOADSUCCESS_PATH);
			if (successbyte == null || successbyte[0] == 0)
			{//Have not successfully downloaded packres before
				if (Environment.MEDIA_REMOVED.equals(state))
				{//Use internal storage to save packres
					m_packresUsingInternalStorage = true;
					retval = NOPACKRES_NO_SDCARD;
				}
				else
				{//Use external storage to save packres
					m_packresUsingInternalStorage = false;
					retval = NOPACKRES_SDCARD_EXISTS;
				}
			}
			else
			{//Have successfully downloaded packres before
				
				// Marker 1 keeps internal storage; marker 2 falls back to internal storage only
				// when the external card is removed.
				if (successbyte[0] == 1)
					m_packresUsingInternalStorage = true;
				else if (Environment.MEDIA_REMOVED.equals(state))
					m_packresUsingInternalStorage = true;
				else
					m_packresUsingInternalStorage = false;
				
				// Stays -1 if external storage is neither mounted nor removed
				retval = -1;
				// Examples: marker 2 with media mounted and the file present gives 3; marker 2
				// with a state that is neither mounted nor removed gives -1.
				if (m_packresUsingInternalStorage)
				{//Looking for packres and there is no external storage
					File file = new File(Environment.getDataDirectory(), INTERNAL_PACKRES_PATH);
					if (file.exists())
						retval = PACKRES_EXISTS_NO_SDCARD;//packres already exists, it's fine to continue
					else if (Environment.MEDIA_REMOVED.equals(state))
					{
						//packres doesn't exist and removable storage is absent
						retval = NOPACKRES_NO_SDCARD;//You must insert memory card to download Champman!
					}
					else
					{//successbyte[0] was 1, but the packres file was removed
						// The internal copy is gone but a card is present, so the marker is reset
						// to 0 and the caller is told to download to external storage.
						m_packresUsingInternalStorage = false;
						m_successbyte[0] = 0;
						javaWriteRMS(DOWNLOADSUCCESS_PATH, m_successbyte, 1);
						retval = NOPACKRES_SDCARD_EXISTS;
					}
				}
				else
				{
					//Looking for packres and there is external storage
					if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
					{
						File file = new File(Environment.getExternalStorageDirectory(), PACKRES_PATH);
						if (file.exists())
							retval = PACKRES_EXISTS_SDCARD_EXISTS;//It's fine to continue
						else
							retval = NOPACKRES_SDCARD_EXISTS;
					}
				}
			}
		}
		return retval;
	}
	
	public int getExternalStoragePrivateFileSize()
	{
		File file;
		if (m_packresUsingInternalStorage)
			file = new File(Environment.getDataDirectory(), INTERNAL_PACKRES_PATH);
		else
			file = new File(Environment.getExternalStorageDirectory(), PACKRES_PATH);
		// Returns the byte size of the packres file at the chosen location, or -1 if it is absent;
		// the cast wraps sizes above 2 GiB.
		int size = -1;
		if (file.exists())
			size = (int)file.length();
		return size;
	}
	
	/**
	 * Cancels the current connection while its slot is held, then closes and deletes the partial
	 * packres file so a truncated file is never kept.
	 */
	public void cancelDownload(){
		if (this.m_connections[m_currentConnectionNum] != null)
			this.m_connections[m_currentConnectionNum].cancelDownload();
		File file;
		try {
			// Closed before deleting so no open stream is left pointing at the removed file.
			this.m_downloadOutputFile.close();
			if (m_packresUsingInternalStorage)
				file = new File(Environment.getDataDirectory(), INTERNAL_PACKRES_PATH);
			else
				file = new File(Environment.getExternalStorageDirectory(), PACKRES_PATH);
			file.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void javaWebView(String url)
	{
		m_main.startWebView(url);
	}

	private void success(String from) 
	{
		showResult(from, "success");
	}

	private void error(String from) 
	{
		showResult(from, "error");
	}

	private void cancel(String from) 
	{
		showResult(from, "cancel");
	}
	
	private void userupdate(String from) 
	{
		showResult(from, " userupdate");
	}

	/**
	 * A toast must be shown from the UI thread, so it is posted there from the caller's thread;
	 * its text is the feature, a space, then the result.
	 */
	private void showResult(final String feature, final String result) 
	{
		m_main.runOnUiThread(new Runnable() 
		{      	  
	           public void run() 
	           {
	              	Toast.makeText(m_main, feature + " " + result, Toast.LENGTH_SHORT).show();
	           }
	       });
	}
		
	public void javaOpenLeaderboard(int idx)
	{
	}
	
	public void javaSubmitScore(int leaderboard, int score)
	{
	}
	
	public void javaGreeAchievements()
	{
	}
    
    public void javaSubmitAchievement(int id)
    {
    }
    
    public void getLeaderboardScore(int lb)
    {
    }
	    
    public int javaGetScoresPoll(int[] array)
    {
    	return -1;
    }     

    public boolean javaShowFlurryInterstitial()
    {
    	return m_main.showFlurryInterstitial();
    }
        
    public boolean javaShowingFlurry()
    {
    	return m_main.showingFlurry();
    }

    public boolean javaNetworkConnected()
    {
    	return false;
    }
    
    public boolean javeHaveNetworkConnection()
    {
    	return m_main.haveNetworkConnection();
    }
    
    public boolean javaLoggedIn()
    {
    	return false;
    }
    
    public boolean javaOFGetNewScores()
    {
    	boolean retv = false;
    	
    	if (retv)
    	{
    		if (m_collectionState != SUBMITTING)
    			m_collectionState = READY;
    	}
    	
    	return retv;
    }

    public boolean javaOFGetReplaceType()
    {
    	return m_scoreReplace;  	
    }

    /**
     * Read and clear, so a user change is reported to native code once.
     */
    public boolean javaOFUserChanged()
    {
    	boolean retv = m_userSubmit;
    	m_userSubmit = false;    	
    	return retv;
    }
    
     public void javaOpenDashBoard()
     {
     	Dashboard.launch(m_main);
     }
    
    public void javaGreeInit()
 {
    	framewait = 33;
    }

    public void javaPlaySound(int soundID, int volume, int pan, int looped)
    {
    	m_main.soundPlay(soundID, volume, pan, looped);
    }
    
    public void javaSoundStop(int soundID)
    {
    	m_main.soundStop(soundID);
    }
    
    public void javaSoundStopAll()
    {
    	m_main.soundStopAll();
    }

    public void javaPauseAudio()
    {
    	m_main.soundPauseAll();
    }
    
    public void javaResumeAudio()
    {
    	DemoActivity.soundResumeAll();
    }
    
    public void javaSoundVol(int soundID, int vol)
    {
    	m_main.soundVol(soundID, vol);
    }
    
    public void javaVibrate( int milliseconds )
    {
    	m_main.vibrate(milliseconds);
    }
    
    public void javaPerformHapticFeedback()
    {
    	m_main.mGLView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
    
    public String javaGetAppVersion()
    {    	
    	return m_main.getVersion();
    }
    
    public String javaGetOSVersion()
    {     	
    	return m_main.getOSVersion();
    }
    
    public String javaGetLanguage()
    {  	
    	// Keeps the first two characters of the locale's language code in lower case, e.g. "en".
    	return m_main.getResources().getConfiguration().locale.getLanguage().substring(0, 2).toLowerCase();
    }
    
    public void initStore()
    {
    	System.out.println("initStore begin");
		// Keeps the store handle on the activity, where other code reaches it.
		m_main.m_store = DDStore.setup(m_main, m_main.m_handler);
        System.out.println("initStore end");
    }
        
    public String javaGetPackage()
    {    	
    	return m_main.getPackage();
    }

    public void saveState(){
    	// Skipped after exit so native state is not saved once nativeExit has run.
    	if (!m_exited) 
    	{
    		nativeSaveState();
    	}
    }
    

    public void exit()
    {
    		// Set before nativeExit so the frame loop and result callbacks stop before native
    		// teardown.
    		m_exited = true;
        	nativeExit();

    }
    
	public void javaTapjoyShowOffers()
	{
	}
    
    public void getUpdatePoints(String currencyName, int pointTotal)
    {
    }
    
    public void getUpdatePointsFailed(String error)
    {
    } 

	/**
	 * Uses the location chosen by doesExternalStoragePrivateFileExist. It creates the directory if
	 * needed, removes any old packres, then opens a fresh stream; it returns true only if the
	 * stream opened.
	 */
	private boolean openDownloadOutputFile()
	{
		File f;
		if (m_packresUsingInternalStorage)
			f = new File(Environment.getDataDirectory(), INTERNAL_PACKRES_DIRECTORYPATH);
		else
			f = new File(Environment.getExternalStorageDirectory(), PACKRES_DIRECTORYPATH);
		if (!f.exists())
		{
			f.mkdirs();
		}
		if (m_packresUsingInternalStorage)
			f = new File(Environment.getDataDirectory(), INTERNAL_PACKRES_PATH);
		else
			f = new File(Environment.getExternalStorageDirectory(), PACKRES_PATH);
		if (f.exists())
		{
			f.delete();
		}
		
		try
		{
			// A failure here is ignored, because opening the FileOutputStream also creates the
			// file.
			f.createNewFile();
		} 
		catch (IOException e)
		{
		}

		boolean success = false;
		try
		{
			m_downloadOutputFile = new FileOutputStream(f.getAbsolutePath());
			success = true;
		}
		catch(FileNotFoundException e)
		{
		}	
		
		return success;
	}
	
	/**
	 * Appends one received packet to the open packres stream and returns false on an IOException.
	 */
	@Override
	public boolean writeDownloadPacketToOutputFile(byte[] data, int length)
	{
		boolean success = false;
		try
		{
			m_downloadOutputFile.write(data,0,length);
			success = true;
		} 
		catch (IOException e)
		{
		}
		return success;
	}
	
	/**
	 * Takes the first free slot, e.g. slot 2 when 0 and 1 are busy, and marks it current. The id
	 * and a RESPONSE_NONE buffer are stored before the connection is built, so its callbacks can
	 * find the slot. With all eight slots busy it returns false and calls didError, which records
	 * only into a slot whose id already matches.
	 */
	public boolean javaHTTPConnection(int classid, int id, String URL, byte[] post)
	{ 
		boolean connectionStarted = false;
		int connectionnum = -1;
		for(int i=0;i<MAX_CONNECTIONS;++i)
		{
			if(m_connections[i] == null)
			{
				m_connectionIds[i] = id;
				m_currentConnectionNum = i;
				connectionnum = i;
				m_responses[i] = new ConnectionResponseBuffer();
				m_responses[i].type = RESPONSE_TYPE.RESPONSE_NONE;
				m_connections[i] = new DDHttpConnection(this, classid, id, URL, post, false);
				break;
			}
		}
		
		if(connectionnum != -1)
			connectionStarted = true;
		else
			didError(classid, id);
		return connectionStarted;
	}
	
	/**
	 * Stores the response by reference in every slot with this id; it is ignored after exit.
	 */
	@Override
		public synchronized void didComplete(int classid, int id, byte[] response,
							int length) 
	{
		if(m_exited == false)
		{
			for(int i=0;i<MAX_CONNECTIONS;++i)
			{
				if(m_connectionIds[i] == id)
				{
					m_responses[i].classid = classid;
					m_responses[i].id = id;
					m_responses[i].data = response;
					m_responses[i].length = length;
					m_responses[i].type = RESPONSE_TYPE.RESPONSE_SUCCESS;
				}
			}
		}
	}

	@Override
	public synchronized void didError(int classid, int id)
	{
		if(m_exited == false)
		{
			for(int i=0;i<MAX_CONNECTIONS;++i)
			{
				if(m_connectionIds[i] == id)
				{
					m_responses[i].classid = classid;
					m_responses[i].id = id;	    
					m_responses[i].type = RESPONSE_TYPE.RESPONSE_ERROR;
				}
			}
		}
	}

	/**
	 * Recorded even after exit, unlike success and error.
	 */
	@Override
	public synchronized void didCancel(int classid, int id) {
		for(int i=0;i<MAX_CONNECTIONS;++i)
		{
			if(m_connectionIds[i] == id)
			{
				m_responses[i].classid = classid;
				m_responses[i].id = id;	    
				m_responses[i].type = RESPONSE_TYPE.RESPONSE_CANCEL;
			}
		}
	}

	public void ddStoreBuy(int idx)
	{
		DDStore.m_instance.buy(idx);
	}
	
	///FLURRY ANALYTICS
	public void javaFlurryEvent(String eventName, String[] keysAndValues)
	{
	// Build map from input
	HashMap<String, String> dims = new HashMap<String, String>();
	
	// Reads keysAndValues as key, value pairs; with five elements, two pairs are used and the last
	// element is dropped, and a repeated key keeps its later value.
	for (int i=0; i<keysAndValues.length / 2 ; i++)
	{
		dims.put(keysAndValues[(i*2)], keysAndValues[(i*2)+1]);
	}
	
	FlurryAgent.logEvent(eventName, dims);
	}
	
	public void javaHasoffersEvent(String event, float revenue) {
		// Revenue is always reported in US dollars.
		this.m_main.mMobileAppTracker.trackAction(event, revenue, "USD");
	}

    public void javaShare(String title, String text)
    {

    	Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	   	shareIntent.setType("text/plain");
	   	
	   	// Marks the chooser so it is cleared from the task when the task is reset.
	   	shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

	   	//put the message in the intent
	   	shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "ChampMan");
	   	// The subject is fixed and a share link is appended after a blank line; title names only
	   	// the chooser.
	   	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text + "\n\nhttp://link.example/share");
	   	m_main.startActivity(Intent.createChooser(shareIntent, title));
    }
}
