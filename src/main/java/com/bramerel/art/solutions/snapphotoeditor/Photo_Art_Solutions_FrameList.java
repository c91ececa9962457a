/*
 * Fills a grid with the asset pictures from the "array" extra, one square ImageView per name
 * loaded through ImageLoader, and on a tap it only sets a static field and finishes, with no
 * result Intent.
 */
package com.bramerel.art.solutions.snapphotoeditor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the asset pictures named by the "array" extra in a grid. A tap hands its index back to
 * the editor through Photo_Art_Solutions_EditImage.position and closes the list.
 */
public class Photo_Art_Solutions_FrameList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_art_solutions_frame_list);
		final String[] frames = getIntent().getStringArrayExtra("array");
		// Each cell is a square a third of the screen width in pixels, e.g. 1080 gives 360;
		// integer division drops any remainder.
		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		GridView grid_frames = (GridView) findViewById(R.id.grid_frames);
		// Resource id 0 is never inflated, since getView builds each cell itself.
		grid_frames.setAdapter(new ArrayAdapter<String>(this, 0, frames) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView img_frame = (ImageView) convertView;
				// A recycled cell keeps its square layout params, so only a new ImageView needs
				// them.
				if (img_frame == null) {
					img_frame = new ImageView(Photo_Art_Solutions_FrameList.this);
					img_frame.setLayoutParams(new GridView.LayoutParams(size, size));
				}
				ImageLoader.getInstance().displayImage(
						"assets://" + frames[position], img_frame);
				return img_frame;
			}
		});
		grid_frames.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Photo_Art_Solutions_EditImage.position = position;
				finish();
			}
		});
	}
}
