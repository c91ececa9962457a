/*
 * Builds the dialog's whole content in code: a GridView with the caller's column count over a
 * fixed colour table, each cell a square TextView. The listener hears of both ways out; the
 * dismiss after a pick is not a cancel, so onColorNotSelected fires only when the dialog is
 * cancelled.
 */
package com.bramerel.art.solutions.snapphotoeditor.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * A palette of colours laid out in the given number of columns. A tap on a colour calls
 * onColorSelected and closes the dialog; closing it without a pick (back or a touch outside)
 * calls onColorNotSelected. The cell of initialColor is marked with a tick.
 */
public class Photo_Art_Solutions_ColorPickerDialog extends Dialog {
	/**
	 * Boxed Integer so that the array can back an ArrayAdapter<Integer>.
	 */
	private static final Integer[] COLORS = { 0xFF000000, 0xFFFFFFFF, 0xFF808080,
			0xFFFF0000, 0xFF00A000, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF,
			0xFFFF00FF, 0xFFFF8000, 0xFF800080, 0xFF804000, 0xFFFF80C0,
			0xFF000080, 0xFF008080 };

	public interface OnColorSelectedListener {
		void onColorSelected(int color);

		void onColorNotSelected();
	}

	public Photo_Art_Solutions_ColorPickerDialog(Context context,
			final int initialColor, final OnColorSelectedListener listener,
			int columns) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 48 dp in pixels, e.g. 96 at density 2.
		final int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		GridView grid_colors = new GridView(context);
		grid_colors.setNumColumns(columns);
		grid_colors.setAdapter(new ArrayAdapter<Integer>(context, 0, COLORS) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new cell on each call, so a recycled view never carries an old tick.
				TextView txt_color = new TextView(getContext());
				txt_color.setLayoutParams(new GridView.LayoutParams(size, size));
				txt_color.setGravity(Gravity.CENTER);
				txt_color.setBackgroundColor(COLORS[position]);
				if (COLORS[position] == initialColor) {
					txt_color.setText("\u2713");
					// XOR with 0x00FFFFFF flips each RGB bit and keeps alpha, so a channel of 0x20
					// becomes 0xDF and the tick stands out from its cell.
					txt_color.setTextColor(COLORS[position] ^ 0x00FFFFFF);
				}
				return txt_color;
			}
		});
		grid_colors.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listener.onColorSelected(COLORS[position]);
				// The listener runs first; dismiss then closes the dialog without cancelling it.
				dismiss();
			}
		});
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onColorNotSelected();
			}
		});
		setContentView(grid_colors);
	}
}
