/*
 * Converts the cost in a '&'-joined event string from one currency to another. getConvertedCost
 * pulls out the cost and both currency codes and stores the codes and context in static fields.
 * calculateConvertedCost and the preference helpers then read those fields, so they work only
 * after getConvertedCost has set them. Rates are cached in a private SharedPreferences file under
 * keys such as "USD-EUR". On a miss, or once the cache is over four hours old, the rate comes from
 * JalrolioServerUtilities and is written back.
 */
package com.jalrolio.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class JalrolioCurrency {

	private static final String PREF_EXCHANGE_RATES = "PREF_EXCHANGE_RATES";
	
	private static final String DATE_KEY = "date";
	
	private static final long FOUR_HOURS = 4 * 60 * 60 * 1000;
	
	@SuppressWarnings("unused")
	private static final String TAG = "Jalrolio SDK / Currency";
	
	private static String localCurrency = null;

	private static String convertedCurrency = null;
	
	/**
	 * Set only on the convert path and never reset at the start of a call.
	 */
	private static String currentRateKey = null;
	
	private static Context ctx = null;
	
	/**
	 * Returns null if the cost or either currency is missing, or if either currency is "0"; when
	 * both currencies are equal, the cost text comes back unchanged.
	 */
	protected static String getConvertedCost(Context context, String event) {
	
		String transaction = null;
		
		String convertCost = null;
		
		localCurrency = null;
		
		convertedCurrency = null;
		
		ctx = context;
	
		String[] arr = event.split("&");
		
		for (String item : arr) {
			
			// The value is the text after the last '=', so "pv.cu.m_3=2.5" gives "2.5".
			int indx = item.lastIndexOf("=");
			
			if (item.contains(JalrolioConstants.Key.CUSTOM_EVENT_METRIC + "3")) {
				
				transaction = item.substring(indx+1);
				
			} else if (item.contains(JalrolioConstants.Key.CUSTOM_EVENT_DIMENSION + "4")) {
				
				localCurrency = item.substring(indx+1);
				
			} else if (item.contains(JalrolioConstants.Key.CUSTOM_EVENT_DIMENSION + "5")) {
			
				convertedCurrency = item.substring(indx+1);
				
			}
			
			// got all the variables there are needed
			if (transaction != null && localCurrency != null && convertedCurrency != null) {
				
				// user is using default currency so no need to convert anything
				if (localCurrency.equals("0") || convertedCurrency.equals("0")) {
					
					convertCost = null;
					
				} else if (localCurrency.equals(convertedCurrency)) {
					
					convertCost = transaction;
					
				} else {
				
					currentRateKey = localCurrency + "-" + convertedCurrency;
				
					convertCost = calculateConvertedCost(transaction);
				}
				
				// Stops as soon as all three values are known, so later items are never read.
				break;
			}
		}
		
		return convertCost;
	}
	
	private static String calculateConvertedCost(String transaction) {
		
		String exchangeRate = getExchangeRateFromMemory();
		
		if (exchangeRate == null) {
			
			exchangeRate = JalrolioServerUtilities.getExchangeRate(localCurrency, 
					convertedCurrency);
			
			if (exchangeRate == null) {
				
				return null;
			}
			
			saveExchangeRateToMemory(exchangeRate);
		}
		
		// A non-numeric rate or cost makes parseDouble throw NumberFormatException, which is not
		// caught here.
		double cost = Double.parseDouble(exchangeRate) * 
										 Double.parseDouble(transaction);
		
		// Rounds to cents: a rate of 0.5 times a cost of 3.125 is 1.5625, times 100 is 156.25,
		// which rounds to 156 and becomes 1.56.
		cost = Math.round(cost * 100);
		
		cost = cost / 100;
		
		// Two decimals with a point whatever the default locale; 0.5 prints as .50.
		return new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US)).format(cost);
	}

	private static synchronized String getExchangeRateFromMemory() {

		SharedPreferences sharedPrefs = ctx.getSharedPreferences(PREF_EXCHANGE_RATES, Context.MODE_PRIVATE);
		
		try {
			
			// DATE_KEY records when the first rate was cached; 0 means the cache is empty.
			long start = sharedPrefs.getLong(DATE_KEY, 0);
			
			// never been retrieved before
			if (start == 0) {
				
				return null;
			}
			
			// Every rate shares this one timestamp, so all of them expire four hours after the
			// first save. clear() also removes DATE_KEY, so the next save starts a new window.
			if ((System.currentTimeMillis() - start) > FOUR_HOURS) {

				// delete old values
				SharedPreferences.Editor editor = sharedPrefs.edit();
				
				editor.clear();
				
				editor.commit();
				
				return null;
			} else {
				
				return sharedPrefs.getString(currentRateKey, null);
			}				
			
		} catch (ClassCastException e) {

		}
		
		return null;
	}
	
	private static synchronized void saveExchangeRateToMemory(String value) {
				
		try {
			
			SharedPreferences sharedPrefs = ctx.getSharedPreferences(PREF_EXCHANGE_RATES, Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = sharedPrefs.edit();

			long start = sharedPrefs.getLong(DATE_KEY, 0);
			
			// The timestamp is written only into an empty cache, so later pairs do not extend the
			// window.
			if (start == 0) {
				
				start = System.currentTimeMillis();

				editor.putLong(DATE_KEY, start);
			}
			
			editor.putString(currentRateKey, value);
			
			editor.commit();
			
		} catch (ClassCastException e) {

		}	
	}
}
