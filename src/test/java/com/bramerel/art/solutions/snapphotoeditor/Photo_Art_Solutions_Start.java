package com.bramerel.art.solutions.snapphotoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: runs the app from its launcher, answers the gallery pick with the
 * picture named by -Dpicture (src/test/start.png when none is given) and writes what the editor
 * shows to target/start.png. README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Photo_Art_Solutions_Start extends Photo_Art_Solutions_EditorTestBase {

	@Test
	public void start() throws Exception {
		openFromLauncher(new File(System.getProperty("picture", "src/test/start.png"))
				.getAbsoluteFile());
		View screen = editor.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The editor's screen: target/start.png");
	}
}
