/*
 * Combines image-matrix, bounds and transform changes into one transition whose three parts run at
 * the same time. It can be built in code or inflated from XML, and both constructors call init, so
 * each instance holds the same three children.
 */
package com.fenmemex.android.utilities.animation;

import android.content.Context;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;
import android.util.AttributeSet;

public class DetailsTransition extends TransitionSet {

    public DetailsTransition() {
        init();
    }

    public DetailsTransition(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrdering(TransitionSet.ORDERING_TOGETHER);
        addTransition(new ChangeImageTransform())
                .addTransition(new ChangeBounds())
                .addTransition(new ChangeTransform());

    }

}
