/*
 * Renders the whole window off screen for 1400 frames and writes the last frame to
 * target/start.png, then finishes and tears down the activity. It builds Start directly, so it
 * uses whatever preferences are stored.
 */
package PrivaRel.MatrixCode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would, with the sounds that AppTest registers: builds Start, draws
 * frames past the intro text, saves the screen to target/start.png and finishes.
 * Run with: mvn test -Dtest=StartExample
 */
public class StartExample extends AppTest {
	@Test
	public void start() throws Exception {
		ActivityController<Start> controller = Robolectric.buildActivity(Start.class).setup();
		// The decor view covers the whole window, ad bar included, not just the animation.
		View screen = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The intro text takes about 1200 frames, then the code rain and the logo follow.
		for (int frame = 0; frame < 1400; frame++) {
			canvas.drawColor(Color.BLACK);
			screen.draw(canvas);
		}
		// The path is relative to the working directory. FileOutputStream throws if target does
		// not exist.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png.getAbsolutePath());
		controller.get().finish();
		// finish alone does not run the lifecycle here, so the controller drives it to destroy.
		controller.pause().stop().destroy();
	}
}
