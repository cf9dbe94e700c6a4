/*
 * Steps the shared static countdown length through preset values and shows the result, acting
 * differently by flash state. While the flash is on, a click raises the count to the next preset
 * above it and restarts the countdown. While it is off, a click only cycles through the presets
 * for the next run.
 */
package zentaria.com.flashlight;

import android.util.Log;
import android.view.View;

/**
 * Countdown button click handler
 */
class TimerClickListener implements View.OnClickListener {

    final FlashlightActivity activity;

    TimerClickListener(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!this.activity.flashOff) {
            // With the flash on, the remaining time goes to the next step strictly above it in 10,
            // 20, 40, 60, 120, 180, and at 180 or more 60 seconds are added. For example, 35 left
            // gives 40, 10 gives 20, and 200 gives 260.
            if (FlashlightActivity.countdownSeconds == 0) {
                FlashlightActivity.countdownSeconds = 10;
            } else if (FlashlightActivity.countdownSeconds < 10) {
                FlashlightActivity.countdownSeconds = 10;
            } else if (FlashlightActivity.countdownSeconds < 20) {
                FlashlightActivity.countdownSeconds = 20;
            } else if (FlashlightActivity.countdownSeconds < 40) {
                FlashlightActivity.countdownSeconds = 40;
            } else if (FlashlightActivity.countdownSeconds < 60) {
                FlashlightActivity.countdownSeconds = 60;
            } else if (FlashlightActivity.countdownSeconds < 120) {
                FlashlightActivity.countdownSeconds = 120;
            } else if (FlashlightActivity.countdownSeconds < 180) {
                FlashlightActivity.countdownSeconds = 180;
            } else if (FlashlightActivity.countdownSeconds >= 179) {
                FlashlightActivity.countdownSeconds = FlashlightActivity.countdownSeconds + 60;
            }
            this.activity.startCountdown();
            this.activity.trackEvent("Add countdown time when counting", "Countdown", "Countdown time update");
        } else {
            Log.d("MainActivityDebug", "Clicked timer value == " + FlashlightActivity.countdownSeconds);
            // With the flash off, only exact presets advance, going 0 to 10 to 20 to 40 to 60 to
            // 120 to 180 and back to 0. Any other value, such as 35 left from a stopped run, stays
            // unchanged.
            if (FlashlightActivity.countdownSeconds == 0) {
                FlashlightActivity.countdownSeconds = 10;
            } else if (FlashlightActivity.countdownSeconds == 10) {
                FlashlightActivity.countdownSeconds = 20;
            } else if (FlashlightActivity.countdownSeconds == 20) {
                FlashlightActivity.countdownSeconds = 40;
            } else if (FlashlightActivity.countdownSeconds == 40) {
                FlashlightActivity.countdownSeconds = 60;
            } else if (FlashlightActivity.countdownSeconds == 60) {
                FlashlightActivity.countdownSeconds = 120;
            } else if (FlashlightActivity.countdownSeconds == 120) {
                FlashlightActivity.countdownSeconds = 180;
            } else if (FlashlightActivity.countdownSeconds == 180) {
                FlashlightActivity.countdownSeconds = 0;
            }
        }
        // Both branches end here, so the display always shows the updated value.
        this.activity.showCountdown(FlashlightActivity.countdownSeconds);
    }
}
