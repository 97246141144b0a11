/*
 * Animates an Android live wallpaper by drawing numbered drawable frames one after another, scaled
 * to fill the surface. Portrait surfaces cycle frames 1 to 62 and landscape surfaces cycle frames
 * 63 to 124. The engine's drawFrame draws one frame, then reposts itself on the shared Handler
 * while the wallpaper is visible. Visibility changes start and stop that loop, and the
 * "wondergirlsfps" preference sets the delay between frames. Touches go to a GestureDetector whose
 * callbacks take no action.
 */
package com.ellezo.ant;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;

public class WallpaperServiceWonder extends WallpaperService {

	private WallpaperEngine wallpaperEngine;
	/**
	 * Created with the no-argument constructor, so it posts frame callbacks to the looper of the
	 * thread that builds the service, and every engine shares it.
	 */
	private final Handler runHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		// Each call replaces the field, so only the most recently created engine is held here.
		wallpaperEngine = new WallpaperEngine();

		return wallpaperEngine;
	}

	@Override
	public void onDestroy() {

		wallpaperEngine = null;
		super.onDestroy();
	}

	private class WallpaperEngine extends Engine implements GestureDetector.OnGestureListener,
			SharedPreferences.OnSharedPreferenceChangeListener {

		private Paint paint;

		/**
		 * Read by drawFrame to decide whether to schedule the next frame.
		 */
		public boolean mVisible;

		private float mScaleX;
		private float mScaleY;

		private GestureDetector detector;

		private Random rand;

		/**
		 * Milliseconds passed to postDelayed between frames; it stays 0 until setFrameDelay
		 * matches a known setting.
		 */
		private int frameDelay;

		private Bitmap wonderBitmap, landscapeBitmap;

		private SharedPreferences pref;

		private BitmapFactory.Options mBitmapOptions;
		private Bitmap portraitBitmap;

		@SuppressLint("NewApi")
		private void initializeBitmap(Resources r, int id) {
			// Only the bounds of the first frame are decoded here; the empty bitmap built from
			// them gives the portrait frame size.
			mBitmapOptions = new BitmapFactory.Options();
			mBitmapOptions.inJustDecodeBounds = true;
			mBitmapOptions.inMutable = true;
			BitmapFactory.decodeResource(r, id, mBitmapOptions);
			// 初始化的时候，用图片大小初始化一个Bitmap
			wonderBitmap = Bitmap.createBitmap(
					mBitmapOptions.outWidth, mBitmapOptions.outHeight,
					Bitmap.Config.ARGB_8888);
			// portraitBitmap keeps this first bitmap, because loadBitmap reassigns wonderBitmap
			// each frame.
			// Portrait scaling reads its size from here.
			portraitBitmap = wonderBitmap;
			// 下面需要将其设置为false，用来真实的加载图片
			mBitmapOptions.inJustDecodeBounds = false;
			mBitmapOptions.inBitmap = wonderBitmap;
			// inSampleSize =2时，整个图片长宽均为原50%，即面积为原1/4
			mBitmapOptions.inSampleSize = 1;

		}

		private final Runnable frameRunnable = new Runnable() {

			@Override
			public void run() {
				drawFrame();
			}
		};

		private int currentFrameIndex = 0;

		/**
		 * 加载图片
		 * 
		 * @param frameIndex
		 *            图片序号
		 */
		public void loadBitmap(int frameIndex) {

			currentFrameIndex = frameIndex;

			// The drawable is looked up by name, so frame 5 resolves to "ellezo5".
			// wonderBitmap is replaced on every call.
			wonderBitmap = BitmapFactory.decodeResource(getResources(),
					getResources().getIdentifier("ellezo" + currentFrameIndex,
							"drawable", getPackageName()));

		}

		public WallpaperEngine() { // constructor
			super();

			// Runs before onCreate, so both reference bitmaps exist by the time onSurfaceChanged
			// reads their sizes.
			initializeBitmap(getResources(), R.drawable.ellezo1);
			landscapeBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ellezo100);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			System.out.println("Engine: onCreate");

			paint = new Paint();
			paint.setAntiAlias(true);

			detector = new GestureDetector(this);
			rand = new Random();

			pref = PreferenceManager
					.getDefaultSharedPreferences(WallpaperServiceWonder.this);
			pref.registerOnSharedPreferenceChangeListener(this);
			// With no stored setting, "1" gives a 10 ms frame delay.
			setFrameDelay(pref.getString("wondergirlsfps", "1"));

			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			System.out.println("Engine: onDestroy");

			PreferenceManager.getDefaultSharedPreferences(
					WallpaperServiceWonder.this)
					.unregisterOnSharedPreferenceChangeListener(this);

			// Drops any pending frame so drawFrame does not run after the engine is gone.
			runHandler.removeCallbacks(frameRunnable);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			// wallpaper size fit screen
			if (width < height) {
				mScaleX = width / (portraitBitmap.getWidth() * 1.0f);
				mScaleY = height / (portraitBitmap.getHeight() * 1.0f);
			} else {
				mScaleX = width / (landscapeBitmap.getWidth() * 1.0f);
				mScaleY = height / (landscapeBitmap.getHeight() * 1.0f);
			}

			// drawFrame compares these to choose portrait or landscape frames.
			this.width = width;
			this.height = height;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {

			super.onSurfaceDestroyed(holder);
			System.out.println("Engine: onSurfaceDestroyed");
			// Clearing mVisible stops drawFrame from posting further frames.
			mVisible = false;

			runHandler.removeCallbacks(frameRunnable);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {

			mVisible = visible;
			if (visible) {

				// Drawing one frame restarts the self-posting loop, because mVisible is already
				// true.
				drawFrame();
			} else {

				// Stops the pending frame so no drawing happens while hidden.
				runHandler.removeCallbacks(frameRunnable);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			detector.onTouchEvent(event);

		}

		@Override
		public boolean onDown(MotionEvent e) {

			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			return false;
		}

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			if (key.equals("wondergirlsfps")) {
				// A missing value reads as "0" here, which means a 30 ms delay.
				setFrameDelay(sharedPreferences.getString(key, "0"));
				
			}

		}

		/**
		 * Any other string leaves frameDelay unchanged.
		 */
		private void setFrameDelay(String speed) {
			if (speed.equals("0")) {
				frameDelay = 30;
			} else if (speed.equals("1")) {
				frameDelay = 10;
			} else if (speed.equals("2")) {
				frameDelay = 5;
			}
		}

		private int width;
		private int height;
		int portraitFrame = 1;
		int landscapeFrame = 63;

		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas may return null when no surface is ready; then nothing is drawn or
				// rescheduled, and the loop waits for the next visibility change.
				c = holder.lockCanvas();
				// rendering
				if (c != null) {
					if (width < height) {
						drawPortrait(c);
					} else {
						drawLandscape(c);
					}

					// Removing first keeps at most one frame pending, even when drawFrame is
					// called again from onVisibilityChanged while a frame is already queued.
					runHandler.removeCallbacks(frameRunnable);
					if (mVisible) {
						// Setting "0" waits 30 ms between frames and "2" waits 5 ms, so a higher
						// setting animates faster.
						runHandler.postDelayed(frameRunnable, frameDelay);
					}
				}

			} finally {
				// Unlock only a canvas that was actually locked.
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
		}

		private void drawPortrait(Canvas c) {

			// The frame shown is the current counter; after frame 62 the counter reaches 63 and
			// wraps back to 1.
			loadBitmap(portraitFrame);
			portraitFrame++;
			if (portraitFrame == 63) {
				portraitFrame = 1;
			}

			Matrix matrix = new Matrix();
			// The canvas scale does the fitting, so the identity matrix draws the frame at the
			// origin.
			c.scale(mScaleX, mScaleY);
			c.drawBitmap(wonderBitmap, matrix, null);
		}

		private void drawLandscape(Canvas c) {

			loadBitmap(landscapeFrame);
			landscapeFrame++;
			// Landscape runs 63 through 124, then wraps to 63, so it never overlaps the portrait
			// range.
			if (landscapeFrame == 125) {
				landscapeFrame = 63;
			}
			Matrix matrix = new Matrix();
			c.scale(mScaleX, mScaleY);
			c.drawBitmap(wonderBitmap, matrix, null);
		}
	}

}
