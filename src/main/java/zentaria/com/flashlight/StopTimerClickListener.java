/*
 * removeCallbacksAndMessages(null) drops everything queued on the activity's handler before
 * toggleFlash runs, so nothing still pending there fires afterwards.
 */
package zentaria.com.flashlight;

import android.view.View;

/**
 * Main button to stop countdown
 */
class StopTimerClickListener implements View.OnClickListener {

    final FlashlightActivity activity;

    StopTimerClickListener(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.handler != null)
            this.activity.handler.removeCallbacksAndMessages(null);
        this.activity.toggleFlash();
    }
}
