/*
 * Handles the on button. It keeps the screen awake, shows the on button and refreshes the menu
 * icon, then starts FlashOnTask when hasFlash is set or fades in the switcher when it is not. A
 * countdown above zero starts now; otherwise the stopwatch and color switcher layouts are hidden
 * and the menu is marked closed.
 */
package zentaria.com.flashlight;

import android.view.View;

/**
 * Main button to turn the flash on
 */
class TorchOnClickListener implements View.OnClickListener {

    final FlashlightActivity activity;

    TorchOnClickListener(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onButton.setKeepScreenOn(true);
        this.activity.offButton.setKeepScreenOn(true);
        this.activity.menuIcon.setImageDrawable(this.activity.getMenuDrawable(this.activity.colorNumber));
        if (this.activity.hasFlash) {
            this.activity.offButton.setVisibility(View.INVISIBLE);
            this.activity.onButton.setVisibility(View.VISIBLE);
            new FlashOnTask(this).execute();
        } else {
            this.activity.offButton.setVisibility(View.INVISIBLE);
            this.activity.onButton.setVisibility(View.VISIBLE);
            this.activity.fadeInSwitcher();
        }
        if (FlashlightActivity.countdownSeconds > 0) {
            this.activity.startCountdown();
        } else {
            this.activity.stopWatchLayout.setVisibility(View.INVISIBLE);
            this.activity.colorSwitcherLayout.setVisibility(View.INVISIBLE);
            this.activity.menuVisible = false;
        }
    }
}
