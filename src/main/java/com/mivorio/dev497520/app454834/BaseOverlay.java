/*
 * Base for overlays that inflate a subclass-chosen layout into a container and, when the activity
 * allows animation, slide it out of sight later. Subclasses supply the layout resource, an enabled
 * check and view setup, and the lifecycle hooks do nothing by default. show adds the view only
 * when the overlay is enabled and inflation succeeds, and reports whether it did so.
 */
package com.mivorio.dev497520.app454834;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

public abstract class BaseOverlay {
    AdOverlay fallbackListener;
    boolean isFallback;
    boolean visible;
    private boolean dismissed;

    public BaseOverlay() {
        this.visible = false;
        this.dismissed = false;
    }

    protected void onCreate(Activity activity) {
    }

    protected void onResume(Activity activity) {
    }

    protected void onPause(Activity activity) {
    }

    /**
     * Returns false for a null activity or container, when isEnabled is false, or when inflation
     * yields no view. The return value of setupView is not consulted, so an inflated view is added
     * whatever setup returns.
     */
    public boolean show(Activity activity, ViewGroup container, SlideDirection slideDirection) {
        boolean result = false;
        if (!(activity == null || container == null)) {
            result = false;
            LayoutInflater inflater = activity.getLayoutInflater();
            int layoutId = getLayoutResource();
            View v = null;
            if (isEnabled() && inflater != null) {
                v = inflater.inflate(layoutId, null);
                if (v != null) {
                    setupView(activity, v);
                }
            }
            if (v != null) {
                container.addView(v);
                result = true;
                // Slide the view out of sight after 20 seconds
                switch (slideDirection) {
                    case DOWN:
                        // When the activity cannot animate, the added view simply stays where it
                        // was placed.
                        if (ActivityUtils.canAnimate(activity)) {
                            long delayMs = 20000;
                            Handler handler = new Handler();
                            // With relative-to-self coordinates the Y offset goes from 0 to 1.0,
                            // moving the view down by its own full height while X stays at 0.
                            TranslateAnimation animation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, 1.0f);
                            animation.setDuration(500);
                            animation.setInterpolator(new AccelerateInterpolator(1.0f));
                            animation.setAnimationListener(new AnimationEndListener(v));
                            // new Handler() binds to the calling thread's looper, so show must run
                            // on a looper thread such as the UI thread. The 500 ms slide then
                            // starts after 20000 ms.
                            handler.postDelayed(new AnimationStarter(v, animation), delayMs);
                            break;
                        }
                        break;
                    case UP:
                        if (ActivityUtils.canAnimate(activity)) {
                            Handler handler = new Handler();
                            // Same as DOWN except the Y offset ends at -1.0, so the view slides
                            // upward by its own height.
                            TranslateAnimation animation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, -1.0f);
                            animation.setDuration(500);
                            animation.setInterpolator(new AccelerateInterpolator(1.0f));
                            animation.setAnimationListener(new AnimationEndListener(v));
                            handler.postDelayed(new AnimationStarter(v, animation), 20000);
                            break;
                        }
                        break;
                }
            }
        }
        return result;
    }

    protected abstract boolean isEnabled();

    protected abstract boolean setupView(Activity activity, View view);

    protected abstract int getLayoutResource();
}
