package com.mivorio.dev497520.app454834;

import android.content.Context;

/**
 * Per-screen action bar flags. The screens ask only for "list" (list navigation), which no screen
 * uses.
 */
final class ActionBarHelper2 {

    boolean lookup(Context context, String key) {
        return false;
    }
}
