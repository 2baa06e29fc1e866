// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK, an ad service: not
// rebuilt). No network and nothing drawn: loadAd makes an ad ready at once; show uses it up and
// reports onAdClosed to the listener, posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onAdClosed);
        }
    }
}
