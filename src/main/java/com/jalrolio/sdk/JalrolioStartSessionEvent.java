/*
 * Builds the start-of-session event by adding device brand, model, OS name and release, hardware
 * name and screen size to the inherited eventData map, plus game version and Android id only when
 * the session holds them.
 */
package com.jalrolio.sdk;

import android.util.DisplayMetrics;

import java.util.Map;

class JalrolioStartSessionEvent extends JalrolioEvent
{

  protected JalrolioStartSessionEvent(JalrolioSession session)
  {
    super(START_SESSION_EVENT, session);   
  }

  @Override
  protected Map<String, String> getEventData()
  {
    DisplayMetrics dm = session.context.getResources().getDisplayMetrics();
    // Width then height in pixels, so a 1080 by 1920 display gives "1080x1920".
    String screenResolution = Integer.toString(dm.widthPixels) + "x" + Integer.toString(dm.heightPixels);

    eventData.put("p.t", "Start Session");
    eventData.put("dv.br", android.os.Build.BRAND);
    eventData.put("dv.ml", android.os.Build.MODEL);
    eventData.put("dv.os", "Android");
    eventData.put("dv.ov", android.os.Build.VERSION.RELEASE);
    eventData.put("dv.ty", android.os.Build.HARDWARE);
    eventData.put("s.sr", screenResolution);

    if ( session.gameVersion != null ) {
      eventData.put("dv.gv", session.gameVersion);
    }
    if ( session.androidId != null ) {
      eventData.put("dv.maid", session.androidId);
    }
    return eventData;
  }
}
