package com.mivorio.dev497520.app454834;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up and the items of R.menu.default_options_menu, shared by every screen.
 */
final class ActionBarHelper {

    /**
     * The app has one action bar theme, index 0. Screens read it once while their field is -1.
     */
    static int getThemeId(Context context) {
        return 0;
    }

    /**
     * @param homeAsUp shows the up affordance on the home icon
     * @param list the screen's "list" flag from ActionBarHelper2: list navigation
     */
    static void setup(ActionBar actionBar, boolean homeAsUp, boolean list) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        if (list)
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    }

    /**
     * Theme 0 is the manifest's theme, so there is nothing to restyle.
     */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
    }

    static void updateTheme(ActionBar actionBar, int themeId) {
    }

    /**
     * The name a share text falls back to ("Listening to %s") when no track title is known.
     */
    static String getTitle(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    static void setActionBarTitle(ActionBar actionBar, CharSequence title) {
        actionBar.setTitle(title);
    }

    /**
     * Serves the default menu: about opens dialog 0, preferences opens PodcastPreferences and
     * home goes back to the dashboard.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.about) {
            activity.showDialog(0);
            return true;
        } else if (id == R.id.preferences) {
            activity.startActivity(new Intent(activity, PodcastPreferences.class));
            return true;
        } else if (id == android.R.id.home) {
            activity.startActivity(Dashboard_000.createIntent(activity));
            return true;
        }
        return false;
    }
}
