/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads), which no registry here
 * serves. There is no ad network: loading brings no ad, so the view stays as the layout left it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad network answers here, so no ad is loaded and no listener is called. */
    public void loadAd(AdRequest request) {
    }

    /**
     * The listener is dropped in this stub, so its callbacks never run, unlike the real view.
     */
    public void setAdListener(AdListener listener) {
    }

    /** Resume. */
    public void a() {
    }

    /** Pause. */
    public void b() {
    }

    /** Destroy. */
    public void c() {
    }
}
