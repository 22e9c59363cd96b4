package PrivaRel.MatrixCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchShowsRainWithAdBarDimsAndVibrates() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();

		RelativeLayout rl = (RelativeLayout) start.findViewById(R.id.rlMain);
		assertTrue(rl.getChildAt(0) instanceof DrawView);
		View ad = rl.getChildAt(1);
		assertTrue(ad instanceof AdView);
		assertEquals(rl.getHeight(), ad.getBottom());
		assertEquals(0.7f, start.getWindow().getAttributes().dimAmount, 0f);
		Vibrator vibrator = (Vibrator) start.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}
}
