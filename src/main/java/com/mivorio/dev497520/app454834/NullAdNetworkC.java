/*
 * A BaseOverlay whose every shown override does nothing: layout resource 0, never enabled, and
 * show and setupView both return false without touching the activity or views.
 */
package com.mivorio.dev497520.app454834;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetworkC extends BaseOverlay {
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
