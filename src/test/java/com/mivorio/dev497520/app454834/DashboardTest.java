/*
 * Robolectric tests of the launcher screen Dashboard_000, each started from the package's launch
 * intent. They check the station rows and their icons, and that a row click starts the class named
 * in getClassNamesArray. They also check the about dialog's version text, the play-mode preference
 * and the share menu item's intent. Row icons are polled for because they show up only after
 * main-looper work. The share intent is read by reflection from ActionBarSherlock's chooser model.
 */
package com.mivorio.dev497520.app454834;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static final String PKG = "com.mivorio.dev497520.app454834";

    private Dashboard_000 startLauncher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PKG);
        // Fails early if the manifest's launcher is not Dashboard_000, before setup drives the
        // create, start and resume lifecycle.
        assertEquals(PKG + ".Dashboard_000", launch.getComponent().getClassName());
        return Robolectric.buildActivity(Dashboard_000.class, launch).setup().get();
    }

    @Test
    public void launcherListsTheStationsWithIcons() throws Exception {
        Dashboard_000 dashboard = startLauncher();
        ListView list = dashboard.getListView();
        ListAdapter adapter = list.getAdapter();
        // Row i must be titled Radio (90487 + i), so row 0 is Radio 90487 and row 20 is Radio
        // 90507.
        assertEquals(21, adapter.getCount());
        for (int i = 0; i < 21; i++) {
            android.view.View row = adapter.getView(i, null, list);
            assertEquals("Radio " + (90487 + i), ((TextView) row.findViewById(R.id.row_title)).getText().toString());
            ImageView icon = row.findViewById(R.id.row_icon);
            // Each row waits up to 200 rounds of 10 ms, about two seconds, idling the main looper
            // until a drawable is set.
            for (int tries = 0; icon.getDrawable() == null && tries < 200; tries++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("icon of row " + i, icon.getDrawable());
        }
    }

    @Test
    public void rowClickStartsTheNamedScreen() {
        Dashboard_000 dashboard = startLauncher();
        String[] classes = dashboard.getClassNamesArray(dashboard);
        ListView list = dashboard.getListView();
        for (int row = 0; row < classes.length; row++) {
            // A null view with the row as both position and id. The start queued by each click is
            // read back before the next click; its class must be the package name plus that row's
            // array entry, with FLAG_ACTIVITY_CLEAR_TOP set.
            list.performItemClick(null, row, row);
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(dashboard.getPackageName() + "." + classes[row], started.getComponent().getClassName());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void aboutItemShowsTheAppVersion() {
        Dashboard_000 dashboard = startLauncher();
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.about));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView version = dialog.findViewById(R.id.app_version);
        // A substring check, so other text around 4.6.2 in the version view still passes.
        assertTrue(version.getText().toString().contains("4.6.2"));
    }

    @Test
    public void preferencesItemOpensThePlayModeChoice() {
        Dashboard_000 dashboard = startLauncher();
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.preferences));
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), started.getComponent().getClassName());

        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class, started).setup().get();
        // Values of DEFAULT_PLAY_MODE are PlayerType names. Choosing STREAM's index must make
        // getDefaultPlayMode return STREAM and set the summary to the chosen entry's label.
        ListPreference mode = (ListPreference) prefs.findPreference("DEFAULT_PLAY_MODE");
        mode.setValueIndex(mode.findIndexOfValue(PlayerType.STREAM.name()));
        assertEquals(PlayerType.STREAM, PodcastPreferences.getDefaultPlayMode(prefs));
        assertEquals(mode.getEntry().toString(), mode.getSummary().toString());
    }

    @Test
    public void shareItemCarriesTheShareIntent() throws Exception {
        Dashboard_000 dashboard = startLauncher();
        // onCreateOptionsMenu fills a standalone ActionBarSherlock MenuBuilder so the share item
        // and its provider can be inspected directly.
        com.actionbarsherlock.view.Menu menu = new com.actionbarsherlock.internal.view.menu.MenuBuilder(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        // ABS keeps the provider's intent in its package-private chooser model for the history file.
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        // get(Context, String) looks up the model by history file name, so share_history.xml must
        // be the name the provider uses; setAccessible is needed because the class and its methods
        // are not public.
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        Method getIntent = model.getDeclaredMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        Intent intent = (Intent) getIntent.invoke(get.invoke(null, dashboard, "share_history.xml"));
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        // The expected text is "Listening to " followed by the app_name string resource.
        assertEquals("Listening to " + dashboard.getString(R.string.app_name), intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
