/*
 * Hosts a native game drawn in a GL surface view and connects it to the device, ads, analytics and
 * sound. onCreate sends native code the keyboard, trackball, screen size, CPU and device-ID facts,
 * points it at the packaged resource asset, and feeds accelerometer readings to the view's
 * orientation. The lifecycle callbacks keep the renderer's m_interupted flag, a screen wake lock,
 * the sensor listener, the ad session and the Jalrolio session in step with the activity's
 * visibility. Sound state lives in one static int table of four-int records: sound 0 plays through
 * a looping MediaPlayer, and the others play through a SoundPool whose sample and stream IDs are
 * written back into the table.
 */
package com.quanenia.champman;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrolio.sdk.Jalrolio;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.mobileapptracker.MobileAppTracker;
import com.quanenia.core.DDStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DemoActivity extends Activity implements FlurryAdListener
{
	private String AID = "YOUR_APP_ID";

	/**
	 * Keys for the first argument of nativeProjectCfg; the calls shown pass 1 or 0 as the value.
	 */
	public final static int PRJ_CFG_KEYBOARD	=   1;
	public final static int PRJ_CFG_VFP         =   2;
	public final static int PRJ_CFG_NEON        =   3;
	public final static int PRJ_CFG_TRACKBALL   =   4;

	public static final boolean GREE_ENABLED = false;
	public static final boolean OPENFEINT_ENABLED = false;

	FrameLayout adLayout;
	/**
	 * The single ad space that every fetch, display and remove call uses, with adLayout as the
	 * container.
	 */
	String adSpace = "CM Free Credits Android";

	private SensorManager m_sensorManager;
    private SensorEventListener m_sensorListener;


	/**
	 * Set when shouldDisplayAd allows an ad and cleared in onAdClosed, so only one interstitial is
	 * allowed at a time.
	 */
	private boolean m_flurryAdShowing = false;
	/**
	 * Static so that the static GloabalVol can read volumes without an instance; it is assigned in
	 * onCreate.
	 */
	static AudioManager m_audioManager;

	public GLSurfaceView mGLView;

	/**
	 * Number of records in m_soundStore, so the table holds 16 * 4 = 64 ints.
	 */
	private static final int NUM_SOUNDS        =   16;

	/**
	 * Each record spans four ints, and the offsets below are added to sid * 4; for example, sound
	 * 2's stream ID sits at 2 * 4 + 1 = 9.
	 */
	private static final int   SOUND_LOAD_STRUCT_SIZE   =   4;
	/**
	 * Holds the SoundPool sample ID, or -1 while that sound is not loaded.
	 */
	private static final int   SOUND_LOAD_STRUCT_ID     =   0;     // sound controles
	/**
	 * Holds the stream ID returned by the latest SoundPool.play; 0 means no stream, and the pause,
	 * resume and stop-all loops skip it.
	 */
	private static final int   SOUND_LOAD_STRUCT_STREAM =   1;
	private static final int   SOUND_LOAD_STRUCT_RES_ID =   2;     // index into sound resource list  (known at compile time)
	/**
	 * Loop count handed to SoundPool.play; a value of -1 also raises the play priority to 1. Every
	 * record here starts at 0.
	 */
	private static final int   SOUND_LOAD_STRUCT_LOOP   =   3;

	/**
	 * Static, so every instance of the activity shares it. Requests for record 0 are routed to the
	 * MediaPlayer by soundPlay and soundStop, but soundLoad also loads its resource into the pool.
	 */
	private static int m_soundStore[] = {
        -1,   0,   R.raw.ambience_medium, 0,   // BGM Sound ID used for Menu
        -1,   0,   R.raw.email_alert, 0,
        -1,   0,   R.raw.goal1, 0,
        -1,   0,   R.raw.goal5, 0,
        -1,   0,   R.raw.miss1, 0,
        -1,   0,   R.raw.miss5, 0,
        -1,   0,   R.raw.near_miss1, 0,
        -1,   0,   R.raw.near_miss5, 0,
        -1,   0,   R.raw.referee_whistle1, 0,
        -1,   0,   R.raw.referee_whistle_long1, 0,
        -1,   0,   R.raw.referee_whistle_three1, 0,
        -1,   0,   R.raw.save1, 0,
        -1,   0,   R.raw.save5, 0,
        -1,   0,   R.raw.start_match_applause1, 0,
        -1,   0,   R.raw.reaction_to_red1, 0,
        -1,   0,   R.raw.substitution, 0
	};

	protected DDStore m_store;


	protected MobileAppTracker mMobileAppTracker;

	/**
	 * Set only when soundPauseAll actually pauses playing music, so soundResumeAll restarts music
	 * that was playing and nothing else.
	 */
	private static boolean m_resumeMusic = false;

	private PowerManager.WakeLock m_wl;
	private static SoundPool m_soundPool;
	private static MediaPlayer m_mediaPlayer;

	private Context mContext;

	public String m_deviceID;
	public ViewGroup m_rootViewGroup;

	/**
	 * Stores 1 or 0 instead of a boolean; onWindowFocusChanged compares it with 1 to spot a change
	 * from focused to unfocused.
	 */
	public int m_hasFocus = 0;

	protected boolean m_lostFocus = false;


	protected Handler m_handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Makes the hardware volume keys control the music stream, the same stream that both the
		// SoundPool and the MediaPlayer use.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		m_audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		super.onCreate(savedInstanceState);

		mContext = this;

		adLayout = new FrameLayout(this);

		initDeviceID();//be sure the have device ID
        
        
        // Native code receives 1 for a QWERTY keyboard and 0 for any other keyboard type; the
        // trackball check below follows the same pattern.
        int confKeyboard = getResources().getConfiguration().keyboard;
        if(confKeyboard == Configuration.KEYBOARD_QWERTY)
        	nativeProjectCfg(  PRJ_CFG_KEYBOARD, 1 ) ;
        else
        	nativeProjectCfg(  PRJ_CFG_KEYBOARD, 0 ) ;
        
        int confNav = getResources().getConfiguration().navigation;
        if(confNav == Configuration.NAVIGATION_TRACKBALL)
        	nativeProjectCfg(  PRJ_CFG_TRACKBALL, 1 ) ;
        else
        	nativeProjectCfg(  PRJ_CFG_TRACKBALL, 0 ) ;
                
        // Every later use casts mGLView to DemoGLSurfaceView, so the glsurface view in this layout
        // must be of that class.
        setContentView(R.layout.main);
		mGLView = (GLSurfaceView) findViewById(R.id.glsurface);
		mGLView.setId(-10066177);
		// Called for its side effects, which are sending make and model to native code and perhaps
		// setting the VFP config; the returned text is dropped.
		ReadCPUinfo();
        
        
        Display display = getWindowManager().getDefaultDisplay();
        boolean isLargeScreen = false;
        // A display at least 480 wide and over 320 high counts as large; 320x480 and 480x320 do not.
        if (display.getWidth() >= 480 && display.getHeight() > 320)
        {
        	isLargeScreen = true;
        }

    	nativeScreenSizeInit(isLargeScreen);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        System.out.println("Android memory class = " + activityManager.getMemoryClass());
        ((DemoGLSurfaceView)mGLView).setActivity(this);
        
        // Gives native code the APK path and the byte range of packres.png inside it; this has to
        // happen before the game reads its resources.
        initFileSystem("packres.png");

        m_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        // Forwards the three accelerometer axes to the view. The listener is registered in
        // onStart, onResume and onRestart, and removed in onStop and onDestroy.
        m_sensorListener = new SensorEventListener()
        {
          public void onSensorChanged(SensorEvent event)
          {
              if (mGLView != null)
                  ((DemoGLSurfaceView)mGLView).setOrientation(event.values[0], event.values[1], event.values[2]);
          }

          public void onAccuracyChanged(Sensor sensor, int accuracy)
          {
          }
       };
       mGLView.setVisibility(View.VISIBLE);
       
        // A new tracker is built and an install is tracked on every onCreate.
        mMobileAppTracker = new MobileAppTracker(this, 
				"YOUR_MAT_ADVERTISER_ID",
				"YOUR_MAT_KEY");

        mMobileAppTracker.trackInstall();
        
        // getCallingPackage returns null unless the activity was started for a result.
        mMobileAppTracker.setEventReferrer(getCallingPackage());

        // Created on the main thread during onCreate, so it posts to the main looper.
        m_handler	=	new Handler();
		PackageInfo pinfo;
		try
		{
			// The version code comes from the package manager and is passed as a string. Any
			// failure here, including the lookup, is only logged, and creation carries on.
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			Jalrolio.init(this, 100516, Integer.toString(pinfo.versionCode), "YOUR_JALROLIO_KEY", "YOUR_GCM_SENDER_ID");
		}
		catch(Exception e1)
		{
			System.out.println("|||||||||||||||||| JALROLIO SETUP FAILED ||||||||||||||||||");
		}
                
	}
	

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode,
									Intent data)
	{

		// Every result is passed on whatever its request code.
		m_store.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{

		// Counts as a loss only when focus goes from held to not held. For example, a first false
		// callback while m_hasFocus is still 0 does not pause the game.
		m_lostFocus =  	(!hasFocus) && (m_hasFocus == 1);
		m_hasFocus         =   (hasFocus) ? 1 : 0;
		
		
		if (m_lostFocus)
		{
			//stop rendering when we are offscreen
			m_lostFocus = false;
			((DemoGLSurfaceView)mGLView).mRenderer.m_interupted = true;
			// While the window is off screen, the renderer is flagged as interrupted and the
			// native side is paused. m_lostFocus is reset above, so it never carries over to the
			// next call.
			nativeSetPause();
		}
		else
		{
			if(!m_lostFocus)
			{
				((DemoGLSurfaceView)mGLView).mRenderer.m_interupted = false;
			}
		}
	}

	
	/**
	 * Returns true when any network whose type name is WIFI or MOBILE (ignoring case) reports that
	 * it is connected; other types do not count. It uses mContext, so it needs onCreate to have
	 * run first. An empty array gives false.
	 */
	public boolean haveNetworkConnection() 
	{
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;
	    boolean haveConnection = false;
	        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	        for (NetworkInfo ni : netInfo) {
	            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	                if (ni.isConnected())
	                    haveConnectedWifi = true;
	            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	                if (ni.isConnected())
	                    haveConnectedMobile = true;
	        }
	        if (haveConnectedWifi || haveConnectedMobile)
	        	haveConnection = true;
	    return haveConnection;
	}

	public void onRendered(String arg0)
	{
	}

	@Override
	protected void onStart()
	{
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        super.onStart();

        m_sensorManager.registerListener(m_sensorListener,
        						m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);

        // The lock is created and acquired once per instance. setReferenceCounted(false) makes a
        // single release in onPause free it, however many acquires have come before.
        if (m_wl == null)
        {
        	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        	m_wl = pm.newWakeLock( PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        	m_wl.acquire();
        	m_wl.setReferenceCounted(false);
        }

		// The ad session opens here and closes in onStop. A full-screen ad is fetched into
		// adLayout unless one is already ready.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAds.setAdListener(this);

		if(!FlurryAds.isAdReady(adSpace)){
			FlurryAds.fetchAd(mContext, adSpace, adLayout, FlurryAdSize.FULLSCREEN);
		}
	}

	@Override
	protected void onPause()
	{
		// Releases the screen lock so the device can dim while the activity is paused.
		if(m_wl != null)
			m_wl.release();

		super.onPause();

		// Pauses the GL view, flags the renderer as interrupted, saves its state, pauses native
		// code, and pauses sounds; soundPauseAll also records whether music was playing.
		mGLView.onPause();
		((DemoGLSurfaceView)mGLView).mRenderer.m_interupted = true;
		((DemoGLSurfaceView)mGLView).mRenderer.saveState();
		nativeSetPause();
		soundPauseAll();
	}

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // The extra's key is the package name followed by ".launchFromNotification", and it reads
        // false when the extra is absent.
        boolean launchedFromNotification = intent.getBooleanExtra(this.getPackageName() + ".launchFromNotification", false);
        if (launchedFromNotification)
        {
            Jalrolio.gotPushNotification();
        }
    }
    
	@Override
	protected void onResume()
	{
        // Takes back the lock that onPause released; because the lock is not reference counted, an
        // acquire on top of the one from onStart does not stack.
        if(m_wl != null)
        	m_wl.acquire();

		super.onResume();

		mGLView.onResume();

        m_sensorManager.registerListener(m_sensorListener,
        		m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
		// The interrupted flag is cleared only once DemoRenderer's static flag says the surface
		// exists.
		if(DemoRenderer.m_surfaceCreated)
		{
			((DemoGLSurfaceView)mGLView).mRenderer.m_interupted = false;
		}

		((DemoGLSurfaceView)mGLView).mRenderer.nativeResume();


        // getIntent() still returns the intent that started the activity, so the flag is removed
        // once reported. onNewIntent reads it from newer intents.
        Intent launchIntent = getIntent();
        boolean launchedFromNotification = launchIntent.getBooleanExtra(this.getPackageName() + ".launchFromNotification", false);
        if (launchedFromNotification)
        {
            // Removing the extra keeps a later onResume with the same intent from reporting the
            // notification a second time.
            launchIntent.removeExtra(this.getPackageName() + ".launchFromNotification");
            Jalrolio.gotPushNotification();
        }
	}

	@Override
	protected void onStop()
	{
		// Saves renderer state again, stops sensor delivery, removes the ad from adLayout and
		// closes both analytics sessions.
		super.onStop();
		((DemoGLSurfaceView)mGLView).mRenderer.saveState();
		m_sensorManager.unregisterListener(m_sensorListener);

		FlurryAds.removeAd(this, adSpace, adLayout);

		FlurryAgent.onEndSession(this);

		Jalrolio.endSession();
	}

	@Override
	protected void onRestart()
	{
        super.onRestart();
        m_sensorManager.registerListener(m_sensorListener, m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        		SensorManager.SENSOR_DELAY_FASTEST);
        // Sounds paused in onPause are resumed only here, after a stop and restart; a pause
        // followed straight by onResume leaves them paused.
        soundResumeAll();

        Jalrolio.restartSession();
	}

	@Override
	protected void onDestroy()
	{
        // Saves and exits the renderer, stops all sounds and unloads the pool, then drops the
        // sensor listener and the wake lock.
        super.onDestroy();
		((DemoGLSurfaceView)mGLView).mRenderer.saveState();
        ((DemoGLSurfaceView)mGLView).mRenderer.exit();

		soundStopAll();
		soundUnload();

        m_sensorManager.unregisterListener(m_sensorListener);
       	if (m_wl != null)
        	m_wl.release();
	}

	@Override
	public void spaceDidReceiveAd(String arg0)
	{
	}


	@Override
	public void onAdClosed(String arg0)
	{
		// Preload a new ad
		if(!FlurryAds.isAdReady(adSpace))
		{
			FlurryAds.fetchAd(mContext, adSpace, adLayout, FlurryAdSize.FULLSCREEN);
		}

		// Clearing the flag lets shouldDisplayAd allow the next interstitial.
		m_flurryAdShowing = false;
	}


	@Override
	public void onAdOpened(String arg0)
	{
	}

	public void SetupFlurryRewards(final String guid)
	{
		// Double-brace initialization creates an anonymous HashMap subclass that holds one entry,
		// "udid" mapped to guid.
		HashMap<String, String> userCookies = new HashMap<String, String>(){{
		    put("udid", guid);
		}};

		// The same guid serves as both the analytics user ID and the ad cookie value.
		FlurryAgent.setUserId(guid);
		FlurryAds.setUserCookies(userCookies);
	}

	@Override
	public void onApplicationExit(String arg0)
	{
	}

	@Override
	public void onRenderFailed(String arg0)
	{
	}

	@Override
	public void onVideoCompleted(String arg0)
	{
	}

	@Override
	public boolean shouldDisplayAd(String arg0, FlurryAdType arg1)
	{
		// Allows the first request and refuses every later one until onAdClosed resets the flag;
		// the ad space and type are not checked.
		if(!m_flurryAdShowing)
		{
			m_flurryAdShowing = true;
			return true;
		}

		return false;
	}

	@Override
	public void spaceDidFailToReceiveAd(String arg0)
	{
		System.out.println("--FLURRY-- " + arg0);
	}

	@Override
	public void onAdClicked(String arg0)
	{
	}


	public static native void nativeScreenSizeInit(boolean isLargeScreen);

	/**
	 * Shows an ad that is ready and at once fetches the next one; otherwise it starts a fetch and
	 * returns false so the caller can try again later. It does not set m_flurryAdShowing itself,
	 * because the shouldDisplayAd callback does that.
	 */
	public boolean showFlurryInterstitial()
	{      
		if(FlurryAds.isAdReady(adSpace))
		{
			FlurryAds.displayAd(mContext, adSpace, adLayout);

			//preload add
			FlurryAds.fetchAd(mContext, adSpace, adLayout, FlurryAdSize.FULLSCREEN);
			return true;
		}
		else
		{
			//try to preload add
			FlurryAds.fetchAd(mContext, adSpace, adLayout, FlurryAdSize.FULLSCREEN);
		}

		return false;
	}

	public boolean showingFlurry()
	{
		return m_flurryAdShowing;
	}

	static
	{
		// Runs when the class is first loaded, so the native library is in place before any native
		// method below is called.
		System.loadLibrary("champman");
	}

	public static native void	nativeProjectCfg( int key, int value );
	public static native void	nativeSetPause();
	private static native void	nativeSetDeviceID(String uid);
	private native void	nativeSetDeviceMakeModel(String manufacturer, String model);
	private static native boolean nativeSetFileSystem(String sourceDir_Name, String dataDir_Name,int offset, int length );


	/**
	 * Returns false if any step throws; for example, openFd fails when the asset is stored
	 * compressed. Offset and length are cast to int, so the asset's position and size must stay
	 * under 2 GB.
	 */
	private boolean initFileSystem(String resfile )
	{
		boolean ret = false;
		try
		{
			String name = getPackageName();
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(name, 0);

			// obtain an asset file
			AssetFileDescriptor fd = getAssets().openFd(resfile);

			// asset file is bundled in the resource file
			// the file name needs to be obtained from appInfo.sourceDir
			// the file offset needs to be obtained from the fd.getStartOffset()
			String fname = appInfo.dataDir + "/files";

			try
			{
				// make sure this folder exists
				File fdir = new File( fname );
				// mkdir returns false when the folder already exists, and that result is not
				// checked.
				fdir.mkdir();
			}
			catch (Exception e)
			{
				// skip
			}

			// setup filesystem
			fd.close();
			fd = getAssets().openFd(resfile);
			// Native code receives the APK path, the data directory, and the asset's byte offset
			// and length inside the APK.
			ret = nativeSetFileSystem( appInfo.sourceDir, appInfo.dataDir, (int) fd.getStartOffset(), (int) fd.getLength() );
			fd.close();
		}
		catch (Exception e)
		{

		}
		return ret;
	}


	/**
	 * Does nothing if a pool already exists. Otherwise it builds a pool for up to four streams at
	 * once, resets each record's ID and stream, and loads every non-zero resource. SoundPool.load
	 * returns the ID before decoding has finished.
	 */
	public void soundLoad()
	{
		if (m_soundPool != null)
			return;

		m_soundPool =   new SoundPool(4,AudioManager.STREAM_MUSIC,0);
		for(int i = 0, idx = 0; i < NUM_SOUNDS; i++, idx+=SOUND_LOAD_STRUCT_SIZE)
		{
			m_soundStore[idx+SOUND_LOAD_STRUCT_ID]     = -1;
			m_soundStore[idx+SOUND_LOAD_STRUCT_STREAM] = 0;
			
			if (m_soundStore[idx+SOUND_LOAD_STRUCT_RES_ID] != 0)
				m_soundStore[idx+SOUND_LOAD_STRUCT_ID]   = m_soundPool.load(this, m_soundStore[idx+SOUND_LOAD_STRUCT_RES_ID],1);
                
		}


		// The MediaPlayer is static and created once; soundUnload does not touch it.
		if(m_mediaPlayer == null)
		{
			try
	        {
				m_mediaPlayer = MediaPlayer.create(getApplicationContext(),R.raw.ambience_medium);
	        }
	        catch(Exception ex)
	        {
	        	//not much you can do you only have limited memory on the phone
	        	System.out.println("something went wrong loading all the music probably a memory issue");
	        }
		}

	}

    /**
     * Unloads each loaded sample and marks it -1, then releases the pool and sets it to null so
     * the next soundLoad builds it again.
     */
    public void soundUnload()
    {
        if (m_soundPool == null)
            return;
            
		for(int i = 0, idx = 0; i < NUM_SOUNDS; i++, idx+=SOUND_LOAD_STRUCT_SIZE)
		{
			if (m_soundStore[idx+SOUND_LOAD_STRUCT_ID] >= 0)
			{
				m_soundPool.unload(m_soundStore[idx+SOUND_LOAD_STRUCT_ID]);
				m_soundStore[idx+SOUND_LOAD_STRUCT_ID] = -1;
			}

		}

        m_soundPool.release();
        m_soundPool =   null;
        
    }

	/**
	 * For sid 0, vol runs from 0 to 255, so 128 gives 128 / 255 = 0.50 and music restarts from the
	 * beginning, looping. For other sids, vol is a percentage scaled by the music stream level: at
	 * level 10 of 15 with vol 50, 10 / 15 * 50 / 100 = 0.33. ptot is not read.
	 */
	public void soundPlay(int sid,int vol,  int ptot,int loop)
	{
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if(sid == 0)
		{
			if (m_mediaPlayer != null)
			{
				soundVol(sid,vol);
				m_mediaPlayer.setVolume((vol/255.f), (vol/255.f));
				m_mediaPlayer.seekTo(0);
	            m_mediaPlayer.setLooping(true);
	            m_mediaPlayer.start();
			}
		}
		else
		{
        int sidx = sid*SOUND_LOAD_STRUCT_SIZE;
        if ((m_soundPool == null) || (sid < 0) || (sid >= NUM_SOUNDS))
            return;

		// Plays only when the sample was loaded, meaning its ID is 0 or more.
		if (m_soundStore[sidx+SOUND_LOAD_STRUCT_ID] >= 0)
		{ 

			AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			// stmVol is a float, so dividing by the int maximum does not truncate to 0 or 1.
			float stmVol = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			stmVol /= mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			stmVol *= vol;
			stmVol /= 100;


            int priority;
            if (m_soundStore[sidx+SOUND_LOAD_STRUCT_LOOP] == -1)
                priority = 1;
            else
                priority = 0;
			// The stream ID is kept so that later volume, pause, resume and stop calls can reach
			// this playback; playing again overwrites it, so only the newest playback of a sound
			// can be reached.
			m_soundStore[sidx + SOUND_LOAD_STRUCT_STREAM] = m_soundPool.play(m_soundStore[sidx + SOUND_LOAD_STRUCT_ID], stmVol, stmVol, priority,
								m_soundStore[sidx + SOUND_LOAD_STRUCT_LOOP], 1.0f);
        }
		}
    }
    
    /**
     * Uses the same percentage formula as soundPlay and applies it to the sound's last stored
     * stream.
     */
    public void soundVol(int sid,int vol)
    {
		int sidx = sid*SOUND_LOAD_STRUCT_SIZE;
        if ((m_soundPool == null) || (sid < 0) || (sid >= NUM_SOUNDS))
            return;

        if (m_soundStore[sidx+SOUND_LOAD_STRUCT_ID] >= 0)
        {

        AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		float stmVol = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		stmVol /= mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		stmVol *= vol;
		stmVol /= 100;
		m_soundPool.setVolume(m_soundStore[sidx + SOUND_LOAD_STRUCT_STREAM], stmVol, stmVol);
        }
    }

    /**
     * Static; it returns on the first pass when there is no pool. It adds a tenth of the integer
     * system-stream level times dir; for example, level 7 with dir 1 gives 7 + 0.7 = 7.7, which is
     * applied to every record's stream.
     */
    public static void GloabalVol(float dir)
    {
        for(int i = 0; i < NUM_SOUNDS; i++)
        {
            if (m_soundPool == null)
                return;
            
            float stmVol = m_audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            stmVol += ((stmVol/10)*dir);
            m_soundPool.setVolume(m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_STREAM], stmVol, stmVol);

        }
    }
    
    /**
     * For sid 0, the music is stopped and then prepared again, because a MediaPlayer has to be
     * prepared before it can start after a stop; errors are only logged. For other sids, the last
     * stream is stopped but its stored stream ID is left as it was.
     */
    public void soundStop(int sid)
    {
		if(sid == 0)
		{
			if (m_mediaPlayer == null)
				return;

			m_mediaPlayer.stop();
			try 
			{
				m_mediaPlayer.prepare();
			}
			catch (IOException ioe) 
			{
				System.err.println("soundStop ioe: " + ioe.getMessage());
			}
			catch (IllegalStateException ise)
			{
				System.err.println("soundStop ise: " + ise.getMessage());
			}
		}
		else
		{
        int sidx = sid*SOUND_LOAD_STRUCT_SIZE;
        if ((m_soundPool == null) || (sid < 0) || (sid >= NUM_SOUNDS))
            return;

		if (m_soundStore[sidx+SOUND_LOAD_STRUCT_ID] >= 0)
		{
			m_soundPool.resume(m_soundStore[sidx + SOUND_LOAD_STRUCT_STREAM]);
			m_soundPool.stop(m_soundStore[sidx + SOUND_LOAD_STRUCT_STREAM]);			
        }
		}
    }

    /**
     * Music is stopped even when there is no pool. Each stopped stream field is reset to 0, so the
     * pause and resume loops skip it.
     */
    public void soundStopAll()
    {
    	soundStop(0);
    	
    	if (m_soundPool == null)
             return;
            
		for(int i = 0, sidx = 0; i < NUM_SOUNDS; i++, sidx+=SOUND_LOAD_STRUCT_SIZE)
		{
            if ((m_soundStore[sidx+SOUND_LOAD_STRUCT_ID] >= 0) &&
                (m_soundStore[sidx+SOUND_LOAD_STRUCT_STREAM] != 0))
            {
    			m_soundPool.resume(m_soundStore[sidx + SOUND_LOAD_STRUCT_STREAM]);
    	        m_soundPool.stop(m_soundStore[sidx + SOUND_LOAD_STRUCT_STREAM]);
    			m_soundStore[sidx + SOUND_LOAD_STRUCT_STREAM] = 0;
            }
		}

    }
    
    /**
     * Pauses music only if it is playing, and records that fact; it then pauses every pool stream
     * that was loaded and started.
     */
    public void soundPauseAll()
    {


		if ((m_mediaPlayer != null) && (m_mediaPlayer.isPlaying()))
		{
			m_mediaPlayer.pause();
			m_resumeMusic = true;
		}

    	if (m_soundPool == null)
             return;

		for(int i = 0, sidx = 0; i < NUM_SOUNDS; i++, sidx += SOUND_LOAD_STRUCT_SIZE)
		{
			if ((m_soundStore[sidx + SOUND_LOAD_STRUCT_ID] >= 0) &&
                (m_soundStore[sidx + SOUND_LOAD_STRUCT_STREAM] != 0))
			{
				m_soundPool.pause(m_soundStore[sidx + SOUND_LOAD_STRUCT_STREAM]);
			}
		}

    }

    /**
     * Static, so it can run without an instance; it resumes the music and streams that
     * soundPauseAll paused.
     */
    public static void soundResumeAll()
    {

    	if ((m_mediaPlayer != null) && (m_resumeMusic))
		{
			m_mediaPlayer.start();
			m_resumeMusic = false;
		}

    	if (m_soundPool == null)
             return;

		for(int i = 0, sidx = 0; i < NUM_SOUNDS; i++, sidx+=SOUND_LOAD_STRUCT_SIZE)
		{
			if ((m_soundStore[sidx + SOUND_LOAD_STRUCT_ID] >= 0) &&
                (m_soundStore[sidx + SOUND_LOAD_STRUCT_STREAM] != 0))
			{
				m_soundPool.resume(m_soundStore[sidx + SOUND_LOAD_STRUCT_STREAM]);
			}
		}
    }

    /**
     * Any Throwable from the vibrator is swallowed, for example a SecurityException when the
     * permission is missing.
     */
    public void vibrate( int ms )
    {
    	Vibrator v = (Vibrator)getSystemService( Context.VIBRATOR_SERVICE );
    	if( v != null )
    	{
    		try
    		{
    			v.vibrate( ms );
    		}
    		catch( Throwable e )
    		{
    		}
    	}
    }

    /**
     * Opens the URL with a VIEW intent so the system picks a handler; failures such as no matching
     * activity are ignored.
     */
    public void startWebView(String url)
    {
    	try
    	{
	    	Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
	        startActivity(viewIntent);
    	}
    	catch(Exception e)
    	{

    	}
    }


    /**
     * Reads /proc/cpuinfo through cat in chunks of 1024 bytes, decoded with the default charset;
     * on an IOException it keeps whatever text it had read. It then logs build properties, sends
     * make and model to native code, and chooses the VFP config.
     */
    private String ReadCPUinfo()
    {
        String result = "";
        try
        {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            int count;
            while ((count = in.read(re)) != -1) {
                result = result + new String(re, 0, count);
            }
            in.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        System.out.println("----- CPUInfo -----");
        System.out.println(result);
        System.out.println("BOARD " + Build.BOARD);
        System.out.println("BRAND " + Build.BRAND);
        System.out.println("CPU " + Build.CPU_ABI);
        System.out.println("DEVICE " + Build.DEVICE);
        System.out.println("DISPLAY " + Build.DISPLAY);
        System.out.println("FINGERPRINT " + Build.FINGERPRINT);
        System.out.println("HOST " + Build.HOST);
        System.out.println("ID " + Build.ID);
        System.out.println("MANU " + Build.MANUFACTURER);
        System.out.println("MODEL " + Build.MODEL);
        System.out.println("PRODUCT " + Build.PRODUCT);
        System.out.println("TAGS " + Build.TAGS);
        System.out.println("Release " + Build.VERSION.RELEASE);

        nativeSetDeviceMakeModel(Build.MANUFACTURER, Build.MODEL);

        String cpuABI = Build.CPU_ABI;

        // "vfpv3" also contains "vfp". So a CPU that lists vfp on an armeabi ABI gets VFP set to
        // 1, while one that lists vfpv3 on armeabi-v7a gets nothing.
        if (result.contains("vfp"))
        {
        	// Test for vfpv3
        	if (result.contains("vfpv3") && cpuABI.contains("v7a"))
        	{
        		// Do Nothing
        	}
        	else
        	{
        		// only non-vfpv3 devices get the VFP configuration
        		nativeProjectCfg(PRJ_CFG_VFP, 1);
        	}
        }

        // NEON is detected but PRJ_CFG_NEON is not set
        if (result.contains("neon"))
        {
        }

        // maxMemory is the largest heap the VM allows, and totalMemory is the heap reserved so
        // far.
        long freeMem = Runtime.getRuntime().maxMemory();
        long totalMem = Runtime.getRuntime().totalMemory();
        System.out.println("Free memory=" + freeMem + " total=" + totalMem);

        return result;
    }

	public String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}

	/**
	 * Looks up the installed package named after this class's Java package; returns null on any
	 * failure, for example when no package has that name.
	 */
	public String getVersion()
	{
		String s = null;

		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getClass().getPackage().getName(), PackageManager.GET_META_DATA);
			s = pInfo.versionName;
		}
		catch(Exception e)
		{
		}

		return s;
	}

	/**
	 * Returns the Java package of the runtime class, or null on any exception.
	 */
	public String getPackage()
	{
		String s = null;

		try
		{
			s = getClass().getPackage().getName();
		}
		catch(Exception e)
		{
		}

		return s;
	}

	/**
	 * Builds the ID from a fixed prefix, then the telephony device ID, then ANDROID_ID, each
	 * appended as text; a null value adds the word "null". If a step throws, it is skipped, so the
	 * ID can end up as the prefix alone.
	 */
	private void initDeviceID()
	{
		m_deviceID = "1543";
		
		try
		{
			TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice;

			tmDevice = "" + tm.getDeviceId();
			m_deviceID = m_deviceID + tmDevice;
		}
		catch(Exception e)
		{
		}

		try
		{
			String androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
			m_deviceID = m_deviceID + androidId;
		}
		catch(Exception e)
		{
		}

		// Native code and DDStore both receive the same finished ID.
		nativeSetDeviceID(m_deviceID);
		DDStore.setDeviceID(m_deviceID);
	}
}
