/*
 * Opens a white 320 by 240 picture before each test, then adds layers through the sticker and
 * crown lists and drives them with touches sent through the editor's window. Colours are read from
 * what a layer draws by itself, so 0 means the layer draws nothing at that point.
 */
package com.bramerel.art.solutions.snapphotoeditor;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.bramerel.art.solutions.snapphotoeditor.view.Photo_Art_Solutions_StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Photo_Art_Solutions_LayersTest extends Photo_Art_Solutions_EditorTestBase {
	// The 96 px sticker sits centred on the 320 by 240 picture: corners at 112,72 and 208,168.
	private static final int RED_CIRCLE = 0xFFDC1E1E, GREEN_SQUARE = 0xFF1EA028,
			GOLD_TRIANGLE = 0xFFFFBE00;

	@Before
	public void open() throws Exception {
		openFromLauncher(picture("white.png", Color.WHITE));
	}

	@Test
	public void stickerButtonAddsThePickedSticker() {
		Photo_Art_Solutions_StickerView layer = addLayer(R.id.linear_stickers, 1);
		assertEquals(GREEN_SQUARE, pixel(layer, 160, 120));
		// 20,20 lies outside the square from 112 to 208.
		assertEquals(0, pixel(layer, 20, 20));
	}

	@Test
	public void crownButtonAddsThePickedCrown() {
		assertEquals(GOLD_TRIANGLE, pixel(addLayer(R.id.img_select_crown, 0), 160, 140));
	}

	@Test
	public void backFromTheListAddsNothing() {
		click(R.id.linear_stickers);
		// With no tap the list never writes position, so resuming adds nothing and the container
		// keeps its one child.
		controller.pause().resume();
		assertEquals(1, ((FrameLayout) view(R.id.frame_sticker_container)).getChildCount());
	}

	@Test
	public void dragMovesAndTheCornerHandleScales() {
		Photo_Art_Solutions_StickerView layer = addLayer(R.id.linear_stickers, 0);
		touch(layer, MotionEvent.ACTION_DOWN, 160, 120);
		// A 60 px drag to the left moves the square to x 52 to 148: 70 is inside, 180 outside.
		touch(layer, MotionEvent.ACTION_MOVE, 100, 120);
		touch(layer, MotionEvent.ACTION_UP, 100, 120);
		assertEquals(RED_CIRCLE, pixel(layer, 70, 120));
		assertEquals(0, pixel(layer, 180, 120));
		// The scale handle is now at 148,168; dragging it twice as far from the centre doubles
		// the sticker.
		touch(layer, MotionEvent.ACTION_DOWN, 148, 168);
		// The centre is 100,120: the handle goes from 48,48 away to 96,96 away at the same angle,
		// so the scale is 2 with no turn and the square spans x 4 to 196.
		touch(layer, MotionEvent.ACTION_MOVE, 196, 216);
		touch(layer, MotionEvent.ACTION_UP, 196, 216);
		assertEquals(RED_CIRCLE, pixel(layer, 100, 200));
		assertEquals(RED_CIRCLE, pixel(layer, 180, 120));
	}

	@Test
	public void deleteHandleRemovesTheLayer() {
		Photo_Art_Solutions_StickerView layer = addLayer(R.id.linear_stickers, 0);
		// A newly added layer is in edit, so its top left corner is the delete handle.
		tap(layer, 112, 72);
		FrameLayout container = view(R.id.frame_sticker_container);
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void touchingALowerLayerMakesItCurrentAndBringsItUp() {
		Photo_Art_Solutions_StickerView first = addLayer(R.id.linear_stickers, 0);
		Photo_Art_Solutions_StickerView second = addLayer(R.id.img_select_crown, 2);
		SeekBar bar = view(R.id.increase_brightness);
		// Opacity is progress over 200: 160 gives 0.8 and 100 gives 0.5, and only the current
		// layer changes.
		bar.setProgress(160);
		assertEquals(0.8f, second.getAlpha(), 0.001f);
		// The crown covers the sticker until it is dragged aside.
		touch(second, MotionEvent.ACTION_DOWN, 160, 120);
		touch(second, MotionEvent.ACTION_MOVE, 100, 120);
		touch(second, MotionEvent.ACTION_UP, 100, 120);
		// 190,120 is inside the sticker where the crown no longer covers it after the drag; the
		// touch makes the sticker current and on top, and sets the bar to its full opacity.
		tap(first, 190, 120);
		assertEquals(first, topLayer());
		assertEquals(200, bar.getProgress());
		assertEquals(0.8f, second.getAlpha(), 0.001f);
		bar.setProgress(100);
		assertEquals(0.5f, first.getAlpha(), 0.001f);
		assertEquals(0.8f, second.getAlpha(), 0.001f);
	}

	@Test
	public void opacityButtonTogglesTheBarAndMovesTheCrownButton() {
		View bar = view(R.id.linear_increase_brightness);
		FrameLayout.LayoutParams crown = (FrameLayout.LayoutParams) view(
				R.id.frame_flower_crown).getLayoutParams();
		float density = editor.getResources().getDisplayMetrics().density;
		click(R.id.linear_brightness);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.view_sepearator).getVisibility());
		// The bottom margin is 133 dp with the bar shown and 83 dp with it hidden.
		assertEquals((int) (133 * density), crown.bottomMargin);
		click(R.id.linear_brightness);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals((int) (83 * density), crown.bottomMargin);
	}

	@Test
	public void tapOnTheEmptyAreaEndsEditAndHidesTheBar() {
		Photo_Art_Solutions_StickerView layer = addLayer(R.id.linear_stickers, 0);
		click(R.id.linear_brightness);
		// The layer refuses a touch outside itself, so the touch reaches the picture beneath,
		// which ends edit.
		tap(layer, 20, 20);
		assertEquals(View.GONE, view(R.id.linear_increase_brightness).getVisibility());
		// Out of edit, the corner handle no longer deletes: it is outside the picture.
		tap(layer, 112, 72);
		assertEquals(2, ((FrameLayout) view(R.id.frame_sticker_container)).getChildCount());
	}
}
