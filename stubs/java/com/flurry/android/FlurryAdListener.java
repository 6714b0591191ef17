// Stand-in for Flurry's ad listener interface: the calls that DemoActivity implements.
package com.flurry.android;

public interface FlurryAdListener
{
	void spaceDidReceiveAd(String adSpace);

	void spaceDidFailToReceiveAd(String adSpace);

	boolean shouldDisplayAd(String adSpace, FlurryAdType type);

	void onAdOpened(String adSpace);

	void onAdClicked(String adSpace);

	void onAdClosed(String adSpace);

	void onApplicationExit(String adSpace);

	void onRenderFailed(String adSpace);

	void onVideoCompleted(String adSpace);
}
