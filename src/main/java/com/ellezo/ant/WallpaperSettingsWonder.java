/*
 * Shows the wallpaper's settings as a preference screen, inflated from R.xml.settings when the
 * activity is created.
 */
package com.ellezo.ant;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class WallpaperSettingsWonder extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The engine reads the speed from the default SharedPreferences, which this list writes.
		addPreferencesFromResource(R.xml.settings);
	}
}
