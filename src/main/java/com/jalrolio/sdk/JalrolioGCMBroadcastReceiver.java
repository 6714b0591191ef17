/*
 * Points the GCM receiver base class at the SDK's intent service, given by its fully qualified
 * class name.
 */
package com.jalrolio.sdk;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class JalrolioGCMBroadcastReceiver extends GCMBroadcastReceiver
{
	@Override
	protected String getGCMIntentServiceClassName(Context context)
	{
		return "com.jalrolio.sdk.JalrolioGCMIntentService";
	}
}
