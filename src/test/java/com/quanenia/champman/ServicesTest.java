package com.quanenia.champman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
	private DemoActivity m_activity;
	private DemoRenderer m_renderer;

	@Before
	public void setUp()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		m_activity = Host.launch().get();
		m_renderer = Host.surface(m_activity, 800, 480);
		Host.clearEngine();
	}

	@Test
	public void soundsPlayMusicLoopsAndEverythingPausesAndStops()
	{
		m_renderer.javaLoadSound();
		SoundPool pool = ReflectionHelpers.getStaticField(DemoActivity.class, "m_soundPool");
		MediaPlayer music = ReflectionHelpers.getStaticField(DemoActivity.class, "m_mediaPlayer");

		m_renderer.javaPlaySound(2, 100, 0, 0);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.goal1));
		m_renderer.javaPlaySound(16, 100, 0, 0);
		assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.goal1).size());

		m_renderer.javaPlaySound(0, 255, 0, 0);
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());

		m_renderer.javaPauseAudio();
		assertFalse(music.isPlaying());
		m_renderer.javaResumeAudio();
		assertTrue(music.isPlaying());

		m_renderer.javaSoundVol(2, 50);
		DemoActivity.GloabalVol(1f);
		m_renderer.javaSoundStop(0);
		assertFalse(music.isPlaying());
		m_renderer.javaSoundStopAll();
	}

	private static NetworkInfo network(int type, String name, DetailedState state)
	{
		NetworkInfo network = ShadowNetworkInfo.newInstance(state, type, 0, true, state == DetailedState.CONNECTED);
		ReflectionHelpers.setField(network, "mTypeName", name);
		return network;
	}

	@Test
	public void platformQuestionsAreAnswered()
	{
		assertEquals("1.0", m_renderer.javaGetAppVersion());
		assertEquals(Build.VERSION.RELEASE, m_renderer.javaGetOSVersion());
		assertEquals("en", m_renderer.javaGetLanguage());
		assertEquals("com.quanenia.champman", m_renderer.javaGetPackage());
		ConnectivityManager connectivity = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", DetailedState.DISCONNECTED));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", DetailedState.DISCONNECTED));
		assertFalse(m_renderer.javeHaveNetworkConnection());
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", DetailedState.CONNECTED));
		assertTrue(m_renderer.javeHaveNetworkConnection());
		assertFalse(m_renderer.javaNetworkConnected());

		DemoRenderer.m_userSubmit = true;
		assertTrue(m_renderer.javaOFUserChanged());
		assertFalse(m_renderer.javaOFUserChanged());

		m_renderer.javaGreeInit();
		assertEquals(33, DemoRenderer.framewait);
	}

	@Test
	public void platformActionsReachTheDevice()
	{
		m_renderer.javaVibrate(40);
		assertEquals(40, shadowOf((Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		m_renderer.javaWebView("http://link.example/news");
		Intent view = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://link.example/news"), view.getData());

		m_renderer.javaShare("Share", "I won");
		Intent share = shadowOf(m_activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I won\n\nhttp://link.example/share", share.getStringExtra(Intent.EXTRA_TEXT));

		m_renderer.javaOpenDashBoard();
		assertEquals("launch", ShadowLog.getLogsForTag("Dashboard").get(0).msg);

		DemoGLSurfaceView view3d = (DemoGLSurfaceView) m_activity.mGLView;
		view3d.getUpdatePoints("coins", 5);
		view3d.getUpdatePoints("coins", 9);
		view3d.getSpendPointsResponse("coins", 0);
		assertTrue(Host.engineSaw("nativeTapjoyUpdatePoints(5)"));
	}
}
