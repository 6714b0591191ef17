// Stand-in for the Play Store's billing service, which is not rebuilt. It answers as a store where
// nothing is paid: it knows no prices, owns nothing, refuses a buy and a consume. Only a test's own
// call may give a product a price, make it buyable, or mark it owned with its purchase data.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends IInAppBillingService.Stub
{
	private static final int RESULT_OK = 0;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context m_context;
	private final Map<String, String> m_prices = new HashMap<String, String>();
	private final Set<String> m_buyable = new HashSet<String>();
	private final Map<String, String> m_owned = new LinkedHashMap<String, String>();

	public PlayStoreBillingService(Context context)
	{
		m_context = context;
	}

	public synchronized void setPrice(String sku, String price)
	{
		m_prices.put(sku, price);
	}

	public synchronized void setBuyable(String sku)
	{
		m_buyable.add(sku);
	}

	public synchronized void setOwned(String sku, String purchaseData)
	{
		m_owned.put(sku, purchaseData);
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		// Details here carry only productId and price; the Play Store's service also returns each
		// product's type, title and description.
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (m_prices.containsKey(sku)) {
				try {
					details.add(new JSONObject().put("productId", sku).put("price", m_prices.get(sku)).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		Bundle answer = response(RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (m_owned.containsKey(sku))
			return response(RESULT_ITEM_ALREADY_OWNED);
		if (!m_buyable.contains(sku))
			return response(RESULT_ITEM_UNAVAILABLE);

		Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
		Bundle answer = response(RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle answer = response(RESULT_OK);
		// This stub puts no INAPP_DATA_SIGNATURE_LIST, unlike the Play Store's service, which
		// returns a signature for each purchase.
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(m_owned.keySet()));
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(m_owned.values()));
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		for (Map.Entry<String, String> owned : m_owned.entrySet()) {
			try {
				if (purchaseToken.equals(new JSONObject(owned.getValue()).getString("purchaseToken"))) {
					m_owned.remove(owned.getKey());
					return RESULT_OK;
				}
			} catch (JSONException e) {
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle response(int code)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
}
