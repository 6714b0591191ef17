// Stand-in for Flurry's ad types, which the game only passes through.
package com.flurry.android;

public enum FlurryAdType
{
}
