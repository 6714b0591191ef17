package com.quanenia.champman;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * Starts the game as Android starts it, with Robolectric as the host: mvn -q test -Dtest=GameStart
 *
 * The host's part: the Play Store's billing stand-in answers the store's bind, the stub server
 * stands in for the outside servers, and the GL thread's calls to the renderer are made here, since
 * there is no GL surface.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		Host.billing();
		StubServer server = Host.server(new File("target"));

		ActivityController<DemoActivity> controller = Host.launch();
		DemoRenderer renderer = Host.surface(controller.get(), 800, 480);
		for (int frame = 0; frame < 3; frame++)
			renderer.onDrawFrame(null);
		Host.idle();
		controller.pause().stop().destroy();

		server.await(request -> request.isGateway() && "End Session".equals(request.params.get("p.t")));
		server.stop();
	}
}
