package com.mivorio.dev497520.app454834;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's page (the link the about dialog shows) in a browser.
 */
final class MivorioLinkClickListener implements View.OnClickListener {
    private final Context context;

    MivorioLinkClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/profile")));
    }
}
