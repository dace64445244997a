/*
 * Starts alpha animations on a view and returns the running ObjectAnimator so callers can cancel
 * it or attach listeners. Both public methods go through animateProperty and pass no listener.
 */
package com.soldalin.tushuo.util;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class FadeAnimator {

    public static ObjectAnimator fadeOut(View view, long delay, long duration) {
        return animateProperty(view, delay, duration, null, "alpha", 1f, 0f);
    }

    public static ObjectAnimator fadeIn(View view, long delay, long duration) {
        return animateProperty(view, delay, duration, null, "alpha", 0f, 1f);
    }

    private static ObjectAnimator animateProperty(View viewToAnimate, long delay, long duration,
                                                  AnimatorListenerAdapter listenerAdapter,
                                                  String property, float... values) {

        // The values run from first to last over duration milliseconds, after delay milliseconds.
        // start is called here, so the animation is already scheduled when it is returned.
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat(property, values);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate, holder)
                .setDuration(duration);
        objectAnimator.setStartDelay(delay);
        if (listenerAdapter != null) {
            objectAnimator.addListener(listenerAdapter);
        }
        objectAnimator.start();
        return objectAnimator;
    }

}
