/*
 * Checks PSNStatusWidget under Robolectric. One test adds a widget through AppHost and expects it
 * to show the EU state that the local status server was set to. The other sends delete broadcasts
 * to a widget whose onDeleted is overridden, to find which extras let the broadcast reach
 * onDeleted.
 */
package org.jalrevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PSNStatusWidgetTest {

    @Test
    public void updateShowsTheEuropeanState() throws Exception {
        AppHost.standIn("eu=yellow");
        // AppHost.widget returns the name of the drawable in the widget's EU image view, so
        // "yellow" means the widget showed the icon colour that the EU page names.
        assertEquals("yellow", AppHost.widget(Robolectric.setupActivity(PsnStatusMain.class)));
    }

    /**
     * Written only by the overriding onDeleted below. JUnit makes a new test instance for each
     * test method, so this starts null in every test.
     */
    private int[] deleted;

    @Test
    public void deleteBroadcastWithAnIdReachesOnDeleted() {
        PSNStatusWidget widget = new PSNStatusWidget() {
            @Override
            public void onDeleted(Context context, int[] appWidgetIds) {
                deleted = appWidgetIds;
            }
        };
        Intent delete = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
        // With only the id array extra, onDeleted is not expected to run, so deleted stays null.
        widget.onReceive(RuntimeEnvironment.getApplication(), delete.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {7}));
        assertNull(deleted);
        // putExtra returns the same Intent, so this second broadcast carries both the id array and
        // the single id 7, and onDeleted must now receive {7}.
        widget.onReceive(RuntimeEnvironment.getApplication(), delete.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        assertArrayEquals(new int[] {7}, deleted);
    }
}
