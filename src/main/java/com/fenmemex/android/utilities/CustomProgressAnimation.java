/*
 * Builds a spinner animation: a linear rotation from 0 to 360 degrees around the view's centre
 * that repeats forever, one full turn every 700 ms. The animation is created once in the
 * constructor, getAnim returns it, and setAnim replaces it.
 */
package com.fenmemex.android.utilities;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class CustomProgressAnimation {

    private RotateAnimation anim;


    public CustomProgressAnimation() {

        // Pivot values of 0.5 relative to self place the rotation centre at the middle of whatever
        // view runs the animation.
        anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator interpolator = new LinearInterpolator();
        anim.setInterpolator(interpolator);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);

    }

    public RotateAnimation getAnim() {
        return anim;
    }

    public void setAnim(RotateAnimation anim) {
        this.anim = anim;
    }
}
