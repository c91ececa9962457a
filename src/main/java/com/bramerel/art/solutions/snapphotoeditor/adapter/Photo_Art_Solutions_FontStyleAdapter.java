package com.bramerel.art.solutions.snapphotoeditor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * One cell a font: the font's name, shown in that font. Each name is an asset file name without
 * ".ttf".
 */
public class Photo_Art_Solutions_FontStyleAdapter extends ArrayAdapter<String> {

	public Photo_Art_Solutions_FontStyleAdapter(String[] fonts, Context context) {
		super(context, 0, fonts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txt_font = (TextView) convertView;
		if (txt_font == null) {
			txt_font = new TextView(getContext());
			txt_font.setGravity(Gravity.CENTER);
			txt_font.setTextSize(18);
			txt_font.setPadding(0, 12, 0, 12);
		}
		txt_font.setText(getItem(position));
		txt_font.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
				getItem(position) + ".ttf"));
		return txt_font;
	}
}
