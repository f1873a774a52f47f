/*
 * Stand-in for the Facebook Audience Network ad service, which is not built here: just what
 * Data_list calls.
 */
package com.facebook.ads;

/** Why an ad failed to load; the stand-in never fails. */
public class AdError {
}
