/*
 * Mirrors the left shake: it slides the target 105 dp to the right and back, as the only animator
 * of a BaseViewAnimator.
 */
package com.evvalio.lvying.widget.pulltorefresh.animator;

import android.view.View;

import com.evvalio.lvying.app.LvyingApp;
import com.evvalio.lvying.utils.DisplayUtil;
import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ShakeRightAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        // The positive middle keyframe sends the view right; the outer zeros return it to where it
        // started.
        ObjectAnimator tranlationX=ObjectAnimator.ofFloat(target, "translationX", 0, DisplayUtil.dip2px(LvyingApp.lvyingApp,105), 0);
        tranlationX.setRepeatMode(ObjectAnimator.REVERSE);
        getAnimatorAgent().playTogether(
              tranlationX
        );
    }
}
