/*
 * Plain holder grouping a title view, an artist view and an image view.
 */
package com.mivorio.dev497520.app454834;

import android.widget.ImageView;
import android.widget.TextView;

final class AboutViewHolder {
    TextView titleView;
    TextView artistView;
    ImageView artView;
}
