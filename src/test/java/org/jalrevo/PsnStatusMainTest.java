/*
 * Checks PsnStatusMain through its views. The region label must follow the stored listPrefCountry
 * preference, and a Refresh must show the image and status text for the state that the local
 * server gives that region. The region is changed by writing the preference directly or by
 * choosing it on the Options screen.
 */
package org.jalrevo;

import static org.junit.Assert.assertEquals;
import static org.jalrevo.AppHost.text;

import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PsnStatusMainTest {

    /**
     * Uses the same key that the Options list in AppHost.choose sets, and calls commit so the
     * value is stored before the next activity is set up or refreshed.
     */
    private static void storeRegion(String region) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("listPrefCountry", region).commit();
    }

    @Test
    public void labelsTheScreenWithTheStoredRegion() {
        PsnStatusMain main = Robolectric.setupActivity(PsnStatusMain.class);
        // Nothing is stored yet, so the label falls back to the EU string. The second activity set
        // up after storeRegion shows US.
        assertEquals(main.getString(R.string.EU), text(main, R.id.identifierPsnTxt));
        storeRegion("Psn US");
        main = Robolectric.setupActivity(PsnStatusMain.class);
        assertEquals(main.getString(R.string.US), text(main, R.id.identifierPsnTxt));
    }

    /**
     * Sets the server's states, taps Refresh, and expects the status text to be unchanged at the
     * moment of the tap. Once the fetch has finished and the main looper has run, it expects the
     * given image name and status string.
     */
    private static void assertRefreshShows(PsnStatusMain main, String states, String image, int status)
            throws Exception {
        AppHost.standIn(states);
        // Read before the tap so it can be compared with what AppHost.refresh saw right after the
        // click.
        String shown = text(main, R.id.displayStatusTxt);
        // the page is fetched off the main thread, which shows the status only once it runs again
        assertEquals(shown, AppHost.refresh(main));
        assertEquals(image, AppHost.image((ImageView) main.findViewById(R.id.stateImg)));
        assertEquals(main.getString(status), text(main, R.id.displayStatusTxt));
    }

    @Test
    public void refreshShowsTheRegionsState() throws Exception {
        PsnStatusMain main = Robolectric.setupActivity(PsnStatusMain.class);
        assertRefreshShows(main, "eu=green", "green", R.string.status_on);
        assertRefreshShows(main, "eu=yellow", "yellow", R.string.status_maint);
        assertRefreshShows(main, "eu=red", "red", R.string.status_off);
        // a failed fetch leaves the last status
        assertRefreshShows(main, "eu=none", "red", R.string.status_off);
        // The same activity is kept, so the US states on the next two lines show that the region
        // is read again at each refresh, not only when the activity is set up: us=down gives red
        // and status_off, us=up gives green and status_on.
        storeRegion("Psn US");
        assertRefreshShows(main, "us=down", "red", R.string.status_off);
        assertRefreshShows(main, "us=up", "green", R.string.status_on);
    }

    @Test
    public void optionsChooseTheRegionOfTheNextRefresh() throws Exception {
        PsnStatusMain main = Robolectric.setupActivity(PsnStatusMain.class);
        AppHost.choose(main, "Psn JP");
        // EU is set to green and JP to down. The red image and status_off therefore prove that the
        // refresh used the region chosen in Options, not the EU default.
        assertRefreshShows(main, "eu=green&jp=down", "red", R.string.status_off);
        assertEquals(main.getString(R.string.JP), text(main, R.id.identifierPsnTxt));
    }
}
