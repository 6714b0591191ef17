package com.quanenia.champman;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The host's part that Android and the device's services play, for the start and the tests; and
 * what the engine stand-in prints, as the engine saw it.
 */
public final class Host
{
	private static final ByteArrayOutputStream s_printed = new ByteArrayOutputStream();

	static
	{
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream()
		{
			@Override
			public void write(int b)
			{
				console.write(b);
				s_printed.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len)
			{
				console.write(b, off, len);
				s_printed.write(b, off, len);
			}
		}, true));
	}

	/** Registers the Play Store's billing stand-in as the service that the store binds. */
	public static PlayStoreBillingService billing()
	{
		PlayStoreBillingService billing = new PlayStoreBillingService(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		return billing;
	}

	/** Starts the stub server for the outside servers and points the JVM's HTTP at it. */
	public static StubServer server(File content) throws IOException
	{
		StubServer server = new StubServer(0, StubServer.RATES, content);
		server.useAsProxy();
		return server;
	}

	/** A local port that nothing listens on, so a connection to it is refused. */
	public static int closedPort() throws IOException
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	/** Launches the game's activity as Android does, up to a visible window with focus. */
	public static ActivityController<DemoActivity> launch()
	{
		return Robolectric.buildActivity(DemoActivity.class).create().start().resume().visible().windowFocusChanged(true);
	}

	public static DemoRenderer renderer(DemoActivity activity)
	{
		return ((DemoGLSurfaceView) activity.mGLView).mRenderer;
	}

	/** The GL thread's first calls, with a surface of the given size. */
	public static DemoRenderer surface(DemoActivity activity, int width, int height)
	{
		DemoRenderer renderer = renderer(activity);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
		idle();
		return renderer;
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the engine stand-in has printed a call that starts so, since the last clear. */
	public static boolean engineSaw(String call)
	{
		return s_printed.toString().contains("engine: " + call);
	}

	public static void clearEngine()
	{
		s_printed.reset();
	}

	/** Waits up to ten seconds, idling the main looper, until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			idle();
			if (condition.getAsBoolean())
				return true;
		}
		return false;
	}
}
