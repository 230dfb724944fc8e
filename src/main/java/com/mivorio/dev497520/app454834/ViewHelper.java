package com.mivorio.dev497520.app454834;

import android.app.Activity;

/**
 * Called once a screen's content is set. The player views are wired by their layouts
 * (android:onClick), so there is nothing left to set up here.
 */
final class ViewHelper {

    static void setup(Activity activity) {
    }
}
