package com.mivorio.dev497520.app454834;

import android.app.Activity;
import android.view.View;

/**
 * What a fallback overlay calls back: start the scan over, or load the next fallback network
 * into the ad container.
 */
interface AdOverlay {
    void resetFallbackIndex();

    void loadNextFallback(Activity activity, View adContainer);
}
