package com.jalrolio.sdk;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the GCM sender id for the push service and tells the gateway the device's registration.
 */
class JalrolioGCMUtilities
{
  private static final String PREFERENCES = "com.jalrolio.sdk.gcm";
  private static final String SENDER_ID = "senderId";

  /**
   * Keeps the sender id and asks the push service for a registration.
   */
  protected static void registerDevice(Context context, String senderId)
  {
    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(SENDER_ID, senderId).commit();
    GCMRegistrar.register(context, senderId);
  }

  protected static String getSenderId(Context context)
  {
    return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(SENDER_ID, null);
  }

  /**
   * Sends the registration id to the gateway; the device counts as registered on the server once
   * the request is queued.
   */
  protected static void register(Context context, String regId)
  {
    Map<String, String> data = new HashMap<String, String>();
    data.put(JalrolioConstants.Key.REG_ID, regId);
    if ( Jalrolio.send(data) ) {
      GCMRegistrar.setRegisteredOnServer(context, true);
    }
  }

  protected static void unregister(Context context, String regId)
  {
    GCMRegistrar.setRegisteredOnServer(context, false);
  }
}
