/*
 * Stand-in for the Google Mobile Ads listener: the callbacks the app overrides, doing nothing.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
