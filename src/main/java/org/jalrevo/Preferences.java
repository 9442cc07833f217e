/*
 * Shows the preference screen from R.xml.preferences on a gray list, and PsnStatusMain opens it
 * from its options menu.
 */
package org.jalrevo;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getListView().setBackgroundColor(Color.GRAY);
		addPreferencesFromResource(R.xml.preferences);
	}
}
