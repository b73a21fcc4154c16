package com.bridenia.sdk.ad.internal;

/**
 * Implemented by the host app and registered through AdView.setAdsPinyouListener.
 */
public interface AdsPinyouListener {
    // The returned value is stored as AdView.closeAd
    public abstract boolean onAdClosed();

    public abstract boolean onAdShowFaild();
}
