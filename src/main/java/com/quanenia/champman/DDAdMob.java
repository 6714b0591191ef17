/*
 * Builds one banner ad and prints its load results to standard output. setup creates the shared
 * DDAdMob instance only on the first call, then queues view creation on the UI thread and calls
 * nativeInit without waiting, so m_ad can still be null when native code starts; the base class's
 * adShow and adHide check for that.
 */
package com.quanenia.champman;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class DDAdMob extends DDAdvert implements AdListener
{
  protected static final String ADMOB_KEY = "YOUR_ADMOB_PUBLISHER_ID";

  protected Runnable m_adHideRunnable;
  protected Runnable m_adShowRunnable;

  public static void setup(Activity activity)
  {    
    if (m_instance == null)
    {
      m_instance = new DDAdMob();
      m_activity = activity;

      m_activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          AdView adView = new AdView(m_activity, AdSize.BANNER, ADMOB_KEY);
          adView.setAdListener((DDAdMob) m_instance);
          // Wrap-content layout params add the banner on top of the activity's existing content
          // instead of replacing it.
          m_activity.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          adView.loadAd(new AdRequest());
          m_ad = adView;
        }    
      });

      m_instance.nativeInit();
    }
  }

  public void onDismissScreen(Ad arg0)
  {
  }
  
  public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1)
  {            
    System.out.println("onFailedToReceiveAd:");
    System.out.println(arg0);
    System.out.println(arg1);
  }
  
  public void onLeaveApplication(Ad arg0)
  {
  }
  
  public void onPresentScreen(Ad arg0)
  {
  }

  public void onReceiveAd(Ad arg0)
  {
    System.out.println("onReceiveAd:");
    System.out.println(arg0);
  }
}
