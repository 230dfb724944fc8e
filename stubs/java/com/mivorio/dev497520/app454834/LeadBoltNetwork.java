package com.mivorio.dev497520.app454834;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the LeadBolt ad SDK (outside code). Like NullAdNetworkA it is always
 * disabled: no layout (0), and show and setupView return false.
 */
public final class LeadBoltNetwork extends BaseOverlay {
    @Override
    protected int getLayoutResource() {
        return 0;
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    public boolean show(Activity activity, ViewGroup parent, SlideDirection direction) {
        return false;
    }

    @Override
    protected boolean setupView(final Activity activity, final View layout) {
        return false;
    }
}
