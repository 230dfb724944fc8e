package com.mivorio.dev497520.app454834;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class AdViewInflater {
    /**
     * Inflates the layout and adds it to the container. Returns null for layout 0 or a container
     * that cannot hold views.
     */
    static View inflate(View container, int layoutId) {
        if (layoutId == 0 || !(container instanceof ViewGroup))
            return null;
        ViewGroup group = (ViewGroup) container;
        View v = LayoutInflater.from(group.getContext()).inflate(layoutId, group, false);
        group.addView(v);
        return v;
    }
}
