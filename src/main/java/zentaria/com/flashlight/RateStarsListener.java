/*
 * Click listener for the rating dialog: it logs a "5 stars" event through the activity's
 * trackEvent, opens the app's details page in a store app by package name, then dismisses the
 * dialog.
 */
package zentaria.com.flashlight;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog '5 stars' button click handler: opens the app's store page
 */
class RateStarsListener implements DialogInterface.OnClickListener {

    final FlashlightActivity activity;

    RateStarsListener(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.trackEvent("5 stars", "CustomRate", "CustomRate");
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.activity.getPackageName()));
        try {
            this.activity.startActivity(store);
        } catch (ActivityNotFoundException e) {
            // no store app installed
        }
        // Reached even when no store app handles the intent, because that case is caught and
        // dropped above.
        dialogInterface.dismiss();
    }
}
