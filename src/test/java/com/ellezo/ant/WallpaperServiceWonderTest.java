/*
 * Checks the wallpaper service's manifest entry, its engine's frame cycle, its visibility handling
 * and its speed preference. Each test reads frames through the WallpaperPreview helpers and builds
 * its own engine with show. Timings count from a frame drawn as soon as the engine becomes
 * visible.
 */
package com.ellezo.ant;

import static com.ellezo.ant.WallpaperPreview.frames;
import static com.ellezo.ant.WallpaperPreview.show;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceWonderTest {

	/**
	 * Inclusive on both ends: range(1, 3) gives ellezo1, ellezo2, ellezo3.
	 */
	private static List<String> range(int first, int last) {
		List<String> names = new ArrayList<>();
		for (int n = first; n <= last; n++) {
			names.add("ellezo" + n);
		}
		return names;
	}

	@Test
	public void systemBindsTheServiceWhoseEngineLoadsItsFrames() {
		// The wallpaper intent, the bind permission and the metadata are what the system looks for
		// when binding a wallpaper, so all three are checked as declared.
		ServiceInfo service = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE),
						PackageManager.GET_META_DATA).get(0).serviceInfo;
		assertEquals(WallpaperServiceWonder.class.getName(), service.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, service.permission);
		assertEquals(R.xml.wallpaper, service.metaData.getInt(WallpaperService.SERVICE_META_DATA));

		WallpaperService.Engine engine = Robolectric.setupService(WallpaperServiceWonder.class)
				.onCreateEngine();
		// The engine's fields are read by name, so renaming landscapeBitmap or portraitBitmap
		// breaks this test.
		Bitmap landscape = ReflectionHelpers.getField(engine, "landscapeBitmap");
		assertEquals(R.drawable.ellezo100, shadowOf(landscape).getCreatedFromResId());
		Bitmap portrait = ReflectionHelpers.getField(engine, "portraitBitmap");
		assertEquals(48, portrait.getWidth());
	}

	@Test
	public void portraitDrawsFramesOneToSixtyTwoScaledToTheScreenThenWraps() throws Exception {
		WallpaperService.Engine engine = show(480, 800);
		// 620 ms at one frame per 10 ms after the first one at 0 gives 63 draws: frames 1 to 62,
		// then the cycle wraps to 1.
		List<String> expected = range(1, 62);
		expected.add("ellezo1");
		assertEquals(expected, frames(engine, 620));
		// Scale 10 makes the 48 px wide frame fill the 480 px screen width.
		assertEquals(10f, ReflectionHelpers.getField(engine, "mScaleX"), 0);
		assertEquals(10f, ReflectionHelpers.getField(engine, "mScaleY"), 0);
	}

	@Test
	public void landscapeDrawsFramesSixtyThreeToOneHundredTwentyFourThenWraps() throws Exception {
		// Landscape cycles the other 62 frames and wraps back to 63 the same way.
		List<String> expected = range(63, 124);
		expected.add("ellezo63");
		assertEquals(expected, frames(show(800, 480), 620));
	}

	@Test
	public void hiddenOrDestroyedSurfaceDrawsNoFrameUntilVisibleAgain() throws Exception {
		WallpaperService.Engine engine = show(480, 800);
		// While hidden, 100 ms pass with only the frame drawn at show.
		engine.onVisibilityChanged(false);
		assertEquals(range(1, 1), frames(engine, 100));
		engine.onVisibilityChanged(true);
		// 10 ms after becoming visible again adds two frames: one on becoming visible and one
		// after the 10 ms step.
		assertEquals(range(1, 3), frames(engine, 10));
		// Once the surface is gone nothing more is drawn, even though the engine was never hidden.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertEquals(range(1, 3), frames(engine, 100));
	}

	@Test
	public void speedFollowsThePreferenceAndKeepsItOnOtherValues() throws Exception {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The value is committed before show, so the engine starts at speed 2: 60 ms gives the
		// first frame plus 12, one every 5 ms.
		pref.edit().putString("wondergirlsfps", "2").commit();
		WallpaperService.Engine engine = show(480, 800);
		assertEquals(1 + 12, frames(engine, 60).size());
		// Each pair is a value to store and how many frames the counted 60 ms must add. 0 and 7
		// expect the same count as 2.
		String[][] speeds = { { "0", "2" }, { "7", "2" }, { "1", "6" } };
		for (String[] speed : speeds) {
			pref.edit().putString("wondergirlsfps", speed[0]).commit();
			// This count is the baseline because frames returns a running total. The stored value
			// is the failure message.
			int before = frames(engine, 30).size();
			assertEquals(speed[0], before + Integer.parseInt(speed[1]), frames(engine, 60).size());
		}
	}
}
