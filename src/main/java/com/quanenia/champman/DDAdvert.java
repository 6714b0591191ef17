/*
 * Holds the static state shared by the advert classes: one instance, the ad view and its activity.
 * setup hands off to DDAdMob, and adShow and adHide change visibility by posting runnables to the
 * view so that the change runs on the UI thread.
 */
package com.quanenia.champman;

import android.app.Activity;
import android.view.View;

import com.quanenia.core.DDStore;

public class DDAdvert
{
  protected static DDAdvert m_instance;
  protected static View m_ad;
  protected static Activity m_activity;
    
  protected Runnable m_adShowRunnable = new AdShowRunnable();
  protected Runnable m_adHideRunnable = new AdHideRunnable();

  public DDAdvert()
  {
  }

  protected class AdShowRunnable implements Runnable
  {
    public void run()
    {    
      m_ad.setVisibility(View.VISIBLE);
    }
  }

  protected class AdHideRunnable implements Runnable
  {
    public void run()
    {
      m_ad.setVisibility(View.GONE);    
    }
  }
  
  public static void setup(Activity activity)
  {
    DDAdMob.setup(activity);
  }

  public void adShow()
  {
    // Adverts are not shown once the store reports any purchase, while hiding has no such check.
    if(m_ad != null && !DDStore.m_instance.anythingBought())
    {
      m_ad.post(m_adShowRunnable);
    }
  }

  public void adHide()
  {
    if(m_ad != null)
    {
      m_ad.post(m_adHideRunnable);
    }
  }

  protected native void nativeInit();  
}
