/*
 * Bridges native game code to the platform's in-app billing service, API version 3. setup binds
 * the service and fills shared static state. setupProducts stores product ids, counts saved
 * purchases and starts a one-time background price lookup. buy and onActivityResult run a
 * purchase, consume items whose id contains coins, credits or positions, save the order in
 * activity preferences and post an encrypted receipt on a new thread. Results wait in static flags
 * until update hands them to native code. Every DDStore field is static, so the single instance
 * mainly carries the native callbacks.
 */
package com.quanenia.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.quanenia.champman.R;
import com.quanenia.core.util.DDCrypt;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONObject;

public class DDStore {	
	/**
	 * Created by setup; later setup calls return this same object after re-running nativeInit.
	 */
	public static DDStore m_instance;
	
	// product ids
	protected static int m_productBoughtId = -1;
	/**
	 * Set by buy or onActivityResult, then read and cleared by update; m_productBoughtId and
	 * m_restore are written together with it.
	 */
	protected static boolean m_purchaseComplete = false;
	protected static boolean m_restore = false;
	
	// transactions
	protected static final int TRANSACTION_COUNT_MAX = 32;
	/**
	 * Value returned for a missing preference key; a slot holding it counts as empty.
	 */
	protected static final String PREFERENCES_NONE = "_NONE";
	
	// android specific data
	protected static Activity m_activity;
	protected static Handler m_handler; 	
	protected static SharedPreferences m_preferences;
	protected static String m_deviceID = "";
	/**
	 * Null until onServiceConnected runs and again after a disconnect; buy, restore and the price
	 * task all call through it.
	 */
	protected static IInAppBillingService m_v3BillingService; 	
	protected static ServiceConnection m_serviceConnection;
	/**
	 * Set inside the task itself, so the lookup body runs at most once per process.
	 */
	protected static boolean m_priceTaskHasExecuted = false;
	protected static String m_duBerry;
	
	// system
	protected static final int ANDROID_SYSTEM_ID = 2;
	
	// status codes
	protected static final int DDS_SM_CONNECTING          = 1;
	/**
	 * Values passed to nativeStatusUpdate and nativeError; negative values report failures.
	 */
	protected static final int DDS_SM_DONE                = 0;
	protected static final int DDS_SM_FAIL_NOT_REACHABLE  = -1;
	protected static final int DDS_SM_FAIL_TIME_OUT       = -2;
	protected static final int DDS_SM_FAIL_NOT_AUTHORISED = -3;
	
	// products
	protected static String[] m_products;
	/**
	 * Parallel to m_products: holds each product's price string, or the buy label until a price
	 * arrives.
	 */
	protected static String[] m_productPrices;
	/**
	 * Number of saved transactions per product index, rebuilt by transactionsLoadAll.
	 */
	protected static int[] m_productQuantities;
	/**
	 * Fills every price with the localized buy label, polls every 10 ms until the service
	 * connects, then requests details for all product ids and overwrites the label of each
	 * returned productId with its price string. Entries that fail to parse or match no product
	 * keep the label.
	 */
	protected static final AsyncTask<Void, Void, Void> m_priceTask = new AsyncTask<Void, Void, Void>() {

	    @Override
	    protected Void doInBackground(Void... params) {
	        if(!m_priceTaskHasExecuted){
	        	m_priceTaskHasExecuted = true;
	        	// setupProducts assigns both arrays before calling execute, so they have the same
	        	// length here.
	        	for(int i = 0; i < m_products.length; ++i){
			        m_productPrices[i] = m_activity.getResources().getString(R.string.buy);
		        }
	        	
	        	// wait for the billing service to connect
	        	while(m_v3BillingService == null){
        			try {
						Thread.sleep(10L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	       	 	}
	        	
	        	ArrayList<String> skuList = new ArrayList<String> ();
	        	skuList.addAll(Arrays.asList(m_products));
	        	
	        	Bundle querySkus = new Bundle();
	        	querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
	        	
	        	try{
	        		Bundle skuDetails = m_v3BillingService.getSkuDetails(3, m_activity.getPackageName(), "inapp", querySkus);	
	        		int response = skuDetails.getInt("RESPONSE_CODE");
	        		
	        		// Any nonzero RESPONSE_CODE leaves every slot at the buy label.
	        		if(response == 0){
	        			ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
	        			
	        			for (String thisResponse : responseList) {
	        				try{
		        				JSONObject object = new JSONObject(thisResponse);
		        				String sku = object.getString("productId");
		        				String price = object.getString("price");
		        				
		        				for(int i = 0; i < m_products.length; ++i){
		        					if(m_products[i].equals(sku))
		        						m_productPrices[i] = price;
		        				}
	        				}catch (Exception e){
	        				}
	        			}	        			
	        		}
	        		
	        	} catch (RemoteException e) {
	        		// A failed remote call ends the task with the labels still in place.
	        		return null;
	        	}
	        }
	        
	        
	        return null;
	    }
	};
	
	// server data
	protected static URL m_receiptUrl;
	protected static URL m_restoreUrl;
	protected static URL m_keyUrl;
	
	// service
	protected static int m_gameId;
	
	// crypt
	protected static DDCrypt m_crypt;
		
	// info
	public class ProductTransaction {
		public String m_productId;
		public String m_transactionId;
		public int m_amount;
	};
	
	//constructor
	public DDStore(Activity activity, Handler handler){
    	// Only registers with native code; setup assigns the static activity and handler fields
    	// itself.
    	nativeInit();
	}
	
	// operations
	public static DDStore setup(Activity activity, Handler handler){	
		// A repeat call only re-runs nativeInit and returns the existing instance, keeping the
		// first activity, handler and service binding.
		if (m_instance != null) {
			m_instance.nativeInit();
			return m_instance;
		}
		
		m_activity = activity;
		m_handler = handler;
		m_instance = new DDStore(m_activity, m_handler);
		m_crypt = DDCrypt.setup();
    	// Transaction slots live in this activity's private preferences, so they belong to the
    	// activity passed on the first call.
    	m_preferences = m_activity.getPreferences(Activity.MODE_PRIVATE);
    	
    	// Reports DDS_SM_DONE to native code at once, before the service binding below has
    	// completed.
    	m_instance.onBillingSupported(true);
    	
    	m_serviceConnection = new ServiceConnection() {
    		 
    	    @Override
    	    public void onServiceDisconnected(ComponentName name) {
    	        // While this is null, buy and restore throw inside their try blocks and report
    	        // DDS_SM_FAIL_NOT_REACHABLE.
    	        m_v3BillingService = null;  
    	    }
    	 
    	    @Override
    	    public void onServiceConnected(ComponentName name, IBinder service) {
    	        // Setting the field releases the price task's polling loop.
    	        m_v3BillingService = IInAppBillingService.Stub.asInterface(service);
    	       	
    	       	if(!m_priceTaskHasExecuted && m_products != null && m_products[0] != null && m_productPrices != null){
    				String temp = m_productPrices[0];
    	       	}
    	    }
    	};
    	
    	// Binding is asynchronous, so m_v3BillingService stays null until onServiceConnected runs;
    	// BIND_AUTO_CREATE starts the service if needed.
    	m_activity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                m_serviceConnection, Activity.BIND_AUTO_CREATE);
		
		return m_instance;
	}
	
	/**
	 * The static m_instance keeps this object reachable, so the unbind cannot run while that
	 * reference is held.
	 */
	protected void finalize() {
		if (m_serviceConnection != null)
			m_activity.unbindService(m_serviceConnection);
	}
	
	public static void update() {
		// Delivers a finished purchase or restore to native code on the calling thread, then
		// clears the flag so each result is handed over once. Example: after onActivityResult
		// records index 2, the next call sends nativeItemUnlocked(2, 1, false) and resets the id
		// to -1; an id of -1 skips the unlock but still calls nativeProcessComplete.
		if (m_instance != null && m_purchaseComplete) {
			if (m_productBoughtId > -1) {
				m_instance.nativeItemUnlocked(m_productBoughtId, 1, m_restore);
				m_productBoughtId = -1;
			}
			m_instance.nativeProcessComplete();
			m_purchaseComplete = false;
		}
	}
	
	public static void setDeviceID(String deviceID) {
		// Sent as the did field of later receipts; empty until set.
		m_deviceID = deviceID;
	}
	
	public void buyV2(int productIdx) {
		if ( m_products == null || m_products.length <= productIdx || m_products[productIdx] == null)
			return;
		
		System.out.println(m_products[productIdx]);
	}
	
	/**
	 * Starts a purchase for one product index. On OK the buy intent is launched with request code
	 * 1001, which onActivityResult matches. On ITEM_ALREADY_OWNED the owned copy is looked up,
	 * consumed when its id contains coins, credits or positions, and on success queued for update
	 * as a restore. Any other code, or an exception such as an index outside m_products, reports
	 * DDS_SM_FAIL_NOT_REACHABLE.
	 */
	public void buy(int productIdx) {
		final String purchasedIdentifier = "inapp:" + m_activity.getPackageName() + ":android.test.purchased";
		
		try{
			Bundle buyIntentBundle = m_v3BillingService.getBuyIntent(3, m_activity.getPackageName(), m_products[productIdx], "inapp", null);
			
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if(response == RESPONSE_CODES.BILLING_RESPONSE_RESULT_OK.value)
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				m_activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
			}
			else if(response == RESPONSE_CODES.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED.value){
				Bundle ownedItems = m_v3BillingService.getPurchases(3, m_activity.getPackageName(), "inapp", null);
				response = ownedItems.getInt("RESPONSE_CODE");
				
				if(response == 0){
					ArrayList<String> owned = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> ownedData = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					// The item and data lists are parallel, so index i pairs an owned id with its
					// purchase JSON.
					for(int i = 0; i < owned.size(); ++i){
						if(owned.get(i).equals(m_products[productIdx])){
							// Items that are not consumed keep 0 here and count as a successful
							// restore; for consumables a nonzero consumePurchase result is treated
							// as failure.
							int consumed = 0;
							 String sku = m_products[productIdx];
							 if(sku.contains("coins") || sku.contains("credits") || sku.contains("positions")){
								 String data = ownedData.get(i);
								 JSONObject jo = new JSONObject(data);
								 String token = jo.getString("purchaseToken");
								 consumed = m_v3BillingService.consumePurchase(3, m_activity.getPackageName(), token);
							 }
							 
							//this item has been bought already, could be an entitlement or a consumable that has failed to register
							// the purchase
							 if(consumed == 0){
								m_productBoughtId = productIdx;
								m_purchaseComplete = true;
								m_restore = true;
							 }else{
					        	nativeError(0xAAAAAAAA);
					        }
							
						}
					}
				}
			}
			else{
				nativeError(DDS_SM_FAIL_NOT_REACHABLE);
				System.out.print("Purchase failure, response code = ");
				System.out.println(response);
	        }
			
		}catch(Exception e){
			e.printStackTrace();
			nativeError(DDS_SM_FAIL_NOT_REACHABLE);
		}
		
	}
	
	/**
	 * Handles the flow that buy started with request code 1001. A successful purchase is parsed
	 * from INAPP_PURCHASE_DATA, consumed when it is a coins, credits or positions item, saved to
	 * preferences, sent as a receipt on a new thread so the network call leaves the caller's
	 * thread free, and queued for update with m_restore false. A cancelled flow, bad JSON or a
	 * failed consume reports through nativeError.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1001){
			if (resultCode == Activity.RESULT_OK) {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				
				try{
					JSONObject jo = new JSONObject(purchaseData);
					String token = jo.getString("purchaseToken");
					final String sku = jo.getString("productId");
					
					int consumed = 0;
					if(sku.contains("coins") || sku.contains("credits") || sku.contains("positions")){
						 consumed = m_v3BillingService.consumePurchase(3, m_activity.getPackageName(), token);
					}
					
					if(consumed == 0){
						// optString yields an empty string when orderId is absent, so the save and
						// the receipt still run.
						final String orderId = jo.optString("orderId");
						// Saving first means transactionsLoadAll has already counted this unit by
						// the time update runs.
						transactionSave(sku, orderId, false);
						new Thread(new Runnable() {
							public void run() {
								sendReceipt(sku, orderId);
							}
						}).start();
						// indexOf returns -1 for an id that is not in m_products.
						m_productBoughtId = Arrays.asList(m_products).indexOf(sku);
						m_purchaseComplete = true;
						m_restore = false;
					}else{
			        	nativeError(0xAAAAAAAA);
			        }
				}catch(Exception e){
					nativeError(DDS_SM_FAIL_NOT_REACHABLE);				
				}
				
			} else {
				nativeError(DDS_SM_FAIL_NOT_REACHABLE);
			}
		}
	}
	
	/**
	 * Maps the flag to DDS_SM_DONE or DDS_SM_FAIL_NOT_AUTHORISED; the call in setup passes true.
	 */
	public void onBillingSupported(boolean supported) {
		if (supported) {
			nativeStatusUpdate(DDS_SM_DONE);
		} else {
			nativeStatusUpdate(DDS_SM_FAIL_NOT_AUTHORISED);
		}
	}
	
	/**
	 * Registers the product list and server paths, rebuilds purchase counts and starts the price
	 * task. Each id is cut to the text after its last dot, and the caller's array is changed in
	 * place and kept. This must follow setup, because transactionsLoadAll reads m_preferences, and
	 * products needs at least one entry, because index 0 is read below.
	 */
	public void setupProducts(int gid, String[] products, String receiptPath, String restorePath) {
		for (int i=0; i < products.length; i++) {
			products[i] = namespaceFix(products[i]);
		}
		m_products = products;
		m_gameId = gid;
		
		String finalReceiptPath = receiptPath.replace("purchases.example", "http://purchases.example");
		String finalRestorePath = restorePath.replace("purchases.example", "http://purchases.example");

		// A malformed path is ignored, leaving that URL and the ones after it at their previous
		// values, which are null on the first call.
		try {
			m_receiptUrl = new URL(finalReceiptPath);
			m_restoreUrl = new URL(finalRestorePath);
			m_keyUrl = new URL("http://purchases.example/purchasetrack/getAID.php");
		} catch (MalformedURLException e) {
		}
		
		transactionsLoadAll();
		// Replaced on every call, so prices from an earlier lookup are dropped and getPrice falls
		// back to the buy label.
		m_productPrices = new String[products.length];
		if(!m_priceTaskHasExecuted && m_products != null && m_products[0] != null && (m_productPrices == null || m_productPrices[0] == null) ){
        	m_priceTask.execute();
		}
	}
	
	/**
	 * A negative index passes the length check and throws; an index past the end returns the buy
	 * label.
	 */
	public String getPrice(int productIdx) {
		return (m_productPrices != null && productIdx < m_productPrices.length && m_productPrices[productIdx] != null) ? m_productPrices[productIdx] : m_activity.getResources().getString(R.string.buy);
	}
	
	/**
	 * Fetches the key URL with a GET (no body) and decrypts the reply; a network failure yields an
	 * empty reply, which decrypt returns as empty. Needs m_instance from setup and m_keyUrl from
	 * setupProducts.
	 */
	public static String getKey() {
		String response = m_instance.postData(m_keyUrl, null);
		return decrypt(response);
	}
	
	/**
	 * Builds name=value pairs, each ending with &, for example
	 * time=...&sid=2&did=...&num=1&gid=...&pid=...&tid=..., then encrypts them and posts the
	 * result as the s field. The server reply is discarded.
	 */
	protected void sendReceipt(String productId, String orderId) {		
		StringBuffer data = new StringBuffer();

		addProperty(data, "time", System.nanoTime());
		addProperty(data, "sid", ANDROID_SYSTEM_ID);
		addProperty(data, "did", m_deviceID);
		addProperty(data, "num", 1);
		addProperty(data, "gid", m_gameId);
		addProperty(data, "pid", productId);
		addProperty(data, "tid", orderId);

		postData(m_receiptUrl, "s=" + encrypt(data));
	}
	
	/**
	 * Sends data as a POST body when non-null and as a GET otherwise, and returns the reply as a
	 * String in the default charset; any exception leaves the result empty.
	 */
	protected String postData(URL url, String data) {
		HttpURLConnection connection = null;
		String output = "";
		try {
			connection = (HttpURLConnection)url.openConnection();

			if (data != null) {
				byte[] dataBytes = data.getBytes();
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Length", "" + dataBytes.length);

				OutputStream out = connection.getOutputStream();
				out.write(dataBytes);
				out.flush();
			} else {
				connection.setRequestMethod("GET");
			}

			// This call sends the request and reads the status, which is not checked; an error
			// status makes getInputStream throw, so the result stays empty.
			connection.getResponseCode();

			int read = 0;
			int offset = 0;
			final int bufferSize = 10240;
			byte[] buffer = new byte[bufferSize];

			// read data
			InputStream in = connection.getInputStream();

			// read the output
			do {
				// Each read fills the buffer from offset toward its end. A full buffer asks for 0
				// bytes, gets 0 back and ends the loop, so replies are cut at 10240 bytes; -1
				// marks end of stream and is not added.
				read = in.read(buffer, offset, bufferSize - offset);
				if (read > -1)
					offset += read;
			} while (read > 0);

			// close and disconnect
			in.close();

			// Copies only the bytes read, so a 37-byte reply becomes a 37-byte array.
			byte[] outputBuffer = new byte[offset];
			System.arraycopy(buffer, 0, outputBuffer, 0, offset);
			output = new String(outputBuffer);
		} catch (Exception ex) {
			System.out.println(ex);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return output;
	}
	
	/**
	 * Prepends 8 random letters, then crypts the buffer in place; the caller's buffer is modified.
	 */
	protected static String encrypt(StringBuffer data) {
		insertRandom(data, 0, 8);

		m_crypt.crypt(data);

		return data.toString();
	}
	
	/**
	 * Passes the reply through DDCrypt.stringToHex, crypts it, converts it again and drops the
	 * first 8 characters, the random prefix added on the sending side. An empty reply, or a result
	 * shorter than 8 characters, gives an empty string.
	 */
	protected static String decrypt(String data) {
		if (data.equals(""))
			return "";

		String decoded = DDCrypt.stringToHex(data);

		StringBuffer buffer = new StringBuffer();
		buffer.append(decoded);

		m_crypt.crypt(buffer);

		decoded = DDCrypt.stringToHex(buffer.toString());

		// skip the random prefix
		return decoded.length() < 8 ? "" : decoded.substring(8);
	}
	
	/**
	 * Preference key for slot idx; slot 3, for example, uses DDStore.Transaction.Id.3.
	 */
	protected static String transactionIdName(int idx) {
		return "DDStore.Transaction.Id."+idx;
	}

	/**
	 * Key of the product id stored alongside the transaction id in the same slot.
	 */
	protected static String transactionProductIdName(int idx) {
		return "DDStore.Transaction.ProductId."+idx;
	}

	/**
	 * Stores a transaction in one of 32 preference slots. The first pass accepts only a slot that
	 * already holds this transaction id, so a repeated id is rewritten and not counted twice. If
	 * nothing matches, a second pass with fallThrough true also takes the first empty slot.
	 * Example: with slots 0 and 1 holding A and B, a new C lands in slot 2. When all 32 slots hold
	 * other ids the entry is dropped. Counts are rebuilt either way.
	 */
	protected static void transactionSave(String productId, String transactionId, boolean fallThrough) {
		boolean saved = false;
		for(int i=0;i<TRANSACTION_COUNT_MAX;++i) {
			final String transactionName = transactionIdName(i);
			final String transactionCurrentId = m_preferences.getString(transactionName, PREFERENCES_NONE);

			// matched or unassigned
			if(transactionCurrentId.equals(transactionId) || (fallThrough && transactionCurrentId.equals(PREFERENCES_NONE)))
			{
				final String transactionProductName = transactionProductIdName(i);

				SharedPreferences.Editor preferencesEditor = m_preferences.edit();
				preferencesEditor.putString(transactionName, transactionId);
				preferencesEditor.putString(transactionProductName, productId);
				// commit writes synchronously, so the slot is on disk before the receipt thread
				// starts.
				preferencesEditor.commit();

				saved = true;
				break;
			}
		}

		if(!saved && !fallThrough) {
			// not stored yet, retry allowing a free slot
			transactionSave(productId, transactionId, true);
		}

		transactionsLoadAll();
	}
	
	/**
	 * Reads product ids slot by slot and stops at the first empty one, so only slots filled
	 * contiguously from 0 are counted. Example: slots holding coins, coins, gold give coins 2 and
	 * gold 1, and ids missing from m_products are skipped. Needs m_products, which setupProducts
	 * assigns before calling it.
	 */
	protected static void transactionsLoadAll() {
		m_productQuantities = new int[m_products.length];

		for(int i=0;i<TRANSACTION_COUNT_MAX;++i) {
			String transactionProductName = transactionProductIdName(i);
			String purchasedId = m_preferences.getString(transactionProductName, PREFERENCES_NONE);

			if(purchasedId.equals(PREFERENCES_NONE)) {
				break;
			}

			for(int j=0;j < m_products.length;++j) {
				if(m_products[j].equals(purchasedId)) {
					++m_productQuantities[j];
				}
			}
		}
	}
	
	/**
	 * Returns 0 before counts are loaded or for an index past the array.
	 */
	protected int productQuantity(int productIdx) {
		int returnValue = 0;

		if(m_productQuantities != null && m_productQuantities.length > productIdx) {
			 returnValue = m_productQuantities[productIdx];
		}

		return returnValue;
	}
	
	/**
	 * True once any product has at least one saved transaction.
	 */
	public boolean anythingBought() {
		if(m_productQuantities == null || m_productQuantities.length == 0) {
			return false;
		}
		
		for(int i=0;i<m_productQuantities.length;++i) {
			if(m_productQuantities[i] > 0) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Asks the service for owned in-app items. Each item that matches a product id is consumed
	 * when its id contains coins, credits or positions, then unlocked at once through
	 * nativeItemUnlocked with quantity 1 and the restored flag, without waiting for update. Unlike
	 * buy, nothing is saved to preferences or sent as a receipt. A failed call or bad JSON reports
	 * DDS_SM_FAIL_NOT_REACHABLE.
	 */
	protected void restore() {
		
		final String purchasedIdentifier = "inapp:" + m_activity.getPackageName() + ":android.test.purchased";
		
		try{
			Bundle ownedItems = m_v3BillingService.getPurchases(3, m_activity.getPackageName(), "inapp", null);	
			int response = ownedItems.getInt("RESPONSE_CODE");
			if(response == 0){
				ArrayList<String> owned = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> ownedData = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				
				boolean restored = false;
				// An id that appears twice in m_products unlocks every index that matches.
				for(int i = 0; i < owned.size(); ++i){
					for(int j = 0; j < m_products.length; ++j){
						if(owned.get(i).equals(m_products[j])){
							
							 int consumed = 0;
							 String sku = m_products[j];
							 if(sku.contains("coins") || sku.contains("credits") || sku.contains("positions")){
								 String data = ownedData.get(i);
								 JSONObject jo = new JSONObject(data);
								 String token = jo.getString("purchaseToken");
								 consumed = m_v3BillingService.consumePurchase(3, m_activity.getPackageName(), token);
							 }
							 
							 if(consumed == 0){
								 nativeItemUnlocked(j, 1, true);
							 }
						}
					}
				}
				
				if(restored){
					nativeError(0x11111111);
				}
				
			}
			
		}catch(Exception e){
			nativeError(DDS_SM_FAIL_NOT_REACHABLE);
			System.out.print("Restore failure, exception");
			System.out.println(e.getLocalizedMessage());
		}
		
	}
	
	// callbacks
	protected native void nativeInit();
	/**
	 * JNI entry points into native code; each runs on whichever thread calls the Java method that
	 * invokes it.
	 */
	protected native void nativeStatusUpdate(int nativeStatus);
	protected native void nativeError(int nativeStatus);
	protected native void nativeItemUnlocked(int productIndex, int quantity, boolean restored);
	protected native void nativeRestored();
	protected native void nativeProcessComplete();
	
	// helpers
	protected static void addProperty(StringBuffer data, String name, String value) {
		// Appends name=value followed by &; the three overloads differ only in the value type.
		data.append(name).append('=').append(value).append('&');
	}
	protected static void addProperty(StringBuffer data, String name, int value) {
		data.append(name).append('=').append(value).append('&');
	}
	protected static void addProperty(StringBuffer data, String name, long value) {
		data.append(name).append('=').append(value).append('&');
	}
	/**
	 * Inserts count characters at start, each 65 (the code of 'A') plus a random remainder modulo
	 * 26; encrypt uses 8 of them as the prefix that decrypt drops.
	 */
	protected static void insertRandom(StringBuffer data, int start, int count) {
		Random rand = new Random();

		for (int i = 0; i < count; i++) {
			char temp = (char)(Math.abs(rand.nextInt()) % 26 + 65);
			data.insert(start, temp);
		}
	}
	/**
	 * Keeps the text after the last dot, so a.b.coins100 becomes coins100; an id with no dot comes
	 * back whole, because lastIndexOf gives -1 and substring starts at 0.
	 */
	protected static String namespaceFix(String product) {
		return product.substring(product.lastIndexOf('.')+1);
	}
	
      /**
       * Numeric billing response codes; buy compares only OK and ITEM_ALREADY_OWNED, reading the
       * private value field, which the enclosing class can access.
       */
      public enum RESPONSE_CODES{
    	  BILLING_RESPONSE_RESULT_OK(0),
    	  BILLING_RESPONSE_RESULT_USER_CANCELED(1),
    	  BILLING_RESPONSE_RESULT_THIS_ONES_UNDOCUMENTED_OR_NOT_USED(2),
    	  BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE(3),
    	  BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE(4),
    	  BILLING_RESPONSE_RESULT_DEVELOPER_ERROR(5),
    	  BILLING_RESPONSE_RESULT_ERROR(6),
    	  BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED(7),
    	  BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED(8);
    	  
    	  private int value;    
    	  
    	  private RESPONSE_CODES(int value){
    	    this.value = value;
    	  }
    	}
	
};
