package com.bramerel.art.solutions.snapphotoeditor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.bramerel.art.solutions.snapphotoeditor.view.Photo_Art_Solutions_StickerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user does: the launcher's pick opens the editor, and touches go through the
 * editor's window.
 */
public abstract class Photo_Art_Solutions_EditorTestBase {
	protected ActivityController<Photo_Art_Solutions_EditImage> controller;
	protected Photo_Art_Solutions_EditImage editor;

	@After
	public void destroyImageLoader() {
		ImageLoader.getInstance().destroy();
		Photo_Art_Solutions_EditImage.position = -1;
	}

	/** Writes a picture of one colour, as wide as the screen. */
	protected static void picture(int color, OutputStream out) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	protected static File picture(String name, int color) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		picture(color, new FileOutputStream(file));
		return file;
	}

	/** Starts the launcher, answers its gallery pick with the file and opens the editor on it. */
	protected Photo_Art_Solutions_EditImage openFromLauncher(File file) {
		Activity launcher = Robolectric.setupActivity(Photo_Art_Solutions_MainActivity.class);
		ShadowActivity shadow = shadowOf(launcher);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertTrue(launcher.isFinishing());
		controller = Robolectric.buildActivity(Photo_Art_Solutions_EditImage.class,
				shadow.getNextStartedActivity()).setup();
		editor = controller.get();
		waitUntil(() -> editor.bit != null);
		return editor;
	}

	/** Opens the frame list with the button, taps the picture at index and returns to the editor. */
	protected Photo_Art_Solutions_StickerView addLayer(int buttonId, int index) {
		click(buttonId);
		Intent frameIntent = shadowOf(editor).getNextStartedActivity();
		controller.pause();
		Photo_Art_Solutions_FrameList frameList = Robolectric.buildActivity(
				Photo_Art_Solutions_FrameList.class, frameIntent).setup().get();
		GridView grid_frames = frameList.findViewById(R.id.grid_frames);
		grid_frames.performItemClick(null, index, index);
		assertTrue(frameList.isFinishing());
		controller.resume();
		Photo_Art_Solutions_StickerView layer = topLayer();
		waitUntil(() -> pixel(layer, 160, 120) != 0);
		return layer;
	}

	/** Lets the loader's threads finish and the main looper run what they posted, and lays out. */
	protected static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}

	protected <T extends View> T view(int id) {
		return editor.findViewById(id);
	}

	protected void click(int id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The layer on top of the picture. */
	protected <T extends View> T topLayer() {
		FrameLayout container = view(R.id.frame_sticker_container);
		return (T) container.getChildAt(container.getChildCount() - 1);
	}

	/** Sends a touch at x, y of the view (in its own coordinates) through the editor's window. */
	protected void touch(View view, int action, float x, float y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		editor.getWindow().getDecorView().dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** What the view draws by itself. */
	protected static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	protected static int pixel(View view, int x, int y) {
		return drawn(view).getPixel(x, y);
	}
}
