/*
 * Records a countdown-ended event and then calls toggleFlash, so the flash changes state at the
 * moment this runs.
 */
package zentaria.com.flashlight;

/**
 * Turns the flash off when the countdown ends
 */
class CountdownOffRunnable implements Runnable {

    final FlashlightActivity activity;

    CountdownOffRunnable(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.trackEvent("Turn off by countdown", "Countdown", "Countdown action");
        this.activity.toggleFlash();
    }
}
