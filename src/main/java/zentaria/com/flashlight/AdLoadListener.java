/*
 * Makes the banner ad visible only after an ad has loaded, by switching the activity's adView to
 * visible in the load callback.
 */
package zentaria.com.flashlight;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Listener for ad load, showing the ad
 */
class AdLoadListener extends AdListener {

    final FlashlightActivity activity;

    AdLoadListener(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
    }

}
