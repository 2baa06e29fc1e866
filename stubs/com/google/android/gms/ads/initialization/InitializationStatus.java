// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads
// SDK, an ad service: not rebuilt). Carries nothing: the app's listener ignores it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
