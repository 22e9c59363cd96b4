/*
 * Tests Start's launch state, each options-menu item, the Settings screen, and how changes made in
 * Settings reach a running Start. Menu choices go through choose, which fills a RoboMenu and
 * passes the item to onOptionsItemSelected. Results come from Robolectric shadows: the next
 * started intent, the latest toast or dialog, the vibrator and the static Start.mp player. The
 * last test checks that changes reach a paused Start and stop once it resumes.
 */
package PrivaRel.MatrixCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Start's launch, its menu, the Settings screen and live preference changes. */
public class StartTest extends AppTest {

	/** Inflates Start's menu and chooses the item, as a user does. */
	private static void choose(Start start, int id) {
		// Items exist only after onCreateOptionsMenu fills the fake menu; otherwise findItem has
		// nothing to return.
		Menu menu = new RoboMenu(start);
		start.onCreateOptionsMenu(menu);
		start.onOptionsItemSelected(menu.findItem(id));
	}

	private static View adBar(Start start) {
		// Child 1 sits after the animation view at child 0.
		return ((ViewGroup) start.findViewById(R.id.rlMain)).getChildAt(1);
	}

	@Test
	public void launchShowsRainWithAdBarDimsAndVibrates() {
		Start start = launch().get();

		RelativeLayout rl = (RelativeLayout) start.findViewById(R.id.rlMain);
		assertTrue(view(start) instanceof DrawView);
		assertTrue(adBar(start) instanceof AdView);
		// The bar's bottom edge meets the layout's bottom, so it is pinned there.
		assertEquals(rl.getHeight(), adBar(start).getBottom());
		// The window is dimmed by 0.7 by default; with Show_desktop off it becomes 1, as checked
		// later.
		assertEquals(0.7f, start.getWindow().getAttributes().dimAmount, 0f);
		Vibrator vibrator = (Vibrator) start.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void menuSettingsOpensTheSettingsScreen() {
		Start start = launch().get();
		choose(start, R.id.Settings);
		assertEquals(Settings.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuMySiteAndDonateOpenTheirAddressesWithAToast() {
		Start start = launch().get();
		choose(start, R.id.MySite);
		Intent site = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(start.getString(R.string.app_mysite), site.getDataString());
		// The toast text is compared literally.
		assertEquals("Acme Studio site loading...", ShadowToast.getTextOfLatestToast());

		choose(start, R.id.Donate);
		Intent donate = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, donate.getAction());
		assertEquals(start.getString(R.string.app_donate), donate.getDataString());
		assertEquals("PayPal donation loading...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuAboutShowsNameAuthorAndVersion() {
		Start start = launch().get();
		choose(start, R.id.About);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(start.getString(R.string.app_name), shadowOf(about).getTitle().toString());
		String message = shadowOf(about).getMessage().toString();
		assertTrue(message.contains("By " + start.getString(R.string.app_author)));
		assertTrue(message.contains("Version 1.0"));
	}

	@Test
	public void menuExitFinishesThenVibratesPlaysTheExitSoundAndDestroysTheAdBarAsSet() {
		// One round with vibration and sound on, one with both off.
		for (boolean on : new boolean[] {true, false}) {
			ActivityController<Start> controller = launch("Enable_vibration", on, "Enable_sound", on);
			Start start = controller.get();
			View ad = adBar(start);
			// 1000 ms passes, longer than the 200 ms launch vibration and the intro clip, so
			// nothing vibrates before Exit.
			idle(1000);
			Vibrator vibrator = (Vibrator) start.getSystemService(Context.VIBRATOR_SERVICE);
			assertFalse(shadowOf(vibrator).isVibrating());

			choose(start, R.id.Exit);
			assertTrue(start.isFinishing());
			// Vibration, exit sound and ad removal are checked only after teardown has run through
			// destroy.
			controller.pause().stop().destroy();
			assertEquals(on, shadowOf(vibrator).isVibrating());
			// Start.mp may be null with sound off, so null counts as no exit sound.
			assertEquals(on, Start.mp != null && sound(R.raw.exit).equals(shadowOf(Start.mp).getDataSource())
					&& shadowOf(Start.mp).getState() == ShadowMediaPlayer.State.STARTED);
			// The ad bar is gone in both rounds, whatever the settings.
			assertEquals(View.GONE, ad.getVisibility());
		}
	}

	@Test
	public void settingsShowsEveryPreferenceAboveTheAdBarAndToastsOnClose() {
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = controller.get();
		LinearLayout layout = (LinearLayout) settings.findViewById(R.id.settings_layout);
		// The preference list comes first and the ad bar second.
		assertSame(settings.getListView(), layout.getChildAt(0));
		assertTrue(layout.getChildAt(1) instanceof AdView);
		assertTrue(settings.getListView().getHeight() > 0);
		ListAdapter list = settings.getListView().getAdapter();
		List<String> keys = new ArrayList<String>();
		// Keys are read in the adapter's order, so the assert below also fixes their order.
		for (int i = 0; i < list.getCount(); i++) keys.add(((Preference) list.getItem(i)).getKey());
		assertEquals(Arrays.asList("Enable_sound", "Enable_vibration", "Show_desktop", "Show_text", "Show_fps",
				"Scroll_effect", "Code_color"), keys);
		// Theme_Black applies on this default screen; the xlarge test expects another theme.
		assertEquals(android.R.style.Theme_Black, settings.getThemeResId());

		controller.pause().stop().destroy();
		// Closing Settings shows this toast.
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void settingsOnAnExtraLargeScreenKeepsItsThemeAndTakesTheLargerBanner() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertTrue(settings.getThemeResId() != android.R.style.Theme_Black);
		View ad = ((LinearLayout) settings.findViewById(R.id.settings_layout)).getChildAt(1);
		// 60 px is the stub's IAB_BANNER height of 60 dip at the default density of 1.
		assertEquals(60, ad.getHeight());
	}

	@Test
	public void changesInSettingsReachStartUntilItResumes() throws Exception {
		ActivityController<Start> controller = launch();
		Start start = controller.get();
		idle(1000);
		// Music must already be looping before the sound setting is switched.
		await(this::musicPlays);
		choose(start, R.id.Settings);
		// Start is paused as when Settings covers it. The started intent is not followed, so
		// Settings is built separately.
		controller.pause();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

		((CheckBoxPreference) settings.findPreference("Enable_sound")).setChecked(false);
		// Unchecking sound stops the music on another thread, hence the polling.
		await(() -> !musicPlays());
		((CheckBoxPreference) settings.findPreference("Enable_sound")).setChecked(true);
		await(this::musicPlays);

		((CheckBoxPreference) settings.findPreference("Show_text")).setChecked(false);
		((ListPreference) settings.findPreference("Scroll_effect")).setValue("1");
		// Setting effect "1" replaces the view with DrawViewOld at once, while Start is paused.
		View old = view(start);
		assertTrue(old instanceof DrawViewOld);
		((ListPreference) settings.findPreference("Code_color")).setValue("3");
		// A colour change replaces the view again.
		assertNotSame(old, view(start));
		// Runs main-looper tasks due now without advancing the clock, before the new view is
		// drawn.
		idle(0);
		Bitmap magenta = frames(view(start), 200);
		// Magenta: red and blue with no green, for Code_color "3".
		assertTrue(count(magenta, 0, 0, magenta.getWidth(), magenta.getHeight(),
				c -> Color.red(c) > 0 && Color.green(c) == 0 && Color.blue(c) > 0) > 0);
		((ListPreference) settings.findPreference("Scroll_effect")).setValue("0");
		assertTrue(view(start) instanceof DrawView);

		((CheckBoxPreference) settings.findPreference("Show_desktop")).setChecked(false);
		assertEquals(1f, start.getWindow().getAttributes().dimAmount, 0f);
		((CheckBoxPreference) settings.findPreference("Show_fps")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("Enable_vibration")).setChecked(false);
		// Start's static fields follow the changed preferences.
		assertTrue(Start.Show_fps);
		assertFalse(Start.Show_text);
		assertFalse(Start.Enable_vibration);

		controller.resume();
		((CheckBoxPreference) settings.findPreference("Show_fps")).setChecked(false);
		// Once Start has resumed, unchecking Show_fps no longer reaches it.
		assertTrue(Start.Show_fps);
	}
}
