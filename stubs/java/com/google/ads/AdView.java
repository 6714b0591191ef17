// Stand-in for the AdMob SDK's banner view, which no registry serves at this version. Ads are a
// service that is not rebuilt: the view is a plain grey box of the banner's size, and a request is
// answered with no fill.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad
{
	private AdListener m_listener;

	public AdView(Activity activity, AdSize size, String adUnitId)
	{
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
		setBackgroundColor(Color.GRAY);
		Log.i("AdView", "banner for " + adUnitId);
	}

	public void setAdListener(AdListener listener)
	{
		m_listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		if (m_listener != null)
			m_listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	}
}
