package com.bramerel.art.solutions.snapphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Shows the picture that the editor saved last (Photo_Art_Solutions_EditImage.fname, an
 * absolute path) and shares it as a JPEG.
 */
public class Photo_Art_Solutions_FrameShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_art_solutions_activity_frame_share);
		ImageView img_saved = (ImageView) findViewById(R.id.img_saved);
		ImageLoader.getInstance().displayImage(
				"file://" + Photo_Art_Solutions_EditImage.fname, img_saved);
		findViewById(R.id.img_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
						Photo_Art_Solutions_EditImage.fname)));
				// createChooser wraps the send intent so the user picks the receiving app, under
				// the share string as title.
				startActivity(Intent.createChooser(share,
						getString(R.string.share)));
			}
		});
	}
}
