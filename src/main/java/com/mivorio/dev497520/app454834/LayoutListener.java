/*
 * On each global layout pass, and only when c() returns true, keeps f()'s result in step with
 * whether the view is shown: dismiss() when hidden, show() when visible.
 */
package com.mivorio.dev497520.app454834;

import android.view.ViewTreeObserver;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final ActivityChooserView view;

    LayoutListener(ActivityChooserView view)
    {
        this.view = view;
    }

    @Override
    public final void onGlobalLayout()
    {
        if (this.view.c()) {
            if (!this.view.isShown()) {
                this.view.f().dismiss();
            } else {
                this.view.f().show();
                // subUiVisibilityChanged(true) is called only on the show path and only when a is
                // non-null. The dismiss path makes no such call.
                if (this.view.a != null) {
                    this.view.a.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
