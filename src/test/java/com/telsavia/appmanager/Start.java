package com.telsavia.appmanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's start, the host's part only: Robolectric builds main as Android would, with the SD
 * card mounted and this machine's storage figures, then the first page is printed and saved as
 * target/start.png. Not a test: the README runs it by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void run() throws Exception {
		// StatFs under Robolectric knows no sizes; the host's are registered in 4096-byte blocks,
		// 8 GiB giving 2097152.
		for (String dir : new String[] { "/data", "/sdcard" }) {
			File f = new File(dir);
			ShadowStatFs.registerStats(f, (int) (f.getTotalSpace() / 4096),
					(int) (f.getFreeSpace() / 4096), (int) (f.getUsableSpace() / 4096));
		}
		main m = start();
		System.out.println(m.getTitle() + "\n" + m.joketv.getText() + "\n" + m.romtv.getText()
				+ rows(m));

		// Native graphics mode is needed for draw to paint real pixels.
		View root = m.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
