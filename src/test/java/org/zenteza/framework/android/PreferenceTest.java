/*
 * Checks Preference, a wrapper over the app's stored settings. Named lists are kept as '#'-joined
 * strings without duplicates, and puts and removes are held back until commit.
 */
package org.zenteza.framework.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

    private final Preference preference = new Preference(RuntimeEnvironment.getApplication());

    @Test
    public void keepsAListWithoutDuplicates() {
        // "a" is added twice but kept once, which gives four entries: a, b, c, d.
        for (String url : new String[] {"a", "b", "a", "c", "d"}) {
            preference.addToList(url, "urls");
        }
        assertArrayEquals(new String[] {"a", "b", "c", "d"}, preference.getList("urls"));
        assertEquals(4, preference.sizeOfList("urls"));
        assertTrue(preference.contains("c", "urls"));
        preference.removeFromList("c", "urls");
        assertFalse(preference.contains("c", "urls"));
        // Index 1 of [a, b, d] removes "b". Index 9 lies past the end and must change nothing,
        // leaving the string "a#d".
        preference.removeFromList(1, "urls");
        preference.removeFromList(9, "urls");
        assertEquals("a#d", preference.getString("urls"));
        preference.removeFirstFromList("urls");
        // A second Preference on the same application reads the list, so the removal of "a" is
        // visible beyond this instance.
        assertArrayEquals(new String[] {"d"}, new Preference(RuntimeEnvironment.getApplication()).getList("urls"));
    }

    @Test
    public void changesAreStoredOnCommit() {
        preference.putString("name", "one");
        preference.commit();
        preference.putString("name", "two");
        preference.putLong("count", 3);
        preference.remove("name");
        // Before the second commit, reads still give the committed "one" and the default 0 for the
        // count that was only put.
        assertEquals("one", preference.getString("name"));
        assertEquals(Long.valueOf(0), preference.getLong("count"));
        preference.commit();
        // After commit the remove has taken effect, so the given default "none" comes back, and
        // the put count is now 3.
        assertEquals("none", preference.getString("name", "none"));
        assertEquals(Long.valueOf(3), preference.getLong("count"));
    }
}
