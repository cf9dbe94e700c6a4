/*
 * Closes the no-LED warning dialog, fades in the switcher, and stores NO_LED_WARNING_SHOWN as true
 * so code reading that flag can skip the warning next time.
 */
package zentaria.com.flashlight;

import android.content.DialogInterface;

/**
 * Warning dialog click listener
 */
class NoLedWarningClickListener implements DialogInterface.OnClickListener {

    final FlashlightActivity activity;

    NoLedWarningClickListener(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.fadeInSwitcher();
        PreferenceStore.putBooleanPref(this.activity.getApplicationContext(), "FLASHLIGHT_ADS", "NO_LED_WARNING_SHOWN", true);
    }
}
