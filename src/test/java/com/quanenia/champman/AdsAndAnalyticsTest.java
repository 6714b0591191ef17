package com.quanenia.champman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.PlayStoreBillingService;
import com.quanenia.core.DDStore;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest
{
	private static final String AD_SPACE = "CM Free Credits Android";

	/**
	 * Returns the newest message logged under the tag; when the tag has no entries, logs.get(-1)
	 * throws instead of returning null.
	 */
	private static String lastLog(String tag)
	{
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void theBannerShowsAndHidesUntilAnythingIsBought()
	{
		PlayStoreBillingService billing = Host.billing();
		DemoActivity activity = Host.launch().get();
		DemoRenderer renderer = Host.surface(activity, 800, 480);
		renderer.initStore();
		DDStore.m_instance.setupProducts(5, new String[] { "com.quanenia.champman.credits10" }, "purchases.example/receipt.php", "purchases.example/restore.php");

		View banner = DDAdvert.m_ad;
		assertSame(activity.findViewById(android.R.id.content), banner.getParent());
		// A second surface creation must keep the existing banner object rather than make another.
		renderer.onSurfaceCreated(null, null);
		assertSame(banner, DDAdvert.m_ad);

		DDAdvert.m_instance.adHide();
		// Hide and show take effect only once the main looper runs, so the visibility is read
		// after idling.
		Host.idle();
		assertEquals(View.GONE, banner.getVisibility());
		DDAdvert.m_instance.adShow();
		Host.idle();
		assertEquals(View.VISIBLE, banner.getVisibility());

		String credits = "{\"productId\":\"credits10\",\"purchaseToken\":\"token-c\",\"orderId\":\"order-1\"}";
		billing.setOwned("credits10", credits);
		// Once this purchase result has been handled on the next frame, adShow no longer brings
		// the banner back after adHide.
		shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", credits));
		renderer.onDrawFrame(null);
		DDAdvert.m_instance.adHide();
		DDAdvert.m_instance.adShow();
		Host.idle();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void interstitialsShowOneAtATimeAndAreFetchedAgain()
	{
		DemoActivity activity = Host.launch().get();
		DemoRenderer renderer = Host.renderer(activity);
		// Counts the FlurryAds entries already logged, so each later fetch can be checked as
		// exactly one more entry.
		int fetches = ShadowLog.getLogsForTag("FlurryAds").size();

		assertFalse("no ad is ready", renderer.javaShowFlurryInterstitial());
		assertEquals("fetchAd " + AD_SPACE + " FULLSCREEN", lastLog("FlurryAds"));
		assertEquals(fetches + 1, ShadowLog.getLogsForTag("FlurryAds").size());

		// The first request for the space is granted and marks the interstitial as showing; a
		// second request is refused while it shows.
		assertTrue(activity.shouldDisplayAd(AD_SPACE, null));
		assertTrue(renderer.javaShowingFlurry());
		assertFalse(activity.shouldDisplayAd(AD_SPACE, null));

		// Closing clears the showing flag and logs a new fetch, so the space may be shown again.
		activity.onAdClosed(AD_SPACE);
		assertFalse(renderer.javaShowingFlurry());
		assertEquals(fetches + 2, ShadowLog.getLogsForTag("FlurryAds").size());
		assertTrue(activity.shouldDisplayAd(AD_SPACE, null));
	}

	@Test
	public void rewardsAndEventsReachTheirServices() throws Exception
	{
		StubServer server = Host.server(new File("target"));
		DemoRenderer renderer = Host.renderer(Host.launch().get());

		renderer.javaSetupFlurryRewards("guid-1");
		assertEquals("setUserId guid-1", lastLog("FlurryAgent"));
		assertEquals("setUserCookies {udid=guid-1}", lastLog("FlurryAds"));

		// The trailing "odd" key has no value and is left out of the logged parameters.
		renderer.javaFlurryEvent("match", new String[] { "team", "Reds", "score", "3", "odd" });
		assertEquals("logEvent match {score=3, team=Reds}", lastLog("FlurryAgent"));

		renderer.javaHasoffersEvent("purchase", 2.5f);
		assertEquals("trackAction purchase 2.5 USD", lastLog("MobileAppTracker"));

		// A null array must not fail. Of the two requests checked below, a value of 0 arrives as
		// pv.cu.t 0 and a value of 7 arrives as 1.
		renderer.javaJalrolioEvent(null, 0);
		renderer.javaJalrolioEvent(new String[] { "signup" }, 0);
		renderer.javaJalrolioEvent(new String[] { "install" }, 7);
		assertNotNull(server.await(request -> "signup".equals(request.params.get("pv.cu.d_1")) && "0".equals(request.params.get("pv.cu.t"))));
		assertNotNull(server.await(request -> "install".equals(request.params.get("pv.cu.d_1")) && "1".equals(request.params.get("pv.cu.t"))));
		server.stop();
	}
}
