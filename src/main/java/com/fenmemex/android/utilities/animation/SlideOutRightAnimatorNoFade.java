/*
 * Slides a view out past its parent's right edge by animating translationX only, with no fade, the
 * reverse of the slide-in animator.
 */
package com.fenmemex.android.utilities.animation;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class SlideOutRightAnimatorNoFade extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        // The parent must be a ViewGroup that has already been laid out. For a 1080-px parent and
        // a view at left 40, translationX moves from 0 to 1040.
        int distance = ((ViewGroup) target.getParent()).getWidth() - target.getLeft();

        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "translationX", 0, distance));

    }
}
