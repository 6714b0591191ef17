/*
 * Drives the in-app store as the renderer starts it, against PlayStoreBillingService, and checks
 * the calls the engine receives. setUp clears the DDStore singleton, creates the billing service,
 * launches the activity with a surface, starts the store and idles. It then sets up game 5 with
 * two products, coins100 at index 0 and stadium at index 1. Unlocks reach the engine only on a
 * later onDrawFrame, so tests draw a frame before checking them.
 */
package com.quanenia.champman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBillingService;
import com.quanenia.core.DDStore;
import com.quanenia.core.util.DDCrypt;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The store's jobs as the engine starts them through the renderer, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
	/**
	 * STADIUM carries an orderId, which becomes the receipt's tid; COINS has none.
	 */
	private static final String STADIUM = "{\"productId\":\"stadium\",\"purchaseToken\":\"token-s\",\"orderId\":\"ord-1\"}";
	private static final String COINS = "{\"productId\":\"coins100\",\"purchaseToken\":\"token-c\"}";

	private PlayStoreBillingService m_billing;
	private DemoActivity m_activity;
	private DemoRenderer m_renderer;

	@Before
	public void setUp()
	{
		// m_instance is static, so it is cleared for each test to build its own store.
		DDStore.m_instance = null;
		m_billing = Host.billing();
		m_activity = Host.launch().get();
		m_renderer = Host.surface(m_activity, 800, 480);
		Host.clearEngine();
		m_renderer.initStore();
		Host.idle();
		// Ids keep only their last dotted part, as DDStoreTest shows, so coins100 is index 0 and
		// stadium index 1.
		DDStore.m_instance.setupProducts(5, new String[] { "com.quanenia.champman.coins100", "com.quanenia.champman.stadium" },
				"purchases.example/purchasetrack/receipt.php", "purchases.example/purchasetrack/restore.php");
	}

	@Test
	public void initStoreSetsUpTheStoreAndTellsTheEngine()
	{
		assertSame(DDStore.m_instance, m_activity.m_store);
		assertTrue(Host.engineSaw("DDStore.nativeInit()"));
		assertTrue(Host.engineSaw("nativeStatusUpdate(0)"));
		// Index 5 is past both products and gets the same "Buy" as a product without a price.
		assertEquals("Buy", DDStore.m_instance.getPrice(5));
	}

	@Test
	public void aBuyThatBillingRefusesIsAnError()
	{
		// Stadium is not made buyable, so billing answers item unavailable (4) and the engine gets
		// error -1.
		m_renderer.ddStoreBuy(1);
		assertTrue(Host.engineSaw("nativeError(-1)"));
	}

	@Test
	public void anOwnedItemIsUnlockedOnTheNextFrameAndConsumedOnlyIfConsumable()
	{
		m_billing.setOwned("coins100", COINS);
		m_billing.setOwned("stadium", STADIUM);
		m_renderer.ddStoreBuy(0);
		// Even an owned item is not unlocked until the next frame.
		assertFalse(Host.engineSaw("nativeItemUnlocked("));

		m_renderer.onDrawFrame(null);
		assertTrue(Host.engineSaw("nativeItemUnlocked(0, 1, true)"));
		assertTrue(Host.engineSaw("nativeProcessComplete()"));
		m_renderer.ddStoreBuy(1);
		m_renderer.onDrawFrame(null);
		assertTrue(Host.engineSaw("nativeItemUnlocked(1, 1, true)"));
		// Coins100 was consumed by its token and stadium kept, so only stadium is still owned.
		assertEquals("[stadium]", m_billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").toString());
	}

	@Test
	public void aPaidPurchaseIsUnlockedRecordedAndItsReceiptSent() throws Exception
	{
		StubServer server = Host.server(new File("target"));
		m_billing.setBuyable("stadium");
		m_renderer.ddStoreBuy(1);
		// The buy intent is sent with request code 1001, and nothing counts as bought until its
		// result arrives.
		assertEquals(1001, shadowOf(m_activity).getLastIntentSenderRequest().requestCode);
		assertFalse(DDStore.m_instance.anythingBought());

		// Marked owned before the result so that billing's purchase list holds it, as after a real
		// payment.
		m_billing.setOwned("stadium", STADIUM);
		shadowOf(m_activity).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", STADIUM));
		m_renderer.onDrawFrame(null);
		// The last flag is false here but true for an already owned item above.
		assertTrue(Host.engineSaw("nativeItemUnlocked(1, 1, false)"));
		assertTrue(DDStore.m_instance.anythingBought());

		// The body is "s=" then the encrypted receipt; dropping two characters and applying crypt
		// again gives the plain text.
		StringBuffer receipt = new StringBuffer(server.await(request -> request.path.equals("/purchasetrack/receipt.php")).body.substring(2));
		DDCrypt.setup().crypt(receipt);
		assertTrue(receipt.toString(), receipt.toString().contains("&pid=stadium&tid=ord-1&"));
		server.stop();
	}

	@Test
	public void anUnpaidOrCancelledPurchaseUnlocksNothing()
	{
		shadowOf(m_activity).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", COINS));
		// The data names coins100, which billing does not own, so the engine gets this error code
		// instead of an unlock.
		assertTrue(Host.engineSaw("nativeError(-1431655766)"));

		// A cancelled purchase gives error -1.
		shadowOf(m_activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertTrue(Host.engineSaw("nativeError(-1)"));
		m_renderer.onDrawFrame(null);
		assertFalse(Host.engineSaw("nativeItemUnlocked("));
	}
}
