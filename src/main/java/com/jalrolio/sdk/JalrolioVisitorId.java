package com.jalrolio.sdk;

import android.content.Context;

import java.security.SecureRandom;

/**
 * A visitor id with no device id in it: the time of the first session that asks for it and a
 * random part, kept for every later session.
 */
class JalrolioVisitorId
{
  private static final String TAG = "Jalrolio SDK / VisitorId";
  private static final String VISITOR_ID_KEY = "visitorId";

  protected static String getId(Context context, long timestamp)
  {
    String newId = Long.toHexString(timestamp) + "-" + Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
    return JalrolioUUID.keep(context, VISITOR_ID_KEY, newId);
  }
}
