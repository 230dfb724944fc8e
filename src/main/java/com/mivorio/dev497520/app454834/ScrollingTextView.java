/*
 * A TextView that never gives up its focused state: losing focus, either in the view or in its
 * window, is never passed on, and only focus gains reach TextView.
 */
package com.mivorio.dev497520.app454834;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

    public ScrollingTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollingTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(final Context context) {
        super(context);
    }

    // Always report focus so that the TextView keeps drawing the marquee.
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
        if (focused) super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * A window focus loss is dropped too, so switching windows does not pause the scrolling text.
     */
    @Override
    public void onWindowFocusChanged(final boolean focused) {
        if (focused) super.onWindowFocusChanged(focused);
    }
}
