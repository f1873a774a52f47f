/*
 * Stand-in for the Facebook Audience Network ad service, which is not built here: just what
 * Data_list calls.
 */
package com.facebook.ads;

/** An ad unit, as handed to an AdListener. */
public interface Ad {
    void loadAd();

    void destroy();
}
