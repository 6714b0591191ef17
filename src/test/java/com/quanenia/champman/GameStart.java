package com.quanenia.champman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * Starts the game as Android starts it, with Robolectric as the host: mvn test -Dtest=GameStart
 *
 * The host's part: the Play Store's billing service stand-in answers the store's bind, the stub
 * server stands in for the outside servers, and the GL thread's calls to the renderer are made
 * here, since no GL surface exists.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), new PlayStoreBillingService(application));
		StubServer server = new StubServer(0, StubServer.RATES, new File("target"));
		server.useAsProxy();

		ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).create().start().resume().visible().windowFocusChanged(true);
		DemoRenderer renderer = ((DemoGLSurfaceView) controller.get().mGLView).mRenderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		for (int frame = 0; frame < 3; frame++)
			renderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();

		server.await(request -> request.isGateway() && "End Session".equals(request.params.get("p.t")));
		server.stop();
	}
}
