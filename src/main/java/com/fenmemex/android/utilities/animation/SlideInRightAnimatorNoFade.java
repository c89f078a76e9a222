/*
 * Slides a view in from its parent's right edge back to its laid-out position by animating
 * translationX only, with no fade.
 */
package com.fenmemex.android.utilities.animation;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class SlideInRightAnimatorNoFade extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        // The parent must be a ViewGroup that has already been laid out. For a 1080-px parent and
        // a view at left 40, the view starts at translationX 1040 and ends at 0.
        int distance = ((ViewGroup) target.getParent()).getWidth() - target.getLeft();
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "translationX", distance, 0));

    }


}
