// Stand-in for Flurry's analytics agent, which no registry serves. Nothing is sent anywhere: each
// call is logged under the tag FlurryAgent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "onEndSession");
	}

	public static void logEvent(String eventName, Map<String, String> parameters)
	{
		Log.i(TAG, "logEvent " + eventName + " " + new TreeMap<String, String>(parameters));
	}

	public static void setUserId(String userId)
	{
		Log.i(TAG, "setUserId " + userId);
	}
}
