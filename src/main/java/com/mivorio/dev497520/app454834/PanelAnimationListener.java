package com.mivorio.dev497520.app454834;

import android.view.animation.Animation;

/**
 * The panel's animation listener. The panel starts no animation of its own yet, so there is
 * nothing to do at either end.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    PanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
