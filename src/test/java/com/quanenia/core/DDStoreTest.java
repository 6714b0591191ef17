/*
 * Tests DDStore directly, with no renderer, against PlayStoreBillingService: prices, purchase
 * results, restore, transaction slots, the receipt sent to the purchase server and DDCrypt. setUp
 * clears the singleton and sets up the store on a fresh DemoActivity, then idles. It then fills
 * m_products by hand and loads the saved transactions, so index 0 is coins100, 1 stadium and 2
 * positions5. Engine calls are read through Host.
 */
package com.quanenia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.android.vending.billing.PlayStoreBillingService;
import com.quanenia.champman.DemoActivity;
import com.quanenia.champman.Host;
import com.quanenia.core.util.DDCrypt;

import java.io.File;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The rules that the store's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DDStoreTest
{
	private PlayStoreBillingService m_billing;
	private DDStore m_store;

	@Before
	public void setUp()
	{
		DDStore.m_instance = null;
		m_billing = Host.billing();
		m_store = DDStore.setup(Robolectric.buildActivity(DemoActivity.class).create().get(), new Handler());
		Host.idle();
		// Short ids set by hand skip setupProducts, so no prices are fetched.
		DDStore.m_products = new String[] { "coins100", "stadium", "positions5" };
		DDStore.transactionsLoadAll();
		Host.clearEngine();
	}

	private static String purchase(String sku)
	{
		// The token is "token-" plus the sku, which consumePurchase matches to remove the item.
		return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
	}

	/** The only test here that sets products up, since the store fetches prices once a run. */
	@Test
	public void productsKeepTheirLastPartAndTakePricesFromBilling() throws Exception
	{
		m_billing.setPrice("coins100", "0.99");
		// The full name is cut to coins100; a name without dots stays as it is.
		m_store.setupProducts(5, new String[] { "com.quanenia.champman.coins100", "stadium" }, "purchases.example/r.php", "purchases.example/s.php");

		assertEquals("coins100", DDStore.m_products[0]);
		assertEquals("stadium", DDStore.m_products[1]);
		// Polled, since the price comes back after setupProducts has returned.
		assertTrue(Host.waitFor(() -> "0.99".equals(m_store.getPrice(0))));
		assertEquals("Buy", m_store.getPrice(1));
	}

	@Test
	public void aPurchaseResultWithoutDataIsAnError()
	{
		m_store.onActivityResult(1001, DemoActivity.RESULT_OK, new android.content.Intent());
		m_store.onActivityResult(1002, DemoActivity.RESULT_CANCELED, null);
		// With no renderer here, DDStore.update() is called by hand before the engine calls are
		// checked.
		DDStore.update();
		assertTrue(Host.engineSaw("nativeError(-1)"));
		assertFalse(Host.engineSaw("nativeItemUnlocked("));
	}

	@Test
	public void restoreUnlocksWhatBillingOwns()
	{
		m_billing.setOwned("stadium", purchase("stadium"));
		m_billing.setOwned("coins100", purchase("coins100"));

		m_store.restore();
		assertTrue(Host.engineSaw("nativeItemUnlocked(1, 1, true)"));
		assertTrue(Host.engineSaw("nativeItemUnlocked(0, 1, true)"));
		// Restore unlocks both but consumes only coins100.
		assertEquals("[stadium]", m_billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").toString());
	}

	@Test
	public void transactionsFillFreeSlotsAndReplaceMatchingIds()
	{
		assertFalse(m_store.anythingBought());

		DDStore.transactionSave("coins100", "t1", false);
		DDStore.transactionSave("stadium", "t2", false);
		assertEquals(1, m_store.productQuantity(0));
		assertEquals(1, m_store.productQuantity(1));

		// Id t1 already belongs to coins100's slot, so that slot becomes stadium: coins100 goes
		// from 1 to 0 and stadium from 1 to 2.
		DDStore.transactionSave("stadium", "t1", false);
		assertEquals(0, m_store.productQuantity(0));
		assertEquals(2, m_store.productQuantity(1));
		assertTrue(m_store.anythingBought());
	}

	@Test
	public void theKeyAndReceiptsGoToThePurchaseServer() throws Exception
	{
		StubServer server = Host.server(new File("target"));
		DDStore.m_keyUrl = new URL("http://purchases.example/purchasetrack/getAID.php");
		DDStore.m_receiptUrl = new URL("http://purchases.example/purchasetrack/receipt.php");
		DDStore.m_gameId = 5;
		DDStore.setDeviceID("device-7");

		String key = DDStore.getKey();
		// The key is 120 lowercase hex digits.
		assertTrue(key.matches("[0-9a-f]{120}"));

		m_store.sendReceipt("coins100", "order-9");
		String body = server.await(request -> request.path.equals("/purchasetrack/receipt.php")).body;
		assertTrue(body.startsWith("s="));
		StringBuffer receipt = new StringBuffer(body.substring(2));
		DDStore.m_crypt.crypt(receipt);
		// Eight capital letters, then fields in a fixed order ending with "&": gid 5 and did
		// device-7 from above, tid the order id.
		assertTrue(receipt.toString(), receipt.toString().matches("[A-Z]{8}time=\\d+&sid=2&did=device-7&num=1&gid=5&pid=coins100&tid=order-9&"));
		server.stop();
	}

	@Test
	public void cryptTwiceGivesTheTextBack()
	{
		StringBuffer text = new StringBuffer("pid=coins100&tid=9");
		DDCrypt crypt = DDCrypt.setup();
		crypt.crypt(text);
		assertNotEquals("pid=coins100&tid=9", text.toString());
		// Applying crypt twice gives the text back, so the same call both encrypts and decrypts.
		crypt.crypt(text);
		assertEquals("pid=coins100&tid=9", text.toString());
		// Each character becomes two lowercase hex digits: A is 41, z is 7a.
		assertEquals("417a", DDCrypt.stringToHex("Az"));
	}
}
