// Stand-in for Google Mobile Ads' banner size (an ad SDK, not served in a usable version here).
package com.google.android.gms.ads;

public class AdSize {
}
