/*
 * Fade-in listener that makes the activity's displayLight view visible as the animation starts, so
 * the fade is drawn from its first frame; end and repeat events are ignored.
 */
package zentaria.com.flashlight;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation that shows display light widget
 */
class FadeInListener implements Animation.AnimationListener {

    final FlashlightActivity activity;

    FadeInListener(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.activity.displayLight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
