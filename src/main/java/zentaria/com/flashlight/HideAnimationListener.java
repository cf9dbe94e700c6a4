/*
 * Hides the activity's displayLight view once the animation it listens to ends. Setting it to GONE
 * also removes it from the layout; the start and repeat callbacks do nothing.
 */
package zentaria.com.flashlight;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation that hides display light widget
 */
class HideAnimationListener implements Animation.AnimationListener {

    final FlashlightActivity activity;

    HideAnimationListener(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.displayLight.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
