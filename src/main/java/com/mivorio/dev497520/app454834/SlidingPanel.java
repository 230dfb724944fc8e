/*
 * A LinearLayout that reads an animation duration from its XML attributes and loads a fade
 * animation when it is inflated; isOpen starts false.
 */
package com.mivorio.dev497520.app454834;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
  private int animationDuration = 300;  
  private boolean isOpen = false;

  private Animation animation = null;

  public SlidingPanel(Context context, AttributeSet attrs) {
    super(context, attrs);
    // No default style is given, so only the XML attributes and theme supply values. The
    // TypedArray must be recycled after reading, as is done next.
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);

    // Index 0 of R.styleable.SlidingPanel; the fallback 300 matches the field's initial value.
    this.animationDuration = a.getInt(0, 300);
    a.recycle();
    animation = AnimationUtils.loadAnimation(context, R.anim.fade);
    String message = "SlidingPanel construct isOpen: " + this.isOpen;
  }

  Animation.AnimationListener animationListener = new PanelAnimationListener(this);

}
