/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: a plain
 * replacement with only the members this app calls. It serves no ads and makes no network calls.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
