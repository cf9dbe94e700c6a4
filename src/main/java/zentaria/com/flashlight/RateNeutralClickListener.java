/*
 * Handles the rate dialog's neutral button. It stores NEUTRAL under APP_RATE_SELECTED_BUTTON so
 * the choice outlives the dialog, then dismisses the dialog and tracks the choice.
 */
package zentaria.com.flashlight;

import android.content.DialogInterface;

/**
 * Dialog neutral button click handler
 */
class RateNeutralClickListener implements DialogInterface.OnClickListener {

    final FlashlightActivity activity;

    RateNeutralClickListener(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        PreferenceStore.putStringPref(this.activity, "FLASHLIGHT_ADS", "APP_RATE_SELECTED_BUTTON", "NEUTRAL");
        dialogInterface.dismiss();
        this.activity.trackEvent("No,Thanks", "CustomRate", "CustomRate");
    }
}
