package com.mivorio.dev497520.app454834;

import android.content.Context;
import android.content.Intent;

/**
 * ActionBarSherlock's share provider under the short names some screens call: a(String) sets the
 * share history file, a(Intent) the share intent.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {

    public ShareActionProvider(Context context) {
        super(context);
    }

    public void a(String shareHistoryFile) {
        setShareHistoryFileName(shareHistoryFile);
    }

    public void a(Intent shareIntent) {
        setShareIntent(shareIntent);
    }
}
