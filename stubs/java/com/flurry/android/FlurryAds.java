// Stand-in for Flurry's ad SDK, which no registry serves. Nothing serves ads here: no ad is ever
// ready, and a fetch answers the listener that the space received none. Each call is logged under
// the tag FlurryAds.
package com.flurry.android;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Map;

public final class FlurryAds
{
	private static final String TAG = "FlurryAds";

	private static FlurryAdListener s_listener;

	public static void setAdListener(FlurryAdListener listener)
	{
		s_listener = listener;
	}

	public static boolean isAdReady(String adSpace)
	{
		return false;
	}

	public static void fetchAd(Context context, String adSpace, ViewGroup layout, FlurryAdSize size)
	{
		Log.i(TAG, "fetchAd " + adSpace + " " + size);
		if (s_listener != null)
			s_listener.spaceDidFailToReceiveAd(adSpace);
	}

	public static void displayAd(Context context, String adSpace, ViewGroup layout)
	{
		Log.i(TAG, "displayAd " + adSpace);
	}

	public static void removeAd(Context context, String adSpace, ViewGroup layout)
	{
		Log.i(TAG, "removeAd " + adSpace);
	}

	public static void setUserCookies(Map<String, String> cookies)
	{
		Log.i(TAG, "setUserCookies " + cookies);
	}
}
