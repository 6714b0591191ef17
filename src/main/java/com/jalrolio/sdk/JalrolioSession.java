package com.jalrolio.sdk;

import android.content.Context;

/**
 * Holds the identity and start time of one analytics session.
 */
class JalrolioSession  
{
  protected Context                         context = null;
  protected long                            startSessionTimestamp = 0;
  protected String                          visitorId = null;
  protected int                             datasetId = -1;
  protected String                          gameUnifier = null;
  protected String                          gameVersion = null;
  protected String                          androidId = null;
  
  public JalrolioSession(Context context, int datasetId, String gameVersion, String gameUnifier, int permissions)
  {  
    this.context = context;
    this.datasetId = datasetId;
    this.gameVersion = gameVersion;
    this.gameUnifier = gameUnifier;
    this.startSessionTimestamp = System.currentTimeMillis();
    
    // When the 4 bit of permissions is set, the visitor id comes from JalrolioVisitorId keyed by
    // the session start time. Otherwise the UUID id is used, and only this branch sets androidId.
    if ( (permissions & 4) == 4 ) {
      this.visitorId = JalrolioVisitorId.getId(context, startSessionTimestamp);
    } else {
      this.visitorId = JalrolioUUID.getId(context);
      this.androidId = JalrolioUUID.getAndroidId(context);
    }
  }
}
