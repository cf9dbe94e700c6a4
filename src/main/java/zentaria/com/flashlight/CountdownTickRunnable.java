/*
 * One UI-thread countdown tick, posted by CountdownTimerTask. At zero seconds or with the flash
 * off, it cancels the timer and clears countdownActive; otherwise it decrements the shared static
 * count and shows it.
 */
package zentaria.com.flashlight;

class CountdownTickRunnable implements Runnable {

    final CountdownTimerTask task;

    CountdownTickRunnable(CountdownTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (FlashlightActivity.countdownSeconds == 0 || this.task.activity.flashOff) {
            this.task.activity.timer.cancel();
            this.task.activity.countdownActive = false;
        } else {
            FlashlightActivity.countdownSeconds--;
            this.task.activity.showCountdown(FlashlightActivity.countdownSeconds);
        }
    }
}
