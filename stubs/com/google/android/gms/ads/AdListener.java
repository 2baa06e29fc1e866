// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, an ad service: not
// rebuilt). The one callback the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
