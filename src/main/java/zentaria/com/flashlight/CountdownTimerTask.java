/*
 * Runs on the Timer's background thread, so each tick is handed to runOnUiThread as a
 * CountdownTickRunnable, which touches views.
 */
package zentaria.com.flashlight;

import java.util.TimerTask;

class CountdownTimerTask extends TimerTask {

    final FlashlightActivity activity;

    CountdownTimerTask(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        System.out.println("Timer: " + FlashlightActivity.countdownSeconds);
        this.activity.runOnUiThread(new CountdownTickRunnable(this));
    }
}
