/*
 * Drives the editor's tag feature under Robolectric, with the editor opened on a white picture
 * before each test. Each test opens the tag dialog from the tags button, types text, and may pick
 * a palette colour and a font before confirming with OK. It then checks the topmost bubble's text
 * and counts its pixels of the picked colour. Later tests tap a bubble to edit it, or drag it and
 * tap its delete handle.
 */
package com.bramerel.art.solutions.snapphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.bramerel.art.solutions.snapphotoeditor.view.Photo_Art_Solutions_BubbleTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Photo_Art_Solutions_TagsTest extends Photo_Art_Solutions_EditorTestBase {
	// Palette indexes; the handles are red and blue, so the tests use other colours.
	private static final int GREEN = 4, ORANGE = 9;

	@Before
	public void open() throws Exception {
		openFromLauncher(picture("white.png", Color.WHITE));
	}

	/**
	 * Takes the most recent dialog and asserts it is showing, so a click that opened nothing fails
	 * here rather than later.
	 */
	private Dialog tagDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Opens the colour picker from the tag dialog and taps the colour at that index. */
	private void pickColour(Dialog tagDialog, int index) {
		tagDialog.findViewById(R.id.btn_change_text_color).performClick();
		// The colour picker opens over the tag dialog, so it is now the latest dialog.
		Dialog picker = ShadowDialog.getLatestDialog();
		// The grid is reached by position, as the first child of the picker's content frame, not
		// by an id.
		GridView grid_colors = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content))
				.getChildAt(0);
		// Passes the index as both position and id, with no item view.
		grid_colors.performItemClick(null, index, index);
		// A tap on a colour must close the picker and return to the tag dialog.
		assertFalse(picker.isShowing());
	}

	/** Counts the pixels of the colour in what the view draws. */
	private static int count(View view, int color) {
		Bitmap bitmap = drawn(view);
		// Only exact ARGB matches count, so blended edge pixels of another shade are ignored.
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				count += bitmap.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return count;
	}

	private Photo_Art_Solutions_BubbleTextView addTag(String text) {
		click(R.id.linear_tags);
		Dialog dialog = tagDialog();
		((EditText) dialog.findViewById(R.id.edt_tag)).setText(text);
		dialog.findViewById(R.id.img_ok).performClick();
		assertFalse(dialog.isShowing());
		// The new bubble has no size until it is laid out, and a zero-size view would draw nothing
		// to count.
		waitUntil(() -> topLayer().getWidth() > 0);
		return topLayer();
	}

	@Test
	public void tagDialogAddsABubbleInThePickedColourAndFont() {
		click(R.id.linear_tags);
		Dialog dialog = tagDialog();
		EditText edt_tag = dialog.findViewById(R.id.edt_tag);
		edt_tag.setText("Hello");
		pickColour(dialog, GREEN);
		dialog.findViewById(R.id.img_show_fonts).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_fonts).getVisibility());
		Object before = edt_tag.getTypeface();
		GridView grid = dialog.findViewById(R.id.grid_change_font_style);
		grid.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_text).getVisibility());
		assertNotSame(before, edt_tag.getTypeface());
		dialog.findViewById(R.id.img_ok).performClick();
		waitUntil(() -> topLayer().getWidth() > 0);
		Photo_Art_Solutions_BubbleTextView bubble = topLayer();
		assertEquals("Hello", bubble.getmStr());
		// More than ten exact green pixels shows the text was drawn in the picked colour, not just
		// one stray pixel.
		assertTrue(count(bubble, 0xFF00A000) > 10);
	}

	@Test
	public void emptyTagIsRefusedAndCancelCloses() {
		click(R.id.linear_tags);
		Dialog dialog = tagDialog();
		dialog.findViewById(R.id.img_ok).performClick();
		assertEquals("Tag can not be empty", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.img_cancel).performClick();
		assertFalse(dialog.isShowing());
		// The container still holds one child, so neither the refused OK nor the cancel added a
		// bubble.
		assertEquals(1, ((FrameLayout) view(R.id.frame_sticker_container)).getChildCount());
	}

	@Test
	public void tapOnTheCurrentBubbleEditsItsTextColourAndFont() {
		Photo_Art_Solutions_BubbleTextView bubble = addTag("Hello");
		// Zero orange pixels before the edit makes the later count prove the colour change.
		assertEquals(0, count(bubble, 0xFFFF8000));
		// A tap in the middle of the current bubble reopens the dialog with its text.
		tap(bubble, bubble.getWidth() / 2, bubble.getHeight() / 2);
		Dialog dialog = tagDialog();
		EditText edt_tag = dialog.findViewById(R.id.edt_tag);
		assertEquals("Hello", edt_tag.getText().toString());
		edt_tag.setText("");
		dialog.findViewById(R.id.img_ok).performClick();
		assertEquals("Tag can not be empty", ShadowToast.getTextOfLatestToast());
		edt_tag.setText("Hi");
		pickColour(dialog, ORANGE);
		dialog.findViewById(R.id.img_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Hi", bubble.getmStr());
		assertTrue(count(bubble, 0xFFFF8000) > 10);
		// A new tag starts black; the bubble edited after it keeps its own colour.
		click(R.id.linear_tags);
		// Cancels the new-tag dialog, so the bubble below is edited with the dialog's black
		// default already reset.
		tagDialog().findViewById(R.id.img_cancel).performClick();
		// The colour stays orange after the font change, so a differing drawing shows the font
		// alone changed.
		Bitmap before = drawn(bubble);
		tap(bubble, bubble.getWidth() / 2, bubble.getHeight() / 2);
		dialog = tagDialog();
		dialog.findViewById(R.id.img_show_fonts).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_fonts).getVisibility());
		GridView grid = dialog.findViewById(R.id.grid_change_font_style);
		grid.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_text).getVisibility());
		dialog.findViewById(R.id.img_ok).performClick();
		assertTrue(count(bubble, 0xFFFF8000) > 10);
		assertFalse(before.sameAs(drawn(bubble)));
	}

	@Test
	public void bubbleMovesAndItsDeleteHandleRemovesIt() {
		Photo_Art_Solutions_BubbleTextView bubble = addTag("World");
		// A short tag's blank bitmap is 300 px wide and about 80 high (addBubble), centred on
		// the picture: the delete handle on its top left corner is at about 10,80.
		assertEquals(Color.RED, pixel(bubble, 10, 80));
		// Dragging from 160,120 to 200,160 moves the bubble by 40,40, carrying the handle from
		// about 10,80 to about 50,120.
		touch(bubble, MotionEvent.ACTION_DOWN, 160, 120);
		touch(bubble, MotionEvent.ACTION_MOVE, 200, 160);
		touch(bubble, MotionEvent.ACTION_UP, 200, 160);
		assertEquals(0, pixel(bubble, 10, 80));
		// Taps the delete handle at its moved place, about 50,120.
		tap(bubble, 50, 120);
		// Back to the single child the container held before the tag was added.
		assertEquals(1, ((FrameLayout) view(R.id.frame_sticker_container)).getChildCount());
	}
}
