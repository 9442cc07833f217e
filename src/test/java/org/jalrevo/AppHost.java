package org.jalrevo;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part, for a run by hand: Robolectric plays Android, and this drives PsnStatusMain,
 * Preferences and PSNStatusWidget as a user and the home screen would, printing what they show.
 * Run against the stand-in of stubs/StandIns.java: mvn test -Dtest=AppHost -Dregion=JP
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** Sets the stand-in's states, e.g. "eu=yellow&us=down". */
    static void standIn(String states) throws IOException {
        new URL("http://localhost/state?" + states).openStream().close();
    }

    /** The text that a view of the main screen shows. */
    static String text(PsnStatusMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The name of the drawable that an image view shows. */
    static String image(ImageView view) {
        return view.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /**
     * Taps Refresh, waits for the fetch that it starts and for the main thread to show its result,
     * and prints the region label, the status text and the status image. Gives the status text that
     * showed right after the tap.
     */
    static String refresh(PsnStatusMain main) throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        main.findViewById(R.id.buttonRefresh).performClick();
        String shownAtTap = text(main, R.id.displayStatusTxt);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(30000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("main screen: " + text(main, R.id.identifierPsnTxt)
                + ", " + text(main, R.id.displayStatusTxt)
                + ", image " + image((ImageView) main.findViewById(R.id.stateImg)));
        return shownAtTap;
    }

    /** Taps the Options item and chooses a region ("Psn EU", "Psn US" or "Psn JP") in its list. */
    static void choose(PsnStatusMain main, String region) {
        shadowOf(main).clickMenuItem(R.id.itemOptions);
        Preferences options = Robolectric.buildActivity(Preferences.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((ListPreference) options.findPreference("listPrefCountry")).setValue(region);
        options.finish();
    }

    /** Adds a widget, which AppWidgetManager updates, and prints the image that it shows. */
    static String widget(PsnStatusMain context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int widget = shadowOf(manager).createWidget(PSNStatusWidget.class, R.layout.mainwidget);
        String image = image((ImageView) shadowOf(manager).getViewFor(widget).findViewById(R.id.StatutEU));
        System.out.println("widget: image " + image);
        return image;
    }

    @Test
    public void run() throws InterruptedException {
        PsnStatusMain main = Robolectric.setupActivity(PsnStatusMain.class);
        refresh(main);
        choose(main, "Psn " + System.getProperty("region", "EU"));
        refresh(main);
        widget(main);
    }
}
