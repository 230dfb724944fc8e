package com.mivorio.dev497520.app454834;

import android.content.Context;

/**
 * Supplies the relative class names of the screens a list starts.
 */
interface ClassListProvider {
    String[] getClassNamesArray(Context context);
}
