package org.jalrevo;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PsnStatusMainTest {

    private String label() {
        PsnStatusMain main = Robolectric.setupActivity(PsnStatusMain.class);
        return ((TextView) main.findViewById(R.id.identifierPsnTxt)).getText().toString();
    }

    @Test
    public void labelsTheScreenWithTheStoredRegion() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.EU), label());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("listPrefCountry", "Psn US").commit();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.US), label());
    }
}
