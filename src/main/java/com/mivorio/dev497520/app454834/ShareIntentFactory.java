package com.mivorio.dev497520.app454834;

import android.content.Context;
import android.content.Intent;

final class ShareIntentFactory {
    /**
     * A plain-text share of "Listening to" the app, as the screens share when no track is known.
     */
    static Intent createShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.listening_to, ActionBarHelper.getTitle(context, 0)));
        return intent;
    }
}
