/*
 * Drives the wallpaper engine under Robolectric and reads back which frame drawables it drew. show
 * creates an engine and makes the lifecycle calls in the system's order: create, surface created,
 * surface changed, then visible. frames then advances the main looper and pulls names such as
 * ellezo12 from the shadow canvas description. The engine tests use both helpers.
 */
package com.ellezo.ant;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stands in for Android's wallpaper system, which Robolectric does not have: binds
 * WallpaperServiceWonder, hands its engine a surface the way the system does, lets the main looper
 * run and prints the frames drawn. An example, not a test: mvn -q test -Dtest=WallpaperPreview
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPreview {

	/** Binds the wallpaper and shows its engine on a visible surface of the given size. */
	static WallpaperService.Engine show(int width, int height) throws Exception {
		WallpaperService.Engine engine = Robolectric.setupService(WallpaperServiceWonder.class)
				.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		// The private mDrawingAllowed flag is set by reflection before the engine is made visible,
		// because nothing in this setup sets it.
		Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawingAllowed.setAccessible(true);
		drawingAllowed.setBoolean(engine, true);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Lets the main looper run for millis, then returns every frame drawn on the engine's surface. */
	static List<String> frames(WallpaperService.Engine engine, long millis) {
		// Advances the fake clock by millis and runs every callback due in that window. In the
		// portrait test, 620 ms yields 63 draws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The canvas description keeps every bitmap drawn on this surface. The list is therefore a
		// running total since show, not just this window.
		Canvas canvas = holder.lockCanvas();
		holder.unlockCanvasAndPost(canvas);
		List<String> frames = new ArrayList<>();
		// Each drawn bitmap appears under its resource name, so this pattern picks out frame names
		// in draw order.
		Matcher drawn = Pattern.compile("ellezo\\d+").matcher(shadowOf(canvas).getDescription());
		while (drawn.find()) {
			frames.add(drawn.group());
		}
		return frames;
	}

	@Test
	public void preview() throws Exception {
		// At one frame each 10 ms plus one drawn at show, 100 ms prints ellezo1 to ellezo11 here
		// and ellezo63 to ellezo73 for landscape.
		System.out.println("portrait 480x800: " + frames(show(480, 800), 100));
		System.out.println("landscape 800x480: " + frames(show(800, 480), 100));
	}
}
