// Stand-in for the MobileAppTracker install tracker, which no registry serves. Nothing is sent
// anywhere: each call is logged under the tag MobileAppTracker.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker
{
	private static final String TAG = "MobileAppTracker";

	public MobileAppTracker(Context context, String advertiserId, String key)
	{
		Log.i(TAG, "advertiser " + advertiserId);
	}

	public void trackInstall()
	{
		Log.i(TAG, "trackInstall");
	}

	public void setEventReferrer(String referrer)
	{
		Log.i(TAG, "setEventReferrer " + referrer);
	}

	public void trackAction(String event, double revenue, String currency)
	{
		Log.i(TAG, "trackAction " + event + " " + revenue + " " + currency);
	}
}
