/*
 * Stand-in for the Facebook Audience Network ad service, which is not built here: just what
 * Data_list calls.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
