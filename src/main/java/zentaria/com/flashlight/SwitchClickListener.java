/*
 * Passes each click on its view straight to the activity's toggleMenu; it keeps no state of its
 * own.
 */
package zentaria.com.flashlight;

import android.view.View;

/**
 * Menu or switch button click handler
 */
class SwitchClickListener implements View.OnClickListener {

    final FlashlightActivity activity;

    SwitchClickListener(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.toggleMenu();
    }
}
