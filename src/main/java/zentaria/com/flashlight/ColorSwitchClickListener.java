/*
 * Each click advances the color index, saves it, and redraws the on button and menu icon with the
 * drawables for the new index.
 */
package zentaria.com.flashlight;

import android.view.View;

/**
 * Listener for color switch. Changes color of background
 */
class ColorSwitchClickListener implements View.OnClickListener {

    final FlashlightActivity activity;

    ColorSwitchClickListener(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.trackEvent("Switch color", "Feature", "Color");
        this.activity.colorNumber++;
        // Indices run from 0 to 9: from 9 the increment gives 10, which wraps to 0, so ten colors
        // cycle.
        if (this.activity.colorNumber > 9)
            this.activity.colorNumber = 0;
        PreferenceStore.putIntPref(this.activity, "FLASHLIGHT_ADS", "COLOR_NUMBER_KEY", this.activity.colorNumber);
        this.activity.onButton.setImageDrawable(this.activity.getOnDrawable(this.activity.colorNumber));
        this.activity.menuIcon.setImageDrawable(this.activity.getMenuDrawable(this.activity.colorNumber));
    }
}
