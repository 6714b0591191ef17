package com.quanenia.champman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	private StubServer m_server;

	@Before
	public void setUp() throws Exception
	{
		// Static state outlives a single test, so it is reset here together with the engine log.
		DemoRenderer.m_surfaceCreated = false;
		Host.clearEngine();
		m_server = Host.server(new File("target"));
	}

	@After
	public void tearDown()
	{
		m_server.stop();
	}

	@Test
	public void startHandsTheEngineTheDeviceAndStartsTheServices() throws Exception
	{
		// The device ID handed to the engine ends with this telephony ID followed by the Android
		// ID, as in 15433580a1b2.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("3580");
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");

		DemoActivity activity = Host.launch().get();

		ApplicationInfo info = activity.getApplicationInfo();
		AssetFileDescriptor packres = activity.getAssets().openFd("packres.png");
		assertTrue(Host.engineSaw("nativeSetDeviceID(15433580a1b2)"));
		assertTrue(Host.engineSaw("nativeProjectCfg(1, 0)"));
		assertTrue(Host.engineSaw("nativeProjectCfg(4, 0)"));
		assertTrue(Host.engineSaw("nativeProjectOneTimeInit()"));
		assertTrue(Host.engineSaw("nativeScreenSizeInit(false)"));
		// The file system call names the APK path, the data directory and the offset where
		// packres.png starts, taken from its asset descriptor.
		assertTrue(Host.engineSaw("nativeSetFileSystem(" + info.sourceDir + ", " + info.dataDir + ", " + packres.getStartOffset() + ", 78)"));
		assertTrue(activity.findViewById(-10066177) instanceof DemoGLSurfaceView);
		// The second MobileAppTracker entry must be the install tracking.
		assertEquals("trackInstall", ShadowLog.getLogsForTag("MobileAppTracker").get(1).msg);
		assertNotNull(m_server.await(request -> "Start Session".equals(request.params.get("p.t")) && "100516".equals(request.params.get("g.d"))));
	}

	/**
	 * The qualifiers add a QWERTY keyboard and a trackball, which turns the second value of
	 * configs 1 and 4 from 0 to 1.
	 */
	@Test
	@Config(qualifiers = "qwerty-trackball")
	public void keyboardAndTrackballAreReported()
	{
		Host.launch();

		assertTrue(Host.engineSaw("nativeProjectCfg(1, 1)"));
		assertTrue(Host.engineSaw("nativeProjectCfg(4, 1)"));
	}

	@Test
	public void lifecyclePausesSavesResumesAndEnds() throws Exception
	{
		ActivityController<DemoActivity> controller = Host.launch();
		DemoRenderer renderer = Host.surface(controller.get(), 800, 480);

		// Pausing marks the renderer interrupted and then saves and pauses the engine; resuming
		// clears the flag.
		controller.pause();
		assertTrue(renderer.m_interupted);
		assertTrue(Host.engineSaw("nativeSaveState()"));
		assertTrue(Host.engineSaw("nativeSetPause()"));

		controller.resume();
		assertFalse(renderer.m_interupted);
		assertTrue(Host.engineSaw("nativeResume()"));

		controller.pause().stop();
		assertNotNull(m_server.await(request -> "End Session".equals(request.params.get("p.t"))));

		controller.restart();
		// After a restart, a new session starts with a v.ll other than 0.
		assertNotNull(m_server.await(request -> "Start Session".equals(request.params.get("p.t")) && !"0".equals(request.params.get("v.ll"))));

		// Cleared so that the nativeExit checked next comes from the final destroy and not from
		// earlier steps.
		Host.clearEngine();
		controller.resume().pause().stop().destroy();
		assertTrue(Host.engineSaw("nativeExit()"));
		assertTrue(renderer.m_exited);
	}

	@Test
	public void focusLossInterruptsAndAPushIntentIsReported() throws Exception
	{
		ActivityController<DemoActivity> controller = Host.launch();
		DemoRenderer renderer = Host.surface(controller.get(), 800, 480);
		Host.clearEngine();

		controller.windowFocusChanged(false);
		assertTrue(renderer.m_interupted);
		assertTrue(Host.engineSaw("nativeSetPause()"));

		controller.windowFocusChanged(true);
		assertFalse(renderer.m_interupted);

		controller.newIntent(new Intent().putExtra("com.quanenia.champman.launchFromNotification", true));
		assertNotNull(m_server.await(request -> "1".equals(request.params.get("dv.pn"))));
	}

	@Test
	public void framesRunTheEngineAndTheDeferredSave()
	{
		DemoActivity activity = Host.launch().get();
		DemoGLSurfaceView view = (DemoGLSurfaceView) activity.mGLView;
		DemoRenderer renderer = Host.surface(activity, 800, 480);
		assertTrue(Host.engineSaw("nativeProjectInit("));
		assertTrue(Host.engineSaw("nativeSetScreenSize(800, 480, 0, 0)"));
		// An 800x480 surface gives a 960x620 virtual screen, while a 480x320 surface maps to
		// itself.
		assertEquals(960, view.m_tScreenW);
		assertEquals(620, view.m_tScreenH);

		renderer.onSurfaceChanged(null, 480, 320);
		assertEquals(480, view.m_tScreenW);
		assertEquals(320, view.m_tScreenH);

		// The deferred write stores nothing until the next frame, which then keeps only the first
		// 2 of the 3 bytes.
		renderer.javaWriteRMSLater("later", new byte[] { 1, 2, 3 }, 2);
		assertNull(renderer.javaReadRMS("later"));
		renderer.onDrawFrame(null);
		assertArrayEquals(new byte[] { 1, 2 }, renderer.javaReadRMS("later"));
		assertTrue(Host.engineSaw("nativeProjectRun(1)"));
		assertEquals(1, renderer.m_frameCount);

		// An interrupted renderer skips the frame, so the count stays at 1.
		renderer.m_interupted = true;
		renderer.onDrawFrame(null);
		assertEquals(1, renderer.m_frameCount);
	}

	@Test
	public void noFramesBeforeTheSurfaceAndNothingAfterExit()
	{
		DemoRenderer renderer = Host.renderer(Host.launch().get());
		// Drawing before onSurfaceCreated must not run the engine.
		renderer.onDrawFrame(null);
		assertFalse(Host.engineSaw("nativeProjectRun("));

		Host.surface(renderer.m_main, 800, 480);
		// After exit, neither a frame nor saveState reaches the engine.
		renderer.exit();
		Host.clearEngine();
		renderer.onDrawFrame(null);
		renderer.saveState();
		assertFalse(Host.engineSaw("nativeProjectRun("));
		assertFalse(Host.engineSaw("nativeSaveState()"));
	}

	@Test
	public void saveDataIsWrittenAndReadBack()
	{
		DemoActivity activity = Host.launch().get();
		DemoRenderer renderer = Host.renderer(activity);

		assertNull(renderer.javaReadRMS("save"));
		assertTrue(renderer.javaWriteRMS("save", new byte[] { 1, 2, 3, 4 }, 3));
		assertArrayEquals(new byte[] { 1, 2, 3 }, renderer.javaReadRMS("save"));
		// The four-argument form writes 2 bytes from offset 2, and the record read back is only
		// {3, 4}.
		assertTrue(renderer.javaWriteRMS("save", new byte[] { 1, 2, 3, 4 }, 2, 2));
		assertArrayEquals(new byte[] { 3, 4 }, renderer.javaReadRMS("save"));
		// A length beyond the one-byte array makes the write return false.
		assertFalse(renderer.javaWriteRMS("save", new byte[] { 1 }, 5));

		assertNull(DemoRenderer.readLastUser(activity));
		// The last user name round-trips with a non-ASCII character.
		DemoRenderer.writeLastUser(activity, "Zoë");
		assertEquals("Zoë", DemoRenderer.readLastUser(activity));
	}
}
