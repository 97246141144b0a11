/*
 * Follows the settings path end to end: it finds the settings activity named in the wallpaper's
 * metadata, picks a speed in its list dialog and checks the engine's frame rate. The engine is
 * shown before the choice, so it must follow a preference written while it is already running.
 */
package com.ellezo.ant;

import static com.ellezo.ant.WallpaperPreview.frames;
import static com.ellezo.ant.WallpaperPreview.show;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsWonderTest {

	@Test
	public void pickedSpeedIsStoredAndFollowedByTheEngine() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// WallpaperInfo parses the service's wallpaper metadata, which supplies the class name
		// that getSettingsActivity returns.
		WallpaperInfo wallpaper = new WallpaperInfo(context, context.getPackageManager()
				.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE),
						PackageManager.GET_META_DATA).get(0));
		WallpaperService.Engine engine = show(480, 800);

		PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(
				Class.forName(wallpaper.getSettingsActivity()).asSubclass(Activity.class)).setup().get();
		// Item 0 opens the speed dialog. The looper is idled so the dialog is shown before
		// getLatestDialog reads it.
		shadowOf(settings.getListView()).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog speeds = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, speeds.getListView().getCount());
		// The third of three entries stores "2", which the assertions below expect to give 12
		// frames per 60 ms.
		shadowOf(speeds).clickOnItem(2);

		int before = frames(engine, 30).size();
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(settings)
				.getString("wondergirlsfps", null));
		assertEquals(before + 12, frames(engine, 60).size());
	}
}
