/*
 * Checks, under Robolectric, the renderer's calls into the device's sound, network, vibration,
 * intent and points services. Before each test, setUp gives every media source a playable length,
 * launches DemoActivity through Host and gives it an 800 by 480 surface; the test then calls the
 * renderer. The sound test replaces SoundPool's shadow with ShadowStreams, which logs every stream
 * call. It drains that log through streamCalls, so each assertion sees only the calls since the
 * one before. The other tests read Robolectric's own shadows, the activity's started intents and
 * the log.
 */
package com.quanenia.champman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
	private DemoActivity m_activity;
	private DemoRenderer m_renderer;

	@Before
	public void setUp()
	{
		// Each data source gets a 1000 ms duration and no preparation delay, so the music
		// MediaPlayer can be prepared and played for whatever file the activity hands it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		m_activity = Host.launch().get();
		m_renderer = Host.surface(m_activity, 800, 480);
		Host.clearEngine();
	}

	/** Hands out a new stream id for each play and records what is done to each stream. */
	@Implements(SoundPool.class)
	public static class ShadowStreams extends ShadowSoundPool
	{
		/**
		 * Static, so the log outlives each SoundPool and each test; read it only through
		 * streamCalls, which empties it, or later reads will hold stale calls.
		 */
		static final List<String> s_calls = new ArrayList<>();
		/**
		 * Held per shadow instance, so the first play on a pool returns 101, the next 102.
		 */
		private int m_lastStream = 100;

		@Override
		@Implementation
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId)
		{
			// The superclass call keeps ShadowSoundPool's own playback record, which the test
			// reads through getResourcePlaybacks.
			super._play(soundId, left, right, priority, loop, rate, playerId);
			s_calls.add("play " + ++m_lastStream);
			return m_lastStream;
		}

		/**
		 * This and the three overrides below only log, so they leave ShadowSoundPool's state
		 * untouched.
		 */
		@Implementation
		protected void _setVolume(int stream, float left, float right)
		{
			s_calls.add("volume " + stream + " " + left);
		}

		@Implementation
		protected void pause(int stream)
		{
			s_calls.add("pause " + stream);
		}

		@Implementation
		protected void resume(int stream)
		{
			s_calls.add("resume " + stream);
		}

		@Implementation
		protected void stop(int stream)
		{
			s_calls.add("stop " + stream);
		}
	}

	/** The calls made to the sound pool's streams since the last look. */
	private static List<String> streamCalls()
	{
		// Copying before clearing returns a snapshot; the next call returns only calls made after
		// this one.
		List<String> calls = new ArrayList<>(ShadowStreams.s_calls);
		ShadowStreams.s_calls.clear();
		return calls;
	}

	@Test
	@Config(shadows = ShadowStreams.class)
	public void soundsPlayMusicLoopsAndEverythingPausesAndStops()
	{
		AudioManager audio = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
		m_renderer.javaLoadSound();
		int[] store = ReflectionHelpers.getStaticField(DemoActivity.class, "m_soundStore");
		// m_soundStore keeps four ints per sound, and the first of each four must be a positive
		// pool id, different for all 16 sounds.
		assertEquals(16, IntStream.range(0, 16).map(sound -> store[sound * 4]).filter(id -> id > 0).distinct().count());
		SoundPool pool = ReflectionHelpers.getStaticField(DemoActivity.class, "m_soundPool");
		MediaPlayer music = ReflectionHelpers.getStaticField(DemoActivity.class, "m_mediaPlayer");

		m_renderer.javaPlaySound(2, 50, 0, 0);
		// A level of 50 reaches the pool as a left volume of 0.5.
		assertEquals(0.5f, shadowOf(pool).getResourcePlaybacks(R.raw.goal1).get(0).leftVolume, 0.001f);
		// Sound 16 is past the 16 loaded sounds; the expected list below holds a single play, so
		// it starts no stream, and volume 20 on sound 2 reaches stream 101 as 0.2.
		m_renderer.javaPlaySound(16, 100, 0, 0);
		m_renderer.javaSoundVol(2, 20);
		assertEquals(List.of("play 101", "volume 101 0.2"), streamCalls());

		DemoActivity.GloabalVol(1f);
		// Compared as a set, since the order of the two volume calls is not asserted.
		assertEquals(Set.of("volume 0 5.5", "volume 101 5.5"), new HashSet<>(streamCalls()));

		// Sound 0 goes to the looping MediaPlayer at volume 1; the first expected call further
		// down shows it also sets stream 0 to 2.55, the same hundredth scale under which 50 gave
		// 0.5.
		m_renderer.javaPlaySound(0, 255, 0, 0);
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		assertEquals(1f, shadowOf(music).getLeftVolume(), 0.001f);

		m_renderer.javaPauseAudio();
		assertFalse(music.isPlaying());
		m_renderer.javaResumeAudio();
		assertTrue(music.isPlaying());
		m_renderer.javaSoundStop(2);
		// After the pause and the resume, stopping sound 2 resumes stream 101 once more before
		// stopping it.
		assertEquals(List.of("volume 0 2.55", "pause 101", "resume 101", "resume 101", "stop 101"), streamCalls());

		m_renderer.javaSoundStop(0);
		assertFalse(music.isPlaying());
		// Stop-all resumes and stops 101 again though it was already stopped, and the pause after
		// it logs nothing.
		m_renderer.javaSoundStopAll();
		m_renderer.javaPauseAudio();
		assertEquals(List.of("resume 101", "stop 101"), streamCalls());
	}

	private static NetworkInfo network(int type, String name, DetailedState state)
	{
		// Subtype 0 and always available; connected only when the state is CONNECTED.
		NetworkInfo network = ShadowNetworkInfo.newInstance(state, type, 0, true, state == DetailedState.CONNECTED);
		// Set by reflection so that getTypeName answers MOBILE or WIFI.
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
		// With both networks disconnected there is no connection.
		assertFalse(m_renderer.javeHaveNetworkConnection());
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", DetailedState.CONNECTED));
		assertTrue(m_renderer.javeHaveNetworkConnection());
		// Wi-Fi alone satisfies javeHaveNetworkConnection, yet javaNetworkConnected still answers
		// false.
		assertFalse(m_renderer.javaNetworkConnected());

		DemoRenderer.m_userSubmit = true;
		assertTrue(m_renderer.javaOFUserChanged());
		// The flag is reported once and then reads false.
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

		m_renderer.javaPerformHapticFeedback();
		// 1 is HapticFeedbackConstants.VIRTUAL_KEY.
		assertEquals(1, shadowOf(m_activity.mGLView).lastHapticFeedbackPerformed());

		m_renderer.javaShare("Share", "I won");
		Intent chooser = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the message, a blank line, then a link.
		assertEquals("I won\n\nhttp://link.example/share", share.getStringExtra(Intent.EXTRA_TEXT));

		m_renderer.javaOpenDashBoard();
		assertEquals("launch", ShadowLog.getLogsForTag("Dashboard").get(0).msg);

		DemoGLSurfaceView view3d = (DemoGLSurfaceView) m_activity.mGLView;
		// Totals 5 and 9 and a spend answer of 7 arrive before the first check, which asks only
		// for 5. After a second spend answer, of 0, the engine must have seen 7 as well.
		view3d.getUpdatePoints("coins", 5);
		view3d.getUpdatePoints("coins", 9);
		view3d.getSpendPointsResponse("coins", 7);
		assertTrue(Host.engineSaw("nativeTapjoyUpdatePoints(5)"));
		view3d.getSpendPointsResponse("coins", 0);
		assertTrue("a new total after a spend is pending again", Host.engineSaw("nativeTapjoyUpdatePoints(7)"));
	}
}
