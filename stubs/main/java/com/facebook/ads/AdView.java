/*
 * Stand-in for Facebook Audience Network, an ad service that is not rebuilt here:
 * just the members the app calls. No ad ever loads.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
