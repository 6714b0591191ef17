// Stand-in for Flurry's ad sizes: the one the game asks for.
package com.flurry.android;

public enum FlurryAdSize
{
	FULLSCREEN
}
