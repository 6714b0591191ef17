package com.jalrolio.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * The visitor id made on first use and kept in SharedPreferences, and the MD5 of the Android id.
 */
class JalrolioUUID
{
  private static final String PREFERENCES = "com.jalrolio.sdk.ids";
  private static final String UUID_KEY = "uuid";

  protected static String getId(Context context)
  {
    return keep(context, UUID_KEY, UUID.randomUUID().toString());
  }

  /**
   * Returns the id kept under key, keeping newId there first when there is none.
   */
  protected static synchronized String keep(Context context, String key, String newId)
  {
    SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    String id = prefs.getString(key, null);
    if ( id == null ) {
      id = newId;
      prefs.edit().putString(key, id).commit();
    }
    return id;
  }

  /**
   * Returns null when the device has no Android id.
   */
  protected static String getAndroidId(Context context)
  {
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    if ( androidId == null ) {
      return null;
    }
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(androidId.getBytes("UTF-8"))) {
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString();
    } catch (Exception e) {
      return null;
    }
  }
}
