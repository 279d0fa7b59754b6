package com.baotangshipu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, run by name (see README): Main from its launcher intent, the home tab it opens,
 * the texts on screen printed and the screen written to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		Activity home = startApp();
		ListView list = home.findViewById(R.id.home_listview);
		// At least one item beyond the header and footer views means the home data has arrived.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// The sleep and the following waitFor give loads still in flight time to land before the
		// screen is drawn.
		Thread.sleep(1000);
		waitFor(() -> true);
		View screen = home.getWindow().getDecorView();
		// The window is measured and laid out at its own size so draw has real bounds to paint.
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getWidth(), screen.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; the target directory must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(home.getClass().getSimpleName() + ": " + String.join(" | ", screen(home)));
	}
}
