/*
 * Restores the activity's menu layout to full opacity as soon as the animation it listens to
 * starts; the end and repeat callbacks do nothing.
 */
package zentaria.com.flashlight;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Animation;

/**
 * Animation that makes menu layout visible again
 */
class AlphaAnimationListener implements Animation.AnimationListener {

    final FlashlightActivity activity;

    AlphaAnimationListener(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onAnimationStart(Animation animation) {
        // Alpha 1 is fully opaque; setAlpha needs API 11, which the target annotation marks.
        this.activity.menuLayout.setAlpha(1f);
    }
}
