/*
 * The canvas limits are only known once a real draw happens, so this view must be attached and
 * drawn before TextureSizeUtil's values are filled.
 */
package com.mivorio.dev497520.app454834;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Measures the canvas's maximum bitmap size on its first draw into TextureSizeUtil, then removes
 * itself.
 */
final class MaxTextureSizeView extends View {

    MaxTextureSizeView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TextureSizeUtil.maxWidth = canvas.getMaximumBitmapWidth();
        TextureSizeUtil.maxHeight = canvas.getMaximumBitmapHeight();
        // Removal is posted, not done inside onDraw, so the view tree is not changed while it is
        // being drawn.
        post(new Runnable() {
            @Override
            public void run() {
                // A view that is already detached has no ViewGroup parent, and nothing is removed.
                if (getParent() instanceof ViewGroup)
                    ((ViewGroup) getParent()).removeView(MaxTextureSizeView.this);
            }
        });
    }
}
