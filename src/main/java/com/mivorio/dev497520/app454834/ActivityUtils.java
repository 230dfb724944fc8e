package com.mivorio.dev497520.app454834;

import android.app.Activity;

final class ActivityUtils {
    /**
     * A finishing activity gets no more animations.
     */
    static boolean canAnimate(Activity activity) {
        return !activity.isFinishing();
    }
}
