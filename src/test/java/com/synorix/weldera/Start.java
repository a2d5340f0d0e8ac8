package com.synorix.weldera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.synorix.weldera.android.app.IndexActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the server replacement, launches the launcher activity under
 * Robolectric, follows the screens the app opens by itself, then prints the screen it lands on
 * and writes its screenshot to target/start.png. Runs only when named: -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppRun.server();
		Activity a = AppRun.launch(IndexActivity.class);
		while (true) {
			Activity current = a;
			long end = System.currentTimeMillis() + 5_000;
			Intent next = null;
			while (next == null && System.currentTimeMillis() < end) {
				AppRun.waitOnMain(() -> true, 0);
				next = shadowOf(current).getNextStartedActivity();
				if (next == null) {
					Thread.sleep(20);
				}
			}
			if (next == null) {
				break;
			}
			a = AppRun.start(next);
		}
		AppRun.focusWhenNoDialog(a);
		System.out.println("screen: " + a.getClass().getName());
		View decor = a.getWindow().getDecorView();
		System.out.println("texts: " + AppRun.visibleTexts(decor));
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File out = new File("target/start.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}
}
