// Stand-in for the AdMob SDK's ad listener: the call that the AdView stand-in makes on DDAdMob.
package com.google.ads;

public interface AdListener
{
	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
}
