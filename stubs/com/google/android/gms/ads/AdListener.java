/*
 * Stand-in for the ad service's listener (com.google.android.gms.ads), which no registry here
 * serves: the callbacks that an activity overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** An ad has loaded. */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
