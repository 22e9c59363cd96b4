/*
 * Tests both animation views through a launched Start. Each test stores preferences through
 * launch, takes the view and draws frames. It then counts pixels in regions with colour
 * predicates. Frames add up on one view, so successive frames calls mark cumulative frame numbers.
 * Touch tests dispatch synthetic events between frames, and the sound test reads Start.mp and the
 * recorded players.
 */
package PrivaRel.MatrixCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.IntPredicate;

/** The jobs of DrawView (Scroll_effect "0") and DrawViewOld ("1"), driven through Start. */
public class DrawViewsTest extends AppTest {
	/**
	 * Scroll_effect values; the loops below run each check once per effect.
	 */
	private static final String[] EFFECTS = {"0", "1"};
	/**
	 * Anything other than opaque black, which frames paints under every frame.
	 */
	private static final IntPredicate LIT = c -> c != Color.BLACK;
	/** Code in red, Code_color "2": pure red, or its anti-aliased shades. */
	private static final IntPredicate RED = c -> Color.red(c) > 0 && Color.green(c) == 0 && Color.blue(c) == 0;
	/**
	 * Column heads may be white, so the lowest pixel of a column can be white rather than red.
	 */
	private static final IntPredicate RED_OR_WHITE = RED.or(c -> c == Color.WHITE);
	/**
	 * Red code never matches, since red must be 0; the 0xFF00C8FF centre pixel checked below does.
	 */
	private static final IntPredicate LOGO = c -> Color.red(c) == 0 && Color.green(c) > 0 && Color.blue(c) > 0;

	private static void touch(View view, int action, int x, int y) {
		// Down and event times are 0. dispatchTouchEvent routes the event to the view's own touch
		// handling.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The lowest row in columns left to right - 1 that holds a matching pixel, or -1. */
	private static int lowest(Bitmap bitmap, int left, int right, IntPredicate match) {
		// Scans from the bottom row upwards one row at a time, so the first hit is the lowest.
		// right is exclusive.
		for (int y = bitmap.getHeight() - 1; y >= 0; y--) {
			if (count(bitmap, left, y, right, y + 1, match) > 0) return y;
		}
		return -1;
	}

	@Test
	public void introTypesThreeLinesBeforeTheRainUnlessTextIsOff() {
		for (String effect : EFFECTS) {
			View view = view(launch("Show_text", true, "Scroll_effect", effect).get());
			int w = view.getWidth(), h = view.getHeight();
			// Frames 1 to 14 are dark, and frame 15 lights the top 40 rows. 14 + 1 + 1184 brings
			// the count to 1199.
			assertEquals(0, count(frames(view, 14), 0, 0, w, h, LIT));
			assertTrue(count(frames(view, 1), 0, 0, w, 40, LIT) > 0);
			// Frame 1199: the last line is still held, and no code has fallen yet.
			Bitmap lastLine = frames(view, 1184);
			assertTrue(count(lastLine, 0, 0, w, 40, LIT) > 0);
			assertEquals(0, count(lastLine, 0, 40, w, h, LIT));
			// Frame 1499: code now falls below the text band.
			assertTrue(count(frames(view, 300), 0, 40, w, h, LIT) > 0);

			// Scroll_effect stays as stored by the launch above, so this covers the same effect.
			// The check reuses w and h because the new view has the same size.
			View noText = view(launch("Show_text", false).get());
			assertTrue(count(frames(noText, 300), 0, 40, w, h, LIT) > 0);
		}
	}

	@Test
	public void codeRainFallsInItsColourWithWhiteHeadsUnderTheFadingLogo() {
		Start start = launch("Show_text", false, "Code_color", "2").get();
		View view = view(start);
		int w = view.getWidth(), h = view.getHeight();
		// Launching posts no notification.
		assertEquals(0, shadowOf((NotificationManager) start.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		// Logo pixels at frame 20, compared below with frame 80 to show the logo grows.
		int growing = count(frames(view, 20), 0, 0, w, h, LOGO);
		Bitmap held = frames(view, 60);
		assertTrue(count(held, 0, 0, w, h, c -> c == Color.RED) > 0);
		assertTrue(count(held, 0, 0, w, h, c -> c == Color.WHITE) > 0);
		assertEquals(0xFF00C8FF, held.getPixel(w / 2, h / 2));
		assertTrue(growing < count(held, 0, 0, w, h, LOGO));
		// Every first column has passed the bottom by frame 540; what falls then was rebuilt.
		Bitmap rebuilt = frames(view, 520);
		assertEquals(0, count(rebuilt, 0, 0, w, h, LOGO));
		assertTrue(count(rebuilt, 0, 0, w, h, RED) > 0);
	}

	@Test
	public void oldEffectColumnsFallAndRestartAboveTheScreen() {
		View view = view(launch("Show_text", false, "Scroll_effect", "1", "Code_color", "2").get());
		assertTrue(view instanceof DrawViewOld);
		int w = view.getWidth(), h = view.getHeight();
		assertTrue(count(frames(view, 200), 0, 0, w, h, RED) > 0);
		// The slowest first column has passed the bottom by frame 750.
		assertTrue(count(frames(view, 800), 0, 0, w, h, RED) > 0);

		// Landscape is 40 columns wide, as many as the old effect's default bitmaps.
		RuntimeEnvironment.setQualifiers("+land");
		View wide = view(launch().get());
		assertTrue(count(frames(wide, 200), 0, 0, wide.getWidth(), wide.getHeight(), RED) > 0);
	}

	@Test
	public void touchTrailFadesTowardsTheOldestDotAndShrinksAfterRelease() {
		int y = 100;
		int[] xs = {40, 80, 120, 160, 200};
		for (String effect : EFFECTS) {
			View view = view(launch("Show_text", false, "Scroll_effect", effect, "Code_color", "1").get());
			frames(view, 1);
			touch(view, MotionEvent.ACTION_DOWN, xs[0], y);
			for (int i = 1; i < xs.length; i++) touch(view, MotionEvent.ACTION_MOVE, xs[i], y);
			Bitmap trail = frames(view, 1);
			for (int i = 1; i < xs.length; i++) {
				// Probes 3 px left of and 4 px below each dot. Each later dot must be greener than
				// the one before, so the oldest dot is the dimmest.
				assertTrue(Color.green(trail.getPixel(xs[i] - 3, y + 4)) > Color.green(trail.getPixel(xs[i - 1] - 3, y + 4)));
			}
			touch(view, MotionEvent.ACTION_UP, xs[4], y);
			// Six frames after release, no green is left at any dot.
			Bitmap released = frames(view, 6);
			for (int x : xs) assertEquals(0, Color.green(released.getPixel(x - 3, y + 4)));
		}
	}

	/** Moves the column right of each of ten touches to the finger, and checks where each one ends. */
	private static void assertDragMovesColumns(View view, int strip, IntPredicate code) {
		// The finger stays on row 300 and moves through x = 10, 40, …, 280, ten points in all.
		int y = 300, near = 0;
		frames(view, 1);
		touch(view, MotionEvent.ACTION_DOWN, 0, y);
		for (int x = 10; x < 300; x += 30) touch(view, MotionEvent.ACTION_MOVE, x, y);
		Bitmap moved = frames(view, 1);
		for (int x = 10; x < 300; x += 30) {
			// Searches strip x+1 to x+strip−1. The end may sit at most 2 rows below the finger.
			// For example, an end of 295 also counts as near, since near means at or below row
			// 260.
			int end = lowest(moved, x + 1, x + strip, code);
			assertTrue("column right of x " + x + " ends at " + end, end <= y + 2);
			if (end >= y - 40) near++;
		}
		// At least 7 of the 10 columns must end within 40 rows of the finger.
		assertTrue(near >= 7);
	}

	@Test
	public void dragMovesTheHeadOfTheNextColumnToTheFingerRow() {
		// An 18 px strip, where a column's white head may be its lowest pixel.
		assertDragMovesColumns(view(launch("Show_text", false, "Code_color", "2").get()), 18, RED_OR_WHITE);
	}

	@Test
	public void dragMovesTheEndOfTheNextOldColumnToTheFinger() {
		// A 30 px strip, red only.
		assertDragMovesColumns(view(launch("Show_text", false, "Scroll_effect", "1", "Code_color", "2").get()), 30, RED);
	}

	@Test
	public void fpsCounterShowsAtTopLeftOnlyWhenOn() {
		// Red above 100 with no green or blue, checked in the 80 × 25 top-left corner.
		IntPredicate fpsRed = c -> Color.red(c) > 100 && Color.green(c) == 0 && Color.blue(c) == 0;
		for (String effect : EFFECTS) {
			View off = view(launch("Show_text", false, "Show_fps", false, "Scroll_effect", effect, "Code_color", "1").get());
			assertEquals(0, count(frames(off, 5), 0, 0, 80, 25, fpsRed));
			// Keeps the stored Show_text, effect and colour, changing only Show_fps.
			View on = view(launch("Show_fps", true).get());
			assertTrue(count(frames(on, 5), 0, 0, 80, 25, fpsRed) > 0);
		}
	}

	@Test
	public void introSoundPlaysThenMusicLoopsOnlyWithSoundOn() throws Exception {
		for (String effect : EFFECTS) {
			// Cleared so that only this round's players are checked.
			players.clear();
			launch("Enable_sound", false, "Scroll_effect", effect);
			for (MediaPlayer player : players) assertTrue(shadowOf(player).getState() != ShadowMediaPlayer.State.STARTED);

			launch("Enable_sound", true);
			// Start.mp holds the intro player straight after a launch with sound on.
			ShadowMediaPlayer intro = shadowOf(Start.mp);
			assertEquals(sound(R.raw.intro), intro.getDataSource());
			assertEquals(ShadowMediaPlayer.State.STARTED, intro.getState());
			// 1000 ms is the intro's registered duration, after which it is stopped. The music
			// starts on another thread, hence await.
			idle(1000);
			assertEquals(ShadowMediaPlayer.State.STOPPED, intro.getState());
			await(this::musicPlays);
		}
	}
}
