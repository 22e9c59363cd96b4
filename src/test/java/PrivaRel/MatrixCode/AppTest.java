/*
 * Abstract Robolectric base for the app's tests. Before each test it registers the three raw
 * sounds with ShadowMediaPlayer as 1000 ms clips and records every media player created, so tests
 * can later find the looping music. launch writes preferences and then builds and sets up Start.
 * view, frames and count then draw the animation off screen and count matching pixels. idle
 * advances the main looper, and await polls for work done on another thread.
 */
package PrivaRel.MatrixCode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

/** Starts the app as its host does, with the raw sounds registered with Robolectric's media player. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** Every media player made during the test, in order. */
	protected final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());

	/**
	 * Runs before every test. Robolectric's player rejects a data source that has no registered
	 * media info, so each sound the app may load is given a duration of 1000 ms and no preparation
	 * delay.
	 */
	@Before
	public void registerSounds() {
		for (int id : new int[] {R.raw.exit, R.raw.intro, R.raw.music}) {
			ShadowMediaPlayer.addMediaInfo(sound(id), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		// The app may create players off the main thread, so the list is a synchronized list, and
		// the intro and music players both land in it in creation order.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** Whether Start.ap's thread plays the music in a loop. */
	protected boolean musicPlays() {
		// A synchronized list still has to be locked by hand while it is iterated, because the
		// listener may add a player at the same time.
		synchronized (players) {
			for (MediaPlayer player : players) {
				// Only the music player counts, and only while it is looping and started, so the
				// non-looping intro clip never satisfies this.
				if (sound(R.raw.music).equals(shadowOf(player).getDataSource()) && player.isLooping()
						&& shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) return true;
			}
		}
		return false;
	}

	/** Runs the main looper's tasks for the given time. */
	static void idle(long millis) {
		// Advances the paused main looper's clock and runs every task due in that span, e.g.
		// idle(1000) covers the whole 1000 ms of a clip registered above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits up to five seconds for what another thread does. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for at most 500 tries, about five seconds. The last assert checks once
		// more, so a timeout fails the test.
		for (int tries = 0; tries < 500 && !condition.getAsBoolean(); tries++) Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Registration and the comparisons in musicPlays only match if the app's players end up with
	 * this same data source.
	 */
	static DataSource sound(int id) {
		return DataSource.toDataSource("android.resource://PrivaRel.MatrixCode/" + id);
	}

	/** Stores the given key and value pairs, then starts Start. */
	static ActivityController<Start> launch(Object... keysAndValues) {
		// Arguments alternate key, value. Boolean values are stored as booleans and anything else
		// is cast to String. Values stay stored for the rest of the test, so a later launch()
		// keeps the keys an earlier one set.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] instanceof Boolean) {
				editor.putBoolean((String) keysAndValues[i], (Boolean) keysAndValues[i + 1]);
			} else {
				editor.putString((String) keysAndValues[i], (String) keysAndValues[i + 1]);
			}
		}
		// commit writes synchronously, so Start reads the new values when it is created just
		// below.
		editor.commit();
		// setup drives create, start, resume and makes the activity visible, so the views are laid
		// out and have a size before any drawing.
		return Robolectric.buildActivity(Start.class).setup();
	}

	/** The animation view that Start shows in rlMain. */
	static View view(Start start) {
		// Child 0 is the animation; StartTest reads child 1 as the ad bar.
		return ((ViewGroup) start.findViewById(R.id.rlMain)).getChildAt(0);
	}

	/** Draws n frames of the view, each on a black screen as the window clears it, and returns the last. */
	static Bitmap frames(View view, int n) {
		// Needs a laid-out view, because createBitmap throws on a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Each draw call counts as one frame in the tests, and the view keeps its state between
		// calls, so frames adds to the frames drawn before. Only the last frame survives in the
		// bitmap.
		for (int i = 0; i < n; i++) {
			canvas.drawColor(Color.BLACK);
			view.draw(canvas);
		}
		return bitmap;
	}

	/** Counts the pixels of the rectangle whose colour matches. */
	static int count(Bitmap bitmap, int left, int top, int right, int bottom, IntPredicate match) {
		int n = 0;
		// The rectangle is clamped to the bitmap, with right and bottom exclusive, e.g. (0, 0, 80,
		// 25) on a wider bitmap checks 80 × 25 = 2000 pixels. An empty rectangle gives 0.
		for (int y = Math.max(top, 0); y < Math.min(bottom, bitmap.getHeight()); y++) {
			for (int x = Math.max(left, 0); x < Math.min(right, bitmap.getWidth()); x++) {
				if (match.test(bitmap.getPixel(x, y))) n++;
			}
		}
		return n;
	}
}
