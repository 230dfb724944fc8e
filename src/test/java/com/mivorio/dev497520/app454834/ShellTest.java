/*
 * Takes the dashboard through a full activity lifecycle, pause to destroy with a restart in
 * between, and checks that its ad hooks run without adding any view to the root container or
 * showing a dialog.
 */
package com.mivorio.dev497520.app454834;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void dashboardLifecycleRunsTheAdHooksWithoutAnAd() {
        ActivityController<Dashboard_000> controller = Robolectric.buildActivity(Dashboard_000.class).setup();
        // The root view is captured before destroy so its children can still be counted
        // afterwards.
        LinearLayout adContainer = (LinearLayout) controller.get().findViewById(R.id.RootView);
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        assertEquals(0, adContainer.getChildCount());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
