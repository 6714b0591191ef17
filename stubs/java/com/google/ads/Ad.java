// Stand-in for the AdMob SDK's ad type, which no registry serves at this version.
package com.google.ads;

public interface Ad
{
}
