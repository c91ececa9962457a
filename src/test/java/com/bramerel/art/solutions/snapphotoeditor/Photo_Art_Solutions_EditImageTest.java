/*
 * Drives the editor through the base class's launcher flow and judges it by what it shows and
 * starts: pixels of the displayed bitmap, dialog rows, permission requests and their answers, and
 * the intents it launches. The helpers read the shown colour, tap a row of the gallery dialog and
 * feed a permission answer back. Work that ImageLoader does off the main thread is awaited with
 * waitUntil, and some tests call the editor's flipImage, getPath and
 * changeBitmapContrastBrightness directly.
 */
package com.bramerel.art.solutions.snapphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Photo_Art_Solutions_EditImageTest extends Photo_Art_Solutions_EditorTestBase {

	/**
	 * Pixel 10,10 stands for the whole picture, since every test picture is one colour; the cast
	 * holds only while img_editing shows a BitmapDrawable.
	 */
	private int shownColour() {
		ImageView img_editing = view(R.id.img_editing);
		return ((BitmapDrawable) img_editing.getDrawable()).getBitmap().getPixel(10, 10);
	}

	/** Taps a row of the gallery button's dialog and returns the permission request it makes. */
	private PermissionsRequest chooseFrom(int rowId) {
		click(R.id.linear_gallery);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(rowId).performClick();
		// The row closes the dialog before its permission request.
		assertFalse(dialog.isShowing());
		// Leaves out the permission screen that the request starts.
		shadowOf(editor).clearNextStartedActivities();
		return shadowOf(editor).getLastRequestedPermission();
	}

	private void answer(PermissionsRequest request, String permission, int result) {
		// Only a granted answer is recorded in the shadow application, before the callback runs,
		// so a denial leaves the permission ungranted.
		if (result == PackageManager.PERMISSION_GRANTED) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
		}
		editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { result });
	}

	/**
	 * A gap under 12 per channel absorbs JPEG loss and RGB_565 rounding; alpha is not compared.
	 */
	private static void assertNear(int expected, int actual) {
		assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	@Test
	public void launcherPickOpensTheEditorOnThatPicture() throws Exception {
		openFromLauncher(picture("red.png", Color.RED));
		assertEquals(Color.RED, shownColour());
	}

	@Test
	public void aTagIsAddedWhileThereIsNoPicture() {
		// "/missing.png" names no file, so the editor opens with no picture.
		controller = Robolectric.buildActivity(Photo_Art_Solutions_EditImage.class,
				new Intent().putExtra("imagePath", "/missing.png")).setup();
		editor = controller.get();
		click(R.id.linear_tags);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_tag)).setText("Hi");
		dialog.findViewById(R.id.img_ok).performClick();
		// The container starts with one child, so 2 means the tag became one layer.
		assertEquals(2, ((FrameLayout) view(R.id.frame_sticker_container)).getChildCount());
	}

	@Test
	public void backClosesTheEditor() throws Exception {
		openFromLauncher(picture("red.png", Color.RED));
		click(R.id.img_back);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void galleryAsksForStorageAndAPickReplacesThePicture() throws Exception {
		openFromLauncher(picture("white.png", Color.WHITE));
		PermissionsRequest request = chooseFrom(R.id.linear_choose_from_gallery);
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		answer(request, Manifest.permission.READ_EXTERNAL_STORAGE,
				PackageManager.PERMISSION_DENIED);
		// A denial starts no pick.
		assertNull(shadowOf(editor).getNextStartedActivityForResult());
		answer(request, Manifest.permission.READ_EXTERNAL_STORAGE,
				PackageManager.PERMISSION_GRANTED);
		IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery answers with a media store item, which getPath resolves to its file.
		ContentResolver resolver = editor.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "blue.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Robolectric's media store gives the item a URI; picture then writes the PNG bytes
		// through the resolver.
		Uri item = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		picture(Color.BLUE, resolver.openOutputStream(item));
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(item));
		// The new picture loads off the main thread, so waitUntil polls until it shows.
		waitUntil(() -> shownColour() == Color.BLUE);
	}

	@Test
	public void cameraAsksForTheCameraAndItsPictureReplacesTheShownOne() throws Exception {
		openFromLauncher(picture("white.png", Color.WHITE));
		PermissionsRequest request = chooseFrom(R.id.linear_choose_from_camera);
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		// Below target 30 the camera's file:// output goes through the device's media scanner,
		// which Robolectric lacks; at 30 it is handed on as it is.
		editor.getApplicationInfo().targetSdkVersion = 30;
		// Granting the camera starts the capture with an EXTRA_OUTPUT URI.
		answer(request, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
		IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// picture writes into the external storage directory under the output's last path segment,
		// which is the output file only when that file lies directly in that directory.
		picture(output.getLastPathSegment(), Color.GREEN);
		// The result carries no data, so the green picture can only come from the output file.
		shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
		waitUntil(() -> shownColour() == Color.GREEN);
	}

	@Test
	public void saveWritesTheJpegWithItsLayersAndOpensTheShareScreen() throws Exception {
		openFromLauncher(picture("white.png", Color.WHITE));
		// Index 1 of the sticker list is the green square.
		addLayer(R.id.linear_stickers, 1);
		click(R.id.img_save);
		File saved = new File(Photo_Art_Solutions_EditImage.fname);
		assertEquals(new File(Environment.getExternalStorageDirectory(),
				editor.getString(R.string.sixpackapp_dir)), saved.getParentFile());
		// A name of "Image-", digits and ".jpg", e.g. Image-42.jpg.
		assertTrue(saved.getName().matches("Image-\\d+\\.jpg"));
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
		assertNear(Color.WHITE, jpeg.getPixel(10, 10));
		// The centre 160,120 holds the sticker's green square, so the layers are drawn into the
		// JPEG.
		assertNear(0xFF1EA028, jpeg.getPixel(160, 120));
		// The layer leaves edit first: no delete handle on its corner.
		assertNear(Color.WHITE, jpeg.getPixel(112, 72));
		assertEquals(Photo_Art_Solutions_FrameShareActivity.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareScreenShowsTheSavedPictureAndSendsIt() throws Exception {
		// fname is set straight to a PNG file, so the share screen runs without the editor.
		Photo_Art_Solutions_EditImage.fname = picture("saved.png", Color.BLUE).getPath();
		Activity share = Robolectric.setupActivity(Photo_Art_Solutions_FrameShareActivity.class);
		ImageView img_saved = share.findViewById(R.id.img_saved);
		// ImageLoader decodes off the main thread.
		waitUntil(() -> img_saved.getDrawable() != null);
		share.findViewById(R.id.img_share).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(new File(Photo_Art_Solutions_EditImage.fname)),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void getPathFallsBackToTheUrisOwnPath() throws Exception {
		openFromLauncher(picture("white.png", Color.WHITE));
		// A file URI resolves to its own path; a null URI gives null.
		assertEquals("/sdcard/eight.png", editor.getPath(Uri.parse("file:///sdcard/eight.png")));
		assertNull(editor.getPath(null));
	}

	@Test
	public void flipImageMirrorsByType() {
		Bitmap src = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		src.setPixel(0, 0, Color.RED);
		// Type 0 mirrors top to bottom, moving 0,0 to 0,1, and also stores the result in
		// originalBrightness; type 1 moves it to 1,0; type 2 leaves it at 0,0.
		Bitmap vertical = Photo_Art_Solutions_EditImage.flipImage(src, 0);
		assertEquals(Color.RED, vertical.getPixel(0, 1));
		assertEquals(Color.RED, Photo_Art_Solutions_EditImage.originalBrightness.getPixel(0, 1));
		assertEquals(Color.RED, Photo_Art_Solutions_EditImage.flipImage(src, 1).getPixel(1, 0));
		assertEquals(Color.RED, Photo_Art_Solutions_EditImage.flipImage(src, 2).getPixel(0, 0));
	}

	@Test
	public void contrastScalesEachChannelAddsBrightnessAndClamps() throws Exception {
		openFromLauncher(picture("white.png", Color.WHITE));
		Bitmap src = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.rgb(100, 200, 0));
		// Each channel becomes value times 1.5 plus 1: red 151, green 301 clamped to 255, blue 1;
		// RGB_565 keeps only 5 or 6 bits per channel, hence assertNear.
		Bitmap result = editor.changeBitmapContrastBrightness(src, 1.5f, 1);
		assertEquals(Bitmap.Config.RGB_565, result.getConfig());
		assertNear(Color.rgb(151, 255, 1), result.getPixel(0, 0));
	}
}
