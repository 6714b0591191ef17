/*
 * Drives the renderer's HTTP connections and its packres download file against a stub server that
 * serves a temporary folder. Requests run in the background, and their results wait in response
 * buffers until onDrawFrame hands them to the engine. The tests therefore wait on those buffers or
 * run frames in a loop. Where packres is looked for depends on the external storage state and a
 * one-byte DownloadSuccess record; the four constants name the values
 * doesExternalStoragePrivateFileExist returns.
 */
package com.quanenia.champman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest
{
	/**
	 * As the tests show, 1 is added when a card is mounted and 2 when packres exists; -1 also
	 * occurs, for an unmounted card.
	 */
	private static final int NOPACKRES_NO_SDCARD = 0;
	private static final int NOPACKRES_SDCARD_EXISTS = 1;
	private static final int PACKRES_EXISTS_NO_SDCARD = 2;
	private static final int PACKRES_EXISTS_SDCARD_EXISTS = 3;

	@Rule
	public TemporaryFolder m_content = new TemporaryFolder();

	private StubServer m_server;
	private DemoRenderer m_renderer;

	@Before
	public void setUp() throws Exception
	{
		// The server serves this test's temporary folder and is made the JVM's HTTP proxy, so
		// content.example URLs reach it.
		m_server = Host.server(m_content.getRoot());
		m_renderer = Host.surface(Host.launch().get(), 800, 480);
		Host.clearEngine();
	}

	@After
	public void tearDown()
	{
		m_server.stop();
	}

	/** Runs frames, as the GL thread does, until the engine has printed the call. */
	private boolean framesUntilEngineSaw(String call) throws InterruptedException
	{
		// Each attempt runs one frame and then checks the log, within Host.waitFor's ten-second
		// limit.
		return Host.waitFor(() -> {
			m_renderer.onDrawFrame(null);
			return Host.engineSaw(call);
		});
	}

	@Test
	public void downloadsAreHandedToTheEngineOnAFrame() throws Exception
	{
		Files.write(new File(m_content.getRoot(), "small.bin").toPath(), new byte[1000]);
		Files.write(new File(m_content.getRoot(), "large.bin").toPath(), new byte[300000]);

		assertTrue(m_renderer.javaHTTPConnection(7, 3, "http://content.example/small.bin", null));
		assertTrue(m_renderer.javaHTTPConnection(7, 4, "http://content.example/large.bin", "a=1".getBytes(StandardCharsets.US_ASCII)));
		assertTrue(m_renderer.javaHTTPConnection(7, 5, "http://content.example/missing.bin", null));
		// With nothing listening on this port, the request fails through a refused connection
		// rather than a missing file.
		assertTrue(m_renderer.javaHTTPConnection(7, 6, "http://localhost:" + Host.closedPort() + "/refused", null));
		// The fields are private, so they are read by reflection. The four requests occupy slots 0
		// to 3 in call order, so slot 1 is the large download and slot 2 the missing one.
		ConnectionResponseBuffer[] responses = ReflectionHelpers.getField(m_renderer, "m_responses");
		DDHttpConnection[] connections = ReflectionHelpers.getField(m_renderer, "m_connections");
		assertTrue(Host.waitFor(() -> Arrays.stream(responses, 0, 4).allMatch(response -> response.type != RESPONSE_TYPE.RESPONSE_NONE)));
		assertEquals(100, connections[1].getDownloadProgress());
		assertEquals(0, connections[2].getDownloadProgress());
		assertFalse("results wait for a frame", Host.engineSaw("nativeHttpConnection"));

		m_renderer.onDrawFrame(null);
		assertTrue(Host.engineSaw("nativeHttpConnectionSuccess(7, 3, 131073, 1000)"));
		assertTrue(Host.engineSaw("nativeHttpConnectionSuccess(7, 4, 393217, 300000)"));
		assertTrue(Host.engineSaw("nativeHttpConnectionFailure(7, 5)"));
		assertTrue(Host.engineSaw("nativeHttpConnectionFailure(7, 6)"));
		// The second request carried a body, and the server received it on /large.bin as a=1.
		assertEquals("a=1", m_server.await(request -> request.path.equals("/large.bin")).body);
	}

	@Test
	public void eightConnectionsAtOnceAndACancelFreesItsSlot() throws Exception
	{
		// Eight connections fill every slot, so a ninth is refused until one finishes.
		for (int id = 0; id < 8; id++)
			assertTrue(m_renderer.javaHTTPConnection(1, id, "http://content.example/none", null));
		assertFalse(m_renderer.javaHTTPConnection(1, 8, "http://content.example/none", null));

		for (int id = 0; id < 8; id++)
			assertTrue(framesUntilEngineSaw("nativeHttpConnectionFailure(1, " + id + ")"));
		Host.clearEngine();
		// The socket accepts connections but never answers, so the request stays open until it is
		// cancelled.
		try (ServerSocket silent = new ServerSocket(0))
		{
			assertTrue(m_renderer.javaHTTPConnection(1, 9, "http://localhost:" + silent.getLocalPort() + "/", null));
			// didCancel frees the slot, and the frame after it must report nothing for id 9.
			m_renderer.didCancel(1, 9);
			m_renderer.onDrawFrame(null);
		}
		assertFalse(Host.engineSaw("nativeHttpConnection"));
	}

	@Test
	public void packresIsStoredOnTheCardAndFoundAgain() throws Exception
	{
		// With a mounted card and nothing written yet, the state is a card without packres.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(NOPACKRES_SDCARD_EXISTS, m_renderer.doesExternalStoragePrivateFileExist());
		File packres = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.distinctivegame.baseball/files/packres.bin");
		assertEquals(packres.getAbsolutePath(), new String(m_renderer.getExternalStoragePrivateFileFilename(), StandardCharsets.ISO_8859_1));

		// openDownloadOutputFile is private, hence the reflective call; only 3 of the 4 bytes are
		// written.
		assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(m_renderer, "openDownloadOutputFile"));
		assertTrue(m_renderer.writeDownloadPacketToOutputFile(new byte[] { 1, 2, 3, 4 }, 3));
		DDHttpConnection[] connections = ReflectionHelpers.getField(m_renderer, "m_connections");
		try (ServerSocket silent = new ServerSocket(0))
		{
			assertTrue(m_renderer.javaHTTPConnection(2, 1, "http://localhost:" + silent.getLocalPort() + "/", null));
			assertTrue(m_renderer.javaHTTPConnection(2, 0, "http://localhost:" + silent.getLocalPort() + "/packres", null));
			// Closing frees only the current connection's slot, which is slot 1, and leaves slot 0
			// open. It also records DownloadSuccess 2, which is read back below.
			assertTrue(m_renderer.closeHTTPConnection());
			assertNull("the current connection's slot is freed", connections[1]);
			assertNotNull(connections[0]);
		}

		// The file now holds the 3 written bytes, and the state reports both packres and a card.
		assertEquals(3, m_renderer.getExternalStoragePrivateFileSize());
		assertArrayEquals(new byte[] { 2 }, m_renderer.javaReadRMS("DownloadSuccess"));
		assertEquals(PACKRES_EXISTS_SDCARD_EXISTS, m_renderer.doesExternalStoragePrivateFileExist());
	}

	/** Records where the last download was stored, as closeHTTPConnection does: 1 inside, 2 on the card. */
	private void marker(int where)
	{
		m_renderer.javaWriteRMS("DownloadSuccess", new byte[] { (byte) where }, 1);
	}

	@Test
	public void theMarkerPinsWherePackresIsLookedFor() throws Exception
	{
		// Creates packres in the internal data path; the finally block deletes it so other tests
		// start without it.
		File inside = new File(Environment.getDataDirectory(), "/data/com.distinctivegame.baseball/files/packres.bin");
		inside.getParentFile().mkdirs();
		assertTrue(inside.createNewFile() || inside.exists());
		try
		{
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			marker(1);
			// With marker 1, the inside copy is found although a card is mounted. With marker 2,
			// it is still found once the card is removed.
			assertEquals(PACKRES_EXISTS_NO_SDCARD, m_renderer.doesExternalStoragePrivateFileExist());
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			marker(2);
			assertEquals(PACKRES_EXISTS_NO_SDCARD, m_renderer.doesExternalStoragePrivateFileExist());

			inside.delete();
			// Once the inside copy is gone and no card is mounted, the state is 0 whatever the
			// marker says.
			assertEquals(NOPACKRES_NO_SDCARD, m_renderer.doesExternalStoragePrivateFileExist());
			marker(1);
			assertEquals(NOPACKRES_NO_SDCARD, m_renderer.doesExternalStoragePrivateFileExist());
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// With a card mounted again, the lost inside copy resets the marker to 0 and the state
			// becomes a card without packres.
			assertEquals("a lost inside copy is fetched to the card", NOPACKRES_SDCARD_EXISTS, m_renderer.doesExternalStoragePrivateFileExist());
			assertArrayEquals(new byte[] { 0 }, m_renderer.javaReadRMS("DownloadSuccess"));

			marker(2);
			assertEquals(NOPACKRES_SDCARD_EXISTS, m_renderer.doesExternalStoragePrivateFileExist());
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			// With marker 2 and an unmounted card, -1 is returned.
			assertEquals(-1, m_renderer.doesExternalStoragePrivateFileExist());
		}
		finally
		{
			inside.delete();
		}
	}

	@Test
	public void withoutACardPackresGoesInsideAndACancelDeletesIt() throws Exception
	{
		// With the card removed, the packres path points into the data directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(NOPACKRES_NO_SDCARD, m_renderer.doesExternalStoragePrivateFileExist());
		assertTrue(new String(m_renderer.getExternalStoragePrivateFileFilename(), StandardCharsets.ISO_8859_1).startsWith(Environment.getDataDirectory().getPath()));

		assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(m_renderer, "openDownloadOutputFile"));
		assertTrue(m_renderer.writeDownloadPacketToOutputFile(new byte[] { 1, 2 }, 2));
		assertEquals(2, m_renderer.getExternalStoragePrivateFileSize());
		m_renderer.javaHTTPConnection(2, 1, "http://content.example/packres.bin", null);
		// Cancelling the download deletes the partial file, so its size reads -1.
		m_renderer.cancelDownload();
		assertEquals(-1, m_renderer.getExternalStoragePrivateFileSize());

		try (ServerSocket silent = new ServerSocket(0))
		{
			assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(m_renderer, "openDownloadOutputFile"));
			// The silent /packres request stays open while a later request fails. The cancel that
			// comes after that failure must still delete the file.
			m_renderer.javaHTTPConnection(2, 3, "http://localhost:" + silent.getLocalPort() + "/packres", null);
			m_renderer.javaHTTPConnection(2, 4, "http://content.example/missing.bin", null);
			assertTrue(framesUntilEngineSaw("nativeHttpConnectionFailure(2, 4)"));
			m_renderer.cancelDownload();
		}
		assertEquals("a cancel after a later request finished", -1, m_renderer.getExternalStoragePrivateFileSize());
	}
}
